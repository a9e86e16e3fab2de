/*
 * Lists organisations page by page from TeacherBiz.searchOrg and returns the one the user taps.
 * The item goes into the result intent under "OriganBean" with RESULT_OK, and the screen closes.
 * The base list class drives paging through loadList and draws rows with adaptBinder.
 */
package com.elritia.jnds.app.teacher

import android.app.Activity
import android.content.Intent
import com.elritia.jnds.R
import com.elritia.jnds.base.BaseListActivity
import com.elritia.jnds.base.createObservable
import com.elritia.jnds.beans.ListBinder
import com.elritia.jnds.beans.OriganBean
import com.elritia.jnds.biz.TeacherBiz
import kotlinx.android.synthetic.main.adapt_organ_item.*

class OrganSelectActivity : BaseListActivity<OriganBean>() {
    override fun init() {
        itemClick = {
            setResult(Activity.RESULT_OK, Intent().putExtra("OriganBean", it))
            finish()
        }
        adaptBinder = ListBinder(R.layout.adapt_organ_item) { position, itemView, item ->
            itemView.titleTxv.text = item.orgName
        }
    }

    // On failure it shows the error state and also dismisses progress, so the spinner does not
    // stay up.
    override fun loadList(page: Int) {
        showProgress()
        createObservable {
            TeacherBiz.searchOrg(page)
        }.bind(this, {
            showList(it)
            dismissProgress()
        }, {
            showError()
            showToast("加载失败")
            dismissProgress()
        })
    }

    override fun getTitleStr(): String = "单位选择"
}
