/*
 * Shows a teacher's paged message list. init sets up a vertical list with spacing, binds each
 * TeacherMessageBean row (sender name, title, publish time, round avatar) and opens
 * MessageDetailActivity with the row's bizCode as "ID" when a row is tapped. loadList fetches one
 * page through TeacherBiz and passes it to the base class through showList. The progress indicator
 * is shown before each fetch and dismissed on both success and failure.
 */
package com.elritia.jnds.fragments.teacher

import android.content.Intent
import android.graphics.Rect
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.elritia.jnds.R
import com.elritia.jnds.app.teacher.MessageDetailActivity
import com.elritia.jnds.base.BaseListFragment
import com.elritia.jnds.base.createObservable
import com.elritia.jnds.base.dp2px
import com.elritia.jnds.beans.ListBinder
import com.elritia.jnds.beans.PageBase
import com.elritia.jnds.beans.TeacherMessageBean
import com.elritia.jnds.biz.TeacherBiz
import com.elritia.jnds.utils.BitmapHelp
import com.elritia.jnds.views.RatioImageView
import kotlinx.android.extensions.LayoutContainer

class HomeMessage : BaseListFragment<TeacherMessageBean>(R.layout.fragment_teacher_message) {


    override fun init() {
        recycleView.layoutManager = LinearLayoutManager(activity)
        recycleView.addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(
                outRect: Rect,
                itemPosition: Int,
                parent: RecyclerView
            ) {
                // Only the bottom offset is set, so every row, including the last, gets 8 dp below
                // it and no gap above.
                outRect.bottom = dp2px(8)
            }
        })
        adaptBinder = ListBinder<TeacherMessageBean>(
            R.layout.adapt_teacher_message,
            { _, vh: LayoutContainer, record ->
                vh.containerView!!.findViewById<TextView>(R.id.tv_name).text = record.nickName
                vh.containerView!!.findViewById<TextView>(R.id.tv_title).text = record.messageName
                vh.containerView!!.findViewById<TextView>(R.id.tv_time).text = record.publishTime
                BitmapHelp.displayImage(
                    record.userPicUrl,
                    vh.containerView!!.findViewById<RatioImageView>(R.id.news_pic),
                    isCircle = true
                )
            }
        )

        // The detail screen gets the message's bizCode under the "ID" key, not the row position.
        setItemClick {
            startActivity(
                Intent(
                    activity,
                    MessageDetailActivity::class.java
                ).putExtra("ID", it.bizCode)
            )
        }
    }

    override fun loadList(page: Int) {
        showProgress()
        createObservable {
            // The page number is sent as a string; for example, page 2 is sent as "2".
            TeacherBiz.getTeacherMessageList(page.toString())
        }.bind(this, {
            showList(PageBase.singlePage(it))
            dismissProgress()
        }, {
            // Dismissing in the error callback too keeps the progress indicator from staying on
            // screen when the fetch fails.
            dismissProgress()
        })
    }
}
