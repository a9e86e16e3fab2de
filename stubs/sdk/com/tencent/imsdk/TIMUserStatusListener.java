/*
 * Stand-in for the IM SDK's TIMUserStatusListener: session status; onForceOffline comes when
 * another login takes the session over. Not the vendor's code.
 */
package com.tencent.imsdk;

public interface TIMUserStatusListener {
    void onForceOffline();

    void onUserSigExpired();
}
