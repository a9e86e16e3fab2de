/* Stand-in for the Tencent COS SDK: a server answer; accessUrl is where the object is served from. Not the vendor's code. */
package com.tencent.cos.xml.model;

public class CosXmlResult {
    public int httpCode;
    public String accessUrl;
}
