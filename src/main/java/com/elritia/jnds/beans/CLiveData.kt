/*
 * Shared ViewModel for a live class: it keeps the chat, student, online, voice and mute lists, a
 * status, and the room identity that the screen sets. Chat messages enter newest first through
 * pushMessage. Join messages become student entries. messageSender is built lazily from userId and
 * tEduBuild, so both must be set before its first use.
 */
package com.elritia.jnds.beans

import androidx.lifecycle.ViewModel

import com.tencent.tic.TEduBuild

class CLiveData : ViewModel() {

    companion object {
        const val STATUS_IDLE = 1
        const val STATUS_LIVING = 2
        const val STATUS_CANCEL = 3
    }

    val studentList = ArrayList<LiveStudentBean>()
    val chartList = ArrayList<LiveChartBean>()
    val onLineList = ArrayList<String>()
    val onVoiceList = ArrayList<String>()
    val teacherJyList = ArrayList<String>()
    private var currentStatus = STATUS_IDLE
    var isCurrentJY = false
    var isTeacher = false

    lateinit var tEduBuild: TEduBuild
    // False when the screen closed on bad input before making tEduBuild.
    val hasTEduBuild get() = ::tEduBuild.isInitialized
    lateinit var liveInfo: LiveDetailBean
    lateinit var userId: String
    lateinit var teacherId: String
    lateinit var roomId: String
    lateinit var classId: String

    var isFullScreen = false

    /**
     * Newest first. Past 200 entries it drops everything from index 100 on, so 201 entries become
     * the newest 100.
     */
    fun pushMessage(bean: LiveChartBean) {
        chartList.add(0, bean)
        if (chartList.size > 200) {
            synchronized(chartList) {
                chartList.subList(100, chartList.size).clear()
            }
        }
    }

    fun onStudentJoin(bean: LiveChartBean) {
        synchronized(studentList) {
            // Drops any earlier entry with the same code, so a student who rejoins appears once,
            // at the end of the list.
            studentList.removeAll { it.code == bean.fromUserId }
            studentList.add(LiveStudentBean().apply {
                code = bean.fromUserId
                headImg = bean.headImg
                userName = bean.fromUserName
                nickName = bean.fromUserName
            })
        }
    }

    /**
     * lazy reads userId and tEduBuild on first access only: reading it before both lateinit values
     * are set throws, and later changes to them are not picked up.
     */
    val messageSender by lazy { LiveMessageSender(userId, tEduBuild) }

    fun setStatus(status: Int) {
        currentStatus = status
    }

    fun isLiving() = currentStatus == STATUS_LIVING

    // Property forms of the members above, as the live screens write them.
    var status: Int
        @JvmName("status") get() = currentStatus
        @JvmName("status") set(value) = setStatus(value)
    val isLiving: Boolean @JvmName("living") get() = isLiving()
    var teacher: Boolean
        @JvmName("teacher") get() = isTeacher
        @JvmName("teacher") set(value) { isTeacher = value }
    var currentJY: Boolean
        @JvmName("currentJY") get() = isCurrentJY
        @JvmName("currentJY") set(value) { isCurrentJY = value }

}
