/*
 * Runs the student login screen, which offers a username-and-password form and a phone form that
 * uses a picture captcha plus an SMS code. The login button checks which form is visible,
 * validates its fields and passes them to UserBiz. On success it saves the user through InfoBiz as
 * a student, exits the existing activities and opens MainActivity. The toggle text swaps which
 * form is shown. The phone field and captcha image reload the captcha for a valid number, and the
 * SMS button asks the server to send a code.
 */
package com.elritia.jnds.fragments

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.elritia.jnds.R
import com.elritia.jnds.app.MainActivity
import com.elritia.jnds.base.BaseFragment
import com.elritia.jnds.base.Log
import com.elritia.jnds.base.MyApp
import com.elritia.jnds.base.createObservable
import com.elritia.jnds.base.isPhone
import com.elritia.jnds.base.setGone
import com.elritia.jnds.base.setVisible
import com.elritia.jnds.biz.InfoBiz
import com.elritia.jnds.biz.UserBiz
import com.elritia.jnds.utils.BitmapHelp
import com.elritia.jnds.utils.Global
import com.elritia.jnds.views.TicketTextView

class LoginStudentFragment: BaseFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_login_student, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<Button>(R.id.loginBtn).setOnClickListener {

            // isShown also needs every ancestor to be visible, so whenever the password layout is
            // not on screen the phone-and-SMS branch runs.
            if(requireView().findViewById<LinearLayout>(R.id.pwdLay).isShown){

                val userName = requireView().findViewById<EditText>(R.id.nameEdt).text.toString().trim()
                val password = requireView().findViewById<EditText>(R.id.pwdEdt).text.toString().trim()


                // The branches are checked top-down and the first one that matches shows its
                // toast, so an empty username hides the password message until the username is
                // filled in.
                when {
                    userName.isEmpty() -> showToast("请输入正确的用户名")
                    password.isEmpty() -> showToast("请输入正确的密码")
                    else -> {
                        showProgress()
                        (createObservable { UserBiz.loginStudent(userName, password) }).bind(this@LoginStudentFragment,
                                {
                                    InfoBiz.saveUser(it, InfoBiz.TYPE_STUDENT)
                                    showToast("登录成功！")
                                    // The existing activities are exited before MainActivity
                                    // starts, so the new screen is opened after the login stack is
                                    // torn down.
                                    MyApp.exitAllActivity()
                                    startActivity(Intent(activity, MainActivity::class.java))
                                    dismissProgress()
                                },
                                {
                                    showToast("登录失败!")
                                    dismissProgress()
                                })
                    }
                }



            }else{

                val phoneNum = requireView().findViewById<EditText>(R.id.phoneEdt).text.toString().trim()
                // Despite the TextView-like id, this view is read as an EditText holding the
                // picture captcha the user typed.
                val picVercode = requireView().findViewById<EditText>(R.id.phoneVerTxv).text.toString().trim()
                val vercode = requireView().findViewById<EditText>(R.id.codeEdt).text.toString().trim()

                // The phone number must pass isPhone, and then both codes must be non-empty,
                // before any request is made.
                when {
                    !phoneNum.isPhone() -> showToast("请输入正确的手机号码")
                    picVercode.isEmpty() -> showToast("请输入正确的图形验证码")
                    vercode.isEmpty() -> showToast("请输入正确的短信验证码")
                    else -> {
                        showProgress()
                        (createObservable { UserBiz.loginStudentBySms(phoneNum, picVercode, vercode) }).bind(this@LoginStudentFragment,
                                {
                                    InfoBiz.saveUser(it, InfoBiz.TYPE_STUDENT)
                                    showToast("登录成功！")
                                    MyApp.exitAllActivity()
                                    startActivity(Intent(activity, MainActivity::class.java))
                                    dismissProgress()
                                },
                                {
                                    showToast("登录失败!")
                                    dismissProgress()
                                })
                    }
                }

            }

        }

        // The label always names the mode the user would switch to, so it reads the opposite of
        // the form currently shown.
        requireView().findViewById<TextView>(R.id.yzmType).setOnClickListener {
            if(requireView().findViewById<LinearLayout>(R.id.pwdLay).isShown){

                requireView().findViewById<TextView>(R.id.yzmType).text = "账号登录"

                requireView().findViewById<LinearLayout>(R.id.pwdLay).setGone()

                requireView().findViewById<LinearLayout>(R.id.phoneLay).setVisible()
            }else{
                requireView().findViewById<TextView>(R.id.yzmType).text = "手机验证码登录"

                requireView().findViewById<LinearLayout>(R.id.pwdLay).setVisible()

                requireView().findViewById<LinearLayout>(R.id.phoneLay).setGone()
            }
        }


        requireView().findViewById<EditText>(R.id.phoneEdt).addTextChangedListener(object: TextWatcher{
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit

            // The number is read back from the EditText rather than from s. Every edit that leaves
            // a valid number fetches a fresh captcha, so entering the last digit loads one, and
            // any later edit that keeps it valid loads another.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                val phoneNum = requireView().findViewById<EditText>(R.id.phoneEdt).text.toString()
                if(phoneNum.isPhone()){
                    val url = Global.getVerPic(phoneNum)
                    Log("图形验证码地址：${url}")
                    BitmapHelp.displayImage(url, requireView().findViewById<ImageView>(R.id.verCodeImg),R.drawable.bg_place_holder)
                }
            }

            override fun afterTextChanged(s: Editable?) = Unit
        })

        // Tapping the image requests a new captcha for the same number and does nothing while the
        // number is invalid.
        requireView().findViewById<ImageView>(R.id.verCodeImg).setOnClickListener {
            val phoneNum = requireView().findViewById<EditText>(R.id.phoneEdt).text.toString()
            if(phoneNum.isPhone()){
                val url = Global.getVerPic(phoneNum)
                Log("图形验证码地址：${url}")
                BitmapHelp.displayImage(url, requireView().findViewById<ImageView>(R.id.verCodeImg),R.drawable.bg_place_holder)
            }
        }


        requireView().findViewById<TicketTextView>(R.id.smsCodeBtn).setOnClickListener {

            // Unlike the login branches, these values are not trimmed before validation and
            // sending.
            val phoneNum = requireView().findViewById<EditText>(R.id.phoneEdt).text.toString()
            val picVercode = requireView().findViewById<EditText>(R.id.phoneVerTxv).text.toString()

            when {
                !phoneNum.isPhone() -> showToast("请输入正确的手机号码")
                picVercode.isEmpty() -> showToast("请输入正确的图片验证码")
                else -> {
                    showProgress()
                    (createObservable { UserBiz.vercodeSend(phoneNum, picVercode) }).bind(this@LoginStudentFragment,
                            {
                                // success() covers a reply in which the server refused the send,
                                // and the error lambda below covers a failed call. Each path shows
                                // the server's returnMsg or the exception message, or a default
                                // text when that is null.
                                if(it.success()){
                                    showToast("发送成功！")
                                    // The countdown on the SMS button starts only after the server
                                    // has accepted the send, so a refused request leaves the
                                    // button ready to tap again.
                                    requireView().findViewById<TicketTextView>(R.id.smsCodeBtn).startTicket()
                                }else{
                                    showToast(it.returnMsg ?: "发送失败！")
                                }
                                dismissProgress()
                            },
                            {
                                showToast(it.message ?: "发送失败！")
                                dismissProgress()
                            })
                }
            }


        }
    }
}
