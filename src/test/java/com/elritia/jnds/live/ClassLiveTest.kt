/*
 * Runs class-live scenarios for room L002 of class C001, with a teacher screen and a student
 * screen open in the same process. Each test opens the teacher first and then the student. It acts
 * through buttons in the pop-up control view or the tabbed fragments, then waits for toasts,
 * dialogs, icons or either side's CLiveData view model to change. Both screens share one login
 * state, so a test logs in as the teacher again before the teacher sends a message or leaves.
 * Every test that opens a teacher ends with closeTeacher, which waits for the live to be reported
 * ended and puts the seed status back.
 */
package com.elritia.jnds.live

import android.content.DialogInterface.BUTTON_NEGATIVE
import android.content.DialogInterface.BUTTON_POSITIVE
import android.content.Intent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.elritia.jnds.R
import com.elritia.jnds.app.ClassLiveActivity
import com.elritia.jnds.app.VideoPlayerActivity
import com.elritia.jnds.fragments.live.DiscussFragment
import com.elritia.jnds.fragments.live.ReviewListFragment
import com.elritia.jnds.fragments.live.StudentManagerFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class ClassLiveTest : LiveTest() {

    /**
     * Ids such as voiceImg are looked up only inside livePopView, so a view with the same id
     * elsewhere on the screen is not picked up.
     */
    private fun ClassLiveActivity.pop(id: Int): View = v<View>(R.id.livePopView).findViewById(id)
    private fun ClassLiveActivity.tab(c: Class<*>): View {
        // Only StudentManagerFragment has its own radio button; any other class goes through
        // zblbRB, so asking for a fragment that tab does not show fails in first with
        // NoSuchElementException.
        v<View>(if (c == StudentManagerFragment::class.java) R.id.xyglRB else R.id.zblbRB).performClick()
        waitUntil { true }
        // Lays the screen out after switching tabs, so the fragment's list has bound rows before
        // the test reads them.
        layout()
        return supportFragmentManager.fragments.first { c.isInstance(it) }.requireView()
    }
    /**
     * Takes the first DiscussFragment the activity holds; requireView throws if that fragment has
     * no view yet.
     */
    private fun discuss(a: FragmentActivity) = a.supportFragmentManager.fragments.first { it is DiscussFragment }.requireView()

    /** T5: the teacher's join reports the live on ("1"); mic and camera switch; leaving reports it ended. */
    @Test
    fun teacherHostsClassLive() {
        val t = teacher()
        assertEquals("加入直播成功！", toast())
        assertEquals("低压电器识别", t.v<TextView>(R.id.titleLiveTxv).text)
        assertEquals(View.VISIBLE, t.v<View>(R.id.xyglRB).visibility)
        assertEquals(R.drawable.icon_live_mic, icon(t.pop(R.id.voiceImg)))
        t.pop(R.id.voiceImg).performClick()
        assertEquals(R.drawable.icon_live_mic_fb, icon(t.pop(R.id.voiceImg)))
        // Both the icon and the TEduBuild audio flag are checked, so the click must change the SDK
        // state and not only the picture.
        assertFalse(data(t).tEduBuild.isAudioOpen())
        t.pop(R.id.playImg).performClick()
        assertEquals(R.drawable.icon_live_play, icon(t.pop(R.id.playImg)))
        assertFalse(data(t).tEduBuild.isVideoOpen())
        val rows = t.tab(StudentManagerFragment::class.java)
        assertTrue(texts(rows).containsAll(listOf("张三", "王五")))
        // Back only finishes the screen here; closeTeacher then destroys it and waits for the
        // status to become 2.
        t.onBackPressed()
        assertTrue(t.isFinishing)
        closeTeacher(t)
    }

    /** S23: a student joins; the teacher sees the student online; the teacher leaving closes the room. */
    @Test
    fun studentAttendsClassLive() {
        val t = teacher()
        val s = student()
        // Students get no student-management tab, and their mic starts off.
        assertEquals(View.GONE, s.v<View>(R.id.xyglRB).visibility)
        assertEquals(R.drawable.icon_live_mic_fb, icon(s.pop(R.id.voiceImg)))
        val name = row(t.tab(StudentManagerFragment::class.java), "张三")!!.findViewById<TextView>(R.id.nameTxv)
        // The student's name is drawn in colorPrimary in the teacher's list once the student is
        // online.
        assertEquals(t.resources.getColor(R.color.colorPrimary), name.currentTextColor)
        // Switches the shared login back to the teacher before the teacher leaves.
        login("teacher01", "teach123", true)
        t.onBackPressed()
        waitUntil { s.isFinishing }
        // The student screen finishes by itself after the teacher leaves, and says the room
        // closed.
        assertEquals("房间关闭！", toast())
        closeTeacher(t)
    }

    /** T6: a student's mic request reaches the teacher, who refuses it, then agrees. */
    @Test
    fun teacherAnswersMicRequest() {
        val t = teacher()
        val s = student()
        s.pop(R.id.voiceImg).performClick()
        assertEquals("连麦申请发送成功！", toast())
        waitUntil { dialog != null }
        assertEquals("来自张三的连麦申请！", message(dialog))
        // Keeps the refused dialog so that the second request can be recognised as a new dialog by
        // identity.
        val first = dialog
        click(first, BUTTON_NEGATIVE)
        waitUntil { toast() == "老师拒绝了你的连麦申请！" }
        s.pop(R.id.voiceImg).performClick()
        waitUntil { dialog !== first }
        click(dialog, BUTTON_POSITIVE)
        waitUntil { toast() == "连麦成功！" }
        assertEquals(R.drawable.icon_live_mic, icon(s.pop(R.id.voiceImg)))
        // The student's id enters the teacher's onVoiceList only after the agreement, and clicking
        // the mic again takes it out.
        waitUntil { "student_S1001" in data(t).onVoiceList }
        s.pop(R.id.voiceImg).performClick()
        assertEquals("已取消连麦！", toast())
        waitUntil { "student_S1001" !in data(t).onVoiceList }
        closeTeacher(t)
    }

    /** T7: the teacher invites a student to the mic from the student list, then takes the mic away. */
    @Test
    fun teacherInvitesAndDropsMic() {
        val t = teacher()
        val s = student()
        val rows = t.tab(StudentManagerFragment::class.java)
        fun mic() = row(rows, "张三")!!.findViewById<View>(R.id.lmImg)
        assertEquals(R.drawable.icon_live_mic_off, icon(mic()))
        mic().performClick()
        assertEquals("连麦邀请已发送！", toast())
        waitUntil { dialog != null }
        assertEquals("老师邀请你连麦，是否接受？", message(dialog))
        click(dialog, BUTTON_POSITIVE)
        waitUntil { toast() == "连麦成功！" }
        // Each poll lays out the teacher screen again, so the row shows its current icon rather
        // than a stale one.
        waitUntil { t.layout(); icon(mic()) == R.drawable.icon_live_mic_on }
        mic().performClick()
        waitUntil { toast() == "老师已取消连麦！" }
        assertFalse(data(s).tEduBuild.isAudioOpen())
        waitUntil { t.layout(); icon(mic()) == R.drawable.icon_live_mic_off }
        closeTeacher(t)
    }

    /** T8: the teacher mutes a student (chat input off), then unmutes. */
    @Test
    fun teacherMutesAndUnmutes() {
        val t = teacher()
        val s = student()
        val rows = t.tab(StudentManagerFragment::class.java)
        fun jy() = row(rows, "张三")!!.findViewById<View>(R.id.jyImg)
        // The student's chat input is where muting shows: it is disabled while muted and enabled
        // again afterwards.
        val input = discuss(s).findViewById<EditText>(R.id.messageEdt)
        jy().performClick()
        waitUntil { toast() == "被老师禁言了！" }
        assertFalse(input.isEnabled)
        t.layout()
        assertEquals(R.drawable.icon_live_jy2_on, icon(jy()))
        jy().performClick()
        waitUntil { toast() == "可以讨论了！" }
        assertTrue(input.isEnabled)
        t.layout()
        assertEquals(R.drawable.icon_live_jy2_off, icon(jy()))
        closeTeacher(t)
    }

    /** J9: chat goes to everyone in the room; the teacher's lines carry the teacher tag; blanks are not sent. */
    @Test
    fun chatInClassLive() {
        val t = teacher()
        val s = student()
        fun send(a: FragmentActivity, text: String) = discuss(a).findViewById<EditText>(R.id.messageEdt).run {
            setText(text)
            onEditorAction(EditorInfo.IME_ACTION_SEND)
        }
        send(s, "老师好")
        // The blank message is not sent, so the teacher's chat list reaches 1 rather than 2.
        send(s, "   ")
        waitUntil { data(t).chartList.size == 1 }
        login("teacher01", "teach123", true)
        send(t, "同学们好")
        waitUntil { data(s).chartList.size == 2 && data(t).chartList.size == 2 }
        t.layout()
        // Empty texts and the tag label are filtered out, so only message and sender texts are
        // compared, in row order.
        assertEquals(listOf("同学们好", "张三", "老师好"), texts(discuss(t).findViewById(R.id.recycleView)).filter { it.isNotEmpty() && it != "老师" })
        // On the student side, the teacher's chat line shows the teacher tag; on the teacher side,
        // the student's line hides it.
        val line = row(s.v(R.id.fragment_container), "赵明")!!
        assertEquals(View.VISIBLE, line.findViewById<View>(R.id.teacherTag).visibility)
        assertEquals(View.GONE, row(t.v(R.id.fragment_container), "张三")!!.findViewById<View>(R.id.teacherTag).visibility)
        closeTeacher(t)
    }

    /** J10: the room's tab of past lives lists the class's finished lives and plays one. */
    @Test
    fun pastLivesInRoom() {
        val s = student()
        val list = s.tab(ReviewListFragment::class.java)
        // The review list fills after the tab opens, so each poll lays the screen out again before
        // looking for the row.
        waitUntil { s.layout(); row(list, "安全用电基础") != null }
        val item = row(list, "安全用电基础")!!
        assertEquals("讲师：赵明", item.findViewById<TextView>(R.id.item_tv2).text)
        // The live this room is running, shown as its title earlier, is not listed among the past
        // lives.
        assertTrue(row(list, "低压电器识别") == null)
        item.findViewById<View>(R.id.startBtn).performClick()
        val started = shadowOf(s).nextStartedActivity
        assertEquals(VideoPlayerActivity::class.java.name, started.component!!.className)
        // The played URL is the mock server's base URL followed by the stored video object path.
        assertEquals(server.baseUrl() + "/cos/jnds-files/video/l001.mp4", started.getStringExtra("URL"))
    }

    /**
     * What a student acts on: one-to-one orders only from this room's teacher and only while fresh
     * (60 s), never unparsable ones; a teacher answers only mic requests; leaving takes a student off
     * the teacher's online list; a room without ids does not open.
     */
    @Test
    fun messageRules() {
        val t = teacher()
        val s = student()
        val input = discuss(s).findViewById<EditText>(R.id.messageEdt)
        // A second, screenless student joins the same room in order to send orders the screens
        // must not act on.
        val other = Peer("student_S1003", 10002)
        // A type-11 order sent by a student is ignored.
        other.edu.sendToOneMessage("student_S1001", msg(11, "student_S1003"))
        // A teacher order stamped 61 s ago is outside the 60 s window and is ignored.
        data(t).tEduBuild.sendToOneMessage("student_S1001", msg(11, "teacher_T2001", time = System.currentTimeMillis() - 61000))
        // A body that is not chat JSON is ignored.
        data(t).tEduBuild.sendToOneMessage("student_S1001", "禁言")
        waitUntil { true }
        assertTrue(input.isEnabled)
        data(t).tEduBuild.sendToOneMessage("student_S1001", msg(11, "teacher_T2001"))
        // A fresh type-11 order from the teacher does disable the input, so the three earlier
        // messages were dropped because of their sender, age or format.
        waitUntil { !input.isEnabled }
        val before = dialog
        other.edu.sendToOneMessage("teacher_T2001", msg(2, "student_S1003"))
        waitUntil { true }
        // The teacher opens no dialog for a type-2 message from a student, but does open one for
        // type 5.
        assertTrue(dialog === before)
        other.edu.sendToOneMessage("teacher_T2001", msg(5, "student_S1003"))
        waitUntil { dialog !== before }
        assertTrue("student_S1003" in data(t).onLineList)
        s.onBackPressed()
        assertTrue(s.isFinishing)
        waitUntil { "student_S1001" !in data(t).onLineList }
        // The other peer saw exactly one group message of type 13: the one sent by the leaving
        // student, with a null text.
        assertEquals(listOf("group student_S1001 13 null"), other.events.filter { it.contains(" 13 ") })
        closeTeacher(t)
        // Without CLASS_ID the screen shows 参数错误！ and finishes itself.
        val bad = launch(ClassLiveActivity::class.java, Intent().putExtra("ROOM_ID", "L002"))
        assertEquals("参数错误！", toast())
        assertTrue(bad.get().isFinishing)
    }
}
