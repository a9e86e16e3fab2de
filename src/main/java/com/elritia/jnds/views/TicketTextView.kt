/*
 * Turns a text view into an SMS-code button: startTicket disables it and shows a per-second
 * countdown for 60 seconds, then restores the captured label and re-enables it.
 */
package com.elritia.jnds.views

import android.content.Context
import android.os.CountDownTimer
import android.util.AttributeSet
import android.widget.TextView

/**
 * 获取短信验证码按钮：startTicket() 后 60 秒倒计时，期间不可点击，结束后恢复原文字
 */
class TicketTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : TextView(context, attrs, defStyleAttr) {
    private var timer: CountDownTimer? = null

    fun startTicket() {
        val label = text
        isEnabled = false
        // Restarting cancels the previous countdown first.
        timer?.cancel()
        timer = object : CountDownTimer(60_000, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                // Rounds up, so 59,400 ms left shows 60s rather than 59s.
                text = "${(millisUntilFinished + 999) / 1000}s后重新获取"
            }

            override fun onFinish() {
                text = label
                isEnabled = true
            }
        }.start()
    }

    override fun onDetachedFromWindow() {
        timer?.cancel()
        super.onDetachedFromWindow()
    }
}
