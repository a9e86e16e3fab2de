/*
 * A FrameLayout entry that shows a work name from one of two bean types and keeps that entry's id
 * in gzId. Its delete button removes the view from its parent and then calls the callback
 * registered through onDelete, passing this view. getGZID returns the stored id as a string.
 */
package com.elritia.jnds.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import com.elritia.jnds.R
import com.elritia.jnds.beans.SysOfficeWorkList
import com.elritia.jnds.beans.WorkType2Bean

class TeacherGzView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    FrameLayout(context, attrs, defStyleAttr) {
    var gzId: String? = null
    private var deleteCall: ((TeacherGzView) -> Unit)? = null

    init {
        LayoutInflater.from(context).inflate(R.layout.layout_teacher_dw, this, true)
        findViewById<TextView>(R.id.deleteBtn).apply {
            setOnClickListener {
                (this@TeacherGzView.parent as ViewGroup?)?.removeView(this@TeacherGzView)
                deleteCall?.invoke(this@TeacherGzView)
            }
        }
    }

    fun setData(bean: WorkType2Bean) {
        findViewById<TextView>(R.id.dwmcTxv).setText(bean.workName)
        // A WorkType2Bean supplies its id from bizCode.
        gzId = bean.bizCode
    }

    fun setData(bean: SysOfficeWorkList) {
        findViewById<TextView>(R.id.dwmcTxv).setText(bean.workName)
        // A SysOfficeWorkList supplies its id from wordId.
        gzId = bean.wordId
    }

    fun onDelete(call: (TeacherGzView) -> Unit) {
        deleteCall = call
    }

    // Property form of getGZID(), as TeacherChangeInfoActivity reads it.
    val gzid: String get() = getGZID()

    fun getGZID(): String {
        // Gives the text "null" when no setData has run.
        return gzId.toString()
    }
}
