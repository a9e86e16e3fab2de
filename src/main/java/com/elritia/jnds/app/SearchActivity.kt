/*
 * Searches by keyword and type, shows the results in a two-column grid, and keeps a keyword
 * history across sessions. init loads the history from the stored property and wires the keyboard
 * search action, the type chooser, the history clear button, the cell binder and the item click
 * routing; most of these end in refreshList. loadList shows the hot and history area when the
 * keyword is blank; otherwise it records the keyword and queries SearchBiz with the current page
 * and type. historyList is shared by loadList, showHistoryList and the clear button, and onDestroy
 * writes it back as JSON.
 */
package com.elritia.jnds.app

import android.app.AlertDialog
import android.content.Intent
import android.graphics.Color
import android.graphics.Rect
import android.view.LayoutInflater
import android.view.inputmethod.EditorInfo
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.fasterxml.jackson.databind.ObjectMapper
import com.elritia.jnds.R
import com.elritia.jnds.base.BaseListActivity
import com.elritia.jnds.base.MyApp
import com.elritia.jnds.base.createObservable
import com.elritia.jnds.base.dp2px
import com.elritia.jnds.base.hideSoftKeyboard
import com.elritia.jnds.base.setGone
import com.elritia.jnds.base.setVisible
import com.elritia.jnds.base.toJson
import com.elritia.jnds.beans.ListBinder
import com.elritia.jnds.beans.SearchResultBean
import com.elritia.jnds.biz.SearchBiz
import com.elritia.jnds.utils.BitmapHelp
import com.elritia.jnds.utils.Global

import kotlinx.android.synthetic.main.activity_search.*
import kotlinx.android.synthetic.main.adapt_search_item.view.*

class SearchActivity : BaseListActivity<SearchResultBean>(
    R.layout.activity_search, Color.TRANSPARENT, true
) {
    // Oldest keyword first, newest last; each keyword appears at most once, because loadList
    // removes it before appending it.
    private val historyList = arrayListOf<String>()

    override fun init() {
        try {
        // If the property is missing or is not valid JSON, the exception is swallowed and the
        // history starts empty.
        val node = ObjectMapper().readTree(MyApp.getProp("SEARCH_HISTORY"))
            for (n in node) {
                historyList.add(n.asText())
            }
        } catch (e: Exception) {
        }
        tv_cancel.setOnClickListener { finish() }
        titleLay.setGone()

        editKeywords.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                hideSoftKeyboard(editKeywords)
                refreshList()
            }
            // Returns true for every editor action, not only search, so the listener consumes them
            // all.
            true
        }

        // Only the list in memory and the view are cleared; the stored property keeps the old
        // history until onDestroy overwrites it.
        cleanHistoryTxv.setOnClickListener {
            historyList.clear()
            showHistoryList()
        }

        // The label starts as the first key in the HashMap's iteration order, while type keeps its
        // own initial value until the user picks an entry.
        val typeNames = typeList.keys.toTypedArray()
        findViewById<TextView>(R.id.typeTxv).text = typeNames.firstOrNull()
        findViewById<LinearLayout>(R.id.typeLay).setOnClickListener {
            AlertDialog.Builder(this@SearchActivity).apply {
                setTitle("请选择类型")
                setItems(typeNames) { _, i ->
                    typeList[typeNames[i]]?.let {
                        type = it
                        findViewById<TextView>(R.id.typeTxv).text = typeNames[i]
                        refreshList()
                    }
                }
            }.create().show()
        }

        recycleView.layoutManager = GridLayoutManager(this@SearchActivity, 2)
        recycleView.addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(
                outRect: Rect,
                itemPosition: Int,
                parent: RecyclerView
            ) {
                outRect.setEmpty()
                // Puts 5dp on every side of each cell, so two neighbouring cells end up 10dp
                // apart.
                outRect.set(dp2px(5), dp2px(5), dp2px(5), dp2px(5))
            }
        })
        adaptBinder =
            ListBinder(
                R.layout.adapt_search_item
            ) { _, holder, record ->
                BitmapHelp.displayImage(
                    record.postImg,
                    holder.containerView!!.item_pic,
                    R.drawable.bg_place_holder,
                    cornerRadius = Global.radius
                )
                holder.containerView!!.item_tv1.text = record.name
            }
        // Routes by typeId: "1" and "3" open native detail screens with bizCode as "ID", while
        // "2", "4" and "5" open WebActivity on an h5Host page built from bizCode. Any other typeId
        // does nothing.
        itemClick = {
            when (it.typeId) {
                "1" -> {
                    startActivity(
                        Intent(this, ClassDetailActivity::class.java).putExtra(
                            "ID", it.bizCode
                        )
                    )
                }
                "2" -> {
                    startActivity(
                        Intent(this, WebActivity::class.java).putExtra(
                            "URL",
                            Global.h5Host + "institution-detail.html?id=" + it.bizCode
                        )
                    )
                }
                "3" -> {
                    startActivity(
                        Intent(this, DSQInfoActivity::class.java).putExtra(
                            "ID", it.bizCode
                        )
                    )
                }
                "4" -> {
                    startActivity(
                        Intent(this, WebActivity::class.java).putExtra(
                            "URL",
                            Global.h5Host + "information-details.html?type=1&id=" + it.bizCode
                        )
                    )
                }
                "5" -> {
                    startActivity(
                        Intent(this, WebActivity::class.java).putExtra(
                            "URL",
                            Global.h5Host + "information-details.html?type=2&id=" + it.bizCode
                        )
                    )
                }
            }
        }
    }

    override fun loadList(page: Int) {
        val s = editKeywords.text.toString().trim()

        // A blank keyword sends no request; it shows the hot area and redraws the history instead.
        if (s.isEmpty()) {
            searchHot.setVisible()
            showHistoryList()
            return
        }

        // Remove-then-add moves a repeated keyword to the end. For example, ["a","b"] searched
        // with "a" becomes ["b","a"].
        historyList.remove(s)
        historyList.add(s)
        showProgress()

        // The request runs inside createObservable; both the success and error callbacks call
        // dismissProgress to pair with showProgress above.
        createObservable {
            SearchBiz.indexSearch(page.toString(), s, type)
        }.bind(this, {
            searchHot.setGone()
            showList(it)
            dismissProgress()
        }, {
            showError()
            dismissProgress()
        })
    }

    private fun showHistoryList() {

        historyLay.removeAllViews()

        for (s in historyList) {
            val item = LayoutInflater.from(this)
                .inflate(R.layout.layout_history_item, historyLay, false)
            item as TextView
            item.text = s
            // Inserting each view at index 0 reverses the list, so the newest keyword is shown
            // first. For example, ["a","b"] is shown as b, a.
            historyLay.addView(item, 0)
            item.setOnClickListener {
                editKeywords.setText(s)
                hideSoftKeyboard(editKeywords)
                refreshList()
            }
        }
    }

    override fun onDestroy() {
        // Saves before super.onDestroy, so any additions or clearing from this session carry over
        // to the next visit.
        MyApp.setProp("SEARCH_HISTORY", historyList.toJson())
        super.onDestroy()
    }

    override fun getTitleStr(): String {
        return ""
    }

    // Maps display names to the type value sent to SearchBiz.indexSearch.
    val typeList = hashMapOf(
        "技能培训" to 0,
        "技能大师" to 2
    )

    // The type sent with every search; it changes only through the chooser dialog.
    var type: Int = 1
}
