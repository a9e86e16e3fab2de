/*
 * Declares one contract for an embedded web view, so callers can drive the platform or TBS
 * implementation the same way. They register callbacks for page events, downloads and file chooser
 * requests, then load pages, navigate, forward lifecycle calls and set cookies.
 */
package com.elritia.jnds.views.webview

import android.content.Intent
import android.view.View

interface IWebView {
    fun setOnPageStarted(call: () -> Unit)
    fun setOnPageFinish(call: () -> Unit)
    fun setOnProgressChanged(call: (Int) -> Unit)
    fun setOnReceivedTitle(call: (String) -> Unit)
    /**
     * Returning true means the caller handled the URL and the view does not load it.
     */
    fun setOverrideUrlLoading(call: (String) -> Boolean)
    fun setDownloadListener(call: (String) -> Unit)
    /**
     * Receives the chooser intent and accept types, and is answered later through onChooserResult.
     */
    fun setOnFileChooser(call: (Intent?, Array<String>?) -> Unit)

    fun getCurrentUrl(): String?
    fun goBack()
    fun loadWebUrl(url: String)
    fun reload()
    fun canGoBack(): Boolean
    fun clearHistory()
    fun getView(): View
    fun addJavascriptInterface(obj: Any, name: String)
    fun onResume()
    fun onPause()
    fun destroy()
    // null answers a cancelled chooser, so the page's file input works again.
    fun onChooserResult(path: String?)
    fun addCookie(url: String, map: HashMap<String, String>)
}
