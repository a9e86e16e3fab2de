/*
 * A chat or control message in a live room, mapped to and from JSON with Jackson, with unknown
 * keys ignored. msgType holds one of the TYPE_ codes. from parses a string into a bean, and
 * isMessageTimeOut tells whether createTime is more than a minute away from the local clock.
 */
package com.elritia.jnds.beans

import com.fasterxml.jackson.annotation.JsonIgnore
import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty
import com.fasterxml.jackson.databind.ObjectMapper
import kotlin.math.abs

@JsonIgnoreProperties(ignoreUnknown = true)
class LiveChartBean {

    @JvmField
    @JsonProperty("createTime")
    var createTime: Long? = null

    @JvmField
    @JsonProperty("headImg")
    var headImg: String? = null

    @JvmField
    @JsonProperty("isTeacher")
    var isTeacher: Boolean = false

    @JvmField
    @JsonProperty("fromID")
    var fromUserId: String? = null

    @JvmField
    @JsonProperty("fromName")
    var fromUserName: String? = null

    @JvmField
    @JsonProperty("msg")
    var message: String? = null

    @JvmField
    @JsonProperty("msgType")
    var type: Int = 0

    /**
     * Left out of JSON so it stays local; LiveMessageSender sets it to true on the beans it
     * builds.
     */
    @JvmField
    @JsonIgnore
    var isMySelf = false

    @JvmField
    @JsonProperty("user_count")
    var user_count: String? = null

    fun isMessageTimeOut(): Boolean {
        // A null or non-positive createTime never times out; otherwise any gap over 60000 ms in
        // either direction does, e.g. a message stamped 61000 ms ahead.
        return createTime?.let { it > 0 && abs(System.currentTimeMillis() - it) > 60000 } == true
    }


    companion object {

        const val TYPE_STUDENT_JOIN = 0//学生加入
        const val TYPE_TEACHER_INVITE_STUDENT_VOICE = 2//老师长连
        const val TYPE_STUDENT_JOIN_VOICE = 3//学生申请上麦
        const val TYPE_STUDENT_REJECT_VOICE = 4//学生拒绝上麦
        const val TYPE_STUDENT_WANT_VOICE = 5

        const val TYPE_GROUP_MSG = 1//收到群消息

        const val TYPE_TEACHER_ACCEPT_VOICE = 6//老师同意上麦
        const val TYPE_TEACHER_REJECT_VOICE = 7//老师拒绝上麦
        const val TYPE_STUDENT_JOIN_SUCCESS_VOICE = 9//学生上麦成功
        const val TYPE_TEACHER_CANCEL_VOICE = 8//老师取消学生上麦

        const val TYPE_STUDENT_CANCEL = 10//学生取消上麦

        const val TYPE_STUDENT_JY = 11//禁言
        const val TYPE_STUDENT_JY_CANCEL = 12//取消禁言

        const val TYPE_STUDENT_EXIT = 13//学生退出
        const val TYPE_TEACHER_EXIT = 14//教师退出

        const val TYPE_TEACHER_BROADCAST = 21//教师广播


        fun from(json: String): LiveChartBean? {
            return try {
                val mapper = ObjectMapper()
                // Any read or mapping failure is caught and returns null instead of throwing; a
                // new ObjectMapper is made on each call.
                mapper.treeToValue(mapper.readTree(json), LiveChartBean::class.java)
            } catch (e: Exception) {
                null
            }
        }
    }
}
