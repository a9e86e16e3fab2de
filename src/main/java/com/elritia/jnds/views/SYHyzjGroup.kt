/*
 * A home-page section fills up to four SYHyzjItemView slots from a list of SYRecommendBean and
 * hides itself when the list is null or empty. Each filled slot shows the master's real name and
 * position and the poster image. Tapping a slot opens DSQInfoActivity for that entry's circleId.
 */
package com.elritia.jnds.views

import android.content.Context
import android.content.Intent
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.TextView
import com.elritia.jnds.R
import com.elritia.jnds.app.DSQInfoActivity
import com.elritia.jnds.base.setGone
import com.elritia.jnds.base.setVisible
import com.elritia.jnds.beans.SYRecommendBean
import com.elritia.jnds.utils.BitmapHelp

/** 首页工作室推荐 */
class SYHyzjGroup @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    init {
        LayoutInflater.from(context).inflate(R.layout.layout_sy_hyzj, this, true)

        // Stays hidden until setData supplies a non-empty list.
        setGone(this)
    }

    fun setData(list: List<SYRecommendBean>?) {
        if(list == null || list.isEmpty()) {
            setGone(this)
            return
        }

        setVisible(this)

        val itemViews = arrayOf(
            findViewById<SYHyzjItemView>(R.id.item1),
            findViewById<SYHyzjItemView>(R.id.item2),
            findViewById<SYHyzjItemView>(R.id.item3),
            findViewById<SYHyzjItemView>(R.id.item4)
        )

        // Hides every slot first, so slots filled by a longer earlier list do not stay visible.
        itemViews.forEach {
            setGone(it)
        }

        // Entries past the fourth end setData through the non-local return; for example, six beans
        // fill only four slots.
        list.forEachIndexed { index, bean ->
            val view = itemViews.getOrNull(index) ?: return

            setVisible(view)

            view.findViewById<TextView>(R.id.item_tv1).text = bean.commendMap?.master?.realName
            view.findViewById<TextView>(R.id.item_tv2).text = bean.commendMap?.master?.position

            BitmapHelp.displayImage(bean.posterAppImgUrl, view.findViewById<RatioImageView>(R.id.item_pic), R.drawable.bg_place_holder, true)

            view.setOnClickListener {
                // The "ID" extra carries the entry's circleId, and "IN" always carries "all".
                context.startActivity(Intent(context, DSQInfoActivity::class.java)
                    .putExtra("ID", bean.commendMap?.circleId)
                .putExtra("IN", "all"))
            }

        }
    }


}
