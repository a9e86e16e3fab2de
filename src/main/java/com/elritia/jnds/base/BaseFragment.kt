/*
 * Gives fragments shared helpers for a progress dialog, a single reusable toast and cancelling
 * registered tasks. All of these helpers are gated by a running flag that is set once the view is
 * created and cleared in onDestroy. Showing and dismissing progress lock on one object shared by
 * every BaseFragment instance. Tasks passed to joinDisposable are held until onDestroy, which
 * closes the progress dialog and cancels each task through cancelAllTask.
 */
package com.elritia.jnds.base

import android.app.ProgressDialog
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.Toast
import androidx.annotation.StringRes
import androidx.fragment.app.Fragment
import com.elritia.jnds.R
import java.util.concurrent.atomic.AtomicBoolean

open class BaseFragment: Fragment(), ICancel {

    companion object {
        /**
         * Companion lock, so progress calls from every BaseFragment instance are serialised
         * against each other.
         */
        private val SYNC_OBJ = Any()
    }

    private var progressDialog: ProgressDialog? = null
    private var toast: Toast? = null
    /**
     * True from onViewCreated until onDestroy; the progress and toast helpers return early while
     * it is false.
     */
    private val isRunning = AtomicBoolean(false)
    /**
     * True between onStart and onStop.
     */
    private val isShowing = AtomicBoolean(false)
    private val disposableList: ArrayList<AnyTask<*>>

    init {
        disposableList = ArrayList()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        isRunning.set(true)
    }

    override fun onStart() {
        super.onStart()
        Log(this, "onStart()")
        isShowing.set(true)
    }

    override fun onStop() {
        isShowing.set(false)
        Log(this, "onStop()")
        super.onStop()
    }

    protected fun isRunning(): Boolean {
        return isRunning.get()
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
    protected fun showProgress(msg: String?) {
        showProgress(msg, true)
    }

    /**
     * 显示进度条
     * @param msg 进度条提示信息
     * @param cancel 是否可以点击屏幕或返回取消
     */
    protected fun showProgress(msg: String?, cancel: Boolean) {
        if (!isRunning()) return
        synchronized(SYNC_OBJ) {
            if (progressDialog == null) {
                // If no dialog exists yet and no activity is attached, returns without showing
                // anything; a dialog that was already created is reused.
                val activity = activity?:return
                progressDialog = ProgressDialog(activity)
            }
            try {
                progressDialog?.setCancelable(cancel)
                if (!TextUtils.isEmpty(msg)) {
                    progressDialog?.setMessage(msg)
                } else {
                    progressDialog?.setMessage(getString(R.string.loading_str))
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
        if (!isRunning()) return
        synchronized(SYNC_OBJ) {
            try {
                progressDialog?.dismiss()
            }catch (e: Exception) {

            }
        }
    }

    fun showToast(msg: String) {
        if (!isRunning()) return
        try {
            // Cancelling the previous toast first keeps only the latest message on screen;
            // exceptions from makeText or show are printed, not thrown.
            toast?.cancel()
            toast = Toast.makeText(activity, msg, Toast.LENGTH_SHORT)
            toast?.show()
        }catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun showToast(@StringRes msgRes: Int) {
        if (!isRunning()) return
        try {
            toast?.cancel()
            toast = Toast.makeText(activity, msgRes, Toast.LENGTH_SHORT)
            toast?.show()
        }catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 关闭时，一并取消本页面的所有任务回调
     * @param disposable 关闭时需要取消的任务
     */
    override fun joinDisposable(disposable: AnyTask<*>) {
        disposableList.add(disposable)
    }

    /**
     * 关闭时，一并取消本页面的所有任务回调<br/>
     * 非主动关闭，即关闭Activity、Fragment等时使用，一般不需要手动调用
     */
    fun cancelAllTask() {
        // Calls cancel(true) on every joined task; the list is not emptied, so a second call
        // cancels the same tasks again.
        for (disposable in disposableList) {
            disposable.cancel(true)
        }
    }

    override fun onDestroy() {
        Log(this, "onDestroy()")
        // Cleared before tasks are cancelled, so any later progress or toast call is ignored; a
        // progress dialog still showing is closed.
        isRunning.set(false)
        progressDialog?.dismiss()
        cancelAllTask()
        super.onDestroy()
    }

    open fun clickPage() {}

    /**
     * Returns false by default; subclasses can override it to report a different result to
     * whatever calls it.
     */
    open fun onBackPressed(): Boolean {
        return false
    }
}
