/*
 * Stand-in for the Baidu face demo's WaveView: a shape filled to a level (0..1) that WaveHelper
 * raises while a face is being checked. Not the vendor's code.
 */
package com.baidu.aip.fl.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

public class WaveView extends View {
    public enum ShapeType { CIRCLE, SQUARE }

    private final Paint fill = new Paint(Paint.ANTI_ALIAS_FLAG), border = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ShapeType shapeType = ShapeType.CIRCLE;
    private float level;

    public WaveView(Context context) {
        super(context);
        border.setStyle(Paint.Style.STROKE);
    }

    public void setShapeType(ShapeType type) {
        shapeType = type;
        invalidate();
    }

    /**
     * behindColor is ignored in this stub; the public WaveView also paints a rear wave in that
     * colour behind the front one.
     */
    public void setWaveColor(int behindColor, int frontColor) {
        fill.setColor(frontColor);
        invalidate();
    }

    public void setBorder(int width, int color) {
        border.setStrokeWidth(width);
        border.setColor(color);
        invalidate();
    }

    void setLevel(float level) {
        this.level = level;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth(), h = getHeight(), top = h * (1 - level);
        if (shapeType == ShapeType.CIRCLE) {
            canvas.save();
            canvas.clipRect(0, top, w, h);
            canvas.drawCircle(w / 2, h / 2, Math.min(w, h) / 2, fill);
            canvas.restore();
            canvas.drawCircle(w / 2, h / 2, Math.min(w, h) / 2, border);
        } else {
            canvas.drawRect(0, top, w, h, fill);
            canvas.drawRect(0, 0, w, h, border);
        }
    }
}
