/*
 * Bottom dialog that fills btnLay with one text button per btnNames entry, separated by thin
 * divider views, and reports the tapped button's position through iListSelect before closing. Each
 * button carries its index in its tag, which onClick reads back. The cancel button dismisses
 * without a callback.
 */
package com.elritia.jnds.dialog

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.elritia.jnds.R
import com.elritia.jnds.base.BaseDialog

class XXDialog(
    context: Context, private val btnNames: Array<String>, private val iListSelect: ((Int) -> Unit)?
) : BaseDialog(context, R.style.MyDialogStyle, Gravity.BOTTOM), View.OnClickListener {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.xx_dialog_layout)
        findViewById<Button>(R.id.cancelBtn).setOnClickListener { dismiss() }

        // Clears any children the layout declares, so btnLay holds only the generated buttons and
        // dividers.
        findViewById<LinearLayout>(R.id.btnLay).removeAllViews()
        // Counts buttons only, not dividers, so each tag equals the position in btnNames. For
        // example, with 3 names the children are button 0, divider, button 1, divider, button 2,
        // tagged 0, 1 and 2.
        var index = 0
        btnNames.forEach { name ->
            val idx = index++
            val btn =
                LayoutInflater.from(context).inflate(R.layout.dialog_btn, findViewById<LinearLayout>(R.id.btnLay), false) as TextView
            btn.text = name
            btn.tag = idx
            btn.setOnClickListener(this)

            findViewById<LinearLayout>(R.id.btnLay)
                .addView(btn, ViewGroup.LayoutParams.MATCH_PARENT, context.resources.getDimensionPixelOffset(R.dimen.dp_55))

            // No divider follows the last button. An empty btnNames adds nothing at all.
            if (idx < btnNames.size - 1) {
                val separator = View(context)
                separator.setBackgroundColor(Color.parseColor("#D9D9D9"))
                findViewById<LinearLayout>(R.id.btnLay).addView(separator, ViewGroup.LayoutParams.MATCH_PARENT, 1)
            }

        }

    }

    override fun onClick(v: View) {
        try {
            // A missing tag returns straight away, skipping dismiss() and leaving the dialog open.
            // Exceptions from the cast or the callback are caught, so dismiss() still runs.
            val index = v.tag as Int? ?: return
            iListSelect?.invoke(index)
        } catch (e: Exception) {
        }
        dismiss()
    }
}
