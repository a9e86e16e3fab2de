/*
 * Shows a course outline as an expandable list, read from a KCModel shared with the host activity.
 * dataList is flat and mixes CircleCourseSections group rows with Details child rows. loadList
 * builds it from the sections, adding children only under sections already marked expanded.
 * Tapping a group inserts or removes its children in dataList and flips isShowMore. Tapping a
 * child opens VideoPlayerActivity with its video URL and name.
 */
package com.elritia.jnds.fragments

import android.content.Intent
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.ViewModelProviders
import com.elritia.jnds.R
import com.elritia.jnds.app.VideoPlayerActivity
import com.elritia.jnds.base.BaseListFragment
import com.elritia.jnds.beans.CircleCourseSections
import com.elritia.jnds.beans.Details
import com.elritia.jnds.beans.KCModel
import com.elritia.jnds.beans.ListBinder
import com.elritia.jnds.beans.PageBase

class KC_MLFragment : BaseListFragment<Any>() {

    /**
     * Scoped to the activity, so detailBean holds whatever the host stored, and the fragment must
     * be attached when this is first read.
     */
    private val kcMod: KCModel by lazy { ViewModelProviders.of(activity!!).get(KCModel::class.java) }

    override fun init() {
        // Layout is picked by row type: sections get the group layout and any other item the child
        // layout.
        setAdaptBinder(ListBinder(typeBinder = { bean: Any ->
            if (bean is CircleCourseSections) R.layout.adapt_dsq_kc_ml_group_item
            else R.layout.adapt_dsq_kg_ml_child_item
        }, binder = { pos, holder, item ->
            if (item is CircleCourseSections) {
                holder.containerView!!.findViewById<TextView>(R.id.nameTxv).text = item.name
                holder.containerView!!.findViewById<ImageView>(R.id.showMoreImg).setImageResource(
                    if (
                        item.isShowMore
                    ) R.drawable.icon_show_less
                    else R.drawable.icon_show_more
                )
                holder.containerView?.setOnClickListener {
                    // Collapsing removes each child from dataList by equality, so the rows
                    // disappear wherever they sit.
                    if (item.isShowMore) {
                        item.allChildren.forEach {
                            dataList.remove(it)
                        }
                        holder.containerView!!.findViewById<ImageView>(R.id.showMoreImg)
                            .setImageResource(R.drawable.icon_show_more)
                    } else {
                        val items = item.allChildren
                        // Children are numbered from 1 within their section, so three children get
                        // 1, 2 and 3 and the second shows as "2. name".
                        items.withIndex().forEach { (index, it) ->
                            it.index = index + 1
                        }
                        // Inserting at pos + 1 puts the children directly below this group, given
                        // that pos is the group's index in dataList.
                        dataList.addAll(pos + 1, items)
                        holder.containerView!!.findViewById<ImageView>(R.id.showMoreImg)
                            .setImageResource(R.drawable.icon_show_less)
                    }
                    // The flag is flipped only after the list edit, so the branch above acts on
                    // the old state.
                    item.isShowMore = !item.isShowMore
                    // A full refresh rebinds every row, which also keeps the pos captured by later
                    // group rows current after the shift.
                    recycleView.adapter?.notifyDataSetChanged()
                }
            } else if (item is Details) {
                holder.containerView!!.findViewById<TextView>(R.id.name1Txv).text =
                    "${item.index}. ${item.name}"
            }
        }))

        // Only child rows react here, because group taps are handled by the row listener set in
        // the binder.
        setItemClick { item ->
            if (item is Details)
                startActivity(
                    Intent(activity, VideoPlayerActivity::class.java)
                        .putExtra("URL", item.videoUrl).putExtra("TITLE", item.name)
                )
        }
    }

    /**
     * The page number is ignored and the whole outline is returned as one page, and null
     * courseSections gives an empty list.
     */
    override fun loadList(page: Int) {
        val newData = arrayListOf<Any>()
        kcMod.detailBean.courseSections?.forEach {
            newData.add(it)
            // Expanded sections keep their children across reloads because isShowMore lives on the
            // shared section objects.
            if (it.isShowMore) {
                val items = it.allChildren
                items.withIndex().forEach { (index, it) ->
                    it.index = index + 1
                }
                newData.addAll(items)
            }
        }
        showList(PageBase.singlePage(newData))
    }

}
