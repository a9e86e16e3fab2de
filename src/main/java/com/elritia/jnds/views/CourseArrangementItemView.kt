/*
 * Compound view that inflates layout_course_arrangement_item into itself, so the inflated views
 * become this RelativeLayout's children.
 */
package com.elritia.jnds.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.RelativeLayout
import com.elritia.jnds.R

class CourseArrangementItemView @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : RelativeLayout(context, attrs, defStyleAttr) {
    init {
        LayoutInflater.from(context).inflate(R.layout.layout_course_arrangement_item, this, true)
    }
}
