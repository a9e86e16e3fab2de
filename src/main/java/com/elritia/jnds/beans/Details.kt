/*
 * Jackson-mapped chapter section; it is Serializable, so CircleCourseSections.allChildren stays
 * serializable. index is 0 when absent.
 */
package com.elritia.jnds.beans

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import java.io.Serializable

/**
 * 课程目录的一节
 */
@JsonIgnoreProperties(ignoreUnknown = true)
class Details : Serializable {
    //在本章中的序号，从 1 开始
    var index: Int = 0
    var name: String? = null
    var videoUrl: String? = null
}
