/*
 * Stand-in for the IM SDK's TIMValueCallBack: result of a call with a value. Not the vendor's code.
 */
package com.tencent.imsdk;

public interface TIMValueCallBack<T> {
    void onError(int code, String desc);

    void onSuccess(T t);
}
