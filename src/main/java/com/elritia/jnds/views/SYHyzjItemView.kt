/*
 * A single card that only inflates its layout; SYHyzjGroup looks up its child views and fills them
 * in.
 */
package com.elritia.jnds.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import com.elritia.jnds.R

class SYHyzjItemView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    init {
        LayoutInflater.from(context).inflate(R.layout.layout_hyzj_item, this, true)
    }

}
