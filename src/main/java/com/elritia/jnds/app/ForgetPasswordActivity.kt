/*
 * Lets a user reset a password by phone: a valid number loads a picture captcha, the number plus
 * captcha text request an SMS code, and number, captcha text, SMS code and new password together
 * submit the reset. Both requests run in createObservable blocks bound to the activity, with a
 * progress indicator shown until their success or error callback dismisses it. Each click handler
 * rereads the fields, so nothing is kept between steps except what sits in the views.
 */
package com.elritia.jnds.app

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

import kotlinx.android.synthetic.main.activity_forget_password.*

class ForgetPasswordActivity : BaseActivity(Global.mainColor) {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_forget_password)
        initView()
        initIntent()
    }

    private fun initView() {
        smsCodeBtn.setOnClickListener {
            val phoneStr = phoneEdt.text.toString()
            val phoneVerStr = phoneVerTxv.text.toString()
            // Checks run in order, so an invalid number reports the phone message even when the
            // captcha field is also empty.
            if (!phoneStr.isPhone()) {
                showToast("请输入正确的手机号码")
            } else if (phoneVerStr.isEmpty()) {
                showToast("请输入正确的图片验证码")
            } else {
                showProgress()
                // No register check here: a number with no account is refused by the reset itself.
                createObservable {
                    UserBiz.vercodeSend(phoneStr, phoneVerStr)
                }.bind(
                    this,
                    {
                        if (it.success()) {
                            showToast("发送成功！")
                            // Only a successful send starts the button's ticket; a refused or
                            // failed request leaves the button as it was.
                            smsCodeBtn.startTicket()
                        } else {
                            // The server's returnMsg is preferred, and the fixed text is used only
                            // when it is null.
                            showToast(it.returnMsg ?: "发送失败！")
                        }
                        dismissProgress()
                    },
                    {
                        showToast(it.message ?: "发送失败！")
                        dismissProgress()
                    }
                )
            }
        }
        phoneEdt.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            // Fires on every edit, but the captcha loads only once the text passes isPhone, so
            // partial numbers fetch nothing and each further edit that stays a valid number
            // fetches again.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                val phoneStr = phoneEdt.text.toString()
                if (phoneStr.isPhone()) {
                    BitmapHelp.displayImage(Global.getVerPic(phoneStr), verCodeImg)
                }
            }
        })
        // Tapping the picture fetches a new one for the same number, provided the number is still
        // valid.
        verCodeImg.setOnClickListener {
            val phoneStr = phoneEdt.text.toString()
            if (phoneStr.isPhone()) {
                BitmapHelp.displayImage(Global.getVerPic(phoneStr), verCodeImg)
            }
        }
        okBtn.setOnClickListener {
            val phoneStr = phoneEdt.text.toString()
            val phoneVerStr = phoneVerTxv.text.toString()
            val verCodeStr = code.text.toString()
            val passwordStr = password.text.toString()
            // The first failing field decides the toast; for example a valid number and captcha
            // with an empty SMS code shows the SMS message and sends nothing.
            when {
                !phoneStr.isPhone() -> showToast("请输入正确的手机号码")
                phoneVerStr.isEmpty() -> showToast("请输入正确的图形验证码")
                verCodeStr.isEmpty() -> showToast("请输入正确的短信证码")
                passwordStr.isEmpty() -> showToast("请输入正确的密码")
                else -> {
                    showProgress()
                    createObservable {
                        UserBiz.forgetPassword(phoneStr, phoneVerStr, verCodeStr, passwordStr)
                    }.bind(
                        this,
                        {
                            if (it.success()) {
                                showToast("重置成功！")
                                finish()
                            } else {
                                showToast(it.returnMsg ?: "重置失败！")
                            }
                            dismissProgress()
                        },
                        {
                            // Unlike the send path, the error's own message is not shown here.
                            showToast("重置失败！")
                            dismissProgress()
                        }
                    )
                }
            }
        }
    }

    private fun initIntent() {
    }

}
