/*
 * Shows a teacher's history of spot-check records as a scrolling list. init sets up the inherited
 * recycleView with a vertical layout, an 8dp gap under each row, and a ListBinder that fills each
 * row from a ZlccBean. loadList requests one page through TeacherBiz.instructionsHistoryList, then
 * passes the result to showList or falls back to showError. Row contents depend only on the record
 * passed to the binder, so the activity keeps no list state of its own.
 */
package com.elritia.jnds.app.teacher

import android.graphics.Color
import android.graphics.Rect
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.elritia.jnds.R
import com.elritia.jnds.base.BaseListActivity
import com.elritia.jnds.base.createObservable
import com.elritia.jnds.base.dp2px
import com.elritia.jnds.beans.ListBinder
import com.elritia.jnds.beans.PageBase
import com.elritia.jnds.beans.ZlccBean
import com.elritia.jnds.biz.TeacherBiz
import com.elritia.jnds.utils.Global

import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.activity_base_list.*

class ZlHistoryActivity :
    BaseListActivity<ZlccBean>(androidColor = Global.mainColor) {
    override fun init() {
        recycleView.layoutManager = LinearLayoutManager(this)
        recycleView.addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(
                outRect: Rect,
                itemPosition: Int,
                parent: RecyclerView
            ) {
                // Only the bottom offset is set, so every row, the last included, gets dp2px(8) of
                // space below it and none above or beside it.
                outRect.bottom = dp2px(8)
            }
        })
        // Each row inflates adapt_teacher_zlcc, and on every bind the lambda looks each TextView
        // up by id. It writes a fixed Chinese label followed by the record's value, e.g. a
        // timeLimit of 30 shows 完成时限：30分钟内.
        adaptBinder = ListBinder(
            R.layout.adapt_teacher_zlcc,
            { _, holder: LayoutContainer, record ->
                holder.containerView!!.findViewById<TextView>(R.id.tv_accomplish_time_limit).text =
                    "完成时限：" + record.timeLimit + "分钟内"
                holder.containerView!!.findViewById<TextView>(R.id.tv_start_time_txv).text =
                    "开始时间：" + record.appointmentTime
                holder.containerView!!.findViewById<TextView>(R.id.tv_class_ranks).text =
                    "班级名称：" + record.className
                // originalName is the only field guarded against null here, so a null name leaves
                // just the label instead of appending the word null.
                holder.containerView!!.findViewById<TextView>(R.id.tv_name_training_institution).text =
                    "培训机构名称：" + (record.originalName ?: "")
                // schedule picks one status text that is written into both completion_status and
                // tv_record, and only tv_record is recoloured: red for 0 and 3, and the parsed hex
                // colour for 1 and 2. Any other value sets neither view.
                when (record.schedule) {
                    0 -> {
                        holder.containerView!!.findViewById<TextView>(R.id.completion_status).text =
                            "待响应"
                        holder.containerView!!.findViewById<TextView>(R.id.tv_record).text =
                            "待响应"
                        holder.containerView!!.findViewById<TextView>(R.id.tv_record).setTextColor(
                            Color.RED
                        )
                    }
                    1 -> {
                        holder.containerView!!.findViewById<TextView>(R.id.completion_status).text =
                            "审核通过"
                        holder.containerView!!.findViewById<TextView>(R.id.tv_record).text =
                            "审核通过"
                        holder.containerView!!.findViewById<TextView>(R.id.tv_record)
                            .setTextColor(Color.parseColor("#429fe5"))
                    }
                    2 -> {
                        holder.containerView!!.findViewById<TextView>(R.id.completion_status).text =
                            "待审核"
                        holder.containerView!!.findViewById<TextView>(R.id.tv_record).text =
                            "待审核"
                        holder.containerView!!.findViewById<TextView>(R.id.tv_record)
                            .setTextColor(Color.parseColor("#429fe5"))
                    }
                    3 -> {
                        holder.containerView!!.findViewById<TextView>(R.id.completion_status).text =
                            "审核不通过"
                        holder.containerView!!.findViewById<TextView>(R.id.tv_record).text =
                            "审核不通过"
                        holder.containerView!!.findViewById<TextView>(R.id.tv_record).setTextColor(
                            Color.RED
                        )
                    }
                }
            })
    }

    /**
     * The progress indicator is dismissed on both success and error, so a failed request never
     * leaves it showing; an error shows the list's error state.
     */
    override fun loadList(page: Int) {
        showProgress()
        createObservable { TeacherBiz.instructionsHistoryList(page.toString()) }
            .bind(this, {
                // The response is wrapped with PageBase.singlePage before it reaches showList; the
                // page argument only selects which page is requested.
                showList(PageBase.singlePage(it))
                dismissProgress()
            }, {
                showError()
                dismissProgress()
            })
    }

    override fun getTitleStr(): String = "历史抽查"

}
