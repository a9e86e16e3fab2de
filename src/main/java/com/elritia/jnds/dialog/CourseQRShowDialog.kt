/*
 * Shows a course's QR code in a centred, full-width dialog. The course id is put in a map under
 * courseCode, serialised with toJson, and drawn by QRUtil as a square bitmap 80% of the screen
 * width, e.g. 864px on a 1080px screen. Tapping rootLay closes it through onBackPressed.
 */
package com.elritia.jnds.dialog

import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.ViewGroup

import com.elritia.jnds.R
import com.elritia.jnds.base.BaseDialog
import com.elritia.jnds.base.MyApp
import com.elritia.jnds.base.toJson
import com.elritia.jnds.utils.QRUtil

import kotlinx.android.synthetic.main.dialog_course_qr_show.*

class CourseQRShowDialog(context: Context, val courseId: String?) :
    BaseDialog(context, R.style.MyDialogStyle, Gravity.CENTER, ViewGroup.LayoutParams.MATCH_PARENT) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_course_qr_show)
        rootLay.setOnClickListener {
            onBackPressed()
        }
        val map = HashMap<String, String>()
        // courseId must be non-null by the time the dialog is shown, or !! throws here.
        map["courseCode"] = courseId!!
        val contentStr = map.toJson()
        photoView.setImageBitmap(
            QRUtil.createQRCodeBitmap(
                contentStr,
                (MyApp.screenWidth * 0.8).toInt(),
                (MyApp.screenWidth * 0.8).toInt()
            )
        )
    }
}
