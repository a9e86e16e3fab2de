/*
 * Stand-in for the JPush SDK's NotificationMessage: the title, text and extras JSON of a push
 * notification, filled by JPushMessageReceiver from a broadcast. Not the vendor's code.
 */
package cn.jpush.android.api;

public class NotificationMessage {
    public String notificationTitle;
    public String notificationContent;
    public String notificationExtras;

    @Override
    public String toString() {
        return "NotificationMessage{title=" + notificationTitle + ", content=" + notificationContent
                + ", extras=" + notificationExtras + "}";
    }
}
