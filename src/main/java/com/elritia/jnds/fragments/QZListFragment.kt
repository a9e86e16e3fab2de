/*
 * Lists circles page by page, and opens a circle's detail screen only for a logged-in user. Each
 * row shows a thumbnail, the owner's name and position, a follower count and an HTML-rendered
 * intro. loadList runs DSQBiz.getDSQList inside createObservable and hands the result to showList.
 * On failure it calls showError, and in both cases it dismisses progress.
 */
package com.elritia.jnds.fragments

import android.content.Intent
import android.text.Html
import android.view.View
import android.widget.TextView

import com.elritia.jnds.R
import com.elritia.jnds.adapts.BaseRecycleAdapt
import com.elritia.jnds.app.DSQInfoActivity
import com.elritia.jnds.app.LoginActivity
import com.elritia.jnds.base.BaseListFragment
import com.elritia.jnds.base.createObservable
import com.elritia.jnds.beans.DSQBean
import com.elritia.jnds.beans.ListBinder
import com.elritia.jnds.biz.DSQBiz
import com.elritia.jnds.biz.InfoBiz
import com.elritia.jnds.utils.BitmapHelp
import com.elritia.jnds.utils.Global

class QZListFragment : BaseListFragment<DSQBean>() {
	override fun init() {
		adaptBinder =
			ListBinder(R.layout.adapt_qz_list_item, { pos, row, record ->
				val holder = row as BaseRecycleAdapt.ViewHolder // its containerView is non-null
				BitmapHelp.displayImage(
					record.thumbnail, holder.containerView.findViewById(R.id.img),
					R.drawable.bg_place_holder, false, Global.radius
				)
				holder.containerView.findViewById<TextView>(R.id.subTitleTxv).text =
					"${record.sysMasterUser?.realName ?: ""} ${record.sysMasterUser?.position ?: ""}"
				holder.containerView.findViewById<TextView>(R.id.titleTxv).text = record.circleName
				holder.containerView.findViewById<TextView>(R.id.sizeTxv).text =
					"${record.numberOfConcerns ?: "0"}人已关注"
				val desc = record.sysMasterUser?.userIntro
				// Any exception from parsing the HTML is swallowed so that binding continues to
				// the visibility step.
				try {
					holder.containerView.findViewById<TextView>(R.id.infoTxv).text =
						Html.fromHtml(desc)
				} catch (e: Exception) {
				}
				// Visibility depends only on whether the intro is null, so an empty intro still
				// leaves the view visible.
				holder.containerView.findViewById<TextView>(R.id.infoTxv).visibility =
					if (desc != null) View.VISIBLE else View.GONE
			})
		setItemClick {
			// Logged-out users get a toast and the login screen instead of the detail screen.
			if (!InfoBiz.isLogin()) {
				showToast("请先登录!")
				startActivity(Intent(activity, LoginActivity::class.java))
			} else
				startActivity(Intent(activity, DSQInfoActivity::class.java).putExtra("ID", it.bizCode.toString()))
		}
	}

	override fun loadList(page: Int) {
		showProgress()
		createObservable { DSQBiz.getDSQList(page.toString()) }.bind(this, {
			showList(it)
			dismissProgress()
		}, {
			showError()
			dismissProgress()
		})
	}
}
