/*
 * Lists a course's students with a row number, name and attendance status. The status text depends
 * on two things: whether the current time has passed courseInfo's end time, and each student's
 * isAttendance flag. A row is clickable only when the course has not ended and the student's flag
 * is nonzero; its click runs the callback registered through setStartKq. Set courseInfo before
 * rows bind, because a null course or end time becomes 0 and puts every row in the ended branch.
 */
package com.elritia.jnds.adapts

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.elritia.jnds.R
import com.elritia.jnds.base.toDate
import com.elritia.jnds.beans.ClassCourseBean
import com.elritia.jnds.beans.ClassStudentBean

import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.adapt_course_student.*

class CourseStudentAdapt(list:ArrayList<ClassStudentBean>):BaseRecycleAdapt<ClassStudentBean>(list) {

    private var kskqCall:((ClassStudentBean)->Unit)? = null
    var courseInfo:ClassCourseBean? = null

    // Function form of the courseInfo setter, as ClassScheduleDetailActivity calls it.
    @JvmName("courseInfoOf") fun setCourseInfo(info: ClassCourseBean?) { courseInfo = info }

    override fun createItem(parent: ViewGroup, viewType: Int): View =  LayoutInflater.from(parent.context).inflate(R.layout.adapt_course_student, parent, false)

    override fun bindView(position: Int, holder: LayoutContainer, record: ClassStudentBean) {
        holder.indexTxv.text = (position+1).toString()
        holder.nameTxv.text = record.nickName
        val overTime = courseInfo?.courseEndTime?.toDate("yyyy-MM-dd HH:mm:ss") ?: 0L
        // Clears any listener a recycled row still holds, so that only the start-attendance case
        // below stays clickable.
        holder.statusTxv.setOnClickListener {  }

        if (System.currentTimeMillis() > overTime){
            //结束
            if (record.isAttendance ==  0){
                holder.statusTxv.text = "正常"
            }else{
                holder.statusTxv.text = "缺勤"
            }
        }else{
            if (record.isAttendance ==  0){
                holder.statusTxv.text = "已考勤"
            }else{
                holder.statusTxv.text = "开始考勤"
                holder.statusTxv.setOnClickListener {
                    kskqCall?.invoke(record)
                }
            }
        }
    }

    fun setStartKq(call:(ClassStudentBean)->Unit){
        kskqCall = call
    }
}
