/*
 * A RecyclerView that claims drags moving at least as far sideways as vertically and tells its
 * parents not to intercept them.
 */
package com.elritia.jnds.views

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.recyclerview.widget.RecyclerView
import kotlin.math.abs

class ScrollRecyclerView @JvmOverloads constructor(context: Context,
                                                   attrs: AttributeSet? = null,
                                                   defStyleAttr: Int = 0) : RecyclerView(context, attrs, defStyleAttr) {

    private var lastX = 0f
    private var lastY = 0f

    override fun onInterceptTouchEvent(e: MotionEvent): Boolean {
        var intercept = super.onInterceptTouchEvent(e)
        when (e.action) {
            MotionEvent.ACTION_DOWN -> {
                // The down point stays the reference for the whole gesture, because moves do not
                // update it.
                lastX = e.x
                lastY = e.y
            }
            MotionEvent.ACTION_MOVE -> {
                // Mostly horizontal moves are kept by this list instead of the parent
                val deltaX = abs(e.x - lastX)
                val deltaY = abs(e.y - lastY)
                // Example: down at (100, 100), then a move to (130, 110) gives deltaX 30 and
                // deltaY 10, so the list intercepts. Equal deltas count too, but no movement does
                // not.
                if ((deltaX > 0 || deltaY > 0) && deltaX >= deltaY) {
                    intercept = true
                    this.requestDisallowInterceptTouchEvent(true)
                }
            }
            MotionEvent.ACTION_UP -> {
                // Release reports no interception, whatever super returned.
                intercept = false
            }
        }
        return intercept
    }

}
