/*
 * Jackson-mapped attendance row; @JsonProperty keeps the key isAttendance on the public field, and
 * a missing key leaves 0, the attended value.
 */
package com.elritia.jnds.beans

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

/**
 * 线下课程的学生考勤
 */
@JsonIgnoreProperties(ignoreUnknown = true)
class ClassStudentBean {
    var userCode: String? = null
    var nickName: String? = null

    //0 已考勤，其他为未考勤
    @JvmField
    @JsonProperty("isAttendance")
    var isAttendance: Int = 0
}
