package com.elritia.jnds.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import com.elritia.jnds.R

class SYZbktItemView @JvmOverloads constructor(context: Context,
                                               attrs: AttributeSet? = null,
                                               defStyleAttr: Int = 0) : LinearLayout(context, attrs, defStyleAttr) {

    init {
        // Attaches layout_zbkt_item as this view's content. No data is bound here.
        LayoutInflater.from(context).inflate(R.layout.layout_zbkt_item, this, true)
    }

}
