/*
 * Jackson-mapped code and name pair, paged by PageOriganBean and Serializable.
 */
package com.elritia.jnds.beans

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import java.io.Serializable

/**
 * 单位选择项
 */
@JsonIgnoreProperties(ignoreUnknown = true)
class OriganBean : Serializable {
    var bizCode: String? = null
    var orgName: String? = null
}
