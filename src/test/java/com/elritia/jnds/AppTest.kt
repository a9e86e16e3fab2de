package com.elritia.jnds

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.TextView
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.RecyclerView
import backend.BackendServer
import com.elritia.jnds.base.MyApp
import com.elritia.jnds.beans.UserBean
import com.elritia.jnds.biz.InfoBiz
import com.elritia.jnds.biz.UserBiz
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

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

    /** Logs a student (or teacher) in through the app's own login call, as the login screens do. */
    fun login(account: String = "zhangsan", password: String = "123456", teacher: Boolean = false): UserBean {
        val user = (if (teacher) UserBiz.loginTeacher(account, password) else UserBiz.loginStudent(account, password))!!
        InfoBiz.saveUser(user, if (teacher) InfoBiz.TYPE_TEACHER else InfoBiz.TYPE_STUDENT)
        return user
    }

    fun <A : Activity> open(c: Class<A>, i: Intent = Intent()): A = Robolectric.buildActivity(c, i).setup().get()

    fun toast(): String? = ShadowToast.getTextOfLatestToast()

    /** The next activity the app started, or null. */
    fun started() = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity

    fun View.txt(id: Int) = findViewById<TextView>(id).text.toString()

    fun Activity.txt(id: Int) = findViewById<TextView>(id).text.toString()

    /** Scrolls the list to row [i] and returns its view. */
    fun RecyclerView.row(i: Int): View {
        scrollToPosition(i)
        waitUntil { findViewHolderForAdapterPosition(i) != null }
        return findViewHolderForAdapterPosition(i)!!.itemView
    }

    /** Lays the list out tall enough for all its rows and returns them. */
    fun rows(rv: RecyclerView): List<View> {
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY))
        rv.layout(0, 0, 1080, 20000)
        return (0 until rv.childCount).map { rv.getChildAt(it) }
    }

    fun texts(v: View): List<String> = when (v) {
        is RecyclerView -> rows(v).flatMap { texts(it) }
        is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        is TextView -> listOf(v.text.toString())
        else -> emptyList()
    }

    /** The list row (or view) under [root] that shows [text], or null. */
    fun row(root: View, text: String): View? = when (root) {
        is RecyclerView -> rows(root).firstOrNull { text in texts(it) }
        is ViewGroup -> (0 until root.childCount).asSequence().mapNotNull { row(root.getChildAt(it), text) }.firstOrNull()
        is TextView -> root.takeIf { it.text.toString() == text }
        else -> null
    }

    /** Runs [block] with the app pointed at a loopback port where nothing listens (no network). */
    fun <T> offline(block: () -> T): T {
        val base = System.getProperty("jnds.server")
        System.setProperty("jnds.server", "http://127.0.0.1:1")
        try {
            return block()
        } finally {
            System.setProperty("jnds.server", base)
        }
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
