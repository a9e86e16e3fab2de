/*
 * Jackson-mapped organisation profile; counts and area arrive as strings, images come as the
 * ...Url strings, and every field may be null.
 */
package com.elritia.jnds.beans

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

/**
 * 培训机构（部门）信息
 */
@JsonIgnoreProperties(ignoreUnknown = true)
class DepartInfo {
    var nickName: String? = null
    var orgIntroduce: String? = null
    var bizDesc: String? = null
    var teachersNumber: String? = null
    var orgArea: String? = null
    var orgAddress: String? = null
    var schoolPermitCode: String? = null
    var businessLicenseUrl: String? = null
    var orgLogoImgUrl: String? = null
}
