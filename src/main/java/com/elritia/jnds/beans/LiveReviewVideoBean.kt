/*
 * Jackson-mapped replay video; the play count arrives as a string.
 */
package com.elritia.jnds.beans

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

/**
 * 直播回看视频
 */
@JsonIgnoreProperties(ignoreUnknown = true)
class LiveReviewVideoBean {
    var videoUrl: String? = null
    var playCount: String? = null
}
