package com.elritia.jnds.beans

/**
 * 混合列表（分组头和条目）分页
 */
class PageAny : PageBase<Any>()
