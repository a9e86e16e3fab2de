/*
 * Stand-in for the photo-view library's tap callback: a tap on the view, with the point in the
 * view's coordinates. Not the vendor's code.
 */
package com.github.chrisbanes.photoview;

import android.view.View;

public interface OnViewTapListener {
    void onViewTap(View view, float x, float y);
}
