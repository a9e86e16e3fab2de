/*
 * Jackson-mapped recommendation with poster URLs, a resource code and a CommendMap. The CommendMap
 * can nest a circle code, an expert (Master) and a class (RecommendClass). A nested object stays
 * null when its key is absent, so readers check each level before going deeper.
 */
package com.elritia.jnds.beans

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

/**
 * 首页推荐（轮播、技能培训、行业专家）
 */
@JsonIgnoreProperties(ignoreUnknown = true)
class SYRecommendBean {
    var posterImgUrl: String? = null
    var posterAppImgUrl: String? = null

    //推荐的资源编码（技能培训为班级编码）
    var baseResId: String? = null
    var commendMap: CommendMap? = null

    /**
     * 推荐的内容
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    class CommendMap {
        //圈子编码
        var circleId: String? = null
        var master: Master? = null
        /**
         * The JSON key is classinfo, all lower case, to match this property name.
         */
        var classinfo: RecommendClass? = null
    }

    /**
     * 推荐的专家
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    class Master {
        var realName: String? = null
        var position: String? = null
    }

    /**
     * 推荐的培训班
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    class RecommendClass {
        var trainClassName: String? = null
        var workName: String? = null
        var trainGradeName: String? = null
        var nickName: String? = null

        //报名人数
        var actualNumber: Int? = null
    }
}
