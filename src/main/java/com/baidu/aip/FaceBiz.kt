package com.baidu.aip

import android.content.Context
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.Rect
import android.graphics.RectF
import android.os.Handler
import android.util.Log
import android.view.View
import android.view.ViewTreeObserver
import android.widget.RelativeLayout

import com.baidu.aip.face.CameraImageSource
import com.baidu.aip.face.DetectRegionProcessor
import com.baidu.aip.face.FaceDetectManager
import com.baidu.aip.face.FaceFilter
import com.baidu.aip.face.PreviewView
import com.baidu.aip.fl.APIService
import com.baidu.aip.fl.widget.FaceRoundView
import com.baidu.aip.fl.widget.WaveHelper
import com.baidu.aip.fl.widget.WaveView
import com.baidu.aip.utils.FileUtil
import com.baidu.aip.utils.GsonUtils
import com.baidu.aip.utils.HttpUtil
import com.baidu.idl.facesdk.FaceInfo
import com.face.R
import com.fasterxml.jackson.databind.ObjectMapper

import java.util.HashMap

import kotlin.concurrent.thread

class FaceBiz(private val context: Context, private var mScreenW: Int, private var mScreenH: Int) {
    private val mHandler = Handler()
    private var listener: IFaceCall? = null
    private val faceDetectManager by lazy { FaceDetectManager(context) }
    private val cropProcessor = DetectRegionProcessor()
    private var rectView: FaceRoundView? = null
    private val waveView by lazy { WaveView(context) }
    private val waveHelper by lazy { WaveHelper(waveView) }
    private var mDetectStoped = false
    private var mLastTipsTime: Long = 0
    /**
     * 当前是否处于图片上传中
     */
    private var mUploading = false
    /**
     * 是否满足人脸校验条件的标志位，保证条件依次满足才能通过。
     */
    private var mGoodDetect = false

    private var mCurFaceId = -1

    private var faceUrl: String? = null


    fun setListener(listener: IFaceCall) {
        this.listener = listener
    }

    fun registerFace(url: String) {
        faceUrl = url
    }

    fun startCheck(rootView: RelativeLayout, rectView: FaceRoundView, previewView: PreviewView, isFrontCamera: Boolean) {
        // After onPause this does nothing until onResume clears the flag.
        if (mDetectStoped) {
            return
        }
        // Drops any posts still queued from an earlier run before new listeners are attached.
        mHandler.removeCallbacksAndMessages(null)
        this.rectView = rectView
        val imageSource = CameraImageSource(context)
        // 1 为前置摄像头，0 为后置摄像头
        imageSource.setCameraFacing(if (isFrontCamera) 1 else 0)

        // 需要先设置previewView
        imageSource.setPreviewView(previewView)
        faceDetectManager.setImageSource(imageSource)
        faceDetectManager.setOnFaceDetectListener(object : FaceDetectManager.OnFaceDetectListener {
            override fun onDetectFace(errorCode: Int, faces: Array<FaceInfo>?, frame: ImageFrame?) {
                // Frames keep arriving during an upload or after onPause. They are dropped here so
                // tips and state don't change meanwhile.
                if (mUploading || mDetectStoped) {
                    return
                }
                var log = ""
                val isZoomInLegal = true
                var isZoomOutLegal = true
                var isUpDownLegal = true
                var isLeftRightLegal = true
                if (errorCode == 0) {
                    // Only the first detected face is evaluated.
                    if (faces != null && faces[0] != null) {
                        // 人脸大小判断
                        if (frame != null) {
                            // Face width is compared with the frame width. For a 640-wide frame,
                            // 576 or more asks the user to move back and 256 or less asks them to
                            // move closer.
                            if (faces[0].mWidth >= frame.getWidth() * 0.9) {
                                log = context.getResources().getString(R.string.detect_zoom_out)
                                isZoomOutLegal = false
                            } else if (faces[0].mWidth <= frame.getWidth() * 0.4) {
                                log = context.getResources().getString(R.string.detect_zoom_in)
                                isZoomOutLegal = false
                            }
                        } else {
                            isZoomOutLegal = false
                        }
                        // 人脸上下角度判断
                        if (faces[0] != null) {
                            // Index 0 drives the up/down tips and index 1 the left/right tips,
                            // both against ANGLE degrees. When both fail, the left/right tip
                            // overwrites the up/down one.
                            if (faces[0].headPose[0] >= ANGLE) {
                                log = context.getResources().getString(R.string.detect_head_up)
                                isUpDownLegal = false
                            } else if (faces[0].headPose[0] <= -ANGLE) {
                                log = context.getResources().getString(R.string.detect_head_down)
                                isUpDownLegal = false
                            }
                            // 人脸左右角度判断
                            if (faces[0].headPose[1] >= ANGLE) {
                                log = context.getResources().getString(R.string.detect_head_left)
                                isLeftRightLegal = false
                            } else if (faces[0].headPose[1] <= -ANGLE) {
                                log = context.getResources().getString(R.string.detect_head_right)
                                isLeftRightLegal = false
                            }

                            mGoodDetect = isZoomInLegal && isZoomOutLegal && isUpDownLegal && isLeftRightLegal
                        }
                    }
                } else if (errorCode == 1) {
                    log = context.getResources().getString(R.string.detect_head_up)
                } else if (errorCode == 2) {
                    log = context.getResources().getString(R.string.detect_head_down)
                } else if (errorCode == 3) {
                    log = context.getResources().getString(R.string.detect_head_left)
                } else if (errorCode == 4) {
                    log = context.getResources().getString(R.string.detect_head_right)
                } else if (errorCode == 5) {
                    log = context.getResources().getString(R.string.detect_low_light)
                } else if (errorCode == 6) {
                    log = context.getResources().getString(R.string.detect_face_in)
                } else if (errorCode == 7) {
                    log = context.getResources().getString(R.string.detect_face_in)
                } else if (errorCode == 10) {
                    log = context.getResources().getString(R.string.detect_keep)
                } else if (errorCode == 11) {
                    log = context.getResources().getString(R.string.detect_occ_right_eye)
                } else if (errorCode == 12) {
                    log = context.getResources().getString(R.string.detect_occ_left_eye)
                } else if (errorCode == 13) {
                    log = context.getResources().getString(R.string.detect_occ_nose)
                } else if (errorCode == 14) {
                    log = context.getResources().getString(R.string.detect_occ_mouth)
                } else if (errorCode == 15) {
                    log = context.getResources().getString(R.string.detect_right_contour)
                } else if (errorCode == 16) {
                    log = context.getResources().getString(R.string.detect_left_contour)
                } else if (errorCode == 17) {
                    log = context.getResources().getString(R.string.detect_chin_contour)
                }

                // 同一个人不重复提示
                var isFaceChanged = true
                // Tracks the face id so the progress view is reset only when a different face
                // appears, not on every frame of the same person.
                if (faces != null && faces[0] != null) {
                    Log.d("DetectLogin", "face id is:" + faces[0].face_id)
                    isFaceChanged = faces[0].face_id != mCurFaceId
                    mCurFaceId = faces[0].face_id
                }

                if (isFaceChanged) {
                    showProgressBar(false)
                    onRefreshSuccessView(false)
                }

                if (mGoodDetect && errorCode == 0) {

                } else if (isFaceChanged) {
                    showProgressBar(false)
                    onRefreshSuccessView(false)
                }

                // Codes 6 and 7 both show the face-in tip, and together with negative codes they
                // switch the round view to its alternate draw state.
                if (errorCode == 6 || errorCode == 7 || errorCode < 0) {
                    rectView.processDrawState(true)
                } else {
                    rectView.processDrawState(false)
                }

                mHandler.post {
                    // Tips are throttled to one per second. The success tip below bypasses the
                    // throttle.
                    if (System.currentTimeMillis() - mLastTipsTime > 1000) {
                        listener?.onInfo(log)
                        mLastTipsTime = System.currentTimeMillis()
                    }
                    if (mGoodDetect && errorCode == 0) {
                        listener?.onInfo(log)
                        onRefreshSuccessView(true)
                        showProgressBar(true)
                    }
                }

                if (faces == null || errorCode != 0) {
                    mGoodDetect = false
                }
            }
        })
        faceDetectManager.setOnTrackListener(object : FaceFilter.OnTrackListener {
            override fun onTrack(trackedModel: FaceFilter.TrackedModel?) {
                if (mDetectStoped) {
                    return
                }

                // Throws if the tracker delivers a null model. Uploads at most once per good
                // detection, because mGoodDetect is cleared right after and must be set again by a
                // later frame with errorCode 0.
                val isFit = trackedModel!!.meetCriteria()
                if (isFit && mGoodDetect) {
                    upload(trackedModel)
                    mGoodDetect = false
                }
            }

        })

        // Waits for layout so getFaceRoundRect returns real bounds. The listener removes itself
        // only after start runs, so while stopped it stays registered and retries on the next
        // layout.
        rectView.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {

                if (mDetectStoped) {
                    return
                }

                start(rootView)

                rectView.viewTreeObserver.removeOnGlobalLayoutListener(this)
            }
        })

        val cameraControl = imageSource.getCameraControl()

        cameraControl.setPreviewView(previewView)
        faceDetectManager.addPreProcessor(cropProcessor)
        val configuration = context.getResources().getConfiguration() //获取设置的配置信息
        val orientation = configuration.orientation //获取屏幕方向
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            //竖屏
            previewView.setScaleType(PreviewView.ScaleType.FIT_WIDTH)
        } else {
            //横屏
            previewView.setScaleType(PreviewView.ScaleType.FIT_HEIGHT)
        }
        imageSource.getCameraControl().setDisplayOrientation(0)

        // 初始化一些默认参数
        FaceSDKManager.getInstance().getFaceTracker(context).set_min_face_size(200)
        FaceSDKManager.getInstance().getFaceTracker(context).set_isCheckQuality(true)
        FaceSDKManager.getInstance().getFaceTracker(context).set_eulur_angle_thr(15, 15, 15)
        FaceSDKManager.getInstance().getFaceTracker(context).set_isVerifyLive(true)
        initBrightness()
    }

    private fun start(rootView: RelativeLayout) {
        listener?.log("start")
        if (mDetectStoped) {
            return
        }
        // rectView is always assigned in startCheck before the layout callback can call this.
        val faceRoundRect = rectView!!.getFaceRoundRect()
        val width = context.getResources().getDimensionPixelOffset(R.dimen.detect_out)

        // left = width and right = mScreenW - width. top moves the round view's top up by half the
        // horizontal margin (Int division) and down by width, and bottom = top + mScreenW - width.
        // Example: mScreenW 1080, round rect top 300 and width 600, width 40: offset 240, so the
        // rectangle is (40, 100, 1040, 1140).
        val roundRect = RectF(width.toFloat(), faceRoundRect.top.toFloat() - (mScreenW - faceRoundRect.width()) / 2 + width, (mScreenW - width).toFloat(), (mScreenW + faceRoundRect.top.toFloat() - (mScreenW - faceRoundRect.width()) / 2 + width - width).toFloat())

        cropProcessor.setDetectedRect(roundRect)
        initWaveview(rootView, faceRoundRect)

        faceDetectManager.start()
    }

    private fun initWaveview(rootView: RelativeLayout, rect: Rect) {
        listener?.log("initWaveview")
        val lp = RelativeLayout.LayoutParams(rect.width(), rect.height())
        lp.setMargins(rect.left, rect.top, rect.left, rect.top)
        lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE)
        lp.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE)

        rootView.addView(waveView, lp)

        waveView.setShapeType(WaveView.ShapeType.CIRCLE)
        waveView.setWaveColor(Color.parseColor("#28FFFFFF"),
                Color.parseColor("#3cFFFFFF"))
        waveView.setBorder(0, Color.parseColor("#28f16d7a"))
    }

    internal fun showProgressBar(show: Boolean) {
        mHandler.post {
            if (show) {
                waveView.visibility = View.VISIBLE
                waveHelper.start()
            } else {
                waveView.visibility = View.GONE
                waveHelper.cancel()
            }
        }
    }

    internal fun onRefreshSuccessView(isShow: Boolean) {
        mHandler.post {
        }
    }

    @Synchronized
    private fun upload(model: FaceFilter.TrackedModel) {
        if (mUploading) {
            Log.d("FaceUpload", "is uploading")
            return
        }

        // If the face has left the frame, nothing is uploaded and the progress view is hidden.
        if (model.getEvent() != FaceFilter.Event.OnLeave) {
            mUploading = true

            try {
                val bmp = model.cropFace()
                val registeredImage = HashMap<String, String?>()
                registeredImage.put("image", faceUrl)
                registeredImage.put("image_type", "URL")
                registeredImage.put("face_type", "LIVE")
                registeredImage.put("quality_control", "LOW")
                registeredImage.put("liveness_control", "HIGH")

                val liveImage = HashMap<String, String?>()
                val base64 = FileUtil.bitmapToBase64(bmp)
                liveImage.put("image", base64)
                liveImage.put("image_type", "BASE64")
                liveImage.put("face_type", "LIVE")
                liveImage.put("quality_control", "LOW")
                liveImage.put("liveness_control", "HIGH")
                // The body is a JSON array of two faces: the registered image by URL and the
                // cropped live face as BASE64. The match service compares them.
                val list = arrayOf(registeredImage, liveImage)
                val param = GsonUtils.toJson(list)
                thread {
                    try {
                        val service = APIService.getInstance()
                        val url = "https://aip.baidubce.com/rest/2.0/face/v3/match"
                        val token = service.getAccessToken()

                        val result = HttpUtil.post(url, token, "application/json", param)
                        val score = result.getScore()
                        listener?.log(result)
                        mHandler.post {
                            // Only a score strictly above 80 counts as a match, so exactly 80
                            // fails.
                            if (score > 80) {
                                listener?.onFaceFind()
                            } else {
                                listener?.onInfo("人脸校验不通过")
                            }
                            mUploading = false
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                        mHandler.post {
                            listener?.onError("人脸校验失败！")
                            mUploading = false
                        }
                    }
                }

            } catch (e: Exception) {
                e.printStackTrace()
                mUploading = false
            }
        } else {
            onRefreshSuccessView(false)
            showProgressBar(false)
            mUploading = false
        }
    }

    fun onResume() {
        // Restarts detection only after a pause. The first start comes from the layout callback
        // instead.
        if (mDetectStoped) {
            faceDetectManager.start()
        }

        mDetectStoped = false
    }

    fun onPause() {
        mDetectStoped = true
        faceDetectManager.stop()

        // This creates the lazy wave view and helper if they were never used.
        waveView.setVisibility(View.GONE)
        waveHelper.cancel()
    }

    private fun initBrightness() {
    }

    companion object {
        const val ANGLE = 15.0
    }

}

/**
 * 人脸比对结果中的相似度（result.score），无结果时为 0
 */
fun String.getScore(): Double = ObjectMapper().readTree(this)?.get("result")?.get("score")?.asDouble() ?: 0.0
