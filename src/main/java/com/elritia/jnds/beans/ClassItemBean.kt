/*
 * Jackson-mapped entry of the class list that PageClass pages; joinStatus is 0 when the JSON omits
 * it.
 */
package com.elritia.jnds.beans

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

/**
 * 招生培训班列表项
 */
@JsonIgnoreProperties(ignoreUnknown = true)
class ClassItemBean {
    var bizCode: String? = null
    var trainClassName: String? = null
    var workName: String? = null
    var trainGradeName: String? = null
    var classCover: String? = null
    var nickName: String? = null
    var joinStatus: Int = 0
}
