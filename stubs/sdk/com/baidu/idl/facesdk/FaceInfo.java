/*
 * Stand-in for the Baidu face SDK's FaceInfo: one face found in a frame (width in pixels, head
 * pose angles, tracking id). Not the vendor's code.
 */
package com.baidu.idl.facesdk;

public class FaceInfo {
    public int mWidth;
    public float[] headPose = new float[3];
    public int face_id;

    public FaceInfo(int width, int faceId) {
        mWidth = width;
        face_id = faceId;
    }
}
