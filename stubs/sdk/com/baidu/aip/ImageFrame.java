/*
 * Stand-in for the Baidu face SDK's ImageFrame: one camera frame (here a picture read from a
 * file, see face.CameraImageSource). Not the vendor's code.
 */
package com.baidu.aip;

import android.graphics.Bitmap;

public class ImageFrame {
    private final Bitmap bitmap;

    public ImageFrame(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public int getWidth() {
        return bitmap.getWidth();
    }
}
