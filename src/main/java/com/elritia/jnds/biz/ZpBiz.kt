/*
 * Fetches lookup lists and paged class listings from the server under Global.serverV1. Each method
 * posts a HashMap of fields through HttpDataHelp.postBaseContent and parses the reply with a new
 * Jackson ObjectMapper. Results are mapped only when returnCode is "0"; any other code, or any
 * exception (printed), yields null. The three lookup lists ask for page "01" with size "1000" in a
 * single request. getClassList pages with PageHelp.PAGE_SIZE and wraps the rows in a PageClass.
 */
package com.elritia.jnds.biz

import com.fasterxml.jackson.databind.ObjectMapper
import com.elritia.jnds.beans.AreaBean
import com.elritia.jnds.beans.ClassItemBean
import com.elritia.jnds.beans.DicBean
import com.elritia.jnds.beans.PageClass
import com.elritia.jnds.beans.PageHelp
import com.elritia.jnds.beans.WorkTypeBean
import com.elritia.jnds.utils.Global
import com.elritia.jnds.utils.HttpDataHelp

object ZpBiz {

    // 地区列表
    fun areaList(): List<AreaBean>?{
        val url = Global.serverV1+"area/areaList"
        val map = HashMap<String,Any>()
        // Page number and size go as strings. A single request of up to 1000 entries stands in for
        // paging, and more than that are not fetched.
        map["pageNo"] = "01"
        map["pageSize"] = "1000"
        val jsonStr = HttpDataHelp.postBaseContent(url,map)
        try {
            val mapper = ObjectMapper()
            val node = mapper.readTree(jsonStr)
            node?.let {
                val returnCode = it["returnCode"]?.asText()
                if (returnCode == "0"){
                    // Unlike the other lists, areas sit directly in returnData.data rather than in
                    // data.list. A missing node throws NullPointerException, which the catch turns
                    // into null.
                    return it["returnData"]["data"].map { itemNode ->
                        mapper.treeToValue(itemNode, AreaBean::class.java)
                    }
                }
            }
        }catch (e:Exception){
            e.printStackTrace()
        }
        return null
    }

    // 工种列表
    fun getWorkTypeList(): List<WorkTypeBean>?{
        val url = Global.serverV1+"workTypeList"
        val map = HashMap<String,Any>()
        map["pageNo"] = "01"
        map["pageSize"] = "1000"
        val jsonStr = HttpDataHelp.postBaseContent(url,map)
        try {
            val mapper = ObjectMapper()
            val node = mapper.readTree(jsonStr)
            node?.let {
                val returnCode = it["returnCode"]?.asText()
                if (returnCode == "0"){
                    return it["returnData"]["data"]["list"].map { itemNode ->
                        mapper.treeToValue(itemNode, WorkTypeBean::class.java)
                    }
                }
            }
        }catch (e:Exception){
            e.printStackTrace()
        }
        return null
    }

    // 字典列表
    fun getSysDictList(): List<DicBean>?{
        val url = Global.serverV1+"sysDictList"
        val map = HashMap<String,Any>()
        // dicType fixes which dictionary is read; only TRAIN_GRADE entries are requested here.
        map["dicType"] = "TRAIN_GRADE"
        map["pageNo"] = "01"
        map["pageSize"] = "1000"
        val jsonStr = HttpDataHelp.postBaseContent(url, map)
        try {
            val mapper = ObjectMapper()
            val node = mapper.readTree(jsonStr)
            node?.let {
                val returnCode = it["returnCode"]?.asText()
                if (returnCode == "0"){
                    return it["returnData"]["data"]["list"].map { itemNode ->
                        mapper.treeToValue(itemNode, DicBean::class.java)
                    }
                }
            }
        }catch (e:Exception){
            e.printStackTrace()
        }
        return null
    }

    /**
     * Example: page = 2 sends pageNo "2" and returns a PageClass with currentPageNum 2. maxPage
     * and total come from data.pages and data.total.
     */
    fun getClassList(page:Int,cityId:String,workCode:String,trainGradeCode:String):PageClass?{
        val url = Global.serverV1+"classList"
        val map = HashMap<String,Any>()
        // The filters left empty here (districtId, studentCode, auditStatus) are still sent as
        // keys with "" values.
        map["dicType"] = "TRAIN_GRADE"
        map["pageNo"] = "$page"
        map["pageSize"] = PageHelp.PAGE_SIZE
        map["cityId"] = cityId
        map["districtId"] = ""
        map["workCode"] = workCode
        map["studentCode"] = ""
        map["trainGradeCode"] = trainGradeCode
        map["auditStatus"] = ""
        val jsonStr = HttpDataHelp.postBaseContent(url, map)
        try {
            val mapper = ObjectMapper()
            val node = mapper.readTree(jsonStr)
            node?.let {
                val returnCode = it["returnCode"]?.asText()
                if (returnCode == "0"){
                    val pc = PageClass()
                    pc.currentPageNum = page
                    pc.list = it["returnData"]["data"]["list"].map { itemNode ->
                        mapper.treeToValue(itemNode, ClassItemBean::class.java)
                    }
                    // If pages or total is missing, get returns null and asInt throws
                    // NullPointerException. The catch then makes the whole page null even though
                    // the list was already mapped.
                    pc.maxPage = it["returnData"]["data"]["pages"].asInt()
                    pc.total = it["returnData"]["data"]["total"].asInt()
                    return pc
                }
            }
        }catch (e:Exception){
            e.printStackTrace()
        }
        return null
    }
}
