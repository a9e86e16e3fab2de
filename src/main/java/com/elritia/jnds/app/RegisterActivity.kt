/*
 * Registers a new account from a phone-number form. The SMS button first checks that the phone can
 * be used, then sends an SMS code along with the typed image code. The register button checks the
 * agreement box and four fields, then submits them, closing the screen on success. The image code
 * is reloaded for the current number whenever the text becomes a valid phone number, or when the
 * image is tapped.
 */
package com.elritia.jnds.app

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import com.elritia.jnds.R
import com.elritia.jnds.base.BaseActivity
import com.elritia.jnds.base.createObservable
import com.elritia.jnds.base.isPhone
import com.elritia.jnds.biz.UserBiz
import com.elritia.jnds.utils.BitmapHelp
import com.elritia.jnds.utils.Global
import kotlinx.android.synthetic.main.activity_register.*

class RegisterActivity : BaseActivity(titleBarColor = Global.mainColor) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_register)
        initView()
        initIntent()
    }

    private fun initView() {
        tv_about.setOnClickListener {
            startActivity(Intent(this, WebActivity::class.java).putExtra("URL", "${Global.h5Host}about.html"))
        }
        // Local checks come first, so no request is made with a malformed phone or an empty image
        // code; vercodeSend needs both.
        smsCodeBtn.setOnClickListener {
            val phoneNumber = phoneEdt.text.toString()
            val verCode = phoneVerTxv.text.toString()
            if (!phoneNumber.isPhone()) {
                showToast("请输入正确的手机号码")
                return@setOnClickListener
            }
            if (verCode.isEmpty()) {
                showToast("请输入正确的图片验证码")
                return@setOnClickListener
            }
            showProgress()
            // The send happens only when the availability check reports success. Otherwise the
            // thrown Exception carries the server message, or a fallback, and the third lambda
            // toasts it.
            createObservable {
                val baseModelPhoneCheck = UserBiz.checkPhoneCanUse(phoneNumber)
                if (baseModelPhoneCheck?.success() == true) {
                    return@createObservable UserBiz.vercodeSend(phoneNumber, verCode)
                } else {
                    throw Exception(baseModelPhoneCheck?.returnMsg ?: "校验手机号码失败")
                }
            }.bind(this, {
                if (it.success()) {
                    showToast("发送成功！")
                    // The countdown on the button starts only after a successful send.
                    smsCodeBtn.startTicket()
                } else {
                    showToast(it.returnMsg ?: "发送失败！")
                }
                // dismissProgress is called in both result branches and in the error lambda, so
                // the progress indicator is cleared however the request ends.
                dismissProgress()
            }, {
                showToast(it.message ?: "发送失败！")
                dismissProgress()
            })
        }
        phoneEdt.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            // Runs on every edit and reads the field, not s. Each edit that leaves a valid phone
            // number reloads the image for that number.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                val phoneNumber = phoneEdt.text.toString()
                if (phoneNumber.isPhone()) {
                    BitmapHelp.displayImage(Global.getVerPic(phoneNumber), verCodeImg)
                }
            }
        })
        // Tapping reloads the image as the text watcher does, and does nothing while the number is
        // invalid.
        verCodeImg.setOnClickListener {
            val phoneNumber = phoneEdt.text.toString()
            if (phoneNumber.isPhone()) {
                BitmapHelp.displayImage(Global.getVerPic(phoneNumber), verCodeImg)
            }
        }

        button_register.setOnClickListener {
            // The agreement box is checked before any field, so it is reported first even when
            // fields are empty.
            if (!rb_agree.isChecked) {
                showToast("请阅读“用户注册协议”")
                return@setOnClickListener
            }
            val phoneNumber = phoneEdt.text.toString()
            val verCode = phoneVerTxv.text.toString()
            val smsCode = code.text.toString()
            val passWord = password.text.toString()
            if (!phoneNumber.isPhone()) {
                showToast("请输入正确的手机号码")
                return@setOnClickListener
            }
            if (verCode.isEmpty()) {
                showToast("请输入正确的图形验证码")
                return@setOnClickListener
            }
            if (smsCode.isEmpty()) {
                showToast("请输入正确的短信证码")
                return@setOnClickListener
            }
            if (passWord.isEmpty()) {
                showToast("请输入正确的密码")
                return@setOnClickListener
            }
            showProgress()
            createObservable {
                UserBiz.userMsgRegister(phoneNumber, verCode, smsCode, passWord)
            }.bind(this, {
                if (it.success()) {
                    showToast("注册成功！")
                    finish()
                } else {
                    showToast(it.returnMsg?:"注册失败！")
                }
                dismissProgress()
            }, {
                showToast("注册失败！")
                dismissProgress()
            })
        }
    }

    private fun initIntent() {
    }
}
