/*
 * Runs a keyword search against questNews/indexSearch and wraps one page of results together with
 * the total page count. Unlike the other fetchers, it does not check returnCode and does not
 * swallow errors, so failures reach the caller.
 */
package com.elritia.jnds.biz

import com.fasterxml.jackson.databind.ObjectMapper
import com.elritia.jnds.beans.PageHelp
import com.elritia.jnds.beans.PageSearchBean
import com.elritia.jnds.beans.SearchResultBean
import com.elritia.jnds.utils.Global
import com.elritia.jnds.utils.HttpDataHelp

object SearchBiz {
    fun indexSearch(
        page: String, keyWord: String, typeId: Int
    ): PageSearchBean {
        val url = Global.serverV1 + "questNews/indexSearch"
        val params = hashMapOf<String, Any>().also {
            it["pageNum"] = page
            it["pageSize"] = PageHelp.PAGE_SIZE
            it["keyWord"] = keyWord
            it["teacherCode"] = InfoBiz.getUserBizCode()
            it["typeId"] = typeId
        }
        val str = HttpDataHelp.postBaseContent(url, params)
        var maxPage = 0
        var list: ArrayList<SearchResultBean>? = null
        try {
            val om = ObjectMapper()
            // Without returnData or count, maxPage stays 0 and list stays null in the returned
            // bean.
            val node = om.readTree(str)["returnData"]
            if (node != null && node.has("count")) {
                val count = node["count"].asInt(-1)
                // This is ceiling division. With a page size of 10, a count of 25 gives 2, and the
                // remainder of 5 raises it to 3. An unreadable count gives -1, which ends up as 0
                // pages.
                maxPage = (count / PageHelp.PAGE_SIZE)
                if (count % PageHelp.PAGE_SIZE > 0) maxPage++
                list = arrayListOf()
                node["data"]?.let { dataNode ->
                    for (n in dataNode) {
                        list.add(om.treeToValue(n, SearchResultBean::class.java))
                    }
                }
            }
        } catch (e: java.lang.Exception) {
            // A failed request or an unreadable answer reaches the caller's error path.
            e.printStackTrace()
            throw e
        }
        return PageSearchBean().also {
            // This conversion sits outside the try, so a non-numeric page throws
            // NumberFormatException here.
            it.currentPageNum = page.toInt()
            it.maxPage = maxPage
            it.list = list
        }
    }
}
