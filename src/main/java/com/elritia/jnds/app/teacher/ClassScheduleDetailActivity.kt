/*
 * Shows one offline course's details and its student roster, and submits attendance for a student
 * after a live check. onCreate sets up the views, then loads the course info and the student list
 * as separate background calls. allList holds every fetched student, while dataList is the
 * filtered subset the adapter displays. Choosing a student stores them in currentKqStudent and
 * opens LiveCheckActivity with request code 51. An OK result then submits attendance with the
 * current location and reloads the list.
 */
package com.elritia.jnds.app.teacher

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager

import com.elritia.jnds.R
import com.elritia.jnds.adapts.CourseStudentAdapt
import com.elritia.jnds.app.LiveCheckActivity
import com.elritia.jnds.base.AnyTask
import com.elritia.jnds.base.BaseActivity
import com.elritia.jnds.base.createObservable
import com.elritia.jnds.beans.ClassStudentBean
import com.elritia.jnds.biz.HomeBiz
import com.elritia.jnds.biz.InfoBiz
import com.elritia.jnds.biz.TeacherBiz
import com.elritia.jnds.dialog.CourseQRShowDialog
import com.elritia.jnds.utils.Global
import kotlinx.android.synthetic.main.activity_teacher_class_schedule_detail.*

class ClassScheduleDetailActivity : BaseActivity(Global.mainColor) {
    // Read once from the "ID" extra, and dereferenced with !! at each use, so a missing extra
    // throws.
    private val courseId by lazy { intent.getStringExtra("ID") }

    private val allList = arrayListOf<ClassStudentBean>()
    private val dataList = arrayListOf<ClassStudentBean>()
    // The adapter keeps this exact list, so every filter and reload clears and refills dataList in
    // place and then calls notifyDataSetChanged.
    private val adapter = CourseStudentAdapt(dataList)

    // Remembered across the trip to LiveCheckActivity so onActivityResult knows which student to
    // submit for; if still null, a null userCode is sent.
    private var currentKqStudent: ClassStudentBean? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_teacher_class_schedule_detail)
        initView()
        initIntent()
        refreshStudentList()
    }

    private fun initView() {
        recycleView.layoutManager = LinearLayoutManager(this)
        recycleView.adapter = adapter
        adapter.setStartKq {
            currentKqStudent = it
            startActivityForResult(
                Intent(this, LiveCheckActivity::class.java)
                    .putExtra("USER_ID", it.userCode)
                    .putExtra("FRONT", false),
                51
            )
        }

        // Pull-to-refresh only; the whole list arrives in one call, so there is no paging.
        smartRefreshLayout.setEnableLoadMore(false)
        smartRefreshLayout.setEnableRefresh(true)
        smartRefreshLayout.setOnRefreshListener {
            refreshStudentList()
        }

        create_qr_code.setOnClickListener {
            CourseQRShowDialog(this, courseId).show()
        }

        allCB.setOnClickListener {
            dataList.clear()
            dataList.addAll(allList)
            adapter.notifyDataSetChanged()
            empty.visibility = if (dataList.isEmpty()) View.VISIBLE else View.GONE
        }

        wkaCB.setOnClickListener {
            dataList.clear()
            // Keeps every student whose isAttendance differs from 0, so 1 and -1 both pass and
            // only 0 is dropped.
            dataList.addAll(allList.filter { it.isAttendance != 0 })
            adapter.notifyDataSetChanged()
            empty.visibility = if (dataList.isEmpty()) View.VISIBLE else View.GONE
        }

        // Applies the unfiltered view at startup; allList is still empty here, so the empty view
        // shows until the first load returns.
        allCB.performClick()
    }

    private fun initIntent() {
        showProgress()
        createObservable {
            // If the course detail fails to load, the screen closes instead of showing partial
            // data.
            TeacherBiz.searchOfflineCourseByCode(courseId!!)
        }.bind(this, {
            adapter.setCourseInfo(it)
            adapter.notifyDataSetChanged()
            courseNameTxv.text = "本节课  ${it.trainTitle}"
            courseInfoTxv.text = "上课时间  ${it.courseStartTime}\r\n上课地点  ${it.teachingAddress}"

            courseName1Txv.text = it.className
            pxlxTxv.text = it.trainType
            ssjgTxv.text = it.orgName
            pxsjTxv.text = "${it.classStartDate} 至 ${it.classEndDate}"

            dismissProgress()
        }, {
            showToast("获取详情失败！")
            finish()
        })
    }

    private var task: AnyTask<*>? = null

    private fun refreshStudentList() {
        // Skips the call while an earlier load is still running, so a pull-to-refresh and the
        // reload after a submit cannot overlap.
        if (task != null && task!!.isTaskRunning()) return
        smartRefreshLayout.autoRefreshAnimationOnly()
        task = createObservable {
            TeacherBiz.searchStudentByCourseCode(courseId!!)
        }.bind(this, {
            allList.clear()
            dataList.clear()
            allList.addAll(it)
            // Reapplies the currently checked filter so a reload keeps the view the user chose.
            if (wkaCB.isChecked) {
                dataList.addAll(allList.filter { it.isAttendance != 0 })
            } else {
                dataList.addAll(allList)
            }
            adapter.notifyDataSetChanged()
            empty.visibility = if (dataList.isEmpty()) View.VISIBLE else View.GONE
            smartRefreshLayout.finishRefresh()
        }, {
            // On failure the previous list stays on screen and only the spinner stops.
            smartRefreshLayout.finishRefresh()
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any result other than OK, such as backing out of the check, is ignored.
        if (resultCode != Activity.RESULT_OK) return
        if (requestCode == 51) {
            // Uses the last location InfoBiz already holds; if none has been obtained yet, nothing
            // is submitted.
            val location = InfoBiz.location
            if (location == null) {
                showToast("定位失败，请打开GPS定位再试一次！")
                return
            }
            showProgress()
            createObservable {
                HomeBiz.attendanceRecordSubmit(courseId!!, location, currentKqStudent?.userCode)
            }.bind(this, {
                dismissProgress()
                if (it.success()) {
                    showToast("考勤信息提交成功！")
                    // Reloads so the submitted attendance shows up in the list and the filter.
                    refreshStudentList()
                } else {
                    showToast(it.returnMsg ?: "考勤信息提交失败！")
                }
            }, {
                showToast("考勤信息提交失败！")
                dismissProgress()
            })
        }
    }
}
