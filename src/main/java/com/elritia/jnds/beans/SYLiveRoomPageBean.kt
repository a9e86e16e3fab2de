package com.elritia.jnds.beans

/**
 * 首页直播间分页
 */
class SYLiveRoomPageBean : PageBase<SYLiveRoomBean>()
