/*
 * Wraps a Baidu LocationClient, which it configures and starts on a background thread as soon as
 * it is built, and turns location results into a LocationBean for one registered ILocationCall.
 * start and stop may run on different threads, and the volatile stopped flag makes a stop that
 * lands while start's thread is still setting up the client take effect once that thread has
 * started it. onReceiveLocation reports onFailed for result codes it does not accept and for a
 * missing province, city or district.
 */
package com.elritia.jnds.utils.baidu

import android.content.Context
import android.text.TextUtils
import android.util.Log
import com.baidu.location.BDAbstractLocationListener
import com.baidu.location.BDLocation
import com.baidu.location.LocationClient
import com.baidu.location.LocationClientOption
import java.util.Date
import kotlin.concurrent.thread

class BDPosition(mContext: Context, private var scanSpan: Int = 0) : BDAbstractLocationListener() {
    private val TAG = "BDPosition"
    private val mLocationClient = LocationClient(mContext)
    private var iLocationCall: ILocationCall? = null
    // Set by stop, so a start thread that runs after it releases the client again.
    @Volatile private var stopped = false

    init {
        // A negative scanSpan is replaced by 10000 before the first start, while zero and positive
        // values go to setScanSpan unchanged.
        if (scanSpan < 0) {
            scanSpan = 10000
        }
        // Because start runs inside init, the client can deliver results before
        // setDetectionListener is called, and the null-safe calls drop any such result.
        start()
    }

    fun setDetectionListener(call: ILocationCall?) {
        iLocationCall = call
    }

    fun start() {
        stopped = false
        thread {
            try {
                // An already started client makes start return early, so the option and this
                // listener are not registered twice.
                if (mLocationClient.isStarted()) {
                    Log.v(TAG, "LD has started")
                    return@thread
                }
                val option = LocationClientOption()
                option.setLocationMode(LocationClientOption.LocationMode.Battery_Saving)
                option.setScanSpan(scanSpan)
                option.setOpenGps(true)
                option.setIsNeedAddress(true)
                option.setIsNeedLocationDescribe(true)
                option.setLocationNotify(true)
                option.enableSimulateGps = true
                option.setServiceName("com.baidu.location.service")
                mLocationClient.setLocOption(option)
                mLocationClient.registerLocationListener(this)
                mLocationClient.start()
                Log.v(TAG, "LD start")
                if (stopped) stop()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    override fun onReceiveLocation(location: BDLocation?) {
        if (location == null) return
        //61 GPS定位结果，GPS定位成功
        //161 网络定位结果，网络定位成功
        //66，离线定位结果
        //65，定位缓存的结果
        val locType = location.locType
        if (locType != 61 && locType != 161 && locType != 66 && locType != 65) {
            Log.v(TAG, "LD failed: $locType")
            iLocationCall?.onFailed()
            return
        }
        val province = location.province
        val city = location.city
        val district = location.district
        if (TextUtils.isEmpty(province) || TextUtils.isEmpty(city) || TextUtils.isEmpty(district)) {
            Log.v(TAG, "LOC C not detected: $locType")
            iLocationCall?.onFailed()
        } else {
            val bean = LocationBean()
            bean.carrier = location.operators
            bean.locationType = location.locType
            bean.networkLocationType = location.networkLocationType
            bean.coordinateType = location.coorType
            bean.longitude = location.longitude
            bean.latitude = location.latitude

            bean.country = location.country
            bean.address = location.addrStr
            bean.streetNumber = location.streetNumber
            bean.streetName = location.street

            bean.accuracy = location.radius
            // detectedTime holds whole seconds, since the milliseconds from Date are divided by
            // 1000 with truncation, so 12345 ms gives 12.
            bean.detectedTime = Date().time / 1000

            iLocationCall?.onReceiveLocation(bean)
        }
    }

    fun stop() {
        // Before start's thread has started the client, the flag makes that thread stop it.
        stopped = true
        if (mLocationClient.isStarted()) {
            mLocationClient.unRegisterLocationListener(this)
            mLocationClient.stop()
        }
    }


}
