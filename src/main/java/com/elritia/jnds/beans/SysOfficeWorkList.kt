/*
 * Jackson-mapped work type; the id comes from the key wordId, as the property is named.
 */
package com.elritia.jnds.beans

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

/**
 * 教师已选工种
 */
@JsonIgnoreProperties(ignoreUnknown = true)
class SysOfficeWorkList {
    var wordId: String? = null
    var workName: String? = null
}
