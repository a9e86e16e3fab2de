/*
 * Jackson-mapped code and work-name pair; unlike WorkType2Bean, it is not Serializable.
 */
package com.elritia.jnds.beans

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

/**
 * 职业（工种）
 */
@JsonIgnoreProperties(ignoreUnknown = true)
class WorkTypeBean {
    var bizCode: String? = null
    var workName: String? = null
}
