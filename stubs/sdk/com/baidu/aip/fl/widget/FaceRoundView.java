/*
 * Stand-in for the Baidu face demo's FaceRoundView: the round frame the face is to be put in,
 * drawn as a circle (red while no face is found). Not the vendor's code.
 */
package com.baidu.aip.fl.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

public class FaceRoundView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private volatile boolean noFace;

    public FaceRoundView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(4);
    }

    /** true: no face in the frame. */
    public void processDrawState(boolean noFace) {
        this.noFace = noFace;
        postInvalidate();
    }

    /** A centred square, 70% of the width, in which the circle is drawn. */
    public Rect getFaceRoundRect() {
        int side = getWidth() * 7 / 10, left = (getWidth() - side) / 2, top = Math.max(0, (getHeight() - side) / 2);
        return new Rect(left, top, left + side, top + side);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Rect r = getFaceRoundRect();
        paint.setColor(noFace ? Color.RED : Color.WHITE);
        canvas.drawCircle(r.exactCenterX(), r.exactCenterY(), r.width() / 2f, paint);
    }
}
