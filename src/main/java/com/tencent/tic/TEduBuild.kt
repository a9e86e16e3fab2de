package com.tencent.tic

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.tencent.imsdk.TIMCallBack
import com.tencent.imsdk.TIMConversationType
import com.tencent.imsdk.TIMGroupManager
import com.tencent.imsdk.TIMManager
import com.tencent.imsdk.TIMMessage
import com.tencent.imsdk.TIMMessageListener
import com.tencent.imsdk.TIMSdkConfig
import com.tencent.imsdk.TIMTextElem
import com.tencent.imsdk.TIMValueCallBack
import com.tencent.imsdk.session.SessionWrapper
import com.tencent.tic.demo.activities.TICVideoRootView
import com.tencent.tic.room.LiveRoom

/**
 * One live room: group messages go to the room's IM group (named by the room number), one-to-one
 * messages go between users, and the live service (LiveRoom) reports who is in the room and whose
 * microphone is open. Each instance logs in on its own TIMManager, as each member is on their own
 * phone. Camera and microphone are not captured; only their on/off state is kept. Listener calls
 * are posted to the main thread.
 */
class TEduBuild(val listener: TEduListener, val isTeacher: Boolean) {

    private val mHandler = Handler(Looper.getMainLooper())
    private val manager = TIMManager()
    // Set while in the room; release clears it.
    private var groupId: String? = null
    private var audioOpen = false
    private var videoOpen = false
    private val room = LiveRoom(object : LiveRoom.Listener {
        override fun onMemberEnter(userId: String) {
            mHandler.post { listener.onUserJoin(userId) }
        }

        override fun onMemberExit(userId: String) {
            mHandler.post { listener.onUserLeave(userId) }
        }

        override fun onMemberAudio(userId: String, open: Boolean) {
            mHandler.post { if (open) listener.onUserJoinAudio(userId) else listener.onUserLeaveAudio(userId) }
        }

        override fun onRoomDismissed() {
            mHandler.post { listener.onRoomClose() }
        }
    })

    // Property form of isAudioOpen(), as DsqLiveActivity reads it.
    val isAudioOpen: Boolean @JvmName("audioOpen") get() = audioOpen

    /**
     * Logs in, joins the room's group, then reports joinRoomSuccess. The teacher enters with the
     * microphone and camera on, students with both off.
     */
    fun createRoomAndJoin(view: TICVideoRootView, userId: String, userSig: String?, roomId: Int) {
        val groupId = roomId.toString()
        this.groupId = groupId
        listener.onInfo("createRoomAndJoin userId=$userId roomId=$roomId")
        manager.login(userId, userSig, object : TIMCallBack {
            override fun onError(code: Int, desc: String) {
                listener.onInfo("login failed. code: $code errmsg: $desc")
                mHandler.post { listener.onError("登录直播间失败！") }
            }

            override fun onSuccess() {
                TIMGroupManager.getInstance(manager).applyJoinGroup(groupId, userId, object : TIMCallBack {
                    override fun onSuccess() {
                        manager.addMessageListener(messageListener)
                        audioOpen = isTeacher
                        videoOpen = isTeacher
                        mHandler.post { listener.joinRoomSuccess() }
                        room.enter(roomId, userId, isTeacher, audioOpen)
                    }

                    override fun onError(code: Int, desc: String?) {
                        mHandler.post { listener.onError("加入直播间失败: p0=$code  p1=$desc") }
                    }
                })
            }
        })
    }

    // Text messages only: a group message of this room, or a one-to-one message.
    private val messageListener = object : TIMMessageListener {
        override fun onNewMessages(list: List<TIMMessage>?): Boolean {
            list?.forEach { message ->
                val text = (message.getElement(0) as? TIMTextElem)?.text ?: return@forEach
                val conversation = message.conversation
                if (conversation.type == TIMConversationType.C2C) {
                    mHandler.post { listener.receiveToOneMessage(message.sender, text) }
                } else if (conversation.peer == groupId) {
                    mHandler.post { listener.receiveToGroupMessage(message.sender, text) }
                }
            }
            return true
        }
    }

    fun enableAudio(enable: Boolean) {
        if (audioOpen == enable) return
        audioOpen = enable
        room.setAudio(enable)
    }

    fun isAudioOpen(): Boolean = audioOpen

    fun enableVideo(enable: Boolean) {
        videoOpen = enable
    }

    fun isVideoOpen(): Boolean = videoOpen

    fun switchCamera() {
        // Nothing is captured, so there is no camera to switch.
        listener.onInfo("switchCamera")
    }

    fun sendGroupMessage(msg: String, call: ((Boolean) -> Unit)? = null) {
        send(TIMConversationType.Group, groupId, msg, call)
    }

    fun sendToOneMessage(targetId: String, msg: String, call: ((Boolean) -> Unit)? = null) {
        send(TIMConversationType.C2C, targetId, msg, call)
    }

    private fun send(type: TIMConversationType, peer: String?, text: String, call: ((Boolean) -> Unit)?) {
        val conversation = peer?.let { manager.getConversation(type, it) }
        // Not in the room (or not logged in): call gets false and nothing is sent.
        if (conversation == null) {
            call?.invoke(false)
            return
        }
        val msg = TIMMessage()
        val elem = TIMTextElem()
        elem.text = text
        msg.addElement(elem)
        conversation.sendMessage(msg, object : TIMValueCallBack<TIMMessage> {
            override fun onSuccess(message: TIMMessage?) {
                call?.invoke(true)
            }

            override fun onError(code: Int, desc: String?) {
                listener.onInfo("消息发送失败：$code -- $desc")
                call?.invoke(false)
            }
        })
    }

    /**
     * Leaves the room: the others hear the microphone close and the user leave; when the teacher
     * leaves, the room closes for everyone. Then quits the group and logs out. Calling it again,
     * or before joining, only runs call.
     */
    fun release(call: (() -> Unit)? = null) {
        val groupId = groupId
        if (groupId == null) {
            call?.invoke()
            return
        }
        this.groupId = null
        room.exit()
        audioOpen = false
        videoOpen = false
        val logout = object : TIMCallBack {
            override fun onSuccess() {
                call?.invoke()
            }

            override fun onError(code: Int, desc: String) {
                listener.onInfo("logout failed. code: $code errmsg: $desc")
                call?.invoke()
            }
        }
        // The SDK logout runs whether quitGroup succeeds or fails.
        TIMGroupManager.getInstance(manager).quitGroup(groupId, object : TIMCallBack {
            override fun onSuccess() {
                manager.logout(logout)
            }

            override fun onError(code: Int, desc: String?) {
                manager.logout(logout)
            }
        })
    }

    companion object {
        // IM SDK application id
        private const val SDK_APP_ID = 0

        fun init(context: Context) {
            // 初始化SDK
            if (SessionWrapper.isMainProcess(context.applicationContext)) {
                TIMManager.getInstance().init(context.applicationContext, TIMSdkConfig(SDK_APP_ID))
            }
        }
    }
}
