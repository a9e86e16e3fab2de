/*
 * Presents a course's start time and trainName from kqBean and lets the user choose between two
 * entries, reporting the choice through call before closing. enter_scan reports true and enter
 * reports false, while tapping rootLay goes through onBackPressed and invokes no callback in this
 * code.
 */
package com.elritia.jnds.dialog

import android.os.Bundle
import android.view.Gravity
import android.view.ViewGroup

import com.elritia.jnds.R
import com.elritia.jnds.base.BaseActivity
import com.elritia.jnds.base.BaseDialog
import com.elritia.jnds.base.MyApp
import com.elritia.jnds.beans.SYLiveKQBean

import kotlinx.android.synthetic.main.dialog_home_live_kq.*

class HomeLiveKqDialog(
    val activity: BaseActivity,
    private val kqBean: SYLiveKQBean,
    val call: (Boolean) -> Unit
) :
    BaseDialog(activity, R.style.MyDialogStyle, Gravity.CENTER, ViewGroup.LayoutParams.MATCH_PARENT) {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_home_live_kq)
        rootLay.setOnClickListener {
            onBackPressed()
        }
        // Both sides derive from the screen width, keeping a fixed 0.8:1.3 shape, e.g. 864×1404px
        // on a 1080px-wide screen.
        containerLay.layoutParams.apply {
            this.width = (MyApp.screenWidth * 0.8).toInt()
            this.height = (MyApp.screenWidth * 1.3).toInt()
        }
        tv_1.text = "您 ${kqBean.startTime} 的课程"
        tv_2.text = kqBean.trainName
        enter_scan.setOnClickListener {
            call.invoke(true)
            dismiss()
        }
        enter.setOnClickListener {
            call.invoke(false)
            dismiss()
        }
    }
}
