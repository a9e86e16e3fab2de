/*
 * Runs a live classroom: the screen reads room and class ids from the intent, builds a TEduBuild
 * around a listener, then loads the student list, live info and a signature in parallel before
 * wiring the views and joining the room. The listener turns room events and chat messages into
 * updates of the activity-scoped CLiveData model (online and voice lists, mute flag, status) and
 * asks the student or discussion fragment to refresh. Teachers and students take different
 * branches almost everywhere: a teacher answers voice requests and tracks attendance, while a
 * student obeys voice and mute commands only from the room's teacher. Leaving sends a
 * role-specific exit message, releases the SDK and finishes, and onDestroy releases it too and
 * reports status "2" for a teacher.
 */
package com.elritia.jnds.app

import android.app.AlertDialog
import android.content.res.Configuration
import android.graphics.Color
import android.os.Bundle
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RadioButton
import androidx.lifecycle.ViewModelProviders
import com.elritia.jnds.R
import com.elritia.jnds.base.BaseActivity
import com.elritia.jnds.base.BaseFragment
import com.elritia.jnds.base.Log
import com.elritia.jnds.base.createFutureTask
import com.elritia.jnds.base.createObservable
import com.elritia.jnds.base.getTAG
import com.elritia.jnds.base.setGone
import com.elritia.jnds.base.setVisible
import com.elritia.jnds.beans.CLiveData
import com.elritia.jnds.beans.LiveChartBean
import com.elritia.jnds.biz.ClassInfoBiz
import com.elritia.jnds.biz.InfoBiz
import com.elritia.jnds.biz.LiveRoomBiz
import com.elritia.jnds.fragments.live.ClassInfoFragment
import com.elritia.jnds.fragments.live.DiscussFragment
import com.elritia.jnds.fragments.live.ReviewListFragment
import com.elritia.jnds.fragments.live.StudentManagerFragment
import com.elritia.jnds.views.LivePopView
import com.elritia.jnds.views.RatioImageView
import com.elritia.jnds.views.StatusSpaceView
import com.tencent.tic.TEduBuild
import com.tencent.tic.TEduListener
import com.tencent.tic.demo.activities.TICVideoRootView
import kotlin.concurrent.thread

class ClassLiveActivity : BaseActivity(Color.TRANSPARENT, true) {

    /**
     * Paired by index with fragments, so both arrays must keep the same order; lazy so
     * findViewById runs only after setContentView.
     */
    internal val btnList: Array<RadioButton> by lazy {
        arrayOf(findViewById(R.id.xyglRB), findViewById(R.id.tlqRB), findViewById(R.id.kcjjRB), findViewById(R.id.zblbRB))
    }
    /**
     * Kept as fields so the listener can refresh the exact instances that gotoFragment shows.
     */
    internal val studentFragment = StudentManagerFragment()
    internal val discussFragment = DiscussFragment()
    internal val fragments = arrayOf<BaseFragment>(studentFragment, discussFragment, ClassInfoFragment(), ReviewListFragment())
    /**
     * Activity-scoped view model that holds all room state shared by the listener, the click
     * handlers and the lifecycle methods.
     */
    internal val cLiveData by lazy { ViewModelProviders.of(this)[CLiveData::class.java] }
    /**
     * Normal player height, measured in initView and restored whenever full screen is left.
     */
    private var playHeight = 0

    private val liveListener = object : TEduListener {
        override fun onError(message: String) {
            Log("TEduListener 直播错误：$message")
            showToast(message)
        }

        // Voice starts on for a teacher and off for a student; a teacher also reports status "1"
        // with the current online count, while a student announces itself to the group so the
        // teacher's list picks it up.
        override fun joinRoomSuccess() {
            Log("TEduListener joinRoomSuccess")
            showToast("加入直播成功！")
            findViewById<LivePopView>(R.id.livePopView).setVoice(cLiveData.isTeacher)
            cLiveData.status = CLiveData.STATUS_LIVING
            if (cLiveData.isTeacher) {
                findViewById<LivePopView>(R.id.livePopView).setVideo(true)
                createObservable {
                    LiveRoomBiz.updateLiveStatus(cLiveData.roomId, "1", cLiveData.onLineList.size.toString())
                }.bind(this@ClassLiveActivity)
            } else {
                cLiveData.messageSender.sendStudentJoin()
            }
        }

        override fun onUserJoin(userId: String) {
            // Only the teacher keeps attendance; the contains check stops duplicates, since one
            // user can arrive both here and through a TYPE_STUDENT_JOIN group message.
            if (cLiveData.isTeacher && !cLiveData.onLineList.contains(userId)) {
                cLiveData.onLineList.add(userId)
                studentFragment.onUpdateInfo()
            }
            Log("TEduListener onUserJoin：$userId")
        }

        override fun onUserLeave(userId: String) {
            if (cLiveData.isTeacher && cLiveData.onLineList.contains(userId)) {
                cLiveData.onLineList.remove(userId)
                studentFragment.onUpdateInfo()
            }
            Log("TEduListener onUserLeave：$userId")
        }

        // Same bookkeeping as the online list, but for users who have joined audio.
        override fun onUserJoinAudio(userId: String) {
            if (cLiveData.isTeacher && !cLiveData.onVoiceList.contains(userId)) {
                cLiveData.onVoiceList.add(userId)
                studentFragment.onUpdateInfo()
            }
            Log("TEduListener onUserJoinAudio：$userId")
        }

        override fun onUserLeaveAudio(userId: String) {
            if (cLiveData.isTeacher && cLiveData.onVoiceList.contains(userId)) {
                cLiveData.onVoiceList.remove(userId)
                studentFragment.onUpdateInfo()
            }
            Log("TEduListener onUserLeaveAudio：$userId")
        }

        // Only finishes here; onDestroy then releases the SDK and, for a teacher, reports the
        // closed status.
        override fun onRoomClose() {
            Log("TEduListener onRoomClose ")
            showToast("房间关闭！")
            finish()
        }

        override fun receiveToOneMessage(fromUserId: String, message: String) {
            Log("TEduListener receiveToOneMessage：$fromUserId  $message")
            val bean = LiveChartBean.from(message)
            // Messages that fail to parse or are reported as timed out are dropped before any role
            // handling.
            if (bean == null || bean.isMessageTimeOut()) {
                return
            }
            if (cLiveData.isTeacher) {
                when (bean.type) {
                    LiveChartBean.TYPE_STUDENT_WANT_VOICE -> {
                        // The teacher's answer goes back only to the requesting user, as an accept
                        // or reject message type.
                        val builder = AlertDialog.Builder(this@ClassLiveActivity)
                        builder.setTitle("连麦申请")
                        builder.setMessage("来自${bean.fromUserName}的连麦申请！")
                        builder.setPositiveButton("同意") { _, _ ->
                            cLiveData.messageSender.sendMessageToOne(fromUserId, LiveChartBean.TYPE_TEACHER_ACCEPT_VOICE)
                        }
                        builder.setNegativeButton("拒绝") { _, _ ->
                            cLiveData.messageSender.sendMessageToOne(fromUserId, LiveChartBean.TYPE_TEACHER_REJECT_VOICE)
                        }
                        builder.create().show()
                    }
                }
            } else {
                // A student ignores every one-to-one message unless it came from "teacher_" plus
                // the room's teacherId, so other users cannot open the mic or mute them.
                if (!isRoomTeacher(fromUserId)) {
                    return
                }
                when (bean.type) {
                    LiveChartBean.TYPE_TEACHER_INVITE_STUDENT_VOICE -> {//老师邀请连麦
                        // A student who already has audio open gets no invitation dialog.
                        if (cLiveData.tEduBuild.isAudioOpen()) return
                        AlertDialog.Builder(this@ClassLiveActivity).let {
                            it.setTitle("连麦邀请")
                            it.setMessage("老师邀请你连麦，是否接受？")
                            // Accepting opens audio locally, confirms to the teacher directly,
                            // then tells the whole group that the student joined voice.
                            it.setPositiveButton("同意") { _, _ ->
                                cLiveData.tEduBuild.enableAudio(true)
                                findViewById<LivePopView>(R.id.livePopView).setVoice(true)
                                cLiveData.messageSender.sendMessageToOne(fromUserId, LiveChartBean.TYPE_STUDENT_JOIN_VOICE)
                                cLiveData.messageSender.sendMessageToGroup(LiveChartBean.TYPE_STUDENT_JOIN_SUCCESS_VOICE)
                                showToast("连麦成功！")
                            }
                            it.setNegativeButton("拒绝") { _, _ ->
                                cLiveData.messageSender.sendMessageToOne(fromUserId, LiveChartBean.TYPE_STUDENT_REJECT_VOICE)
                            }
                            it.create().show()
                        }
                    }
                    // Same result as accepting an invitation, but without the direct confirmation,
                    // because the student asked first.
                    LiveChartBean.TYPE_TEACHER_ACCEPT_VOICE -> {//老师同意了学生的连麦申请
                        cLiveData.tEduBuild.enableAudio(true)
                        findViewById<LivePopView>(R.id.livePopView).setVoice(true)
                        cLiveData.messageSender.sendMessageToGroup(LiveChartBean.TYPE_STUDENT_JOIN_SUCCESS_VOICE)
                        showToast("连麦成功！")
                    }
                    LiveChartBean.TYPE_TEACHER_REJECT_VOICE -> {
                        showToast("老师拒绝了你的连麦申请！")
                    }
                    LiveChartBean.TYPE_TEACHER_CANCEL_VOICE -> {
                        cLiveData.tEduBuild.enableAudio(false)
                        findViewById<LivePopView>(R.id.livePopView).setVoice(false)
                        showToast("老师已取消连麦！")
                    }
                    // Mute state lives in the model; the discussion fragment re-reads it on
                    // onUpdateInfo.
                    LiveChartBean.TYPE_STUDENT_JY -> {
                        cLiveData.isCurrentJY = true
                        discussFragment.onUpdateInfo()
                        showToast("被老师禁言了！")
                    }
                    LiveChartBean.TYPE_STUDENT_JY_CANCEL -> {
                        cLiveData.isCurrentJY = false
                        discussFragment.onUpdateInfo()
                        showToast("可以讨论了！")
                    }
                }
            }
        }

        override fun receiveToGroupMessage(fromUserId: String, message: String) {
            Log("TEduListener receiveToGroupMessage：$fromUserId  $message")
            val bean = LiveChartBean.from(message)
            if (bean == null || bean.isMessageTimeOut()) {
                return
            }
            when (bean.type) {
                LiveChartBean.TYPE_STUDENT_JOIN -> {
                    // Students who announced themselves in joinRoomSuccess are added here, with
                    // the same duplicate guard as onUserJoin.
                    if (cLiveData.isTeacher && !cLiveData.onLineList.contains(fromUserId)) {
                        cLiveData.onLineList.add(fromUserId)
                        studentFragment.onUpdateInfo()
                    }
                }
                LiveChartBean.TYPE_GROUP_MSG -> {
                    // Sender role comes from the id prefix that onCreate builds, e.g. "teacher_42"
                    // marks the message as the teacher's.
                    bean.isTeacher = fromUserId.startsWith("teacher")
                    cLiveData.pushMessage(bean)
                    discussFragment.onUpdateInfo()
                }
                // Voice join and exit broadcasts are only logged; the voice list changes through
                // onUserJoinAudio and onUserLeaveAudio.
                LiveChartBean.TYPE_STUDENT_JOIN_SUCCESS_VOICE -> {//学生进入连麦
                    Log("${bean.fromUserName} 加入连麦！")
                }
                LiveChartBean.TYPE_STUDENT_CANCEL -> {//学生退出连麦
                    Log("${bean.fromUserName} 退出连麦！")
                }
            }
        }

        override fun onInfo(info: String) {
            Log("TEduListener onInfo $info")
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Keep-screen-on is added before super.onCreate so it is set before the base class
        // prepares the window.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_class_live)
        try {
            TEduBuild.init(applicationContext)
            cLiveData.isTeacher = InfoBiz.isTeacherUser()
            // A missing extra throws, which the catch turns into a toast and finish; the return
            // there keeps initIntent from running with half-set state.
            cLiveData.roomId = intent.getStringExtra("ROOM_ID") ?: throw IllegalArgumentException()
            cLiveData.classId = intent.getStringExtra("CLASS_ID") ?: throw IllegalArgumentException()
            // Ids take a role prefix, e.g. userBizCode "42" becomes "teacher_42" or "student_42";
            // isRoomTeacher and the group handler both rely on this form.
            cLiveData.userId = if (cLiveData.isTeacher) {
                "teacher_" + InfoBiz.userBizCode
            } else {
                "student_" + InfoBiz.userBizCode
            }
            // tEduBuild is set only when every earlier step succeeded, and onDestroy checks
            // hasTEduBuild before touching it.
            cLiveData.tEduBuild = TEduBuild(liveListener, cLiveData.isTeacher)
        } catch (e: Exception) {
            showToast("参数错误！")
            finish()
            return
        }
        initIntent()
    }

    /**
     * Called only from initIntent's success path, after the student list and live info are in the
     * model.
     */
    private fun initView() {
        btnList.forEachIndexed { index, radioButton -> radioButton.setOnClickListener { gotoFragment(fragments[index]) } }
        // Opens the discussion tab on start; performClick runs the listener set just above, so
        // gotoFragment does the switch.
        findViewById<RadioButton>(R.id.tlqRB).performClick()
        // Students lose the student-management tab, leaving three tabs.
        if (InfoBiz.isStudentUser()) {
            findViewById<RadioButton>(R.id.xyglRB).setGone()
        }
        // Normal height is image height plus status space height, e.g. 540 + 60 = 600 px; views
        // not yet laid out report 0.
        playHeight = findViewById<RatioImageView>(R.id.playImgTag).height + findViewById<StatusSpaceView>(R.id.spaceView).height
        findViewById<FrameLayout>(R.id.playLay).layoutParams.height = playHeight
        findViewById<ImageView>(R.id.coverLay).setOnClickListener {
            findViewById<LivePopView>(R.id.livePopView).showOrHide()
        }
        findViewById<LivePopView>(R.id.livePopView).findViewById<ImageView>(R.id.scaleImg).setOnClickListener {
            // The toggle picks the height from the current flag, then flips the flag and icon;
            // onBackPressed reuses this handler through performClick.
            if (cLiveData.isFullScreen) {
                findViewById<FrameLayout>(R.id.playLay).layoutParams.height = playHeight
                findViewById<TICVideoRootView>(R.id.mTrtcRootView).setRenderRotation(0)
            } else {
                // The player fills its parent.
                findViewById<FrameLayout>(R.id.playLay).layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT
                findViewById<TICVideoRootView>(R.id.mTrtcRootView).setRenderRotation(0)
            }
            cLiveData.isFullScreen = !cLiveData.isFullScreen
            findViewById<LivePopView>(R.id.livePopView).setScale(cLiveData.isFullScreen)
        }

        // Only a teacher gets camera switching and a video toggle; the icons are shown and wired
        // here.
        if (cLiveData.isTeacher) {
            findViewById<LivePopView>(R.id.livePopView).findViewById<ImageView>(R.id.switchCameraImg).setVisible()
            findViewById<LivePopView>(R.id.livePopView).findViewById<ImageView>(R.id.switchCameraImg).setOnClickListener {
                cLiveData.tEduBuild.switchCamera()
            }
            findViewById<LivePopView>(R.id.livePopView).findViewById<ImageView>(R.id.playImg).setVisible()
            findViewById<LivePopView>(R.id.livePopView).findViewById<ImageView>(R.id.playImg).setOnClickListener {
                val open = !cLiveData.tEduBuild.isVideoOpen()
                cLiveData.tEduBuild.enableVideo(open)
                findViewById<LivePopView>(R.id.livePopView).setVideo(open)
            }
        }
        findViewById<LivePopView>(R.id.livePopView).findViewById<ImageView>(R.id.voiceImg).setOnClickListener {
            // A teacher freely toggles their own mic, while a student can only drop audio locally
            // or ask the teacher for it.
            if (cLiveData.isTeacher) {
                val open = !cLiveData.tEduBuild.isAudioOpen()
                cLiveData.tEduBuild.enableAudio(open)
                findViewById<LivePopView>(R.id.livePopView).setVoice(open)
            } else {
                if (cLiveData.tEduBuild.isAudioOpen()) {
                    cLiveData.tEduBuild.enableAudio(false)
                    findViewById<LivePopView>(R.id.livePopView).setVoice(false)
                    showToast("已取消连麦！")
                } else {
                    // With no teacherCode in the live info, no request is sent and no toast
                    // appears.
                    cLiveData.liveInfo.teacherCode?.let {
                        val teacherId = "teacher_$it"
                        cLiveData.messageSender.sendMessageToOne(teacherId, LiveChartBean.TYPE_STUDENT_WANT_VOICE) { sent ->
                            if (sent) {
                                showToast("连麦申请发送成功！")
                            } else {
                                showToast("连麦申请发送失败！")
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Runs three requests as parallel futures on a background observable and waits on each; any
     * null result throws, and the error callback shows a toast and finishes.
     */
    private fun initIntent() {
        showProgress()
        createObservable {
            val simpleInfoTask = createFutureTask { ClassInfoBiz.getStudentList(cLiveData.classId) }
            val liveDataTask = createFutureTask { ClassInfoBiz.getLiveInfo(cLiveData.roomId) }
            val liveSigTask = createFutureTask { LiveRoomBiz.getLiveSig(cLiveData.userId) }
            // Appends rather than replaces, so the list relies on this running once per activity.
            cLiveData.studentList.addAll(
                simpleInfoTask.get() ?: throw NullPointerException()
            )
            val liveInfo = liveDataTask.get() ?: throw NullPointerException()
            // An empty teacherId makes isRoomTeacher reject every sender, so a student ignores all
            // teacher commands.
            cLiveData.teacherId = liveInfo.teacherCode ?: ""
            cLiveData.liveInfo = liveInfo
            liveSigTask.get() ?: throw NullPointerException()
        }.bind(this, {
            initView()
            // The signature from liveSigTask is the observable's result and is needed to join the
            // room.
            it?.let { sig ->
                val roomId = cLiveData.liveInfo.roomNo?.toIntOrNull() ?: 0
                Log("userId = ${cLiveData.userId}   roomId = ${cLiveData.roomId}   classId = ${cLiveData.classId}  roomNo = $roomId")
                cLiveData.tEduBuild.createRoomAndJoin(findViewById(R.id.mTrtcRootView), cLiveData.userId, sig, roomId)
            }
            findViewById<LivePopView>(R.id.livePopView).setTitle(cLiveData.liveInfo.title ?: "")
            // The progress closes once joining has started; success or failure arrives later
            // through liveListener.
            dismissProgress()
        }, {
            showToast("参数错误！")
            finish()
        })
    }

    private fun isRoomTeacher(userId: String): Boolean {
        val teacherCode = cLiveData.teacherId
        // With teacherId "42", only "teacher_42" matches; an empty teacherId matches nobody.
        return teacherCode.isNotEmpty() && userId == "teacher_$teacherCode"
    }

    private var mCurrentFragment: BaseFragment? = null
    /**
     * Tabs are swapped by hide and show, so each fragment is added once and keeps its state
     * afterwards.
     */
    internal fun gotoFragment(cFragment: BaseFragment) {
        val ft = supportFragmentManager.beginTransaction()
        // Tapping the current tab calls clickPage instead of switching.
        if (mCurrentFragment == cFragment) {
            cFragment.clickPage()
            return
        }
        val arg = Bundle()
        arg.putString("ROOM_ID", cLiveData.roomId)
        arg.putString("CLASS_ID", cLiveData.classId)
        // Every switch gives the fragment fresh ROOM_ID and CLASS_ID arguments from the model.
        cFragment.arguments = arg
        if (mCurrentFragment != null) {
            ft.hide(mCurrentFragment ?: return)
        }
        if (!cFragment.isAdded) {
            ft.add(R.id.fragment_container, cFragment, getTAG(cFragment))
        } else {
            ft.show(cFragment)
        }
        // commitAllowingStateLoss lets the switch commit even after the activity's state is saved.
        ft.commitAllowingStateLoss()
        mCurrentFragment = cFragment
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
    }

    override fun onBackPressed() {
        // Back first leaves full screen by reusing the scale button handler, and exits the room
        // only when not in full screen.
        if (cLiveData.isFullScreen) {
            findViewById<LivePopView>(R.id.livePopView).findViewById<ImageView>(R.id.scaleImg).performClick()
            return
        }
        showProgress("正在退出直播间...", false)
        if (!cLiveData.isTeacher) {
            // Finish waits for two callbacks in order: the exit message is sent, then release
            // completes, and only then is the progress dismissed.
            cLiveData.messageSender.sendMessageToGroup(LiveChartBean.TYPE_STUDENT_EXIT) {
                cLiveData.status = CLiveData.STATUS_CANCEL
                cLiveData.tEduBuild.release {
                    dismissProgress()
                    finish()
                }
            }
        } else {
            cLiveData.messageSender.sendMessageToGroup(LiveChartBean.TYPE_TEACHER_EXIT) {
                cLiveData.status = CLiveData.STATUS_CANCEL
                cLiveData.tEduBuild.release {
                    dismissProgress()
                    finish()
                }
            }
        }
    }

    override fun onDestroy() {
        // If onCreate failed before tEduBuild was set, only the base teardown runs.
        if (!cLiveData.hasTEduBuild) return super.onDestroy()
        cLiveData.status = CLiveData.STATUS_CANCEL
        // Release runs here whether or not onBackPressed already released through its callback
        // path.
        cLiveData.tEduBuild.release()
        if (cLiveData.isTeacher) {
            // The teacher's closed status "2" and final online count are sent on a background
            // thread, so the network call runs off the main thread.
            thread {
                LiveRoomBiz.updateLiveStatus(cLiveData.roomId, "2", cLiveData.onLineList.size.toString())
            }
        }
        super.onDestroy()
    }
}
