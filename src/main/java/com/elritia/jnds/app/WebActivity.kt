/*
 * Hosts a web page in an activity. onCreate builds a TBSWebView, places it in the webContent frame
 * and wires its progress, title, page and file-chooser callbacks to the toolbar views, then seeds
 * login cookies and loads the target URL. File requests started from the chooser callback come
 * back through onActivityResult, which hands a local path or null to onChooserResult. The
 * lifecycle overrides forward resume, pause and destroy to the web view, and subclasses react to
 * finished pages through onPageFinish.
 */
package com.elritia.jnds.app

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.provider.MediaStore
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.core.content.FileProvider

import com.elritia.jnds.R
import com.elritia.jnds.base.BaseActivity
import com.elritia.jnds.base.Log
import com.elritia.jnds.base.toJson
import com.elritia.jnds.biz.InfoBiz
import com.elritia.jnds.utils.Global
import com.elritia.jnds.utils.UriHelp
import com.elritia.jnds.views.webview.IWebView
import com.elritia.jnds.views.webview.TBSWebView

import java.io.File
import java.util.HashMap

open class WebActivity : BaseActivity(Global.mainColor) {
    private var picPath: File? = null
    /**
     * Shared with WebJsInterface, which drives navigation through it.
     */
    internal val mWebView: IWebView? by lazy {
        TBSWebView(this)
    }

    /**
     * Built during construction, so it posts to the main thread; WebJsInterface uses it to run
     * bridge calls there.
     */
    internal val mHandler = Handler()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_webview)
        mWebView?.getView()?.let {
            findViewById<FrameLayout>(R.id.webContent).addView(it, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        }

        mWebView?.setOnProgressChanged {
            findViewById<ProgressBar>(R.id.webLoadingView).progress = it
        }

        mWebView?.setOnReceivedTitle {
            findViewById<TextView>(R.id.titleTxv).text = it
        }
        mWebView?.setOnFileChooser { intent, mimes ->
            Log("OnFileChooser ${mimes.toJson()}")
            val img = mimes?.find {
                it.contains("image/*", true)
            }
            if (img != null) {
                //获取图片
                val captureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                //设置接收图片路径
                val file = File(cacheDir, "cache_${System.currentTimeMillis()}.jpg")
                // The camera writes into a new cache file shared through the package's
                // fileProvider authority, and the current time in its name gives each capture its
                // own file.
                captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this@WebActivity, "$packageName.fileProvider", file))
                startActivityForResult(captureIntent, 34)
                // Kept so onActivityResult can find the photo for request code 34.
                picPath = file
            } else {
                startActivityForResult(intent
                        ?: Intent(Intent.ACTION_PICK), 51)
            }
        }
        mWebView?.setOnPageStarted {
            findViewById<ProgressBar>(R.id.webLoadingView).progress = 0
            findViewById<ProgressBar>(R.id.webLoadingView).visibility = View.VISIBLE
        }
        mWebView?.setOnPageFinish {
            findViewById<ProgressBar>(R.id.webLoadingView).visibility = View.GONE
            onPageFinish(mWebView)
        }
        findViewById<ImageView>(R.id.cancelBtn).setOnClickListener {
            if (mWebView?.canGoBack() == true) {
                mWebView?.goBack()
            } else {
                finish()
            }
        }
        mWebView?.addJavascriptInterface(WebJsInterface(this), "android")
        mWebView?.setDownloadListener { url ->
            try {
                Log("DownloadListener:$url")
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }

        findViewById<ImageView>(R.id.openBtn).run {
            // Shown only when the SHOW_SHARE extra is exactly "1"; INVISIBLE keeps its space in
            // the layout.
            visibility = if (intent.getStringExtra("SHOW_SHARE") == "1") {
                View.VISIBLE
            } else {
                View.INVISIBLE
            }
        }
        val cookies = HashMap<String, String>()
        // The token is always sent, empty when absent; user fields are added only when a user is
        // present, and bizCode fills three keys.
        cookies["USER_TOKEN"] = InfoBiz.token ?: ""
        InfoBiz.user?.run {
            cookies["USER_CODE"] = bizCode ?: ""
            cookies["JIDE_USERID"] = bizCode ?: ""
            cookies["USER_NAME"] = nickName ?: ""
            cookies["USER_PHONE"] = userMobile ?: ""
            cookies["ICON_PATH"] = userPicUrl ?: ""
            cookies["JIDE_USER_ID"] = bizCode ?: ""
        }
        // A URL the web view already reports wins over the URL extra; with neither, the screen
        // shows a toast and closes.
        val url = mWebView?.getCurrentUrl() ?: intent.getStringExtra("URL")
        if (url != null) {
            Log("url = $url")
            mWebView?.addCookie(url, cookies)
            mWebView?.loadWebUrl(url)
        } else {
            showToast("地址为空！")
            finish()
        }

    }

    override fun onBackPressed() {
        if (mWebView?.canGoBack() == true) {
            mWebView?.goBack()
            return
        }
        super.onBackPressed()
    }

    override fun onDestroy() {
        mWebView?.destroy()
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        mWebView?.onResume()
    }

    override fun onPause() {
        mWebView?.onPause()
        super.onPause()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode != Activity.RESULT_OK) {
            // A cancelled chooser is answered with no file.
            mWebView?.onChooserResult(null)
            return
        }
        // For a photo, the saved file's path is used if the camera wrote it; if the file is
        // missing, the path is read from the returned intent, as for other request codes.
        val path = if (requestCode == 34) {
            //拍照获取图片
            picPath?.run {
                if (exists()) {
                    picPath?.absolutePath
                } else {
                    null
                }
            } ?: UriHelp.getPathFromIntent(this, data)
        } else {
            UriHelp.getPathFromIntent(this, data)
        }
        if (path != null) {
            Log("获取文件返回：$path")
            mWebView?.onChooserResult(path)
        }
    }

    /**
     * Called after every finished page, once the loading bar is hidden; empty here so subclasses
     * can override it.
     */
    open fun onPageFinish(view: IWebView?) {

    }

}
