package com.elritia.jnds.beans

/**
 * 圈子提问分页
 */
class PageDsqTw : PageBase<DSQ_TWBean>()
