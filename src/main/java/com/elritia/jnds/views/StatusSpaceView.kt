/*
 * Reserves vertical space as tall as the system status bar, taking whatever width the parent's
 * measure spec offers.
 */
package com.elritia.jnds.views

import android.content.Context
import android.util.AttributeSet
import android.view.View

/**
 * 状态栏高度的占位：全屏页面的内容从状态栏下面开始
 */
class StatusSpaceView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : View(context, attrs, defStyleAttr) {

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // A failed lookup returns 0, so the view then measures zero tall instead of failing.
        val id = resources.getIdentifier("status_bar_height", "dimen", "android")
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), if (id > 0) resources.getDimensionPixelSize(id) else 0)
    }
}
