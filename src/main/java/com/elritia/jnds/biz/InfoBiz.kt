/*
 * Keeps the signed-in user's token, user JSON, user type and last location as string properties
 * through MyApp, and reads them back as typed values. Saving a null value stores an empty string,
 * and every reader maps an empty value back to null. So the three empty writes in logout make
 * isLogin false and make both type checks false.
 */
package com.elritia.jnds.biz

import com.elritia.jnds.base.Log
import com.elritia.jnds.base.MyApp
import com.elritia.jnds.base.fromJson
import com.elritia.jnds.base.toJson
import com.elritia.jnds.beans.TeacherInfo
import com.elritia.jnds.beans.UserBean
import com.elritia.jnds.utils.baidu.LocationBean

object InfoBiz {
    private const val KEY_TOKEN = "key_token"
    private const val KEY_USER = "key_user"
    private const val KEY_USER_TYPE = "key_user_type"
    const val TYPE_STUDENT = "TYPE_STUDENT"
    const val TYPE_TEACHER = "TYPE_TEACHER"

    // Property forms of the getters below, as the screens call them.
    val user: UserBean? @JvmName("user") get() = getUser()
    val token: String? @JvmName("token") get() = getToken()
    val userBizCode: String @JvmName("userBizCode") get() = getUserBizCode()
    val userName: String @JvmName("userName") get() = getUserName()
    val isTeacherUser: Boolean @JvmName("teacherUser") get() = isTeacherUser()
    val location: LocationBean? @JvmName("location") get() = getLocation()

    fun isLogin(): Boolean {
        return getToken() != null && getUser() != null
    }

    fun isStudentUser(): Boolean {
        return MyApp.getProp(KEY_USER_TYPE, null) == TYPE_STUDENT
    }

    fun isTeacherUser(): Boolean {
        return MyApp.getProp(KEY_USER_TYPE, null) == TYPE_TEACHER
    }

    fun getToken(): String? {
        // The value is trimmed, so a blank stored token counts as no token.
        return MyApp.getProp(KEY_TOKEN, null)?.trim()?.ifEmpty { null }
    }

    fun setToken(token: String?) {
        MyApp.setProp(KEY_TOKEN, token ?: "")
    }

    /**
     * type should be TYPE_STUDENT or TYPE_TEACHER; any other value makes both isStudentUser and
     * isTeacherUser false.
     */
    fun saveUser(bean: UserBean?, type: String) {
        val beanJson = bean?.let { toJson(it) } ?: ""
        Log(InfoBiz, "保存用户：$beanJson")
        MyApp.setProp(KEY_USER, beanJson)
        MyApp.setProp(KEY_USER_TYPE, type)
    }

    fun getUser(): UserBean? {
        val userJson = MyApp.getProp(KEY_USER, "")
        return if (userJson.isNullOrEmpty()) {
            null
        } else {
            fromJson(userJson, UserBean::class.java)
        }
    }

    fun logout() {
        MyApp.setProp(KEY_USER, "")
        MyApp.setProp(KEY_TOKEN, "")
        MyApp.setProp(KEY_USER_TYPE, "")
    }

    fun getUserBizCode(): String {
        return getUser()?.bizCode ?: ""
    }

    fun getUserName(): String {
        return getUser()?.let {
            // realName is preferred and nickName is the fallback; no saved user gives an empty
            // string.
            it.realName ?: it.nickName
        } ?: ""
    }

    private const val KEY_LOCATION = "key_location"

    fun setLocation(location: LocationBean?) {
        MyApp.setProp(KEY_LOCATION, location?.let { toJson(it) } ?: "")
    }

    fun getLocation():LocationBean? {
        // An empty stored value means no location.
        return MyApp.getProp(KEY_LOCATION, "")?.let { if (it.isEmpty()) null else fromJson(it, LocationBean::class.java) }
    }

    /**
     * 当前老师的详细资料（systeacher/teacherDetails），失败为 null
     */
    fun loadTeacherInfo(): TeacherInfo? = UserBiz.getTeacherInfo()
}
