package com.elritia.jnds.beans

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

/**
 * 直播间模型
 */
@JsonIgnoreProperties(ignoreUnknown = true)
class SYLiveRoomBean {
    //创建时间
    var createTime: String? = null

    //更新时间
    var updateTime: String? = null

    //创建者
    var createBy: String? = null

    //最近更新人
    var lastUpdateBy: String? = null

    //房间主键
    var id: String? = null

    //房间编码
    var roomCode: String? = null

    //房间号
    var roomNo: String? = null

    //直播标题
    var liveTitle: String? = null

    //开始时间
    var liveStartTime: String? = null

    //结束时间
    var liveEndTime: String? = null

    //真实开始时间
    var actualLiveStartTime: String? = null

    //真实结束时间
    var actualLiveEndTime: String? = null

    //直播状态
    var liveStatus = 0

    //是否删除
    var isDelete: String? = null

    //直播推流地址
    var liveStreamPushUrl: String? = null

    //直播拉流地址
    var liveStreamGetUrl: String? = null

    //直播预告地址
    var livePreUrl: String? = null

    /**
     * Kept as text, not a number; left null when the JSON lacks it.
     */
    var virtualNum: String? = null

    //直播介绍
    var liveDesc: String? = null

    //直播流ID
    var liveStreamId: String? = null

    //直播海报
    var livePoster: String? = null

    //直播海报资源编码
    var livePosterResCode: String? = null

    //直播类型
    var liveType = 0

    //是否推荐
    var recommendStatus: String? = null

    //推荐排序
    var recommendSort: String? = null

    //普通排序
    var normalSort: String? = null

    //审核状态
    var auditStatus: String? = null

    //课程ID
    var bizCode: String? = null

    //课程资源文档ID集
    var bizDocumentInfos: String? = null

    //回放视频
    var bizLiveReviewVideo: LiveReviewVideoBean? = null

    //讲师ID
    var teacherCode: String? = null

    /**
     * Read separately from teacherCode and sysMasterUser; nothing here keeps them consistent.
     */
    var masterUserCode: String? = null

    //班级ID
    var classCode: String? = null

    //讲师模型
    var sysMasterUser: SysMasterUserBean? = null

}
