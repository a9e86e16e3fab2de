/*
 * Wraps the Tencent IM SDK so that one object can set up the SDK, log a user in, join one group
 * chat, exchange text messages in it and leave again. The constructor configures the SDK and the
 * user listeners, and all SDK events are forwarded to the TEduListener as onInfo strings. login
 * must come first: it stores the group id that sendMessage and logout later read, and it registers
 * the message listener that logout removes. Error reports and incoming texts are posted through
 * mHandler, while the rest of the callbacks reach the listener on whatever thread the SDK uses.
 */
package com.tencent.tic

import android.content.Context
import android.os.Handler
import com.tencent.imsdk.TIMCallBack
import com.tencent.imsdk.TIMConnListener
import com.tencent.imsdk.TIMConversation
import com.tencent.imsdk.TIMConversationType
import com.tencent.imsdk.TIMGroupEventListener
import com.tencent.imsdk.TIMGroupManager
import com.tencent.imsdk.TIMGroupTipsElem
import com.tencent.imsdk.TIMLogLevel
import com.tencent.imsdk.TIMManager
import com.tencent.imsdk.TIMMessage
import com.tencent.imsdk.TIMMessageListener
import com.tencent.imsdk.TIMRefreshListener
import com.tencent.imsdk.TIMSdkConfig
import com.tencent.imsdk.TIMTextElem
import com.tencent.imsdk.TIMUserConfig
import com.tencent.imsdk.TIMUserStatusListener
import com.tencent.imsdk.TIMValueCallBack
import com.tencent.imsdk.session.SessionWrapper

/**
 * Holds the SDK session for one user and one group, and reports everything to the listener given
 * at construction.
 */
class IMBuild(val context: Context, val listener: TEduListener) {

    /**
     * Handler() with no argument binds to the looper of the thread that constructs IMBuild, so
     * posted callbacks run there; that thread must therefore have a looper, such as the main
     * thread.
     */
    internal val mHandler: Handler = Handler()

    /**
     * Set to a readable reason by force-offline, sig-expiry, login and join failures, and cleared
     * on a successful login; a caller can poll it to see the last failure.
     */
    var errorMessage: String? = null
    /**
     * Recorded by login before the SDK call, so sendMessage and logout see it even while login is
     * still pending or after it has failed.
     */
    private var groupId: String? = null
    // The group's message listener, kept so logout can remove it.
    private var messageListener: TIMMessageListener? = null

    /**
     * Runs the SDK setup at once, so creating an IMBuild is enough before calling login.
     */
    init {
        init(context)
    }


    /**
     * SDK init happens only in the app's main process, but the user config is built and set in
     * every process.
     */
    fun init(context: Context){
        // 初始化SDK
        if (SessionWrapper.isMainProcess(context.applicationContext)) {
            // The app id comes from the companion constant, with log printing at debug level
            // enabled.
            val config = TIMSdkConfig(SDK_APP_ID)
                .enableLogPrint(true)                                             // 启用命令行日志
                .setLogLevel(TIMLogLevel.DEBUG)                                   // 日志级别
            TIMManager.getInstance().init(context.applicationContext, config)
        }

        // Each listener below only turns the event into an onInfo string; the two status callbacks
        // also set errorMessage without sending onError.
        val userConfig = TIMUserConfig()
            .setUserStatusListener(object : TIMUserStatusListener {
                /**
                 * 用户状态回调：被踢下线
                 *
                 * 其他地方登录同样的 identifier，该实例会被踢下线，会收到这个回调
                 */
                override fun onForceOffline() {
                    listener.onInfo("onForceOffline")
                    errorMessage = "当前已离线"
                }
                /**
                 * 用户状态回调：断网重连失败也不再重连，提示用户 UserSig 过期（可能是过期或者验证错误），需要生成新的 UserSig 并重新登录
                 */
                override fun onUserSigExpired() {
                    listener.onInfo("onUserSigExpired")
                    errorMessage = "签名过期了"
                }
            }) // 设置连接状态事件监听器
            .setConnectionListener(object : TIMConnListener {
                /**
                 * 连接服务器成功
                 */
                override fun onConnected() {
                    listener.onInfo("onConnected")
                }

                /**
                 * 连接服务器失败
                 *
                 * @param code 返回的错误码
                 * @param desc 错误描述
                 */
                override fun onDisconnected(code: Int, desc: String) {
                    listener.onInfo("onDisconnected")
                }

                /**
                 * 连接服务器需要验证，如 WIFI 需要强制portal认证
                 *
                 * @param name wifi name
                 */
                override fun onWifiNeedAuth(name: String) {
                    listener.onInfo("onWifiNeedAuth")
                }
            }) // 设置群组事件监听器
            .setGroupEventListener(object : TIMGroupEventListener {
                override fun onGroupTipsEvent(elem: TIMGroupTipsElem) {
                    listener.onInfo("onGroupTipsEvent, type: " + elem.tipsType)
                }
            }) // 设置会话刷新监听器
            .setRefreshListener(object : TIMRefreshListener {
                override fun onRefresh() {
                    listener.onInfo("onRefresh")
                }

                override fun onRefreshConversation(conversations: List<TIMConversation>) {
                    listener.onInfo("onRefreshConversation, conversation size: " + conversations.size)
                }
            })

        // 禁用本地存储
        userConfig.disableStorage()
        // 开启消息已读回执
        userConfig.enableReadReceipt(true)
        // Must be set before login so that the listeners and the storage and receipt options apply
        // to the session.
        TIMManager.getInstance().userConfig = userConfig

    }
    /**
     * Chains three async steps: SDK login, then joining the group, then adding the message
     * listener and signalling joinRoomSuccess; a failure at either of the first two ends the chain
     * with onError.
     */
    fun login(userId: String, userSig: String, groupId: String) {
        this.groupId = groupId
        listener.onInfo("login userId=$userId groupId=$groupId ")
        TIMManager.getInstance().login(
            userId, userSig, object : TIMCallBack {
                override fun onError(code: Int, desc: String) {
                    errorMessage = "登录聊天室失败！"
                    listener.onInfo("login failed. code: $code errmsg: $desc")
                    // onInfo above is called straight on the SDK thread, but onError is posted so
                    // the listener gets it on the handler's thread.
                    mHandler.post(object : Runnable {
                        override fun run() {
                            listener.onError("登录聊天室失败！")
                        }
                    })
                }

                override fun onSuccess() {
                    listener.onInfo("login succ")
                    errorMessage = null

                    // Asks to join groupId under the same userId; the text message listener is
                    // added only after the join succeeds.
                    TIMGroupManager.getInstance()
                        .applyJoinGroup(groupId, userId, object : TIMCallBack {
                            override fun onSuccess() {
                                // The listener is saved in messageListener through also, so a
                                // later logout can remove exactly this instance.
                                TIMManager.getInstance()
                                    .addMessageListener(object : TIMMessageListener {

                                        override fun onNewMessages(list: List<TIMMessage>?): Boolean {
                                            if (list != null) {
                                                for (message in list) {
                                                    try {
                                                        // Only the first element is read; a non-text element
                                                        // makes the cast throw, which the catch turns into a
                                                        // stack trace, and that message is skipped.
                                                        val elem = message.getElement(0) as TIMTextElem?
                                                        val text = elem?.text
                                                        if (null != text) {
                                                            // Each text is posted separately, so the listener
                                                            // receives the messages in list order on the
                                                            // handler's thread.
                                                            mHandler.post(object :
                                                                Runnable {
                                                                override fun run() {

                                                                    listener.receiveToGroupMessage(
                                                                        message.sender,
                                                                        text
                                                                    )
                                                                }
                                                            })
                                                        }
                                                    } catch (e: Exception) {
                                                        e.printStackTrace()
                                                    }
                                                }
                                            }
                                            return true
                                        }
                                    }.also { messageListener = it })
                                // Called on the SDK callback thread, not through mHandler.
                                listener.joinRoomSuccess()
                            }

                            override fun onError(code: Int, desc: String?) {
                                errorMessage = "加入聊天室失败！"
                                mHandler.post(object : Runnable {
                                    override fun run() {
                                        listener.onError("加入聊天室失败: p0=$code  p1=$desc")
                                    }
                                })

                            }
                        })
                }
            })
    }

    /**
     * Removes the listener first so no group messages are delivered during the quit, then quits
     * the group and logs out of the SDK.
     */
    fun logout() {
        messageListener?.let { TIMManager.getInstance().removeMessageListener(it) }
        messageListener = null
        // A local copy lets the null check hold for the call, since the field is a mutable var.
        val groupId = groupId
        if (groupId != null) {
            TIMGroupManager.getInstance().quitGroup(
                groupId,
                object : TIMCallBack {
                    override fun onSuccess() {
                        // The SDK logout runs whether quitGroup succeeds or fails.
                        TIMManager.getInstance().logout(IMBuildLogoutCallback(this@IMBuild))
                    }

                    override fun onError(code: Int, desc: String?) {
                        TIMManager.getInstance().logout(IMBuildLogoutCallback(this@IMBuild))
                    }
                })
        }
    }

    /**
     * Sends one text element to the stored group; call, if given, receives true on success and
     * false when there is no conversation or the send fails.
     */
    fun sendMessage(message: String, call: ((Boolean) -> Unit)? = null) {
        val msg = TIMMessage()
        val elem = TIMTextElem()
        elem.text = message
        msg.addElement(elem)
        val conversation =
            TIMManager.getInstance().getConversation(TIMConversationType.Group, groupId)
        // A null conversation ends the send at once with false, and no onInfo is sent.
        if(conversation == null){
            call?.invoke(false)
           return
        }
        conversation.sendMessage(
            msg,
            object : TIMValueCallBack<TIMMessage> {

                override fun onSuccess(message: TIMMessage?) {
                    call?.invoke(true)
                }

                // Only failures are reported to the listener; success goes to call alone.
                override fun onError(code: Int, desc: String?) {
                    listener.onInfo("消息发送失败：$code -- $desc")
                    call?.invoke(false)
                }
            })


    }

    companion object {
        // IM SDK application id
        private const val SDK_APP_ID = 0
    }


}
