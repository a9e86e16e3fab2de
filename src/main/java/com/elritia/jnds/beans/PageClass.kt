package com.elritia.jnds.beans

/**
 * 招生培训班分页
 */
class PageClass : PageBase<ClassItemBean>()
