/*
 * Fills the live-info panel from the live item held in the shared IMData view model. The data is
 * read once when the view is created, and again whenever onUpdateInfo is called. Missing optional
 * fields are shown as empty text or zero instead of "null".
 */
package com.elritia.jnds.fragments.live

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.ViewModelProviders
import com.elritia.jnds.R
import com.elritia.jnds.base.BaseFragment
import com.elritia.jnds.beans.IMData
import com.elritia.jnds.utils.BitmapHelp
import com.elritia.jnds.views.RatioImageView

/**直播信息
 */
class SYLiveInfoFragment : BaseFragment() {
    /**
     * Scoped to the activity, so this is the same IMData the discussion fragment uses.
     */
    private val imData: IMData by lazy { ViewModelProviders.of(requireActivity())[IMData::class.java] }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = inflater.inflate(R.layout.fragment_sy_live_info, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        onUpdateInfo()
    }

    fun onUpdateInfo() {
        // If liveItem is null, nothing is updated and the views keep their layout defaults.
        imData.liveItem?.apply {
            BitmapHelp.displayImage(
                livePoster,
                requireView().findViewById<RatioImageView>(R.id.livePosterImg),
                R.drawable.bg_place_holder
            )
            requireView().findViewById<TextView>(R.id.titleTxv).text = liveTitle
            requireView().findViewById<TextView>(R.id.timeTxv).text = "直播时间：${liveStartTime}"
            // The host, viewer count and description go into one text view, separated by line
            // breaks. A null host name or description becomes "", and a null viewer count becomes
            // 0.
            requireView().findViewById<TextView>(R.id.infoTxv).text =
                "主持人：${sysMasterUser?.realName ?: ""}\n观看人数: ${virtualNum
                    ?: 0}\n直播介绍：${liveDesc ?: ""}"
        }
    }
}
