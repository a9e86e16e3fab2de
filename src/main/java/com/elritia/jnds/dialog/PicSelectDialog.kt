/*
 * Bottom-anchored dialog offering two choices through typeCall: psBtn reports true and xcBtn
 * reports false, and each then closes the dialog. The cancel button and taps on the root layout
 * close it without calling typeCall, so the caller gets no callback in that case.
 */
package com.elritia.jnds.dialog

import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import com.elritia.jnds.R
import com.elritia.jnds.base.BaseDialog

class PicSelectDialog(
    context: Context, private val typeCall: (Boolean) -> Unit
) : BaseDialog(context, R.style.MyDialogStyle, Gravity.BOTTOM) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_pic_select)
        findViewById<TextView>(R.id.cancelBtn).setOnClickListener { dismiss() }
        findViewById<LinearLayout>(R.id.rootLay).setOnClickListener { dismiss() }
        findViewById<TextView>(R.id.psBtn).setOnClickListener {
            typeCall.invoke(true)
            dismiss()
        }
        findViewById<TextView>(R.id.xcBtn).setOnClickListener {
            typeCall.invoke(false)
            dismiss()
        }

    }

}
