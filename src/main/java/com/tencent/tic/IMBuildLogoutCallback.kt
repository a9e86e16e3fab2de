package com.tencent.tic

import com.tencent.imsdk.TIMCallBack

/**
 * Used after quitGroup, whether it succeeds or fails. Only logout failure is reported, through onInfo.
 */
class IMBuildLogoutCallback(private val  imBuild: IMBuild) : TIMCallBack{

    override fun onSuccess() {

    }

    override fun onError(code: Int, desc: String) {
        imBuild.listener.onInfo("logout failed. code: $code errmsg: $desc")
    }

}
