/*
 * Follows a circle's courses from the list on the circle page into a course screen, then checks
 * the course intro, the link back to the circle, sharing, and the chapter list whose rows open and
 * close their lessons. course() builds KCDetailActivity directly and returns once the intro
 * fragment has a view or the screen is finishing. Because it returns in either case, the same
 * helper serves both the success tests and the unknown-course case.
 */
package com.elritia.jnds.circles

import android.content.Intent
import android.view.View
import androidx.viewpager.widget.ViewPager
import com.elritia.jnds.AppTest
import com.elritia.jnds.R
import com.elritia.jnds.app.DSQDetailActivity
import com.elritia.jnds.app.DSQInfoActivity
import com.elritia.jnds.app.KCDetailActivity
import com.elritia.jnds.app.VideoPlayerActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment

/** A circle's column courses and their lessons (S39, S40). */
class CourseTest : AppTest() {

    private fun course(id: String): KCDetailActivity {
        val a = Robolectric.buildActivity(KCDetailActivity::class.java,
            Intent(RuntimeEnvironment.getApplication(), KCDetailActivity::class.java).putExtra("ID", id)).setup().get()
        // The isFinishing half lets unknownCourseCloses get its closed screen back from the same
        // wait, since a course that fails to load closes instead of showing the intro.
        waitUntil { a.jsFragment.view != null || a.isFinishing }
        return a
    }

    @Test
    fun s39_columnCoursesAndCourseIntro() {
        login()
        val d = Robolectric.buildActivity(DSQDetailActivity::class.java,
            Intent(RuntimeEnvironment.getApplication(), DSQDetailActivity::class.java).putExtra("ID", "CIR001")).setup().get()
        waitUntil { d.findViewById<ViewPager>(R.id.viewpager).adapter != null }
        // Page 2 of the pager is the course tab whose list kcFragment holds.
        d.findViewById<ViewPager>(R.id.viewpager).currentItem = 2
        val rv = d.kcFragment.recycleView
        waitUntil { rv.adapter?.itemCount == 2 }
        val first = rv.row(0)
        assertEquals(listOf("家庭照明电路安装", "已完结"), listOf(first.txt(R.id.titleTxv), first.txt(R.id.finishTxv)))
        // Only the suffix is checked, since the learner count comes from data the test does not
        // fix.
        assertTrue(first.txt(R.id.subTitleTxv).endsWith("人学习"))
        assertEquals("更新中", rv.row(1).txt(R.id.finishTxv))
        first.performClick()
        val open = started()!!
        assertEquals(KCDetailActivity::class.java.name, open.component!!.className)
        assertEquals("KC001", open.getStringExtra("ID"))

        val a = course("KC001")
        val js = a.jsFragment.requireView()
        assertEquals("家庭照明电路安装", js.txt(R.id.titleTxv))
        assertEquals("杨建国的圈子", js.txt(R.id.circleNameTxv))
        assertEquals("从识图到接线的完整流程。", js.txt(R.id.introTxv).trim())
        js.findViewById<View>(R.id.qzInfoLay).performClick()
        val circle = started()!!
        assertEquals(DSQInfoActivity::class.java.name, circle.component!!.className)
        assertEquals("CIR001", circle.getStringExtra("ID"))
        a.findViewById<View>(R.id.shareBtn).performClick()
        val send = started()!!.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("家庭照明电路安装", send.getStringExtra(Intent.EXTRA_SUBJECT))
        // The shared text ends with the course page path carrying courseId=1 and the user code
        // S1001.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT)!!.endsWith("/classDetail.html?courseId=1&userId=S1001"))
    }

    @Test
    fun s40_courseLessons() {
        val a = course("KC001")
        a.findViewById<ViewPager>(R.id.viewpager).currentItem = 1
        val rv = a.mlFragment.recycleView
        waitUntil { rv.adapter?.itemCount == 2 }
        assertEquals("第一章 基础知识", rv.row(0).txt(R.id.nameTxv))
        rv.row(0).performClick()
        // Tapping a chapter expands it in place: two chapters become four rows, namely chapter
        // one, its two lessons, then chapter two.
        waitUntil { rv.adapter!!.itemCount == 4 }
        assertEquals(listOf("1. 1.1 电路组成", "2. 1.2 常用工具"), (1..2).map { rv.row(it).txt(R.id.name1Txv) })
        assertEquals("第二章 实操", rv.row(3).txt(R.id.nameTxv))
        rv.row(2).performClick()
        val play = started()!!
        assertEquals(VideoPlayerActivity::class.java.name, play.component!!.className)
        // The player gets the lesson name without the number the list prefixes: row 2 reads "2.
        // 1.2 常用工具", the title "1.2 常用工具".
        assertEquals("1.2 常用工具", play.getStringExtra("TITLE"))
        assertTrue(play.getStringExtra("URL")!!.endsWith("/cos/jnds-files/video/kc001-1-2.mp4"))
        rv.row(0).performClick()
        // A second tap on the open chapter collapses it back to two rows.
        waitUntil { rv.adapter!!.itemCount == 2 }
    }

    @Test
    fun unknownCourseCloses() {
        val a = course("KC999")
        assertTrue(a.isFinishing)
        assertEquals("请求详情数据失败！", toast())
    }
}
