/*
 * Plays the video whose address comes in the URL extra, titled by the TITLE extra, in a JzvdStd
 * player, and closes at once with a toast when the address is missing or empty. While the activity
 * is resumed, an accelerometer listener feeds the library's auto-fullscreen listener. Playback
 * pauses and resumes with the activity, and all players are released on destroy.
 */
package com.elritia.jnds.app

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorManager
import android.os.Bundle
import cn.jzvd.Jzvd
import cn.jzvd.JzvdStd
import com.elritia.jnds.R
import com.elritia.jnds.base.BaseActivity

class VideoPlayerActivity : BaseActivity() {
    /**
     * This is lazy, so the service is looked up on first use in onResume, after the activity has a
     * context.
     */
    private val mSensorManager by lazy { getSystemService(Context.SENSOR_SERVICE) as SensorManager }
    private val mSensorEventListener = Jzvd.JZAutoFullscreenListener()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_video_player)
        val url = intent.getStringExtra("URL")
        val title = intent.getStringExtra("TITLE")
        if (url.isNullOrEmpty()) {
            showToast("播放地址错误！")
            finish()
        } else {
            findViewById<JzvdStd>(R.id.jzvdStd).setUp(url, title)
            findViewById<JzvdStd>(R.id.jzvdStd).startVideo()
            // The player's own back button goes through the activity's normal back handling.
            findViewById<JzvdStd>(R.id.jzvdStd).backButton.setOnClickListener {
                onBackPressed()
            }
        }
    }

    override fun onResume() {
        super.onResume()
        val accelerometerSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)
        mSensorManager.registerListener(mSensorEventListener, accelerometerSensor, SensorManager.SENSOR_DELAY_NORMAL)
        Jzvd.goOnPlayOnResume()
    }

    override fun onPause() {
        // The sensor listener is unregistered first, so orientation events stop while the activity
        // is not in front.
        mSensorManager.unregisterListener(mSensorEventListener)
        // Playback pauses with the screen and goes on in onResume.
        Jzvd.goOnPlayOnPause()
        super.onPause()
    }

    override fun onDestroy() {
        // This releases every Jzvd player, not just this one, before the activity goes away.
        Jzvd.releaseAllVideos()
        super.onDestroy()
    }
}
