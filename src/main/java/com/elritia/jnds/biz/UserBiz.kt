/*
 * Wraps the account-related endpoints under Global.serverV1: phone checks, verification codes,
 * registration, password reset, password or SMS login, profile reads and profile updates. Each
 * request method fills a HashMap of fields, posts it with HttpDataHelp.postBaseContent and parses
 * the reply with a new Jackson ObjectMapper. Any exception is printed and the method returns null.
 * The login methods and loginByWebJson hand the userToken to InfoBiz.setToken. The later profile
 * calls read InfoBiz.getUserBizCode or InfoBiz.getToken, so they rely on that shared state being
 * set first.
 */
package com.elritia.jnds.biz

import com.fasterxml.jackson.databind.ObjectMapper
import com.elritia.jnds.base.md5
import com.elritia.jnds.base.isPhone
import com.elritia.jnds.beans.AnyResult
import com.elritia.jnds.beans.MyClassInfoBean
import com.elritia.jnds.beans.StudentInfoBean
import com.elritia.jnds.beans.TeacherInfo
import com.elritia.jnds.beans.UserBean
import com.elritia.jnds.utils.Global
import com.elritia.jnds.utils.HttpDataHelp
import com.elritia.jnds.utils.JPushBiz

object UserBiz{

    /**
     * Returns the whole reply mapped onto AnyResult whatever its returnCode, so callers must check
     * the result themselves; null only means posting or parsing threw.
     */
    fun checkPhoneCanUse(phone:String):AnyResult? {
        val url = Global.serverV1 + "common/registerCheckPhone"
        val map = HashMap<String,Any>()
        map["phone"] = phone
        val jsonStr = HttpDataHelp.postBaseContent(url,map)
        try {
            val mapper = ObjectMapper()
            val node = mapper.readTree(jsonStr)
            return mapper.treeToValue(node,AnyResult::class.java)
        }catch (e:Exception){
            e.printStackTrace()
        }
        return null
    }

    /**
     * The caller's code is sent as verificationCode together with the phone.
     */
    fun vercodeSend(phone: String,code:String): AnyResult? {
        val url = Global.serverV1+"web/vercodeSend"
        val map = HashMap<String,Any>()
        map["phone"] = phone
        map["verificationCode"] = code
        val jsonStr = HttpDataHelp.postBaseContent(url,map)
        try {
            val mapper = ObjectMapper()
            val node = mapper.readTree(jsonStr)
            return mapper.treeToValue(node,AnyResult::class.java)
        }catch (e:Exception){
            e.printStackTrace()
        }
        return null
    }

    /**
     * Passwords leave the client only as password.md5(), never in plain form. The same rule holds
     * in forgetPassword and in both password logins.
     */
    fun userMsgRegister(phone: String,code: String,verCode:String,password:String):AnyResult?{
        val url = Global.serverV1+"userMsgRegister"
        val map = HashMap<String,Any>()
        map["phone"] = phone
        map["verCode"] = verCode
        map["verificationCode"] = code
        map["password"] = password.md5()
        // Device and user type are fixed here, so this method always registers an Android student
        // account.
        map["deviceType"] = "TYPE_ANDROID"
        map["userType"] = "TYPE_STUDENT"
        val jsonStr = HttpDataHelp.postBaseContent(url,map)
        try {
            val mapper = ObjectMapper()
            val node = mapper.readTree(jsonStr)
            return mapper.treeToValue(node,AnyResult::class.java)
        }catch (e:Exception){
            e.printStackTrace()
        }
        return null
    }

    /**
     * The parameters cross over in the payload: verCode is sent under "code" and code under
     * "verificationCode". Compare userMsgRegister, which sends verCode under "verCode".
     */
    fun forgetPassword(phone: String,code: String,verCode:String,password:String):AnyResult?{
        val url = Global.serverV1+"forgetPassword"
        val map = HashMap<String,Any>()
        map["phone"] = phone
        map["code"] = verCode
        map["verificationCode"] = code
        // oldPassword is sent empty; only newPassword carries a hashed value.
        map["oldPassword"] = ""
        map["newPassword"] = password.md5()
        val jsonStr = HttpDataHelp.postBaseContent(url,map)
        try {
            val mapper = ObjectMapper()
            val node = mapper.readTree(jsonStr)
            return mapper.treeToValue(node,AnyResult::class.java)
        }catch (e:Exception){
            e.printStackTrace()
        }
        return null
    }

    /**
     * The login name is classified in order. Exactly 18 characters becomes userCardNo. Otherwise,
     * if isPhone() accepts it, it becomes userMobile. Anything else becomes userName. An
     * 18-character string that isPhone() would also accept is still sent as userCardNo.
     */
    fun loginStudent(userName:String,password:String): UserBean? {
        val url = Global.serverV1 + "login"
        val map = HashMap<String,Any>()
        if (userName.length==18){
            map["userCardNo"] = userName
        }else{
            if (userName.isPhone()){
                map["userMobile"] = userName
            }else{
                map["userName"] = userName
            }
        }
        map["password"] = password.md5()
        // loginFlag "0" with an empty validate marks the password login; loginStudentBySms sends
        // "1" and a filled validate instead.
        map["loginFlag"] = "0"
        map["validate"] = ""
        map["userType"] = "TYPE_STUDENT"
        // The push registration id from JPushBiz is sent as deviceNumber with every login request.
        map["deviceNumber"] = JPushBiz.getRegId()
        val jsonStr = HttpDataHelp.postBaseContent(url,map)
        try {
            val mapper = ObjectMapper()
            val node = mapper.readTree(jsonStr)
            node?.let {
                // get returns null for a missing field, so ?. keeps a reply without returnCode
                // from throwing here; it simply fails the "0" check.
                val returnCode = it["returnCode"]?.asText()
                if ( returnCode == "0"){
                    // The token is stored before the user is mapped. If mapping the user then
                    // throws, the token stays set while null is returned. A missing returnData or
                    // userToken throws NullPointerException, which the catch below turns into
                    // null.
                    InfoBiz.setToken(it["returnData"]["userToken"].asText())
                    return mapper.treeToValue(it["returnData"]["user"],UserBean::class.java)
                }
            }
        }catch (e:Exception){
            e.printStackTrace()
        }
        return null
    }

    /**
     * Same request as loginStudent except userType is TYPE_TEACHER.
     */
    fun loginTeacher(userName:String,password:String): UserBean? {
        val url = Global.serverV1 + "login"
        val map = HashMap<String,Any>()
        if (userName.length==18){
            map["userCardNo"] = userName
        }else{
            if (userName.isPhone()){
                map["userMobile"] = userName
            }else{
                map["userName"] = userName
            }
        }
        map["password"] = password.md5()
        map["loginFlag"] = "0"
        map["validate"] = ""
        map["userType"] = "TYPE_TEACHER"
        map["deviceNumber"] = JPushBiz.getRegId()
        val jsonStr = HttpDataHelp.postBaseContent(url,map)
        try {
            val mapper = ObjectMapper()
            val node = mapper.readTree(jsonStr)
            node?.let {
                val returnCode = it["returnCode"]?.asText()
                if ( returnCode == "0"){
                    InfoBiz.setToken(it["returnData"]["userToken"].asText())
                    return mapper.treeToValue(it["returnData"]["user"],UserBean::class.java)
                }
            }
        }catch (e:Exception){
            e.printStackTrace()
        }
        return null
    }

    /**
     * The phone always goes as userMobile with no 18-character or isPhone() check. The password is
     * empty and loginFlag is "1".
     */
    fun loginStudentBySms(phone:String,phoneVer:String,code:String): UserBean? {
        val url = Global.serverV1 + "login"
        val map = HashMap<String,Any>()
        map["password"] = ""
        map["userMobile"] = phone
        map["verificationCode"] = phoneVer
        map["loginFlag"] = "1"
        map["validate"] = code
        map["userType"] = "TYPE_STUDENT"
        map["deviceNumber"] = JPushBiz.getRegId()
        val jsonStr = HttpDataHelp.postBaseContent(url,map)
        try {
            val mapper = ObjectMapper()
            val node = mapper.readTree(jsonStr)
            node?.let {
                val returnCode = it["returnCode"]?.asText()
                if ( returnCode == "0"){
                    InfoBiz.setToken(it["returnData"]["userToken"].asText())
                    return mapper.treeToValue(it["returnData"]["user"],UserBean::class.java)
                }
            }
        }catch (e:Exception){
            e.printStackTrace()
        }
        return null
    }

    /**
     * Makes no request: it parses JSON supplied by the caller, whose top level must hold userToken
     * and user, the same shape as returnData in the login replies.
     */
    fun loginByWebJson(json:String):UserBean?{
        try {
            val mapper = ObjectMapper()
            val node = mapper.readTree(json)
            InfoBiz.setToken(node["userToken"].asText())
            return mapper.treeToValue(node["user"],UserBean::class.java)
        }catch (e:Exception){
            e.printStackTrace()
        }
        return null
    }

    fun getStudentInfo():StudentInfoBean?{
        val url = Global.serverV1+"getStudentInfo"
        val map = HashMap<String,Any>()
        // Needs InfoBiz to already hold the user's biz code.
        map["bizCode"] = InfoBiz.getUserBizCode()
        map["userType"] = "TYPE_STUDENT"
        val jsonStr = HttpDataHelp.postBaseContent(url,map)
        try {
            val mapper = ObjectMapper()
            val node = mapper.readTree(jsonStr)
            node?.let {
                val returnCode = it["returnCode"]?.asText()
                if ( returnCode == "0"){
                    return mapper.treeToValue(it["returnData"],StudentInfoBean::class.java)
                }
            }
        }catch (e:Exception){
            e.printStackTrace()
        }
        return null
    }

    fun getTeacherInfo():TeacherInfo?{
        val url = Global.serverV1+"systeacher/teacherDetails"
        val map = HashMap<String,Any>()
        // The biz code from InfoBiz is sent under the key userId here.
        map["userId"] = InfoBiz.getUserBizCode()
        val jsonStr = HttpDataHelp.postBaseContent(url,map)
        try {
            val mapper = ObjectMapper()
            val node = mapper.readTree(jsonStr)
            node?.let {
                // asText("") behaves like the plain asText() used elsewhere for an ordinary text
                // returnCode; it only changes what comes back for a null node.
                val returnCode = it["returnCode"]?.asText("")
                if ( returnCode == "0"){
                    return mapper.treeToValue(it["returnData"]["data"],TeacherInfo::class.java)
                }
            }
        }catch (e:Exception){
            e.printStackTrace()
        }
        return null
    }

    fun joinClassHistoryRecord():List<MyClassInfoBean>?{
        val url = Global.serverV1+"joinClassHistoryRecord"
        val map = HashMap<String,Any>()
        map["bizCode"] = InfoBiz.getUserBizCode()
        val jsonStr = HttpDataHelp.postBaseContent(url,map)
        try {
            val mapper = ObjectMapper()
            val node = mapper.readTree(jsonStr)
            node?.let {
                val returnCode = it["returnCode"]?.asText()
                if ( returnCode == "0"){
                    // If returnData or data is missing, the next line throws NullPointerException
                    // and the method returns null. An empty array gives an empty list.
                    val listNode = it["returnData"]["data"]
                    // 10 is only the starting capacity; the list grows to hold every element.
                    val list = ArrayList<MyClassInfoBean>(10)
                    listNode.forEach {itemNode->
                        list.add(mapper.treeToValue(itemNode,MyClassInfoBean::class.java))
                    }
                    return list
                }
            }
        }catch (e:Exception){
            e.printStackTrace()
        }
        return null
    }

    fun updateStudentInfo(bizCode:String?,userMobile:String?,path:String):AnyResult?{
        val url = Global.serverV1+"updateStudentInfo"
        // Any? values let a null bizCode or userMobile be put into the map as it stands.
        val map = HashMap<String,Any?>()
        map["bizCode"] = bizCode
        map["userPhone"] = userMobile
        map["userIconUrl"] = path
        // This is the one update that sends the stored token, under the key user_token, so it
        // depends on a prior login having called setToken.
        map["user_token"] = InfoBiz.getToken()
        val jsonStr = HttpDataHelp.postBaseContent(url,map)
        try {
            val mapper = ObjectMapper()
            val node = mapper.readTree(jsonStr)
            return mapper.treeToValue(node,AnyResult::class.java)
        }catch (e:Exception){
            e.printStackTrace()
        }
        return null
    }

    /**
     * Posts to the same updateStudentInfo endpoint as updateStudentInfo but with identity-card
     * fields and no user_token. The biz code comes from InfoBiz rather than from a parameter.
     */
    fun updateStudentSfz(frontCardPosterUrl:String?,backCardPosterUrl:String?,idCard:String,name:String):AnyResult?{
        val url = Global.serverV1+"updateStudentInfo"
        val map = HashMap<String,Any?>()
        map["bizCode"] = InfoBiz.getUserBizCode()
        map["frontCardPosterUrl"] = frontCardPosterUrl
        map["backCardPosterUrl"] = backCardPosterUrl
        map["idCard"] = idCard
        map["name"] = name
        val jsonStr = HttpDataHelp.postBaseContent(url,map)
        try {
            val mapper = ObjectMapper()
            val node = mapper.readTree(jsonStr)
            return mapper.treeToValue(node,AnyResult::class.java)
        }catch (e:Exception){
            e.printStackTrace()
        }
        return null
    }
}
