/*
 * Stand-in for the Baidu face SDK's DetectRegionProcessor: the screen region the face must be in.
 * The frames here are whole pictures, so the region is kept and not applied. Not the vendor's
 * code.
 */
package com.baidu.aip.face;

import android.graphics.RectF;

public class DetectRegionProcessor {
    private RectF detectedRect;

    public void setDetectedRect(RectF rect) {
        detectedRect = rect;
    }
}
