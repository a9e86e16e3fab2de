/*
 * A base activity that colours the status bar, can lay content out fullscreen, makes a view with
 * id back trigger back navigation, shows one shared progress dialog and toasts, and cancels bound
 * AnyTasks on destroy. isRunning is true from onCreate until onDestroy and gates the progress and
 * toast calls, while isShowing is true between onStart and onStop.
 */
package com.elritia.jnds.base

import android.app.ProgressDialog
import android.content.Context
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.os.Looper
import android.text.TextUtils
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.Toast
import androidx.annotation.StringRes
import androidx.fragment.app.FragmentActivity
import com.githang.statusbar.StatusBarCompat
import com.elritia.jnds.R
import java.util.concurrent.atomic.AtomicBoolean

/**
 * A null titleBarColor leaves the status bar colour untouched.
 */
open class BaseActivity(private val titleBarColor: Int? = Color.WHITE,private val isFullScreen: Boolean = false) : FragmentActivity(), ICancel {
	private var progressDialog: ProgressDialog? = null
	private val isRunning = AtomicBoolean(false)
	private val isShowing = AtomicBoolean(false)
	private val disposableList = mutableListOf<AnyTask<*>>()

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		isRunning.set(true)
	}

	override fun onStart() {
		if(isFullScreen) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
				// These flags let content draw under the status bar while the layout stays stable.
				findViewById<View>(android.R.id.content).systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
			}
		}
		if(titleBarColor != null) {
			StatusBarCompat.setStatusBarColor(this, titleBarColor)
		}
		super.onStart()
		findViewById<View?>(R.id.back)?.setOnClickListener { onBackPressed() }
		isShowing.set(true)
	}

	override fun onResume() {
		super.onResume()
	}

	override fun onPause() {
		super.onPause()
	}

	override fun onStop() {
		isShowing.set(false)
		super.onStop()
	}

	fun isRunning(): Boolean {
		return isRunning.get()
	}

	fun isShowing(): Boolean {
		return isShowing.get()
	}

	fun showProgress() {
		showProgress(null)
	}

	fun showProgress(msg: Int) {
		showProgress(getString(msg),true)
	}

	fun showProgress(msg: String?) {
		showProgress(msg, true)
	}

	/**
	 * The dialog is created once and then reused, and the work moves onto the main thread when
	 * called from another thread. A null or empty message falls back to the loading string, and
	 * cancel decides whether the user can dismiss the dialog.
	 */
	protected fun showProgress(msg: String?, cancel: Boolean) {
		if (!isRunning()) {
			return
		}
		val runnable = Runnable {
			// SYNC_OBJ lives in the companion, so every BaseActivity instance shares this lock.
			synchronized(SYNC_OBJ){
				if(progressDialog == null)
					progressDialog = ProgressDialog(this@BaseActivity)
				try {
					progressDialog?.setCancelable(cancel)
					if(!TextUtils.isEmpty(msg))
						progressDialog?.setMessage(msg)
					else
						progressDialog?.setMessage(this@BaseActivity.getString(R.string.loading_str))
					progressDialog?.show()
				} catch (e: Exception) {
				}
			}
		}
		if (Looper.getMainLooper() == Looper.myLooper()) {
			runnable.run()
		} else {
			runOnUiThread(runnable)
		}
	}

	fun dismissProgress() {
		if (!isRunning()) {
			return
		}
		synchronized(SYNC_OBJ){
			progressDialog?.dismiss()
		}
	}

	override fun onBackPressed() {
		try {
			// A focused EditText has its keyboard hidden before the default back handling runs.
			val v = currentFocus
			if (v != null && v is EditText) {
				val inputMethodManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
				inputMethodManager.hideSoftInputFromWindow(v.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
			}
		} catch (e: Exception) {
		}
		super.onBackPressed()
	}

	fun showToast(msg: String) {
		if (!isRunning()) {
			return
		}
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show()
	}

	fun showToast(@StringRes msgRes: Int) {
		if (!isRunning()) {
			return
		}
		Toast.makeText(this, msgRes, Toast.LENGTH_SHORT).show()
	}

	/**
	 * AnyTask.bind calls this, and the entries stay in the list until onDestroy cancels them.
	 */
	override fun joinDisposable(disposable: AnyTask<*>) {
		disposableList.add(disposable)
	}

	override fun onDestroy() {
		// This is cleared first, so progress and toast calls made during teardown are ignored; a
		// progress dialog still showing is closed.
		isRunning.set(false)
		progressDialog?.dismiss()
		cleanFragment()
		// cancel(true) interrupts a running task, and AsyncTask skips onPostExecute for cancelled
		// tasks, so no callback reaches a destroyed activity.
		for (s in disposableList) {
			s.cancel(true)
		}
		super.onDestroy()
	}

	companion object {
		private val SYNC_OBJ = Object()
	}

	/**
	 * Pops every back-stack entry synchronously, once for each entry counted at the start.
	 */
	private fun cleanFragment() {
		try {
			val fragmentManager = supportFragmentManager
			val backStackCount = fragmentManager.backStackEntryCount
			for (i in 0 until backStackCount) {
				fragmentManager.popBackStackImmediate()
			}
		} catch (e:Exception) {
			e.printStackTrace()
		}

	}
}
