/*
 * Inflates layout_jnpx_item into itself when constructed, attached directly under this
 * LinearLayout; the @JvmOverloads constructors let it be created from XML or from code.
 */
package com.elritia.jnds.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import com.elritia.jnds.R

class SYJnpxItemView @JvmOverloads constructor(context: Context,
                                               attrs: AttributeSet? = null,
                                               defStyleAttr: Int = 0) : LinearLayout(context, attrs, defStyleAttr) {

    init {
        LayoutInflater.from(context).inflate(R.layout.layout_jnpx_item, this, true)
    }

}
