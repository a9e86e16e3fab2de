/*
 * An editable card for one certificate. setData fills the name, code and poster from a
 * CertificateBean, and tapping either text opens ModifyTextDialog to edit it. setNewImg swaps the
 * poster. Callers register onDelete and setImgClick callbacks, and the delete button detaches the
 * view from its parent before notifying. setIsNotDeleteable hides that button and also locks the
 * name field. getMap and checkInput read the current state back.
 */
package com.elritia.jnds.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.elritia.jnds.R
import com.elritia.jnds.beans.CertificateBean
import com.elritia.jnds.dialog.ModifyTextDialog
import com.elritia.jnds.utils.BitmapHelp
import kotlinx.android.synthetic.main.layout_teacher_zgzs.view.*
import java.util.HashMap

class TeacherZgzsView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
        FrameLayout(context, attrs, defStyleAttr){

    /**
     * Left uninitialised until onDelete is called, so a delete tap before then only removes the
     * view and the isInitialized check skips the callback.
     */
    private lateinit var deleteCall: ((selfView: TeacherZgzsView) -> Unit)
    var imgUrl: String? = null
    private var notDelete = false

    init {
        LayoutInflater.from(context).inflate(R.layout.layout_teacher_zgzs, this, true)

        deleteBtn.setOnClickListener {
            (parent as? ViewGroup)?.removeView(this)
            if (::deleteCall.isInitialized)
                deleteCall.invoke(this)
        }

        zsbhTxv.setOnClickListener {
            ModifyTextDialog(context, zsbhTxv.text.toString(), "证书编号") {
                zsbhTxv.text = it
            }.show()
        }

        zsmcTxv.setOnClickListener {
            // When the view is not deletable the name becomes read-only, but the code field stays
            // editable.
            if (notDelete)
                return@setOnClickListener
            ModifyTextDialog(context, zsmcTxv.text.toString(), "证书名称") {
                zsmcTxv.text = it
            }.show()
        }
    }

    fun setData(bean: CertificateBean) {
        zsmcTxv.text = bean.certificateName

        zsbhTxv.text = bean.certificateCode

        imgUrl = bean.certificatePosterUrl

        BitmapHelp.displayImage(bean.certificatePosterUrl, zsImg, R.drawable.bg_place_holder);

    }

    fun setIsNotDeleteable(notDeletable: Boolean) {
        notDelete = notDeletable
        deleteBtn.visibility = if (notDeletable) View.GONE else View.VISIBLE
    }

    fun setImgClick(call: ((selfView: TeacherZgzsView) -> Unit)) {
        zsImg.setOnClickListener {
            call.invoke(this)
        }
    }

    fun setNewImg(url: String?) {
        // A null URL leaves both imgUrl and the displayed image unchanged.
        if (url != null) {
            imgUrl = url
            BitmapHelp.displayImage(url, zsImg, R.drawable.bg_place_holder);
        }
    }

    fun onDelete(call: ((selfView: TeacherZgzsView) -> Unit)) {
        deleteCall = call
    }

    /**
     * Keys are certificateName, certificateNo and imageUrl; the text values are trimmed.
     */
    // Property form of getMap(), as TeacherChangeInfoActivity reads it.
    val map: HashMap<String, Any?> @JvmName("map") get() = getMap()

    /**
     * A new map is built on each call, so editing it does not change the view; the text values are
     * trimmed CharSequences, not Strings.
     */
    fun getMap(): HashMap<String, Any?> {
        val map = HashMap<String, Any?>()
        map["certificateName"] = zsmcTxv.text.trim()
        map["certificateNo"] = zsbhTxv.text.trim()
        map["imageUrl"] = imgUrl

        return map
    }

    /**
     * Whitespace-only text counts as empty, so a name of "  " fails. imgUrl is set only by setData
     * or setNewImg.
     */
    fun checkInput(): Boolean {
        return when {
            zsmcTxv.text.trim().isEmpty() -> false
            zsbhTxv.text.trim().isEmpty() -> false
            imgUrl == null -> false
            else -> true
        }
    }
}
