/*
 * Shows live plans as one paged list in which date-group header rows are mixed with session rows.
 * loadList fetches a page of groups with ClassInfoBiz.getLivePlanList, flattens each group and its
 * data items into a PageAny, and copies the paging fields across. showList then displays the
 * result. The binder picks a layout and fills views by each record's runtime type. A tap opens
 * ClassLiveActivity only for LivePlanBean rows.
 */
package com.elritia.jnds.fragments.teacher

import android.content.Intent
import android.widget.TextView

import com.elritia.jnds.R
import com.elritia.jnds.app.ClassLiveActivity
import com.elritia.jnds.base.BaseListFragment
import com.elritia.jnds.base.createObservable
import com.elritia.jnds.base.toTime
import com.elritia.jnds.beans.ListBinder
import com.elritia.jnds.beans.LivePlanBean
import com.elritia.jnds.beans.LivePlanGroupBean
import com.elritia.jnds.beans.PageAny
import com.elritia.jnds.biz.ClassInfoBiz
import com.elritia.jnds.utils.BitmapHelp
import com.elritia.jnds.utils.Global
import com.elritia.jnds.views.RatioImageView

class HomeWdbj_Live :BaseListFragment<Any>(){
    override fun init() {
        // LivePlanGroupBean rows get the group header layout, and every other record gets the item
        // layout. The bind branches below must match this split.
        adaptBinder = ListBinder({
            if (it is LivePlanGroupBean){
                R.layout.adapt_my_class_live_group
            }else{
                R.layout.adapt_my_class_live_item
            }
        }, { position, holder, record ->
            if (record is LivePlanGroupBean){
                // The header shows "今天" only when record.date equals today's date formatted as
                // yyyy-MM-dd. That comparison matches only if the server uses the same format.
                if (record.date==System.currentTimeMillis().toTime("yyyy-MM-dd")){
                    holder.containerView!!.findViewById<TextView>(R.id.groupNameTxv).setText("今天")
                }else{
                    holder.containerView!!.findViewById<TextView>(R.id.groupNameTxv).setText(record.date)
                }
            }else if(record is LivePlanBean){
                BitmapHelp.displayImage(
                    record.poster,
                    holder.containerView!!.findViewById<RatioImageView>(R.id.img),
                    R.drawable.bg_place_holder,
                    false,
                    Global.radius
                )
                holder.containerView!!.findViewById<TextView>(R.id.titleTxv).setText(record.title)
                holder.containerView!!.findViewById<TextView>(R.id.info1Txv).setText(record.orgName)
                // The second info line is always set to empty, so a recycled view never keeps text
                // from an earlier row.
                holder.containerView!!.findViewById<TextView>(R.id.info2Txv).setText("")
            }
        })
        // Taps on header rows do nothing. A session tap passes roomCode as "ROOM_ID" and classCode
        // as "CLASS_ID".
        itemClick = {
            if (it is LivePlanBean){
                startActivity(
                    Intent(activity, ClassLiveActivity::class.java)
                        .putExtra("ROOM_ID", it.roomCode)
                        .putExtra("CLASS_ID", it.classCode)
                )
            }
        }

    }

    override fun loadList(page: Int) {
        showProgress()
        createObservable {
            // The !! throws if the biz call returns null.
            val bean = ClassInfoBiz.getLivePlanList(page.toString())!!
            // Flatten groups into one list: each group header followed by its items
            PageAny().apply {
                total = bean.total
                currentPageNum = bean.currentPageNum
                maxPage = bean.maxPage
                val  list= arrayListOf<Any>()
                // For example, group A with two items followed by group B with one gives [A, a1,
                // a2, B, b1]. A group whose data is null contributes only its header, and a null
                // list produces an empty page. total and maxPage come from the group page, so they
                // count groups, not flattened rows.
                bean.list?.forEach {
                    list.add(it)
                    it.data?.let { items -> list.addAll(items) }
                }

                this.list = list
            }
        }.bind(this, {
            // As in the class list, both callbacks hide the spinner.
            showList(it)
            dismissProgress()
        }, {
            dismissProgress()
        })
    }
}
