/* Stand-in for the Tencent COS SDK: a failure on the device's side (file, network, credentials). Not the vendor's code. */
package com.tencent.cos.xml.exception;

public class CosXmlClientException extends Exception {
    public CosXmlClientException(String message) {
        super(message);
    }
}
