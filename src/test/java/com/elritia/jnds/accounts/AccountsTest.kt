/*
 * Drives the login, register, password-reset and identity-verification screens end to end under
 * Robolectric against the backend replacement, then checks the toast each screen shows and what
 * the server's store recorded. Helpers type into fields, click, and wait for an expected toast,
 * because many answers arrive only after a background server call posts back to the main looper.
 * Captcha and SMS codes are read straight from the store once the screen has asked for them, so
 * each flow fills in codes the server really issued. The picture flows answer the camera or
 * gallery intent themselves and then wait for the upload's progress dialog to close.
 */
package com.elritia.jnds.accounts

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import androidx.core.content.FileProvider
import androidx.fragment.app.FragmentActivity
import backend.Store
import com.elritia.jnds.AppTest
import com.elritia.jnds.R
import com.elritia.jnds.app.ForgetPasswordActivity
import com.elritia.jnds.app.LoginActivity
import com.elritia.jnds.app.MainActivity
import com.elritia.jnds.app.RegisterActivity
import com.elritia.jnds.app.VerifiedActivity
import com.elritia.jnds.biz.InfoBiz
import com.elritia.jnds.biz.UserBiz
import com.elritia.jnds.fragments.LoginTeacherFragment
import com.elritia.jnds.utils.Global
import com.elritia.jnds.views.TicketTextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.awt.image.BufferedImage
import java.io.ByteArrayInputStream
import java.io.File
import java.net.URL
import java.time.Duration
import javax.imageio.ImageIO

class AccountsTest : AppTest() {

    /**
     * Sets an EditText's text by id; a screen watching that field reacts as it would to typing,
     * which is how typePhone gets a new captcha.
     */
    private fun View.type(id: Int, s: String) = findViewById<EditText>(id).setText(s)
    /**
     * Goes through the decor view, so fields inside fragment views of the window are found too.
     */
    private fun Activity.type(id: Int, s: String) = window.decorView.type(id, s)

    /** Clicks and waits for the toast [msg] (the screen's answer, maybe after a server call). */
    private fun expect(msg: String, click: () -> Unit) {
        // Clears the latest toast first, so a toast with the same text from an earlier step cannot
        // end the wait.
        ShadowToast.reset()
        click()
        // Idles the main looper for up to the default 10 s until the newest toast matches; a
        // different message ends in a timeout rather than an immediate assertion failure.
        waitUntil { toast() == msg }
    }

    /**
     * Each tap pairs a click with the exact toast the screen must answer with, so the order of
     * calls in a test encodes the order of the screen's checks.
     */
    private fun Activity.tap(id: Int, msg: String) = expect(msg) { findViewById<View>(id).performClick() }

    /** Types the phone, which makes the screen load a new picture captcha; returns its code. */
    private fun typePhone(v: View, phone: String): String {
        // Remembers the current code, so the wait below only ends on a freshly issued one even if
        // this phone already had a captcha.
        val before = server.store().captchaCode(phone)
        v.type(R.id.phoneEdt, phone)
        waitUntil { server.store().captchaCode(phone).let { it != null && it != before } }
        return server.store().captchaCode(phone)
    }

    /** Picture captcha and SMS code through the screen's SMS button; returns the SMS code. */
    private fun getSms(v: View, phone: String): String {
        // The picture captcha must be filled before the SMS button is accepted; the server then
        // issues an SMS code that the store exposes.
        v.type(R.id.phoneVerTxv, typePhone(v, phone))
        expect("发送成功！") { v.findViewById<View>(R.id.smsCodeBtn).performClick() }
        return server.store().smsCode(phone)
    }

    @Test
    fun s1_loginWithPassword() {
        val a = open(LoginActivity::class.java)
        a.type(R.id.nameEdt, "530102199001011231")
        a.type(R.id.pwdEdt, "123456")
        // The value typed as the user name logs in as the seeded student S1001, as the assertions
        // below show.
        a.tap(R.id.loginBtn, "登录成功！")
        assertEquals("S1001", InfoBiz.getUserBizCode())
        assertTrue(InfoBiz.isStudentUser())
        // The saved token must be one the server issued for this user, not merely any stored
        // string.
        assertEquals("S1001", server.store().userOfToken(InfoBiz.getToken()))
        assertEquals(MainActivity::class.java.name, started().component!!.className)
    }

    @Test
    fun s1_t1_loginValidation() {
        val a = open(LoginActivity::class.java)
        // An empty name is refused before the password is looked at; the checks run name, blank
        // password, then the server's answer.
        a.tap(R.id.loginBtn, "请输入正确的用户名")
        a.type(R.id.nameEdt, "zhangsan")
        // A password of only spaces counts as empty.
        a.type(R.id.pwdEdt, "  ")
        a.tap(R.id.loginBtn, "请输入正确的密码")
        a.type(R.id.pwdEdt, "654321")
        a.tap(R.id.loginBtn, "登录失败!")
        a.type(R.id.nameEdt, "teacher01") // a teacher account does not log in as a student
        a.type(R.id.pwdEdt, "teach123")
        a.tap(R.id.loginBtn, "登录失败!")
        // No failed attempt may leave a user saved.
        assertEquals(null, InfoBiz.getUser())
    }

    @Test
    fun s2_loginWithSms() {
        val a = open(LoginActivity::class.java)
        // Switches the login form to SMS mode.
        a.findViewById<View>(R.id.yzmType).performClick()
        val v = a.window.decorView
        v.type(R.id.codeEdt, getSms(v, "13800000002"))
        val btn = a.findViewById<TicketTextView>(R.id.smsCodeBtn)
        // The button is disabled from the moment the code is sent.
        assertFalse(btn.isEnabled) // counting down
        a.tap(R.id.loginBtn, "登录成功！")
        assertEquals("S1002", InfoBiz.getUserBizCode())
        assertEquals(MainActivity::class.java.name, started().component!!.className)
        // Advances the paused main looper clock past the 60 s countdown, so onFinish runs and
        // re-enables the button.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61))
        assertTrue(btn.isEnabled)
    }

    @Test
    fun s2_smsValidation() {
        val a = open(LoginActivity::class.java)
        a.findViewById<View>(R.id.yzmType).performClick()
        // The SMS button and the login button each run their own checks with their own messages,
        // and both start with the phone.
        a.tap(R.id.smsCodeBtn, "请输入正确的手机号码")
        a.tap(R.id.loginBtn, "请输入正确的手机号码")
        val captcha = typePhone(a.window.decorView, "13800000003")
        a.tap(R.id.smsCodeBtn, "请输入正确的图片验证码")
        a.tap(R.id.loginBtn, "请输入正确的图形验证码")
        // A well-formed but wrong captcha is only refused by the server, when the SMS button asks
        // for a code.
        a.type(R.id.phoneVerTxv, "0000")
        a.tap(R.id.smsCodeBtn, "图形验证码错误")
        a.type(R.id.phoneVerTxv, captcha)
        a.tap(R.id.loginBtn, "请输入正确的短信验证码")
        // A well-formed SMS code that was never issued fails only at login.
        a.type(R.id.codeEdt, "000000")
        a.tap(R.id.loginBtn, "登录失败!")
        assertEquals(null, InfoBiz.getUser())
    }

    @Test
    fun t1_teacherLogin() {
        val a = open(LoginActivity::class.java)
        a.findViewById<View>(R.id.loginByTeacher).performClick()
        // Lets the fragment transaction commit before the fragment's view is looked up.
        shadowOf(Looper.getMainLooper()).idle()
        // Keeps this teacher form's view, to show later that the same instance survives the tab
        // switching.
        val v = (a as FragmentActivity).supportFragmentManager.fragments.first { it is LoginTeacherFragment }.requireView()
        v.type(R.id.nameEdt, "zhangsan") // a student account does not log in as a teacher
        v.type(R.id.pwdEdt, "123456")
        expect("登录失败!") { v.findViewById<View>(R.id.loginBtn).performClick() }
        // the tabs switch between one student and one teacher form, whatever is tapped
        for (tab in listOf(R.id.loginByTeacher, R.id.loginByStudent, R.id.loginByStudent, R.id.loginByTeacher))
            a.findViewById<View>(tab).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // Repeated taps must reuse the two fragments rather than adding new ones.
        assertEquals(2, (a as FragmentActivity).supportFragmentManager.fragments.size)
        // After ending on the teacher tab, the view kept earlier is the visible one.
        assertTrue(v.isShown)
        v.type(R.id.nameEdt, "teacher01")
        v.type(R.id.pwdEdt, "teach123")
        expect("登录成功！") { v.findViewById<View>(R.id.loginBtn).performClick() }
        assertEquals("T2001", InfoBiz.getUserBizCode())
        assertTrue(InfoBiz.isTeacherUser())
        assertEquals("com.elritia.jnds.app.teacher.TeacherHomeActivity", started().component!!.className)
    }

    @Test
    fun s4_register() {
        val a = open(RegisterActivity::class.java)
        // Phone 13800000011 is not yet registered, so registration goes through with the SMS code
        // taken from the store.
        a.type(R.id.code, getSms(a.window.decorView, "13800000011"))
        a.type(R.id.password, "pw4567")
        // The agreement box must be ticked, or registration stops at its first check.
        a.findViewById<CheckBox>(R.id.rb_agree).isChecked = true
        a.tap(R.id.button_register, "注册成功！")
        assertTrue(a.isFinishing)
        // The server keeps Store.md5 of the password, not the password itself.
        assertEquals(Store.md5("pw4567"), server.store().user("13800000011")["password"].asText())
        // The new account then logs in through UserBiz.loginStudent.
        assertTrue(UserBiz.loginStudent("13800000011", "pw4567") != null)
    }

    @Test
    fun s4_registerValidation() {
        val a = open(RegisterActivity::class.java)
        // The agreement check runs before any field is checked.
        a.tap(R.id.button_register, "请阅读“用户注册协议”")
        a.findViewById<CheckBox>(R.id.rb_agree).isChecked = true
        a.tap(R.id.button_register, "请输入正确的手机号码")
        a.tap(R.id.smsCodeBtn, "请输入正确的手机号码")
        val captcha = typePhone(a.window.decorView, "13800000001")
        a.tap(R.id.button_register, "请输入正确的图形验证码")
        a.tap(R.id.smsCodeBtn, "请输入正确的图片验证码")
        a.type(R.id.phoneVerTxv, captcha)
        // 13800000001 is already registered, so the SMS request is refused once the captcha is
        // right.
        a.tap(R.id.smsCodeBtn, "该手机号已注册")
        a.tap(R.id.button_register, "请输入正确的短信证码")
        // Any six-digit code passes the screen's format check; the server still refuses below
        // because the phone already has an account.
        a.type(R.id.code, "123456")
        a.tap(R.id.button_register, "请输入正确的密码")
        a.type(R.id.password, "pw4567")
        a.tap(R.id.button_register, "该手机号已注册")
        // With nothing listening at the server address, the screen shows its own failure toast and
        // stays open.
        offline { a.tap(R.id.button_register, "注册失败！") }
        assertFalse(a.isFinishing)
    }

    @Test
    fun s5_resetPassword() {
        // an account of this test's own, so the seeded passwords stay as they are
        val phone = "13800000012"
        // Fetching the captcha picture makes the server issue a code, which is read back from the
        // store; the bytes themselves are not used.
        val cap = URL(Global.getVerPic(phone)).readBytes().let { server.store().captchaCode(phone) }
        UserBiz.vercodeSend(phone, cap)
        // Registers the account directly through UserBiz, so the reset has an account of its own
        // to change.
        assertTrue(UserBiz.userMsgRegister(phone, cap, server.store().smsCode(phone), "old123")!!.success())

        val a = open(ForgetPasswordActivity::class.java)
        a.type(R.id.code, getSms(a.window.decorView, phone))
        a.type(R.id.password, "new789")
        a.tap(R.id.okBtn, "重置成功！")
        assertTrue(a.isFinishing)
        // The reset replaces the stored hash with Store.md5 of the new password.
        assertEquals(Store.md5("new789"), server.store().user(phone)["password"].asText())
    }

    @Test
    fun s5_resetValidation() {
        val a = open(ForgetPasswordActivity::class.java)
        a.tap(R.id.okBtn, "请输入正确的手机号码")
        a.tap(R.id.smsCodeBtn, "请输入正确的手机号码")
        val captcha = typePhone(a.window.decorView, "13800000019")
        a.tap(R.id.okBtn, "请输入正确的图形验证码")
        a.tap(R.id.smsCodeBtn, "请输入正确的图片验证码")
        a.type(R.id.phoneVerTxv, captcha)
        a.tap(R.id.okBtn, "请输入正确的短信证码")
        a.type(R.id.code, "123456")
        a.tap(R.id.okBtn, "请输入正确的密码")
        a.type(R.id.password, "new789")
        // Phone 13800000019 has no account, so the server refuses the reset after all local checks
        // pass.
        a.tap(R.id.okBtn, "该手机号未注册")
        // An unreachable server gives the screen's own failure toast and the screen stays open.
        offline { a.tap(R.id.okBtn, "重置失败！") }
        assertFalse(a.isFinishing)
    }

    // ---- S12: pictures come from the camera or the gallery, answered here as they would ----

    private fun jpeg(name: String, w: Int, h: Int): File =
        File(RuntimeEnvironment.getApplication().cacheDir, name).also { ImageIO.write(BufferedImage(w, h, BufferedImage.TYPE_INT_RGB), "jpg", it) }

    /**
     * Taps a card slot, then chooses camera or gallery in the dialog that slot opens.
     */
    private fun pick(a: Activity, slot: Int, camera: Boolean) {
        a.findViewById<View>(slot).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(if (camera) R.id.psBtn else R.id.xcBtn).performClick()
    }

    /** The camera writes the photo to the EXTRA_OUTPUT it was given. */
    private fun camera(a: Activity, photo: File) {
        // Takes the intent the screen launched for a result; it must be an image capture request.
        val i = shadowOf(a).nextStartedActivityForResult.intent
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, i.action)
        val out = i.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!! // content://<pkg>.fileProvider/cache/<name>
        // The output Uri's first segment must be cache, so copying the photo into the cache dir
        // under the Uri's last segment puts it where the Uri points.
        assertEquals("cache", out.pathSegments[0])
        photo.copyTo(File(a.cacheDir, out.lastPathSegment!!))
        // The camera's answer carries no data intent; the photo exists only in the output file.
        answer(a, i, null)
    }

    /** The gallery answers with the Uri of the picked file. */
    private fun gallery(a: Activity, file: File) {
        val i = shadowOf(a).nextStartedActivityForResult.intent
        assertEquals(Intent.ACTION_PICK, i.action)
        answer(a, i, Intent().setData(Uri.fromFile(file)))
    }

    private fun answer(a: Activity, i: Intent, data: Intent?) {
        // Delivers RESULT_OK to the request the screen made, as the system would.
        shadowOf(a).receiveResult(i, Activity.RESULT_OK, data)
        // Each result starts an upload behind a progress dialog; the wait ends when the latest
        // dialog is gone or there is none.
        waitUntil { (ShadowDialog.getLatestDialog() as Dialog?)?.isShowing != true } // the upload's progress
    }

    @Test
    fun s12_verify() {
        // The upload needs a logged-in session, so lisi logs in before the screen opens.
        login("lisi", "abc12345")
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
        val a = open(VerifiedActivity::class.java)
        pick(a, R.id.userCardImage1, camera = true)
        camera(a, jpeg("front.jpg", 2400, 1600))
        pick(a, R.id.userCardImage2, camera = false)
        gallery(a, jpeg("back.jpg", 1000, 700))
        a.type(R.id.userEditCardId, "11010519491231002X")
        a.type(R.id.userEditRealName, "李四")
        a.tap(R.id.tv_next_face, "认证成功")
        assertTrue(a.isFinishing)
        val u = server.store().user("S1002")
        assertEquals("11010519491231002X", u["cardCode"].asText())
        assertEquals("李四", u["realName"].asText())
        // each side's own picture is stored on the server
        val front = ImageIO.read(ByteArrayInputStream(URL(u["frontCardPosterUrl"].asText()).readBytes()))
        // 2400 by 1600 gives 1.5, so the stored front keeps the camera photo's proportions within
        // 0.01.
        assertEquals(1.5, front.width / front.height.toDouble(), 0.01)
        val back = ImageIO.read(ByteArrayInputStream(URL(u["backCardPosterUrl"].asText()).readBytes()))
        // 1000 by 700 gives about 1.43 for the back, which tells the two stored sides apart.
        assertEquals(1000 / 700.0, back.width / back.height.toDouble(), 0.01)
    }

    @Test
    fun s12_verifyValidation() {
        val a = open(VerifiedActivity::class.java)
        a.tap(R.id.tv_next_face, "请上传身份证正面")
        pick(a, R.id.userCardImage1, camera = false)
        // Without a login there are no upload credentials, so this upload fails and the front
        // still counts as missing.
        expect("上传失败！") { gallery(a, jpeg("front.jpg", 800, 500)) } // no session: no upload credentials
        a.tap(R.id.tv_next_face, "请上传身份证正面")
        login("lisi", "abc12345")
        pick(a, R.id.userCardImage1, camera = false)
        gallery(a, jpeg("front.jpg", 800, 500))
        a.tap(R.id.tv_next_face, "请上传身份证反面")
        pick(a, R.id.userCardImage2, camera = false)
        gallery(a, jpeg("back.jpg", 800, 500))
        // An empty ID number is refused.
        a.tap(R.id.tv_next_face, "请输入正确的身份证号")
        a.type(R.id.userEditCardId, "110105194912310021") // wrong check digit
        a.tap(R.id.tv_next_face, "请输入正确的身份证号")
        a.type(R.id.userEditCardId, "11010519491231002x") // only an upper-case X
        a.tap(R.id.tv_next_face, "请输入正确的身份证号")
        a.type(R.id.userEditCardId, "11010519491231002X")
        // A name of only a space counts as empty.
        a.type(R.id.userEditRealName, " ")
        a.tap(R.id.tv_next_face, "请输入真实姓名")
        assertFalse(a.isFinishing)
    }
}
