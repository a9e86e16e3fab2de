/*
 * Jackson-mapped reason text with a boxed type that stays null when absent.
 */
package com.elritia.jnds.beans

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

/**
 * 举报理由
 */
@JsonIgnoreProperties(ignoreUnknown = true)
class TripsBean {
    var tripsText: String? = null
    var tripsType: Int? = null
}
