/*
 * Stand-in for the Baidu face SDK's FaceTracker: the detection thresholds the app sets. There is
 * no detection model here (face.FaceDetectManager takes every picture as one frontal face), so
 * they are accepted and not used. Not the vendor's code.
 */
package com.baidu.idl.facesdk;

public class FaceTracker {
    public void set_blur_thr(float v) {}
    public void set_illum_thr(float v) {}
    public void set_cropFaceSize(int v) {}
    public void set_eulur_angle_thr(int yaw, int pitch, int roll) {}
    public void set_min_face_size(int v) {}
    public void set_notFace_thr(float v) {}
    public void set_occlu_thr(float v) {}
    public void set_isCheckQuality(boolean v) {}
    public void set_isVerifyLive(boolean v) {}
}
