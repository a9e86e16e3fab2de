/*
 * Lists circles as fixed-width cards showing a thumbnail, the circle name and the position of its
 * master user. The card width and the image width are fractions of the screen width, worked out
 * once on first use and reused for every row.
 */
package com.elritia.jnds.adapts

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.recyclerview.widget.RecyclerView

import com.elritia.jnds.R
import com.elritia.jnds.base.MyApp
import com.elritia.jnds.beans.DSQBean
import com.elritia.jnds.utils.BitmapHelp

import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.adapt_dsq_empty_item.*

class QZEmptyAdapt(data:ArrayList<DSQBean>):BaseRecycleAdapt<DSQBean>(data) {
    override fun createItem(parent: ViewGroup, viewType: Int): View  = LayoutInflater.from(parent.context).inflate(R.layout.adapt_dsq_empty_item,parent,false)

    // With a 1080-pixel screen, 1080*91/264 gives 372 pixels per card, and 1080*50/264 gives 204
    // for the square image.
    private val containerWidth by lazy { MyApp.screenWidth*91/264 }
    private val imgWidth  by lazy { MyApp.screenWidth*50/264 }
    override fun bindView(position: Int, holder: LayoutContainer, record: DSQBean) {
        (holder.containerView?.layoutParams as RecyclerView.LayoutParams?)?.apply {
            width = containerWidth
            height = LinearLayout.LayoutParams.WRAP_CONTENT
        }
        (holder.img.layoutParams as LinearLayout.LayoutParams?)?.apply {
            width = imgWidth
            height = imgWidth
        }
        BitmapHelp.displayImage(record.thumbnail,holder.img,R.drawable.icon_wd_user_head,true)
        holder.titleTxv.text = record.circleName
        // A null sysMasterUser gives null text, which leaves the subtitle empty instead of
        // throwing.
        holder.subTitleTxv.text = record.sysMasterUser?.position
    }
}
