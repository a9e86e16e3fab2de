package com.elritia.jnds.beans

/**
 * 搜索结果分页
 */
class PageSearchBean : PageBase<SearchResultBean>()
