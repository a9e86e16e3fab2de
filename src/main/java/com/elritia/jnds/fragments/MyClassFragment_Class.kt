/*
 * Lists classes page by page from ClassInfoBiz.getClassList, showing each class's cover, name,
 * start date and organisation. A start button appears only when the class has a roomCode and opens
 * ClassLiveActivity with the room and class codes. Tapping the row opens MyClassDetailActivity
 * with the classCode as "ID". A progress indicator wraps each load and is dismissed on both
 * success and error.
 */
package com.elritia.jnds.fragments

import android.content.Intent
import android.graphics.Rect
import androidx.recyclerview.widget.RecyclerView
import com.elritia.jnds.R
import com.elritia.jnds.app.ClassLiveActivity
import com.elritia.jnds.app.teacher.MyClassDetailActivity
import com.elritia.jnds.base.BaseListFragment
import com.elritia.jnds.base.createObservable
import com.elritia.jnds.base.dp2px
import com.elritia.jnds.base.setGone
import com.elritia.jnds.base.setVisible
import com.elritia.jnds.base.toDate
import com.elritia.jnds.base.toTime
import com.elritia.jnds.beans.ListBinder
import com.elritia.jnds.beans.MyClassBean
import com.elritia.jnds.biz.ClassInfoBiz
import com.elritia.jnds.utils.BitmapHelp
import com.elritia.jnds.utils.Global
import com.elritia.jnds.views.RatioImageView
import android.widget.TextView

class MyClassFragment_Class : BaseListFragment<MyClassBean>() {
    override fun init() {
        // Only the first row gets a 10dp top offset and every row gets 10dp below it, so rows are
        // 10dp apart with 10dp above the first.
        recycleView.addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(
                outRect: Rect,
                itemPosition: Int,
                parent: RecyclerView
            ) {
                if (itemPosition == 0) outRect.top = dp2px(10)
                outRect.bottom = dp2px(10)
            }
        })
        setAdaptBinder(ListBinder(R.layout.adapt_my_class_student_item, { _, holder, record ->
            BitmapHelp.displayImage(
                record.classCover,
                holder.containerView!!.findViewById<RatioImageView>(R.id.item_pic),
                R.drawable.bg_place_holder,
                cornerRadius = Global.radius
            )
            holder.containerView!!.findViewById<TextView>(R.id.item_tv1).text = record.className
            // startDay is parsed to a date and formatted as "yyyy-MM-dd", and the safe calls give
            // null text when startDay is missing.
            holder.containerView!!.findViewById<TextView>(R.id.item_tv2).text =
                record.startDay?.toDate()?.toTime("yyyy-MM-dd")
            holder.containerView!!.findViewById<TextView>(R.id.item_tv3).text = record.orgName
            // Elvis binds tighter than the comparison, so a null or empty roomCode counts as
            // length 0 and hides the button.
            if (record.roomCode?.length ?: 0 > 0)
                // Both branches set visibility, because recycled rows would otherwise keep the
                // state of the class bound before.
                holder.containerView!!.findViewById<TextView>(R.id.startBtn).setVisible()
            else
                holder.containerView!!.findViewById<TextView>(R.id.startBtn).setGone()
            // The listener is set on every bind, so it always carries the current record's
            // roomCode and classCode.
            holder.containerView!!.findViewById<TextView>(R.id.startBtn).setOnClickListener {
                startActivity(
                    Intent(
                        activity,
                        ClassLiveActivity::class.java
                    ).putExtra("ROOM_ID", record.roomCode).putExtra("CLASS_ID", record.classCode)
                )
            }
        }))

        setItemClick {
            startActivity(
                Intent(
                    activity,
                    MyClassDetailActivity::class.java
                ).putExtra("ID", it.classCode)
            )
        }
    }

    override fun loadList(page: Int) {
        // The page number is sent as a string, and dismissProgress runs in both callbacks so a
        // failed load does not leave the indicator showing.
        showProgress()
        createObservable { ClassInfoBiz.getClassList(page.toString()) }.bind(this, success = {
            showList(it)
            dismissProgress()
        }, error = {
            dismissProgress()
        })
    }
}
