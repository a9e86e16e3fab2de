/*
 * Tests the teacher-side rules by driving real screens under Robolectric against the seeded
 * backend store, then checking toasts, started activities, dialogs and store contents. Each test
 * logs in as the teacher first (the face check does so after its logged-out case), because most
 * screens read that session. Tests that refuse an action also assert that the store is unchanged
 * or that no activity started, so a refusal cannot pass while still writing data. The face check
 * works from pictures: CameraImageSource reads the file named by a system property for every
 * frame, and the test clears that property afterwards.
 */
package com.elritia.jnds.teacher

import android.app.Activity
import android.content.Intent
import android.view.*
import android.widget.*
import androidx.recyclerview.widget.RecyclerView
import com.baidu.aip.face.CameraImageSource
import com.elritia.jnds.R
import com.elritia.jnds.app.LiveCheckActivity
import com.elritia.jnds.app.teacher.*
import com.elritia.jnds.biz.InfoBiz
import com.elritia.jnds.fragments.teacher.*
import org.junit.Assert.*
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import java.time.LocalDate

/** Faults in the rules the teacher jobs rest on. */
class TeacherRulesTest : TeacherTestBase() {
    /**
     * Builds and fully starts LiveCheckActivity for the given student ID with FRONT set to false,
     * and returns the activity.
     */
    private fun live(student: String) = Robolectric.buildActivity(LiveCheckActivity::class.java,
        Intent().putExtra("USER_ID", student).putExtra("FRONT", false)).setup().get()

    @Test
    fun faceCheckRefusesStrangersAndLoggedOut() {
        // With no session, the activity finishes during setup and only leaves a toast.
        assertTrue(live("S1001").isFinishing)
        assertEquals("当前未登录！", toast())
        login("teacher01", "teach123", teacher = true)
        // Every frame becomes S1002's picture while S1001 is the one being checked, so each match
        // should be refused.
        System.setProperty(CameraImageSource.FRAME_PROPERTY, cosFile("img/avatar-s1002.png").path)
        try {
            val a = live("S1001")
            // the progress wave is laid over the camera's round frame
            assertTrue(views(a.findViewById(R.id.root_view)).any { it is com.baidu.aip.fl.widget.WaveView })
            // frames keep coming for a few seconds: each is matched and refused
            var frames = 0
            // Each round sleeps 50 ms of real time and idles the looper for 100 ms. Forty rounds
            // give the detect thread, which reads one frame every 200 ms, about ten frames.
            waitRunning { Thread.sleep(50); ++frames == 40 }
            assertEquals("人脸校验不通过", a.txt(R.id.name_text_view))
            assertFalse(a.isFinishing)
        } finally {
            System.clearProperty(CameraImageSource.FRAME_PROPERTY)
        }
    }

    @Test
    fun attendanceNeedsLocationAndRunningLesson() {
        login("teacher01", "teach123", teacher = true)
        // Clearing the stored location makes a check that the face step accepts fail at the
        // position step.
        InfoBiz.setLocation(null)
        val before = server.store().table("attendance").size()
        val a = open(ClassScheduleDetailActivity::class.java, Intent().putExtra("ID", "OC001"))
        val rv = list(a)
        waitUntil { rv.adapter!!.itemCount == 2 }
        row(rv, "王五")!!.findViewById<TextView>(R.id.statusTxv).performClick()
        val check = started()
        // A cancelled face check must end silently; only RESULT_OK goes on to the location test.
        shadowOf(a).receiveResult(check, Activity.RESULT_CANCELED, null)
        assertNull(toast())
        shadowOf(a).receiveResult(check, Activity.RESULT_OK, null)
        assertEquals("定位失败，请打开GPS定位再试一次！", toast())
        // An unchanged row count shows that the failed check wrote no attendance.
        assertEquals(before, server.store().table("attendance").size())
        // an ended lesson only shows the outcome; nothing starts a check
        val ended = open(ClassScheduleDetailActivity::class.java, Intent().putExtra("ID", "OC003"))
        val endedRows = list(ended)
        waitUntil { endedRows.adapter!!.itemCount == 2 }
        assertEquals(listOf("正常", "缺勤"), rows(endedRows).map { it.txt(R.id.statusTxv).toString() })
        rows(endedRows)[0].findViewById<TextView>(R.id.statusTxv).performClick()
        assertNull(started())
    }

    @Test
    fun detailScreensCloseWhenTheLoadFails() {
        login("teacher01", "teach123", teacher = true)
        // An ID with no record makes the detail load fail, which must toast and close the screen.
        val course = open(ClassScheduleDetailActivity::class.java, Intent().putExtra("ID", "NOPE"))
        waitUntil { course.isFinishing }
        assertEquals("获取详情失败！", toast())
        val msg = open(MessageDetailActivity::class.java, Intent().putExtra("ID", "NOPE"))
        waitUntil { msg.isFinishing }
        assertEquals("加载失败！", toast())
    }

    @Test
    fun teacherHomeMadeAgainShowsEachTabOnce() {
        login("teacher01", "teach123", teacher = true)
        val c = Robolectric.buildActivity(TeacherHomeActivity::class.java).setup()
        shown<HomeWdbj_Class>(c.get())
        // Recreating restores fragments from saved state. The counts below show that the tabs are
        // not added a second time on top of the restored ones.
        c.recreate()
        val a = c.get()
        shown<HomeWdbj_Class>(a)
        assertEquals(1, a.supportFragmentManager.fragments.filterIsInstance<HomeWdbj>().size)
        assertEquals(1, a.supportFragmentManager.fragments.filterIsInstance<HomeWdbj>().single().childFragmentManager.fragments.size)
    }

    @Test
    fun progressClosesWithItsScreen() {
        login("teacher01", "teach123", teacher = true)
        val screen = Robolectric.buildActivity(MessageDetailActivity::class.java, Intent().putExtra("ID", "MSG001")).setup()
        // Waiting for the title means the load's own progress is finished, so the dialog shown
        // next is the one under test.
        waitUntil { screen.get().txt(R.id.news_title).isNotEmpty() }
        screen.get().showProgress()
        val progress = ShadowDialog.getLatestDialog()
        assertTrue(progress.isShowing)
        screen.destroy()
        assertFalse(progress.isShowing)
        // a tab's own progress closes with it too
        val home = Robolectric.buildActivity(TeacherHomeActivity::class.java, Intent().putExtra("INDEX", 2)).setup()
        val tab = shown<HomeZlcc>(home.get())
        // The tab's loading dialog must close first, or getLatestDialog could return it instead of
        // the one shown next.
        waitUntil { !ShadowDialog.getLatestDialog().isShowing }
        tab.showProgress()
        val tabProgress = ShadowDialog.getLatestDialog()
        assertTrue(tabProgress.isShowing)
        home.destroy()
        assertFalse(tabProgress.isShowing)
    }

    @Test
    fun spotCheckWaitsForItsStartTime() {
        login("teacher01", "teach123", teacher = true)
        val f = tab<HomeZlcc>(2)
        // The row text is built with tomorrow's date, so the seeded spot check always lies in the
        // future whenever the test runs.
        val later = "开始时间：${LocalDate.now().plusDays(1)} 10:00:00"
        waitUntil { texts(f.recycleView).contains(later) }
        row(f.recycleView, later)!!.performClick()
        assertEquals("还没到指令抽查的开始时间！", toast())
        assertNull(started())
    }

    @Test
    fun profileValidationInTheOrderTheCodeChecks() {
        login("teacher01", "teach123", teacher = true)
        val before = server.store().user("T2001")
        val a = open(TeacherChangeInfoActivity::class.java)
        waitUntil { a.txt(R.id.zsxmEdt) == "赵明" }
        val certs = a.findViewById<ViewGroup>(R.id.zgzsContainerLay).let { c -> (0 until c.childCount).map { c.getChildAt(it) } }
        // the two certificates a subject teacher must have can't be deleted
        assertEquals(2, certs.count { it.txt(R.id.zsmcTxv).toString() in listOf("教师资格证", "职业资格证") && it.findViewById<View>(R.id.deleteBtn).visibility == View.GONE })
        // The faults below pile up without being undone, so each new message shows which check
        // runs first. The order traced is certificates, then user name, district, phone and email.
        fun save(): String? { click(a, R.id.saveBtn); return toast() }
        a.findViewById<EditText>(R.id.emailEdt).setText("zhao@mail")
        assertEquals("请填写正确的邮箱！", save())
        // a domain with a subdomain, a hyphen and a two-part suffix passes, so the (offline) save runs
        a.findViewById<EditText>(R.id.emailEdt).setText("zhao@mail.km-school.edu.cn")
        // Offline, the save fails with "修改失败", which shows that this address got past the email
        // check.
        offline { click(a, R.id.saveBtn); waitUntil { toast() == "修改失败" } }
        a.findViewById<EditText>(R.id.sjhmEdt).setText("1390000")
        assertEquals("请填写正确的手机号！", save())
        click(a, R.id.cityLay)
        // Choosing a city leaves the district unset, so the save now stops at the district check.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1)
        assertEquals("请选择所属区/县！", save())
        a.findViewById<EditText>(R.id.yhmEdt).setText("")
        assertEquals("请输入用户名！", save())
        // An added certificate row starts empty, which is enough to fail the certificate check.
        click(a, R.id.addZsBtn)
        assertEquals("请完善资格证书信息！", save())
        assertFalse(a.isFinishing)
        // No save reached the server, so the teacher's stored record equals the one read before.
        assertEquals(before, server.store().user("T2001"))
    }
}
