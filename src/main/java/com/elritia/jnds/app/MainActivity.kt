/*
 * Hosts the app's web front end in one activity: a TBSWebView is placed in the layout, given
 * progress, file-chooser, download and URL callbacks, and exposed to page scripts as the "android"
 * object before the H5 index page is loaded with user cookies. Script calls arrive off the main
 * thread, so the bridge methods post UI work to mHandler and run login storage on new threads.
 * File choosing takes two steps: the chooser callback starts a camera or picker activity, and
 * onActivityResult passes the chosen path back to the web view. picPath is the state shared
 * between these two steps for camera captures.
 */
package com.elritia.jnds.app

import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.provider.MediaStore
import android.view.View
import android.view.ViewGroup
import android.webkit.JavascriptInterface
import android.widget.FrameLayout
import android.widget.ProgressBar
import androidx.core.content.FileProvider
import com.fasterxml.jackson.databind.ObjectMapper
import com.elritia.jnds.R
import com.elritia.jnds.base.BaseActivity
import com.elritia.jnds.base.Log
import com.elritia.jnds.base.MyApp
import com.elritia.jnds.base.toJson
import com.elritia.jnds.biz.InfoBiz
import com.elritia.jnds.biz.UserBiz
import com.elritia.jnds.service.ZpServer
import com.elritia.jnds.utils.Global
import com.elritia.jnds.utils.JPushBiz
import com.elritia.jnds.utils.ShareBiz
import com.elritia.jnds.utils.UriHelp
import com.elritia.jnds.views.webview.IWebView
import com.elritia.jnds.views.webview.TBSWebView
import java.io.File
import kotlin.concurrent.thread

class MainActivity : BaseActivity(Color.parseColor("#2E87FF"), false) {
    /**
     * Set when a camera capture starts and read in onActivityResult for request code 34; it is
     * never cleared, so each new capture replaces it.
     */
    private var picPath: File? = null
    /**
     * Created lazily on first access, which is initView after setContentView; the nullable type is
     * why every caller uses safe calls.
     */
    val mWebView: IWebView? by lazy { TBSWebView(this) }
    /**
     * Built with no looper argument, so it binds to the thread that constructs the activity, the
     * main thread; bridge methods post through it because JavascriptInterface calls run on a web
     * view thread.
     */
    val mHandler = Handler()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        initView()

        MyApp.exitAllActivity(this)

        // A missing WELCOME_PAGE property reads as the default empty string, so the welcome screen
        // opens on top of this activity.
        if (MyApp.getProp("WELCOME_PAGE", "") == "") {
            startActivity(Intent(this, WelcomeActivity::class.java))
        }
    }


    private fun initView() {
        mWebView?.getView()?.let {
            findViewById<FrameLayout>(R.id.webContent).addView(it, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        }
        mWebView?.setOnProgressChanged {
            findViewById<ProgressBar>(R.id.webLoadingView).progress = it
        }
        mWebView?.setOnReceivedTitle {
        }
        // 34: camera capture into picPath, 51: pick an existing file
        mWebView?.setOnFileChooser { intent, accept ->
            Log("OnFileChooser ${accept.toJson()}")
            if (accept?.firstOrNull { it.contains("image/*", true) } != null) {
                val captureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                // A timestamped name keeps each capture separate. The FileProvider authority is
                // the package name plus ".fileProvider" and has to match the provider declared for
                // the app.
                val photoFile = File(cacheDir, "cache_${System.currentTimeMillis()}.jpg")
                captureIntent.putExtra(
                    MediaStore.EXTRA_OUTPUT,
                    FileProvider.getUriForFile(this, "${packageName}.fileProvider", photoFile)
                )
                startActivityForResult(captureIntent, 34)
                picPath = photoFile
            } else startActivityForResult(intent ?: Intent(Intent.ACTION_PICK), 51)
        }
        mWebView?.setOverrideUrlLoading {
            Log("UrlLoading = $it")
            // Returning false lets every URL load inside the web view; the callback only logs it.
            false
        }
        mWebView?.setOnPageStarted {
            findViewById<ProgressBar>(R.id.webLoadingView).progress = 0
            findViewById<ProgressBar>(R.id.webLoadingView).visibility = View.VISIBLE
        }
        mWebView?.setOnPageFinish {
            findViewById<ProgressBar>(R.id.webLoadingView).visibility = View.GONE
        }
        mWebView?.addJavascriptInterface(object {
            @JavascriptInterface
            fun webGoBack() {
                Log("webGoBack")
                mHandler.post {
                    // Behaves like the back button: it steps back in web history, or closes the
                    // activity when there is none.
                    if (mWebView != null && mWebView!!.canGoBack()) {
                        mWebView?.goBack()
                    } else finish()
                }
            }

            @JavascriptInterface
            fun loginSuccess(json: String?) {
                json?.let {
                    Log("loginSuccess  $it")
                    // Parsing and saving run on a new thread; when loginByWebJson returns null,
                    // nothing is stored. The user is always saved with the student type.
                    thread {
                        UserBiz.loginByWebJson(it)?.let {
                            InfoBiz.saveUser(it, InfoBiz.TYPE_STUDENT)
                        }
                    }
                }
            }

            @JavascriptInterface
            fun loginOut(i: String?) {
                Log("loginOut")
                thread {
                    InfoBiz.logout()
                }
            }

            @JavascriptInterface
            fun homeJoinLiveClass(i: String?) {
                Log("homeJoinLiveClass")
                mHandler.post {
                    startActivity(Intent(this@MainActivity, SYLiveListActivity::class.java))
                }
            }

            @JavascriptInterface
            fun homeJoinLivingClass(bizCode: String?) {
                bizCode?.let {
                    Log("homeJoinLivingClass")
                    // This method and homeJoinHistoryLiveClass both open the same detail screen
                    // with bizCode under "ID"; a null bizCode is ignored.
                    mHandler.post {
                        startActivity(
                            Intent(
                                this@MainActivity,
                                SYLiveDetailActivity::class.java
                            ).putExtra("ID", it)
                        )
                    }
                }
            }


            @JavascriptInterface
            fun homeJoinHistoryLiveClass(bizCode: String?) {
                bizCode?.let {
                    Log("homeJoinHistoryLiveClass")
                    mHandler.post {
                        startActivity(
                            Intent(
                                this@MainActivity,
                                SYLiveDetailActivity::class.java
                            ).putExtra("ID", it)
                        )
                    }
                }
            }

            @JavascriptInterface
            fun webGoToAppHome() {
                Log("webGoToAppHome")
                mHandler.post {
                    // Clears the open activities first, then starts a new MainActivity, which
                    // rebuilds the web view and reloads the index page.
                    MyApp.exitAllActivity()
                    startActivity(Intent(this@MainActivity, MainActivity::class.java))
                }
            }

            @JavascriptInterface
            fun webShare(json: String) {
                Log("webShare")
                try {
                    // Malformed JSON throws here and is only printed, so no share happens. Only
                    // the title falls back to an empty string; the other fields may stay null.
                    val node = ObjectMapper().readTree(json)
                    // A missing key is read as null, and ShareBiz fills in its defaults.
                    val title = node.get("shareTitle")?.asText(null) ?: ""
                    val url = node.get("shareLinkUrl")?.asText(null)
                    val icon = node.get("shareImageUrl")?.asText(null)
                    val txt = node.get("shareDesc")?.asText(null)
                    mHandler.post {
                        ShareBiz.share(this@MainActivity, title, txt, url, icon)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }, "android")
        mWebView?.setDownloadListener {
            try {
                Log("DownloadListener:$it")
                // Downloads are handed to an outside viewer; when no app can handle the URL, the
                // exception is caught and printed.
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(it)))
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        // Cookie values for the page. bizCode is written under three keys. With no logged-in user,
        // the map holds only USER_TOKEN, which may be empty, and isNativeAPP=YES.
        val map = hashMapOf<String, String>()
        map["USER_TOKEN"] = InfoBiz.getToken() ?: ""
        InfoBiz.user?.apply {
            map["USER_CODE"] = bizCode ?: ""
            map["JIDE_USERID"] = bizCode ?: ""
            map["USER_NAME"] = nickName ?: ""
            map["USER_PHONE"] = userMobile ?: ""
            map["ICON_PATH"] = userPicUrl ?: ""
            map["JIDE_USER_ID"] = bizCode ?: ""
        }
        map["isNativeAPP"] = "YES"
        val url = "${Global.h5Host}index.html"
        Log("url = $url")
        // Cookies are set before loadWebUrl so that the first request already carries them.
        mWebView?.addCookie(url, map)
        mWebView?.loadWebUrl(url)
    }

    override fun onStart() {
        // Runs on every onStart; Android passes a repeated start to the running service instead of
        // creating a second one.
        startService(Intent(this, ZpServer::class.java))
        JPushBiz.resetPush()
        super.onStart()
    }

    override fun onBackPressed() {
        if (mWebView != null && mWebView!!.canGoBack()) {
            mWebView?.goBack()
        } else super.onBackPressed()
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
        if (resultCode != RESULT_OK) {
            // A cancelled chooser is answered with no file.
            mWebView?.onChooserResult(null)
            return
        }
        // For a camera result, the file written to picPath wins if it exists; otherwise, and for
        // code 51, the path comes from the returned intent.
        val path = if (requestCode == 34) {
            if (picPath?.exists() == true) picPath?.absolutePath
            else UriHelp.getPathFromIntent(this, data)
        } else UriHelp.getPathFromIntent(this, data)
        // When no path can be resolved, the web view receives no chooser result here.
        if (path != null) {
            Log("获取文件返回：$path")
            mWebView?.onChooserResult(path)
        }
    }
}
