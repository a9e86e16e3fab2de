/*
 * Shows a horizontally paging, looping image carousel with a row of dot indicators and optional
 * timed auto-advance. setImgList fills the list that ImageAdapter reads, rebuilds the dots and
 * jumps to a far-middle adapter position; positions are mapped back to images by modulo. The
 * scroll listener checks the dot for whichever page settles. Once startAutoScroll enables it,
 * ticketRun advances one page every five seconds through mHandler. Touches pause auto-scroll, and
 * detaching stops it.
 */
package com.elritia.jnds.views

import android.content.Context
import android.os.Handler
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView
import com.elritia.jnds.R
import com.elritia.jnds.adapts.ImageAdapter
import com.elritia.jnds.base.Log
import com.elritia.jnds.base.dp2px
import kotlinx.android.synthetic.main.layout_pager_view.view.*

class ImagePagerView : FrameLayout {
    private val AUTO_SCROLL_DIFF = 5000L
    // Shared by ticketRun, touch handling, setImgList and detach; removeCallbacksAndMessages(null)
    // drops every pending tick, not just one.
    private val mHandler = Handler()
    private val linearLayoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
    // The adapter is built on this same list, so setImgList changes it in place and then notifies
    // the adapter.
    private val imgList = arrayListOf<String>()
    private val imageAdapt = ImageAdapter(imgList)
    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : super(context, attrs, defStyleAttr) {
        LayoutInflater.from(context).inflate(R.layout.layout_pager_view, this, true)
        isSoundEffectsEnabled = false
        recycleView.layoutManager = linearLayoutManager
        // Flings settle on exactly one page, so the first completely visible item is the page
        // being shown.
        PagerSnapHelper().attachToRecyclerView(recycleView)
        recycleView.adapter = imageAdapt
        recycleView.addOnScrollListener(object :RecyclerView.OnScrollListener(){
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                if (newState==RecyclerView.SCROLL_STATE_IDLE){
                    // Maps the adapter position to a dot, e.g. position 1073741822 with 4 images
                    // gives dot 2; the nullable cast skips indexes that have no dot.
                    val index = linearLayoutManager.findFirstCompletelyVisibleItemPosition()%imgList.size
                    (radioGroup.getChildAt(index) as RadioButton?)?.performClick()
                }
            }
        })
    }

    fun setImgList(list: List<String>, click:((Int)->Unit)?=null){
        mHandler.removeCallbacksAndMessages(null)
        imgList.clear()
        imgList.addAll(list)
        imageAdapt.notifyDataSetChanged()
        // Adapter positions run far past the list, so the callback receives pos modulo size, e.g.
        // 1073741821 with 4 images reports 1.
        imageAdapt.setItemClick { pos, item ->
            val size = imgList.size
            if (size<=0)return@setItemClick
            click?.invoke(pos%size)
        }
        // Any new list disables auto-scroll; startAutoScroll must be called again afterwards.
        canAutoScroll = false
        refreshNode()
        if (list.isNotEmpty()){
            // 从中间位置开始，以便左右循环滑动
            val middle = Int.MAX_VALUE/2
            // Rounds the middle down to a multiple of the list size so the start shows image 0,
            // e.g. size 4: 1073741823 - 3 = 1073741820.
            val startPosition = middle-(middle%list.size)
            // Jumping one page short and then smooth-scrolling ends in an idle scroll state, which
            // fires the listener that checks the matching dot.
            recycleView.scrollToPosition(startPosition-1)
            recycleView.smoothScrollToPosition(startPosition)
        }
    }

    private fun refreshNode(){
        val size = imgList.size
        radioGroup.removeAllViews()
        val width = dp2px(6)
        val params = RadioGroup.LayoutParams(width, width)
        params.setMargins(width, 0, 0,0)
        // One 6dp dot per image, each 6dp from the previous one; clicking a RadioButton checks it
        // and unchecks the others in the group.
        for (i in 0 until size){
            val dot = RadioButton(context)
            dot.setBackgroundResource(R.drawable.bg_chart_point)
            dot.setButtonDrawable(R.color.transparent)
            radioGroup.addView(dot, params)
        }
        val pos = linearLayoutManager.findFirstCompletelyVisibleItemPosition()
        // A position at or beyond the dot count falls back to checking the first dot.
        if (pos<size){
            radioGroup.getChildAt(pos)?.performClick()
        }else{
            radioGroup.getChildAt(0)?.performClick()
        }
        radioGroup.visibility = View.VISIBLE
    }
    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        // Down pauses auto scroll and up (or cancel) resumes it after a full delay, only while it is
        // enabled.
        if (canAutoScroll)
        when(ev?.action){
            MotionEvent.ACTION_DOWN->{
                Log(this, "ACTION_DOWN")
                mHandler.removeCallbacksAndMessages(null)
            }
            MotionEvent.ACTION_UP,MotionEvent.ACTION_OUTSIDE,MotionEvent.ACTION_CANCEL->{
                Log(this,"ACTION_UP")
                mHandler.postDelayed(ticketRun, AUTO_SCROLL_DIFF)
            }
        }
        return super.dispatchTouchEvent(ev)
    }
    fun startAutoScroll(){
        canAutoScroll = true
        mHandler.removeCallbacksAndMessages(null)
        mHandler.postDelayed(ticketRun, AUTO_SCROLL_DIFF)
    }
    private var canAutoScroll = false
    // Runs every AUTO_SCROLL_DIFF until canAutoScroll is false; the early return skips the repost,
    // which ends the loop.
    private val ticketRun = object : Runnable {
        override fun run() {
            if (!canAutoScroll)return
            try {
                val itemCount = linearLayoutManager.itemCount
                val firstVisibleItemPosition = linearLayoutManager.findFirstCompletelyVisibleItemPosition()
                // Skips the advance when only one item exists or no page is fully visible
                // (position -1) or at position 0.
                if (itemCount > 1 && firstVisibleItemPosition > 0) {
                    recycleView.smoothScrollToPosition(firstVisibleItemPosition+1)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                // Reposting in finally keeps the loop alive even after an exception; clearing
                // first prevents duplicate ticks.
                mHandler.removeCallbacksAndMessages(null)
                mHandler.postDelayed(this, AUTO_SCROLL_DIFF)
            }
        }
    }
    override fun onDetachedFromWindow() {
        mHandler.removeCallbacksAndMessages(null)
        canAutoScroll = false
        super.onDetachedFromWindow()
    }
}
