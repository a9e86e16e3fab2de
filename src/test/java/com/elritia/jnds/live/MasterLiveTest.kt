/*
 * Covers a master's live rooms: the live detail for rooms R001, R002 and R004, the live screen
 * reached from R001's detail, and a replay's detail screen. The detail helper waits until the
 * title is filled. The watch helper clicks watchTxv, launches the intent it started, and waits
 * until the view model reports isLiving. Screenless Peers join room 20001 as the master and as
 * another student. They send type-coded LiveChartBean messages and record what reaches them, so
 * the tests check both what the screen shows and what it sends.
 */
package com.elritia.jnds.live

import android.content.DialogInterface.BUTTON_POSITIVE
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import cn.jzvd.Jzvd
import com.elritia.jnds.R
import com.elritia.jnds.app.DsqLiveActivity
import com.elritia.jnds.app.LiveDetailActivity
import com.elritia.jnds.app.LiveReviewDetailActivity
import com.elritia.jnds.app.LoginActivity
import com.elritia.jnds.base.toJson
import com.elritia.jnds.beans.LiveChartBean
import com.elritia.jnds.utils.Global
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File

class MasterLiveTest : LiveTest() {

    private fun detail(room: String) =
        launch(LiveDetailActivity::class.java, Intent().putExtra("MASTER_ID", "M001").putExtra("ROOM_ID", room)).get()
            .also { a -> waitUntil { a.v<TextView>(R.id.titleTxv).text.isNotEmpty() } }

    /** The room's live screen, opened from its detail's "立即观看". */
    private fun watch(): DsqLiveActivity {
        val d = detail("R001")
        d.v<View>(R.id.watchTxv).performClick()
        return launch(DsqLiveActivity::class.java, started()).get().also { waitUntil { data(it).isLiving } }
    }

    /** S36: a master's live detail shows the live and its attachment, which downloads and then opens. */
    @Test
    fun liveDetailWithAttachment() {
        login("zhangsan", "123456")
        // Deletes any cached copy first, so the first click has to download the attachment.
        val file = File(Global.cacheDir, "D001.txt").also { it.delete() }
        val a = detail("R001")
        assertEquals("配电箱安装实操直播", a.v<TextView>(R.id.titleTxv).text)
        assertEquals("杨建国  高级技师", a.v<TextView>(R.id.infoTxv).text)
        assertEquals(View.VISIBLE, a.v<View>(R.id.watchTxv).visibility)
        val attach = a.v<ViewGroup>(R.id.attachLay).getChildAt(0)
        assertEquals("配电箱安装要点.txt", attach.findViewById<TextView>(R.id.titleTxv).text)
        attach.performClick()
        waitUntil { file.exists() }
        // The downloaded file must match the stored object's content read as text.
        assertEquals(String(server.store().cosObject("jnds-files/docs/d001.txt")), file.readText())
        // With the file now present, a second click opens it in an ACTION_VIEW intent whose URI
        // uses the app's fileProvider authority.
        attach.performClick()
        val view = started()
        assertEquals(Intent.ACTION_VIEW, view.action)
        assertEquals(a.packageName + ".fileProvider", view.data!!.authority)
    }

    /** S37: a student watches a master's live: comments, gets on the mic at the master's yes, gets off, leaves. */
    @Test
    fun watchMasterLive() {
        login("zhangsan", "123456")
        // The master Peer joins room 20001 before the student screen opens, so it receives
        // everything the student sends.
        val master = Peer("teacher_M001", 20001, true)
        val live = watch()
        assertEquals("杨建国", live.v<TextView>(R.id.userNameTxv).text)
        live.v<View>(R.id.msgBtn).performClick()
        live.v<EditText>(R.id.questionEdt).setText("讲得好")
        live.v<View>(R.id.commitBtn).performClick()
        // The comment reaches the master as group type 1, carrying the text.
        waitUntil { "group student_S1001 1 讲得好" in master.events }
        assertTrue("讲得好" in texts(live.v(R.id.recyclerView)))
        live.v<View>(R.id.joinToLiveBtn).performClick()
        assertEquals("发送申请成功！", toast())
        // The mic request reaches the master as one-to-one type 5.
        waitUntil { "one student_S1001 5" in master.events }
        // Type 6 from the master puts the student on the mic, which the master sees as an audio
        // join.
        master.edu.sendToOneMessage("student_S1001", msg(6, "teacher_M001"))
        waitUntil { "mic on student_S1001" in master.events }
        assertEquals(View.VISIBLE, live.v<View>(R.id.lmLay).visibility)
        assertEquals("张三", live.v<TextView>(R.id.lmNameTxv).text)
        live.v<View>(R.id.lmLay).performClick()
        assertEquals("确认退出连麦？", message(dialog))
        click(dialog, BUTTON_POSITIVE)
        waitUntil { "mic off student_S1001" in master.events }
        assertEquals(View.GONE, live.v<View>(R.id.lmLay).visibility)
        live.onBackPressed()
        assertTrue(live.isFinishing)
        // Leaving sends group type 13 with no text.
        waitUntil { "group student_S1001 13 null" in master.events }
    }

    /** S38: a replay plays with its master's circle and play count; its button follows and unfollows the master. */
    @Test
    fun replayFollowsMaster() {
        login("zhangsan", "123456")
        val c = launch(LiveReviewDetailActivity::class.java, Intent().putExtra("ID", "RV002"))
        val a = c.get()
        waitUntil { a.v<TextView>(R.id.titleTxv).text.isNotEmpty() }
        // the replay stops playing while the screen is paused
        val playing = listOf(Jzvd.STATE_PREPARING, Jzvd.STATE_PLAYING)
        assertTrue(Jzvd.CURRENT_JZVD!!.state in playing)
        c.pause()
        // Uses ?. because CURRENT_JZVD may be null once playback stops.
        assertFalse(Jzvd.CURRENT_JZVD?.state in playing)
        c.resume()
        assertEquals("家庭电路排障（回放）", a.v<TextView>(R.id.titleTxv).text)
        assertEquals("杨建国的圈子", a.v<TextView>(R.id.circleNameTxv).text)
        // The expected count is read from the store rather than fixed, so it follows whatever the
        // seed holds.
        val plays = server.store().table("reviews").first { it["bizCode"].asText() == "RV002" }["playCount"].asInt()
        assertEquals("${plays}播放", a.v<TextView>(R.id.msgTxv).text)
        fun follows() = server.store().table("follows").any { it["userCode"].asText() == "S1001" && it["masterCode"].asText() == "M001" }
        val gz = a.v<TextView>(R.id.gzBtn)
        // The seed already follows the master, so the clicks give off, on, off, each checked in
        // both the button text and the follows table.
        for (follow in listOf(false, true, false)) {
            gz.performClick()
            waitUntil { gz.text == if (follow) "取消关注" else "添加关注" }
            assertEquals(follow, follows())
        }
    }

    /** A live detail needs a login, and shows a countdown before the start and "ended" after. */
    @Test
    fun liveDetailStates() {
        // Without a login the detail shows 请先登录！ and starts LoginActivity.
        val out = launch(LiveDetailActivity::class.java, Intent().putExtra("ROOM_ID", "R001")).get()
        assertEquals("请先登录！", toast())
        assertEquals(LoginActivity::class.java.name, shadowOf(out).nextStartedActivity.component!!.className)
        login("zhangsan", "123456")
        val soon = detail("R002")
        assertEquals(View.VISIBLE, soon.v<View>(R.id.djsLay).visibility)
        // Only the format is checked, since the countdown's values depend on the clock.
        assertTrue(soon.v<TextView>(R.id.djsTimeTxv).text.matches(Regex("\\d+ 天 \\d+ 时 \\d+ 分 \\d+ 秒")))
        assertEquals(View.GONE, soon.v<View>(R.id.watchTxv).visibility)
        val over = detail("R004")
        assertEquals(View.VISIBLE, over.v<View>(R.id.finishTxv).visibility)
        assertEquals(View.GONE, over.v<View>(R.id.watchTxv).visibility)
    }

    /**
     * What the master-live screen acts on: orders only from its master, an invitation only while off
     * the mic; other students' mic notices and the viewer count; no live data, no screen.
     */
    @Test
    fun masterLiveRules() {
        login("zhangsan", "123456")
        val master = Peer("teacher_M001", 20001, true)
        val other = Peer("student_S1003", 20001)
        val live = watch()
        val before = dialog
        other.edu.sendToOneMessage("student_S1001", msg(2, "student_S1003"))
        waitUntil { true }
        // A type-2 invitation from another student opens no dialog.
        assertTrue(dialog === before)
        master.edu.sendToOneMessage("student_S1001", msg(2, "teacher_M001"))
        waitUntil { dialog !== before }
        val invite = dialog
        click(invite, BUTTON_POSITIVE)
        // Accepting turns the student's audio on, and notifies the master with one-to-one type 3
        // and the room with group type 9.
        waitUntil { data(live).tEduBuild.isAudioOpen }
        waitUntil { "one student_S1001 3" in master.events && "group student_S1001 9 null" in other.events }
        master.edu.sendToOneMessage("student_S1001", msg(2, "teacher_M001"))
        waitUntil { true }
        // A second invitation while on the mic is ignored: the latest dialog is still the accepted
        // one.
        assertTrue(dialog === invite)
        // Type 8 from the master takes the student off the mic and hides lmLay.
        master.edu.sendToOneMessage("student_S1001", msg(8, "teacher_M001"))
        waitUntil { !data(live).tEduBuild.isAudioOpen }
        assertEquals(View.GONE, live.v<View>(R.id.lmLay).visibility)
        // Group types 9 and 10 from another student show and then hide that student's name in
        // lmLay; clicking it meanwhile opens no dialog.
        other.edu.sendGroupMessage(msg(9, "王五"))
        waitUntil { live.v<View>(R.id.lmLay).visibility == View.VISIBLE }
        assertEquals("王五", live.v<TextView>(R.id.lmNameTxv).text)
        live.v<View>(R.id.lmLay).performClick()
        assertTrue(dialog === invite)
        other.edu.sendGroupMessage(msg(10, "王五"))
        waitUntil { live.v<View>(R.id.lmLay).visibility == View.GONE }
        // Type 21 carries the viewer count in user_count, shown as 观看人数：36.
        master.edu.sendGroupMessage(toJson(LiveChartBean().apply { type = 21; user_count = "36" }))
        waitUntil { live.v<TextView>(R.id.roomTxv).text == "观看人数：36" }
        // muted by the master, the student's comment is not sent; unmuted, it is
        master.edu.sendToOneMessage("student_S1001", msg(11, "teacher_M001"))
        waitUntil { data(live).currentJY }
        live.v<View>(R.id.msgBtn).performClick()
        live.v<EditText>(R.id.questionEdt).setText("我要说话")
        // Clears earlier toasts so that toast() reads the one raised by this commit.
        ShadowToast.reset()
        live.v<View>(R.id.commitBtn).performClick()
        waitUntil { true }
        assertEquals("被老师禁言了！", toast())
        assertFalse(master.events.any { it.startsWith("group student_S1001 1 ") })
        master.edu.sendToOneMessage("student_S1001", msg(12, "teacher_M001"))
        waitUntil { !data(live).currentJY }
        live.v<View>(R.id.msgBtn).performClick()
        // The text is still in questionEdt, so committing again sends it now that the mute is
        // lifted.
        live.v<View>(R.id.commitBtn).performClick()
        waitUntil { "group student_S1001 1 我要说话" in master.events }
        // An intent without extras shows 数据传入异常！ and finishes the screen.
        val bad = launch(DsqLiveActivity::class.java, Intent())
        assertEquals("数据传入异常！", toast())
        assertTrue(bad.get().isFinishing)
    }
}
