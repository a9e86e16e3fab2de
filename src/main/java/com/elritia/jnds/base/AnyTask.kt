/*
 * Runs a lambda on the app's shared executor through AsyncTask and passes its outcome to callbacks
 * on the main thread. bind stores the callbacks, starts execution and registers the task with an
 * ICancel owner. A null result is treated as a failure.
 */
package com.elritia.jnds.base

import android.os.AsyncTask

class AnyTask<T>(private val runTask: () -> T?) : AsyncTask<Any,Any,T>() {
	private var errorException: Exception?= null

	private var successCall: ((T) -> Unit)? = null
	private var errorCall: ((Exception) -> Unit)? = null

	override fun doInBackground(vararg params: Any): T? {
		val timeStart = System.currentTimeMillis()
		try {
			return runTask()
		} catch (e: Exception) {
			e.printStackTrace()
			errorException = e
		} finally {
			val timeEnd = System.currentTimeMillis()
			val time = (timeEnd - timeStart) / 1000f
			Log("task time = $time s")
		}
		return null
	}

	override fun onPostExecute(result: T) {
		if (result != null) {
			successCall?.invoke(result)
		} else {
			// When no exception was caught, a null result is reported as a NullPointerException.
			errorCall?.invoke(errorException ?: NullPointerException())
		}
	}

	fun isTaskRunning(): Boolean {
		return status == Status.RUNNING
	}

	fun bind(success: ((T) -> Unit)? = null, error: ((Exception) -> Unit)? = null): AnyTask<T> {
		return bind(null, success, error)
	}

	/**
	 * The callbacks are set before execution starts so that onPostExecute sees them, and AsyncTask
	 * rejects a second execute, so a task can be bound only once.
	 */
	fun bind(cancel: ICancel?, success: ((T) -> Unit)? = null, error: ((Exception) -> Unit)? = null): AnyTask<T> {
		successCall = success
		errorCall = error

		executeOnExecutor(MyApp.executorService)

		cancel?.joinDisposable(this)

		return this
	}
}
