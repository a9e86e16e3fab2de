/*
 * Shows the details of one live room, chosen by the room ID in the launching intent, and sends
 * users who are not logged in to the login screen. Each onStart while logged in refetches the
 * detail through initIntent, stores the bean and shows one state: live now, a countdown before a
 * preview starts, or finished. The ticket runnable redraws the countdown through mHandler and
 * calls initIntent again once the start time has passed.
 */
package com.elritia.jnds.app

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.text.Html
import android.view.View
import android.widget.LinearLayout

import com.bumptech.glide.Glide
import com.bumptech.glide.load.DecodeFormat
import com.elritia.jnds.R
import com.elritia.jnds.base.BaseActivity
import com.elritia.jnds.base.MyApp
import com.elritia.jnds.base.createObservable
import com.elritia.jnds.base.toDate
import com.elritia.jnds.beans.LiveReviewGroupBean
import com.elritia.jnds.biz.DSQBiz
import com.elritia.jnds.biz.InfoBiz
import com.elritia.jnds.utils.BitmapHelp
import com.elritia.jnds.utils.Global
import com.elritia.jnds.utils.ShareBiz
import com.elritia.jnds.views.RoomAttachmentView

import kotlinx.android.synthetic.main.activity_live_detail.*

class LiveDetailActivity : BaseActivity() {
    // Stays null until the first fetch succeeds; the countdown, share button and watch button all
    // read it.
    private var liveDetailBean: LiveReviewGroupBean? = null
    private val liveID: String? by lazy { intent.getStringExtra("ID") }
    private val masterID: String? by lazy { intent.getStringExtra("MASTER_ID") }
    private val roomID: String? by lazy { intent.getStringExtra("ROOM_ID") }

    private val mHandler = Handler()
    // Runs the countdown, reposting itself until the stored start time passes.
    private val ticket = object : Runnable {
        override fun run() {
            if (!isRunning()) return

            val data = liveDetailBean?.data ?: return
            // A missing or unparseable start time becomes 0, so the remaining time is negative and
            // the else branch refetches at once.
            val stime = data.liveStartTime?.toDate("yyyy-MM-dd HH:mm:ss") ?: 0L
            // Example: 90061 seconds left gives sec 1, then 1501 minutes, so min 1, then 25 hours,
            // so hour 1 and day 1.
            var totalsec = (stime - System.currentTimeMillis()) / 1000
            if (totalsec > 0) {
                djsLay.visibility = View.VISIBLE
                val sec = totalsec % 60
                totalsec /= 60
                val min = totalsec % 60
                totalsec /= 60
                val hour = totalsec % 24
                totalsec /= 24
                val day = totalsec

                djsTimeTxv.text = Html.fromHtml("${if (day > 0) "$day 天 " else ""}${hour} 时 ${min} 分 ${sec} 秒")
                // Reposting every 500 ms keeps the seconds field from skipping a value.
                mHandler.postDelayed(this, 500)
            } else {
                djsLay.visibility = View.GONE
                inPlayingLay.visibility = View.VISIBLE
                watchTxv.visibility = View.VISIBLE
                // Refetching lets the server's liveStatus decide the new state; initIntent first
                // drops any pending ticket.
                initIntent()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_live_detail)

        // initIntent uses roomID!!, so without an ID the screen closes before any request is made.
        if (roomID == null) {
            finish()
            return
        }
        initView()
    }

    override fun onStart() {
        super.onStart()
        // This runs on every start, so returning to the screen refreshes its state.
        if (InfoBiz.isLogin()) {
            initIntent()
        } else {
            showToast("请先登录！")
            startActivity(Intent(this, LoginActivity::class.java))
            finish()
        }
    }

    private fun initView() {
        // Keeps the header at a 188:100 ratio, for example 1080 px wide gives 574 px high.
        topLay.layoutParams.height = MyApp.screenWidth * 100 / 188

        watchTxv.setOnClickListener {
            startActivity(Intent(this, DsqLiveActivity::class.java)
                    .putExtra("ID", liveID)
                    .putExtra("LiveReviewGroupBean", liveDetailBean)
            )
        }

        shareBtn.setOnClickListener {
            liveDetailBean?.data?.let {
                ShareBiz.share(this, it.roomTitle.toString(), it.roomTitle.toString(), Global.getLiveShareUrl(it.id))
            }
        }
        dashImage.setOnClickListener {
            initIntent()
        }
    }

    private fun initIntent() {
        // Removing pending callbacks leaves at most one countdown running across refetches.
        mHandler.removeCallbacksAndMessages(null)
        showProgress()
        createObservable {
            DSQBiz.getLiveDetail(roomID!!)
        }.bind(this, { bean ->
            liveDetailBean = bean
            val data = bean.data
            val masterBean = bean.sysMasterUser
            val list = data?.documentInfoList

            titleTxv.text = data?.roomTitle ?: ""
            infoTxv.text = "${masterBean?.realName}  ${masterBean?.position}"
            BitmapHelp.displayImage(data?.livePoster, dashImage)
            // All state views are hidden first, so only the branch chosen below decides what
            // shows.
            watchTxv.visibility = View.GONE
            djsLay.visibility = View.GONE
            inPlayingLay.visibility = View.GONE
            finishTxv.visibility = View.GONE
            watchTxv.text = "立即观看"
            descTxv.setText(data?.roomTitle)


            if (data?.liveStatus == 1) {//直播中
                inPlayingLay.visibility = View.VISIBLE
                Glide.with(this)
                        .asGif()
                        .format(DecodeFormat.PREFER_ARGB_8888)
                        .load(R.drawable.icon_live_gif_white)
                        .into(zbzIcon)
                watchTxv.visibility = View.VISIBLE
            } else if (data?.isPrevue?.toBoolean() ?: false) { //预告
                val stime = data?.liveStartTime?.toDate("yyyy-MM-dd HH:mm:ss") ?: 0L
                val totalsec = (stime - System.currentTimeMillis()) / 1000
                if (totalsec > 0) {
                    // The first tick makes the countdown layout visible.
                    mHandler.post(ticket)
                } else {
                    // A preview whose start time has passed but is not yet live shows no state
                    // view.
                    djsLay.visibility = View.GONE
                    inPlayingLay.visibility = View.GONE
                }
            } else {
                finishTxv.visibility = View.VISIBLE
                inPlayingLay.visibility = View.GONE
            }


            // Old attachment views are cleared so repeated fetches don't stack duplicates.
            attachLay.removeAllViews()
            list?.forEach {
                val view = RoomAttachmentView(this)
                attachLay.addView(view, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
                view.setAttachment(it)
            }
            dismissProgress()
        }, {
            // On a failed request the screen closes instead of showing stale or empty data.
            showToast("详情访问失败！")
            finish()
        })
    }
}
