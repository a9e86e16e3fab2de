/*
 * Shows up to four SYLiveRoomBean entries in the cells item1 to item4 of layout_sy_zbkt, and stays
 * hidden until setData gets a non-empty list. setData first hides the second row and every cell,
 * then reveals that row only while filling from the third entry on. Each cell gets a start time, a
 * title, a status label and a poster. A click opens SYLiveDetailActivity with the entry's bizCode.
 */
package com.elritia.jnds.views

import android.content.Context
import android.content.Intent
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import com.elritia.jnds.R
import com.elritia.jnds.app.SYLiveDetailActivity
import com.elritia.jnds.base.setGone
import com.elritia.jnds.base.setInVisible
import com.elritia.jnds.base.setVisible
import com.elritia.jnds.base.toDate
import com.elritia.jnds.base.toTime
import com.elritia.jnds.beans.SYLiveRoomBean
import com.elritia.jnds.utils.BitmapHelp
import com.elritia.jnds.utils.Global
import kotlinx.android.synthetic.main.layout_sy_zbkt.view.*
import kotlinx.android.synthetic.main.layout_zbkt_item.view.*

class SYZbktGroup @JvmOverloads constructor(context: Context,
                                            attrs: AttributeSet? = null,
                                            defStyleAttr: Int = 0) : LinearLayout(context, attrs, defStyleAttr) {

    init {
        LayoutInflater.from(context).inflate(R.layout.layout_sy_zbkt, this, true)
        setGone()
    }

    fun setData(data: List<SYLiveRoomBean>?) {
        if (data.isNullOrEmpty()) {
            setGone()
            return
        }
        setVisible()

        val views = arrayOf(
            item1,
            item2,
            item3,
            item4
        )

        // This reset runs before filling, so a list shorter than the previous one leaves no stale
        // row or cells shown.
        lay2.setGone()
        views.forEach { it.setInVisible() }

        data.forEachIndexed { index, bean ->
            if (index > 1) {
                // This is reached at index 2, the third entry; a list of one or two entries keeps
                // the row gone.
                lay2.setVisible()
            }
            // forEachIndexed is inline, so this return leaves setData itself at the fifth entry,
            // and later entries are ignored.
            val view = views.getOrNull(index) ?: return
            view.setVisible()
            // A null liveStartTime, or a null from the conversion chain, leaves the time text
            // null.
            view.tv_time.text = bean.liveStartTime?.toDate()?.toTime("yyyy-MM-dd HH:mm")
            view.tv_title.text = bean.liveTitle
            // Status 0 and 1 each get their own label; any other value gets the third label.
            view.statusTxv.text = if (bean.liveStatus == 0) "预告" else if (bean.liveStatus == 1) "直播中" else "回看"
            BitmapHelp.displayImage(bean.livePoster, view.img_live_poster, R.drawable.bg_place_holder, false, Global.radius)

            view.setOnClickListener {
                context.startActivity(Intent(context, SYLiveDetailActivity::class.java)
                    .putExtra("ID", bean.bizCode))
            }
        }
    }
}
