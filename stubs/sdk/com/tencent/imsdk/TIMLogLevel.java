/*
 * Stand-in for the IM SDK's TIMLogLevel: log level of TIMSdkConfig. Not the vendor's code.
 */
package com.tencent.imsdk;

public enum TIMLogLevel {
    DEBUG
}
