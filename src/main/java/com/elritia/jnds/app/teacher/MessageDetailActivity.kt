/*
 * Loads one message by its ID in the background and shows its title, time, sender name and HTML
 * body, closing the screen if the load fails.
 */
package com.elritia.jnds.app.teacher

import android.os.Bundle

import com.elritia.jnds.R
import com.elritia.jnds.base.BaseActivity
import com.elritia.jnds.base.createObservable
import com.elritia.jnds.biz.TeacherBiz
import com.elritia.jnds.utils.Global
import kotlinx.android.synthetic.main.activity_message_detail.*

class MessageDetailActivity : BaseActivity(Global.mainColor) {
    // Taken from the "ID" extra; the !! below throws if it is missing.
    private val messageId by lazy { intent.getStringExtra("ID") }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_message_detail)
        initIntent()
    }

    private fun initIntent() {
        showProgress()
        createObservable {
            TeacherBiz.getMessageContent(messageId!!)
        }.bind(this, {
            news_title.text = it.messageName
            news_time.text = it.createTime
            news_name.text = it.nickName
            // Shown as UTF-8 HTML as it is, so "#", "%" and Chinese text need no percent-encoding.
            webView.loadDataWithBaseURL(null, it.content, "text/html", "UTF-8", null)
            dismissProgress()
        }, {
            showToast("加载失败！")
            finish()
        })

    }
}
