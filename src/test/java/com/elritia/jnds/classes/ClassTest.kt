package com.elritia.jnds.classes

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import cn.jzvd.JzvdStd
import com.elritia.jnds.AppTest
import com.elritia.jnds.R
import com.elritia.jnds.app.ClassLiveActivity
import com.elritia.jnds.app.MyClassActivity
import com.elritia.jnds.app.VideoPlayerActivity
import com.elritia.jnds.app.teacher.MyClassDetailActivity
import com.elritia.jnds.base.BaseListFragment
import com.elritia.jnds.base.toTime
import com.elritia.jnds.biz.LiveRoomBiz
import com.elritia.jnds.fragments.MyClassFragment_Live
import com.elritia.jnds.fragments.teacher.MyClass_LiveList
import org.junit.Assert.*
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

class ClassTest : AppTest() {
    private inline fun <reified F : BaseListFragment<*>> FragmentActivity.list(rows: Int): RecyclerView {
        var l: RecyclerView? = null
        waitUntil { l = supportFragmentManager.fragments.filterIsInstance<F>().firstOrNull()?.view?.findViewById(R.id.recycleView); l?.adapter?.itemCount == rows }
        return l!!
    }

    private fun started(a: android.app.Activity, cls: Class<*>): Intent =
        shadowOf(a).nextStartedActivity.also { assertEquals(cls.name, it.component!!.className) }

    private fun day(plus: Int) = (System.currentTimeMillis() + plus * 86400000L).toTime("yyyy-MM-dd")

    /** S21: my classes; a class with a live room offers to enter it, a row opens the class (J8). */
    @Test
    fun s21_myClassesAndEnterLive() {
        login()
        val a = Robolectric.buildActivity(MyClassActivity::class.java).setup().get()
        val row = a.list<com.elritia.jnds.fragments.MyClassFragment_Class>(1).row(0)
        assertEquals("电工初级培训班", row.findViewById<TextView>(R.id.item_tv1).text)
        assertEquals("昆明市职业技能培训中心", row.findViewById<TextView>(R.id.item_tv3).text)
        row.findViewById<View>(R.id.startBtn).performClick()
        started(a, ClassLiveActivity::class.java).let {
            assertEquals("L002", it.getStringExtra("ROOM_ID")); assertEquals("C001", it.getStringExtra("CLASS_ID"))
        }
        row.performClick()
        assertEquals("C001", started(a, MyClassDetailActivity::class.java).getStringExtra("ID"))
    }

    /** S22: my class replays under date headers; a row plays the replay. */
    @Test
    fun s22_myReplays() {
        login()
        val a = Robolectric.buildActivity(MyClassActivity::class.java).setup().get()
        a.findViewById<View>(R.id.zbRB).performClick()
        val list = a.list<MyClassFragment_Live>(2)
        assertEquals(day(-3), list.row(0).findViewById<TextView>(R.id.groupNameTxv).text)
        assertEquals("安全用电基础", list.row(1).findViewById<TextView>(R.id.titleTxv).text)
        list.row(1).performClick()
        started(a, VideoPlayerActivity::class.java).let {
            assertTrue(it.getStringExtra("URL")!!.endsWith("/video/l001.mp4")); assertEquals("安全用电基础", it.getStringExtra("TITLE"))
        }
    }

    /** J8 (teacher here; S21 opens it for a student): class detail text, its lives, a replay plays. */
    @Test
    fun j8_classDetailAndLives() {
        login("teacher01", "teach123", teacher = true)
        val a = Robolectric.buildActivity(MyClassDetailActivity::class.java, Intent().putExtra("ID", "C001")).setup().get()
        waitUntil { a.findViewById<TextView>(R.id.infoTxv)?.text?.isNotEmpty() == true }
        val info = a.findViewById<TextView>(R.id.infoTxv).text.toString()
        assertTrue(info, info.startsWith("培训名称：电工初级培训班") && info.contains("培训机构：昆明市职业技能培训中心") && info.contains("班级人数：2人"))
        a.findViewById<View>(R.id.zbRB).performClick()
        val list = a.list<MyClass_LiveList>(2)
        assertEquals("低压电器识别", list.row(0).findViewById<TextView>(R.id.item_tv1).text)
        assertFalse(list.row(0).findViewById<View>(R.id.startBtn).isEnabled)
        assertEquals("讲师：赵明", list.row(1).findViewById<TextView>(R.id.item_tv2).text)
        list.row(1).findViewById<View>(R.id.startBtn).performClick()
        val play = started(a, VideoPlayerActivity::class.java)
        val p = Robolectric.buildActivity(VideoPlayerActivity::class.java, play).setup()
        val jz = p.get().findViewById<JzvdStd>(R.id.jzvdStd)
        assertEquals(play.getStringExtra("URL"), jz.jzDataSource.currentUrl.toString())
        assertEquals("安全用电基础", jz.titleTextView.text)
        p.destroy()
    }

    /** Failures close the screens; a replay finished today is headed "今天". */
    @Test
    fun classRules() {
        login()
        Robolectric.buildActivity(MyClassDetailActivity::class.java, Intent().putExtra("ID", "C999")).setup().get().let { waitUntil { it.isFinishing } }
        assertEquals("加载失败！", ShadowToast.getTextOfLatestToast())
        assertTrue(Robolectric.buildActivity(VideoPlayerActivity::class.java).setup().get().isFinishing)
        assertEquals("播放地址错误！", ShadowToast.getTextOfLatestToast())

        login("teacher01", "teach123", teacher = true)
        LiveRoomBiz.updateLiveStatus("L002", "2", "0")
        try {
            login()
            val a = Robolectric.buildActivity(MyClassActivity::class.java).setup().get()
            a.findViewById<View>(R.id.zbRB).performClick()
            assertEquals("今天", a.list<MyClassFragment_Live>(4).row(0).findViewById<TextView>(R.id.groupNameTxv).text)
        } finally {
            login("teacher01", "teach123", teacher = true)
            LiveRoomBiz.updateLiveStatus("L002", "0", "0")
        }
    }
}
