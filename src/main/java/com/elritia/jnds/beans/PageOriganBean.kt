package com.elritia.jnds.beans

/**
 * 单位分页
 */
class PageOriganBean : PageBase<OriganBean>()
