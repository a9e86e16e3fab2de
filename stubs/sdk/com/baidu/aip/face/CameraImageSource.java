/*
 * Stand-in for the Baidu face SDK's CameraImageSource: there is no camera here. A frame is the
 * picture in the file named by the system property "baidu.face.image" (FRAME_PROPERTY), read
 * anew for every frame; no property or an unreadable file means an empty frame (null). The
 * frame is also shown in the PreviewView. Not the vendor's code.
 */
package com.baidu.aip.face;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.baidu.aip.ImageFrame;

public class CameraImageSource {
    public static final String FRAME_PROPERTY = "baidu.face.image";

    private final ICameraControl cameraControl = new ICameraControl();
    private int cameraFacing;

    public CameraImageSource(Context context) {
    }

    public void setCameraFacing(int facing) {
        cameraFacing = facing;
    }

    public void setPreviewView(PreviewView view) {
        cameraControl.setPreviewView(view);
    }

    public ICameraControl getCameraControl() {
        return cameraControl;
    }

    /** The current frame, or null when there is none. */
    public ImageFrame readFrame() {
        String path = System.getProperty(FRAME_PROPERTY);
        Bitmap bitmap = path == null ? null : BitmapFactory.decodeFile(path);
        if (bitmap == null) return null;
        PreviewView view = cameraControl.previewView;
        if (view != null) view.setFrame(bitmap);
        return new ImageFrame(bitmap);
    }

    /** The camera settings: where the preview goes and its rotation. */
    public static class ICameraControl {
        PreviewView previewView;
        int displayOrientation;

        public void setPreviewView(PreviewView view) {
            previewView = view;
        }

        public void setDisplayOrientation(int degrees) {
            displayOrientation = degrees;
        }
    }
}
