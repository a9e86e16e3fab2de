/*
 * Drives the circle screens under Robolectric and checks three things after each action: the texts
 * on screen, the intent the screen starts, and the rows in the server's store. Most question tests
 * begin with questions(). It signs in, opens circle CIR001 and waits for its questions list to
 * hold the two seeded rows that row(0) and row(1) point at. menu() then opens a row's more dialog
 * and picks an entry by position. The failure tests repeat these flows without a login or inside
 * offline blocks, and assert the error toast and whether the screen closes or stays.
 */
package com.elritia.jnds.circles

import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.elritia.jnds.AppTest
import com.elritia.jnds.R
import com.elritia.jnds.app.DSQDetailActivity
import com.elritia.jnds.app.DSQInfoActivity
import com.elritia.jnds.app.ImagePageActivity
import com.elritia.jnds.app.JBActivity
import com.elritia.jnds.app.LiveDetailActivity
import com.elritia.jnds.app.LiveReviewDetailActivity
import com.elritia.jnds.app.LoginActivity
import com.elritia.jnds.app.VideoPlayerActivity
import com.elritia.jnds.beans.UploadResult
import com.elritia.jnds.biz.DSQBiz
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowDialog

/** Masters' circles: circle page, questions and answers, lives (S28, S29, S31-S35). */
class CircleTest : AppTest() {

    /** The questions tab of circle CIR001: QA002 (zhangsan's, one picture) above QA001 (answered). */
    private fun questions(user: String = "zhangsan", pw: String = "123456"): RecyclerView {
        login(user, pw)
        val a = open(DSQDetailActivity::class.java, Intent().putExtra("ID", "CIR001"))
        // The && short-circuits, so recycleView is read only after the fragment has a view; the
        // count of 2 fixes the row order the callers index into.
        waitUntil { a.twFragment.view != null && a.twFragment.recycleView.adapter!!.itemCount == 2 }
        return a.twFragment.recycleView
    }

    /**
     * Entries are counted among the TextView children of btnLay only, so any other child is
     * skipped: item 0 is the first TextView (hide, in s32) and item 1 the second (report, in s33);
     * an index past the last entry throws IndexOutOfBoundsException.
     */
    private fun menu(row: View, item: Int) {
        row.findViewById<View>(R.id.moreBtn).performClick()
        val lay = ShadowDialog.getLatestDialog().findViewById<LinearLayout>(R.id.btnLay)
        (0 until lay.childCount).map { lay.getChildAt(it) }.filter { it is TextView }[item].performClick()
    }

    @Test
    fun s28_followAndUnfollowCircle() {
        login()
        val a = open(DSQInfoActivity::class.java, Intent().putExtra("ID", "CIR001"))
        val gz = a.findViewById<TextView>(R.id.gzBtn)
        val detail = a.findViewById<View>(R.id.gotoDetail)
        waitUntil { a.window.decorView.txt(R.id.titleTxv) == "电工技能大师圈" }
        // The expected label is built from the store's follows rows for M001 rather than a fixed
        // number, so it holds for any seed: 3 such rows give "3人已关注".
        val fans = server.store().table("follows").count { it["masterCode"].asText() == "M001" }
        assertEquals("${fans}人已关注", a.window.decorView.txt(R.id.infoTxv))
        assertEquals("添加关注", gz.text)
        assertFalse(detail.isEnabled)

        gz.performClick()
        waitUntil { gz.text == "取消关注" }
        assertTrue(server.store().table("follows").any { it["userCode"].asText() == "S1001" && it["masterCode"].asText() == "M001" })
        assertTrue(detail.isEnabled)
        detail.performClick()
        val next = started()!!
        assertEquals(DSQDetailActivity::class.java.name, next.component!!.className)
        assertEquals("CIR001", next.getStringExtra("ID"))

        // A second click on the same button unfollows; the S1001/M001 pair must be gone from the
        // store and the entry disabled again.
        gz.performClick()
        waitUntil { gz.text == "添加关注" }
        assertFalse(server.store().table("follows").any { it["userCode"].asText() == "S1001" && it["masterCode"].asText() == "M001" })
        assertFalse(detail.isEnabled)
    }

    @Test
    fun s29_browseQuestionsOpenPictureAndVideo() {
        val rv = questions()
        val mine = rv.row(0)
        assertEquals("接地线和零线可以接在一起吗？", mine.txt(R.id.contentTxv))
        assertEquals(View.GONE, mine.findViewById<View>(R.id.replyLay).visibility)
        val answered = rv.row(1)
        assertTrue(answered.txt(R.id.replyMsgTxv).contains("先断开所有负载"))

        mine.findViewById<View>(R.id.img01).performClick()
        val pics = started()!!
        assertEquals(ImagePageActivity::class.java.name, pics.component!!.className)
        // INDEX 0 is the tapped picture's position; single() also fails if the list carries more
        // than that one picture.
        assertEquals(0, pics.getIntExtra("INDEX", -1))
        val url = pics.getStringArrayListExtra("LIST")!!.single()
        assertTrue(url.endsWith("/cos/jnds-files/img/question-qa002.png"))
        val viewer = Robolectric.buildActivity(ImagePageActivity::class.java, pics).setup().get()
        val pages = viewer.findViewById<RecyclerView>(R.id.recycleView)
        waitUntil { pages.childCount == 1 }

        // a question with a video (as S30 attaches one, in CIR002 so CIR001's list stays as seeded): its thumbnail plays it
        val clip = UploadResult().apply { filePath = server.baseUrl() + "/cos/jnds-files/video/kc001-1-2.mp4" }
        // The question is posted through DSQBiz directly, without the posting screen, and must
        // return true before the list is read.
        assertTrue(DSQBiz.questionCommit("1", listOf(clip), "漏电保护器怎么测试？", "CIR002"))
        val tw = open(DSQDetailActivity::class.java, Intent().putExtra("ID", "CIR002")).twFragment
        // CIR002 then lists two questions with the new one at row 0, which is the row whose play
        // area is tapped.
        waitUntil { tw.view != null && tw.recycleView.adapter!!.itemCount == 2 }
        tw.recycleView.row(0).findViewById<View>(R.id.playLay).performClick()
        val play = started()!!
        assertEquals(VideoPlayerActivity::class.java.name, play.component!!.className)
        assertEquals(listOf(clip.filePath, "漏电保护器怎么测试？"), listOf(play.getStringExtra("URL"), play.getStringExtra("TITLE")))
    }

    @Test
    fun s31_likeAndUnlikeAnswer() {
        val rv = questions()
        val r = rv.row(1)
        // The answered question starts with one praise, from the signed-in user S1001, so the
        // first tap takes it away and the second restores it.
        assertEquals("1", r.txt(R.id.dzTxv))
        r.findViewById<View>(R.id.dzLay).performClick()
        waitUntil { toast() == "取消点赞成功！" }
        assertEquals("0", rv.row(1).txt(R.id.dzTxv))
        // The store's first question row is the one shown at row 1; its praises array goes from
        // one entry to none and back to S1001.
        assertEquals(0, server.store().table("questions")[0]["praises"].size())
        rv.row(1).findViewById<View>(R.id.dzLay).performClick()
        waitUntil { toast() == "点赞成功！" }
        assertEquals("1", rv.row(1).txt(R.id.dzTxv))
        assertEquals("S1001", server.store().table("questions")[0]["praises"][0].asText())
    }

    @Test
    fun s32_hideQuestion() {
        val rv = questions("lisi", "abc12345")
        menu(rv.row(1), 0)
        waitUntil { toast() == "屏蔽成功！" }
        assertEquals(1, rv.adapter!!.itemCount)
        val s = server.store().table("shields").last()
        // resType "4" and resId "1" are the values sent for the question in row 1; the same pair
        // comes back in s33's report.
        assertEquals(listOf("S1002", "4", "1"), listOf(s["userId"].asText(), s["resType"].asText(), s["resId"].asText()))
    }

    @Test
    fun s33_reportQuestion() {
        val rv = questions()
        menu(rv.row(1), 1)
        val jb = started()!!
        assertEquals(JBActivity::class.java.name, jb.component!!.className)
        val a = Robolectric.buildActivity(JBActivity::class.java, jb).setup().get()
        val reasons = a.findViewById<RadioGroup>(R.id.reasonLay)
        // Reasons arrive from the server, so the test waits for all four buttons; the fourth is
        // the free-text one, whose box is hidden until it is picked.
        waitUntil { reasons.childCount == 4 }
        val other = reasons.getChildAt(3) as RadioButton
        assertEquals("其他", other.text)
        other.performClick()
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.otherEdt).visibility)
        a.findViewById<EditText>(R.id.otherEdt).setText(" 答非所问 ")
        a.findViewById<View>(R.id.okBtn).performClick()
        waitUntil { a.isFinishing }
        assertEquals("举报成功！", toast())
        val r = server.store().table("reports").last()
        // The stored reason is trimmed, so " 答非所问 " with its spaces becomes "答非所问", while
        // tripsType and tripsText hold the chosen button's values.
        assertEquals(listOf("4", "1", "4", "其他", "答非所问"),
            listOf("resType", "resId", "tripsType", "tripsText", "reason").map { r[it].asText() })
    }

    @Test
    fun s34_shareQuestion() {
        val rv = questions()
        rv.row(0).findViewById<View>(R.id.fxLay).performClick()
        val send = started()!!.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("接地线和零线可以接在一起吗？", send.getStringExtra(Intent.EXTRA_SUBJECT))
        val text = send.getStringExtra(Intent.EXTRA_TEXT)!!
        assertTrue(text.contains("来自【电工技能大师圈】杨建国大师圈的提问"))
        assertTrue(text.contains("https://mooc.app.example/special/h5/chat_detail_app.html?questionId=2&userId=S1001"))
    }

    @Test
    fun s35_circleLivesAndReplays() {
        login()
        val a = open(DSQDetailActivity::class.java, Intent().putExtra("ID", "CIR001"))
        waitUntil { a.findViewById<ViewPager>(R.id.viewpager).adapter != null }
        // Page 1 of the pager is the lives tab; turning to it hides the questions' input area
        // twLay.
        a.findViewById<ViewPager>(R.id.viewpager).currentItem = 1
        assertEquals(View.GONE, a.findViewById<View>(R.id.twLay).visibility)
        val rv = a.zbFragment.recycleView
        waitUntil { rv.adapter!!.itemCount == 4 }
        // The four rows are two section headers, each followed by one entry: a live at row 1 and a
        // replay at row 3.
        assertEquals(listOf("直播中", "配电箱安装实操直播", "直播回看", "家庭电路排障（回放）"),
            listOf(rv.row(0).txt(R.id.titleTxv), rv.row(1).txt(R.id.nameTxv), rv.row(2).txt(R.id.titleTxv), rv.row(3).txt(R.id.nameTxv)))
        rv.row(1).performClick()
        val live = started()!!
        assertEquals(LiveDetailActivity::class.java.name, live.component!!.className)
        assertEquals(listOf("M001", "R001"), listOf(live.getStringExtra("MASTER_ID"), live.getStringExtra("ROOM_ID")))
        rv.row(3).performClick()
        val replay = started()!!
        assertEquals(LiveReviewDetailActivity::class.java.name, replay.component!!.className)
        assertEquals("RV002", replay.getStringExtra("ID"))
    }

    /** A circle page needs a login; unknown circles and reports without their target close with a message. */
    @Test
    fun circleScreensRefuseWhatTheyCannotShow() {
        // Without a login the detail screen finishes as soon as it opens, shows a toast and starts
        // the login screen.
        val detail = open(DSQDetailActivity::class.java, Intent().putExtra("ID", "CIR001"))
        assertTrue(detail.isFinishing)
        assertEquals("请先登录！", toast())
        assertEquals(LoginActivity::class.java.name, started()!!.component!!.className)

        val info = open(DSQInfoActivity::class.java, Intent().putExtra("ID", "NOPE"))
        // An unknown id is known only from the server's answer, so the info screen closes later
        // and the test waits for it.
        waitUntil { info.isFinishing }
        assertEquals("详情访问失败！", toast())
        login()
        val unknown = open(DSQDetailActivity::class.java, Intent().putExtra("ID", "NOPE"))
        waitUntil { toast() == "获取详情失败！" }
        // After login an unknown circle leaves the detail screen open, with the failure toast
        // shown and the latest dialog no longer showing.
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        assertFalse(unknown.isFinishing)

        // A report screen given TYPE but no ID is already finishing when open returns.
        assertTrue(open(JBActivity::class.java, Intent().putExtra("TYPE", "4")).isFinishing)
        assertEquals("数据错误！", toast())
    }

    /** Following without a login is refused by the server: the label stays and the failure shows. */
    @Test
    fun followWithoutLoginFails() {
        val a = open(DSQInfoActivity::class.java, Intent().putExtra("ID", "CIR001"))
        val gz = a.findViewById<TextView>(R.id.gzBtn)
        waitUntil { a.findViewById<View>(R.id.gotoDetail).hasOnClickListeners() }
        gz.performClick()
        waitUntil { toast() == "关注失败！" }
        assertEquals("添加关注", gz.text)
        a.findViewById<View>(R.id.gotoDetail).performClick()
        assertEquals(LoginActivity::class.java.name, started()!!.component!!.className)
    }

    /** When the server cannot take a hide or a report, the app says so and keeps the row / the screen. */
    @Test
    fun hideAndReportFailWhenServerRefuses() {
        val rv = questions()
        // The report count is taken first so the last line can prove that none of the failed or
        // refused attempts stored a report.
        val reports = server.store().table("reports").size()
        offline {
            menu(rv.row(1), 0)
            waitUntil { toast() == "屏蔽失败！" }
            assertEquals(2, rv.adapter!!.itemCount)

            val a = open(JBActivity::class.java, Intent().putExtra("TYPE", "4").putExtra("ID", "1"))
            waitUntil { toast() == "获取失败！" }
            assertTrue(a.isFinishing)
        }
        val a = open(JBActivity::class.java, Intent().putExtra("TYPE", "4").putExtra("ID", "1"))
        val reasons = a.findViewById<RadioGroup>(R.id.reasonLay)
        waitUntil { reasons.childCount == 4 }
        a.findViewById<View>(R.id.okBtn).performClick()
        assertFalse(a.isFinishing)
        reasons.getChildAt(0).performClick()
        offline {
            a.findViewById<View>(R.id.okBtn).performClick()
            waitUntil { toast() == "举报失败！" }
            assertFalse(a.isFinishing)
            // The failed send leaves the report screen open and its dialog closed, so the user can
            // send again.
            assertFalse(ShadowDialog.getLatestDialog().isShowing)
        }
        assertEquals(reports, server.store().table("reports").size())
    }
}
