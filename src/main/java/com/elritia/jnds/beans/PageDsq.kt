package com.elritia.jnds.beans

/**
 * 大师圈分页
 */
class PageDsq : PageBase<DSQBean>()
