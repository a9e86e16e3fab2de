/*
 * Jackson maps a heading (title) to its list of CourseItem entries; info stays null when absent,
 * and student count and start time arrive as strings.
 */
package com.elritia.jnds.beans

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

/**
 * 按日期分组的线下面授课程
 */
@JsonIgnoreProperties(ignoreUnknown = true)
class ClassGroupBean {
    var title: String? = null
    var info: List<CourseItem>? = null

    /**
     * 一节线下课
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    class CourseItem {
        var courseCode: String? = null
        var className: String? = null
        var originalName: String? = null
        var startTime: String? = null
        var studentNum: String? = null
    }
}
