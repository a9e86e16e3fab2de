package com.elritia.jnds.teacher

import android.app.Activity
import android.content.Intent
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.baidu.aip.face.CameraImageSource
import com.elritia.jnds.R
import com.elritia.jnds.app.LiveCheckActivity
import com.elritia.jnds.app.teacher.ClassScheduleDetailActivity
import com.elritia.jnds.app.teacher.MessageDetailActivity
import com.elritia.jnds.biz.InfoBiz
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** Faults in the rules the teacher jobs rest on. */
class TeacherRulesTest : TeacherTestBase() {
    private fun live(student: String) = Robolectric.buildActivity(LiveCheckActivity::class.java,
        Intent().putExtra("USER_ID", student).putExtra("FRONT", false)).setup().get()

    @Test
    fun faceCheckRefusesStrangersAndLoggedOut() {
        assertTrue(live("S1001").isFinishing)
        assertEquals("当前未登录！", toast())
        loginTeacher()
        System.setProperty(CameraImageSource.FRAME_PROPERTY, cosFile("img/avatar-s1002.png").path)
        try {
            val a = live("S1001")
            // frames keep coming for a few seconds: each is matched and refused
            var frames = 0
            waitRunning { Thread.sleep(50); ++frames == 40 }
            assertEquals("人脸校验不通过", a.findViewById<TextView>(R.id.name_text_view).text)
            assertFalse(a.isFinishing)
        } finally {
            System.clearProperty(CameraImageSource.FRAME_PROPERTY)
        }
    }

    @Test
    fun attendanceNeedsLocationAndRunningLesson() {
        loginTeacher()
        InfoBiz.setLocation(null)
        val before = server.store().table("attendance").size()
        val a = Robolectric.buildActivity(ClassScheduleDetailActivity::class.java, Intent().putExtra("ID", "OC001")).setup().get()
        val rv = a.findViewById<RecyclerView>(R.id.recycleView)
        waitUntil { rv.adapter!!.itemCount == 2 }
        rows(rv).first { texts(it).contains("王五") }.findViewById<TextView>(R.id.statusTxv).performClick()
        val check = started()
        shadowOf(a).receiveResult(check, Activity.RESULT_CANCELED, null)
        assertNull(toast())
        shadowOf(a).receiveResult(check, Activity.RESULT_OK, null)
        assertEquals("定位失败，请打开GPS定位再试一次！", toast())
        assertEquals(before, server.store().table("attendance").size())
        // an ended lesson only shows the outcome; nothing starts a check
        val ended = Robolectric.buildActivity(ClassScheduleDetailActivity::class.java, Intent().putExtra("ID", "OC003")).setup().get()
        val endedRows = ended.findViewById<RecyclerView>(R.id.recycleView)
        waitUntil { endedRows.adapter!!.itemCount == 2 }
        assertEquals(listOf("正常", "缺勤"), rows(endedRows).map { it.findViewById<TextView>(R.id.statusTxv).text.toString() })
        rows(endedRows)[0].findViewById<TextView>(R.id.statusTxv).performClick()
        assertNull(started())
    }

    @Test
    fun detailScreensCloseWhenTheLoadFails() {
        loginTeacher()
        val course = Robolectric.buildActivity(ClassScheduleDetailActivity::class.java, Intent().putExtra("ID", "NOPE")).setup().get()
        waitUntil { course.isFinishing }
        assertEquals("获取详情失败！", toast())
        val msg = Robolectric.buildActivity(MessageDetailActivity::class.java, Intent().putExtra("ID", "NOPE")).setup().get()
        waitUntil { msg.isFinishing }
        assertEquals("加载失败！", toast())
    }
}
