/*
 * Stand-in for the live SDK demo's TICVideoRootView, the view live video is rendered into. No
 * video is captured or played here, so it draws nothing and has nothing to rotate. Not the
 * vendor's code.
 */
package com.tencent.tic.demo.activities;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class TICVideoRootView extends FrameLayout {
    public TICVideoRootView(Context context) {
        super(context);
    }

    public TICVideoRootView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRenderRotation(int rotation) {
    }
}
