/*
 * Stand-in for the Baidu face demo's FaceError: a failed APIService call. Not the vendor's code.
 */
package com.baidu.aip.fl.exception;

public class FaceError extends Exception {
    public FaceError(String message) {
        super(message);
    }
}
