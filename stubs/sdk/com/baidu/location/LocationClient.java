/*
 * Stand-in for the Baidu location SDK's LocationClient: there is no location device or service
 * here. The fix comes from the Java system property "baidu.location" (LOCATION_PROPERTY),
 * read at each delivery:
 *   latitude,longitude[,country,province,city,district,street,streetNumber]
 * e.g. "31.23,121.47,中国,上海市,上海市,黄浦区,南京东路,1号" (empty parts are null).
 * A set, parsable value gives a BDLocation with locType 61 (a GPS fix, coordinates taken as
 * gcj02); an unset or bad value gives locType 62 (no fix). start() posts the delivery to the
 * registered listeners on the main thread; with a scan span of 1000 ms or more it repeats every
 * span until stop(), otherwise it delivers once. Not the vendor's code.
 */
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class LocationClient {
    public static final String LOCATION_PROPERTY = "baidu.location";
    private static final int LOC_TYPE_FIX = 61;
    private static final int LOC_TYPE_NO_FIX = 62;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<BDAbstractLocationListener> listeners = new CopyOnWriteArrayList<>();
    private volatile LocationClientOption option = new LocationClientOption();
    private volatile boolean started;

    private final Runnable deliver = new Runnable() {
        @Override
        public void run() {
            if (!started) {
                return;
            }
            BDLocation location = fromSetting(System.getProperty(LOCATION_PROPERTY));
            for (BDAbstractLocationListener listener : listeners) {
                listener.onReceiveLocation(location);
            }
            int span = option.scanSpan;
            if (started && span >= 1000) {
                handler.postDelayed(this, span);
            }
        }
    };

    public LocationClient(Context context) {
    }

    public boolean isStarted() {
        return started;
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void registerLocationListener(BDAbstractLocationListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unRegisterLocationListener(BDAbstractLocationListener listener) {
        listeners.remove(listener);
    }

    public synchronized void start() {
        if (started) {
            return;
        }
        started = true;
        handler.post(deliver);
    }

    public synchronized void stop() {
        started = false;
        handler.removeCallbacks(deliver);
    }

    private static BDLocation fromSetting(String value) {
        BDLocation location = new BDLocation();
        location.locType = LOC_TYPE_NO_FIX;
        if (TextUtils.isEmpty(value)) {
            return location;
        }
        String[] parts = value.split(",", -1);
        try {
            location.latitude = Double.parseDouble(parts[0].trim());
            location.longitude = Double.parseDouble(parts[1].trim());
        } catch (RuntimeException e) {
            return location;
        }
        location.locType = LOC_TYPE_FIX;
        location.coorType = "gcj02";
        location.country = part(parts, 2);
        location.province = part(parts, 3);
        location.city = part(parts, 4);
        location.district = part(parts, 5);
        location.street = part(parts, 6);
        location.streetNumber = part(parts, 7);
        StringBuilder addr = new StringBuilder();
        for (int i = 2; i < parts.length && i <= 7; i++) {
            addr.append(parts[i].trim());
        }
        location.addrStr = addr.length() > 0 ? addr.toString() : null;
        return location;
    }

    private static String part(String[] parts, int i) {
        if (i >= parts.length) {
            return null;
        }
        String s = parts[i].trim();
        return s.isEmpty() ? null : s;
    }
}
