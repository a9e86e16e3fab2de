/*
 * Builds the requests behind circle lists, circle details, question and course lists, live rooms,
 * following, liking, shielding, trips and question posting, then turns the JSON replies into
 * beans. Every function fills a fresh parameter map with the current user's code from InfoBiz. It
 * posts the map through HttpDataHelp to Global.serverV1 or Global.dsServerUrl and parses the reply
 * text with its own ObjectMapper. serverV1 replies are mostly unwrapped from returnData and judged
 * by returnCode, while dsServerUrl replies use a top-level code and data. Errors while parsing are
 * caught and printed, so callers see null, false or a page with a null list instead of an
 * exception.
 */
package com.elritia.jnds.biz

import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.ObjectMapper
import com.elritia.jnds.beans.DSQBean
import com.elritia.jnds.beans.DSQDetailBean
import com.elritia.jnds.beans.DSQ_KCBean
import com.elritia.jnds.beans.DSQ_TWBean
import com.elritia.jnds.beans.LivePageBean
import com.elritia.jnds.beans.LiveReviewGroupBean
import com.elritia.jnds.beans.PageDsq
import com.elritia.jnds.beans.PageDsqTw
import com.elritia.jnds.beans.PageHelp
import com.elritia.jnds.beans.TripsBean
import com.elritia.jnds.beans.UploadResult
import com.elritia.jnds.utils.Global
import com.elritia.jnds.utils.HttpDataHelp

/**
 * Holds no fields, so the functions can be called independently and in any order. The only inputs
 * they share are the user code, token and user read from InfoBiz on each call.
 */
object DSQBiz {

    /**
     * Loads one page of the circle list with sort "0" and an empty workCode. The reply is accepted
     * by its shape rather than by returnCode: a returnData holding count is enough. page must be a
     * decimal integer string, because page.toInt() runs outside the try and a bad value throws to
     * the caller.
     */
    fun getDSQList(page: String): PageDsq {
        val url = Global.serverV1 + "circle/apiCircleInfoList"
        val parma = HashMap<String, Any>()
        parma["sort"] = "0"
        parma["workCode"] = ""
        parma["page"] = page
        parma["pageSize"] = PageHelp.PAGE_SIZE
        parma["studentId"] = InfoBiz.getUserBizCode()
        val result = HttpDataHelp.postBaseContent(url, parma)

        // Stays null unless returnData has count, which lets callers tell a failed or malformed
        // reply from an empty page.
        var list: ArrayList<DSQBean>? = null
        val mapper = ObjectMapper()
        var maxPage = 0
        try {
            val jsonNode = mapper.readTree(result)
            val returnData = jsonNode.get("returnData")
            if (returnData != null && returnData.has("count")) {
                val count = returnData.get("count").asInt(-1)
                // Ceiling division: with a PAGE_SIZE of 10 and a count of 25, 25/10 gives 2 and
                // the remainder 5 bumps it to 3. A non-numeric count becomes -1, which leaves
                // maxPage at 0 for any page size above one.
                maxPage = count / PageHelp.PAGE_SIZE
                if (count % PageHelp.PAGE_SIZE > 0)
                    maxPage++
                list = ArrayList()

                val dataNode = returnData.get("data")
                if (dataNode != null) {
                    for (node in dataNode) {
                        list.add(mapper.treeToValue(node, DSQBean::class.java))
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        val pageDsq = PageDsq()
        pageDsq.currentPageNum = page.toInt()
        pageDsq.maxPage = maxPage
        pageDsq.list = list

        return pageDsq
    }

    /**
     * Fetches the circles the current user follows, without consulting returnCode. Returns null
     * when returnData or its data field is missing or parsing fails. A data field that is present
     * but JSON null gives an empty list, because has() is true for a null-valued field and
     * iterating a null node yields nothing.
     */
    fun getQZList():List<DSQBean>? {
        val url = Global.serverV1 + "circle/mineFollowList"
        val parma = HashMap<String, Any>()
        parma["userCode"] = InfoBiz.getUserBizCode()
        val result = HttpDataHelp.postBaseContent(url, parma)

        val mapper = ObjectMapper()
        try {
            val jsonNode = mapper.readTree(result)
            val returnData = jsonNode.get("returnData")
            if (returnData != null && returnData.has("data")) {
                val dataNode = returnData.get("data")
                if (dataNode != null) {
                    val list = ArrayList<DSQBean>(10)
                    for (node in dataNode) {
                        list.add(mapper.treeToValue(node, DSQBean::class.java))
                    }

                    return list
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return null
    }

    /**
     * Parses the reply the same way as getQZList, but asks for 10 circles with sort "0". The
     * initial capacity of 10 is only a sizing hint, so longer replies still fit.
     */
    fun getHotDSQList(): List<DSQBean>? {
        val url = Global.serverV1 + "circle/hotCircleList"
        val parma = HashMap<String, Any>()
        parma["userCode"] = InfoBiz.getUserBizCode()
        parma["count"] = "10"
        parma["sort"] = "0"
        val result = HttpDataHelp.postBaseContent(url, parma)

        val mapper = ObjectMapper()
        try {
            val jsonNode = mapper.readTree(result)
            val returnData = jsonNode.get("returnData")
            if (returnData != null && returnData.has("data")) {
                val dataNode = returnData.get("data")
                if (dataNode != null) {
                    val list = ArrayList<DSQBean>(10)
                    for (node in dataNode) {
                        list.add(mapper.treeToValue(node, DSQBean::class.java))
                    }

                    return list
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return null
    }

    //return false 表示失败
    fun dsqGZ(userId: String, operate: String): Boolean {
        val url = Global.serverV1 + "circle/circleFollow"
        val parma = HashMap<String, Any?>()
        parma["masterCode"] = listOf(userId)
        parma["flag"] = operate
        parma["userCode"] = InfoBiz.getUserBizCode()
        parma["user_token"] = InfoBiz.getToken()
        val result = HttpDataHelp.postBaseContent(url, parma)

        val mapper = ObjectMapper()
        try {
            val jsonNode = mapper.readTree(result)
            val returnCode = jsonNode?.get("returnCode")?.asText("")
            if (returnCode == "0") {
                return true
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return false
    }

    /**
     * Loads one circle's details by circle code. If returnData is missing, the chained get throws,
     * and the catch turns that into null, the same result as a non-"0" returnCode.
     */
    fun getDSQDetail(id: String): DSQDetailBean? {
        val url = Global.serverV1 + "circle/circleDetails"
        val parma = HashMap<String, Any>()
        parma["circleCode"] = id
        parma["userCode"] = InfoBiz.getUserBizCode()
        val result = HttpDataHelp.postBaseContent(url, parma)

        val mapper = ObjectMapper()
        try {
            val jsonNode = mapper.readTree(result)
            val returnCode = jsonNode?.get("returnCode")?.asText("")
            if (returnCode == "0") {
                val dataNode = jsonNode.get("returnData").get("data")
                return mapper.treeToValue(dataNode, DSQDetailBean::class.java)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return null
    }

    /**
     * Loads one page of a circle's questions in the given sort order; a null circleId is sent as
     * an empty circleCode. page must parse as an integer, since toInt() runs after the try.
     */
    fun getDSQ_TWList(circleId: String?, sortIndex: String, page: String): PageDsqTw {
        val url = Global.serverV1 + "apiCircleQuestionList"
        val parma = HashMap<String, Any>()
        parma["sort"] = sortIndex
        parma["circleCode"] = circleId ?: ""
        parma["page"] = page
        parma["pageSize"] = PageHelp.PAGE_SIZE
        parma["userCode"] = InfoBiz.getUserBizCode()
        val result = HttpDataHelp.postBaseContent(url, parma)

        var list: ArrayList<DSQ_TWBean>? = null
        val mapper = ObjectMapper()
        // Starts at -1 rather than 0 as in getDSQList, so a failed request or a non-"0" returnCode
        // returns maxPage -1 together with a null list.
        var maxPage = -1
        try {
            val jsonNode = mapper.readTree(result)
            val returnCode = jsonNode?.get("returnCode")?.asText("")
            if (returnCode == "0") {
                // Same ceiling division as getDSQList: a count of 21 with a PAGE_SIZE of 10 gives
                // 2, plus 1 for the remainder, so 3 pages.
                val count = jsonNode.get("returnData").get("count").asInt(-1)
                maxPage = count / PageHelp.PAGE_SIZE
                if (count % PageHelp.PAGE_SIZE > 0) {
                    maxPage++
                }
                list = ArrayList()
                val dataNode = jsonNode.get("returnData").get("data")
                if (dataNode != null) {
                    for (node in dataNode) {
                        list.add(mapper.treeToValue(node, DSQ_TWBean::class.java))
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        val pageDsqTw = PageDsqTw()
        pageDsqTw.currentPageNum = page.toInt()
        pageDsqTw.maxPage = maxPage
        pageDsqTw.list = list

        return pageDsqTw
    }

    /**
     * Fetches a circle's course entries in one request, with no paging parameters. Each path
     * assigns list exactly once. The result is null for a non-"0" returnCode, a missing data field
     * or any parsing error, and a list otherwise.
     */
    fun getDSQ_KCList(circleId: String): List<DSQ_KCBean>? {
        val url = Global.serverV1 + "circleCourse/circleCourseList"
        val parma = HashMap<String, Any>()
        parma["circleCode"] = circleId
        parma["studentId"] = InfoBiz.getUserBizCode()
        val result = HttpDataHelp.postBaseContent(url, parma)

        var list: List<DSQ_KCBean>?
        val mapper = ObjectMapper()
        try {
            val jsonNode = mapper.readTree(result)
            val returnCode = jsonNode?.get("returnCode")?.asText("")
            if (returnCode == "0") {
                val dataNode = jsonNode.get("returnData").get("data")
                if (dataNode != null) {
                    val dataList = ArrayList<DSQ_KCBean>()
                    for (node in dataNode) {
                        dataList.add(mapper.treeToValue(node, DSQ_KCBean::class.java))
                    }
                    list = dataList
                } else {
                    list = null
                }
            } else {
                list = null
            }
        } catch (e: Exception) {
            e.printStackTrace()
            list = null
        }

        return list
    }

    /**
     * Requests page 1 with a page size of 200 for the given master code. It maps the whole
     * returnData object into a LivePageBean, and returns null unless returnCode is "0".
     */
    fun getLivePageBean(masterCode:String): LivePageBean? {
        val url = Global.serverV1 + "circleLiveList"
        val parma = HashMap<String, Any>()
        parma["masterCode"] = masterCode
        parma["pageNo"] = "1"
        parma["pageSize"] = "200"
        parma["userCode"] = InfoBiz.getUserBizCode()
        val result = HttpDataHelp.postBaseContent(url, parma)

        val mapper = ObjectMapper()
        try {
            val jsonNode = mapper.readTree(result)
            val returnCode = jsonNode?.get("returnCode")?.asText("")
            if (returnCode == "0") {
                val dataNode = jsonNode.get("returnData")
                return mapper.treeToValue(dataNode, LivePageBean::class.java)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return null
    }

    //return false 表示失败
    fun ShieldItem(resType:String, resId:String): Boolean {
        // This calls dsServerUrl through postContent, which takes only String values. Replies from
        // this server carry "code" at the top level, not "returnCode".
        val url = Global.dsServerUrl + "userShield"
        // Only the resource type, resource id and user id are sent. Any other outcome, including
        // an unreadable reply, returns false.
        val parma = HashMap<String, String>()
        parma["resType"] = resType
        parma["resId"] = resId
        parma["userId"] = InfoBiz.getUserBizCode()
        val result = HttpDataHelp.postContent(url, parma)

        val mapper = ObjectMapper()
        try {
            val jsonNode = mapper.readTree(result)
            val code = jsonNode?.get("code")?.asText("")
            if (code == "0") {
                return true
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return false
    }

    /**
     * Maps the top-level data array of the dsServerUrl reply into TripsBean entries. Returns null
     * unless code is "0" and data is present.
     */
    fun tripsList():List<TripsBean>? {
        val url = Global.dsServerUrl + "tripsList"
        val parma = HashMap<String, String>()
        parma["userId"] = InfoBiz.getUserBizCode()
        val result = HttpDataHelp.postContent(url, parma)

        val mapper = ObjectMapper()
        try {
            val jsonNode = mapper.readTree(result)
            val code = jsonNode?.get("code")?.asText("")
            if (code == "0") {
                val dataNode = jsonNode.get("data")
                if (dataNode != null) {
                    val list = ArrayList<TripsBean>()
                    for (node in dataNode) {
                        val tripsBean = mapper.treeToValue(node, TripsBean::class.java)
                        // treeToValue yields null for a JSON null element, so such entries are
                        // dropped instead of putting null into the list.
                        tripsBean?.let { list.add(it) }
                    }
                    return list
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return null
    }

    //return false 表示失败
    fun userTrips(resType: String?, resId: String?, tripsType: Int?, reason: String): Boolean {
        val url = Global.dsServerUrl + "userTrips"
        val parma = HashMap<String, String>()
        // Calling toString() on a nullable value gives the text "null". A null resType, resId or
        // tripsType is therefore sent as that text and never left out.
        parma["resType"] = resType.toString()
        parma["resId"] = resId.toString()
        parma["tripsType"] = tripsType.toString()
        parma["reason"] = reason
        parma["userId"] = InfoBiz.getUserBizCode()
        val result = HttpDataHelp.postContent(url, parma)

        val mapper = ObjectMapper()
        try {
            val jsonNode = mapper.readTree(result)
            val code = jsonNode?.get("code")?.asText("")
            if (code == "0") {
                return true
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return false
    }

    //return false 表示失败
    fun praiseOperate(resCode:String, resType:String, operate:String): Boolean {
        val url = Global.serverV1 + "praiseOperate"
        val parma = HashMap<String, Any?>()
        parma["resCode"] = resCode
        parma["resType"] = resType
        parma["operate"] = operate
        parma["userCode"] = InfoBiz.getUserBizCode()
        parma["nickName"] = InfoBiz.getUser()?.nickName
        val result = HttpDataHelp.postBaseContent(url, parma)

        val mapper = ObjectMapper()
        try {
            val jsonNode = mapper.readTree(result)
            val code = jsonNode?.get("code")?.asText("")
            if (code == "0") {
                return true
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return false
    }

    /**
     * Posts a question together with its upload results. A null paths list is put into the map as
     * null, and a null circleId becomes an empty circleCode. Returns true only for a returnCode of
     * "0".
     */
    fun questionCommit(type:String, paths:List<UploadResult>?, content:String, circleId:String?): Boolean {
        val url = Global.serverV1 + "specialQuestionCommit"
        val parma = HashMap<String, Any?>()
        parma["circleCode"] = circleId ?: ""
        parma["content"] = content
        parma["paths"] = paths
        parma["type"] = type
        parma["userCode"] = InfoBiz.getUserBizCode()
        val result = HttpDataHelp.postBaseContent(url, parma)

        val mapper = ObjectMapper()
        try {
            val jsonNode = mapper.readTree(result)
            val code = jsonNode?.get("returnCode")?.asText("")
            if (code == "0") {
                return true
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return false
    }

    /**
     * Loads one live room by room code and maps all of returnData into a LiveReviewGroupBean.
     * Returns null when returnCode is not "0" or parsing fails.
     */
    fun getLiveDetail(roomCode: String): LiveReviewGroupBean? {
        val url = Global.serverV1 + "circleLiveDetails"
        val parma = HashMap<String, Any>()
        parma["roomCode"] = roomCode
        parma["studentId"] = InfoBiz.getUserBizCode()
        val result = HttpDataHelp.postBaseContent(url, parma)

        val mapper = ObjectMapper()
        try {
            val jsonNode = mapper.readTree(result)
            val code = jsonNode?.get("returnCode")?.asText("")
            if (code == "0") {
                val returnData = jsonNode.get("returnData")
                return mapper.treeToValue(returnData, LiveReviewGroupBean::class.java)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return null
    }
}
