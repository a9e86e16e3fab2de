/*
 * Shows one live or recorded session, with a player and two tabs for info and discussion. After a
 * login check, onCreate sets up an IM client and then loads the live detail and a signature in the
 * background. On success it logs into the chat room only when the room is live, plays the review
 * video or the stream, and wires the tabs to gotoFragment. imData holds the state that the IM
 * listener writes and the discuss fragment is told to refresh from. The sensor listener is tied to
 * onResume and onPause, and the IM logout and player release to onDestroy.
 */
package com.elritia.jnds.app

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorManager
import android.os.Bundle
import android.view.WindowManager
import android.widget.RadioButton
import androidx.lifecycle.ViewModelProviders
import cn.jzvd.Jzvd
import com.elritia.jnds.R
import com.elritia.jnds.base.BaseActivity
import com.elritia.jnds.base.BaseFragment
import com.elritia.jnds.base.Log
import com.elritia.jnds.base.createObservable
import com.elritia.jnds.base.getTAG
import com.elritia.jnds.base.setGone
import com.elritia.jnds.base.setInVisible
import com.elritia.jnds.base.setVisible
import com.elritia.jnds.beans.IMData
import com.elritia.jnds.beans.LiveChartBean
import com.elritia.jnds.biz.InfoBiz
import com.elritia.jnds.biz.LiveRoomBiz
import com.elritia.jnds.fragments.SYLiveDiscussFragment
import com.elritia.jnds.fragments.SYLiveInfoFragment
import com.elritia.jnds.utils.Global
import com.tencent.tic.IMBuild
import com.tencent.tic.TEduListener
import kotlinx.android.synthetic.main.activity_sy_live_detail.*

class SYLiveDetailActivity : BaseActivity(Global.mainColor) {
    // Read from the "ID" extra and unwrapped with !! in initIntent.
    private val liveId:String? by lazy { intent.getStringExtra("ID") }
    // ViewModel keyed to this activity; userId, imBuild, liveItem and chat messages are written
    // into it here.
    internal val imData : IMData by lazy { ViewModelProviders.of(this).get(IMData::class.java) }
    // The order matches fragments: index 0 opens the info fragment and index 1 the discuss
    // fragment.
    private val btnList by lazy {
        arrayOf(
            findViewById<RadioButton>(R.id.zbjsRB),
            findViewById<RadioButton>(R.id.tlqRB)
        )
    }
    // Null until the first tab click, so the first gotoFragment hides nothing.
    private var mCurrentFragment : BaseFragment? = null
    // Kept as its own field so the IM listener can refresh it directly.
    private val discussFragment = SYLiveDiscussFragment()
    internal val fragments = arrayOf<BaseFragment>(
        SYLiveInfoFragment(),
        discussFragment
    )

    private val mSensorManager : SensorManager by lazy { getSystemService(Context.SENSOR_SERVICE) as SensorManager }
    // Player-library sensor listener, registered in onResume and removed in onPause.
    private val mSensorEventListener = Jzvd.JZAutoFullscreenListener()

    override fun onCreate(savedInstanceState: Bundle?) {
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        super.onCreate(savedInstanceState)
        // Returning before setContentView means no views or IM client are created for a logged-out
        // user.
        if (!InfoBiz.isLogin()){
            showToast("请先登录！")
            finish()
            return
        }
        setContentView(R.layout.activity_sy_live_detail)
        // The "student_" prefix is the counterpart of the "teacher" prefix checked in
        // receiveToGroupMessage.
        imData.userId = "student_${InfoBiz.userBizCode}"
        imData.imBuild = IMBuild(this, imListener)
        imData.imBuild?.init(this)
        // Runs after userId and imBuild are set, because the background fetch and the login both
        // read them.
        initIntent()
    }

    // Each callback that changes imData then calls discussFragment.onUpdateInfo.
    private val imListener = object : TEduListener{
        override fun onError(err: String) {
            showToast(err)
        }

        override fun onInfo(info: String) {
            Log("LIVE_LOG $info")
        }

        override fun joinRoomSuccess() {
            imData.joinRoomSuccess = true
            discussFragment.onUpdateInfo()
        }

        override fun receiveToGroupMessage(sender: String, msg: String) {
            Log("$sender  -->  $msg")
            // A null parse result or any type other than a group message is dropped.
            LiveChartBean.from(msg)?.apply {
                if (this.type != LiveChartBean.TYPE_GROUP_MSG)
                    return
                if (sender.startsWith("teacher")){
                    isTeacher = true
                }
                imData.pushMessage(this)
                discussFragment.onUpdateInfo()
            }
        }
    }

    private fun initIntent(){
        // Written inside the background block and read in the success callback.
        var userSig: String? = null
        showProgress()
        createObservable {
            val liveBean = LiveRoomBiz.statusLiveDetail(liveId!!)!!
            userSig = LiveRoomBiz.getLiveSig(imData.userId)
            liveBean
        }.bind(this, {
            imData.liveItem = it
            // Only status 1 shows the discussion tab and joins the room. Any other status hides
            // the tab.
            if (it.liveStatus == 1){
                tlqRB.setVisible()
                try{
                    // A null userSig or roomNo throws here through !!, and the catch prints it.
                    imData.imBuild?.login(imData.userId, userSig!!, it.roomNo!!)
                }catch (e : Exception){
                    e.printStackTrace()
                }
            }else{
                tlqRB.setGone()
            }
            // If a review video URL exists, it plays with seek controls. Otherwise the stream URL
            // plays and they are hidden.
            val isNoReviewVideo = it.bizLiveReviewVideo?.videoUrl == null
            val url = it.bizLiveReviewVideo?.videoUrl ?: it.liveStreamGetUrl
            Log("URL = $url")
            playLay.layoutParams.apply {
                height = ratioImg.height
            }
            jzvdStd.setUp(url, it.liveTitle)
            jzvdStd.startVideo()
            jzvdStd.backButton.setOnClickListener {
                onBackPressed()
            }
            // A live stream has no fixed length, so hide the seek controls
            if (isNoReviewVideo){
                jzvdStd.progressBar.setInVisible()
                jzvdStd.bottomProgressBar.setInVisible()
                jzvdStd.totalTimeTextView.setInVisible()
            }
            // A click deselects both buttons, selects the clicked one and opens the fragment at
            // the same index.
            btnList.forEachIndexed{index, button ->
                button.setOnClickListener {
                    btnList.forEach {
                        it.isSelected = false
                    }
                    button.isSelected = true
                    fragments.getOrNull(index)?.apply {
                        gotoFragment(this)
                    }
                }
            }
            // Selects the first tab once the player is set up.
            zbjsRB.performClick()
            dismissProgress()
        },{
            showToast("获取详情失败！")
            finish()
        })
    }

    // Clicking the tab already shown calls clickPage with no transaction. Otherwise the current
    // fragment is hidden, and the target is added with its tag on the first visit or shown after
    // that. commitAllowingStateLoss permits committing after state is saved.
    internal fun gotoFragment(cFragment : BaseFragment) {
        val trans = supportFragmentManager.beginTransaction()
        if (mCurrentFragment == cFragment) {
            cFragment.clickPage()
            return
        }
        if (mCurrentFragment != null)
            trans.hide(mCurrentFragment!!)
        if (!cFragment.isAdded)
            trans.add(R.id.fragment_container, cFragment, cFragment.getTAG())
        else
            trans.show(cFragment)
        trans.commitAllowingStateLoss()
        mCurrentFragment = cFragment
    }

    override fun onResume() {
        super.onResume()
        val defaultSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)
        mSensorManager.registerListener(mSensorEventListener, defaultSensor, SensorManager.SENSOR_DELAY_NORMAL)
        Jzvd.goOnPlayOnResume()
    }

    override fun onPause() {
        mSensorManager.unregisterListener(mSensorEventListener)
        // Playback pauses with the screen and goes on in onResume.
        Jzvd.goOnPlayOnPause()
        super.onPause()
    }

    override fun onBackPressed() {
        // In fullscreen, back returns to the normal player instead of leaving.
        if (jzvdStd.screen == Jzvd.SCREEN_FULLSCREEN)
            jzvdStd.gotoScreenNormal()
        else
            super.onBackPressed()
    }

    override fun onDestroy() {
        // If onCreate finished early, imBuild is still null and the safe call skips logout.
        imData.imBuild?.logout()
        Jzvd.releaseAllVideos()
        super.onDestroy()
    }
}
