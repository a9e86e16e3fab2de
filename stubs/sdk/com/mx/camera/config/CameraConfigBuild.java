/*
 * Stand-in for the camera recorder library's config builder: a picture config or a 3GP video
 * config (10 s by default). Not the vendor's code.
 */
package com.mx.camera.config;

import android.content.Context;

public class CameraConfigBuild {

    public static CameraConfig createSimplePicConfig(Context context) {
        CameraConfig config = new CameraConfig();
        config.picture = true;
        return config;
    }

    public static CameraConfig createSimple3GPConfig(Context context) {
        CameraConfig config = new CameraConfig();
        config.maxDuration = 10;
        return config;
    }
}
