/*
 * Stand-in for the JPush SDK's JPushInterface: there is no push service here. It keeps a
 * registration id (made once, kept in SharedPreferences) and the push on/off state
 * (init/resumePush = on, stopPush = off, also kept there; read it with isPushStopped).
 * ACTION_NOTIFICATION_OPENED and the EXTRA_* keys are what JPushMessageReceiver reads from a
 * broadcast standing for an opened notification. Not the vendor's code.
 */
package cn.jpush.android.api;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class JPushInterface {
    /** Broadcast action for "the user opened a push notification". */
    public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
    /** String extra: the notification's extras as JSON. */
    public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";
    /** String extra: the notification's title. */
    public static final String EXTRA_NOTIFICATION_TITLE = "cn.jpush.android.NOTIFICATION_CONTENT_TITLE";
    /** String extra: the notification's text. */
    public static final String EXTRA_ALERT = "cn.jpush.android.ALERT";

    private static final String PREFS = "push_stand_in";
    private static final String KEY_REG_ID = "registration_id";
    private static final String KEY_STOPPED = "stopped";

    /** Nothing here logs, so there is no debug output to switch. */
    public static void setDebugMode(boolean debug) {
    }

    /** Makes the registration id on first use and turns push on. */
    public static synchronized void init(Context context) {
        SharedPreferences sp = prefs(context);
        SharedPreferences.Editor editor = sp.edit();
        if (sp.getString(KEY_REG_ID, null) == null) {
            editor.putString(KEY_REG_ID, UUID.randomUUID().toString().replace("-", ""));
        }
        editor.putBoolean(KEY_STOPPED, false).apply();
    }

    /** The id made by init, or "" before init. */
    public static String getRegistrationID(Context context) {
        return prefs(context).getString(KEY_REG_ID, "");
    }

    public static void stopPush(Context context) {
        prefs(context).edit().putBoolean(KEY_STOPPED, true).apply();
    }

    public static void resumePush(Context context) {
        prefs(context).edit().putBoolean(KEY_STOPPED, false).apply();
    }

    public static boolean isPushStopped(Context context) {
        return prefs(context).getBoolean(KEY_STOPPED, true);
    }

    /** This stand-in shows no notifications of its own, so there is nothing to clear. */
    public static void clearAllNotifications(Context context) {
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
