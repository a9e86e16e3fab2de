/*
 * Stand-in for the ShareSDK callback that edits the share content per platform. Kept for the
 * callers; OnekeyShare here does not call it. Not the vendor's code.
 */
package cn.sharesdk.onekeyshare;

import cn.sharesdk.framework.Platform;

public interface ShareContentCustomizeCallback {
    void onShare(Platform platform, Platform.ShareParams paramsToShare);
}
