/*
 * Jackson-mapped code and value pair; either may be null.
 */
package com.elritia.jnds.beans

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

/**
 * 字典项（职业等级）
 */
@JsonIgnoreProperties(ignoreUnknown = true)
class DicBean {
    var bizCode: String? = null
    var dicValue: String? = null
}
