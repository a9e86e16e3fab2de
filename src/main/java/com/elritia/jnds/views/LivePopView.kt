/*
 * Shows a live-playback control bar with a title and icons for screen mode, mic and play state.
 * The bar hides itself five seconds after construction. showOrHide toggles it, and each time it is
 * shown it restarts a four-second auto-hide on mHandler. The setters only swap icons.
 */
package com.elritia.jnds.views

import android.content.Context
import android.os.Handler
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import com.elritia.jnds.R
import com.elritia.jnds.base.setGone
import com.elritia.jnds.base.setVisible
import kotlinx.android.synthetic.main.layout_live_pop.view.*

class LivePopView : LinearLayout {
    private val mHandler = Handler()
    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : super(context, attrs, defStyleAttr) {
        LayoutInflater.from(context).inflate(R.layout.layout_live_pop, this, true)
        // This initial hide stays queued until it fires or showOrHide clears it.
        mHandler.postDelayed(object :Runnable{
            override fun run() {
                setGone()
            }
        }, 5000)
    }

    fun setTitle(title: String){
        titleLiveTxv.text = title
    }
    // full 是否是全屏
    fun setScale(full:Boolean){
        // While full is true, the small-screen icon is shown; otherwise the full-screen icon is
        // shown.
        scaleImg.setImageResource(if (full)R.drawable.icon_play_smallscreen else R.drawable.icon_play_fullscreen)
    }
    fun setVoice(enable:Boolean){
        voiceImg.setImageResource(if (enable)R.drawable.icon_live_mic else R.drawable.icon_live_mic_fb)
    }
    fun setVideo(enable:Boolean){
        // While enabled, the pause icon is shown; otherwise the play icon is shown.
        playImg.setImageResource(if (enable)R.drawable.icon_live_pause else R.drawable.icon_live_play)
    }
    fun showOrHide(){
        if (visibility == View.VISIBLE){
            setGone()
            return
        }
        setVisible()
        // Clears any earlier hide, including the one queued by the constructor, so only this
        // four-second timer applies.
        mHandler.removeCallbacksAndMessages(null)
        mHandler.postDelayed(object :Runnable{
            override fun run() {
                setGone()
            }
        }, 4000)
    }
}
