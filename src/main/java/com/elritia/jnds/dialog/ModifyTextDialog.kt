/*
 * Shows a full-height text input dialog prefilled with defTxv and passes trimmed, non-blank input
 * to inputResult once the optional inputCheckResult accepts it, then closes. The show override
 * focuses the field and raises the soft keyboard after the window appears. The dismiss override
 * hides the keyboard before the window goes away, so the keyboard's lifetime matches the dialog's.
 */
package com.elritia.jnds.dialog

import android.content.Context
import android.os.Bundle
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.elritia.jnds.R
import com.elritia.jnds.base.BaseDialog
import com.elritia.jnds.base.hideSoftKeyboard
import com.elritia.jnds.base.showSoftKeyboard

class ModifyTextDialog(
    context: Context, private val defTxv: String?, private val type: String? = null,
    private val inputCheckResult: ((String) -> Boolean)? = null,
    private val inputResult: ((String) -> Unit)? = null
) : BaseDialog(context, R.style.MyDialogStyle_NoAnimation, height = ViewGroup.LayoutParams.MATCH_PARENT) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_input_msg)
        findViewById<ImageView>(R.id.cancelBtn).setOnClickListener { dismiss() }
        // When type is null, the title and hint keep whatever the layout defines.
        if (type != null) {
            findViewById<TextView>(R.id.titleTxv).text = "请输入${type}"
            findViewById<EditText>(R.id.contentEdt).hint = "请输入${type}"
        }
        // A null default gives an empty field rather than the text "null".
        findViewById<EditText>(R.id.contentEdt).setText(defTxv ?: "")
        findViewById<TextView>(R.id.submitBtn).setOnClickListener {
            val input = findViewById<EditText>(R.id.contentEdt).text.toString().trim()
            if (input.isBlank()) {
                // The current title text is reused as the toast message, so the prompt doubles as
                // the blank-input warning.
                showToast(findViewById<TextView>(R.id.titleTxv).text.toString())
                return@setOnClickListener
            }
            // Input is already trimmed, e.g. "  ab " is checked as "ab". A false result keeps the
            // dialog open and skips inputResult.
            if (inputCheckResult != null && !inputCheckResult.invoke(input)) return@setOnClickListener
            if (inputResult != null) inputResult.invoke(input)
            dismiss()
        }
    }

    override fun dismiss() {
        // The keyboard is hidden while the EditText is still attached, before super.dismiss()
        // tears the window down.
        context.hideSoftKeyboard(findViewById<EditText>(R.id.contentEdt))
        super.dismiss()
    }

    override fun show() {
        // super.show() runs first because on first show it triggers onCreate, and the content
        // views must exist before they are looked up.
        super.show()
        findViewById<EditText>(R.id.contentEdt).requestFocus()
        findViewById<EditText>(R.id.contentEdt).requestFocusFromTouch()
        findViewById<EditText>(R.id.contentEdt).performClick()
        context.showSoftKeyboard(findViewById<EditText>(R.id.contentEdt))
    }
}
