/*
 * Stand-in for the IM SDK's TIMCallBack: result of a call with no value. Not the vendor's code.
 */
package com.tencent.imsdk;

public interface TIMCallBack {
    void onError(int code, String desc);

    void onSuccess();
}
