/*
 * Stand-in for the Baidu face demo's OnResultListener: the answer of an APIService call. Not the
 * vendor's code.
 */
package com.baidu.aip.fl.utils;

import com.baidu.aip.fl.exception.FaceError;

public interface OnResultListener<T> {
    void onResult(T result);

    void onError(FaceError error);
}
