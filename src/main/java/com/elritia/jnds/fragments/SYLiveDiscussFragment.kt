/*
 * Runs the chat panel of a live session: it lists messages from an IMData view model shared across
 * the activity, and sends the user's typed text when the keyboard's send action fires. A sent
 * message is built as a LiveChartBean, turned into JSON and passed to imData.imBuild. It is added
 * to the shared list only when the send callback reports success. onUpdateInfo switches between
 * the chat layout and an error text based on imData.joinRoomSuccess, and it runs after view
 * creation and after each successful send.
 */
package com.elritia.jnds.fragments

import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.TextView

import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager

import com.elritia.jnds.R
import com.elritia.jnds.adapts.LiveChartAdapt
import com.elritia.jnds.base.BaseFragment
import com.elritia.jnds.base.hideSoftKeyboard
import com.elritia.jnds.base.setGone
import com.elritia.jnds.base.setVisible
import com.elritia.jnds.base.toJson
import com.elritia.jnds.beans.IMData
import com.elritia.jnds.beans.LiveChartBean
import com.elritia.jnds.biz.InfoBiz

import kotlinx.android.synthetic.main.fragment_sy_live_discuss.view.*

class SYLiveDiscussFragment : BaseFragment() {

    // Keyed to the activity, so every fragment in the same activity that asks for IMData gets this
    // same instance.
    private val imData by lazy {
        ViewModelProviders.of(requireActivity()).get(IMData::class.java)
    }

    // The adapter holds imData.chartList itself, so items added through imData.pushMessage only
    // appear once notifyDataSetChanged runs in onUpdateInfo.
    private val adapter by lazy {
        LiveChartAdapt(imData.chartList)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_sy_live_discuss, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().recycleView.layoutManager = LinearLayoutManager(activity)
        requireView().recycleView.adapter = adapter

        requireView().messageEdt.setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(view: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                // Only the send action sends a message, but the listener returns true for every
                // action, so all editor actions count as handled.
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    val message = requireView().messageEdt.text.toString().trim()
                    if (message.isNotEmpty()) {
                        val bean = LiveChartBean()
                        bean.isTeacher = InfoBiz.isTeacherUser()
                        bean.isMySelf = true
                        bean.fromUserId = imData.userId
                        bean.fromUserName = InfoBiz.getUserName()
                        bean.createTime = System.currentTimeMillis()
                        bean.headImg = InfoBiz.getUser()?.userPicUrl
                        bean.message = message
                        bean.type = LiveChartBean.TYPE_GROUP_MSG
                        // When imBuild is null, nothing is sent and the callback never runs. On
                        // success the bean is added to the local list and the view is refreshed;
                        // on failure only a toast is shown.
                        imData.imBuild?.sendMessage(bean.toJson()) {
                            if (it) {
                                imData.pushMessage(bean)
                                onUpdateInfo()
                            } else {
                                showToast("发送失败！")
                            }
                        }
                        // The field is cleared and the keyboard hidden right after the send is
                        // started, without waiting for the callback.
                        requireView().messageEdt.setText("")
                        activity?.let { hideSoftKeyboard(it, requireView().messageEdt) }
                    }
                }
                return true
            }
        })

        onUpdateInfo()
    }

    fun onUpdateInfo() {
        // The body calls requireView(), so it returns early unless isRunning() holds.
        if (!isRunning()) return

        if (imData.joinRoomSuccess) {
            setGone(requireView().infoTxv)
            setVisible(requireView().chartLay)

            adapter.notifyDataSetChanged()
            // After the list refreshes, the view scrolls to adapter position 0.
            requireView().recycleView?.smoothScrollToPosition(0)

            requireView().messageEdt.isEnabled = true
            requireView().inputTagImg.setImageResource(R.drawable.icon_live_discuss_user)
        } else {
            setVisible(requireView().infoTxv)
            setGone(requireView().chartLay)

            // A null imBuild sets the text to null, which shows an empty label.
            requireView().infoTxv.text = imData.imBuild?.errorMessage
        }
    }
}
