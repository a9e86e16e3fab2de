/*
 * Jackson-mapped message detail; createTime stays the server's string, and every field may be
 * null.
 */
package com.elritia.jnds.beans

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

/**
 * 消息详情
 */
@JsonIgnoreProperties(ignoreUnknown = true)
class MessageContentBean {
    var messageName: String? = null
    var createTime: String? = null
    var nickName: String? = null
    var content: String? = null
}
