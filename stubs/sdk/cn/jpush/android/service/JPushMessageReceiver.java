/*
 * Stand-in for the JPush SDK's JPushMessageReceiver: a BroadcastReceiver that turns a
 * JPushInterface.ACTION_NOTIFICATION_OPENED broadcast (extras EXTRA_EXTRA = extras JSON,
 * EXTRA_NOTIFICATION_TITLE, EXTRA_ALERT) into a NotificationMessage and calls
 * onNotifyMessageOpened. While push is stopped (JPushInterface.isPushStopped) the broadcast is
 * ignored. The base onNotifyMessageOpened opens the app's launcher activity, as tapping a
 * notification does. Not the vendor's code.
 */
package cn.jpush.android.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.NotificationMessage;

public abstract class JPushMessageReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())
                || JPushInterface.isPushStopped(context)) {
            return;
        }
        NotificationMessage message = new NotificationMessage();
        message.notificationExtras = intent.getStringExtra(JPushInterface.EXTRA_EXTRA);
        message.notificationTitle = intent.getStringExtra(JPushInterface.EXTRA_NOTIFICATION_TITLE);
        message.notificationContent = intent.getStringExtra(JPushInterface.EXTRA_ALERT);
        onNotifyMessageOpened(context, message);
    }

    public void onNotifyMessageOpened(Context context, NotificationMessage message) {
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (launch != null) {
            launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(launch);
        }
    }
}
