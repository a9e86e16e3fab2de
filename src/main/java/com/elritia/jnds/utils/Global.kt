/*
 * Holds app-wide addresses and paths: server and page base URLs picked by isTestMod and rewritable
 * through the jnds.server property, image URL resolution, share links carrying the current user's
 * biz code, a persisted device id and a cache directory with fallbacks. Getters recompute on every
 * read, so a property change shows up on the next access.
 */
package com.elritia.jnds.utils

import android.os.Environment
import com.elritia.jnds.R
import com.elritia.jnds.base.MyApp
import com.elritia.jnds.base.dp2px
import com.elritia.jnds.biz.InfoBiz
import java.io.File
import java.util.Locale
import java.util.UUID

object Global {

    val serverV1: String
        get() = host(if (isTestMod()) "http://203.0.113.10:8080/gdjt-api-v2/api/v1/" else "http://api.app.example:8080/gdjt-api-v2/api/v1/")

    /** With the system property jnds.server (e.g. http://127.0.0.1:8089) set, it replaces each address's scheme and host. */
    private fun host(url: String): String =
        System.getProperty("jnds.server")?.let { url.replaceFirst(Regex("^https?://[^/]+"), it) } ?: url


    /**
     * Always false, so every address getter takes its second branch.
     */
    fun isTestMod(): Boolean{
        return false
    }

    /**
     * Null and any value starting with "http" in any case, https included, come back unchanged;
     * example: "/img/a.png" becomes serverV1 + "img/a.png".
     */
    fun getPicUrl(url: String?) : String? {
        if (url != null) {
            if (!url.toLowerCase(Locale.ENGLISH).startsWith("http")) {
                // serverV1 ends with "/", so a leading "/" of the path is dropped.
                return if (url.startsWith("/")) {
                    serverV1 + url.substring(1)
                } else {
                    serverV1 + url
                }
            }
        }

       return url
   }


    val radius: Int
        get() = dp2px(10)


    val h5Host: String
        get() = host(if (isTestMod()) "http://203.0.113.10:8080/gdjt-h5-v2/" else "http://h5.app.example/")


    /**
     * The current time in the query makes every request URL different.
     */
    fun getVerPic(phoneStr: String) : String {
        return serverV1 + "captcha_certPic/?phone=" + phoneStr + "&time=" + System.currentTimeMillis()
    }


    val deviceId: String
        get() {
            // Generated once and stored under DEVICE_ID; a null or empty stored value is replaced
            // with a new UUID.
            var uuid:String? = MyApp.getProp("DEVICE_ID", null)

            if(uuid.isNullOrEmpty()){
                uuid = UUID.randomUUID().toString()
                MyApp.setProp("DEVICE_ID", uuid)
            }

            return uuid
        }



    val mainColor : Int
        get (){
            return MyApp.appContext.getResources().getColor(R.color.colorPrimary)
        }

    fun getDSQShareUrl(circleId : String?): String{
        // Each share link is SHARE_HEAD plus a page, the id and the current user's biz code as
        // userId.
        return SHARE_HEAD + "/detail_app.html?circleId=${circleId}&userId=" + InfoBiz.getUserBizCode()
    }
    fun getTWShare(questionId: Any?, circleId: String?): String{
        return SHARE_HEAD + "/chat_detail_app.html?questionId=${questionId}&userId=" + InfoBiz.getUserBizCode()
    }
    val studentRlsbImg: File
            get() = File(MyApp.appContext.cacheDir, "rlsbImg.png")

    private val SHARE_HEAD: String
            get() = "https://mooc.app.example/special/h5"

    fun getKCShareUrl(courseId: Int, circleId: String?): String{
        return SHARE_HEAD + "/classDetail.html?courseId=${courseId}&userId=" + InfoBiz.getUserBizCode()
    }

    fun getLiveShareUrl(roomId: Int?): String{
        return SHARE_HEAD + "/liveDetail.html?roomId=${roomId}&userId=" + InfoBiz.getUserBizCode()
    }

    val cacheDir: File
        get() {

            try {

                // Tries external storage root, then the app's external cache dir, then the
                // internal cache dir, each with a dns_cache subfolder; an exception skips to the
                // last.
                if (Environment.getExternalStorageDirectory().exists()) {

                    val file = File(Environment.getExternalStorageDirectory(), "dns_cache")

                    if (!file.exists()) {
                        file.mkdirs()
                    }

                    return file
                } else {
                    if (MyApp.appContext.externalCacheDir != null && MyApp.appContext.externalCacheDir.exists()) {
                        val file = File(MyApp.appContext.externalCacheDir, "dns_cache")

                        if (!file.exists()) {
                            file.mkdirs()
                        }

                        return file
                    }
                }

            } catch (e: Exception) {
                e.printStackTrace()
            }

            val file = File(MyApp.appContext.cacheDir, "dns_cache")
            if (!file.exists()) {
                file.mkdirs()
            }


            return file
        }


    val dsServerUrl : String
        get() = host("http://203.0.113.20/hy_dns_yn_training_api/v2/")
}
