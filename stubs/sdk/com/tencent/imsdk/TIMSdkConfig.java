/*
 * Stand-in for the IM SDK's TIMSdkConfig: app id and log settings passed to TIMManager.init.
 * The in-memory hub writes no log. Not the vendor's code.
 */
package com.tencent.imsdk;

public class TIMSdkConfig {
    public TIMSdkConfig(int appId) {
    }

    public TIMSdkConfig enableLogPrint(boolean enable) {
        return this;
    }

    public TIMSdkConfig setLogLevel(TIMLogLevel level) {
        return this;
    }
}
