/*
 * Builds and opens a share panel through the ShareSDK OnekeyShare helper from a title, optional
 * text, link and image. Each call to share sets up one fresh OnekeyShare step by step and ends
 * with show, so every setter has to run before that last call. Sina Weibo is handled apart at
 * share time by a customize callback that moves the link into the text.
 */
package com.elritia.jnds.utils

import android.content.Context
import android.graphics.Bitmap
import androidx.core.graphics.drawable.toBitmap
import cn.sharesdk.framework.Platform
import cn.sharesdk.framework.PlatformActionListener
import cn.sharesdk.onekeyshare.OnekeyShare
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback
import cn.sharesdk.sina.weibo.SinaWeibo
import com.elritia.jnds.R
import com.elritia.jnds.base.Log
import java.util.HashMap

object ShareBiz {

    fun share(context: Context, title: String,content:String?, url: String? = null, imgUrl: String? = null,bitmap:Bitmap?=null) {
        Log(this, "分享 title = $title  content = $content   url = $url   img = $imgUrl")

        val oks = OnekeyShare()
        oks.disableSSOWhenAuthorize()
        oks.setTitle(title)
        // When url is null, both the title link and the page url fall back to the same fixed
        // address.
        oks.setTitleUrl(url ?: "http://share.example/")
        var text=content?:"技得APP分享"
        // Null content becomes a fixed default text, and text over 50 characters keeps its first
        // 50 plus " ... ", so 80 characters become 55.
        if(text.length>50){
            text=text.substring(0,50)+" ... "
        }
        oks.setText(text)

        // A non-blank image URL wins; otherwise the given bitmap is used, and without one the
        // launcher icon is drawn into a bitmap, so every branch sets an image.
        if (imgUrl== null || imgUrl.trim().isBlank()) {
            if (bitmap != null) {
                oks.setImageData(bitmap)
            } else {
                val drawable = context.resources.getDrawable(R.drawable.ic_launcher)
                oks.setImageData(drawable.toBitmap())
            }
        } else {
            oks.setImageUrl(imgUrl)
        }
        oks.setUrl(url ?: "http://share.example/")
        // Sina Weibo gets the link appended to the text instead of a separate url
        oks.setShareContentCustomizeCallback(object : ShareContentCustomizeCallback {
            override fun onShare(platform: Platform, paramsToShare: Platform.ShareParams) {
                if (platform.name == SinaWeibo.NAME) {
                    paramsToShare.setUrl(null)
                    paramsToShare.setText("$title (分享自@示例账号)   " + (url ?: ""))
                }
            }
        })

        oks.setCallback(object : PlatformActionListener {
            override fun onComplete(platform: Platform?, action: Int, res: HashMap<String, Any>?) {
            }

            override fun onError(platform: Platform?, action: Int, throwable: Throwable?) {
            }

            override fun onCancel(platform: Platform?, action: Int) {
            }
        })
        oks.show(context)
    }


}
