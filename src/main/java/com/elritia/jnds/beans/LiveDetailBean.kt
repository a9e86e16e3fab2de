/*
 * Carries a live room's details as read from JSON by Jackson, with unknown keys ignored and every
 * field nullable, so absent keys stay null.
 */
package com.elritia.jnds.beans

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

@JsonIgnoreProperties(ignoreUnknown = true)
class LiveDetailBean {
    var roomNo: String? = null//直播房间号
    var teacherCode: String? = null
    var teacherName: String? = null
    var title: String? = null//名称
    var desc: String? = null//简述
    var pic: String? = null//封面
    var pullStream: String? = null//拉流地址
    var pushStream: String? = null//推流地址
    var livePoster: String? = null//直播海报
    var livePre: String? = null//直播预约
    var video: String? = null//录播信息
}
