/*
 * Jackson-mapped detail of one offline course; times and dates stay the server's unparsed strings,
 * and any field may be null.
 */
package com.elritia.jnds.beans

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

/**
 * 线下面授课程详情
 */
@JsonIgnoreProperties(ignoreUnknown = true)
class ClassCourseBean {
    var trainTitle: String? = null
    var trainType: String? = null
    var className: String? = null
    var orgName: String? = null
    var teachingAddress: String? = null
    var courseStartTime: String? = null
    var courseEndTime: String? = null
    var classStartDate: String? = null
    var classEndDate: String? = null
}
