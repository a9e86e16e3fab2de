/*
 * Tracks the paging position while pages load in turn: current copies a received page's numbers,
 * and hasNext tells whether more pages remain.
 */
package com.elritia.jnds.beans

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

/**
 * 分页帮助类
 */
@JsonIgnoreProperties(ignoreUnknown = true)
class PageHelp {

    var maxPage = 1
    var currentPage = 1
    /**
     * Resets to page 1 of 1, so hasNext stays false until current is called.
     */
    fun first() {
        currentPage = 1
        maxPage = 1
    }

    fun current(page: PageBase<*>) {
        currentPage = page.currentPageNum
        maxPage = page.maxPage
    }

    fun hasNext(): Boolean {
        return currentPage < maxPage
    }

    companion object {
        const val firstPage = 1
        const val PAGE_SIZE = 20
    }
}
