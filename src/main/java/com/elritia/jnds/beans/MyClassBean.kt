/*
 * Jackson-mapped entry of the user's class list, paged by PageMyClassBean; each entry carries both
 * a class code and a room code.
 */
package com.elritia.jnds.beans

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

/**
 * 我的班级列表项
 */
@JsonIgnoreProperties(ignoreUnknown = true)
class MyClassBean {
    var classCode: String? = null
    var classCover: String? = null
    var className: String? = null
    var startDay: String? = null
    var orgName: String? = null
    var roomCode: String? = null
}
