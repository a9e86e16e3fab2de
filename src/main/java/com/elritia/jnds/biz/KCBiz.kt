/*
 * Loads course section details for the current user from circleCourse/courseSectionDetails. It
 * returns returnData.data as a KC_DetailBean when returnCode is "0", and null for any other code
 * or on a reading or mapping exception.
 */
package com.elritia.jnds.biz

import com.fasterxml.jackson.databind.ObjectMapper
import com.elritia.jnds.beans.KC_DetailBean
import com.elritia.jnds.utils.Global
import com.elritia.jnds.utils.HttpDataHelp

object KCBiz {
    fun getKCDetail(courseId:String) : KC_DetailBean? {
        val url = Global.serverV1 + "circleCourse/courseSectionDetails"
        val params = hashMapOf<String, Any>().also {
            it["courseCode"] = courseId
            // This is an empty string when no user is saved.
            it["userCode"] = InfoBiz.getUserBizCode()
        }
        val str = HttpDataHelp.postBaseContent(url, params)
        try {
            val om = ObjectMapper()
            val node = om.readTree(str)
            if (node?.get("returnCode")?.asText("") == "0") {
                return om.treeToValue(node["returnData"]["data"], KC_DetailBean::class.java)
            }
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
        return null
    }
}
