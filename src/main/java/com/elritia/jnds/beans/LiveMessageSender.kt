/*
 * Builds outgoing live messages stamped with the local user and the current time, turns them into
 * JSON and hands them to tEduBuild, either for the group or for one target. createBase fills the
 * sender fields from InfoBiz, and each send method only sets the type.
 */
package com.elritia.jnds.beans

import com.elritia.jnds.base.toJson
import com.elritia.jnds.biz.InfoBiz
import com.tencent.tic.TEduBuild

class LiveMessageSender(private val fromId: String, private val tEduBuild: TEduBuild) {

    fun createBase(): LiveChartBean {
        return LiveChartBean().apply {
            isTeacher = InfoBiz.isTeacherUser()
            isMySelf = true
            fromUserId = fromId
            fromUserName = InfoBiz.getUserName()
            createTime = System.currentTimeMillis()
            headImg = InfoBiz.getUser()?.userPicUrl
        }
    }

    /**
     * Unlike the other sends, it passes no result callback and returns the built bean.
     */
    fun sendStudentJoin() = createBase().apply {
        type = LiveChartBean.TYPE_STUDENT_JOIN
        tEduBuild.sendGroupMessage(toJson(this))
    }

    fun sendMessageToOne(
        targetId: String,
        msgType: Int, resultCall: ((Boolean) -> Unit)? = null
    ) {
        tEduBuild.sendToOneMessage(targetId, toJson(createBase().apply {
            type = msgType
        }), resultCall)
    }

    fun sendMessageToGroup(msgType: Int, resultCall: ((Boolean) -> Unit)? = null) {
        tEduBuild.sendGroupMessage(toJson(createBase().apply {
            type = msgType
        }), resultCall)
    }
}
