/*
 * Jackson maps one date string to its plans; PageLivePlanBean pages these groups.
 */
package com.elritia.jnds.beans

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

/**
 * 按日期分组的直播计划
 */
@JsonIgnoreProperties(ignoreUnknown = true)
class LivePlanGroupBean {
    var date: String? = null
    var data: List<LivePlanBean>? = null
}
