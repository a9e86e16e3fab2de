/*
 * Shows the live room's students from a data holder shared across the activity and marks each row
 * as online, on voice or muted. The teacher can toggle a voice invitation or muting for a student
 * by sending that student a one-to-one message. init installs the row binder and starts a
 * repeating four-second task on mHandler that reports the live status together with the online
 * count. onDestroyView clears every pending post, which ends that loop. onUpdateInfo rebinds all
 * rows after the shared lists change.
 */
package com.elritia.jnds.fragments.live

import android.graphics.Color
import android.graphics.Rect
import android.os.Handler
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.RecyclerView
import com.elritia.jnds.R
import com.elritia.jnds.base.BaseActivity
import com.elritia.jnds.base.BaseListFragment
import com.elritia.jnds.base.createObservable
import com.elritia.jnds.base.dp2px
import com.elritia.jnds.beans.CLiveData
import com.elritia.jnds.beans.ListBinder
import com.elritia.jnds.beans.LiveChartBean
import com.elritia.jnds.beans.LiveStudentBean
import com.elritia.jnds.beans.PageBase
import com.elritia.jnds.biz.LiveRoomBiz

class StudentManagerFragment : BaseListFragment<LiveStudentBean>(R.layout.fragment_student_manager) {

    private val mHandler = Handler()

    /**
     * Scoped to the activity, so every fragment of that activity gets the same CLiveData instance;
     * activity!! throws if this is first read while the fragment is detached.
     */
    private val cLiveData by lazy { ViewModelProviders.of(activity!!).get(CLiveData::class.java) }

    override fun init() {
        // Gives every row a 10dp inset on the left and right, leaving top and bottom at zero.
        recycleView.addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(outRect: Rect, itemPosition: Int, parent: RecyclerView) {
                outRect.left = 10.dp2px()
                outRect.right = 10.dp2px()
            }
        })
        adaptBinder = ListBinder<LiveStudentBean>(R.layout.adapt_live_student_item) { index, vh, item ->
            vh.containerView!!.findViewById<TextView>(R.id.nameTxv).text = item.nickName ?: item.userName
            val studentId = item.studentLiveID
            // Alternates row backgrounds: rows 0, 2, 4 are white and rows 1, 3, 5 are light grey.
            if (index % 2 == 0) {
                vh.containerView?.setBackgroundColor(Color.WHITE)
            } else {
                vh.containerView?.setBackgroundColor(Color.parseColor("#F8F8F8"))
            }

            // A name is drawn in the primary colour only while its student ID is in the online
            // list.
            if (cLiveData.onLineList.contains(studentId)) {
                vh.containerView!!.findViewById<TextView>(R.id.nameTxv).setTextColor(resources.getColor(R.color.colorPrimary))
            } else {
                vh.containerView!!.findViewById<TextView>(R.id.nameTxv).setTextColor(Color.parseColor("#666666"))
            }
            //连麦
            if (cLiveData.onVoiceList.contains(studentId)) {
                vh.containerView!!.findViewById<ImageView>(R.id.lmImg).setImageResource(R.drawable.icon_live_mic_on)
            } else {
                vh.containerView!!.findViewById<ImageView>(R.id.lmImg).setImageResource(R.drawable.icon_live_mic_off)
            }
            // The action is chosen from the voice list at click time, not bind time; this handler
            // only sends the message and shows a toast, leaving the voice list unchanged.
            vh.containerView!!.findViewById<ImageView>(R.id.lmImg).setOnClickListener {
                if (cLiveData.onVoiceList.contains(studentId)) {
                    cLiveData.messageSender.sendMessageToOne(studentId, LiveChartBean.TYPE_TEACHER_CANCEL_VOICE) {
                        showToast("已取消连麦！")
                    }
                } else {
                    cLiveData.messageSender.sendMessageToOne(studentId, LiveChartBean.TYPE_TEACHER_INVITE_STUDENT_VOICE) {
                        showToast("连麦邀请已发送！")
                    }
                }
            }
            //禁言
            if (cLiveData.teacherJyList.contains(studentId)) {
                vh.containerView!!.findViewById<ImageView>(R.id.jyImg).setImageResource(R.drawable.icon_live_jy2_on)
            } else {
                vh.containerView!!.findViewById<ImageView>(R.id.jyImg).setImageResource(R.drawable.icon_live_jy2_off)
            }
            // The mute toggle updates teacherJyList only when the send callback reports success,
            // then rebinds just this row so its icon flips.
            vh.containerView!!.findViewById<ImageView>(R.id.jyImg).setOnClickListener {
                if (cLiveData.teacherJyList.contains(studentId)) {
                    cLiveData.messageSender.sendMessageToOne(studentId, LiveChartBean.TYPE_STUDENT_JY_CANCEL) {
                        if (it) {
                            cLiveData.teacherJyList.remove(studentId)
                            adapter.notifyItemChanged(index)
                        }
                    }
                } else {
                    //SET_JY
                    cLiveData.messageSender.sendMessageToOne(studentId, LiveChartBean.TYPE_STUDENT_JY) {
                        if (it) {
                            cLiveData.teacherJyList.add(studentId)
                            adapter.notifyItemChanged(index)
                        }
                    }
                }
            }
        }
        // The first status report runs 4 seconds after init.
        mHandler.postDelayed(ticketRun, 4000)
    }

    // Reports the live status every 4 seconds while the hosting activity is running
    private val ticketRun by lazy {
        object : Runnable {
            override fun run() {
                val activity = activity as BaseActivity
                // Once the activity is not running, the loop ends here without reposting itself.
                if (!activity.isRunning())
                    return
                try {
                    createObservable {
                        // Only a teacher who is live reports, sending status "1" and the online
                        // count as text; for example, 12 online students are sent as "12".
                        if (cLiveData.isLiving && cLiveData.isTeacher)
                            LiveRoomBiz.updateLiveStatus(cLiveData.roomId, "1", (cLiveData.onLineList.size).toString()
                            )
                    }.bind(this@StudentManagerFragment)
                } catch (t: Exception) {
                    t.printStackTrace()
                } finally {
                    // Reposting in finally keeps the loop going even after an exception.
                    mHandler.postDelayed(this, 4000)
                }
            }
        }
    }

    override fun loadList(page: Int) {
        // The page number is ignored; the whole shared student list is shown as a single page.
        showList(PageBase.singlePage(cLiveData.studentList))
    }

    fun onUpdateInfo() {
        adapter.notifyDataSetChanged()
    }

    override fun onDestroyView() {
        // A null token removes all callbacks and messages, so ticketRun stops together with the
        // view.
        mHandler.removeCallbacksAndMessages(null)
        super.onDestroyView()
    }

}
