/*
 * Shows the teacher's classes as a paged list. BaseListFragment runs init to set up row spacing,
 * the row binder and the tap handler, and calls loadList for each page. loadList fetches that page
 * through ClassInfoBiz.getClassList inside createObservable and passes the result to showList.
 * Tapping a row opens MyClassDetailActivity with the class code.
 */
package com.elritia.jnds.fragments.teacher

import android.content.Intent
import android.graphics.Rect
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.elritia.jnds.R
import com.elritia.jnds.app.teacher.MyClassDetailActivity
import com.elritia.jnds.base.BaseListFragment
import com.elritia.jnds.base.createObservable
import com.elritia.jnds.base.dp2px
import com.elritia.jnds.base.toDate
import com.elritia.jnds.base.toTime
import com.elritia.jnds.beans.ListBinder
import com.elritia.jnds.beans.MyClassBean
import com.elritia.jnds.biz.ClassInfoBiz
import com.elritia.jnds.utils.BitmapHelp
import com.elritia.jnds.utils.Global
import com.elritia.jnds.views.RatioImageView

class HomeWdbj_Class:BaseListFragment<MyClassBean>() {
    override fun init() {
        // Only the first row gets 10 dp above it, and every row gets 10 dp below it. Rows are
        // therefore 10 dp apart, with the same gap at the top and bottom edges of the list.
        recycleView.addItemDecoration(object :RecyclerView.ItemDecoration(){
            override fun getItemOffsets(outRect: Rect, itemPosition: Int, parent: RecyclerView) {
                if (itemPosition == 0){
                    outRect.top = dp2px(10)
                }
                outRect.bottom = dp2px(10)
            }
        })
        // Every record uses adapt_my_class_item. The containerView!! calls assume the holder's
        // view is always set, and they throw otherwise.
        adaptBinder = ListBinder(R.layout.adapt_my_class_item, { position, holder, record ->
            BitmapHelp.displayImage(
                record.classCover,
                holder.containerView!!.findViewById<RatioImageView>(R.id.item_pic),
                R.drawable.bg_place_holder,
                false,
                Global.radius
            )
            holder.containerView!!.findViewById<TextView>(R.id.item_tv1).apply {
                text = record.className
            }
            holder.containerView!!.findViewById<TextView>(R.id.item_tv2).apply {
                // When startDay is null, the safe calls leave the text null, so the date field
                // shows empty. Otherwise the value goes through toDate and is formatted as
                // year-month-day.
                text = record.startDay?.toDate()?.toTime("yyyy-MM-dd")
            }
            holder.containerView!!.findViewById<TextView>(R.id.item_tv3).apply {
                text = record.orgName
            }
        })
        // The handler receives the tapped MyClassBean, and its classCode travels under the extra
        // key "ID".
        itemClick = {
            startActivity(
                Intent(activity, MyClassDetailActivity::class.java)
                    .putExtra("ID", it.classCode)
            )
        }

    }

    override fun loadList(page: Int) {
        // The spinner appears before the request, and both the success callback and the error
        // callback dismiss it, so a failed load does not leave it on screen.
        showProgress()
        createObservable {
            loadMyClassPage(page)
        }.bind(this, {
            showList(it)
            dismissProgress()
        }, {
            dismissProgress()
        })
    }

    // 老师的班级（ClassInfoBiz 按老师身份传 teacherCode）
    private fun loadMyClassPage(page: Int) = ClassInfoBiz.getClassList(page.toString())
}
