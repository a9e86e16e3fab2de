/*
 * Tests the online live list and the live detail screen, whose discussion runs over an IM group.
 * imPeer signs a second TIMManager into the same group and collects the text of each message it
 * gets, so the screen's sends can be read on the other side. TIMManager.send posts as that peer,
 * so the test can check what the screen receives. The screen's IMData is read through im, and the
 * tests wait on its joinRoomSuccess, liveItem and chartList. Tests destroy their controllers and
 * log their peers out before they end.
 */
package com.elritia.jnds.classes

import android.content.Intent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.*
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.RecyclerView
import cn.jzvd.JzvdStd
import com.elritia.jnds.AppTest
import com.elritia.jnds.R
import com.elritia.jnds.app.SYLiveDetailActivity
import com.elritia.jnds.app.SYLiveListActivity
import com.elritia.jnds.base.toJson
import com.elritia.jnds.beans.IMData
import com.elritia.jnds.beans.LiveChartBean
import com.tencent.imsdk.*
import org.junit.Assert.*
import org.junit.Test
import org.robolectric.Robolectric

class OnlineLiveTest : AppTest() {
    /**
     * Returns the controller rather than the activity so tests can destroy the screen partway
     * through.
     */
    private fun detail(id: String) =
        Robolectric.buildActivity(SYLiveDetailActivity::class.java, Intent().putExtra("ID", id)).setup()

    /**
     * ViewModelProviders.of(this) scopes to the activity, so this is the same IMData instance the
     * screen fills.
     */
    private val SYLiveDetailActivity.im get() = ViewModelProviders.of(this).get(IMData::class.java)
    /**
     * Any SDK error fails the test with the SDK's message.
     */
    private val ok = object : TIMCallBack { override fun onError(c: Int, d: String) = fail(d); override fun onSuccess() {} }

    /** Another user on this machine in the live's IM group; collects the texts it receives. */
    private fun imPeer(user: String, group: String, got: MutableList<String>): TIMManager {
        val m = TIMManager()
        m.login(user, "sig", ok)
        TIMGroupManager.getInstance(m).applyJoinGroup(group, "", ok)
        // Element 0 of each message is cast to a text element, so a message whose first element is
        // not text would throw here.
        m.addMessageListener { l -> l!!.forEach { got.add((it.getElement(0) as TIMTextElem).text) }; true }
        return m
    }

    /** Opens the discussion tab; returns its message box. */
    private fun SYLiveDetailActivity.discuss(): EditText {
        findViewById<View>(R.id.tlqRB).performClick()
        waitUntil { findViewById<EditText>(R.id.messageEdt) != null }
        return findViewById(R.id.messageEdt)
    }

    /**
     * Sets the text, then fires the keyboard's send action, as pressing send would.
     */
    private fun EditText.send(text: String) { setText(text); onEditorAction(EditorInfo.IME_ACTION_SEND) }

    /**
     * The message carries one text element; a send error fails the test.
     */
    private fun TIMManager.send(group: String, text: String) =
        getConversation(TIMConversationType.Group, group).sendMessage(TIMMessage().apply { addElement(TIMTextElem().apply { this.text = text }) },
            object : TIMValueCallBack<TIMMessage> { override fun onSuccess(p0: TIMMessage?) {}; override fun onError(p0: Int, p1: String?) = fail(p1) })

    /** S24: the online live list by type, each row's status label, a tap opens the live. */
    @Test
    fun s24_liveList() {
        val a = open(SYLiveListActivity::class.java)
        val list = a.findViewById<RecyclerView>(R.id.recycleView)
        waitUntil { list.adapter!!.itemCount == 1 }
        assertEquals("漏电保护器选型", list.row(0).txt(R.id.tv_title))
        assertEquals("即将直播", list.row(0).txt(R.id.statusTxv))
        // The third type tab lists two lives, and its first row opens as R003.
        a.findViewById<RadioGroup>(R.id.typeRb).getChildAt(2).performClick()
        waitUntil { list.adapter!!.itemCount == 2 }
        assertEquals("汽锅鸡制作", list.row(0).txt(R.id.tv_title))
        assertEquals("直播回看", list.row(1).txt(R.id.statusTxv))
        list.row(0).performClick()
        assertEquals("R003", started().also { assertEquals(SYLiveDetailActivity::class.java.name, it.component!!.className) }.getStringExtra("ID"))
    }

    /** S25: a running live plays its stream, shows its info, and its discussion talks with the group. */
    @Test
    fun s25_watchLiveAndDiscuss() {
        login()
        val got = mutableListOf<String>()
        val teacher = imPeer("teacher_T2001", "20001", got)
        val c = detail("R001")
        val a = c.get()
        val im = a.im
        // The test waits for both the discussion tab to show and the IM join to finish before any
        // message is sent.
        waitUntil { a.findViewById<View>(R.id.tlqRB).visibility == View.VISIBLE && im.joinRoomSuccess }
        val player = a.findViewById<JzvdStd>(R.id.jzvdStd)
        assertTrue(player.jzDataSource.currentUrl.toString().endsWith("/cos/jnds-files/live/r001.m3u8"))
        // The live stream's progress bar is hidden, unlike the replay's in s25_rules.
        assertEquals(View.INVISIBLE, player.progressBar.visibility)
        assertEquals("配电箱安装实操直播", a.txt(R.id.titleTxv))
        assertTrue(a.txt(R.id.infoTxv).startsWith("主持人：杨建国\n观看人数: 35"))

        val edit = a.discuss()
        edit.send("老师好")
        // The peer receives exactly one message, a JSON chat bean whose message is the typed text;
        // the box is then cleared.
        assertEquals("老师好", LiveChartBean.from(got.single())!!.message)
        assertEquals("", edit.text.toString())

        teacher.send("20001", LiveChartBean().apply { type = 1; message = "同学们好"; fromUserName = "赵明" }.toJson())
        // The list counts the screen's own message and the teacher's, so it reaches two.
        waitUntil { im.chartList.size == 2 }
        val row = a.findViewById<RecyclerView>(R.id.recycleView).row(0)
        assertEquals("同学们好", row.txt(R.id.messageTxv))
        // The type 1 message is shown with the teacher tag.
        assertEquals(View.VISIBLE, row.findViewById<View>(R.id.teacherTag).visibility)
        c.destroy()
        teacher.send("20001", "{\"msgType\":1,\"msg\":\"走了吗\"}")
        // After destroy the old list stays at two, so the closed screen no longer takes in group
        // messages.
        assertEquals(2, im.chartList.size)
        // watched again: the message reaches the new screen only, not the closed one
        val again = detail("R001")
        waitUntil { again.get().im.joinRoomSuccess }
        teacher.send("20001", LiveChartBean().apply { type = 1; message = "欢迎回来" }.toJson())
        waitUntil { again.get().im.chartList.size == 1 }
        assertEquals(2, im.chartList.size)
        again.destroy()
        teacher.logout(ok)
    }

    /** Login needed; a replay has no discussion and plays its video with seek bar; blank and failed sends. */
    @Test
    fun s25_rules() {
        detail("R003").get().let { assertTrue(it.isFinishing) }
        assertEquals("请先登录！", toast())
        login()
        val replay = detail("R003")
        waitUntil { replay.get().im.liveItem != null }
        assertEquals(View.GONE, replay.get().findViewById<View>(R.id.tlqRB).visibility)
        val player = replay.get().findViewById<JzvdStd>(R.id.jzvdStd)
        assertTrue(player.jzDataSource.currentUrl.toString().endsWith("/video/rv001.mp4"))
        assertNotEquals(View.INVISIBLE, player.progressBar.visibility)
        replay.destroy()

        val got = mutableListOf<String>()
        val peer = imPeer("student_S1003", "20001", got)
        val c = detail("R001")
        val a = c.get()
        waitUntil { a.im.joinRoomSuccess }
        val edit = a.discuss()
        // A blank message is not sent to the group.
        edit.send("   ")
        assertTrue(got.isEmpty())
        // the same student signs in on another device: this one is offline and its sends fail
        val other = TIMManager().apply { login("student_S1001", "sig", ok) }
        edit.send("在吗")
        assertEquals("发送失败！", toast())
        // The failed send reaches neither the peer nor the screen's own list.
        assertTrue(got.isEmpty() && a.im.chartList.isEmpty())
        c.destroy()
        peer.logout(ok)
        other.logout(ok)

        detail("R999").get().let { a2 -> waitUntil { a2.isFinishing } }
        assertEquals("获取详情失败！", toast())
    }
}
