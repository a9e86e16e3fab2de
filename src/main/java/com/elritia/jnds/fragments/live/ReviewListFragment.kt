/*
 * Lists live sessions fetched page by page from ClassInfoBiz and opens a session's video in
 * VideoPlayerActivity. BaseListFragment calls init to set up the row spacing and binder, and
 * loadList for each page. Results go to showList, and the progress indicator stays up until the
 * request succeeds or fails.
 */
package com.elritia.jnds.fragments.live

import android.content.Intent
import android.graphics.Color
import android.graphics.Rect
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.RecyclerView
import com.elritia.jnds.R
import com.elritia.jnds.app.VideoPlayerActivity
import com.elritia.jnds.base.BaseListFragment
import com.elritia.jnds.base.createObservable
import com.elritia.jnds.base.dp2px
import com.elritia.jnds.base.toDate
import com.elritia.jnds.base.toTime
import com.elritia.jnds.beans.CLiveData
import com.elritia.jnds.beans.ListBinder
import com.elritia.jnds.beans.MyLiveBean
import com.elritia.jnds.biz.ClassInfoBiz
import kotlinx.android.synthetic.main.adapt_my_live_item.*

class ReviewListFragment : BaseListFragment<MyLiveBean>() {
    private val cLiveData by lazy { ViewModelProviders.of(activity!!).get(CLiveData::class.java) }
    override fun init() {
        recycleView.addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(outRect: Rect, itemPosition: Int, parent: RecyclerView) {
                // Only the first row gets a top gap, so rows sit 10 dp apart, with 10 dp above the
                // first row and below the last.
                if (itemPosition == 0) outRect.top = dp2px(10)
                outRect.bottom = dp2px(10)
            }
        })
        setAdaptBinder(ListBinder(R.layout.adapt_my_live_item) { position, holder, record ->
            holder.item_tv1.text = record.title
            holder.item_tv2.text = "讲师：${record.name ?: ""}"
            // A null startTime, or one that does not convert to a date, leaves only the label
            // prefix.
            holder.item_tv3.text = "直播时间：${record.startTime?.toDate()?.toTime("MM月dd日 HH:mm") ?: ""}"
            // A status other than "0", "1" or "2" leaves the button's enabled state and colour as
            // the recycled holder last had them.
            when (record.status) {
                "0", "1" -> {
                    holder.startBtn.isEnabled = false
                    holder.startBtn.setTextColor(Color.parseColor("#999999"))
                }
                "2" -> {
                    holder.startBtn.isEnabled = true
                    holder.startBtn.setTextColor(resources.getColor(R.color.colorPrimary))
                }
            }
            // A disabled button does not deliver clicks, so this listener only fires for rows
            // whose button is enabled.
            holder.startBtn.setOnClickListener {
                val video = record.video
                startActivity(Intent(activity,VideoPlayerActivity::class.java)
                        .putExtra("URL", video)
                        .putExtra("TITLE", record.title)
                )
            }
        })
    }


    override fun loadList(page: Int) {
        showProgress()
        // The page is sent as a string, along with the class id from the shared view model and the
        // fixed argument "2".
        createObservable { ClassInfoBiz.getLiveList(page.toString(), cLiveData.classId, "2") }
                .bind(this, {
                    showList(it)
                    dismissProgress()
                }, {
                    dismissProgress()
                })
    }
}
