/*
 * Shows a two-level area picker whose columns each start with a synthetic "全部" entry that maps to
 * a null result. The input list is copied into areaList with that entry at index 0. Choosing in
 * the first column clears the second choice and rebuilds a shared child list from the area's
 * children. OK passes both choices to selectCall and closes the dialog.
 */
package com.elritia.jnds.dialog

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.elritia.jnds.R
import com.elritia.jnds.base.BaseDialog
import com.elritia.jnds.beans.AreaBean
import com.elritia.jnds.beans.AreaChildrenBean
import com.elritia.jnds.views.ISelect
import com.elritia.jnds.views.StringPicker

class SelectAreaDialog(
    context: Context,
    list: List<AreaBean>,
    val selectCall: (AreaBean?, AreaChildrenBean?) -> Unit
) : BaseDialog(context, R.style.MyDialogStyle_NoAnimation) {

    private var v1Bean: AreaBean? = null
    private var v2Bean: AreaChildrenBean? = null
    /**
     * Caller's list shifted by one: input [A, B] becomes ["全部", A, B], so picker index 2 means B.
     */
    private val areaList = ArrayList<AreaBean>()

    init {
        areaList.addAll(list)
        // Leading "all" entry; selecting it yields a null area
        areaList.add(0, AreaBean().apply {
            areaName = "全部"
        })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_select_area)
        findViewById<LinearLayout>(R.id.rootLay).setOnClickListener {
            dismiss()
        }
        // Swallow clicks on the list area so they don't dismiss the dialog
        findViewById<LinearLayout>(R.id.listLay).setOnClickListener { }
        findViewById<TextView>(R.id.okBtn).setOnClickListener {
            selectCall.invoke(v1Bean, v2Bean)
            dismiss()
        }

        // Reused for each first-column choice; index 0 is always the placeholder while it holds
        // data.
        val v2s = ArrayList<AreaChildrenBean>()
        findViewById<StringPicker>(R.id.v1List).setOnSelectListener(object : ISelect {
            override fun onSelect(view: View, text: String?, index: Int) {
                this@SelectAreaDialog.v2Bean = null
                areaList.getOrNull(index)?.let {
                    this@SelectAreaDialog.v1Bean = it
                    // For the leading entry, v1Bean ends up null and the second column is given no
                    // data. The return leaves onSelect, so v2s keeps its old contents.
                    if (index == 0) {
                        this@SelectAreaDialog.v1Bean = null
                        findViewById<StringPicker>(R.id.v2List).setData(null)
                        return
                    }
                    // With children [X, Y], v2s becomes ["全部", X, Y]. An area with null children
                    // leaves only the placeholder.
                    v2s.clear()
                    v2s.add(AreaChildrenBean().apply {
                        areaName = "全部"
                    })
                    this@SelectAreaDialog.v1Bean?.children?.apply {
                        v2s.addAll(this)
                    }
                    findViewById<StringPicker>(R.id.v2List)
                        .setData(v2s.map { it.areaName ?: "" })
                    findViewById<StringPicker>(R.id.v2List).setSelectIndex(0)
                }
            }
        })
        findViewById<StringPicker>(R.id.v2List).setOnSelectListener(object : ISelect {
            override fun onSelect(view: View, text: String?, index: Int) {
                // An out-of-range index keeps the previous v2Bean, and index 0 maps to null.
                v2s.getOrNull(index)?.let {
                    this@SelectAreaDialog.v2Bean = it
                    if (index == 0) {
                        this@SelectAreaDialog.v2Bean = null
                    }
                }
            }
        })

        findViewById<StringPicker>(R.id.v1List).setData(areaList.map { it.areaName ?: "" })
        findViewById<StringPicker>(R.id.v1List).setSelectIndex(0)
    }
}
