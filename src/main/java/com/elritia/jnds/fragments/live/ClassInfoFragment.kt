/*
 * Shows the title and description of the live session held in the shared CLiveData view model,
 * reading them once when the view is created.
 */
package com.elritia.jnds.fragments.live

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProviders
import com.elritia.jnds.R
import com.elritia.jnds.base.BaseFragment
import com.elritia.jnds.beans.CLiveData
import kotlinx.android.synthetic.main.fragment_live_class_info.*

class ClassInfoFragment : BaseFragment() {
    // The view model is scoped to the host activity, so this fragment reads the same CLiveData
    // instance as its sibling fragments; activity!! throws if this is first read while detached.
    private val cLiveData by lazy { ViewModelProviders.of(activity!!).get(CLiveData::class.java) }
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_live_class_info, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val liveInfo = cLiveData.liveInfo
        // trimMargin removes each line's leading text up to the '|' margin, giving a title line, a
        // blank line and a description line; later changes to liveInfo are not shown.
        infoTxv.text = """ 直播名称：${liveInfo.title}
            |
            | 直播简介：${liveInfo.desc}
            """.trimMargin()
    }
}
