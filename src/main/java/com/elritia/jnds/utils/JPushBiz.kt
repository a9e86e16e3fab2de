/*
 * Keeps the JPush SDK's push state in step with the user's login state. init starts the SDK
 * stopped and then calls resetPush, which resumes push when InfoBiz reports a login. Calling
 * resetPush again after a login or logout applies the new state. isStartPush holds the last state
 * applied, so a call that changes nothing does nothing.
 */
package com.elritia.jnds.utils

import android.content.Context
import cn.jpush.android.api.JPushInterface
import com.elritia.jnds.base.Log
import com.elritia.jnds.base.MyApp
import com.elritia.jnds.biz.InfoBiz
import java.util.concurrent.atomic.AtomicBoolean

/**
 * 描述:推送业务逻辑
 */
object JPushBiz {
    private val isStartPush = AtomicBoolean(false)

    fun init(context: Context) {
        JPushInterface.setDebugMode(false)
        JPushInterface.init(context)
        JPushInterface.stopPush(context)
        isStartPush.set(false)
        resetPush()
    }

    fun getRegId(): String {
        return JPushInterface.getRegistrationID(MyApp.appContext)
    }

    fun resetPush() {
        try {
            setPush(InfoBiz.isLogin())
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun setPush(start: Boolean) {
        synchronized(isStartPush) {
            // The flag is compared and set inside the lock, so two threads cannot both apply the
            // same change.
            if (start == isStartPush.get()) {
                return
            }
            isStartPush.set(start)
            Log(this, "推送状态：${if (start) "开始推送" else "结束推送"}  设备号：${getRegId()}")
            if (start) {
                JPushInterface.resumePush(MyApp.appContext)
            } else {
                // When stopping, notifications already shown are cleared before push is stopped.
                JPushInterface.clearAllNotifications(MyApp.appContext)
                JPushInterface.stopPush(MyApp.appContext)
            }
        }
    }
}
