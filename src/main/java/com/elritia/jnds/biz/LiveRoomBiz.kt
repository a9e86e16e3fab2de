/*
 * Wraps the live-room endpoints under Global.serverV1: the live signature, status updates, review
 * details and the recommended live list. Each method posts form parameters with HttpDataHelp and
 * reads the reply with a fresh ObjectMapper; on a returnCode of "0" it maps the data node.
 * Exceptions from reading or mapping are printed and turned into null. recommendLiveList also
 * builds paging state for callers and guesses whether another page exists from the size of the
 * current one.
 */
package com.elritia.jnds.biz

import com.fasterxml.jackson.databind.ObjectMapper
import com.elritia.jnds.beans.AnyResult
import com.elritia.jnds.beans.LiveReviewBean
import com.elritia.jnds.beans.PageHelp
import com.elritia.jnds.beans.SYLiveRoomBean
import com.elritia.jnds.beans.SYLiveRoomPageBean
import com.elritia.jnds.utils.Global
import com.elritia.jnds.utils.HttpDataHelp

object LiveRoomBiz {

    fun getLiveSig(userId: String): String? {
        val url = Global.serverV1 + "circleLiveSig"
        val params = hashMapOf<String, Any>().also {
            it["account"] = userId
        }
        val str = HttpDataHelp.postBaseContent(url, params)
        try {
            val om = ObjectMapper()
            val node = om.readTree(str)
            if (node?.get("returnCode")?.asText("") == "0") {
                // asText(null) makes a JSON null data node come back as null instead of as text.
                return node["returnData"]["data"].asText(null)
            }
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
        return null
    }

    fun updateLiveStatus(code: String, status: String, virtualNum: String): AnyResult? {
        val url = Global.serverV1 + "live-broadcast/update-live-broadcast"
        val params = hashMapOf<String, Any>().also {
            it["code"] = code
            it["status"] = status
            it["virtualNum"] = virtualNum
        }
        val str = HttpDataHelp.postBaseContent(url, params)
        try {
            val om = ObjectMapper()
            // The reply is mapped whole, without a returnCode check, so callers read success from
            // the AnyResult.
            return om.treeToValue(om.readTree(str), AnyResult::class.java)
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
        return null
    }

    fun getLiveReviewDetail(id: String): LiveReviewBean? {
        val url = Global.serverV1 + "liveReviewDetails"
        val params = hashMapOf<String, Any>().also {
            it["reviewCode"] = id
            it["studentId"] = InfoBiz.getUserBizCode()
        }
        val str = HttpDataHelp.postBaseContent(url, params)
        try {
            val om = ObjectMapper()
            val node = om.readTree(str)
            if (node?.get("returnCode")?.asText("") == "0") {
                return om.treeToValue(node["returnData"]["data"], LiveReviewBean::class.java)
            }
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
        return null
    }

    fun statusLiveDetail(bizCode: String): SYLiveRoomBean? {
        val url = Global.serverV1 + "recommendLiveList"
        val params = hashMapOf<String, Any>().also {
            // The bizCode is sent as reviewCode to the same recommendLiveList endpoint, and only
            // the first entry of the data array is mapped.
            it["reviewCode"] = bizCode
            it["pageNo"] = "1"
            it["pageSize"] = PageHelp.PAGE_SIZE
            it["studentId"] = InfoBiz.getUserBizCode()
        }
        val str = HttpDataHelp.postBaseContent(url, params)
        try {
            val om = ObjectMapper()
            val node = om.readTree(str)
            if (node?.get("returnCode")?.asText("") == "0") {
                return om.treeToValue(node["returnData"]["data"][0], SYLiveRoomBean::class.java)
            }
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
        return null
    }

    fun recommendLiveList(status: String, pageNo: Int): SYLiveRoomPageBean?{
        val url = Global.serverV1 + "recommendLiveList"
        val params = hashMapOf<String, Any>().also {
            it["liveStatus"] = status
            // pageNo is sent as an Int here, unlike the string "1" in statusLiveDetail.
            it["pageNo"] = pageNo
            it["pageSize"] = PageHelp.PAGE_SIZE
            // studentId is empty when no user is saved.
            it["studentId"] = InfoBiz.getUserBizCode()
        }
        val str = HttpDataHelp.postBaseContent(url, params)
        try {
            val om = ObjectMapper()
            val node = om.readTree(str)
            if (node?.get("returnCode")?.asText("") == "0") {
                // A missing returnData or data node is turned into an exception on purpose, so the
                // catch returns null instead of an empty page.
                val dataNode = node["returnData"]?.get("data") ?: throw java.lang.NullPointerException()
                val list = mutableListOf<SYLiveRoomBean>()
                for (n in dataNode) {
                    list.add(om.treeToValue(n, SYLiveRoomBean::class.java))
                }
                // 满页时认为还有下一页
                return SYLiveRoomPageBean().also {
                    it.currentPageNum = pageNo
                    // For example, page 2 with a full list gives maxPage 3, while a shorter list
                    // gives maxPage 2, which ends paging.
                    it.maxPage = if (list.size == PageHelp.PAGE_SIZE) pageNo+1 else pageNo
                    it.list = list
                }
            }
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
        return null
    }
}
