/*
 * Jackson-mapped message list entry with the sender's name and picture; publishTime stays the
 * server's string.
 */
package com.elritia.jnds.beans

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

/**
 * 教师消息列表项
 */
@JsonIgnoreProperties(ignoreUnknown = true)
class TeacherMessageBean {
    var bizCode: String? = null
    var messageName: String? = null
    var nickName: String? = null
    var publishTime: String? = null
    var userPicUrl: String? = null
}
