/*
 * Wraps a RecyclerView with a linear layout and a PagerSnapHelper, so a fling settles on one item.
 * When scrolling stops, the first fully visible position is reported as the page. selectPage drops
 * -1 and repeats of the current page, then calls each listener in the order added. setCurrentItem
 * either smooth-scrolls and lets that idle callback report, or jumps and reports at once.
 */
package com.elritia.jnds.views

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView

/**
 * 整页翻动的列表，一页一项
 */
class PagerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr) {
    private val recyclerView = RecyclerView(context)
    private val layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
    private val pageListeners = arrayListOf<(Int) -> Unit>()
    /**
     * Starts at -1, so the first real page, even 0, gets reported.
     */
    private var currentItem = -1

    init {
        recyclerView.layoutManager = layoutManager
        PagerSnapHelper().attachToRecyclerView(recyclerView)
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // When no item is fully visible this is -1 (RecyclerView.NO_POSITION), which
                    // selectPage ignores.
                    selectPage(layoutManager.findFirstCompletelyVisibleItemPosition())
                }
            }
        })
        addView(recyclerView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
    }

    fun setAdapter(adapter: RecyclerView.Adapter<*>, isVertical: Boolean) {
        // currentItem is kept, so after swapping adapters a page at the same index is not reported
        // again.
        layoutManager.orientation = if (isVertical) RecyclerView.VERTICAL else RecyclerView.HORIZONTAL
        recyclerView.adapter = adapter
    }

    fun addOnPageChangeListener(listener: (position: Int) -> Unit) {
        pageListeners.add(listener)
    }

    fun setCurrentItem(index: Int, smoothScroll: Boolean) {
        if (smoothScroll) {
            recyclerView.smoothScrollToPosition(index)
        } else {
            // A jump causes no idle scroll-state change, so the page is selected here directly.
            recyclerView.scrollToPosition(index)
            selectPage(index)
        }
    }

    private fun selectPage(position: Int) {
        // For example, settling on 3 after 2 notifies with 3, while bouncing back to 2 while on 2
        // notifies nobody.
        if (position < 0 || position == currentItem) return
        currentItem = position
        pageListeners.forEach { it(position) }
    }
}
