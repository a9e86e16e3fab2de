package com.elritia.jnds

import android.os.Looper
import backend.BackendServer
import com.elritia.jnds.base.MyApp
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
