/*
 * Shows the details of the current live session from the activity-shared IMData: poster, title,
 * start time, host, viewer count and description. onUpdateInfo fills the views from
 * imData.liveItem. It runs once the view is created and can be called again to refresh after the
 * data changes.
 */
package com.elritia.jnds.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.lifecycle.ViewModelProviders

import com.elritia.jnds.R
import com.elritia.jnds.base.BaseFragment
import com.elritia.jnds.beans.IMData
import com.elritia.jnds.utils.BitmapHelp

import kotlinx.android.synthetic.main.fragment_sy_live_info.view.*

class SYLiveInfoFragment : BaseFragment() {

    // Looked up on the activity, so it is the same IMData instance that other fragments in that
    // activity see.
    private val imData by lazy {
        ViewModelProviders.of(requireActivity()).get(IMData::class.java)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_sy_live_info, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        onUpdateInfo()
    }

    fun onUpdateInfo() {
        // When liveItem is null, nothing is written and the views keep their current content.
        imData.liveItem?.let { item ->
            BitmapHelp.displayImage(item.livePoster, requireView().livePosterImg, R.drawable.bg_place_holder)
            requireView().titleTxv.text = item.liveTitle
            requireView().timeTxv.text = "直播时间：${item.liveStartTime}"
            // A missing host or description shows as empty text, and a missing viewer count shows
            // as 0.
            requireView().infoTxv.text = "主持人：${item.sysMasterUser?.realName ?: ""}\n" +
                    "观看人数: ${item.virtualNum ?: 0}\n" +
                    "直播介绍：${item.liveDesc ?: ""}"
        }
    }
}
