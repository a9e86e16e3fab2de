/*
 * Stand-in for the JPush SDK's JCommonService: an empty Service (the push service it would
 * host does not exist here). Not the vendor's code.
 */
package cn.jpush.android.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class JCommonService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
