/*
 * Shows one class's live sessions as a paged list, with the class taken from the "ID" fragment
 * argument. init adds row spacing and a binder that fills each row and sets its start button by
 * status. A start click opens VideoPlayerActivity with the record's video and title. loadList
 * wraps ClassInfoBiz.getLiveList in createObservable and binds it to this fragment, passing
 * results to showList and hiding the progress indicator either way.
 */
package com.elritia.jnds.fragments.teacher

import android.content.Intent
import android.graphics.Color
import android.graphics.Rect
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.elritia.jnds.R
import com.elritia.jnds.app.VideoPlayerActivity
import com.elritia.jnds.base.BaseListFragment
import com.elritia.jnds.base.createObservable
import com.elritia.jnds.base.dp2px
import com.elritia.jnds.base.toDate
import com.elritia.jnds.base.toTime
import com.elritia.jnds.beans.ListBinder
import com.elritia.jnds.beans.MyLiveBean
import com.elritia.jnds.biz.ClassInfoBiz
import kotlinx.android.extensions.LayoutContainer

class MyClass_LiveList : BaseListFragment<MyLiveBean>() {
    /**
     * Read once on first use; loadList force-unwraps it, so loading without an "ID" argument
     * throws.
     */
    private val classId by lazy { arguments?.getString("ID") }

    override fun init() {
        recycleView.addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(outRect: Rect, itemPosition: Int, parent: RecyclerView) {
                // Only the first row gets a top inset and every row gets a 10dp bottom inset, so
                // rows are 10dp apart rather than 20.
                if (itemPosition == 0) {
                    outRect.top = dp2px(10)
                }
                outRect.bottom = dp2px(10)
            }
        })
        adaptBinder = ListBinder(R.layout.adapt_my_live_item) { i: Int, vh: LayoutContainer, record: MyLiveBean ->
            vh.containerView!!.findViewById<TextView>(R.id.item_tv1).text = record.title
            vh.containerView!!.findViewById<TextView>(R.id.item_tv2).text = "讲师：${record.name ?: ""}"
            // Any null along startTime → toDate → toTime yields an empty string instead of the
            // text "null".
            vh.containerView!!.findViewById<TextView>(R.id.item_tv3).text = "直播时间：${record.startTime?.toDate()?.toTime("MM月dd日 HH:mm") ?: ""}"
            // "0" and "1" disable the button and grey it, while "2" enables it in colorPrimary;
            // any other status leaves whatever state the recycled row last had.
            when (record.status) {
                "0", "1" -> {
                    vh.containerView!!.findViewById<TextView>(R.id.startBtn).apply {
                        isEnabled = false
                        setTextColor(Color.parseColor("#999999"))
                    }
                }
                "2" -> {
                    vh.containerView!!.findViewById<TextView>(R.id.startBtn).apply {
                        isEnabled = true
                        setTextColor(this@MyClass_LiveList.resources.getColor(R.color.colorPrimary))
                    }
                }
            }
            // The listener is replaced on every bind, so it captures this row's record; a disabled
            // button does not deliver the click.
            vh.containerView!!.findViewById<TextView>(R.id.startBtn).setOnClickListener {
                startActivity(Intent(activity, VideoPlayerActivity::class.java)
                        .putExtra("URL", record.video)
                        .putExtra("TITLE", record.title))
            }
        }
    }

    override fun loadList(page: Int) {
        // Progress is shown before the request, and both the success and error callbacks dismiss
        // it.
        showProgress()
        // The page number goes to the biz layer as a string.
        createObservable { ClassInfoBiz.getLiveList(page.toString(), classId!!) }
                .bind(this, {
                    showList(it)
                    dismissProgress()
                }, {
                    dismissProgress()
                })
    }
}
