/*
 * Jackson-mapped chapter that holds its sections as Details plus a screen-only expanded flag; both
 * types are Serializable, so KC_DetailBean can carry chapters.
 */
package com.elritia.jnds.beans

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty
import com.fasterxml.jackson.annotation.JsonSetter
import com.fasterxml.jackson.annotation.Nulls
import java.io.Serializable

/**
 * 课程目录的一章
 */
@JsonIgnoreProperties(ignoreUnknown = true)
class CircleCourseSections : Serializable {
    var name: String? = null

    /**
     * A JSON null keeps the empty list, so callers can iterate without a null check.
     */
    @JsonSetter(nulls = Nulls.SKIP)
    var allChildren: List<Details> = ArrayList()

    //目录中是否已展开
    @JvmField
    @JsonProperty("isShowMore")
    var isShowMore: Boolean = false
}
