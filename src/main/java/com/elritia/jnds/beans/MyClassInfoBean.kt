/*
 * Jackson reads only auditStatus, as a string, and ignores every other key.
 */
package com.elritia.jnds.beans

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

/**
 * 我的培训（入班申请）记录
 */
@JsonIgnoreProperties(ignoreUnknown = true)
class MyClassInfoBean {
    var auditStatus: String? = null
}
