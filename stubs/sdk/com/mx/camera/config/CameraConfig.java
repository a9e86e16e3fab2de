/*
 * Stand-in for the camera recorder library's config: what to record (a picture or a video) and
 * the longest video in seconds. Passed to RecorderActivity as the "config_camera" extra. Not the
 * vendor's code.
 */
package com.mx.camera.config;

import java.io.Serializable;

public class CameraConfig implements Serializable {
    public boolean picture;
    public int maxDuration;
}
