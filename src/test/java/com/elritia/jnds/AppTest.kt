package com.elritia.jnds

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.core.content.FileProvider
import backend.BackendServer
import com.elritia.jnds.base.MyApp
import com.elritia.jnds.beans.UserBean
import com.elritia.jnds.biz.InfoBiz
import com.elritia.jnds.biz.UserBiz
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * Base of the tests: the app runs under Robolectric against the backend replacement, started once
 * on a free loopback port, with the stored preferences cleared before each test.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    companion object {
        val server: BackendServer by lazy {
            BackendServer.start(0).also { System.setProperty("jnds.server", it.baseUrl()) }
        }
    }

    @Before
    fun resetApp() {
        server
        MyApp.clearProp()
        // FileProvider keeps the folders of the first test that used it; each test has its own.
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
    }

    /** Logs a student in through the app's own login call, as the login screen does. */
    fun loginStudent(account: String = "zhangsan", password: String = "123456"): UserBean {
        val user = UserBiz.loginStudent(account, password)!!
        InfoBiz.saveUser(user, InfoBiz.TYPE_STUDENT)
        return user
    }

    /** The platform WebView inside a view tree (the TBS WebView wraps one). */
    fun webViewIn(view: View): WebView? = view as? WebView ?: (view as? ViewGroup)?.let { group ->
        (0 until group.childCount).asSequence().mapNotNull { webViewIn(group.getChildAt(it)) }.firstOrNull()
    }

    /** Runs the main looper until [done] holds; background tasks post their results there. */
    fun waitUntil(timeoutMs: Long = 10000, done: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            check(System.currentTimeMillis() < end) { "timed out" }
            Thread.sleep(20)
        }
    }
}
