/*
 * Jackson-mapped class detail; it is Serializable and holds only String and Int fields, so it
 * serializes whole. A missing joinStatus falls back to 0, so an absent key never reads as 3.
 * Counts and area arrive as strings.
 */
package com.elritia.jnds.beans

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import java.io.Serializable

/**
 * 班级信息
 */
@JsonIgnoreProperties(ignoreUnknown = true)
class ClassInfo : Serializable {
    var className: String? = null
    var classDesc: String? = null
    var classPoster: String? = null
    var classAddress: String? = null
    var orgCode: String? = null
    var orgName: String? = null
    var province: String? = null

    //报名状态，3 为报名中
    var joinStatus: Int = 0

    //师资人数
    var actualNumber: String? = null

    //场地面积
    var sitArea: String? = null
    var classHour: String? = null
    var classStartDay: String? = null

    //班级人数
    var studyNum: String? = null
}
