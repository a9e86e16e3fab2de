/*
 * Jackson-mapped entry paged by PageMyLiveBean; status and start time stay strings as sent.
 */
package com.elritia.jnds.beans

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

/**
 * 我的直播（回看）列表项
 */
@JsonIgnoreProperties(ignoreUnknown = true)
class MyLiveBean {
    var title: String? = null
    var name: String? = null
    var startTime: String? = null
    var status: String? = null
    var video: String? = null
}
