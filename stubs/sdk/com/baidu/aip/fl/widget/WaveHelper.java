/*
 * Stand-in for the Baidu face demo's WaveHelper: raises the WaveView's level from 0 to 1 over a
 * second (start) or empties it (cancel). Not the vendor's code.
 */
package com.baidu.aip.fl.widget;

import android.animation.ValueAnimator;

public class WaveHelper {
    private final WaveView view;
    private ValueAnimator animator;

    public WaveHelper(WaveView view) {
        this.view = view;
    }

    public void start() {
        cancel();
        animator = ValueAnimator.ofFloat(0f, 1f).setDuration(1000);
        animator.addUpdateListener(a -> view.setLevel((Float) a.getAnimatedValue()));
        animator.start();
    }

    public void cancel() {
        if (animator != null) animator.cancel();
        animator = null;
        view.setLevel(0f);
    }
}
