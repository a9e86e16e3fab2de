/*
 * Wraps the platform android.webkit.WebView behind IWebView. The constructor configures settings
 * and installs a WebViewClient, a WebChromeClient and a download listener. Each of their handlers
 * forwards its event to a nullable lambda field, and the set* methods fill those fields. An event
 * that arrives before its lambda is set is dropped. File choosing is a two-step handshake:
 * onShowFileChooser stores the page's callback and passes an intent to the registered lambda, then
 * the host calls onChooserResult to deliver a file or cancel. addCookie replaces the whole cookie
 * store with the given pairs.
 */
package com.elritia.jnds.views.webview

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.util.AttributeSet
import android.view.View
import android.webkit.CookieManager
import android.webkit.CookieSyncManager
import android.webkit.DownloadListener
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient

import com.elritia.jnds.base.MyApp

/**
 * Describe 系统内核实现的WebView
 */
class SystemWebView : WebView, IWebView {
    private var downloadCall: ((String) -> Unit)? = null
    private var pageStartCall: (() -> Unit)? = null
    private var pageFinishCall: (() -> Unit)? = null
    private var progressChangedCall: ((Int) -> Unit)? = null
    private var titleReceivedCall: ((String) -> Unit)? = null
    private var overrideUrlCall: ((String) -> Boolean)? = null
    private var fileChooserCall: ((Intent?, Array<String>?) -> Unit)? = null
    /**
     * Holds the page's pending chooser callback from onShowFileChooser until onChooserResult
     * answers and clears it.
     */
    private var fileChooserCallBack: ValueCallback<Array<Uri>>? = null

    /**
     * JvmOverloads generates the one-, two- and three-argument constructors, so the view can be
     * created in code or inflated from a layout.
     */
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
            // Pages that declare no charset are decoded as GBK.
            defaultTextEncodingName="GBK"
            domStorageEnabled = true
            layoutAlgorithm = WebSettings.LayoutAlgorithm.NARROW_COLUMNS
            useWideViewPort = true
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Lets HTTPS pages load some HTTP subresources; the setter only exists from API 21,
            // hence the check.
            settings?.mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
        }
        // Publishes the engine's default user agent through MyApp under the key "UA".
        settings?.userAgentString?.let { MyApp.setProp("UA", it) }
        webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(
                view: WebView?,
                url: String
            ): Boolean {
                // With no callback set, false lets the WebView load the URL itself.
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

            override fun onShowFileChooser(
                webView: WebView?,
                filePathCallback: ValueCallback<Array<Uri>>,
                fileChooserParams: FileChooserParams?
            ): Boolean {
                // Kept so that onChooserResult can answer the page later.
                fileChooserCallBack = filePathCallback
                fileChooserCall?.invoke(
                    fileChooserParams?.createIntent(),
                    fileChooserParams?.acceptTypes
                )
                // True tells the engine that this request is handled here and that the answer will
                // come through filePathCallback.
                return true
            }

        }

        // Only the URL is passed on; the user agent, content disposition, MIME type and length are
        // ignored.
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
        loadUrl(url)
    }

    override fun getView(): View {
        return this
    }

    override fun onResume() {
        super.onResume()
        // resumeTimers acts on every WebView in the process, not just this one, and pairs with
        // pauseTimers in onPause.
        resumeTimers()
    }

    override fun onPause() {
        // Pauses JavaScript timers process-wide, before the view's own pause.
        pauseTimers()
        super.onPause()
    }

    override fun setOnFileChooser(call: (Intent?, Array<String>?) -> Unit) {
        fileChooserCall = call
    }

    override fun onChooserResult(path: String?) {
        fileChooserCallBack?.onReceiveValue(path?.let { arrayOf(Uri.parse(it)) })
        // Cleared so that a second result has no callback to reach.
        fileChooserCallBack = null
    }

    override fun addCookie(url: String, map: HashMap<String, String>) {
        //同步session cookie
        val cookieSyncManager = CookieSyncManager.createInstance(context)
        val cookieManager = CookieManager.getInstance()
        cookieManager.setAcceptCookie(true)
        // These two removals wipe the whole store, not only the cookies for url, so afterwards
        // only the map's entries remain.
        cookieManager.removeSessionCookie()//移除
        cookieManager.removeAllCookie()
        // Each pair becomes one cookie string for url; for example, name sid with value 42 sets
        // "sid=42".
        map.forEach { (name, value) ->
            cookieManager.setCookie(url, "$name=$value")
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            // flush exists only from API 21, so older releases rely on cookieSyncManager.sync.
            cookieManager.flush()
        cookieSyncManager.sync()
    }
}
