/*
 * Has the same fields as WorkTypeBean, but is Serializable and is paged by PageWorkTypeBean.
 */
package com.elritia.jnds.beans

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import java.io.Serializable

/**
 * 工种选择项
 */
@JsonIgnoreProperties(ignoreUnknown = true)
class WorkType2Bean : Serializable {
    var bizCode: String? = null
    var workName: String? = null
}
