/*
 * Jackson-mapped student in a live room. studentLiveID is the one non-null field, because a JSON
 * null keeps its default instead of overwriting it.
 */
package com.elritia.jnds.beans

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonSetter
import com.fasterxml.jackson.annotation.Nulls

/**
 * 直播间学生
 */
@JsonIgnoreProperties(ignoreUnknown = true)
class LiveStudentBean {
    var code: String? = null
    var headImg: String? = null
    var userName: String? = null
    var nickName: String? = null

    //学生在直播间（IM）里的 id
    @JsonSetter(nulls = Nulls.SKIP)
    var studentLiveID: String = ""
}
