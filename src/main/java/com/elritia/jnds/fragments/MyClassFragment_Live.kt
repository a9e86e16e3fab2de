/*
 * Shows a paged list that mixes date group headers with live plan rows, and plays a tapped plan's
 * video. init sets a binder that picks the layout from each item's runtime type, and a click
 * handler that only reacts to plans. loadList fetches one page through ClassInfoBiz inside
 * createObservable. It then flattens the groups into a single list of headers and plans and passes
 * that page to showList.
 */
package com.elritia.jnds.fragments

import android.content.Intent
import android.widget.TextView

import com.elritia.jnds.R
import com.elritia.jnds.app.VideoPlayerActivity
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

class MyClassFragment_Live : BaseListFragment<Any>() {

	override fun init() {
		// Group beans get the header layout, and every other item gets the plan row layout.
		adaptBinder = ListBinder({
			if (it is LivePlanGroupBean)
				R.layout.adapt_my_class_live_group
			else
				R.layout.adapt_my_class_live_student_item
		}, { pos, holder, record ->
			when (record) {
				is LivePlanGroupBean -> {
					// Both sides are yyyy-MM-dd strings, so a header whose date string equals
					// today's formatted date shows "今天" instead of the date.
					if (record.date == System.currentTimeMillis().toTime("yyyy-MM-dd"))
						holder.containerView!!.findViewById<TextView>(R.id.groupNameTxv).text =
							"今天"
					else
						holder.containerView!!.findViewById<TextView>(R.id.groupNameTxv).text =
							record.date
				}
				is LivePlanBean -> {
					BitmapHelp.displayImage(record.poster, holder.containerView!!.findViewById(R.id.img), R.drawable.bg_place_holder, false, Global.radius)
					holder.containerView!!.findViewById<TextView>(R.id.titleTxv).text = record.title
					holder.containerView!!.findViewById<TextView>(R.id.info1Txv).text = record.orgName
					holder.containerView!!.findViewById<TextView>(R.id.info2Txv).text = ""
				}
			}
		})
		setItemClick {
			// Taps on headers do nothing; a plan opens the player with its video URL under "URL"
			// and its title under "TITLE".
			if (it is LivePlanBean) {
				val url = it.video
				startActivity(
					Intent(activity, VideoPlayerActivity::class.java).putExtra("URL", url).putExtra(
						"TITLE", it.title
					)
				)
			}
		}
	}

	override fun loadList(page: Int) {
		showProgress()
		createObservable {
			// The !! throws here if the call returns null.
			val data = ClassInfoBiz.getLivePlanList(page.toString(), "2")!!
			PageAny().apply {
				total = data.total
				currentPageNum = data.currentPageNum
				maxPage = data.maxPage
				// Flatten: each group header is followed by its plans
				list = ArrayList<Any>().apply {
					data.list?.forEach {
						add(it)
						// A group with null data still adds its header, just with no rows after
						// it.
						addAll(it.data ?: emptyList())
					}
				}
			}
		}.bind(this, {
			showList(it)
			dismissProgress()
		}, {
			// On failure the progress indicator is dismissed and nothing else is shown.
			dismissProgress()
		})
	}
}
