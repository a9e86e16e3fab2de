/*
 * Fetches home-screen data by posting form parameters to endpoints under Global.serverV1 and
 * mapping the JSON reply with Jackson. Each method builds a fresh ObjectMapper, checks a success
 * marker in the reply tree, and maps the chosen node into beans. Any exception from reading or
 * mapping the reply is printed, and the method then returns null.
 */
package com.elritia.jnds.biz

import com.fasterxml.jackson.databind.ObjectMapper
import com.elritia.jnds.base.toTime
import com.elritia.jnds.beans.AnyResult
import com.elritia.jnds.beans.SYLiveKQBean
import com.elritia.jnds.beans.SYLiveRoomBean
import com.elritia.jnds.beans.SYOrginationBean
import com.elritia.jnds.beans.SYRecommendBean
import com.elritia.jnds.utils.Global
import com.elritia.jnds.utils.HttpDataHelp
import com.elritia.jnds.utils.baidu.LocationBean

object HomeBiz {
    fun resRecommendList(type: String, pageSize: String): List<SYRecommendBean>? {
        val url = Global.serverV1 + "resRecommendList"
        val params = hashMapOf<String, Any>().also {
            it["recommendColumn"] = type
            // Always asks for the first page; only the page size varies.
            it["pageNo"] = "01"
            it["pageSize"] = pageSize
        }
        val str = HttpDataHelp.postBaseContent(url, params)
        try {
            val om = ObjectMapper()
            val node = om.readTree(str)
            if (node?.get("returnCode")?.asText() == "0") {
                // Kotlin's index operator calls JsonNode.get, which gives null for a missing
                // field, so an absent returnData, data or list throws NullPointerException here,
                // and the catch below turns that into a null result.
                val dataNode = node["returnData"]["data"]["list"]
                val list = mutableListOf<SYRecommendBean>()
                for (n in dataNode) {
                    list.add(om.treeToValue(n, SYRecommendBean::class.java))
                }
                return list
            }
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
        return null
    }

    fun orginationRank(pageSize: String): List<SYOrginationBean>? {
        val url = Global.serverV1 + "orginationRank"
        val params = hashMapOf<String, Any>().also {
            it["pageNo"] = "01"
            it["pageSize"] = pageSize
        }
        val str = HttpDataHelp.postBaseContent(url, params)
        try {
            val om = ObjectMapper()
            val node = om.readTree(str)
            if (node?.get("returnCode")?.asText() == "0") {
                val dataNode = node["returnData"]["data"]["list"]
                val list = mutableListOf<SYOrginationBean>()
                for (n in dataNode) {
                    list.add(om.treeToValue(n, SYOrginationBean::class.java))
                }
                return list
            }
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
        return null
    }

    fun liveRoomList(pageSize: String): List<SYLiveRoomBean>? {
        // Uses status "1" and page 1 of recommendLiveList, so the page size there is
        // PageHelp.PAGE_SIZE, and a null page gives null.
        return LiveRoomBiz.recommendLiveList("1", 1)?.list
    }

    fun isClocking(): SYLiveKQBean? {
        val url = Global.serverV1 + "isClocking"
        val params = hashMapOf<String, Any>().also {
            it["studentId"] = InfoBiz.getUserBizCode()
        }
        val str = HttpDataHelp.postBaseContent(url, params)
        try {
            val om = ObjectMapper()
            val node = om.readTree(str)
            // Success is judged by returnData.isChecked being "1", not by returnCode. Any other
            // value, a missing node or a failed parse all give null, so null cannot tell "not
            // clocked in" apart from an error.
            if (node?.get("returnData")?.get("isChecked")?.asText() == "1") {
                return om.treeToValue(node["returnData"]["info"], SYLiveKQBean::class.java)
            }
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
        return null
    }

    //直播考勤
    fun attendanceRecordSubmit(courseId: String, location: LocationBean, userId: String? = null): AnyResult? {
        val url = Global.serverV1 + "attendanceRecordSubmit"
        val params = hashMapOf<String, Any>().also {
            // An explicit userId wins; otherwise the saved user's bizCode is used, or an empty
            // string when no user is stored.
            it["userId"] = userId ?: InfoBiz.getUserBizCode()
            it["courseId"] = courseId
            it["checkDate"] = toTime(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss")
            it["lng"] = location.longitude
            it["lat"] = location.latitude
        }
        val str = HttpDataHelp.postBaseContent(url, params)
        try {
            val om = ObjectMapper()
            val node = om.readTree(str)
            // The whole reply is mapped to AnyResult without checking returnCode, so the caller
            // has to inspect the result itself.
            return om.treeToValue(node, AnyResult::class.java)
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
        return null
    }
}
