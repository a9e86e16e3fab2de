package com.elritia.jnds.beans

/**
 * 直播计划分页
 */
class PageLivePlanBean : PageBase<LivePlanGroupBean>()
