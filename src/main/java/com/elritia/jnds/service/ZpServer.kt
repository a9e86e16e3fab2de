/*
 * Long-running service that creates one BDPosition on its first start and receives its results
 * through ILocationCall. It hands each location to InfoBiz.setLocation and stops the locator when
 * destroyed.
 */
package com.elritia.jnds.service

import android.app.Service
import android.content.Intent
import android.os.IBinder
import com.elritia.jnds.biz.InfoBiz
import com.elritia.jnds.utils.baidu.BDPosition
import com.elritia.jnds.utils.baidu.ILocationCall
import com.elritia.jnds.utils.baidu.LocationBean

/**
 * 后台定位：运行 BDPosition，每次定位结果存入 InfoBiz，考勤时读取
 */
class ZpServer : Service(), ILocationCall {
    private var position: BDPosition? = null

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // Started again by every screen's onStart; one BDPosition serves them all.
        if (position == null) {
            position = BDPosition(this, 10000).also { it.setDetectionListener(this) }
        }
        // START_STICKY has the system recreate the service after it is killed; position is null in
        // the new instance, so a new locator starts.
        return START_STICKY
    }

    /**
     * Failures store nothing.
     */
    override fun onFailed() {
    }

    override fun onReceiveLocation(bean: LocationBean) {
        InfoBiz.setLocation(bean)
    }

    override fun onDestroy() {
        position?.stop()
        super.onDestroy()
    }
}
