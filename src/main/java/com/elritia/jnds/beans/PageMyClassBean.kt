package com.elritia.jnds.beans

/**
 * 我的班级分页
 */
class PageMyClassBean : PageBase<MyClassBean>()
