package com.elritia.jnds

import android.Manifest
import com.elritia.jnds.app.LoadActivity
import com.elritia.jnds.app.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

class StartTest : AppTest() {
    @Test
    fun smoke() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
            Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO, Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION)
        val load = Robolectric.buildActivity(LoadActivity::class.java).setup().get()
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        println(shadowOf(dialog).title)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        println(main.mWebView)
    }
}
