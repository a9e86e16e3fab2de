package com.tencent.tic

/**
 * Events of a live room and its chat group. The calls a plain chat room never sees have empty
 * default bodies.
 */
interface TEduListener {
    fun onError(message: String)

    fun onInfo(info: String)

    fun joinRoomSuccess()

    fun receiveToGroupMessage(fromUserId: String, message: String)

    fun receiveToOneMessage(fromUserId: String, message: String) {}

    fun onUserJoin(userId: String) {}

    fun onUserLeave(userId: String) {}

    fun onUserJoinAudio(userId: String) {}

    fun onUserLeaveAudio(userId: String) {}

    fun onRoomClose() {}
}
