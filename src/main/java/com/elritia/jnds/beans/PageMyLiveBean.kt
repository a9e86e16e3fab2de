package com.elritia.jnds.beans

/**
 * 我的直播分页
 */
class PageMyLiveBean : PageBase<MyLiveBean>()
