/*
 * Jackson-mapped certificate, listed under TeacherInfo.sysTeacherCertificateList; every field may
 * be null.
 */
package com.elritia.jnds.beans

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

/**
 * 教师资格证书
 */
@JsonIgnoreProperties(ignoreUnknown = true)
class CertificateBean {
    var certificateName: String? = null
    var certificateCode: String? = null
    var certificatePosterUrl: String? = null
}
