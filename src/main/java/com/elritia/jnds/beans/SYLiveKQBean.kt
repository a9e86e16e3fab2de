/*
 * Jackson-mapped reminder with a start time string and a training name.
 */
package com.elritia.jnds.beans

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

/**
 * 首页直播考勤提醒
 */
@JsonIgnoreProperties(ignoreUnknown = true)
class SYLiveKQBean {
    var startTime: String? = null
    var trainName: String? = null
}
