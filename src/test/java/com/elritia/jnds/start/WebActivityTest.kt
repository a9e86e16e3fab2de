package com.elritia.jnds.start

import android.content.Intent
import android.widget.TextView
import com.elritia.jnds.AppTest
import com.elritia.jnds.R
import com.elritia.jnds.app.MainActivity
import com.elritia.jnds.app.WebActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

class WebActivityTest : AppTest() {
    /** J2: the about page opens in the web screen with its title; its bridge goes home. */
    @Test
    fun opensPageAndBridgeGoesHome() {
        val url = server.baseUrl() + "/about.html"
        val page = Robolectric.buildActivity(WebActivity::class.java,
            Intent(RuntimeEnvironment.getApplication(), WebActivity::class.java).putExtra("URL", url)).setup().get()
        val web = webViewIn(page.mWebView!!.getView())!!
        assertEquals(url, shadowOf(web).lastLoadedUrl)
        shadowOf(web).webChromeClient.onReceivedTitle(web, "关于我们")
        assertEquals("关于我们", page.findViewById<TextView>(R.id.titleTxv).text)

        val bridge = shadowOf(web).getJavascriptInterface("android")
        // a share that leaves out keys still goes to the share sheet with what it gave
        bridge.javaClass.getMethod("webShare", String::class.java).invoke(bridge, """{"shareLinkUrl":"http://x/3"}""")
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertTrue(started().getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT)!!.contains("http://x/3"))
        bridge.javaClass.getMethod("webGoToAppHome").invoke(bridge)
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertTrue(page.isFinishing)
        assertEquals(MainActivity::class.java.name,
            started().component?.className)
    }

    /** J2: without an address the screen says 地址为空！ and closes. */
    @Test
    fun noAddressCloses() {
        val page = Robolectric.buildActivity(WebActivity::class.java).setup().get()
        assertEquals("地址为空！", toast())
        assertTrue(page.isFinishing)
    }
}
