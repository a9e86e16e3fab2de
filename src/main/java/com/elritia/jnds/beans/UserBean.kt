/*
 * Jackson-mapped logged-in user; every field is a nullable string, and unknown keys are skipped.
 */
package com.elritia.jnds.beans

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

/**
 * 登录用户
 */
@JsonIgnoreProperties(ignoreUnknown = true)
class UserBean {
    var bizCode: String? = null
    var realName: String? = null
    var nickName: String? = null
    var userPicUrl: String? = null
    var userMobile: String? = null
}
