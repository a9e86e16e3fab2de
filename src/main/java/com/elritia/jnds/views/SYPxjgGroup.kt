/*
 * Shows up to four SYOrginationBean entries in the cells item1 to item4 of layout_sy_pxjg. The
 * group is hidden until setData gets a non-empty list. The rows are chosen from the list size,
 * then the cells are reset and filled in order. Each filled cell shows a logo and a name, and a
 * click opens WebActivity on a page address built from Global.h5Host and the entry's biz_code.
 */
package com.elritia.jnds.views

import android.content.Context
import android.content.Intent
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import com.elritia.jnds.R
import com.elritia.jnds.app.WebActivity
import com.elritia.jnds.base.setGone
import com.elritia.jnds.base.setInVisible
import com.elritia.jnds.base.setVisible
import com.elritia.jnds.beans.SYOrginationBean
import com.elritia.jnds.utils.BitmapHelp
import com.elritia.jnds.utils.Global
import kotlinx.android.synthetic.main.layout_pxjg_item.view.*
import kotlinx.android.synthetic.main.layout_sy_pxjg.view.*

class SYPxjgGroup @JvmOverloads constructor(context: Context,
                                            attrs: AttributeSet? = null,
                                            defStyleAttr: Int = 0) : LinearLayout(context, attrs, defStyleAttr) {

    init {
        LayoutInflater.from(context).inflate(R.layout.layout_sy_pxjg, this, true)
        setGone()
    }

    fun setData(data: List<SYOrginationBean>?) {
        if (data.isNullOrEmpty()) {
            setGone()
            return
        }
        setVisible()

        // More than two entries show the second row as well; one or two show only the first.
        if (data.size > 2) {
            lay2.setVisible()
        } else {
            lay1.setVisible()
            lay2.setGone()
        }

        val views = arrayOf(
            item1,
            item2,
            item3,
            item4
        )

        // At most four cells are filled. The return exits setData at the fifth entry.
        // Cells left from an earlier, longer list are hidden; invisible keeps their space.
        views.forEach { it.setInVisible() }
        data.forEachIndexed { index, bean ->
            val view = views.getOrNull(index) ?: return
            view.setVisible()
            // The logo is loaded with a placeholder drawable and the shared Global.radius corner
            // value.
            BitmapHelp.displayImage(bean.org_logo_img_url, view.img, R.drawable.bg_place_holder, false, Global.radius)
            view.titleTxv.text = bean.nick_name
            view.setOnClickListener {
                // No separator is added between h5Host and the page path, so h5Host is expected to
                // end with one. biz_code is inserted as the id query value as it stands.
                context.startActivity(Intent(context, WebActivity::class.java)
                    .putExtra("URL", "${Global.h5Host}institution-detail.html?id=${bean.biz_code}"))
            }
        }
    }
}
