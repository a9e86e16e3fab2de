/* Stand-in for the Tencent COS SDK: the storage server's side of a failed request. Not the vendor's code. */
package com.tencent.cos.xml.exception;

public class CosXmlServiceException extends Exception {
    public CosXmlServiceException(String message) {
        super(message);
    }
}
