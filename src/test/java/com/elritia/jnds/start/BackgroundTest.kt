/*
 * Checks work that runs outside any screen. JPushBiz.resetPush stops or resumes JPush depending on
 * whether a user is logged in. MainActivity starts the ZpServer service, and ZpServer hands its
 * fix to InfoBiz.location. The fix is supplied through the baidu.location system property, which
 * the After method clears so one test's fix does not carry into the next.
 */
package com.elritia.jnds.start

import cn.jpush.android.api.JPushInterface
import com.elritia.jnds.AppTest
import com.elritia.jnds.app.MainActivity
import com.elritia.jnds.base.MyApp
import com.elritia.jnds.biz.InfoBiz
import com.elritia.jnds.service.ZpServer
import com.elritia.jnds.utils.JPushBiz
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

class BackgroundTest : AppTest() {
    private val app get() = RuntimeEnvironment.getApplication()

    @After
    fun noFix() {
        System.clearProperty("baidu.location")
    }

    /** N2: push runs only while a user is logged in. */
    @Test
    fun pushFollowsLogin() {
        JPushBiz.resetPush()
        assertTrue(JPushInterface.isPushStopped(app))
        login()
        JPushBiz.resetPush()
        assertFalse(JPushInterface.isPushStopped(app))
        InfoBiz.logout()
        JPushBiz.resetPush()
        assertTrue(JPushInterface.isPushStopped(app))
    }

    /** N4: the portal starts the location service, which stores each fix for attendance. */
    @Test
    fun locationServiceStoresFix() {
        // The first two comma fields are the latitude and longitude the test later checks.
        System.setProperty("baidu.location", "25.04,102.71,中国,云南省,昆明市,五华区,东风西路,1号")
        MyApp.setProp("WELCOME_PAGE", "1")
        Robolectric.buildActivity(MainActivity::class.java).setup()
        assertEquals(ZpServer::class.java.name, shadowOf(app).nextStartedService.component?.className)
        // Robolectric only records the service start, so the service is built and started by hand.
        Robolectric.buildService(ZpServer::class.java).create().startCommand(0, 1)
        waitUntil { InfoBiz.location != null }
        assertEquals(25.04, InfoBiz.location!!.latitude, 1e-6)
        assertEquals(102.71, InfoBiz.location!!.longitude, 1e-6)
    }

    /** A location service stopped as soon as it starts stores no fix afterwards. */
    @Test
    fun stoppedLocationServiceStoresNoFix() {
        System.setProperty("baidu.location", "25.04,102.71,中国,云南省,昆明市,五华区,东风西路,1号")
        // Clears any fix left by an earlier test, so a null afterwards means no fix was stored.
        InfoBiz.setLocation(null)
        Robolectric.buildService(ZpServer::class.java).create().startCommand(0, 1).destroy()
        // Sleeps before the final check so that a late delivery would already have been stored.
        Thread.sleep(300)
        waitUntil { true }
        assertEquals(null, InfoBiz.location)
    }
}
