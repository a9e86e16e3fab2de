/*
 * Shows a teacher's offline course schedule as a list of groups, each a title row with one
 * tappable entry per class that opens its detail screen. Two tabs, pending and history, each
 * reassign what a tap on the corner icon does: pending offers preset ranges that end now (or a
 * Monday-to-Monday week), and history opens a free date-range dialog. Both routes store startTime
 * and endTime, show the filter bar and reload. loadList turns those fields into yyyy-MM-dd
 * strings, reads the checked tab as the history flag and fetches through TeacherBiz; tapping the
 * filter bar clears the range.
 */
package com.elritia.jnds.fragments.teacher

import android.app.AlertDialog
import android.content.Intent
import android.graphics.Rect
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.elritia.jnds.R
import com.elritia.jnds.app.teacher.ClassScheduleDetailActivity
import com.elritia.jnds.base.BaseListFragment
import com.elritia.jnds.base.createObservable
import com.elritia.jnds.base.dp2px
import com.elritia.jnds.base.setGone
import com.elritia.jnds.base.setVisible
import com.elritia.jnds.base.toDate
import com.elritia.jnds.base.toTime
import com.elritia.jnds.beans.ClassGroupBean
import com.elritia.jnds.beans.ListBinder
import com.elritia.jnds.beans.PageBase
import com.elritia.jnds.biz.TeacherBiz
import com.elritia.jnds.dialog.DateBetweenDialog
import com.elritia.jnds.views.CourseArrangementItemView
import kotlinx.android.synthetic.main.adapt_teacher_course.*
import kotlinx.android.synthetic.main.fragment_teacher_kcap.*
import java.util.Calendar

class HomeKcap : BaseListFragment<ClassGroupBean>(R.layout.fragment_teacher_kcap) {
    override fun init() {
        // Each tab tap rebinds typeImg but keeps startTime and endTime, so a range picked under
        // one tab still applies after switching.
        to_be_completed.setOnClickListener {
            typeImg.setImageResource(R.drawable.icon_filter)
            typeImg.setOnClickListener {
                val arrs = arrayOf("本周", "进30天", "近半年", "近一年")
                AlertDialog.Builder(activity)
                    .apply {
                        setTitle("请选择")
                        setItems(arrs) { _, i ->
                            setFilterInfo("筛选条件：${arrs.getOrNull(i)}")
                            // endTime is now for the last three choices; the week choice
                            // overwrites it below.
                            endTime = System.currentTimeMillis()
                            // start of today, shifted by the chosen range
                            startTime = Calendar.getInstance().apply {
                                // Formatting now as a date and reparsing it with 00:00:00 gives
                                // today's local midnight, the base every choice shifts from.
                                timeInMillis = "${System.currentTimeMillis().toTime("yyyy-MM-dd")} 00:00:00".toDate()!!
                            }.run {
                                when (i) {
                                    0 -> {
                                        // this week: from its Monday to 7 days later
                                        firstDayOfWeek = Calendar.MONDAY
                                        set(
                                            Calendar.DAY_OF_WEEK,
                                            Calendar.MONDAY
                                        )
                                        // also returns Monday's millis as startTime before the add
                                        // moves the calendar on. For example, on a Wednesday the
                                        // start is this Monday 00:00 and endTime is next Monday
                                        // 00:00.
                                        timeInMillis.also {
                                            add(Calendar.DAY_OF_WEEK, 7)
                                            endTime = timeInMillis
                                        }
                                    }
                                    1 -> {
                                        // Today's midnight minus 30 days; cases 2 and 3 do the
                                        // same with 183 and 365 days.
                                        add(Calendar.DAY_OF_MONTH, -30)
                                        timeInMillis
                                    }
                                    2 -> {
                                        add(Calendar.DAY_OF_MONTH, -183)
                                        timeInMillis
                                    }
                                    3 -> {
                                        add(Calendar.DAY_OF_MONTH, -365)
                                        timeInMillis
                                    }
                                    else -> endTime
                                }
                            }
                            refreshList()
                        }
                    }
                    .create()
                    .show()
            }
            refreshList()
        }
        history_curriculum.setOnClickListener {
            typeImg.setImageResource(R.drawable.icon_date)
            typeImg.setOnClickListener {
                // Either bound may come back null; the label then shows an empty side, and
                // loadList sends an empty string for that bound.
                DateBetweenDialog(activity!!) { start, end ->
                    setFilterInfo("筛选条件：${start?.toTime("yyyy-MM-dd") ?: ""} ~ ${end?.toTime("yyyy-MM-dd") ?: ""}")
                    startTime = start
                    endTime = end
                    refreshList()
                }.show()
            }
            refreshList()
        }
        getRecycleView().apply {
            layoutManager = LinearLayoutManager(activity)
            addItemDecoration(object : RecyclerView.ItemDecoration() {
                override fun getItemOffsets(
                    outRect: Rect,
                    itemPosition: Int,
                    parent: RecyclerView
                ) {
                    // Adds an 8dp gap below every row.
                    outRect.bottom = dp2px(8)
                }
            })
        }
        adaptBinder = ListBinder(R.layout.adapt_teacher_course) { i, holder, record ->
            holder.timeTxv
                .apply {
                    text = record.title
                }
            holder.item_ll
                .apply {
                    // Holders are reused, so the old entry views are cleared before this group's
                    // are added; without this, entries would pile up across binds.
                    removeAllViews()
                    record.info?.forEach { bean ->
                        addView(CourseArrangementItemView(activity!!)
                            .apply {
                                findViewById<TextView>(R.id.tv_1).text = bean.className
                                findViewById<TextView>(R.id.tv_2).text = "共${bean.studentNum}人"
                                // Uses the last space-separated word of the title plus the class
                                // start time. For example, title "A B" with startTime "08:00"
                                // gives "B 08:00".
                                findViewById<TextView>(R.id.tv_3).text = "${record.title?.trim()?.split(" ")?.lastOrNull()} ${bean.startTime ?: ""}"
                                findViewById<TextView>(R.id.tv_4).text = bean.originalName
                                setOnClickListener {
                                    startActivity(Intent(activity, ClassScheduleDetailActivity::class.java)
                                        .putExtra("ID", bean.courseCode))
                                }
                            })
                    }
                }
        }
        // Runs the pending tab's setup as if it were tapped, so the screen opens on that tab with
        // the preset-range icon and a first load.
        to_be_completed.performClick()
        filterLay
            .setOnClickListener {
                // Clearing both bounds makes loadList send empty strings, which gives an
                // unfiltered request.
                startTime = null
                endTime = null
                filterLay.setGone()
                refreshList()
            }
        filterLay.setGone()
    }

    private fun setFilterInfo(str: String) {
        filterLay.setVisible()
        filterTxv
            .apply {
                text = str
            }
    }

    /**
     * Epoch-millis bounds of the active filter; null means there is no bound on that side.
     */
    var startTime: Long? = null
    var endTime: Long? = null

    override fun loadList(page: Int) {
        val startTime = this.startTime?.toTime("yyyy-MM-dd") ?: ""
        val endTime = this.endTime?.toTime("yyyy-MM-dd") ?: ""
        // The tab that is checked when the load runs decides the history flag that is sent.
        val isHistory = !to_be_completed.isChecked
        showProgress()
        // Progress is dismissed on both success and error, and the result is wrapped as a single
        // page.
        createObservable { TeacherBiz.getOfflineCourse(page, startTime, endTime, isHistory) }
            .bind(this, {
                showList(PageBase.singlePage(it))
                dismissProgress()
            }, {
                dismissProgress()
            })
    }

}
