/*
 * Jackson-mapped spot-check entry. A missing schedule reads as 0, so it cannot be told apart from
 * an explicit 0.
 */
package com.elritia.jnds.beans

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

/**
 * 指令抽查，schedule：0 待响应、1 审核通过、2 待审核、3 审核不通过
 */
@JsonIgnoreProperties(ignoreUnknown = true)
class ZlccBean {
    var bizCode: String? = null
    var className: String? = null
    var originalName: String? = null
    var appointmentTime: String? = null
    var timeLimit: String? = null
    var schedule: Int = 0
}
