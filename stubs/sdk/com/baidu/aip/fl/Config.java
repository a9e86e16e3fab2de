/*
 * Stand-in for the Baidu face demo's Config: the app's face-service keys. The stand-in service
 * needs none of them; they stay empty placeholders. Not the vendor's code.
 */
package com.baidu.aip.fl;

public class Config {
    public static String apiKey = "";
    public static String secretKey = "";
    public static String licenseID = "";
    public static String licenseFileName = "";
    public static String groupID = "";
}
