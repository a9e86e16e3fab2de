/*
 * Stand-in for the Baidu face SDK's PreviewView: draws the latest frame, scaled to the view's
 * width or height. Not the vendor's code.
 */
package com.baidu.aip.face;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

public class PreviewView extends View {
    public enum ScaleType { FIT_WIDTH, FIT_HEIGHT }

    private ScaleType scaleType = ScaleType.FIT_WIDTH;
    private volatile Bitmap frame;

    public PreviewView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScaleType(ScaleType type) {
        scaleType = type;
        postInvalidate();
    }

    void setFrame(Bitmap bitmap) {
        frame = bitmap;
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Bitmap b = frame;
        if (b == null || b.getWidth() == 0 || b.getHeight() == 0) return;
        float scale = scaleType == ScaleType.FIT_WIDTH ? (float) getWidth() / b.getWidth() : (float) getHeight() / b.getHeight();
        canvas.drawBitmap(b, null, new Rect(0, 0, (int) (b.getWidth() * scale), (int) (b.getHeight() * scale)), null);
    }
}
