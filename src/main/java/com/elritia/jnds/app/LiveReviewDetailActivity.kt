/*
 * Shows one live-review recording: onCreate fetches its detail in the background using the "ID"
 * extra. On success the callback fills the header, title and play count, starts the video when a
 * URL exists and sizes the player. On failure it shows a toast and closes. The accelerometer
 * listener runs only between onResume and onPause, alongside Jzvd's resume and pause calls, and
 * onDestroy releases all videos.
 */
package com.elritia.jnds.app

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorManager
import android.os.Bundle
import android.view.WindowManager
import cn.jzvd.Jzvd
import com.elritia.jnds.R
import com.elritia.jnds.base.BaseActivity
import com.elritia.jnds.base.createObservable
import com.elritia.jnds.beans.LiveReviewBean
import com.elritia.jnds.biz.InfoBiz
import com.elritia.jnds.biz.LiveRoomBiz
import com.elritia.jnds.utils.BitmapHelp
import kotlinx.android.synthetic.main.activity_review_detail.*

class LiveReviewDetailActivity : BaseActivity() {
    private var detailBean: LiveReviewBean? = null

    private val mSensorManager: SensorManager by lazy {
        getSystemService(Context.SENSOR_SERVICE) as SensorManager
    }
    // Switches the player to fullscreen when the device is rotated
    private val mSensorEventListener = Jzvd.JZAutoFullscreenListener()


    // Read lazily from the "ID" extra; the !! in initIntent throws if the extra is missing.
    private val reviewId: String? by lazy {
        intent.getStringExtra("ID")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Keeps the screen on for as long as this window is shown, so a screen timeout does not
        // interrupt playback.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_review_detail)
        initIntent()
    }

    private fun initIntent() {
        showProgress()
        createObservable { LiveRoomBiz.getLiveReviewDetail(reviewId!!) }
            .bind(this, { result ->
                detailBean = result

                BitmapHelp.displayImage(
                    result.expertInfo?.expertPic,
                    headImg,
                    R.drawable.icon_wd_user_head
                )
                circleNameTxv.text = "${result.sysMasterUser?.realName}的圈子"
                titleTxv.text = result.liveTitle
                // Shows "0" when either the video info or its play count is null.
                msgTxv.text = "${result.bizLiveReviewVideo?.playCount ?: "0"}播放"

                // The player is set up, started and given a back handler only when a video URL
                // exists; otherwise it stays unconfigured.
                result.bizLiveReviewVideo?.videoUrl?.let { videoUrl ->
                    jzvdStd.setUp(videoUrl, result.liveTitle)
                    jzvdStd.startVideo()
                    jzvdStd.backButton.setOnClickListener {
                        onBackPressed()
                    }
                }
                // Gives the player container the height that the playSpace view has when the
                // callback runs.
                playLay.layoutParams.let {
                    it.height = playSpace.height
                }

                gzBtn.setInfo(result.sysMasterUser?.bizCode, result.sysMasterUser?.bizCode, true)
                // The progress indicator is dismissed only here; the failure path finishes the
                // activity instead.
                dismissProgress()
            }, {
                showToast("获取数据失败！")
                finish()
            })
    }

    override fun onResume() {
        super.onResume()
        val accelerometer = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)
        // Registered here and removed in onPause, so rotation is tracked only while the activity
        // is in the foreground.
        mSensorManager.registerListener(mSensorEventListener, accelerometer, SensorManager.SENSOR_DELAY_NORMAL)
        Jzvd.goOnPlayOnResume()
    }

    override fun onPause() {
        mSensorManager.unregisterListener(mSensorEventListener)
        // Playback pauses with the screen and goes on in onResume.
        Jzvd.goOnPlayOnPause()
        super.onPause()
    }

    override fun onDestroy() {
        Jzvd.releaseAllVideos()
        super.onDestroy()
    }

}
