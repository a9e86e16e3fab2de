/*
 * Shows a detail screen for one item whose id arrives as the "ID" intent extra. onCreate sets the
 * layout and a scroll listener that fades in the top bar, and onStart fetches the detail through
 * DSQBiz on an observable bound to this activity. On success the result fills the views and wires
 * the share, follow and detail buttons; on failure a toast appears and the activity finishes. The
 * detail button opens DSQDetailActivity only for logged-in users, and its enabled state follows
 * result.follow and then whatever gzBtn reports.
 */
package com.elritia.jnds.app

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.Html
import com.elritia.jnds.R
import com.elritia.jnds.base.BaseActivity
import com.elritia.jnds.base.Log
import com.elritia.jnds.base.createObservable
import com.elritia.jnds.beans.DSQDetailBean
import com.elritia.jnds.biz.DSQBiz
import com.elritia.jnds.biz.InfoBiz
import com.elritia.jnds.utils.BitmapHelp
import com.elritia.jnds.utils.Global
import com.elritia.jnds.utils.ShareBiz
import com.elritia.jnds.views.ObservableScrollView
import kotlinx.android.synthetic.main.activity_dsq_info.*

class DSQInfoActivity : BaseActivity() {

    private var detailBean: DSQDetailBean? = null

    // Read once, on first use; the fetch force-unwraps it, so callers must supply "ID".
    private val dsqId: String? by lazy { intent.getStringExtra("ID") }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_dsq_info)
        initView()
    }

    override fun onStart() {
        super.onStart()
        // Runs on every onStart, so returning to the screen fetches again and reassigns all
        // listeners.
        initIntent()
    }

    private fun initView() {
        dashImage.setImageResource(R.drawable.bg_place_holder)
        // Fade in the top bar and its title as the content scrolls up
        scrollView.setScrollViewListener(object : ObservableScrollView.ScrollViewListener {
            override fun onScrollChanged(scrollView: ObservableScrollView, x: Int, y: Int, oldx: Int, oldy: Int) {
                val height = topLay.height
                val h = Math.abs(y)
                // Full opacity is reached after scrolling 1.5 bar heights: with a height of 100, y
                // = 75 gives alpha 0.5 and y ≥ 150 gives 1.
                val allh = height * 1.5f
                val alpha2 = Math.min(h / allh, 1f)
                Log(this, "height = $h    alpha = $alpha2")
                topLay.setBackgroundColor(Color.argb((255 * alpha2).toInt(), 255, 255, 255))
                title1Txv.alpha = alpha2
            }
        })
    }

    private fun initIntent() {
        showProgress()
        createObservable {
            DSQBiz.getDSQDetail(dsqId!!)
        }.bind(this@DSQInfoActivity, { result ->
            detailBean = result
            gotoDetail.setOnClickListener {
                if (!InfoBiz.isLogin()) {
                    showToast("请先登录！")
                    startActivity(Intent(this@DSQInfoActivity, LoginActivity::class.java))
                } else {
                    startActivity(Intent(this@DSQInfoActivity, DSQDetailActivity::class.java)
                            .putExtra("ID", intent.getStringExtra("ID")))
                }
            }
            val followed = result.follow
            gzBtn.setInfo("${result.id}", result.userCode, followed)
            gotoDetail.isEnabled = followed
            // Keeps the detail button in step with later follow changes made through gzBtn.
            gzBtn.addGZListener { isGuzhu -> gotoDetail.isEnabled = isGuzhu }
            // 填充内容
            BitmapHelp.displayImage(result.thumbnail, dashImage, R.drawable.bg_place_holder)
            titleTxv.text = result.circleName
            title1Txv.text = result.circleName
            nameTxv.text = result.sysMasterUser?.realName
            // Any exception from parsing the HTML is swallowed, leaving the intro text unchanged.
            try {
                introTxv.text = Html.fromHtml(result.introduce)
            } catch (exc: Exception) {
            }
            infoTxv.text = "${result.numberOfConcerns}人已关注"
            shareBtn.setOnClickListener {
                // Falls back to a fixed title when circleName is null.
                ShareBiz.share(this@DSQInfoActivity, "【和我一起加入：${result.circleName ?: "大师圈分享"}】", "谁也阻挡不了我跟ta学习", Global.getDSQShareUrl(result.bizCode), result.thumbnail)
            }
            dismissProgress()
        }, {
            this@DSQInfoActivity.showToast("详情访问失败！")
            this@DSQInfoActivity.finish()
        })
    }
}
