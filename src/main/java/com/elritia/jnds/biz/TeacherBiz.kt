/*
 * Wraps teacher-side server endpoints as blocking helpers that each send one POST through
 * HttpDataHelp and turn the JSON reply into beans. Every method builds a URL from Global.serverV1
 * plus an endpoint path, fills a parameter map (usually with the current user's code from
 * InfoBiz), posts it, then parses the reply with a fresh Jackson ObjectMapper. A reply counts as
 * successful only when its returnCode field reads "0". The payload is then taken from returnData
 * and mapped element by element into a list, a single bean or a paging wrapper. Parse errors and
 * missing nodes are printed and turned into a null return, so null always means either a failed
 * call or a rejected one.
 */
package com.elritia.jnds.biz

import com.fasterxml.jackson.databind.ObjectMapper
import com.elritia.jnds.beans.AnyResult
import com.elritia.jnds.beans.AreaBean
import com.elritia.jnds.beans.ClassCourseBean
import com.elritia.jnds.beans.ClassGroupBean
import com.elritia.jnds.beans.ClassStudentBean
import com.elritia.jnds.beans.MessageContentBean
import com.elritia.jnds.beans.OriganBean
import com.elritia.jnds.beans.PageHelp
import com.elritia.jnds.beans.PageOriganBean
import com.elritia.jnds.beans.PageWorkTypeBean
import com.elritia.jnds.beans.TeacherInfo
import com.elritia.jnds.beans.TeacherMessageBean
import com.elritia.jnds.beans.WorkType2Bean
import com.elritia.jnds.beans.ZlccBean
import com.elritia.jnds.utils.Global
import com.elritia.jnds.utils.HttpDataHelp

/**
 * 包名:  com.elritia.jnds.biz
 */
object TeacherBiz {
    /**
     * 获取老师线下面授课程
     */
    fun getOfflineCourse(page: Int, startDate: String, endDate: String, isFinish: Boolean): List<ClassGroupBean>? {
        // The isFinish flag picks between two endpoints that take the same parameters, so finished
        // and unfinished courses share all the parsing below.
        val serviceUrl = if(isFinish) "teacher/finishedOfflineCourse" else "teacher/unFinishedOfflineCourse"
        val url = Global.serverV1 + serviceUrl
        val params = HashMap<String, Any>()
        // The user code is read from InfoBiz each time the method runs, so it must already be set
        // before the first call.
        params["userCode"] = InfoBiz.userBizCode
        params["pageNo"] = page.toString()
        params["pageSize"] = PageHelp.PAGE_SIZE
        params["startDate"] = startDate
        params["endDate"] = endDate
        // The reply is parsed only inside the try block. Any parse failure or missing node
        // therefore ends in the catch and a null return, not an exception for the caller.
        val result = HttpDataHelp.postBaseContent(url, params)
        try{
            val objectMapper = ObjectMapper()
            val jsonNode = objectMapper.readTree(result)
            // A missing returnCode, or any value other than "0", skips to the null return. A
            // successful reply with no rows gives an empty list, which callers can tell apart from
            // null.
            if(jsonNode?.get("returnCode")?.asText() == "0"){
                val classGroupBeans = ArrayList<ClassGroupBean>()
                // If returnData or result is absent, get returns null and the next access throws.
                // That exception is caught, so the method returns null.
                val resultData = (jsonNode["returnData"]["result"])
                for(data in resultData){
                    // Each element is mapped on its own. One element that fails to bind aborts the
                    // whole page and the method returns null, not a partial list.
                    classGroupBeans.add(objectMapper.treeToValue(data, ClassGroupBean::class.java))
                }
                return classGroupBeans
            }
        }catch (e: Exception){
            e.printStackTrace()
        }
        return null
    }

    /**
     * 查询线下培训班详细信息
     */
    fun searchOfflineCourseByCode(courseCode: String): ClassCourseBean? {
        val url = Global.serverV1 + "teacher/searchOfflineCourseByCode"
        val params = HashMap<String, Any>()
        params["userCode"] = InfoBiz.userBizCode
        params["courseCode"] = courseCode
        val result = HttpDataHelp.postBaseContent(url, params)
        try {
            val objectMapper = ObjectMapper()
            val jsonNode = objectMapper.readTree(result)
            if(jsonNode?.get("returnCode")?.asText() == "0"){
                // Here returnData itself is the course object, not a wrapper holding a result
                // array.
                return objectMapper.treeToValue(jsonNode["returnData"], ClassCourseBean::class.java)
            }
        }catch (e: Exception){
            e.printStackTrace()
        }
        return null
    }

    /**
     * 查询线下培训班考勤列表信息
     */
    fun searchStudentByCourseCode(courseCode: String): List<ClassStudentBean>? {
        val url = Global.serverV1 + "teacher/searchStudentByCourseCode"
        val params = HashMap<String, Any>()
        params["userCode"] = InfoBiz.userBizCode
        params["courseCode"] = courseCode
        val result = HttpDataHelp.postBaseContent(url, params)
        try {
            val objectMapper = ObjectMapper()
            val jsonNode = objectMapper.readTree(result)
            if(jsonNode?.get("returnCode")?.asText() == "0"){
                val students = ArrayList<ClassStudentBean>()
                // This endpoint lists the students under stuList, not under the result key the
                // paged list endpoints use.
                val stuList = jsonNode["returnData"]["stuList"]
                for(data in stuList){
                    students.add(objectMapper.treeToValue(data, ClassStudentBean::class.java))
                }
                return students
            }
        }catch (e: Exception){
            e.printStackTrace()
        }
        return null
    }

    //根据页面条数请求数据
    fun instructionsList(page: String): List<ZlccBean>? {
        val url = Global.serverV1 + "teacher/instructionsList"

        val params = HashMap<String, Any>()
        // This endpoint takes the page under the key page as the caller's string. The offline
        // course endpoint instead uses pageNo.
        params["page"] = page
        params["pageSize"] = PageHelp.PAGE_SIZE
        params["userCode"] = InfoBiz.userBizCode
        val result = HttpDataHelp.postBaseContent(url, params)
        try {
            val objectMapper = ObjectMapper()
            val jsonNode = objectMapper.readTree(result)
            if(jsonNode?.get("returnCode")?.asText() == "0"){
                val zlccList = ArrayList<ZlccBean>()
                val list = jsonNode["returnData"]["result"]
                for(data in list){
                    zlccList.add(objectMapper.treeToValue(data, ZlccBean::class.java))
                }
                return zlccList
            }
        }catch (e: Exception){
            e.printStackTrace()
        }
        return null
    }

    //根据bizCode提交资料翻译作业
    fun updateInstructions(bizCode: String, videoUrl: String, fileSize: String): AnyResult? {
        val url = Global.serverV1 + "teacher/updateInstructions"
        val params = HashMap<String, Any>()
        params["bizCode"] = bizCode
        params["videoUrl"] = videoUrl
        params["fileSize"] = fileSize
        val result = HttpDataHelp.postBaseContent(url, params)
        try {
            val objectMapper = ObjectMapper()
            val jsonNode = objectMapper.readTree(result)
            // The whole reply is bound to AnyResult without checking returnCode, so the caller
            // must inspect the result for success. Null here means only that the reply could not
            // be parsed or mapped.
            return objectMapper.treeToValue(jsonNode, AnyResult::class.java)
        }catch (e: Exception){
            e.printStackTrace()
        }
        return null
    }

    /**
     * Mirrors instructionsList against the history endpoint, with the same page, pageSize and
     * userCode parameters and the same returnData.result layout.
     */
    fun instructionsHistoryList(page: String): List<ZlccBean>? {
        val url = Global.serverV1 + "teacher/instructionsHistoryList"
        val params = HashMap<String ,Any?>()
        params["page"] = page
        params["pageSize"] = PageHelp.PAGE_SIZE
        params["userCode"] = InfoBiz.userBizCode
        val result = HttpDataHelp.postBaseContent(url, params)
        try {
            val objectMapper = ObjectMapper()
            val jsonNode = objectMapper.readTree(result)
            if(jsonNode?.get("returnCode")?.asText() == "0"){
                val zlccList = ArrayList<ZlccBean>()
                val instructionsHistoryList = jsonNode["returnData"]["result"]
                for (data in instructionsHistoryList){
                    zlccList.add(objectMapper.treeToValue(data, ZlccBean::class.java))
                }
                return zlccList
            }
        }catch (e: Exception){
            e.printStackTrace()
        }
        return null
    }

    //老师消息列表
    fun getTeacherMessageList(page: String): List<TeacherMessageBean>? {
        val url = Global.serverV1 + "teacher/getTeacherMessageList"
        val params = HashMap<String, Any?>()
        params["page"] = page
        params["pageSize"] = PageHelp.PAGE_SIZE
        params["userCode"] = InfoBiz.userBizCode
        val result = HttpDataHelp.postBaseContent(url, params)
        try {
            val objectMapper = ObjectMapper()
            val jsonNode = objectMapper.readTree(result)
            if(jsonNode?.get("returnCode")?.asText() == "0"){
                val teacherMessageList = ArrayList<TeacherMessageBean>()
                // The get("result") call is the same lookup as indexing with ["result"], so a
                // missing node still ends in the catch.
                val resultTeacherMessageList = jsonNode["returnData"].get("result")
                for(data in resultTeacherMessageList){
                    teacherMessageList.add(objectMapper.treeToValue(data, TeacherMessageBean::class.java))
                }
                return teacherMessageList
            }
        }catch (e: Exception){
            e.printStackTrace()
        }
        return null
    }

    //查询详细的消息内容
    fun getMessageContent(messageCode: String): MessageContentBean? {
        // Unlike the other message call, this path sits directly under serverV1 with no teacher/
        // segment.
        val url = Global.serverV1 + "getMessageDeatil"
        val params = HashMap<String, Any>()
        params["userCode"] = InfoBiz.userBizCode
        params["messageCode"] = messageCode
        val result = HttpDataHelp.postBaseContent(url, params)
        try {
            val objectMapper = ObjectMapper()
            val jsonNode = objectMapper.readTree(result)
            if(jsonNode?.get("returnCode")?.asText() == "0"){
                return objectMapper.treeToValue(jsonNode["returnData"], MessageContentBean::class.java)
            }
        }catch (e: Exception){
            e.printStackTrace()
        }
        return null
    }

    //编辑个人中心老师信息
    fun updateTeacherInfo(userAcount: String, subordinateUnits: String, createUserCode: String, cardNo: String,
                          city: String, district: String, phone: String, userEmail: String, trainRange: Any, certificate: Any): Boolean? {
        // The profile is saved under the systeacher path, which also serves teacherDetails.
        val url = Global.serverV1 + "systeacher/updateTeacherInfo"
        val params = HashMap<String, Any>()
        params["userAcount"] = userAcount
        // The teacher is identified by the stored user code, not by a parameter. The
        // createUserCode argument is sent under the subordinateUnitsCode key.
        params["bizCode"] = InfoBiz.userBizCode
        params["subordinateUnits"] = subordinateUnits
        params["subordinateUnitsCode"] = createUserCode
        params["cardNo"] = cardNo
        params["city"] = city
        params["district"] = district
        params["phone"] = phone
        params["userEmail"] = userEmail
        // The trainRange and certificate values are passed through as given. How they are encoded
        // in the request is left to HttpDataHelp.
        params["trainRange"] = trainRange
        params["certificate"] = certificate
        val result = HttpDataHelp.postBaseContent(url, params)
        try {
            val objectMapper = ObjectMapper()
            val jsonNode = objectMapper.readTree(result)
            // Success gives true, but both a rejected reply and an exception give null, never
            // false. Callers must treat anything other than true as a failed save.
            if(jsonNode?.get("returnCode")?.asText("") == "0"){
                return true
            }
        }catch (e: Exception){
            e.printStackTrace()
        }
        return null
    }

    /**
     * Fetches the area list, sending the user code under userId and reading the entries from
     * returnData.data.
     */
    fun getAreaList(): List<AreaBean>? {
        val url = Global.serverV1 + "area/areaList"
        val params = HashMap<String ,Any?>()
        params["userId"] = InfoBiz.userBizCode
        val result = HttpDataHelp.postBaseContent(url, params)
        try {
            val objectMapper = ObjectMapper()
            val jsonNode = objectMapper.readTree(result)
            if(jsonNode?.get("returnCode")?.asText("") == "0"){
                val dataJson = jsonNode["returnData"]["data"]
                val areaList = ArrayList<AreaBean>()
                for(data in dataJson){
                    areaList.add(objectMapper.treeToValue(data, AreaBean::class.java))
                }
                return areaList
            }
        }catch (e: Exception){
            e.printStackTrace()
        }
        return null
    }

    /**
     * Loads the current teacher's profile, sending the user code under userId, so it pairs with
     * updateTeacherInfo for reading back saved values.
     */
    fun teacherDetails(): TeacherInfo? {
        val url = Global.serverV1 + "systeacher/teacherDetails"
        val params = HashMap<String, Any>()
        params["userId"] = InfoBiz.userBizCode
        val result = HttpDataHelp.postBaseContent(url, params)
        try {
            val objectMapper = ObjectMapper()
            val jsonNode = objectMapper.readTree(result)
            if(jsonNode?.get("returnCode")?.asText("") == "0"){
                // The profile sits one level deeper, in returnData.data, not directly in
                // returnData.
                return objectMapper.treeToValue(jsonNode["returnData"]["data"], TeacherInfo::class.java)
            }
        }catch (e: Exception){
            e.printStackTrace()
        }
        return null
    }

    /**
     * Asks for one page of organisations. This request sends no user code, and it sends page as an
     * Int, not a string.
     */
    fun searchOrg(page: Int): PageOriganBean? {
        val url = Global.serverV1 + "orgination/searchOrg"
        val params = HashMap<String, Any>()
        params["page"] = page
        params["pageSize"] = PageHelp.PAGE_SIZE
        val result = HttpDataHelp.postBaseContent(url, params)
        try {
            val objectMapper = ObjectMapper()
            val jsonNode = objectMapper.readTree(result)
            if(jsonNode?.get("returnCode")?.asText("") == "0"){
                // asInt(0) turns a non-numeric total into 0, but a missing returnData still throws
                // and ends in the null return.
                val total = jsonNode["returnData"]["total"].asInt(0)
                // 按每页20条向上取整计算总页数
                var maxPage = total / PageHelp.PAGE_SIZE
                // Worked example with a page size of 20: a total of 45 gives 45 / 20 = 2, and the
                // remainder of 5 raises it to 3. A total of 40 stays at 2, and a total of 0 gives
                // 0 pages.
                if (total % PageHelp.PAGE_SIZE != 0){
                    maxPage ++
                }
                val pageOriganBean = PageOriganBean()
                val list = ArrayList<OriganBean>()
                val dataList = jsonNode["returnData"]["data"]
                for (data in dataList){
                    list.add(objectMapper.treeToValue(data, OriganBean::class.java))
                }
                pageOriganBean.list = list
                pageOriganBean.maxPage = maxPage
                // currentPageNum echoes the requested page, not a value from the server, so it can
                // exceed maxPage if the caller asks past the end.
                pageOriganBean.currentPageNum = page
                // The same total node is read again here, so it matches the total used for
                // maxPage.
                pageOriganBean.total = jsonNode["returnData"]["total"].asInt(0)
                return pageOriganBean
            }
        }catch (e: Exception){
            e.printStackTrace()
        }
        return null

    }

    /**
     * Pages through work types, sending pageNo as an Int. Here total and list are nested one level
     * deeper, under returnData.data.
     */
    fun workTypeList(page: Int): PageWorkTypeBean? {
        val url = Global.serverV1 + "workTypeList"
        val params = HashMap<String, Any>()
        params["pageNo"] = page
        params["pageSize"] = PageHelp.PAGE_SIZE
        val result = HttpDataHelp.postBaseContent(url, params)
        try {
            val objectMapper = ObjectMapper()
            val jsonNode = objectMapper.readTree(result)
            if(jsonNode?.get("returnCode")?.asText("") == "0"){
                val total = jsonNode["returnData"]["data"]["total"].asInt(0)
                // 按每页20条向上取整计算总页数
                var maxPage = total / PageHelp.PAGE_SIZE
                if (total % PageHelp.PAGE_SIZE != 0){
                    maxPage ++
                }
                val pageWorkTypeBean = PageWorkTypeBean()
                val list = ArrayList<WorkType2Bean>()
                val dataList = jsonNode["returnData"]["data"]["list"]
                for (data in dataList){
                    list.add(objectMapper.treeToValue(data, WorkType2Bean::class.java))
                }
                pageWorkTypeBean.list = list
                pageWorkTypeBean.maxPage = maxPage
                pageWorkTypeBean.currentPageNum = page
                // The total already read above is reused, so maxPage and total always agree for
                // the returned page.
                pageWorkTypeBean.total = total
                return pageWorkTypeBean
            }
        }catch (e: Exception){
            e.printStackTrace()
        }
        return null
    }
}
