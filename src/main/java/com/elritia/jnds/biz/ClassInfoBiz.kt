/*
 * Fetches paged lists and single records for classes and live broadcasts. The three list methods
 * share one shape. They post the page, PAGE_SIZE and role filters, derive the page count from
 * returnData.total, map each element of returnData.data onto a bean, and wrap the result in a page
 * bean whose currentPageNum echoes the requested page. The list methods skip the returnCode check
 * and key off the presence of total instead; they always return a page object, with a null list
 * when no total came back. The detail and student-list calls follow the returnCode "0" contract
 * and return null otherwise.
 */
package com.elritia.jnds.biz

import com.fasterxml.jackson.databind.ObjectMapper
import com.elritia.jnds.beans.LiveDetailBean
import com.elritia.jnds.beans.LivePlanGroupBean
import com.elritia.jnds.beans.LiveStudentBean
import com.elritia.jnds.beans.MyClassBean
import com.elritia.jnds.beans.MyLiveBean
import com.elritia.jnds.beans.PageHelp
import com.elritia.jnds.beans.PageLivePlanBean
import com.elritia.jnds.beans.PageMyClassBean
import com.elritia.jnds.beans.PageMyLiveBean
import com.elritia.jnds.utils.Global
import com.elritia.jnds.utils.HttpDataHelp

object ClassInfoBiz {
    /**
     * 我的班级列表
     */
    fun getClassList(page: String): PageMyClassBean {
        val url = Global.serverV1 + "live-broadcast/class-list"
        val map = HashMap<String, Any>()
        map["page"] = page
        map["pageSize"] = PageHelp.PAGE_SIZE
        // Teachers are filtered by teacherCode and everyone else by studentCode, both using the
        // current user's code.
        if (InfoBiz.isTeacherUser) {
            map["teacherCode"] = InfoBiz.userBizCode
        } else {
            map["studentCode"] = InfoBiz.userBizCode
        }
        map["className"] = ""
        val content = HttpDataHelp.postBaseContent(url, map)

        var myClassList: ArrayList<MyClassBean>? = null
        var maxPage = 0
        try {
            val mapper = ObjectMapper()
            val returnDataNode = mapper.readTree(content)?.get("returnData")
            if (returnDataNode?.has("total") == true) {
                // A total that is not numeric becomes -1. Then -1 / PAGE_SIZE is 0 and -1 %
                // PAGE_SIZE is -1, so maxPage stays 0.
                val total = returnDataNode.get("total").asInt(-1)
                // Ceiling division: with a page size of 10, a total of 25 gives 2 here and 3 after
                // the remainder check, while a total of 20 stays at 2.
                maxPage = total / PageHelp.PAGE_SIZE
                if (total % PageHelp.PAGE_SIZE > 0) maxPage += 1
                myClassList = ArrayList<MyClassBean>()
                // If an element fails to map, the exception is caught while the list still holds
                // the beans parsed so far and maxPage is already set, so a partial page is
                // returned. A missing data field leaves an empty, non-null list.
                returnDataNode.get("data")?.forEach {
                    val bean: MyClassBean = mapper.treeToValue(it, MyClassBean::class.java)
                    myClassList.add(bean)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        val pageMyClassBean = PageMyClassBean()
        // page.toInt() runs outside the try, so a non-numeric page string throws to the caller
        // instead of producing an empty page.
        pageMyClassBean.currentPageNum = page.toInt()
        pageMyClassBean.maxPage = maxPage
        pageMyClassBean.list = myClassList
        return pageMyClassBean
    }

    /**
     * 我的直播列表
     */
    fun getLiveList(page: String, classCode: String, status: String = ""): PageMyLiveBean {
        val url = Global.serverV1 + "live-broadcast/live-broadcast-list"
        val map = HashMap<String, Any>()
        map["page"] = page
        map["pageSize"] = PageHelp.PAGE_SIZE
        // Filtering here uses majorUserCode for every role. studentCode and teacherCode are sent
        // empty, and status is empty by default.
        map["majorUserCode"] = InfoBiz.userBizCode
        map["classCode"] = classCode
        map["studentCode"] = ""
        map["teacherCode"] = ""
        map["status"] = status
        val content = HttpDataHelp.postBaseContent(url, map)

        var myLiveList: ArrayList<MyLiveBean>? = null
        var maxPage = 0
        try {
            val mapper = ObjectMapper()
            val returnDataNode = mapper.readTree(content)?.get("returnData")
            if (returnDataNode?.has("total") == true) {
                val total = returnDataNode.get("total").asInt(-1)
                maxPage = total / PageHelp.PAGE_SIZE
                if (total % PageHelp.PAGE_SIZE > 0) maxPage += 1
                myLiveList = ArrayList<MyLiveBean>()
                returnDataNode.get("data")?.forEach {
                    val bean: MyLiveBean = mapper.treeToValue(it, MyLiveBean::class.java)
                    myLiveList.add(bean)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        val pageMyLiveBean = PageMyLiveBean()
        pageMyLiveBean.currentPageNum = page.toInt()
        pageMyLiveBean.maxPage = maxPage
        pageMyLiveBean.list = myLiveList
        return pageMyLiveBean
    }

    /**
     * 直播计划列表
     */
    fun getLivePlanList(page: String, status: String = ""): PageLivePlanBean {
        val url = Global.serverV1 + "live-broadcast/live-broadcast-plan"
        val map = HashMap<String, Any>()
        map["page"] = page
        map["pageSize"] = PageHelp.PAGE_SIZE
        map["classCode"] = ""
        // The current user's code is always sent as teacherCode, whatever the user's role, while
        // classCode is left empty.
        map["teacherCode"] = InfoBiz.userBizCode
        map["status"] = status
        val content = HttpDataHelp.postBaseContent(url, map)

        var myLivePlanList: ArrayList<LivePlanGroupBean>? = null
        var maxPage = 0
        try {
            val mapper = ObjectMapper()
            val returnDataNode = mapper.readTree(content)?.get("returnData")
            if (returnDataNode?.has("total") == true) {
                val total = returnDataNode.get("total").asInt(-1)
                maxPage = total / PageHelp.PAGE_SIZE
                if (total % PageHelp.PAGE_SIZE > 0) maxPage += 1
                myLivePlanList = ArrayList<LivePlanGroupBean>()
                returnDataNode.get("data")?.forEach {
                    val bean: LivePlanGroupBean = mapper.treeToValue(it, LivePlanGroupBean::class.java)
                    myLivePlanList.add(bean)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        val pageLivePlanBean = PageLivePlanBean()
        pageLivePlanBean.currentPageNum = page.toInt()
        pageLivePlanBean.maxPage = maxPage
        pageLivePlanBean.list = myLivePlanList
        return pageLivePlanBean
    }

    /**
     * 查询直播详情
     */
    fun getLiveInfo(code: String): LiveDetailBean? {
        val url = Global.serverV1 + "live-broadcast/live-broadcast"
        val map = HashMap<String, Any>()
        map["code"] = code
        val content = HttpDataHelp.postBaseContent(url, map)
        try {
            val mapper = ObjectMapper()
            val rootNode = mapper.readTree(content)
            // This local shadows the code parameter, so from here on code means the returnCode
            // text, not the requested broadcast code.
            val code = rootNode?.get("returnCode")?.asText()
            if (code == "0") {
                val node = rootNode.get("returnData")
                return mapper.treeToValue(node, LiveDetailBean::class.java)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }

    /**
     * 查询学生列表
     */
    fun getStudentList(classCode: String): List<LiveStudentBean>? {
        val url = Global.serverV1 + "live-broadcast/student-list"
        val map = HashMap<String, Any>()
        map["classCode"] = classCode
        val content = HttpDataHelp.postBaseContent(url, map)
        try {
            val mapper = ObjectMapper()
            val rootNode = mapper.readTree(content)
            val code = rootNode?.get("returnCode")?.asText()
            if (code == "0") {
                val dataNode = rootNode.get("returnData").get("data")
                // JsonNode is Iterable, so map walks the elements of data. A missing data or
                // returnData field ends in a caught NullPointerException and a null result.
                return dataNode.map {
                    mapper.treeToValue(it, LiveStudentBean::class.java)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }
}
