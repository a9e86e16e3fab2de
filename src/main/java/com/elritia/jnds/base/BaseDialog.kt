/*
 * Builds a full-width dialog whose window is placed by gravity (top by default) with no decor
 * padding. It adds helpers for a lazily created progress dialog, short toasts and hiding the soft
 * keyboard on back. Progress and toast calls do nothing unless this dialog is itself showing.
 * Tasks registered through joinDisposable are kept in a list and cancelled together when dismiss
 * runs, so each task must be joined before the dialog is dismissed.
 */
package com.elritia.jnds.base

import android.app.Dialog
import android.app.ProgressDialog
import android.content.Context
import android.text.TextUtils
import android.view.Gravity
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.Toast
import androidx.annotation.StringRes
import com.elritia.jnds.R

open class BaseDialog(context: Context, themeResId: Int, gravity: Int = Gravity.TOP, height: Int = WRAP_CONTENT): Dialog(context, themeResId), ICancel {

    private var progressDialog: ProgressDialog? = null
    /**
     * Tasks joined via joinDisposable; only dismiss reads them.
     */
    private val disposableList: ArrayList<AnyTask<*>>

    init {
        window.setGravity(gravity)
        window.decorView.setPadding(0, 0, 0, 0)
        val lp = window.attributes
        lp.y = 0
        lp.width = MATCH_PARENT
        // Height defaults to WRAP_CONTENT; any other value, for example MATCH_PARENT or a pixel
        // size, is applied as given, while the width always fills the screen.
        if (height != WRAP_CONTENT) {
            lp.height = height
        } else {
            lp.height = WRAP_CONTENT
        }
        // Assigning the attributes back makes the window apply the changed offset, width and
        // height.
        window.attributes = lp
        disposableList = ArrayList()
    }

    override fun onBackPressed() {
        // Closes the keyboard only when an EditText holds focus; any failure is swallowed so the
        // back press still reaches super.
        try{
            val view = currentFocus
            if (view != null && view is EditText) {
                val inputMethodManager = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                inputMethodManager.hideSoftInputFromWindow(view.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
            }
        }catch (e:Exception){}
        super.onBackPressed()
    }

    /**
     * 显示进度条
     */
    @JvmOverloads
    fun showProgress() {
        showProgress(null)
    }

    /**
     * 显示进度条
     */
    fun showProgress(@StringRes msg: Int) {
        showProgress(context.getString(msg), true)
    }

    /**
     * 显示进度条
     */
    fun showProgress(msg: String?) {
        showProgress(msg, true)
    }

    /**
     * 显示进度条
     * @param msg 进度条提示信息
     * @param cancel 是否可以点击屏幕或返回取消
     */
    protected fun showProgress(msg: String?, cancel: Boolean) {
        // Ignored while this dialog is hidden. One ProgressDialog is created on first use and then
        // reused, and a null or empty message is replaced by R.string.loading_str.
        if (!isShowing) return
        synchronized(this) {
            if (progressDialog == null) {
                progressDialog = ProgressDialog(context)
            }
            try {
                progressDialog?.setCancelable(cancel)
                if (!TextUtils.isEmpty(msg)) {
                    progressDialog?.setMessage(msg)
                } else {
                    progressDialog?.setMessage(context.getString(R.string.loading_str))
                }
                progressDialog?.show()
            }catch (e: Exception) {

            }
        }
    }

    /**
     * 关闭进度条
     */
    fun dismissProgress() {
        if (!isShowing) return
        progressDialog?.dismiss()
    }

    fun showToast(msg: String) {
        if (!isShowing) return
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show()
    }

    /**
     * 关闭时，一并取消本页面的所有任务回调
     * @param disposable 关闭时需要取消的任务
     */
    override fun joinDisposable(disposable: AnyTask<*>) {
        disposableList.add(disposable)
    }

    override fun dismiss() {
        // Joined tasks are cancelled and the progress dialog closed before the window closes; the
        // list is not cleared.
        for (disposable in disposableList) {
            disposable.cancel(true)
        }
        progressDialog?.dismiss()
        super.dismiss()
    }
}
