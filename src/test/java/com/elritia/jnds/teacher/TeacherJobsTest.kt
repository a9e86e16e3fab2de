/*
 * Covers the teacher's jobs end to end against the mock server. Most tests log in as teacher01,
 * open a screen or a home tab, and drive it by taps, dialog clicks and results fed back with
 * receiveResult. They then check both the rows shown and what the server's store recorded. Loads
 * run in the background, so each check waits with waitUntil. Camera frames, the recorded video
 * file and the location are injected through system properties, which are set before the screen
 * that reads them and cleared after.
 */
package com.elritia.jnds.teacher

import android.app.Activity
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Looper
import android.view.*
import android.widget.*
import cn.jpush.android.api.JPushInterface
import com.baidu.aip.face.CameraImageSource
import com.elritia.jnds.R
import com.elritia.jnds.base.BaseFragment
import com.elritia.jnds.app.ClassLiveActivity
import com.elritia.jnds.app.LiveCheckActivity
import com.elritia.jnds.app.LoginActivity
import com.elritia.jnds.app.teacher.*
import com.elritia.jnds.biz.HomeBiz
import com.elritia.jnds.biz.InfoBiz
import com.elritia.jnds.fragments.teacher.*
import com.elritia.jnds.service.ZpServer
import com.elritia.jnds.utils.JPushBiz
import com.elritia.jnds.utils.baidu.LocationBean
import com.elritia.jnds.views.TeacherZgzsView
import com.google.zxing.BinaryBitmap
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import com.haibin.calendarview.Calendar
import com.haibin.calendarview.CalendarView
import com.mx.camera.RecorderActivity
import org.junit.Assert.*
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.time.DayOfWeek
import java.time.LocalDate

/** One test per teacher job (jobs.md T-ids). */
class TeacherJobsTest : TeacherTestBase() {
    /**
     * Opens a lesson's schedule detail with the course code as its "ID" extra.
     */
    private fun schedule(course: String) =
        open(ClassScheduleDetailActivity::class.java, Intent().putExtra("ID", course))

    private fun pick(cal: CalendarView, d: LocalDate) {
        // Scrolling first brings the day's month into view. The day is then found by a tag equal
        // to its Calendar, and first() throws if no such view is laid out.
        cal.scrollToCalendar(d.year, d.monthValue, d.dayOfMonth)
        views(cal).first { it.tag == Calendar(d.year, d.monthValue, d.dayOfMonth) }.performClick()
    }

    /**
     * Tab 1 is the schedule; the seeded lessons fall on today and on three days ago.
     */
    @Test
    fun t9_courseScheduleWithDateFilters() {
        login("teacher01", "teach123", teacher = true)
        val f = tab<HomeKcap>(1)
        val today = LocalDate.now()
        waitUntil { texts(f.recycleView).contains("电工初级培训班") }
        assertTrue(texts(f.recycleView).any { it.startsWith(today.toString()) })
        assertTrue(texts(f.recycleView).contains("共2人"))
        click(f.requireView(), R.id.history_curriculum)
        waitUntil { texts(f.recycleView).any { it.startsWith(today.minusDays(3).toString()) } }
        // the history filter: a range picked in the calendar
        click(f.requireView(), R.id.typeImg)
        val dialog = ShadowDialog.getLatestDialog()
        // Two taps make a whole range, from yesterday to today.
        pick(dialog.findViewById(R.id.calendarView), today.minusDays(1))
        pick(dialog.findViewById(R.id.calendarView), today)
        // a tap after a whole range starts a new one, without the old end
        pick(dialog.findViewById(R.id.calendarView), today.minusDays(2))
        assertEquals("${today.minusDays(2)} - ", dialog.findViewById<TextView>(R.id.timeTxv).text)
        pick(dialog.findViewById(R.id.calendarView), today)
        dialog.findViewById<View>(R.id.okBtn).performClick()
        assertEquals("筛选条件：${today.minusDays(2)} ~ $today", f.requireView().findViewById<TextView>(R.id.filterTxv).text)
        // No seeded lesson falls between two days ago and today except today's, and the list is
        // expected empty here, so the range filter must leave today's lesson out.
        waitUntil { f.recycleView.adapter!!.itemCount == 0 }
        // Tapping the filter label clears it and brings the older lesson back.
        click(f.requireView(), R.id.filterLay)
        waitUntil { texts(f.recycleView).any { it.startsWith(today.minusDays(3).toString()) } }
        // the pending filter 本周: from this week's Monday to 7 days later
        click(f.requireView(), R.id.to_be_completed)
        // Waits for the load's progress dialog to close, so the next latest dialog is the filter
        // menu.
        waitUntil { !ShadowDialog.getLatestDialog().isShowing } // the load's progress
        click(f.requireView(), R.id.typeImg)
        // Item 0 of the menu is 本周.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0)
        waitUntil { !ShadowDialog.getLatestDialog().isShowing }
        val week = texts(f.recycleView)
        assertTrue(week.any { it.startsWith(today.toString()) })
        // A row for today+2 is expected only if that day is on or before this ISO week's Monday
        // plus 7. On a Saturday, Monday is five days back, so the limit is today+2 and the row is
        // included. On a Sunday the limit is today+1 and the row is left out.
        assertEquals(today.plusDays(2) <= today.with(DayOfWeek.MONDAY).plusDays(7), week.any { it.startsWith(today.plusDays(2).toString()) })
    }

    @Test
    fun t10_lessonAttendanceList() {
        login("teacher01", "teach123", teacher = true)
        // Records S1001 as present on OC002 first, so one row shows 已考勤 and the other 开始考勤.
        HomeBiz.attendanceRecordSubmit("OC002", LocationBean().apply { latitude = 25.0; longitude = 102.7 }, "S1001")
        val a = schedule("OC002")
        val rv = list(a)
        waitUntil { rv.adapter!!.itemCount == 2 && a.txt(R.id.courseNameTxv).contains("电动机控制线路") }
        // Each row yields its number, name and status.
        assertEquals(listOf("1", "张三", "已考勤", "2", "王五", "开始考勤"), texts(rv))
        // wkaCB keeps only students not yet checked, numbered again from 1.
        click(a, R.id.wkaCB)
        assertEquals(listOf("1", "王五", "开始考勤"), texts(rv))
    }

    @Test
    fun t11_lessonQrCode() {
        login("teacher01", "teach123", teacher = true)
        schedule("OC001").findViewById<TextView>(R.id.create_qr_code).performClick()
        // Takes the QR bitmap from the dialog and decodes it with ZXing; the payload must be
        // exactly the course code as JSON.
        val bmp = (ShadowDialog.getLatestDialog().findViewById<ImageView>(R.id.photoView).drawable as BitmapDrawable).bitmap
        val px = IntArray(bmp.width * bmp.height).also { bmp.getPixels(it, 0, bmp.width, 0, 0, bmp.width, bmp.height) }
        val text = QRCodeReader().decode(BinaryBitmap(HybridBinarizer(RGBLuminanceSource(bmp.width, bmp.height, px)))).text
        assertEquals("{\"courseCode\":\"OC001\"}", text)
    }

    @Test
    fun t12_faceCheckedAttendanceWithLocation() {
        login("teacher01", "teach123", teacher = true)
        // The location property holds comma-separated fields; starting ZpServer once is expected
        // to fill InfoBiz.location.
        System.setProperty("baidu.location", "25.0406,102.7123,中国,云南省,昆明市,五华区,学府路,10号")
        Robolectric.buildService(ZpServer::class.java).create().startCommand(0, 1)
        waitUntil { InfoBiz.location != null }
        val a = schedule("OC001")
        val rv = list(a)
        waitUntil { rv.adapter!!.itemCount == 2 }
        // Tapping 张三's status starts the face check with S1001 as USER_ID.
        row(rv, "张三")!!.findViewById<TextView>(R.id.statusTxv).performClick()
        val check = started()
        assertEquals(LiveCheckActivity::class.java.name, check.component!!.className)
        assertEquals("S1001", check.getStringExtra("USER_ID"))
        // the camera sees the student whose photo is on file
        System.setProperty(CameraImageSource.FRAME_PROPERTY, cosFile("img/photo-s1001.png").path)
        val live = open(LiveCheckActivity::class.java, check)
        try {
            waitRunning { live.isFinishing }
        } finally {
            System.clearProperty(CameraImageSource.FRAME_PROPERTY)
        }
        assertEquals(Activity.RESULT_OK, shadowOf(live).resultCode)
        // Handing RESULT_OK back to the schedule screen makes it submit the attendance.
        shadowOf(a).receiveResult(check, Activity.RESULT_OK, null)
        waitUntil { toast() == "考勤信息提交成功！" }
        val row = server.store().table("attendance").first { it["courseCode"].asText() == "OC001" && it["studentCode"].asText() == "S1001" }
        // The stored latitude must equal the injected 25.0406, and checkedBy must be teacher01's
        // code T2001.
        assertEquals(25.0406, row["lat"].asDouble(), 1e-6)
        assertEquals("T2001", row["checkedBy"].asText())
        waitUntil { texts(rv).contains("已考勤") }
    }

    @Test
    fun t14_spotCheckHistory() {
        login("teacher01", "teach123", teacher = true)
        val a = open(ZlHistoryActivity::class.java)
        val rv = list(a)
        // The history must hold both review outcomes and no 待响应 entry.
        waitUntil { rv.adapter!!.itemCount >= 2 }
        val t = texts(rv)
        assertTrue(t.contains("班级名称：育婴员培训班") && t.contains("审核不通过") && t.contains("审核通过"))
        assertFalse(t.contains("待响应"))
    }

    @Test
    fun t15_messages() {
        login("teacher01", "teach123", teacher = true)
        val f = tab<HomeMessage>(3)
        waitUntil { f.recycleView.adapter!!.itemCount == 2 }
        // Tab 3 is messages; the first row shows title then sender.
        assertEquals(listOf("关于开展课堂指令抽查的通知", "昆明市职业技能培训中心"), texts(rows(f.recycleView)[0]).take(2))
        rows(f.recycleView)[0].performClick()
        val open = started()
        assertEquals("MSG001", open.getStringExtra("ID"))
        val a = open(MessageDetailActivity::class.java, open)
        waitUntil { a.txt(R.id.news_title) == "关于开展课堂指令抽查的通知" }
        assertEquals("昆明市职业技能培训中心", a.txt(R.id.news_name))
        // the content is shown as it is, as UTF-8 HTML
        val shown = shadowOf(a.findViewById<android.webkit.WebView>(R.id.webView)).lastLoadDataWithBaseURL
        // The detail shows the stored content unchanged through loadDataWithBaseURL, encoded as
        // UTF-8.
        assertEquals(server.store().table("messages").first { it["bizCode"].asText() == "MSG001" }["content"].asText(), shown.data)
        assertEquals("UTF-8", shown.encoding)
    }

    @Test
    fun t13_answerSpotCheckWithRecordedVideo() {
        login("teacher01", "teach123", teacher = true)
        val f = tab<HomeZlcc>(2)
        // The spot check opened today is found by its start-time line.
        val start = "开始时间：${LocalDate.now()} 00:00:00"
        waitUntil { texts(f.recycleView).contains(start) }
        row(f.recycleView, start)!!.performClick()
        // Tapping it first shows the 建议手机像素 hint, then starts the recorder with a 60 maxDuration.
        assertTrue(toast()!!.startsWith("建议手机像素"))
        val rec = started()
        assertEquals(60, (rec.getSerializableExtra("config_camera") as com.mx.camera.config.CameraConfig).maxDuration)
        // A 4096-byte file stands in for the video, so fileSize can be checked as "4096".
        val video = File.createTempFile("class", ".3gp").apply { writeBytes(ByteArray(4096) { it.toByte() }) }
        System.setProperty(RecorderActivity.FILE_PROPERTY, video.path)
        val recorder = open(RecorderActivity::class.java, rec)
        // Cleared right after open, since the recorder reads it while being built.
        System.clearProperty(RecorderActivity.FILE_PROPERTY)
        // The recorder's result goes to the home activity, and its upload sets schedule to 2.
        shadowOf(f.requireActivity()).receiveResult(rec, shadowOf(recorder).resultCode, shadowOf(recorder).resultIntent)
        waitUntil { toast() == "上传成功！" }
        val zl = server.store().table("instructions").first { it["bizCode"].asText() == "ZL001" }
        assertEquals(2, zl["schedule"].asInt())
        assertEquals("4096", zl["fileSize"].asText())
        val url = zl["videoUrl"].asText()
        // The part of videoUrl after "/cos/" names the stored object, which must match the file
        // byte for byte.
        assertTrue(server.store().cosObject(url.substringAfter("/cos/")).contentEquals(video.readBytes()))
        waitUntil { row(f.recycleView, start)!!.let { texts(it).contains("待审核") } }
        row(f.recycleView, start)!!.performClick()
        // After upload the status is 待审核, and a second tap is refused with a toast.
        assertEquals("当前状态无需上传视频", toast())
    }

    @Test
    fun t17_editProfile() {
        login("teacher01", "teach123", teacher = true)
        val a = open(TeacherChangeInfoActivity::class.java)
        waitUntil { a.txt(R.id.zsxmEdt) == "赵明" }
        assertEquals("任课教师", a.txt(R.id.jslxTxv))
        // unit and work type from their pickers
        click(a, R.id.dwLay)
        pickFrom(a, OrganSelectActivity::class.java, "云南建筑技师学院")
        assertEquals("云南建筑技师学院", a.txt(R.id.dwTxv))
        click(a, R.id.gzAddBtn)
        pickFrom(a, WorkTypeSelectActivity::class.java, "中式烹调师")
        click(a, R.id.areaLay)
        // Area item 1 is 盘龙区, which is saved as district 530103.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1)
        assertEquals("盘龙区", a.txt(R.id.areaTxv))
        a.findViewById<EditText>(R.id.emailEdt).setText("zhao.ming@example.com")
        // a new certificate: name and number typed in, picture uploaded
        click(a, R.id.addZsBtn)
        val cert = a.findViewById<ViewGroup>(R.id.zgzsContainerLay).getChildAt(0) as TeacherZgzsView
        // Each certificate field opens an input dialog; its text is typed in and submitted.
        for ((field, value) in listOf(R.id.zsmcTxv to "电工进网作业许可证", R.id.zsbhTxv to "DG-0001")) {
            cert.findViewById<TextView>(field).performClick()
            val d = ShadowDialog.getLatestDialog()
            d.findViewById<EditText>(R.id.contentEdt).setText(value)
            d.findViewById<View>(R.id.submitBtn).performClick()
        }
        click(cert, R.id.zsImg)
        val pic = started()
        assertEquals(Intent.ACTION_PICK, pic.action)
        shadowOf(a).receiveResult(pic, Activity.RESULT_OK, Intent().setData(Uri.fromFile(cosFile("img/cert-t2001-1.png"))))
        // Waits for either the uploaded picture's URL or a toast; a toast means the upload failed,
        // so the next line asserts there is none.
        waitUntil { cert.imgUrl != null || toast() != null }
        assertEquals(null, toast())
        click(a, R.id.saveBtn)
        waitUntil { toast() == "修改成功" && a.isFinishing }
        val t = server.store().user("T2001")
        assertEquals("O003", t["orgCode"].asText())
        assertEquals("530103", t["district"].asText())
        assertEquals("zhao.ming@example.com", t["userEmail"].asText())
        // workCodes must hold both W04 and W01 after the edit.
        assertTrue(t["workCodes"].map { it.asText() }.containsAll(listOf("W04", "W01")))
        val added = t["certificates"].first { it["certificateName"].asText() == "电工进网作业许可证" }
        assertEquals("DG-0001", added["certificateCode"].asText())
        // The saved certificate points at the picture URL the view got from its upload.
        assertEquals(cert.imgUrl, added["certificatePosterUrl"].asText())
    }

    /**
     * Checks that the last start went to the given picker, runs the picker with that intent, taps
     * the named row and hands the picker's result back to the calling activity.
     */
    private fun pickFrom(a: Activity, picker: Class<out Activity>, name: String) {
        val req = started()
        assertEquals(picker.name, req.component!!.className)
        val p = Robolectric.buildActivity(picker, req).setup().get()
        val rv = list(p)
        waitUntil { texts(rv).contains(name) }
        row(rv, name)!!.performClick()
        shadowOf(a).receiveResult(req, shadowOf(p).resultCode, shadowOf(p).resultIntent)
    }

    @Test
    fun t16_personalCentre() {
        val f = tab<HomeWd>(4)
        val name = f.requireView().findViewById<TextView>(R.id.tv_login)
        assertEquals("登录/注册", name.text)
        click(f.requireView(), R.id.infoLay)
        assertEquals(LoginActivity::class.java.name, started().component!!.className)
        // a stale cached name gives way to the teacher's details from the server
        InfoBiz.saveUser(login("teacher01", "teach123", teacher = true).apply { nickName = "旧名字" }, InfoBiz.TYPE_TEACHER)
        click(f.requireActivity(), R.id.grzxTab)
        waitUntil { name.text == "赵老师" }
        // Logging out restores the label and clears the login.
        click(f.requireView(), R.id.ll_login_out)
        assertEquals("登录/注册", name.text)
        assertFalse(InfoBiz.isLogin())
    }

    @Test
    fun t18_avatar() {
        login("teacher01", "teach123", teacher = true)
        val old = server.store().user("T2001")["userPicUrl"].asText()
        val f = tab<HomeWd>(4)
        click(f.requireView(), R.id.icon_head)
        // xcBtn in the avatar dialog starts ACTION_PICK; after upload, userPicUrl must change to
        // an object present in the store.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.xcBtn).performClick()
        val pick = started()
        assertEquals(Intent.ACTION_PICK, pick.action)
        shadowOf(f.requireActivity()).receiveResult(pick, Activity.RESULT_OK, Intent().setData(Uri.fromFile(cosFile("img/avatar-s1002.png"))))
        waitUntil { toast() == "上传成功！" }
        val url = server.store().user("T2001")["userPicUrl"].asText()
        assertTrue(url != old && server.store().cosObject(url.substringAfter("/cos/")) != null)
    }

    @Test
    fun t2_teacherHomeTabs() {
        login("teacher01", "teach123", teacher = true)
        // INDEX 3 opens on messages; shown() expects exactly one fragment that is not hidden.
        val a = open(TeacherHomeActivity::class.java, Intent().putExtra("INDEX", 3))
        fun shown() = a.supportFragmentManager.fragments.filterIsInstance<BaseFragment>().single { !it.isHidden }
        assertTrue(shown() is HomeMessage)
        click(a, R.id.kcapTab)
        waitUntil { shown() is HomeKcap }
        val icon = a.findViewById<View>(R.id.zlccTab).findViewById<ImageView>(R.id.img).drawable
        assertEquals(R.drawable.sel_teacher_zlcc, shadowOf(icon).createdFromResId)
        // Without INDEX, the only fragment is HomeWdbj.
        assertTrue(open(TeacherHomeActivity::class.java).supportFragmentManager.fragments.filterIsInstance<BaseFragment>().single() is HomeWdbj)
    }

    @Test
    fun t3_myClasses() {
        login("teacher01", "teach123", teacher = true)
        val f = tab<HomeWdbj_Class>(0)
        // Three classes are listed; tapping one starts its detail with the class code as "ID".
        waitUntil { f.recycleView.adapter!!.itemCount == 3 }
        assertTrue(texts(f.recycleView).containsAll(listOf("电工初级培训班", "焊工中级培训班", "育婴员培训班")))
        row(f.recycleView, "焊工中级培训班")!!.performClick()
        val open = started()
        assertEquals(MyClassDetailActivity::class.java.name, open.component!!.className)
        assertEquals("C002", open.getStringExtra("ID"))
    }

    @Test
    fun t4_liveSchedule() {
        login("teacher01", "teach123", teacher = true)
        val wdbj = tab<HomeWdbj>(0)
        // zbRB switches HomeWdbj to its live list.
        click(wdbj.requireView(), R.id.zbRB)
        val f = shown<HomeWdbj_Live>(wdbj.requireActivity())
        waitUntil { texts(f.recycleView).containsAll(listOf("今天", "低压电器识别")) }
        row(f.recycleView, "低压电器识别")!!.performClick()
        val open = started()
        assertEquals(ClassLiveActivity::class.java.name, open.component!!.className)
        // A live row opens ClassLiveActivity with room L002 and class C001.
        assertEquals("L002" to "C001", open.getStringExtra("ROOM_ID") to open.getStringExtra("CLASS_ID"))
    }

    @Test
    fun t19_n3_spotCheckNotificationOpensItsTab() {
        val app = RuntimeEnvironment.getApplication()
        // A tapped notification whose extra is type zhiling; resetPush runs before each send.
        val tap = Intent(JPushInterface.ACTION_NOTIFICATION_OPENED).putExtra(JPushInterface.EXTRA_EXTRA, "{\"type\":\"zhiling\"}")
        JPushBiz.resetPush()
        app.sendBroadcast(tap)
        shadowOf(Looper.getMainLooper()).idle()
        // Logged out, the tap starts nothing.
        assertNull(started()) // push is off while logged out
        login("teacher01", "teach123", teacher = true)
        JPushBiz.resetPush()
        app.sendBroadcast(tap)
        shadowOf(Looper.getMainLooper()).idle()
        val open = started()
        assertNull(started())
        // Logged in, it starts the teacher home with INDEX 2, and the follow-up check expects no
        // further start.
        assertEquals(2, open.getIntExtra("INDEX", -1))
        val a = open(TeacherHomeActivity::class.java, open)
        // That home shows the spot-check tab HomeZlcc as its only fragment.
        assertTrue(a.supportFragmentManager.fragments.filterIsInstance<BaseFragment>().single() is HomeZlcc)
    }
}
