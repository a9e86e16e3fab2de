/*
 * Stand-in for the Baidu face SDK's FaceSDKManager: hands out the one FaceTracker. There is no
 * licence to check here. Not the vendor's code.
 */
package com.baidu.aip;

import android.content.Context;

import com.baidu.idl.facesdk.FaceTracker;

public class FaceSDKManager {
    private static final FaceSDKManager INSTANCE = new FaceSDKManager();
    private final FaceTracker tracker = new FaceTracker();

    public static FaceSDKManager getInstance() {
        return INSTANCE;
    }

    public void init(Context context, String licenseId, String licenseFileName) {
    }

    public FaceTracker getFaceTracker(Context context) {
        return tracker;
    }
}
