/*
 * Shows chat messages, with the sender's own messages in a separate layout. getItemViewType marks
 * own messages as 1, createItem inflates the self layout for 1 and the other layout for anything
 * else, and bindView fills the text views of that layout.
 */
package com.elritia.jnds.adapts

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.elritia.jnds.R
import com.elritia.jnds.beans.LiveChartBean

import kotlinx.android.extensions.LayoutContainer

class LiveChartAdapt(list: List<LiveChartBean>) : BaseRecycleAdapt<LiveChartBean>(list) {
    override fun createItem(parent: ViewGroup, viewType: Int): View {
        when (viewType) {
            1 -> {
                return LayoutInflater.from(parent.context).inflate(R.layout.adapt_live_discuss_item_self, parent, false)
            }
            else -> {
                return LayoutInflater.from(parent.context).inflate(R.layout.adapt_live_discuss_item, parent, false)
            }
        }
    }

    override fun getItemViewType(position: Int): Int {
        val record = getItem(position)
        // A null record, from an index outside the list, falls back to type 0, the layout for
        // other senders.
        if (record != null && record.isMySelf) return 1
        return 0
    }

    /**
     * The branch is chosen by the same isMySelf flag that getItemViewType used, so the ids looked
     * up here belong to the layout inflated for this row.
     */
    override fun bindView(position: Int, holder: LayoutContainer, record: LiveChartBean) {
        if (record.isMySelf) {
            val myMessageTxv = holder.containerView!!.findViewById<TextView>(R.id.myMessageTxv)
            myMessageTxv.text = record.message.toString()
        } else {
            val fromNameTxv = holder.containerView!!.findViewById<TextView>(R.id.fromNameTxv)
            fromNameTxv.text = record.fromUserName
            val messageTxv = holder.containerView!!.findViewById<TextView>(R.id.messageTxv)
            messageTxv.text = record.message.toString()
            val teacherTag = holder.containerView!!.findViewById<TextView>(R.id.teacherTag)
            // Visibility is set in both cases because rows are recycled, and a reused view may
            // still carry the previous record's visibility.
            teacherTag.visibility = if (record.isTeacher) View.VISIBLE else View.GONE
        }
    }
}
