/*
 * Shows up to four SYRecommendBean entries in the cells item1 to item4 of layout_sy_jnpx. The
 * group stays hidden until setData gets a non-empty list. Each call picks the row containers from
 * the list size, resets every cell, then fills the cells in list order. A click on a filled cell
 * opens ClassDetailActivity.
 */
package com.elritia.jnds.views

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import com.elritia.jnds.R
import com.elritia.jnds.app.ClassDetailActivity
import com.elritia.jnds.base.setGone
import com.elritia.jnds.base.setInVisible
import com.elritia.jnds.base.setVisible
import com.elritia.jnds.beans.SYRecommendBean
import com.elritia.jnds.utils.BitmapHelp
import com.elritia.jnds.utils.Global
import kotlinx.android.synthetic.main.layout_jnpx_item.view.*
import kotlinx.android.synthetic.main.layout_sy_jnpx.view.*

class SYJnpxGroup @JvmOverloads constructor(context: Context,
                                            attrs: AttributeSet? = null,
                                            defStyleAttr: Int = 0) : LinearLayout(context, attrs, defStyleAttr) {

    init {
        LayoutInflater.from(context).inflate(R.layout.layout_sy_jnpx, this, true)
        // The group starts gone, so nothing shows before the first setData call.
        setGone()
    }

    fun setData(data: List<SYRecommendBean>?) {
        if (data.isNullOrEmpty()) {
            setGone()
            return
        }
        setVisible()

        // Three or more entries show the second row; with one or two, the first row is shown and
        // the second is removed from layout.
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

        // Fills at most four cells. The return leaves setData entirely at the fifth entry, so
        // later entries are ignored.
        // Cells left from an earlier, longer list are hidden; invisible keeps their space.
        views.forEach { it.setInVisible() }
        data.forEachIndexed { index, bean ->
            val view = views.getOrNull(index) ?: return
            view.setVisible()
            BitmapHelp.displayImage(bean.posterImgUrl, view.img, R.drawable.bg_place_holder, false, Global.radius)

            // Every text below reads through classinfo with safe calls, so a missing commendMap or
            // classinfo leaves that text null instead of throwing.
            val classinfo = bean.commendMap?.classinfo
            val schoolName = classinfo?.workName
            val certName = classinfo?.trainGradeName
            view.item_tv1.text = classinfo?.trainClassName

            view.item_tv2.apply {
                // Both fields empty gives a fixed fallback label, and both present joins them with
                // a bar, for example "A" and "B" give "A|B". Otherwise whichever one is present is
                // shown.
                text = if (TextUtils.isEmpty(schoolName) && TextUtils.isEmpty(certName))
                    "创业培训班"
                else if (TextUtils.isEmpty(schoolName).not() && TextUtils.isEmpty(certName).not())
                    "$schoolName|$certName"
                else if (TextUtils.isEmpty(schoolName).not() && TextUtils.isEmpty(certName))
                    schoolName
                else
                    certName
            }

            view.item_tv3.text = classinfo?.nickName
            // A missing count shows as 0 followed by the fixed suffix.
            view.tagTxv.text = (classinfo?.actualNumber ?: 0).toString() + "人报名"

            view.setOnClickListener {
                // The ID extra is sent as a String, built by calling toString on baseResId.
                context.startActivity(Intent(context, ClassDetailActivity::class.java).putExtra("ID", bean.baseResId.toString()))
            }
        }
    }
}
