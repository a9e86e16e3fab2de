/*
 * Jackson-mapped plan entry, grouped by date in LivePlanGroupBean; room and class are referenced
 * by code strings.
 */
package com.elritia.jnds.beans

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

/**
 * 直播计划
 */
@JsonIgnoreProperties(ignoreUnknown = true)
class LivePlanBean {
    var poster: String? = null
    var title: String? = null
    var orgName: String? = null
    var video: String? = null
    var roomCode: String? = null
    var classCode: String? = null
}
