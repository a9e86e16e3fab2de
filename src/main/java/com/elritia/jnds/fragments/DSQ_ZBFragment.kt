/*
 * Lists a master's live room and its replays, mixing plain String section headers with RoomBean
 * and LiveReviewBean items in one adapter. loadList builds the ordered list from
 * DSQBiz.getLivePageBean. The layout chooser gives Strings the tag-header layout and everything
 * else the replay-item layout, and the row binder then branches on the record's runtime type.
 * Clicks open LiveReviewDetailActivity for a replay or LiveDetailActivity for the room, and
 * headers do nothing.
 */
package com.elritia.jnds.fragments

import android.content.Intent
import android.widget.ImageView
import android.widget.TextView
import com.elritia.jnds.R
import com.elritia.jnds.adapts.BaseRecycleAdapt
import com.elritia.jnds.app.LiveDetailActivity
import com.elritia.jnds.app.LiveReviewDetailActivity
import com.elritia.jnds.base.BaseListFragment
import com.elritia.jnds.base.createObservable
import com.elritia.jnds.beans.ListBinder
import com.elritia.jnds.beans.LiveReviewBean
import com.elritia.jnds.beans.PageBase
import com.elritia.jnds.beans.RoomBean
import com.elritia.jnds.biz.DSQBiz
import com.elritia.jnds.utils.BitmapHelp
import com.elritia.jnds.utils.Global
import com.elritia.jnds.views.RatioImageView
import kotlinx.android.extensions.LayoutContainer

class DSQ_ZBFragment : BaseListFragment<Any>() {
    /**
     * Null when the "MASTER_ID" argument is missing; loadList asserts it non-null, while the room
     * click passes it on as it is.
     */
    private val masterID by lazy { arguments?.getString("MASTER_ID") }

    override fun init() {
        // The first lambda picks a layout for each item, so header strings and room or replay rows
        // can share the list.
        setAdaptBinder(ListBinder({ data ->
            if (data is String)
                R.layout.adapt_dsq_live_tag_item
            else
                R.layout.adapt_dsq_live_hf_item
        }, { position: Int, row: LayoutContainer, record: Any ->
            val holder = row as BaseRecycleAdapt.ViewHolder // the list's rows; its containerView is non-null
            // Replay rows leave the message line empty and always show the review tag.
            if (record is LiveReviewBean) {
                BitmapHelp.displayImage(
                    record.livePoster,
                    holder.containerView.findViewById<RatioImageView>(R.id.img),
                    R.drawable.bg_place_holder,
                    false,
                    Global.radius
                )
                holder.containerView.findViewById<TextView>(R.id.nameTxv).text = record.liveTitle
                holder.containerView.findViewById<TextView>(R.id.msgTxv).text = ""
                holder.containerView.findViewById<TextView>(R.id.tagTxv).text = "回看"
                holder.containerView.findViewById<TextView>(R.id.tagTxv).setBackgroundResource(R.drawable.icon_live_hk)
            } else if (record is RoomBean) {
                BitmapHelp.displayImage(
                    record.livePoster,
                    holder.containerView.findViewById<RatioImageView>(R.id.img),
                    R.drawable.bg_place_holder,
                    false,
                    Global.radius
                )
                holder.containerView.findViewById<TextView>(R.id.nameTxv).text = record.roomTitle
                holder.containerView.findViewById<TextView>(R.id.msgTxv).text = "正在直播中"
                // parseBoolean is true only for "true" in any letter case; null or any other
                // value, such as "1", falls to the else branch.
                if (java.lang.Boolean.parseBoolean(record.isPrevue())) {
                    holder.containerView.findViewById<TextView>(R.id.tagTxv).text = "预告"
                    holder.containerView.findViewById<TextView>(R.id.tagTxv).text = "直播预告"
                    holder.containerView.findViewById<TextView>(R.id.tagTxv)
                        .setBackgroundResource(R.drawable.icon_kc_status_oringe)
                } else {
                    holder.containerView.findViewById<TextView>(R.id.tagTxv).text = "直播"
                    holder.containerView.findViewById<TextView>(R.id.tagTxv).text = "直播中"
                    holder.containerView.findViewById<TextView>(R.id.tagTxv).setBackgroundResource(R.drawable.icon_kc_status_oringe)
                }
            } else if (record is String) {
                holder.containerView.findViewById<TextView>(R.id.titleTxv).text = record
                // Only the exact header added before the replays gets the review icon; the room
                // headers "直播中" and "直播预告" both get the live icon.
                if (record == "直播回看") {
                    holder.containerView.findViewById<ImageView>(R.id.tagImg).setImageResource(R.drawable.icon_review_ing)
                } else {
                    holder.containerView.findViewById<ImageView>(R.id.tagImg).setImageResource(R.drawable.icon_live_ing)
                }
            }
        }))
        // Only replay and room items start an activity; a tap on a header string matches neither
        // check.
        setItemClick { adaptItem ->
            if (adaptItem is LiveReviewBean) {
                startActivity(
                    Intent(activity, LiveReviewDetailActivity::class.java)
                        .putExtra("ID", adaptItem.bizCode.toString())
                )
            } else if (adaptItem is RoomBean) {
                startActivity(
                    Intent(activity, LiveDetailActivity::class.java)
                        .putExtra("MASTER_ID", masterID)
                        .putExtra("ROOM_ID", adaptItem.bizCode.toString())
                )
            }
        }
    }

    /**
     * Ignores page and always rebuilds the whole list as a single page.
     */
    override fun loadList(page: Int) {
        showProgress()
        createObservable {
            // Both the master ID and the returned page bean are asserted non-null, so either being
            // null throws inside the observable block.
            val livePageBean = DSQBiz.getLivePageBean(masterID!!)!!
            // Section titles are plain strings placed before their items
            val list = ArrayList<Any>()
            // The order is header, room, "直播回看", then the reviews, e.g. ["直播中", room, "直播回看",
            // r1, r2]; a missing room or review list leaves its part out.
            if (livePageBean.room != null || livePageBean.roomReviews != null) {
                // The room header uses the same parseBoolean test as the room row's tag, so the
                // header and the tag agree on preview versus live.
                if (livePageBean.room != null) {
                    if (java.lang.Boolean.parseBoolean(livePageBean.room!!.isPrevue())) {
                        list.add("直播预告")
                    } else {
                        list.add("直播中")
                    }
                    list.add(livePageBean.room!!)
                }
                // A review list that is empty but not null still adds the "直播回看" header with
                // nothing under it.
                if (livePageBean.roomReviews != null) {
                    list.add("直播回看")
                    list.addAll(livePageBean.roomReviews!!)
                }
            }
            list
        }.bind(this, { result ->
            showList(PageBase.singlePage(result))
            dismissProgress()
        }, {
            // A failed load here calls showError before closing the progress indicator.
            showError()
            dismissProgress()
        })

    }

}
