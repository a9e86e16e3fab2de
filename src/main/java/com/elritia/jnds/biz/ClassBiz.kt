/*
 * Wraps the user, class and organisation server calls. Each method builds a parameter map, usually
 * adding the current user's code from InfoBiz, sends it through HttpDataHelp and reads the reply
 * with Jackson. A reply is accepted only when returnCode reads as "0", and then returnData, or a
 * field nested in it, is mapped onto a bean. Any other code, and any exception thrown while
 * parsing, gives null, so the update and join calls return true or null and never false.
 * getCityList differs: it fetches a flat JSON object of region codes and folds it into a
 * three-level tree.
 */
package com.elritia.jnds.biz

import com.fasterxml.jackson.databind.ObjectMapper
import com.elritia.jnds.beans.AddressBean
import com.elritia.jnds.beans.ClassInfo
import com.elritia.jnds.beans.DepartInfo
import com.elritia.jnds.beans.StudentInfoBean
import com.elritia.jnds.utils.Global
import com.elritia.jnds.utils.HttpDataHelp

object ClassBiz {
    /**
     * 查看班级信息
     */
    fun classInfo(classCode: String): ClassInfo? {
        val url = Global.serverV1 + "classInfo"
        val map = HashMap<String, Any>()
        map["classCode"] = classCode
        map["userCode"] = InfoBiz.userBizCode
        val content = HttpDataHelp.postBaseContent(url, map)
        try {
            val mapper = ObjectMapper()
            val rootNode = mapper.readTree(content)
            // asText makes a numeric 0 and a string "0" compare equal. A missing returnCode leaves
            // code null, which falls through to return null.
            val code = rootNode?.get("returnCode")?.asText()
            if (code == "0") {
                val node = rootNode.get("returnData")
                return mapper.treeToValue(node, ClassInfo::class.java)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }

    /**
     * 查看部门信息
     */
    fun departDetails(departId: String): DepartInfo? {
        val url = Global.serverV1 + "orgination/departDetails"
        val map = HashMap<String, Any>()
        map["departId"] = departId
        map["userCode"] = InfoBiz.userBizCode
        val content = HttpDataHelp.postBaseContent(url, map)
        try {
            val mapper = ObjectMapper()
            val rootNode = mapper.readTree(content)
            val code = rootNode?.get("returnCode")?.asText()
            if (code == "0") {
                // If returnData is absent, the second get is called on null, and the
                // NullPointerException this throws is caught below, so the result is null.
                val node = rootNode.get("returnData").get("data")
                return mapper.treeToValue(node, DepartInfo::class.java)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }

    /**
     * 获取个人信息
     */
    fun getStudentInfo(userId: String? = null): StudentInfoBean? {
        val url = Global.serverV1 + "getStudentInfo"
        val map = HashMap<String, Any>()
        // Without a userId the lookup is for the current user; passing one fetches that user's
        // record under the same bizCode key.
        map["bizCode"] = userId ?: InfoBiz.userBizCode
        val content = HttpDataHelp.postBaseContent(url, map)
        try {
            val mapper = ObjectMapper()
            val rootNode = mapper.readTree(content)
            val code = rootNode?.get("returnCode")?.asText()
            if (code == "0") {
                val node = rootNode.get("returnData")
                return mapper.treeToValue(node, StudentInfoBean::class.java)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }

    /**
     * 更新个人信息
     */
    fun updateStudentInfo(
        nickName: String, idCard: String, userNation: String, sex: Int, politicalAppearance: String,
        locationRegistration: String, province: String, city: String, district: String, provinceName: String,
        cityName: String, districtName: String, userAddress: String, userPhone: String, ercunPhotosUrl: String,
        ercunPhotos: String, frontCardPosterUrl: String, frontCardPoster: String, backCardPosterUrl: String,
        backCardPoster: String
    ): Boolean? {
        val url = Global.serverV1 + "updateStudentInfo"
        val map = HashMap<String, Any>()
        map["bizCode"] = InfoBiz.userBizCode
        map["nickName"] = nickName
        map["idCard"] = idCard
        map["userNation"] = userNation
        map["sex"] = sex
        map["politicalAppearance"] = politicalAppearance
        map["locationRegistration"] = locationRegistration
        map["province"] = province
        map["city"] = city
        map["district"] = district
        map["provinceName"] = provinceName
        map["cityName"] = cityName
        map["districtName"] = districtName
        map["userAddress"] = userAddress
        map["userPhone"] = userPhone
        map["ercunPhotosUrl"] = ercunPhotosUrl
        map["ercunPhotos"] = ercunPhotos
        map["frontCardPosterUrl"] = frontCardPosterUrl
        map["frontCardPoster"] = frontCardPoster
        map["backCardPosterUrl"] = backCardPosterUrl
        map["backCardPoster"] = backCardPoster
        val content = HttpDataHelp.postBaseContent(url, map)
        try {
            val mapper = ObjectMapper()
            val rootNode = mapper.readTree(content)
            val code = rootNode?.get("returnCode")?.asText()
            // Only success is reported, as true. A non-zero code and a parse error both end at
            // return null, so callers have to treat null as failure.
            if (code == "0") {
                return true
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }

    /**
     * 加入班级
     */
    fun joinClass(classBizCode: String): Boolean? {
        // Same result contract as updateStudentInfo: true on returnCode "0", null in every other
        // case.
        val url = Global.serverV1 + "joinClass"
        val map = HashMap<String, Any>()
        map["userBizCode"] = InfoBiz.userBizCode
        map["classBizCode"] = classBizCode
        val content = HttpDataHelp.postBaseContent(url, map)
        try {
            val mapper = ObjectMapper()
            val rootNode = mapper.readTree(content)
            val code = rootNode?.get("returnCode")?.asText()
            if (code == "0") {
                return true
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }

    /**
     * 获取地址列表
     */
    fun getCityList(): List<AddressBean>? {
        val url = Global.h5Host + "lib/gb2260/list.json"
        val map = HashMap<String, String>()
        map["bizCode"] = InfoBiz.userBizCode
        // This call is a GET against the H5 host with string-only parameters. The reply is one
        // JSON object keyed by region code, not the usual returnCode envelope.
        val content = HttpDataHelp.getContent(url, map, true)
        try {
            val mapper = ObjectMapper()
            val rootNode = mapper.readTree(content)
            // An empty object returns null rather than an empty list, which is the same result as
            // a failed request.
            if (!rootNode.isEmpty) {
                val addressList = ArrayList<AddressBean>()
                var level1: AddressBean? = null
                var level2: AddressBean? = null
                // Fields are walked in document order, so each child attaches to the most recent
                // parent seen before it. The tree is built in one pass, with no lookup by code.
                rootNode.fields().forEach {
                    val item = AddressBean()
                    item.id = it.key
                    item.name = it.value.asText()
                    when {
                        // Only level-1 items go directly into addressList; every other item
                        // reaches the result only through a parent's childList.
                        item.isLevel1() -> {
                            // 级别最高，追加一级
                            addressList.add(item)
                            level1 = item
                        }
                        item.isLevel2() -> {
                            // 追加到二级
                            level1?.apply {
                                // When the parent's childList is null, the child is skipped, so
                                // nesting happens only if AddressBean supplies a non-null list.
                                childList?.apply {
                                    add(item)
                                }
                            }
                            // level2 is not cleared when a new level-1 entry starts. A level-3
                            // entry that comes before its own level-2 entry would therefore attach
                            // to the previous parent's child.
                            level2 = item
                        }
                        // A level-3 entry met before any level-2 entry has a null level2 and is
                        // dropped.
                        item.isLevel3() -> {
                            // 追加到三级
                            level2?.apply {
                                childList?.apply {
                                    add(item)
                                }
                            }
                        }
                    }
                }
                return addressList
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }
}
