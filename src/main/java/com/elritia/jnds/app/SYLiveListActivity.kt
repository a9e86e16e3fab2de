/*
 * Shows live-room records in a two-column grid, filtered by the type tagged on the checked button
 * of the typeRb radio group. init sets the grid spacing, the cell binder and item clicks that open
 * SYLiveDetailActivity with the record's bizCode as the "ID" extra. It also makes every check
 * change in the group refresh the list. loadList sends the type and page to
 * LiveRoomBiz.recommendLiveList, then passes the result to showList or calls showError.
 */
package com.elritia.jnds.app

import android.content.Intent
import android.graphics.Rect
import android.widget.RadioButton
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.elritia.jnds.R
import com.elritia.jnds.base.BaseListActivity
import com.elritia.jnds.base.createObservable
import com.elritia.jnds.base.dp2px
import com.elritia.jnds.base.toDate
import com.elritia.jnds.base.toTime
import com.elritia.jnds.beans.ListBinder
import com.elritia.jnds.beans.PageBase
import com.elritia.jnds.beans.SYLiveRoomBean
import com.elritia.jnds.biz.LiveRoomBiz
import com.elritia.jnds.utils.BitmapHelp
import com.elritia.jnds.utils.Global
import com.elritia.jnds.views.RatioImageView

import kotlinx.android.synthetic.main.activity_sy_live_list.*

class SYLiveListActivity : BaseListActivity<SYLiveRoomBean>(
    R.layout.activity_sy_live_list,
    Global.mainColor
) {
    private lateinit var currentType: String

    override fun init() {
        recycleView.layoutManager = GridLayoutManager(this, 2)
        recycleView.addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(
                outRect: Rect,
                itemPosition: Int,
                parent: RecyclerView
            ) {
                outRect.setEmpty()
                // Every item gets 5dp on each side, so two neighbouring cells end up 10dp apart.
                outRect.set(dp2px(5), dp2px(5), dp2px(5), dp2px(5))
            }

        })
        setItemClick {
            startActivity(
                Intent(this, SYLiveDetailActivity::class.java).putExtra(
                    "ID",
                    it.bizCode
                )
            )
        }
        adaptBinder =
            ListBinder(R.layout.layout_zbkt_item, { position, holder, record ->
                holder.containerView!!.findViewById<RatioImageView>(R.id.img_live_poster)
                    .let {
                        BitmapHelp.displayImage(
                            record.livePoster,
                            it,
                            R.drawable.bg_place_holder,
                            false,
                            Global.radius
                        )
                    }

                // If the start time is missing or cannot be converted, the text is set to null,
                // which also clears any time left over from a recycled cell.
                holder.containerView!!.findViewById<TextView>(R.id.tv_time).text =
                    record.liveStartTime?.toDate()
                        ?.toTime("yyyy-MM-dd HH:mm")

                holder.containerView!!.findViewById<TextView>(R.id.tv_title).text =
                    record.liveTitle

                // A missing start time falls back to 0, which is always before now, so such a
                // record counts as already started.
                val end =
                        (record.liveStartTime?.toDate() ?: 0) < System.currentTimeMillis()
                // status 0 is shown as upcoming until the start time has passed
                holder.containerView!!.findViewById<TextView>(R.id.statusTxv).text =
                    when(record.liveStatus){
                        0 -> if (!end) "即将直播" else "直播回看"
                        1 -> "直播中"
                        else -> "直播回看"
                    }
            })
        typeRb.setOnCheckedChangeListener { _, checkedId ->
            refreshList()
        }
        // Clicking the first child checks it, and the group listener then runs the first load if
        // that button was not already checked.
        typeRb.getChildAt(0)?.performClick()
    }

    override fun loadList(page: Int) {
        // If no button is checked (the id is -1, so no view is found) or the button has no tag,
        // the type falls back to "0".
        val type = typeRb.findViewById<RadioButton>(typeRb.checkedRadioButtonId)
            ?.tag?.toString() ?: "0"
        currentType = type
        showProgress()
        createObservable { loadListRequest(type, page) }
            .bind(this, {
                showList(it)
                dismissProgress()
            }, {
                showError()
                dismissProgress()
            })
    }

    private fun loadListRequest(type: String, page: Int): PageBase<SYLiveRoomBean>? =
        LiveRoomBiz.recommendLiveList(type, page)

    override fun getTitleStr() = "在线课堂"

}
