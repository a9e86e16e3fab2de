/*
 * Holds one page of a paged JSON result: the items plus current page, total count and page count.
 * Unknown JSON fields are ignored.
 */
package com.elritia.jnds.beans

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

/**
 * 分页基类
 */
@JsonIgnoreProperties(ignoreUnknown = true)
open class PageBase<T> {

    var list: List<T>? = null
    var currentPageNum = 0 // 当前页
    var total = 0 // 总条数
    var maxPage = 0 // 总页数

    companion object {
        /**
         * Wraps a whole list as page 1 of 1; total is left at 0.
         */
        fun <T> singlePage(list: List<T>): PageBase<T> {
            val pageBase = PageBase<T>()
            pageBase.currentPageNum = 1
            pageBase.maxPage = 1
            pageBase.list = list
            return pageBase
        }
    }

    constructor() {}
    /**
     * Copies only the paging numbers, never the list. A null source leaves every number at 0 and
     * the list null.
     */
    constructor(any: PageBase<*>?) {
        if (any != null) {
            currentPageNum = any.currentPageNum
            total = any.total
            maxPage = any.maxPage
        }
    }

}
