/*
 * Stand-in for the ShareSDK listener of a share's outcome. Kept for the callers; the system
 * share sheet used here reports no outcome, so it is not called. Not the vendor's code.
 */
package cn.sharesdk.framework;

import java.util.HashMap;

public interface PlatformActionListener {
    void onComplete(Platform platform, int action, HashMap<String, Object> res);

    void onError(Platform platform, int action, Throwable throwable);

    void onCancel(Platform platform, int action);
}
