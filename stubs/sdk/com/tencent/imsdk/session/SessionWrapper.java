/*
 * Stand-in for the IM SDK's SessionWrapper: the app runs in one process here, so it is always
 * the main one. Not the vendor's code.
 */
package com.tencent.imsdk.session;

import android.content.Context;

public class SessionWrapper {
    public static boolean isMainProcess(Context context) {
        return true;
    }
}
