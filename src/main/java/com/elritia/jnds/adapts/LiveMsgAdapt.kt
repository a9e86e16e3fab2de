/*
 * Lists live chat messages, with each row showing the sender's name, the message text and a head
 * image. icon_wd_user_head is the placeholder image.
 */
package com.elritia.jnds.adapts

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.elritia.jnds.R
import com.elritia.jnds.beans.LiveChartBean
import com.elritia.jnds.utils.BitmapHelp

import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.live_msg_list_item.*

class LiveMsgAdapt(data:ArrayList<LiveChartBean>):BaseRecycleAdapt<LiveChartBean>(data) {

    // Every row inflates the same layout, so viewType plays no part.
    override fun createItem(parent: ViewGroup, viewType: Int): View =  LayoutInflater.from(parent.context)
        .inflate(R.layout.live_msg_list_item,parent,false)

    override fun bindView(position: Int, holder: LayoutContainer, record: LiveChartBean) {
        holder.nameTxv.text = record.fromUserName
        holder.msgTxv.text = record.message
        BitmapHelp.displayImage(record.headImg,holder.headImg,R.drawable.icon_wd_user_head,true)
    }


}
