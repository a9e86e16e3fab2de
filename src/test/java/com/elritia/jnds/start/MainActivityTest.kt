/*
 * Drives MainActivity's WebView portal by acting as the page would. Tests fire the WebView's
 * download listener and the chrome client's file chooser, or call the "android" JavaScript
 * interface by reflection. They then check the intents started, the files handed back to the page
 * and the login state kept by InfoBiz. open() marks the welcome guide as seen and unwraps the
 * WebView from the activity's mWebView. Because bridge calls can take effect after they return,
 * tests run the main looper with idle() or poll with waitUntil before checking.
 */
package com.elritia.jnds.start

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.provider.MediaStore
import android.webkit.CookieManager
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.widget.TextView
import androidx.core.content.FileProvider
import com.elritia.jnds.AppTest
import com.elritia.jnds.R
import com.elritia.jnds.app.MainActivity
import com.elritia.jnds.app.SYLiveDetailActivity
import com.elritia.jnds.app.SYLiveListActivity
import com.elritia.jnds.app.WelcomeActivity
import com.elritia.jnds.base.MyApp
import com.elritia.jnds.biz.InfoBiz
import com.elritia.jnds.utils.Global
import com.elritia.jnds.utils.HttpDataHelp
import com.elritia.jnds.views.PagerView
import com.fasterxml.jackson.databind.ObjectMapper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

class MainActivityTest : AppTest() {
    private val app get() = RuntimeEnvironment.getApplication()

    private fun open(): Pair<MainActivity, WebView> {
        // Setting WELCOME_PAGE to "1" skips the guide; welcomeGuideOnFirstRunOnly leaves it unset
        // and sees WelcomeActivity start instead.
        MyApp.setProp("WELCOME_PAGE", "1")
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Both non-null assertions fail the test at once if the activity holds no WebView.
        return main to webViewIn(main.mWebView!!.getView())!!
    }

    private fun WebView.bridge(method: String, vararg args: String) {
        // The interface registered under the name "android" is the object the page calls.
        val bridge = shadowOf(this).getJavascriptInterface("android")
        // The method is found by name alone, and the first match is taken. Every argument is
        // passed as a String, so the call fails if the bridge method has other parameter types.
        bridge.javaClass.methods.first { it.name == method }.invoke(bridge, *args)
    }


    /**
     * Runs the work that bridge calls post to the main thread, so the activities they start are
     * recorded.
     */
    private fun idle() = shadowOf(android.os.Looper.getMainLooper()).idle()

    /** J4: the portal page with the user's cookies, downloads, and Back through the page history. */
    @Test
    fun portalLoadsWithCookiesDownloadsAndGoesBack() {
        val user = login()
        val (main, web) = open()
        val url = server.baseUrl() + "/index.html"
        // The portal address is the mock server's base URL plus "/index.html".
        assertEquals(url, shadowOf(web).lastLoadedUrl)
        val cookies = CookieManager.getInstance().getCookie(url)
        // The cookies for that address must hold the stored token, the user's bizCode and
        // isNativeAPP=YES.
        assertTrue(cookies.contains("USER_TOKEN=${InfoBiz.getToken()}"))
        assertTrue(cookies.contains("USER_CODE=${user.bizCode}"))
        assertTrue(cookies.contains("isNativeAPP=YES"))

        // A download hands its URL on unchanged, fragment included, in an ACTION_VIEW intent.
        shadowOf(web).downloadListener.onDownloadStart("$url#file.pdf", "", "", "application/pdf", 1)
        val view = started()
        assertEquals(Intent.ACTION_VIEW, view.action)
        assertEquals(Uri.parse("$url#file.pdf"), view.data)

        // The engine records each page it shows.
        shadowOf(web).pushEntryToHistory(url)
        web.loadUrl(server.baseUrl() + "/about.html")
        shadowOf(web).pushEntryToHistory(server.baseUrl() + "/about.html")
        // The first Back finds page history and calls goBack instead of finishing. The second
        // finds none left once goBack has used it, and finishes the activity.
        main.onBackPressed()
        assertEquals(1, shadowOf(web).goBackInvocations)
        assertFalse(main.isFinishing)
        main.onBackPressed()
        assertTrue(main.isFinishing)
    }

    /**
     * Builds chooser parameters for a single accept type and passes the page's answer to result,
     * which gets null when no file is returned.
     */
    private fun chooser(web: WebView, accept: String, result: (Array<Uri>?) -> Unit) {
        val params = object : WebChromeClient.FileChooserParams() {
            override fun getMode() = MODE_OPEN
            override fun getAcceptTypes() = arrayOf(accept)
            override fun isCaptureEnabled() = false
            override fun getTitle(): CharSequence? = null
            override fun getFilenameHint(): String? = null
            // createIntent gives a GET_CONTENT picker for the same type.
            override fun createIntent() = Intent(Intent.ACTION_GET_CONTENT).setType(accept)
        }
        shadowOf(web).webChromeClient.onShowFileChooser(web, ValueCallback { result(it) }, params)
    }

    /** J4: the page's file chooser takes a photo for images and picks a file otherwise. */
    @Test
    fun fileChooserUsesCameraForImagesAndPickerOtherwise() {
        val (main, web) = open()
        var chosen: Array<Uri>? = null
        // An image type makes the activity start the camera with an output Uri instead of a
        // picker.
        chooser(web, "image/*") { chosen = it }
        val camera = shadowOf(main).nextStartedActivityForResult
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.action)
        val output = camera.intent.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
        // Writes three bytes where the camera would; the page must then get back a file path of
        // length 3L.
        app.contentResolver.openOutputStream(output)!!.use { it.write(byteArrayOf(1, 2, 3)) }
        shadowOf(main).receiveResult(camera.intent, Activity.RESULT_OK, null)
        assertEquals(3L, File(chosen!![0].path!!).length())

        chooser(web, "*/*") { chosen = it }
        val picker = shadowOf(main).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.action)
        // The picked file is offered through the FileProvider authority packageName +
        // ".fileProvider". The page gets a copy whose name ends in report.txt and whose text is
        // "hello".
        val picked = File(app.cacheDir, "report.txt").apply { writeText("hello") }
        val uri = FileProvider.getUriForFile(app, "${app.packageName}.fileProvider", picked)
        shadowOf(main).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(uri))
        val copy = File(chosen!![0].path!!)
        assertTrue(copy.name.endsWith("report.txt"))
        assertEquals("hello", copy.readText())

        // a cancelled pick is answered with no file, so the page's input works again
        var answered = false
        chooser(web, "*/*") { answered = true; chosen = it }
        // RESULT_CANCELED with no data must still call back, with null, or the page's file input
        // would stay waiting.
        shadowOf(main).receiveResult(shadowOf(main).nextStartedActivityForResult.intent, Activity.RESULT_CANCELED, null)
        assertTrue(answered)
        assertNull(chosen)
    }

    /** S3 and J7: the page's login is stored as a student, and its logout clears token, user and type. */
    @Test
    fun bridgeLoginAndLogout() {
        val (_, web) = open()
        // The portal page posts the login form itself and hands the answer to the bridge.
        val answer = HttpDataHelp.postBaseContent(Global.serverV1 + "login", mapOf(
            "userName" to "zhangsan", "password" to server.store().user("zhangsan")["password"].asText(),
            "loginFlag" to "0", "validate" to "", "userType" to "TYPE_STUDENT"))
        // Only the returnData node, as JSON text, is passed to loginSuccess.
        val json = ObjectMapper().readTree(answer)["returnData"].toString()
        web.bridge("loginSuccess", json)
        // Polled rather than asserted at once, since the stored login may change after the bridge
        // call returns.
        waitUntil { InfoBiz.isStudentUser() }
        assertTrue(InfoBiz.isLogin())
        assertEquals("S1001", InfoBiz.getUserBizCode())

        web.bridge("loginOut", "")
        waitUntil { !InfoBiz.isStudentUser() }
        assertNull(InfoBiz.getUser())
        assertNull(InfoBiz.getToken())
    }

    /** N5: the live-lesson links open the live list and a live by its code. */
    @Test
    fun bridgeOpensLiveScreens() {
        val (_, web) = open()
        // Each bridge call is followed by idle() so its start is recorded before started() reads
        // it.
        web.bridge("homeJoinLiveClass", "")
        idle()
        assertEquals(SYLiveListActivity::class.java.name, started().component?.className)
        web.bridge("homeJoinLivingClass", "R001")
        idle()
        val living = started()
        assertEquals(SYLiveDetailActivity::class.java.name, living.component?.className)
        // The live's code travels as the "ID" extra, both for a current live and for a past one.
        assertEquals("R001", living.getStringExtra("ID"))
        web.bridge("homeJoinHistoryLiveClass", "R002")
        idle()
        assertEquals("R002", started().getStringExtra("ID"))
    }

    /** J5, J6 and webGoBack: share through the system sheet, back to the app's home, leave the page. */
    @Test
    fun bridgeSharesGoesHomeAndBack() {
        val (main, web) = open()
        // The share goes out as a chooser, with the send intent in EXTRA_INTENT and the link in
        // its text.
        web.bridge("webShare", """{"shareTitle":"培训","shareLinkUrl":"http://x/1","shareImageUrl":"","shareDesc":"来学"}""")
        idle()
        val send = started().getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT)!!.contains("http://x/1"))
        // a page that leaves out keys still shares what it gave
        web.bridge("webShare", """{"shareTitle":"培训","shareLinkUrl":"http://x/2"}""")
        idle()
        assertTrue(started().getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT)!!.contains("http://x/2"))

        // Going home finishes this portal and starts a new MainActivity.
        web.bridge("webGoToAppHome")
        idle()
        assertTrue(main.isFinishing)
        assertEquals(MainActivity::class.java.name, started().component?.className)

        // A second portal is opened because the first one is already finishing.
        val (other, otherWeb) = open()
        otherWeb.bridge("webGoBack")
        idle()
        assertTrue(other.isFinishing)
    }

    /** J3: the welcome guide shows on the first run only; its last page closes it. */
    @Test
    fun welcomeGuideOnFirstRunOnly() {
        // WELCOME_PAGE is left unset here, so the guide starts.
        Robolectric.buildActivity(MainActivity::class.java).setup()
        val intent = started()
        assertEquals(WelcomeActivity::class.java.name, intent.component?.className)
        val welcome = Robolectric.buildActivity(WelcomeActivity::class.java, intent).setup().get()
        val goHome = welcome.findViewById<TextView>(R.id.goHomeBtn)
        assertFalse(goHome.isShown)
        // Index 3 is the guide's last page; only there does goHomeBtn show.
        welcome.findViewById<PagerView>(R.id.pagerView).setCurrentItem(3, false)
        assertTrue(goHome.isShown)
        goHome.performClick()
        assertTrue(welcome.isFinishing)

        // This launch starts nothing, so closing the guide recorded it as seen.
        Robolectric.buildActivity(MainActivity::class.java).setup()
        assertNull(started())
    }
}
