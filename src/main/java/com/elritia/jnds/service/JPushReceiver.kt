/*
 * Handles a tap on a push notification by parsing the notification's extra JSON. When its "type"
 * field is "zhiling", it opens TeacherHomeActivity directly. Any other type, or an exception while
 * parsing or launching, falls through to the library's default handling.
 */
package com.elritia.jnds.service

import android.content.Context
import android.content.Intent
import cn.jpush.android.api.NotificationMessage
import cn.jpush.android.service.JPushMessageReceiver
import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.ObjectMapper
import com.elritia.jnds.app.teacher.TeacherHomeActivity
import com.elritia.jnds.base.Log

class JPushReceiver : JPushMessageReceiver() {

    override fun onNotifyMessageOpened(context: Context?, message: NotificationMessage?) {
        try {
            Log("onNotifyMessageOpened ${message?.notificationExtras}")

            val jsonNode: JsonNode? = ObjectMapper().readTree(message?.notificationExtras)
            val type = jsonNode?.get("type")?.asText()
            when (type) {
                "zhiling" -> {
                    // 指令抽查：打开老师首页的指令抽查页（不再走默认的打开启动页）
                    context?.startActivity(Intent(context, TeacherHomeActivity::class.java).putExtra("INDEX", 2).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
                    // Returning here skips the super call at the end, so the default open
                    // behaviour does not also run.
                    return
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        super.onNotifyMessageOpened(context, message)
    }
}
