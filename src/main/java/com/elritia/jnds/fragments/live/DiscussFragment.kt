/*
 * Runs the chat panel of a live session, with a list bound to the shared CLiveData chart list and
 * an input box that sends group messages. A send builds a bean from messageSender, serializes it
 * and passes it to tEduBuild. Only a successful callback pushes the bean into the shared list and
 * calls onUpdateInfo to refresh the screen. onUpdateInfo is public so other code can refresh this
 * panel after the shared data changes, and it also switches the input on or off from isCurrentJY.
 */
package com.elritia.jnds.fragments.live

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import com.elritia.jnds.R
import com.elritia.jnds.adapts.LiveChartAdapt
import com.elritia.jnds.base.BaseFragment
import com.elritia.jnds.base.hideSoftKeyboard
import com.elritia.jnds.base.toJson
import com.elritia.jnds.beans.CLiveData
import com.elritia.jnds.beans.LiveChartBean
import kotlinx.android.synthetic.main.fragment_live_discuss.*

class DiscussFragment : BaseFragment() {
    val cLiveData by lazy { ViewModelProviders.of(activity!!).get(CLiveData::class.java) }
    // The adapter wraps the view model's list directly, so pushMessage followed by
    // notifyDataSetChanged is what makes a new entry appear.
    private val adapter by lazy { LiveChartAdapt(cLiveData.chartList) }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_live_discuss, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        recycleView.layoutManager = LinearLayoutManager(activity)
        recycleView.adapter = adapter
        exitBtn.setOnClickListener {
            activity?.onBackPressed()
        }
        messageEdt.setOnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_SEND) {
                val message = messageEdt.text.toString().trim()
                // Input that is blank after trimming is ignored.
                if (message.isNotEmpty()) {
                    val bean = cLiveData.messageSender.createBase()
                    bean.message = message
                    bean.type = LiveChartBean.TYPE_GROUP_MSG
                    cLiveData.tEduBuild.sendGroupMessage(bean.toJson()) {
                        if (it) {
                            cLiveData.pushMessage(bean)
                            onUpdateInfo()
                        } else showToast("发送失败！")
                    }
                    // The box is cleared and the keyboard hidden as soon as the send starts,
                    // before the callback reports success or failure.
                    messageEdt.setText("")
                    activity?.hideSoftKeyboard(messageEdt)
                }
            }
            // Returning true consumes every editor action, not only send.
            true
        }
    }

    fun onUpdateInfo() {
        adapter.notifyDataSetChanged()
        // The ?. call skips the scroll when the list view is not available.
        recycleView?.smoothScrollToPosition(0)
        if (cLiveData.isCurrentJY) {
            messageEdt.isEnabled = false
            inputTagImg.setImageResource(R.drawable.icon_live_discuss_user_disable)
        } else {
            messageEdt.isEnabled = true
            inputTagImg.setImageResource(R.drawable.icon_live_discuss_user)
        }
    }
}
