/*
 * Jackson fills a city and its nested districts here; children stays null when the JSON has no
 * such key.
 */
package com.elritia.jnds.beans

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

/**
 * 市/州，下含区/县
 */
@JsonIgnoreProperties(ignoreUnknown = true)
class AreaBean {
    var bizCode: String? = null
    var areaName: String? = null
    var children: List<AreaChildrenBean>? = null
}
