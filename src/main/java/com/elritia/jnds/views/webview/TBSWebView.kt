/*
 * Implements the same IWebView contract over the TBS WebView from com.tencent.smtt.sdk, wired like
 * the platform version. The constructor applies settings and installs clients that forward events
 * to lambda fields, which the set* methods fill. It keeps two pending chooser callbacks: one for
 * the multi-file onShowFileChooser and one for the older openFileChooser hook. onChooserResult
 * turns a local path into a file URI and answers whichever callback is pending. loadWebUrl logs
 * whether the X5 engine extension is present before loading. addCookie clears the TBS cookie store
 * and sets the given pairs.
 */
package com.elritia.jnds.views.webview

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.util.AttributeSet
import android.view.View

import com.elritia.jnds.base.Log
import com.elritia.jnds.base.MyApp
import com.tencent.smtt.sdk.CookieManager
import com.tencent.smtt.sdk.CookieSyncManager
import com.tencent.smtt.sdk.DownloadListener
import com.tencent.smtt.sdk.ValueCallback
import com.tencent.smtt.sdk.WebChromeClient
import com.tencent.smtt.sdk.WebSettings
import com.tencent.smtt.sdk.WebView
import com.tencent.smtt.sdk.WebViewClient

import java.io.File

/**
 * Describe 腾讯TBS内核实现的WebView
 */
class TBSWebView : WebView, IWebView {
    private var downloadCall: ((String) -> Unit)? = null
    private var pageStartCall: (() -> Unit)? = null
    private var pageFinishCall: (() -> Unit)? = null
    private var progressChangedCall: ((Int) -> Unit)? = null
    private var titleReceivedCall: ((String) -> Unit)? = null
    private var overrideUrlCall: ((String) -> Boolean)? = null
    private var fileChooserCall: ((Intent?, Array<String>?) -> Unit)? = null
    /**
     * Holds the pending callback from onShowFileChooser, which expects an array of URIs.
     */
    private var fileChooserCallBack: ValueCallback<Array<Uri>>? = null
    /**
     * Holds the pending callback from openFileChooser, which expects a single Uri, so it is stored
     * apart from fileChooserCallBack.
     */
    private var singleFileChooserCallBack: ValueCallback<Uri>? = null

    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) :
            super(context, attrs, defStyle) {
        isFocusable = true
        isFocusableInTouchMode = true
        settings?.apply {
            javaScriptEnabled = true
            javaScriptCanOpenWindowsAutomatically = true
            pluginState = WebSettings.PluginState.ON
            allowFileAccess = true
            loadWithOverviewMode = true
            domStorageEnabled = true
            // Pages that declare no charset are decoded as GBK.
            defaultTextEncodingName="GBK"
            layoutAlgorithm = WebSettings.LayoutAlgorithm.NARROW_COLUMNS
            useWideViewPort = true
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Uses the android.webkit constant with the TBS settings; the setter is guarded to API
            // 21 and later.
            settings?.mixedContentMode = android.webkit.WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
        }
        // Publishes this engine's default user agent through MyApp under the key "UA".
        settings?.userAgentString?.let { MyApp.setProp("UA", it) }
        webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(
                view: WebView?,
                url: String
            ): Boolean {
                // With no callback set, false lets the engine load the URL itself.
                return overrideUrlCall?.invoke(url) ?: false
            }

            override fun onPageStarted(
                view: WebView?,
                url: String?,
                favicon: Bitmap?
            ) {
                pageStartCall?.invoke()
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                pageFinishCall?.invoke()
            }
        }
        webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView?, newProgress: Int) {
                progressChangedCall?.invoke(newProgress)
            }

            override fun onReceivedTitle(view: WebView?, title: String?) {
                // A null title becomes an empty string, because the callback takes a non-null
                // String.
                titleReceivedCall?.invoke(title ?: "")
            }

            // This is the older single-file chooser hook. It has no params, so the callback
            // receives null for both the intent and the accept types, and the result goes back
            // through singleFileChooserCallBack.
            override fun openFileChooser(
                valueCallback: ValueCallback<Uri>?,
                acceptType: String?,
                capture: String?
            ) {
                Log("openFileChooser")
                singleFileChooserCallBack = valueCallback
                fileChooserCall?.invoke(null,null)
            }

            override fun onShowFileChooser(
                webView: WebView?,
                filePathCallback: ValueCallback<Array<Uri>>,
                fileChooserParams: FileChooserParams?
            ): Boolean {
                Log("onShowFileChooser")
                // Kept so that onChooserResult can answer the page later.
                fileChooserCallBack = filePathCallback
                fileChooserCall?.invoke(
                    fileChooserParams?.createIntent(),
                    fileChooserParams?.acceptTypes
                )
                // True tells the engine that the request is handled here and that the answer will
                // come through filePathCallback.
                return true
            }
        }

        // Only the URL reaches the callback; the other download details are ignored.
        setDownloadListener(DownloadListener { url, _, _, _, _ ->
            downloadCall?.invoke(url)
        })
    }

    override fun setOnPageStarted(call: () -> Unit) {
        pageStartCall = call
    }

    override fun setOnPageFinish(call: () -> Unit) {
        pageFinishCall = call
    }

    override fun setOnProgressChanged(call: (Int) -> Unit) {
        progressChangedCall = call
    }

    override fun setOnReceivedTitle(call: (String) -> Unit) {
        titleReceivedCall = call
    }

    override fun setOverrideUrlLoading(call: (String) -> Boolean) {
        overrideUrlCall = call
    }

    override fun setDownloadListener(call: (String) -> Unit) {
        downloadCall = call
    }

    override fun getCurrentUrl(): String? {
        return url
    }

    override fun loadWebUrl(url: String) {
        // Only logs which engine is active, judged by whether x5WebViewExtension is present; the
        // load that follows is the same in both cases.
        if (x5WebViewExtension != null) {
            Log("x5内核模式")
        } else {
            Log("系统内核模式")
        }
        loadUrl(url)
    }

    override fun getView(): View {
        return this
    }

    override fun onResume() {
        super.onResume()
        // resumeTimers affects every web view in the process; it pairs with pauseTimers in
        // onPause.
        resumeTimers()
    }

    override fun onPause() {
        // Pauses JavaScript timers before the view's own pause.
        pauseTimers()
        super.onPause()
    }

    override fun setOnFileChooser(call: (Intent?, Array<String>?) -> Unit) {
        fileChooserCall = call
    }

    override fun onChooserResult(path: String?) {
        val uri = path?.let { Uri.fromFile(File(it)) }
        // Both callbacks are offered the result. The safe calls skip whichever one is null, so
        // only the hook that opened the chooser is answered.
        fileChooserCallBack?.onReceiveValue(uri?.let { arrayOf(it) })
        singleFileChooserCallBack?.onReceiveValue(uri)
        // Both fields are cleared afterwards, so a later result cannot answer the same request
        // twice.
        singleFileChooserCallBack = null
        fileChooserCallBack = null
    }

    override fun addCookie(url: String, map: HashMap<String, String>) {
        //同步session cookie
        val cookieSyncManager = CookieSyncManager.createInstance(context)
        val cookieManager = CookieManager.getInstance()
        cookieManager.setAcceptCookie(true)
        // These two removals empty the whole TBS store, not just the cookies for url, so
        // afterwards only the map's entries remain.
        cookieManager.removeSessionCookie()//移除
        cookieManager.removeAllCookie()
        // Each pair becomes one cookie string for url; for example, name sid with value 42 sets
        // "sid=42".
        map.forEach { (name, value) ->
            cookieManager.setCookie(url, "$name=$value")
        }
        // This is the TBS CookieManager's flush, called here without the API level check used in
        // the platform version.
        cookieManager.flush()
        cookieSyncManager.sync()
    }
}
