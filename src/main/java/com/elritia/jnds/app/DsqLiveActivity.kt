/*
 * Runs the student side of a live room: it reads the room bean passed in the intent, builds a
 * TEduBuild client with this screen's listener, fetches a signature, then wires the UI and joins
 * the room. All shared state lives in the CLiveData view model: ids, the client, chat list,
 * online, voice and student lists, the mute flag and status. Listener callbacks update that state
 * from private and group messages. refreshLMShow turns the voice list into the co-mic badge
 * (lmLay). Leaving broadcasts an exit, then releases the client. onDestroy also releases it, but
 * only once a client exists.
 */
package com.elritia.jnds.app

import android.app.AlertDialog
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.elritia.jnds.R
import com.elritia.jnds.adapts.LiveMsgAdapt
import com.elritia.jnds.base.BaseActivity
import com.elritia.jnds.base.Log
import com.elritia.jnds.base.MyApp
import com.elritia.jnds.base.createObservable
import com.elritia.jnds.base.hideSoftKeyboard
import com.elritia.jnds.base.setGone
import com.elritia.jnds.base.setVisible
import com.elritia.jnds.base.showSoftKeyboard
import com.elritia.jnds.base.toJson
import com.elritia.jnds.beans.CLiveData
import com.elritia.jnds.beans.LiveChartBean
import com.elritia.jnds.beans.LiveReviewGroupBean
import com.elritia.jnds.beans.LiveStudentBean
import com.elritia.jnds.biz.InfoBiz
import com.elritia.jnds.biz.LiveRoomBiz
import com.elritia.jnds.utils.BitmapHelp
import com.elritia.jnds.utils.Global
import com.elritia.jnds.utils.ShareBiz
import com.tencent.tic.TEduBuild
import com.tencent.tic.TEduListener
import kotlinx.android.synthetic.main.activity_dsq_live.*

class DsqLiveActivity : BaseActivity(Color.TRANSPARENT, true) {
    // Assigned only in onCreate after the extra is checked; it is read later in initView, which
    // runs only after initIntent succeeds.
    private lateinit var detailBean: LiveReviewGroupBean

    // Activity-scoped view model holding all shared live state; it is first created on first
    // access in onCreate.
    internal val cLiveData by lazy {
        @Suppress("DEPRECATION")
        ViewModelProviders.of(this).get(CLiveData::class.java)
    }

    // Compared with fromUserId in receiveToOneMessage, so private commands are acted on only when
    // they come from this room's teacher.
    lateinit var mTeacherID: String

    override fun onCreate(savedInstanceState: Bundle?) {
        // Keeps the screen awake for the whole live session; the flag is added before
        // super.onCreate.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_dsq_live)
        // Without the bean the screen cannot work, so it shows a toast and finishes, and the
        // return keeps detailBean from being read.
        val bean = intent.getSerializableExtra("LiveReviewGroupBean") as LiveReviewGroupBean?
        if (null == bean) {
            showToast("数据传入异常！")
            finish()
            return
        } else {
            detailBean = bean
        }
        // TEduBuild.init must run before a TEduBuild is constructed. The "student_" prefix on
        // userId matters because refreshLMShow only picks voice ids starting with "student". Any
        // exception here also ends the screen.
        try {
            TEduBuild.init(applicationContext)
            cLiveData.teacher = false
            cLiveData.userId = "student_${InfoBiz.userBizCode}"
            cLiveData.tEduBuild = TEduBuild(liveListener, false)
            mTeacherID = "teacher_${bean.sysMasterUser?.bizCode}"
        } catch (e: Exception) {
            showToast("参数错误！")
            finish()
            return
        }
        // initView is deferred until the signature arrives in initIntent, so the room views are
        // wired only just before joining.
        initIntent()
    }

    private fun initView() {
        // The badge only reacts when it shows the current user. Confirming turns the local mic
        // off, drops the own id from onVoiceList and redraws the badge.
        lmLay.setOnClickListener {
            // the tag may also hold a plain user id set by a group message
            val student = lmLay.tag as? LiveStudentBean
            if (null == student) {
                return@setOnClickListener
            }
            if (student.code != cLiveData.userId) {
                return@setOnClickListener
            }

            AlertDialog.Builder(this).apply {
                setTitle("退出连麦")
                setMessage("确认退出连麦？")
                setPositiveButton("确认") { _, _ ->
                    cLiveData.tEduBuild.enableAudio(false)
                    cLiveData.onVoiceList.remove(cLiveData.userId)
                    refreshLMShow()
                }
                setNegativeButton("取消", null)
                create().show()
            }
        }
        // Draws the badge from whatever the voice and student lists already hold.
        refreshLMShow()
        userNameTxv.text = detailBean.sysMasterUser?.realName
        BitmapHelp.displayImage(
            detailBean.sysMasterUser?.userExpertPicUrl,
            headImg,
            R.drawable.icon_wd_user_head
        )
        tname.text = detailBean.sysMasterUser?.realName
        shareBtn.setOnClickListener {
            ShareBiz.share(
                this,
                detailBean.data?.roomTitle.toString(),
                detailBean.data?.roomTitle.toString(),
                Global.getLiveShareUrl(detailBean.data?.id)
            )
        }

        // 连麦
        joinToLiveBtn.setOnClickListener {
            // A visible badge means someone is already on the single co-mic slot, so a new request
            // is refused locally.
            if (lmLay.isShown) {
                AlertDialog.Builder(this).apply {
                    setTitle("连麦申请")
                    setMessage("已经有用户正在连麦，请稍后再试！")
                    setPositiveButton("确认") { _, _ -> }
                    create().show()
                }
                return@setOnClickListener
            }

            // Only sends the request privately to the teacher. The mic is switched on later, when
            // TYPE_TEACHER_ACCEPT_VOICE arrives in receiveToOneMessage.
            cLiveData.messageSender.sendMessageToOne(mTeacherID, LiveChartBean.TYPE_STUDENT_WANT_VOICE) {
                if (it) {
                    showToast("发送申请成功！")
                } else {
                    showToast("发送申请失败！")
                }
            }
        }

        // 发表评论
        msgBtn.setOnClickListener {
            replyLay.setVisible()
            questionEdt.requestFocus()
            showSoftKeyboard(this, questionEdt)
            // The submit listener is replaced on every msgBtn click, so only the latest handler
            // runs.
            commitBtn.setOnClickListener {
                val q = questionEdt.text.toString().trim()
                // The reply panel is hidden before the checks, so blank input simply closes it.
                replyLay.setGone()
                if (q.isBlank()) {
                    return@setOnClickListener
                }
                // A student the teacher has muted (type 11) can't post until unmuted (12).
                if (cLiveData.currentJY) {
                    showToast("被老师禁言了！")
                    return@setOnClickListener
                }
                hideComment()
                // The sent message is added to the local chat list only after the group send
                // reports success, and the list then scrolls to position 0.
                val base = cLiveData.messageSender.createBase()
                base.message = q
                base.type = LiveChartBean.TYPE_GROUP_MSG
                cLiveData.tEduBuild.sendGroupMessage(base.toJson()) {
                    if (it) {
                        questionEdt.setText("")
                        cLiveData.pushMessage(base)
                        listAdapt.notifyDataSetChanged()
                        recyclerView.smoothScrollToPosition(0)
                    } else {
                        showToast("发送失败！")
                    }
                }
            }
        }

        // 聊天信息
        recyclerView.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        recyclerView.adapter = listAdapt
        // The chat list is given one third of the screen height.
        recyclerView.layoutParams?.height = MyApp.screenHeight / 3
        showListBtn.setOnClickListener {
            if (recyclerView.isShown) {
                recyclerView.visibility = View.GONE
                showListBtn.setImageResource(R.drawable.live_list_on)
            } else {
                recyclerView.visibility = View.VISIBLE
                showListBtn.setImageResource(R.drawable.live_list_off)
            }
        }
        // Runs the toggle once at setup, so the list visibility and the toggle icon start out
        // matching.
        showListBtn.performClick()
    }

    // Closes the reply panel and its keyboard together.
    internal fun hideComment() {
        replyLay.visibility = View.GONE
        hideSoftKeyboard(this, questionEdt)
    }

    // The adapter wraps cLiveData.chartList directly, so pushMessage followed by
    // notifyDataSetChanged is enough to redraw it.
    internal val listAdapt by lazy {
        LiveMsgAdapt(cLiveData.chartList)
    }

    // Passed to the TEduBuild constructor in onCreate. Every callback below reads or changes the
    // shared CLiveData state.
    private val liveListener: TEduListener = object : TEduListener {
        // Any client error closes the screen after showing the message.
        override fun onError(message: String) {
            Log("TEduListener 直播错误：$message")
            showToast(message)
            finish()
        }

        // After joining, the status becomes living and a student-join is announced. The own base
        // bean goes through onStudentJoin, and the progress shown in initIntent is dismissed.
        override fun joinRoomSuccess() {
            Log("TEduListener joinRoomSuccess")
            showToast("加入直播成功！")
            cLiveData.status = CLiveData.STATUS_LIVING
            cLiveData.messageSender.sendStudentJoin()
            cLiveData.onStudentJoin(cLiveData.messageSender.createBase())
            dismissProgress()
        }

        override fun onUserJoin(userId: String) {
            Log("TEduListener onUserJoin：$userId")
        }

        // Removes the user from the online list when that user leaves the room.
        override fun onUserLeave(userId: String) {
            if (cLiveData.onLineList.contains(userId)) {
                cLiveData.onLineList.remove(userId)
            }
            Log("TEduListener onUserLeave：$userId")
        }

        // The contains check keeps each id in onVoiceList at most once; the badge is redrawn on
        // every audio change.
        override fun onUserJoinAudio(userId: String) {
            if (cLiveData.onVoiceList.contains(userId).not()) {
                cLiveData.onVoiceList.add(userId)
            }
            refreshLMShow()
            Log("TEduListener onUserJoinAudio：$userId")
        }

        override fun onUserLeaveAudio(userId: String) {
            if (cLiveData.onVoiceList.contains(userId)) {
                cLiveData.onVoiceList.remove(userId)
            }
            refreshLMShow()
            Log("TEduListener onUserLeaveAudio：$userId")
        }

        override fun onRoomClose() {
            Log("TEduListener onRoomClose ")
            showToast("房间关闭！")
            finish()
        }

        // Unparsable or expired messages are dropped. onStudentJoin runs for any valid message
        // before the sender check, while only the teacher's messages reach the command switch.
        override fun receiveToOneMessage(fromUserId: String, message: String) {
            Log("TEduListener receiveToOneMessage：$fromUserId  $message")
            val chart = LiveChartBean.from(message) ?: return
            if (chart.isMessageTimeOut()) {
                // 消息已过期，直接过滤掉
                return
            }
            cLiveData.onStudentJoin(chart)
            if (fromUserId != mTeacherID) {
                // 私聊指令只接受本直播间老师发出的
                return
            }
            when (chart.type) {
                // An invite is ignored while the local mic is already open. Accepting opens the
                // mic, answers the teacher privately, tells the group and adds the own id to
                // onVoiceList.
                LiveChartBean.TYPE_TEACHER_INVITE_STUDENT_VOICE -> {
                    if (cLiveData.tEduBuild.isAudioOpen) {
                        // 如果正在连麦中
                        return
                    }
                    AlertDialog.Builder(this@DsqLiveActivity).apply {
                        setTitle("连麦邀请")
                        setMessage("老师邀请你连麦，是否接受？")
                        setPositiveButton("同意") { _, _ ->
                            cLiveData.tEduBuild.enableAudio(true)
                            cLiveData.messageSender.sendMessageToOne(fromUserId, LiveChartBean.TYPE_STUDENT_JOIN_VOICE)
                            cLiveData.messageSender.sendMessageToGroup(LiveChartBean.TYPE_STUDENT_JOIN_SUCCESS_VOICE)
                            cLiveData.onVoiceList.add(cLiveData.userId)
                            refreshLMShow()
                        }
                        setNegativeButton("拒绝") { _, _ ->
                            cLiveData.messageSender.sendMessageToOne(fromUserId, LiveChartBean.TYPE_STUDENT_REJECT_VOICE)
                        }
                        create().show()
                    }
                }
                // Clears the mute flag that the post button checks.
                LiveChartBean.TYPE_STUDENT_JY_CANCEL -> {
                    // 取消禁言
                    cLiveData.currentJY = false
                    showToast("可以讨论了！")
                }
                LiveChartBean.TYPE_TEACHER_REJECT_VOICE -> {
                    // 老师拒绝连麦
                    showToast("老师拒绝了你的连麦申请！")
                }
                // The teacher approved the request, so the mic is opened here without a dialog.
                LiveChartBean.TYPE_TEACHER_ACCEPT_VOICE -> {
                    // 同意自己连麦
                    cLiveData.tEduBuild.enableAudio(true)
                    cLiveData.onVoiceList.add(cLiveData.userId)
                    refreshLMShow()
                    cLiveData.messageSender.sendMessageToGroup(LiveChartBean.TYPE_STUDENT_JOIN_SUCCESS_VOICE)// 广播自己加入连麦
                }
                LiveChartBean.TYPE_TEACHER_CANCEL_VOICE -> {
                    // 关闭自己的连麦
                    cLiveData.tEduBuild.enableAudio(false)
                    cLiveData.onVoiceList.remove(cLiveData.userId)
                    refreshLMShow()
                }
                // Sets the mute flag, which blocks comments until TYPE_STUDENT_JY_CANCEL arrives.
                LiveChartBean.TYPE_STUDENT_JY -> {
                    cLiveData.currentJY = true
                    showToast("被老师禁言了！")
                }
            }
        }

        // Uses the same parse and expiry filtering as private messages, but accepts group messages
        // from any sender.
        override fun receiveToGroupMessage(fromUserId: String, message: String) {
            Log("TEduListener receiveToGroupMessage：$fromUserId  $message")
            val chart = LiveChartBean.from(message) ?: return
            if (chart.isMessageTimeOut()) {
                // 消息已过期，直接过滤掉
                return
            }
            cLiveData.onStudentJoin(chart)
            when (chart.type) {
                LiveChartBean.TYPE_GROUP_MSG -> {
                    cLiveData.pushMessage(chart)
                    listAdapt.notifyDataSetChanged()
                }
                LiveChartBean.TYPE_TEACHER_BROADCAST -> {
                    // The viewer count comes from the teacher's broadcast.
                    findViewById<TextView>(R.id.roomTxv).text = "观看人数：${chart.user_count}"
                }

                // Fills the badge from the message's own name and avatar and stores the sender id
                // string as the tag.
                LiveChartBean.TYPE_STUDENT_JOIN_SUCCESS_VOICE -> {
                    Log("${chart.fromUserName} 加入连麦！")
                    showToast("${chart.fromUserName} 加入连麦！")
                    BitmapHelp.displayImage(chart.headImg, lmImg, R.drawable.icon_wd_user_head)
                    lmNameTxv.text = chart.fromUserName
                    lmLay.tag = fromUserId
                    lmLay.visibility = View.VISIBLE
                }

                // Only hides the badge; onVoiceList is left unchanged here.
                LiveChartBean.TYPE_STUDENT_CANCEL -> {
                    // 学生退出连麦
                    showToast("${chart.fromUserName} 退出连麦！")
                    Log("${chart.fromUserName} 退出连麦！")
                    lmLay.visibility = View.GONE
                }
            }
        }

        override fun onInfo(info: String) {
            Log("TEduListener onInfo $info")
        }
    }

    // Shows progress, then fetches the signature for userId through createObservable. On success
    // it wires the views and joins; a missing or non-numeric roomNo becomes room 0. On failure it
    // finishes.
    private fun initIntent() {
        showProgress("正在进入直播间...")
        createObservable {
            LiveRoomBiz.getLiveSig(cLiveData.userId)
        }.bind(this, {
            initView()
            val roomNo = detailBean.data?.roomNo?.toIntOrNull() ?: 0
            Log("userId = ${cLiveData.userId}   roomNo = $roomNo")
            cLiveData.tEduBuild.createRoomAndJoin(mTrtcRootView, cLiveData.userId, it, roomNo)
        }, {
            showToast("获取直播间信息失败！")
            finish()
        })
    }

    /**
     * 刷新右上是否显示
     */
    fun refreshLMShow() {
        // Teacher ids are skipped by the prefix test. For example, with onVoiceList ["teacher_7",
        // "student_42"], sid is "student_42", and the badge shows the studentList entry whose code
        // is "student_42".
        val sid = cLiveData.onVoiceList.firstOrNull {
            it.startsWith("student")
        }
        if (null == sid) {
            lmLay.setGone()
            return
        }
        val bean = cLiveData.studentList.firstOrNull {
            it.code == sid
        }
        // A voice id with no known student profile hides the badge rather than showing an empty
        // one.
        if (null == bean) {
            lmLay.setGone()
            return
        }
        BitmapHelp.displayImage(bean.headImg, lmImg, R.drawable.zb_head_bg, true)
        lmNameTxv.text = bean.userName
        lmLay.tag = bean
        lmLay.setVisible()
    }

    // Back does not call super. A non-cancelable progress is shown, the exit is broadcast, and the
    // screen finishes only after release reports completion.
    override fun onBackPressed() {
        showProgress("正在退出直播间...", false)
        cLiveData.messageSender.sendMessageToGroup(LiveChartBean.TYPE_STUDENT_EXIT) {
            cLiveData.status = CLiveData.STATUS_CANCEL
            cLiveData.tEduBuild.release {
                finish()
            }
        }
    }

    // hasTEduBuild is false when onCreate finished early before a client was assigned, and then
    // release is skipped.
    override fun onDestroy() {
        if (!cLiveData.hasTEduBuild) return super.onDestroy()
        cLiveData.status = CLiveData.STATUS_CANCEL
        cLiveData.tEduBuild.release()
        super.onDestroy()
    }
}
