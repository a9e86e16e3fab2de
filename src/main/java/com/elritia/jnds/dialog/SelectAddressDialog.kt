/*
 * Shows a three-column cascading picker over a tree of AddressBean items and reports the chosen
 * path when the OK button is tapped. Choosing in one column clears the lower selections, then
 * fills the next column from the chosen item's childList and moves it to its first entry. The
 * three listeners share the dialog's bean fields and two local child lists. Tapping outside the
 * list area dismisses without calling selectCall.
 */
package com.elritia.jnds.dialog

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.elritia.jnds.R
import com.elritia.jnds.base.BaseDialog
import com.elritia.jnds.beans.AddressBean
import com.elritia.jnds.views.ISelect
import com.elritia.jnds.views.StringPicker

class SelectAddressDialog(
    context: Context,
    private val citys:List<AddressBean>,
    val selectCall:(v1:AddressBean?,v2:AddressBean?,v3:AddressBean?)->Unit
) : BaseDialog(context, R.style.MyDialogStyle_NoAnimation) {
    /**
     * Current choice per column; any of them may still be null when OK passes them to selectCall.
     */
    private var v1Bean: AddressBean? = null
    private var v2Bean: AddressBean? = null
    private var v3Bean: AddressBean? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_select_address)
        findViewById<LinearLayout>(R.id.rootLay).setOnClickListener {
            dismiss()
        }
        // Swallow clicks on the list area so they don't dismiss the dialog
        findViewById<LinearLayout>(R.id.listLay).setOnClickListener { }
        findViewById<TextView>(R.id.okBtn).setOnClickListener {
            // v2Bean and v3Bean stay null unless their columns reported a selection after the last
            // change above them.
            selectCall.invoke(v1Bean, v2Bean, v3Bean)
            dismiss()
        }

        // Captured by the listeners below, these hold the child lists shown in the second and
        // third columns, so an index from a column maps back to its bean.
        var v2s: List<AddressBean>? = null
        var v3s: List<AddressBean>? = null

        findViewById<StringPicker>(R.id.v1List).setOnSelectListener(object : ISelect {
            override fun onSelect(view: View, text: String?, index: Int) {
                // Lower choices are cleared first, so an out-of-range index leaves v1Bean as it
                // was but empties the levels below it.
                this@SelectAddressDialog.v2Bean = null
                this@SelectAddressDialog.v3Bean = null
                citys.getOrNull(index)?.let {
                    this@SelectAddressDialog.v1Bean = it
                    v2s = this@SelectAddressDialog.v1Bean?.childList
                    findViewById<StringPicker>(R.id.v2List).setData(v2s?.map { it.name ?: "" })
                    findViewById<StringPicker>(R.id.v2List).setSelectIndex(0)
                }
            }
        })

        findViewById<StringPicker>(R.id.v2List).setOnSelectListener(object : ISelect {
            override fun onSelect(view: View, text: String?, index: Int) {
                this@SelectAddressDialog.v3Bean = null
                v2s?.getOrNull(index)?.let {
                    this@SelectAddressDialog.v2Bean = it
                    // When the chosen bean has no childList, the third column is emptied.
                    this@SelectAddressDialog.v2Bean?.childList.let {
                        v3s = it
                        findViewById<StringPicker>(R.id.v3List).setData(v3s?.map { it.name ?: "" })
                        findViewById<StringPicker>(R.id.v3List).setSelectIndex(0)
                    }
                }
            }
        })
        findViewById<StringPicker>(R.id.v3List).setOnSelectListener(object : ISelect {
            override fun onSelect(view: View, text: String?, index: Int) {
                // An out-of-range index or a null list yields null rather than keeping the old
                // choice.
                this@SelectAddressDialog.v3Bean = v3s?.getOrNull(index)
            }
        })
        // The first column is filled only after all three listeners are attached.
        findViewById<StringPicker>(R.id.v1List).setData(citys.map { it.name ?: "" })
        findViewById<StringPicker>(R.id.v1List).setSelectIndex(0)
    }
}
