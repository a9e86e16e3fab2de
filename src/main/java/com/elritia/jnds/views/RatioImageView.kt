/*
 * ImageView whose measured height is replaced once normal measuring is done. For example, width
 * 1080 and ratio 0.5625 give 607.5, which is truncated to 607.
 */
package com.elritia.jnds.views

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView

/**
 * 按宽高比显示的图片：高度 = 宽度 × ratio；ratio 为 0 时按普通 ImageView 测量
 */
class RatioImageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : ImageView(context, attrs, defStyleAttr) {
    private var ratio = 0f

    fun setRatio(ratio: Float) {
        this.ratio = ratio
        // Re-measures, so a new ratio takes effect at once.
        requestLayout()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // The height comes only from the width and ignores the height spec; a negative ratio keeps
        // super's result, as 0 does.
        if (ratio > 0) {
            setMeasuredDimension(measuredWidth, (measuredWidth * ratio).toInt())
        }
    }
}
