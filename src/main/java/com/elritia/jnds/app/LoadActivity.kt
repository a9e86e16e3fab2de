/*
 * Start screen that requests a set of runtime permissions on each resume. If any is refused, it
 * shows a toast and finishes. Otherwise, once the agreement dialog has been accepted (remembered
 * in the YSXYTIP property), it waits two seconds and then opens MainActivity and finishes.
 * mHandler holds the pending start; it is cleared before each post and in onStop, so at most one
 * start is queued and none fires after the screen stops.
 */
package com.elritia.jnds.app

import android.Manifest
import android.app.AlertDialog
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.widget.Button

import com.elritia.jnds.R
import com.elritia.jnds.base.BaseActivity
import com.elritia.jnds.base.MyApp
import com.elritia.jnds.biz.InfoBiz
import com.elritia.jnds.utils.Global
import com.elritia.jnds.utils.PermissionUtil

class LoadActivity : BaseActivity(Color.TRANSPARENT, true) {

    val mHandler = Handler()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_load)
        findViewById<Button>(R.id.aboutBtn).setOnClickListener {
            startActivity(Intent(this, WebActivity::class.java)
                .putExtra("URL", Global.h5Host + "about.html")
            )
        }
    }

    override fun onResume() {
        super.onResume()
        // Runs on every onResume, so coming back to this screen, for example from the about page,
        // repeats the request and the dialog check.
        PermissionUtil.requestPermission(this, arrayOf(
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION
        )) {
            if (it) {
                // the agreement dialog is shown until the user has accepted it once
                if (MyApp.getProp("YSXYTIP", null).isNullOrEmpty()) {
                    AlertDialog.Builder(this).apply {
                        setCancelable(false)
                        setTitle("用户注册协议与隐私政策")
                        setMessage("请你务必审慎阅读、充分理解“用户注册协议与隐私政策”各条款，包括但不限于：为了向你提供即时通讯、内容分享等服务，我们需要收集你的设备信息、操作日志等个人信息。你可以在“设置”中查看、变更、删除个人信息并管理你的授权。你可阅读《用户注册协议与隐私政策》了解详细信息。如你同意，请点击“同意”开始接受我们的服务")
                        setPositiveButton("暂不使用") { di, which ->
                            di?.dismiss()
                            finish()
                        }

                        // The flag is stored before the delayed start is posted, so later resumes
                        // skip the dialog and go straight to the delay.
                        setNegativeButton("同意") { di, which ->
                            MyApp.setProp("YSXYTIP", "1")
                            di?.dismiss()
                            mHandler.removeCallbacksAndMessages(null)
                            mHandler.postDelayed({ runAfterPermission() }, 2000)
                        }

                        // Any AlertDialog button closes the dialog. The flag is still unset after
                        // viewing the agreement, so returning from the about page shows the dialog
                        // again.
                        setNeutralButton("查看协议") { dialog, which ->
                            findViewById<Button>(R.id.aboutBtn).performClick()
                        }
                    }.create().show()
                } else {
                    mHandler.removeCallbacksAndMessages(null)
                    mHandler.postDelayed({ runAfterPermission() }, 2000)
                }
            } else {
                showToast("获取权限失败！")
                finish()
            }
        }
    }

    internal fun runAfterPermission() {
        if (InfoBiz.isLogin()) {
            startActivity(Intent(this, MainActivity::class.java))
        } else {
            startActivity(Intent(this, MainActivity::class.java))
        }
        finish()
    }

    /**
     * Clearing here stops the queued start from opening MainActivity while this screen is hidden;
     * onResume posts it again.
     */
    override fun onStop() {
        mHandler.removeCallbacksAndMessages(null)
        super.onStop()
    }
}
