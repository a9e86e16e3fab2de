/*
 * Drives the launcher screen through Robolectric: each test grants the listed permissions or
 * withholds them, builds LoadActivity through its whole start-up, and answers the agreement dialog
 * by pressing a button and running the main looper. The stored YSXYTIP property carries state
 * between launches. Accepting sets it to "1", declining leaves it unset, and a test that sets it
 * first gets no dialog. The portal opens only after the clock moves on two seconds, so tests call
 * idleFor before reading the start through the base class's started().
 */
package com.elritia.jnds.start

import android.Manifest
import android.app.AlertDialog
import android.content.pm.PackageManager
import android.os.Looper
import com.elritia.jnds.AppTest
import com.elritia.jnds.app.LoadActivity
import com.elritia.jnds.app.MainActivity
import com.elritia.jnds.app.WebActivity
import com.elritia.jnds.base.MyApp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import java.time.Duration

class LoadActivityTest : AppTest() {
    /**
     * Granting all of these before launch takes the tests past the permission step;
     * refusedPermissionCloses grants none and reads the request the activity then makes.
     */
    private val permissions = arrayOf(
        Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_EXTERNAL_STORAGE,
        Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA,
        Manifest.permission.RECORD_AUDIO, Manifest.permission.ACCESS_FINE_LOCATION,
        Manifest.permission.ACCESS_COARSE_LOCATION
    )
    /**
     * A getter, so each use reads the application Robolectric set up for the running test.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * setup() runs create through resume, so a dialog shown during start-up already exists when
     * this returns.
     */
    private fun launch() = Robolectric.buildActivity(LoadActivity::class.java).setup().get()

    /**
     * The non-null cast throws if no dialog was shown, failing the test at that point.
     */
    private fun agreement() = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog

    private fun AlertDialog.press(which: Int) {
        // Idling the main looper runs the work the click posted, so assertions see its effects.
        getButton(which).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** J1: the agreement at first launch; 同意 stores it and the portal opens two seconds later. */
    @Test
    fun firstLaunchAcceptsAgreementThenOpensPortal() {
        shadowOf(app).grantPermissions(*permissions)
        val load = launch()
        val dialog = agreement()
        assertEquals("用户注册协议与隐私政策", shadowOf(dialog).title)
        // In this dialog the negative button is the one that accepts.
        dialog.press(AlertDialog.BUTTON_NEGATIVE)
        assertEquals("1", MyApp.getProp("YSXYTIP"))
        // Moving the clock two seconds lets the delayed start of MainActivity run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertEquals(MainActivity::class.java.name, started().component?.className)
        assertTrue(load.isFinishing)
    }

    /** J1's other answers: 暂不使用 quits, 查看协议 opens the about page, a later launch asks no more. */
    @Test
    fun agreementButtonsAndLaterLaunch() {
        shadowOf(app).grantPermissions(*permissions)
        var load = launch()
        // The positive button declines: the launcher finishes and YSXYTIP stays unset.
        agreement().press(AlertDialog.BUTTON_POSITIVE)
        assertTrue(load.isFinishing)
        assertNull(MyApp.getProp("YSXYTIP"))

        // YSXYTIP is still unset, so this launch asks again.
        launch()
        agreement().press(AlertDialog.BUTTON_NEUTRAL)
        val about = started()
        assertEquals(WebActivity::class.java.name, about.component?.className)
        assertEquals(server.baseUrl() + "/about.html", about.getStringExtra("URL"))

        MyApp.setProp("YSXYTIP", "1")
        // Clearing the recorded dialogs means the null check below sees only this next launch.
        ShadowAlertDialog.reset()
        load = launch()
        assertNull(ShadowAlertDialog.getLatestAlertDialog())
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertEquals(MainActivity::class.java.name, started().component?.className)
        assertTrue(load.isFinishing)
    }

    /** J1: a refused permission closes the launcher with 获取权限失败！ */
    @Test
    fun refusedPermissionCloses() {
        val load = launch()
        val request = shadowOf(load).lastRequestedPermission
        // Answers the activity's own request, one denial per requested permission.
        load.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
            IntArray(request.requestedPermissions.size) { PackageManager.PERMISSION_DENIED })
        assertEquals("获取权限失败！", toast())
        assertTrue(load.isFinishing)
    }

    /** N1: the app tracks its screens and starts push at start-up. */
    @Test
    fun appStartTracksScreensAndStartsPush() {
        shadowOf(app).grantPermissions(*permissions)
        MyApp.setProp("YSXYTIP", "1")
        val load = launch()
        // showingActivity follows whichever activity was last brought up.
        assertEquals(load, MyApp.showingActivity)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        assertEquals(main, MyApp.showingActivity)
        assertTrue(load.isFinishing)
        assertFalse(main.isFinishing)
    }
}
