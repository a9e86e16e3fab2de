/*
 * Shows the courses of one circle, named by the "ID" argument, as a single-page list. init
 * registers the row binder and the click handler, and loadList fetches the whole course list
 * through DSQBiz inside a createObservable block bound to this fragment. The result goes to
 * showList as one page, and tapping a row opens KCDetailActivity with that course's bizCode as its
 * "ID" extra.
 */
package com.elritia.jnds.fragments

import android.content.Intent
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import com.elritia.jnds.R
import com.elritia.jnds.adapts.BaseRecycleAdapt
import com.elritia.jnds.app.KCDetailActivity
import com.elritia.jnds.base.BaseListFragment
import com.elritia.jnds.base.MyApp
import com.elritia.jnds.base.createObservable
import com.elritia.jnds.beans.DSQ_KCBean
import com.elritia.jnds.beans.ListBinder
import com.elritia.jnds.beans.PageBase
import com.elritia.jnds.biz.DSQBiz
import com.elritia.jnds.utils.BitmapHelp
import com.elritia.jnds.utils.Global
import kotlinx.android.extensions.LayoutContainer

class DSQ_KCFragment : BaseListFragment<DSQ_KCBean>() {
    /**
     * Read once on first use; it is null when the fragment has no arguments or no "ID" entry, and
     * then the !! in loadList throws.
     */
    private val circleID by lazy { arguments?.getString("ID") }


    override fun init() {
        setAdaptBinder(ListBinder(R.layout.adapt_dsq_kc_item, { position: Int, row: LayoutContainer, record: DSQ_KCBean ->
            val holder = row as BaseRecycleAdapt.ViewHolder // the list's rows; its containerView is non-null
            // Sizes scale with screen width, e.g. a 750 px wide screen gives a 146 px tall text
            // area and an image box 260 px wide and 146 px tall.
            holder.containerView.findViewById<LinearLayout>(R.id.txvLay).layoutParams.height = MyApp.screenWidth * 73 / 375
            holder.containerView.findViewById<FrameLayout>(R.id.imgLay).layoutParams.width = MyApp.screenWidth * 130 / 375
            holder.containerView.findViewById<FrameLayout>(R.id.imgLay).layoutParams.height = MyApp.screenWidth * 73 / 375
            BitmapHelp.displayImage(record.coursePoster, holder.containerView.findViewById(R.id.img), R.drawable.bg_place_holder, false, Global.radius)
            holder.containerView.findViewById<TextView>(R.id.titleTxv).text = record.courseName
            // A null readCount is shown as 0.
            holder.containerView.findViewById<TextView>(R.id.subTitleTxv).text = "${record.readCount ?: 0}人学习"
            // Only the string "1" marks a course as finished; any other value, null included,
            // takes the green "更新中" branch.
            if (record.isFinished() == "1") {
                holder.containerView.findViewById<TextView>(R.id.finishTxv).setBackgroundResource(R.drawable.icon_kc_status_oringe)
                holder.containerView.findViewById<TextView>(R.id.finishTxv).text = "已完结"
            } else {
                holder.containerView.findViewById<TextView>(R.id.finishTxv).setBackgroundResource(R.drawable.icon_kc_status_green)
                holder.containerView.findViewById<TextView>(R.id.finishTxv).text = "更新中"
            }
        }))
        setItemClick { adaptItem ->
            startActivity(Intent(activity, KCDetailActivity::class.java)
                .putExtra("ID", adaptItem.bizCode.toString())
            )
        }

    }

    /**
     * The page number is ignored: each call reloads the full list and wraps it as a single page.
     */
    override fun loadList(page: Int) {
        showProgress()
        createObservable {
            DSQBiz.getDSQ_KCList(circleID!!)
        }.bind(this, { result ->
            showList(PageBase.singlePage(result))
            dismissProgress()
        }, {
            // On failure only the progress indicator is closed and showList is not called.
            dismissProgress()
        })

    }

}
