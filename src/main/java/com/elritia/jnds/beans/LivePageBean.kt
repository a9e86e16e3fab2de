/*
 * Jackson-mapped page holding one RoomBean plus its LiveReviewBean list, each possibly null.
 */
package com.elritia.jnds.beans

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

/**
 * 圈子直播页：当前房间和回看列表
 */
@JsonIgnoreProperties(ignoreUnknown = true)
class LivePageBean {
    var room: RoomBean? = null
    var roomReviews: List<LiveReviewBean>? = null
}
