/*
 * Jackson-mapped replay entry that nests the expert picture, the lecturer (SysMasterUserBean) and
 * the video (LiveReviewVideoBean); each nested object is null when its key is absent.
 */
package com.elritia.jnds.beans

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

/**
 * 直播回看
 */
@JsonIgnoreProperties(ignoreUnknown = true)
class LiveReviewBean {
    var bizCode: String? = null
    var liveTitle: String? = null
    var livePoster: String? = null
    var expertInfo: ExpertInfo? = null
    var sysMasterUser: SysMasterUserBean? = null
    var bizLiveReviewVideo: LiveReviewVideoBean? = null

    /**
     * 主讲专家
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    class ExpertInfo {
        var expertPic: String? = null
    }
}
