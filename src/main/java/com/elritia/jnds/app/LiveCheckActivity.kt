/*
 * Verifies a student by face against their stored two-inch photo. A logged-in user is required,
 * and the face SDK is then set up asynchronously. On success the camera check starts and the photo
 * URL is fetched and registered as the reference face. The IFaceCall listener shows progress and
 * errors in name_text_view. When a face is found, the screen returns RESULT_OK after one second,
 * and resume and pause are passed on to faceBiz.
 */
package com.elritia.jnds.app

import android.app.Activity
import android.os.Bundle
import android.os.Handler
import android.view.WindowManager
import com.baidu.aip.FaceBiz
import com.baidu.aip.FaceSDKInitBiz
import com.baidu.aip.IFaceCall
import com.elritia.jnds.R
import com.elritia.jnds.base.BaseActivity
import com.elritia.jnds.base.Log
import com.elritia.jnds.base.MyApp
import com.elritia.jnds.base.createObservable
import com.elritia.jnds.biz.ClassBiz
import com.elritia.jnds.biz.InfoBiz
import com.elritia.jnds.utils.BitmapHelp
import com.elritia.jnds.utils.Global
import kotlinx.android.synthetic.main.activity_live_check.*

class LiveCheckActivity : BaseActivity(Global.mainColor) {
    // May be null; it is passed unchecked to ClassBiz.getStudentInfo.
    private val studentId: String? by lazy { intent.getStringExtra("USER_ID") }
    // Uses the front camera when the extra is absent.
    private val isFrontCamera: Boolean by lazy { intent.getBooleanExtra("FRONT", true) }

    override fun onCreate(savedInstanceState: Bundle?) {
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_live_check)
        if (!InfoBiz.isLogin()) {
            showToast("当前未登录！")
            finish()
            return
        }
        // listener is a non-lazy property, so it is already built here even though it is declared
        // further down.
        faceBiz.setListener(listener)
        showProgress()
        FaceSDKInitBiz.init(applicationContext) {
            // The init result is moved onto the UI thread before any view or progress dialog is
            // touched.
            runOnUiThread {
                if (it) {
                    registerFaceAndStart()
                } else {
                    showToast("初始化SDK失败！")
                    dismissProgress()
                }
            }
        }
    }

    private val faceBiz: FaceBiz by lazy { FaceBiz(this, MyApp.screenWidth, MyApp.screenHeight) }

    private fun registerFaceAndStart() {
        // The camera check starts before the reference photo arrives; registerFace runs only once
        // the URL is loaded.
        faceBiz.startCheck(root_view, rect_view, preview_view, isFrontCamera)
        showProgress("正在获取二寸照")
        createObservable {
            // The !! makes missing student info throw, which sends control to the failure
            // callback.
            ClassBiz.getStudentInfo(studentId)!!.ercunPhotosUrl
        }.bind(this, {
            BitmapHelp.displayImage(it, img, R.drawable.bg_place_holder)
            faceBiz.registerFace(it)
            dismissProgress()
        }, {
            name_text_view.text = "获取二寸照失败！"
            showToast("获取二寸照失败！")
            dismissProgress()
        })
    }

    private val listener = object : IFaceCall {
        override fun log(info: String) {
            Log("IFaceCall log $info")
        }

        override fun onInfo(info: String) {
            Log("IFaceCall onInfo $info")
            // Empty messages are ignored, so the previous text stays visible.
            if (info.isNullOrEmpty()) return
            name_text_view.text = info
        }

        override fun onInitError() {
            Log("IFaceCall onInitError")
            name_text_view.text = "人脸识别引擎初始化失败！"
            dismissProgress()
        }

        override fun onError(msg: String) {
            Log("IFaceCall onError  $msg")
            name_text_view.text = msg
        }

        override fun onFaceFind() {
            Log("IFaceCall onFaceFind ")
            name_text_view.text = "识别成功！"

            //人脸识别成功返回调用接口
            Handler().postDelayed({
                setResult(Activity.RESULT_OK)
                finish()
            }, 1000)
        }
    }

    override fun onResume() {
        super.onResume()
        faceBiz.onResume()
    }

    override fun onPause() {
        super.onPause()
        faceBiz.onPause()
    }
}
