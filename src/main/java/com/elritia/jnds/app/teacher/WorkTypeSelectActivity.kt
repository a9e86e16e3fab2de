/*
 * Lists work types page by page from TeacherBiz.workTypeList and returns the one tapped. The item
 * goes into the result intent under "WorkType2Bean" with RESULT_OK, and the screen closes. Paging
 * and row display are driven by the base list class through loadList and adaptBinder.
 */
package com.elritia.jnds.app.teacher

import android.app.Activity
import android.content.Intent
import com.elritia.jnds.R
import com.elritia.jnds.base.BaseListActivity
import com.elritia.jnds.base.createObservable
import com.elritia.jnds.beans.ListBinder
import com.elritia.jnds.beans.WorkType2Bean
import com.elritia.jnds.biz.TeacherBiz
import kotlinx.android.synthetic.main.adapt_organ_item.*

class WorkTypeSelectActivity : BaseListActivity<WorkType2Bean>() {
    override fun init() {
        itemClick = {
            setResult(Activity.RESULT_OK, Intent().putExtra("WorkType2Bean", it))
            finish()
        }
        // Reuses the organisation row layout, putting workName in its titleTxv.
        adaptBinder = ListBinder(R.layout.adapt_organ_item) { position, itemView, item ->
            itemView.titleTxv.text = item.workName
        }
    }

    override fun loadList(page: Int) {
        showProgress()
        createObservable {
            TeacherBiz.workTypeList(page)
        }.bind(this, {
            showList(it)
            dismissProgress()
        }, {
            // On failure it shows the error state and also dismisses progress, so the spinner does
            // not stay up.
            showError()
            showToast("加载失败")
            dismissProgress()
        })
    }

    override fun getTitleStr(): String = "工种选择"
}
