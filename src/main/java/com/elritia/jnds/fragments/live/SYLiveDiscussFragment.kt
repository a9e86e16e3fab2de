/*
 * Shows the live discussion chat list and sends the user's typed messages. The message list comes
 * from the IMData view model, which is shared with the activity. When the keyboard's send action
 * fires, the trimmed text is wrapped in a LiveChartBean, turned into JSON and handed to
 * imData.imBuild. Only a send that succeeds adds the bean to the shared list and refreshes the
 * view through onUpdateInfo. The input field is cleared and the keyboard hidden as soon as the
 * send is issued.
 */
package com.elritia.jnds.fragments.live

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.elritia.jnds.R
import com.elritia.jnds.adapts.LiveChartAdapt
import com.elritia.jnds.base.BaseFragment
import com.elritia.jnds.base.hideSoftKeyboard
import com.elritia.jnds.base.toJson
import com.elritia.jnds.beans.IMData
import com.elritia.jnds.beans.LiveChartBean
import com.elritia.jnds.biz.InfoBiz

/**讨论tab
 */
class SYLiveDiscussFragment : BaseFragment() {
    /**
     * Scoped to the activity, so every fragment in that activity reads and writes the same IMData
     * instance.
     */
    internal val imData: IMData by lazy { ViewModelProviders.of(requireActivity())[IMData::class.java] }

    /**
     * The adapter reads imData.chartList, so changes to that list appear only after
     * onUpdateInfo notifies it.
     */
    private val adapter by lazy { LiveChartAdapt(imData.chartList) }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = inflater.inflate(R.layout.fragment_live_discuss, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<RecyclerView>(R.id.recycleView).apply {
            layoutManager = LinearLayoutManager(activity)
        }
        requireView().findViewById<RecyclerView>(R.id.recycleView).adapter = adapter

        requireView().findViewById<TextView>(R.id.exitBtn).setOnClickListener {
            activity?.onBackPressed()
        }

        // The listener always returns true, so it consumes every editor action, including ones
        // other than send.
        requireView().findViewById<EditText>(R.id.messageEdt).setOnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_SEND) {
                // Trimming means input made only of spaces is treated as empty and nothing is
                // sent.
                val msg = requireView().findViewById<EditText>(R.id.messageEdt).text.toString().trim()
                if (msg.isNotEmpty()) {
                    val bean = LiveChartBean()
                    bean.isTeacher = InfoBiz.isTeacherUser()
                    bean.isMySelf = true
                    bean.fromUserId = imData.userId
                    bean.fromUserName = InfoBiz.userName
                    bean.createTime = System.currentTimeMillis()
                    bean.headImg = InfoBiz.user?.userPicUrl
                    bean.message = msg
                    bean.type = LiveChartBean.TYPE_GROUP_MSG
                    // If imBuild is null, the safe call skips the send and no callback runs, but
                    // the field below is still cleared.
                    imData.imBuild?.sendMessage(
                        toJson(bean)
                    ) { sent ->
                        if (sent) {
                            // The bean joins the shared list only after the send is confirmed, so
                            // the list holds only messages that were sent.
                            imData.pushMessage(bean)
                            onUpdateInfo()
                        } else {
                            showToast("发送失败！")
                        }
                    }
                    // This runs straight after the send is issued, without waiting for the
                    // callback.
                    requireView().findViewById<EditText>(R.id.messageEdt).setText("")
                    activity?.let {
                        hideSoftKeyboard(it, requireView().findViewById<EditText>(R.id.messageEdt))
                    }
                }
            }
            true
        }
    }

    /**
     * Uses requireView, so it must only be called while the fragment's view exists. It also
     * re-enables the input field and resets the input icon.
     */
    fun onUpdateInfo() {
        adapter.notifyDataSetChanged()
        // Scrolls to position 0 after each refresh.
        requireView().findViewById<RecyclerView>(R.id.recycleView)?.smoothScrollToPosition(0)
        requireView().findViewById<EditText>(R.id.messageEdt).isEnabled = true
        requireView().findViewById<ImageView>(R.id.inputTagImg).setImageResource(R.drawable.icon_live_discuss_user)
    }
}
