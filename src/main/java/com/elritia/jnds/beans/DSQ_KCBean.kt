/*
 * Jackson-mapped course entry with code, name, poster and read count.
 */
package com.elritia.jnds.beans

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

/**
 * 圈子专栏课程列表项
 */
@JsonIgnoreProperties(ignoreUnknown = true)
class DSQ_KCBean {
    var bizCode: String? = null
    var courseName: String? = null
    var coursePoster: String? = null
    var readCount: String? = null

    /**
     * The JSON key isFinished fills this private field; callers can only read it through
     * isFinished(), as a string.
     */
    @JsonProperty("isFinished")
    private var finished: String? = null

    /** 是否完结，"1" 为已完结 */
    fun isFinished(): String? = finished
}
