/*
 * Covers training classes for students and teachers: the class and replay lists, the teacher's
 * class detail with its lives, the public class page with its institution and course link, and the
 * join form with its pickers and photo uploads. list<F>() waits for the fragment of type F to show
 * a set number of rows, and day() gives a date string some days from now. photo() answers a
 * picture request with a local file, and jpeg() writes that file. Tests switch users with login()
 * as they go. classRules restores the live status it changes in a finally block, so the seed holds
 * for later tests.
 */
package com.elritia.jnds.classes

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.*
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import cn.jzvd.JzvdStd
import com.elritia.jnds.AppTest
import com.elritia.jnds.R
import com.elritia.jnds.app.*
import com.elritia.jnds.app.teacher.MyClassDetailActivity
import com.elritia.jnds.base.BaseListFragment
import com.elritia.jnds.base.toTime
import com.elritia.jnds.biz.InfoBiz
import com.elritia.jnds.biz.LiveRoomBiz
import com.elritia.jnds.fragments.MyClassFragment_Class
import com.elritia.jnds.fragments.MyClassFragment_Live
import com.elritia.jnds.fragments.teacher.MyClass_LiveList
import com.elritia.jnds.utils.Global
import com.elritia.jnds.views.StringPicker
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO
import org.junit.Assert.*
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.*

class ClassTest : AppTest() {
    private inline fun <reified F : BaseListFragment<*>> FragmentActivity.list(rows: Int): RecyclerView {
        var l: RecyclerView? = null
        // The fragment and its list are looked up again on each check because either may not exist
        // yet; the wait ends only when the adapter holds exactly rows items, so l is set when it
        // is returned.
        waitUntil { l = supportFragmentManager.fragments.filterIsInstance<F>().firstOrNull()?.view?.findViewById(R.id.recycleView); l?.adapter?.itemCount == rows }
        return l!!
    }

    private fun started(a: Activity, cls: Class<*>): Intent =
        started().also { assertEquals(cls.name, it.component!!.className) }

    // One day is taken as 86400000 ms, so day(-3) is the date three days before now, formatted
    // yyyy-MM-dd.
    private fun day(plus: Int) = (System.currentTimeMillis() + plus * 86400000L).toTime("yyyy-MM-dd")

    /** S21: my classes; a class with a live room offers to enter it, a row opens the class (J8). */
    @Test
    fun s21_myClassesAndEnterLive() {
        login()
        val a = open(MyClassActivity::class.java)
        val row = a.list<MyClassFragment_Class>(1).row(0)
        assertEquals("电工初级培训班", row.txt(R.id.item_tv1))
        assertEquals("昆明市职业技能培训中心", row.txt(R.id.item_tv3))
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
        val a = open(MyClassActivity::class.java)
        a.findViewById<View>(R.id.zbRB).performClick()
        val list = a.list<MyClassFragment_Live>(2)
        // Replays come under date headers, so the two rows are one header dated three days ago and
        // one replay.
        assertEquals(day(-3), list.row(0).txt(R.id.groupNameTxv))
        assertEquals("安全用电基础", list.row(1).txt(R.id.titleTxv))
        list.row(1).performClick()
        started(a, VideoPlayerActivity::class.java).let {
            assertTrue(it.getStringExtra("URL")!!.endsWith("/video/l001.mp4")); assertEquals("安全用电基础", it.getStringExtra("TITLE"))
        }
    }

    /** J8 (teacher here; S21 opens it for a student): class detail text, its lives, a replay plays. */
    @Test
    fun j8_classDetailAndLives() {
        login("teacher01", "teach123", teacher = true)
        val a = open(MyClassDetailActivity::class.java, Intent().putExtra("ID", "C001"))
        waitUntil { a.findViewById<TextView>(R.id.infoTxv)?.text?.isNotEmpty() == true }
        val info = a.txt(R.id.infoTxv)
        // The whole text is passed as the assertion's message so a mismatch shows what the screen
        // built.
        assertTrue(info, info.startsWith("培训名称：电工初级培训班") && info.contains("培训机构：昆明市职业技能培训中心") && info.contains("班级人数：2人"))
        a.findViewById<View>(R.id.zbRB).performClick()
        val list = a.list<MyClass_LiveList>(2)
        assertEquals("低压电器识别", list.row(0).txt(R.id.item_tv1))
        // The first live's start button is disabled; the second row, a replay, is the one tapped.
        assertFalse(list.row(0).findViewById<View>(R.id.startBtn).isEnabled)
        assertEquals("讲师：赵明", list.row(1).txt(R.id.item_tv2))
        list.row(1).findViewById<View>(R.id.startBtn).performClick()
        val play = started(a, VideoPlayerActivity::class.java)
        val p = Robolectric.buildActivity(VideoPlayerActivity::class.java, play).setup()
        val jz = p.get().findViewById<JzvdStd>(R.id.jzvdStd)
        // The player screen is built from the started intent to check that the player itself got
        // the URL and title, then destroyed.
        assertEquals(play.getStringExtra("URL"), jz.jzDataSource.currentUrl.toString())
        assertEquals("安全用电基础", jz.titleTextView.text)
        p.destroy()
    }

    /** Failures close the screens; a replay finished today is headed "今天". */
    @Test
    fun classRules() {
        login()
        open(MyClassDetailActivity::class.java, Intent().putExtra("ID", "C999")).let { waitUntil { it.isFinishing } }
        assertEquals("加载失败！", toast())
        // A player opened with no URL closes at once.
        assertTrue(open(VideoPlayerActivity::class.java).isFinishing)
        assertEquals("播放地址错误！", toast())

        login("teacher01", "teach123", teacher = true)
        // The status is changed under the teacher's login and the list is read under the
        // student's, hence the switching logins.
        LiveRoomBiz.updateLiveStatus("L002", "2", "0")
        try {
            login()
            val a = open(MyClassActivity::class.java)
            a.findViewById<View>(R.id.zbRB).performClick()
            // After the change the replay list holds four rows and its first header is the today
            // label rather than a date.
            assertEquals("今天", a.list<MyClassFragment_Live>(4).row(0).txt(R.id.groupNameTxv))
        } finally {
            login("teacher01", "teach123", teacher = true)
            // Runs even if an assertion fails, restoring L002's status so later tests see the
            // seeded lists.
            LiveRoomBiz.updateLiveStatus("L002", "0", "0")
        }
    }

    private fun detail(id: String?) = open(ClassDetailActivity::class.java, Intent().putExtra("ID", id))

    /** S9: a class and its institution; applying opens the form. */
    @Test
    fun s9_classAndInstitution() {
        login()
        val a = detail("C001")
        waitUntil { a.txt(R.id.bjNameTxv).isNotEmpty() }
        assertEquals("班级名称： 电工初级培训班", a.txt(R.id.bjNameTxv))
        // The institution panel stays hidden until the second tab of the radio group is chosen.
        assertEquals(View.GONE, a.findViewById<View>(R.id.jgInfoLay).visibility)
        a.findViewById<RadioGroup>(R.id.radioGroup).getChildAt(1).performClick()
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.jgInfoLay).visibility)
        assertEquals("机构名称： 昆明市职业技能培训中心", a.txt(R.id.jgNameTxv))
        assertEquals("办学许可证编号： 5301022015001", a.txt(R.id.jgXkzbhTxv))
        a.findViewById<View>(R.id.sqjrBtn).performClick()
        assertEquals("C001", started(a, JoinClassActivity::class.java).getStringExtra("ID"))
    }

    /** S10: the course content page of the class. */
    @Test
    fun s10_courseContent() {
        login()
        val a = detail("C002")
        waitUntil { a.txt(R.id.bjNameTxv).isNotEmpty() }
        a.findViewById<View>(R.id.kcBtn).performClick()
        val url = started(a, WebActivity::class.java).getStringExtra("URL")!!
        assertEquals(Global.h5Host + "study.html?id=C002", url)
        // The link is also fetched, to check that something at that address answers with a body.
        assertTrue(java.net.URL(url).readText().isNotEmpty())
    }

    private fun photo(a: Activity, slot: Int, file: File) {
        a.findViewById<View>(slot).performClick()
        // The slot starts the picker for a result; the test reads that request and answers it
        // without showing a picker.
        val i = shadowOf(a).nextStartedActivityForResult.intent
        assertEquals(Intent.ACTION_GET_CONTENT, i.action)
        shadowOf(a).receiveResult(i, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        // Casting to Dialog? turns a missing dialog into null, so the wait also ends when no
        // dialog was ever shown.
        waitUntil { (ShadowDialog.getLatestDialog() as Dialog?)?.isShowing != true }
    }

    /** The row of a picker that sits in its middle. */
    private fun middle(p: StringPicker) = (0 until p.childCount).map { p.getChildAt(it) as TextView }.first { it.top <= p.height / 2 && it.bottom > p.height / 2 }

    // Each call writes a 600 by 400 RGB JPEG into the cache folder, replacing any file of that
    // name.
    private fun jpeg(name: String) = File(RuntimeEnvironment.getApplication().cacheDir, name)
        .also { ImageIO.write(BufferedImage(600, 400, BufferedImage.TYPE_INT_RGB), "jpg", it) }

    /** S11: the prefilled form, sex and address pickers, three photos uploaded, then profile and join. */
    @Test
    fun s11_joinClass() {
        login("wangwu")
        val a = open(JoinClassActivity::class.java, Intent().putExtra("ID", "C002"))
        waitUntil { a.txt(R.id.xmEdt) == "王五" && a.findViewById<View>(R.id.xjdzLay).hasOnClickListeners() }
        assertEquals("女", a.txt(R.id.xbTxv))
        a.findViewById<View>(R.id.xbLay).performClick()
        // Picks the first entry of the sex dialog, which is stored as userSex "2" below.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0)
        a.findViewById<View>(R.id.xjdzLay).performClick()
        val d = ShadowDialog.getLatestDialog()
        // Idling the main looper runs the posted layout and list updates before the pickers are
        // read.
        shadowOf(Looper.getMainLooper()).idle()
        d.findViewById<StringPicker>(R.id.v1List).setSelectIndex(1) // 云南省 (its first city, 昆明市, follows)
        shadowOf(Looper.getMainLooper()).idle()
        val v3 = d.findViewById<StringPicker>(R.id.v3List)
        v3.setSelectIndex(2)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("官渡区", middle(v3).text) // the picked entry is the one in the middle row
        // from 五华区, two taps on the row below the middle bring 官渡区 to the middle and pick it
        v3.setSelectIndex(0)
        shadowOf(Looper.getMainLooper()).idle()
        repeat(2) {
            v3.getChildAt(v3.indexOfChild(middle(v3)) + 1).performClick()
            // Each tap on the row below the middle moves the choice one step; a second of idle
            // time lets the scroll settle before the next middle() lookup.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1))
        }
        assertEquals("官渡区", middle(v3).text)
        d.findViewById<View>(R.id.okBtn).performClick()
        // Confirming writes the three chosen names joined by commas.
        assertEquals("云南省,昆明市,官渡区", a.txt(R.id.xjdzEdt))
        a.findViewById<EditText>(R.id.mzEdt).setText("白族")
        a.findViewById<EditText>(R.id.xxdzEdt).setText("官渡区春城路2号")
        photo(a, R.id.mgzpImg, jpeg("me.jpg"))
        photo(a, R.id.sfzzmImg, jpeg("front.jpg"))
        photo(a, R.id.sfzbmImg, jpeg("back.jpg"))
        a.findViewById<View>(R.id.okBtn).performClick()
        waitUntil { a.isFinishing }
        assertEquals("加入成功！", toast())
        val u = server.store().user("S1003")
        // The province, city and district are stored as codes next to the district name, with the
        // new sex, nation and address.
        assertEquals(listOf("2", "白族", "530000", "530100", "530111", "官渡区", "官渡区春城路2号", "530302199203152340"),
            listOf("userSex", "userNation", "province", "city", "district", "districtName", "userAddress", "cardCode").map { u[it].asText() })
        for (k in listOf("ercunPhotosUrl", "frontCardPosterUrl", "backCardPosterUrl"))
            // Each photo URL is cut after "/cos/" to get the key under which the server's object
            // store must hold the upload.
            assertNotNull(k, server.store().cosObject(u[k].asText().substringAfter("/cos/")))
        assertTrue(server.store().table("applications").any { it["studentCode"].asText() == "S1003" && it["classCode"].asText() == "C002" })
    }

    /** Class detail without an id, unknown, or closed; the join form refused, its upload and load without a login. */
    @Test
    fun classDetailAndJoinRules() {
        // A missing id closes the page as soon as it opens.
        assertTrue(detail(null).isFinishing)
        assertEquals("参数错误！", toast())
        login()
        detail("C999").let { waitUntil { it.isFinishing } }
        assertEquals("获取详情失败！", toast())
        val closed = detail("C003")
        waitUntil { closed.txt(R.id.bjNameTxv).isNotEmpty() }
        // A class past its sign-up shows the closed label on a disabled apply button.
        assertEquals("截止报名", closed.txt(R.id.sqjrBtn))
        assertFalse(closed.findViewById<View>(R.id.sqjrBtn).isEnabled)

        val a = open(JoinClassActivity::class.java, Intent().putExtra("ID", "C002"))
        waitUntil { a.txt(R.id.xmEdt) == "张三" }
        a.findViewById<View>(R.id.okBtn).performClick() // already applied to C002
        waitUntil { toast() == "提交失败！" }
        assertFalse(a.isFinishing)
        InfoBiz.logout() // the session ends while the form is open
        photo(a, R.id.mgzpImg, jpeg("me.jpg"))
        // Once the session is gone the upload is refused and the form shows the upload failure.
        assertEquals("上传失败！", toast())
        // Reopening the form with no session fails to load and closes.
        open(JoinClassActivity::class.java, Intent().putExtra("ID", "C002")).let { waitUntil { it.isFinishing } }
        assertEquals("加载失败！", toast())
    }
}
