/*
 * Stand-in for the ShareSDK Weibo platform: only its NAME, which callers compare with
 * Platform.getName(). Not the vendor's code.
 */
package cn.sharesdk.sina.weibo;

public class SinaWeibo {
    public static final String NAME = "SinaWeibo";
}
