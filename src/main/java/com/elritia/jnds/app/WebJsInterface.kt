/*
 * Exposes methods that page JavaScript calls on the object WebActivity registers as "android".
 * Each call logs its name and posts its UI work through the activity's Handler so it runs on the
 * main thread; webShare parses its JSON argument on the calling thread first.
 */
package com.elritia.jnds.app

import android.content.Intent
import android.webkit.JavascriptInterface

import com.fasterxml.jackson.databind.ObjectMapper
import com.elritia.jnds.base.Log
import com.elritia.jnds.base.MyApp
import com.elritia.jnds.utils.ShareBiz

class WebJsInterface(private val activity: WebActivity) {

    @JavascriptInterface
    fun webGoBack() {
        Log("webGoBack")
        activity.mHandler.post {
            if (activity.mWebView?.canGoBack() == true) {
                activity.mWebView?.goBack()
            } else {
                activity.finish()
            }
        }
    }

    @JavascriptInterface
    fun webAttendance() {
        Log("webAttendance")
        activity.mHandler.post {
        }
    }

    @JavascriptInterface
    fun webGoToAppHome() {
        Log("webGoToAppHome")
        activity.mHandler.post {
            // MyApp closes the open activities first, then MainActivity is started from this one.
            MyApp.exitAllActivity()
            activity.startActivity(Intent(activity, MainActivity::class.java))
        }
    }

    @JavascriptInterface
    fun webShare(json: String) {
        Log("webShare")
        val reader = ObjectMapper()
        try {
            // Malformed JSON throws here and is only printed, so nothing is shared;
            // {"shareTitle":"A"} shares title "A" with null description, link and image.
            val node = reader.readTree(json)
            // A missing key is read as null, and ShareBiz fills in its defaults.
            val shareTitle = node["shareTitle"]?.asText(null) ?: ""
            val shareLink = node["shareLinkUrl"]?.asText(null)
            val shareImage = node["shareImageUrl"]?.asText(null)
            val shareDesc = node["shareDesc"]?.asText(null)
            activity.mHandler.post {
                ShareBiz.share(activity, shareTitle, shareDesc, shareLink, shareImage)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
