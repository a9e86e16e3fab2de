/*
 * Tests the ask-a-question screen of circle CIR001, reached through the questions tab of the
 * circle's detail screen. Camera capture goes through RecorderActivity: the test sets
 * RecorderActivity.FILE_PROPERTY to a file, runs the recorder from the screen's own request, and
 * hands the recorder's result back. Uploads are checked in the server's object store and the
 * submitted question in its questions table.
 */
package com.elritia.jnds.circles

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import com.elritia.jnds.AppTest
import com.elritia.jnds.R
import com.elritia.jnds.app.AddDSQTWActivity
import com.elritia.jnds.app.DSQDetailActivity
import com.elritia.jnds.base.MyApp
import com.mx.camera.RecorderActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO

/** Asking a question in a circle, with a picture from the camera (S30), and the rules of the ask screen. */
class AskTest : AppTest() {

    @After
    fun noCamera() {
        // Clears the recorder's file property so a later test does not pick up this test's file.
        System.clearProperty(RecorderActivity.FILE_PROPERTY)
    }

    /** The ask screen of circle CIR001, opened from the circle's questions tab. */
    private fun askScreen(): AddDSQTWActivity {
        login()
        val d = Robolectric.buildActivity(DSQDetailActivity::class.java,
            Intent(RuntimeEnvironment.getApplication(), DSQDetailActivity::class.java).putExtra("ID", "CIR001")).setup().get()
        d.findViewById<View>(R.id.twLay).performClick()
        val open = started()
        // The tab must start the ask screen with the circle id in its intent; the screen is then
        // built from that same intent.
        assertEquals("CIR001", open.getStringExtra("ID"))
        return Robolectric.buildActivity(AddDSQTWActivity::class.java, open).setup().get()
    }

    /** Taps addBtn and returns the offered choices, choosing [pick] when given. */
    private fun addMenu(a: AddDSQTWActivity, pick: String? = null): List<String> {
        a.findViewById<View>(R.id.addBtn).performClick()
        val menu = shadowOf(ShadowAlertDialog.getLatestAlertDialog())
        val items = menu.items.map { it.toString() }
        // Picks by label, so the choice does not depend on the menu's order.
        if (pick != null) menu.clickOnItem(items.indexOf(pick))
        return items
    }

    /** Runs the recorder the screen started and hands its answer back. */
    private fun record(a: AddDSQTWActivity) {
        val req = shadowOf(a).nextStartedActivityForResult
        assertEquals(RecorderActivity::class.java.name, req.intent.component!!.className)
        val rec = Robolectric.buildActivity(RecorderActivity::class.java, req.intent).setup().get()
        // Forwards the recorder's own result code and data rather than a made-up success.
        shadowOf(a).receiveResult(req.intent, shadowOf(rec).resultCode, shadowOf(rec).resultIntent)
    }

    /**
     * A small 64 by 48 JPEG in the app cache for the recorder to return.
     */
    private fun picture(name: String): File = File(MyApp.appContext.cacheDir, name).also {
        ImageIO.write(BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", it)
    }

    @Test
    fun s30_askWithCameraPicture() {
        val a = askScreen()
        System.setProperty(RecorderActivity.FILE_PROPERTY, picture("shot.jpg").absolutePath)
        addMenu(a, "拍摄图片")
        record(a)
        val imgs = a.findViewById<LinearLayout>(R.id.imgLay)
        waitUntil { toast() == "上传成功！" }
        // The newest child of imgLay holds its UploadResult under the tag_id tag, whose filePath
        // is the uploaded address.
        val url = (imgs.getChildAt(imgs.childCount - 1).getTag(R.id.tag_id) as com.elritia.jnds.beans.UploadResult).filePath!!
        // The part after /cos/ is the object's key in the server's store.
        assertTrue(server.store().cosObject(url.substringAfter("/cos/")) != null)

        // Leading and trailing spaces are trimmed before saving, as the saved content below shows.
        a.findViewById<EditText>(R.id.contentTxv).setText("  零线带电是什么原因？ ")
        a.findViewById<View>(R.id.okBtn).performClick()
        waitUntil { a.isFinishing }
        assertEquals("您咨询的问题已经提交成功，待审核！", toast())
        val q = server.store().table("questions").last()
        // The saved question ties the circle, the logged-in student S1001 and the trimmed text,
        // and its first file is the uploaded picture.
        assertEquals(listOf("CIR001", "S1001", "0", "零线带电是什么原因？", url),
            listOf(q["circleCode"], q["studentCode"], q["status"], q["questionsContent"], q["files"][0]).map { it.asText() })
    }

    /** Empty questions are refused; only the listed extensions upload; once attached, only pictures are offered. */
    @Test
    fun askScreenRules() {
        val a = askScreen()
        // Counts questions first, so the refused submit is shown to add none.
        val asked = server.store().table("questions").size()
        a.findViewById<View>(R.id.okBtn).performClick()
        waitUntil { toast() == "提交失败！" }
        assertFalse(a.isFinishing)
        assertEquals(asked, server.store().table("questions").size())

        // All four sources are offered while nothing is attached.
        assertEquals(listOf("拍摄图片", "拍摄视频", "从手机相册选择图片", "从手机相册选择视频"), addMenu(a, "从手机相册选择视频"))
        val pick = shadowOf(a).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.action)
        val notes = File(MyApp.appContext.cacheDir, "notes.txt").apply { writeText("x") }
        shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(notes)))
        // A .txt chosen for video is refused with a toast and nothing is uploaded.
        assertEquals("只支持视频和音频格式", toast())

        // An upper-case .MP4 extension still counts as video.
        val clip = File(MyApp.appContext.cacheDir, "clip.MP4").apply { writeBytes(ByteArray(2048) { it.toByte() }) }
        System.setProperty(RecorderActivity.FILE_PROPERTY, clip.absolutePath)
        addMenu(a, "拍摄视频")
        record(a)
        waitUntil { toast() == "上传成功！" }
        // Once a video is attached, only the two picture choices remain.
        assertEquals(listOf("拍摄图片", "从手机相册选择图片"), addMenu(a))
    }
}
