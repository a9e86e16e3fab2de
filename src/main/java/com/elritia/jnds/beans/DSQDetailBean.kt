/*
 * Jackson-mapped detail whose nested SysMasterUserBean is also Serializable, so the whole object
 * serializes. follow is false when the key is missing, and counts stay strings.
 */
package com.elritia.jnds.beans

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import java.io.Serializable

/**
 * 大师圈详情
 */
@JsonIgnoreProperties(ignoreUnknown = true)
class DSQDetailBean : Serializable {
    var id: String? = null
    var bizCode: String? = null
    var circleName: String? = null
    var thumbnail: String? = null
    var userCode: String? = null
    var introduce: String? = null
    var follow: Boolean = false
    var numberOfConcerns: String? = null
    var sysMasterUser: SysMasterUserBean? = null
}
