/*
 * Sets up face detection and obtains an API access token, reporting the outcome through an
 * optional callback. If the shared APIService already holds a token, the callback gets true at
 * once and nothing else runs. Otherwise the face SDK is started with the license, the tracker's
 * quality thresholds are set, and the service is initialised with the group id. Only then is a
 * token requested with the api key and secret key. That request answers later through the
 * listener, which passes true on a result and false on an error.
 */
package com.baidu.aip

import android.content.Context

import com.baidu.aip.fl.APIService
import com.baidu.aip.fl.Config
import com.baidu.aip.fl.exception.FaceError
import com.baidu.aip.fl.model.AccessToken
import com.baidu.aip.fl.utils.OnResultListener

object FaceSDKInitBiz {

    fun init(context: Context, call: ((Boolean) -> Unit)? = null) {
        val service = APIService.getInstance()
        // A non-null token skips every step in the else branch, including the tracker thresholds.
        val tok = service.accessToken
        if (tok != null) call?.invoke(true)
        else {
            // 应用上下文
            // 申请License取得的License序列号
            // assets目录下License文件名
            FaceSDKManager.getInstance().init(context, Config.licenseID, Config.licenseFileName)
            val faceDetectManager = FaceSDKManager.getInstance().getFaceTracker(context)

            // 设置模糊度阈值  -- 配置使用。
            faceDetectManager.set_blur_thr(0.5f)
            // 设置光照阈值  -- 配置使用。
            faceDetectManager.set_illum_thr(40f)
            // 设置抠图大小
            faceDetectManager.set_cropFaceSize(100)
            // 设置人脸姿态角阈值（偏航角,俯仰角,翻滚角）  -- 配置使用。
            faceDetectManager.set_eulur_angle_thr(45, 45, 45)
            // 设置人脸大小阈值  -- 配置使用。
            faceDetectManager.set_min_face_size(100)
            // 设置非人脸阈值  -- 配置使用。
            faceDetectManager.set_notFace_thr(0.6f)
            // 设置遮挡阈值  -- 配置使用。
            faceDetectManager.set_occlu_thr(0.5f)
            //设置是否进行人脸图像的质量检测  -- 配置使用。
            faceDetectManager.set_isCheckQuality(true)
            //设置是否进行活体校验  -- 配置使用。
            faceDetectManager.set_isVerifyLive(false)

            // 获取accessToken
            APIService.getInstance().init(context)
            APIService.getInstance().setGroupId(Config.groupID)

            APIService.getInstance().initAccessTokenWithAkSk(object : OnResultListener<AccessToken> {
                override fun onResult(result: AccessToken) {
                    call?.invoke(true)
                }

                override fun onError(error: FaceError) {
                    // The error is only printed here, so callers see a failure only as the false
                    // passed to the callback.
                    error.printStackTrace()
                    call?.invoke(false)
                }
            }, context, Config.apiKey, Config.secretKey)
        }
    }

}
