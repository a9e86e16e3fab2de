/*
 * Jackson-mapped teacher profile that nests the account (SysUser), the certificate list and the
 * selected work types. Each nested part stays null when its key is absent, and userType is 0 when
 * missing.
 */
package com.elritia.jnds.beans

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

/**
 * 教师详情
 */
@JsonIgnoreProperties(ignoreUnknown = true)
class TeacherInfo {
    var realName: String? = null
    var cardNo: String? = null
    var userPhone: String? = null
    var userEmail: String? = null

    //教师类型：0 任课教师，1 班主任，其他
    var userType: Int = 0

    //所属单位名称和编码
    var subordinateUnits: String? = null
    var createUserCode: String? = null

    var sysUser: SysUser? = null
    var sysTeacherCertificateList: List<CertificateBean>? = null
    /**
     * Each entry is a SysOfficeWorkList; the list is null when absent.
     */
    var sysOfficeWorkVos: List<SysOfficeWorkList>? = null

    /**
     * 教师的账号信息
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    class SysUser {
        var userName: String? = null
        var nickName: String? = null
        var userPicUrl: String? = null

        //市、区的 bizCode
        var city: String? = null
        var district: String? = null
    }
}
