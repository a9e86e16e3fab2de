/*
 * Toggle button for following a circle. setInfo supplies the ids and the current state, and each
 * click sends DSQBiz.dsqGZ with "1" to follow or "0" to unfollow. Only a true reply flips the
 * state, the label and the listener. A false reply or an error shows a toast instead. Only one
 * request runs at a time, and it is cancelled when setInfo is called again or the view detaches.
 */
package com.elritia.jnds.views

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView
import android.widget.Toast
import com.elritia.jnds.base.AnyTask
import com.elritia.jnds.base.createObservable
import com.elritia.jnds.biz.DSQBiz

class GZTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : TextView(context, attrs, defStyleAttr) {
    private var circleId: String? = null
    /**
     * Null until setInfo and treated as not followed, so the first click sends a follow.
     */
    private var hasGz: Boolean? = null
    private var userCode: String? = null
    /**
     * Holds the request in flight; it is checked to drop repeated taps and cancelled on rebind or
     * detach.
     */
    private var gzQZTask: AnyTask<Boolean>? = null
    private var gzListener: ((hasGz: Boolean) -> Unit)? = null

    init {
        isFocusable = true
        isClickable = true
        setGzStatus(false)
        setOnClickListener {
            // Only circleId is checked here, but the request itself sends userCode, which is
            // force-unwrapped.
            if (circleId == null) {
                showToast("圈子ID为空！")
                return@setOnClickListener
            }
            if (gzQZTask?.isTaskRunning() == true) {
                return@setOnClickListener
            }
            if (hasGz == true) {
                //取消关注
                gzQZTask = createObservable { DSQBiz.dsqGZ(userCode!!, "0") }
                        .bind(null, {
                            // A false result leaves hasGz and the label unchanged.
                            if (it) {
                                hasGz = false
                                setGzStatus(false)
                                gzListener?.invoke(false)
                            } else {
                                showToast("取消关注失败！")
                            }
                        }, {
                            showToast("取消关注失败！")
                        })
            } else {
                //添加关注
                gzQZTask = createObservable { DSQBiz.dsqGZ(userCode!!, "1") }
                        .bind(null, {
                            if (it) {
                                hasGz = true
                                setGzStatus(true)
                                gzListener?.invoke(true)
                            } else {
                                showToast("关注失败！")
                            }
                        }, {
                            showToast("关注失败！")
                        })
            }
        }
    }

    fun setInfo(circleId: String?, userCode: String?, hasGz: Boolean) {
        // Cancelling first stops a reply meant for the previous item, such as a recycled row, from
        // overwriting the new state.
        gzQZTask?.cancel(true)
        this.circleId = circleId
        this.userCode = userCode
        this.hasGz = hasGz
        setGzStatus(this.hasGz == true)
    }

    private fun setGzStatus(has: Boolean) {
        if (has)
            text = "取消关注"
        else
            text = "添加关注"
    }

    private fun showToast(msg: String) {
        // Messages are dropped while the view is not shown on screen.
        if (!isShown)
            return
        try {
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onDetachedFromWindow() {
        gzQZTask?.cancel(true)
        super.onDetachedFromWindow()
    }

    fun addGZListener(call: ((hasGz: Boolean) -> Unit)) {
        // Only one listener is kept, so a later call replaces the earlier one.
        gzListener = call
    }
}
