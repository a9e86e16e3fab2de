/*
 * Stand-in for the IM SDK's TIMConnListener: connection state; onConnected comes on login. Not
 * the vendor's code.
 */
package com.tencent.imsdk;

public interface TIMConnListener {
    void onConnected();

    void onDisconnected(int code, String desc);

    void onWifiNeedAuth(String name);
}
