/*
 * Drives SearchActivity under Robolectric. The search helper types a keyword, fires the IME search
 * action and waits for the result list to reach an expected row count. The open helper clicks a
 * row and checks which screen was started. The first test covers three things: the hot-search
 * panel hiding, a failed offline search keeping its results, and the type picker narrowing them.
 * The second test checks which URL each kind of result opens, and how history is ordered, saved
 * when the screen is destroyed and cleared.
 */
package com.elritia.jnds.classes

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.elritia.jnds.AppTest
import com.elritia.jnds.R
import com.elritia.jnds.app.ClassDetailActivity
import com.elritia.jnds.app.DSQInfoActivity
import com.elritia.jnds.app.SearchActivity
import com.elritia.jnds.app.WebActivity
import com.elritia.jnds.base.MyApp
import com.elritia.jnds.utils.Global
import org.junit.Assert.*
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog

class SearchTest : AppTest() {
    /**
     * Waits for an exact count rather than for a change, so a repeated search whose count equals
     * the previous one passes even before new data arrives.
     */
    private fun Activity.search(keyword: String, rows: Int): RecyclerView {
        findViewById<EditText>(R.id.editKeywords).apply { setText(keyword); onEditorAction(EditorInfo.IME_ACTION_SEARCH) }
        val list = findViewById<RecyclerView>(R.id.recycleView)
        waitUntil { list.adapter!!.itemCount == rows }
        return list
    }

    private fun Activity.open(list: RecyclerView, i: Int, cls: Class<*>): Intent {
        list.row(i).performClick()
        // The started intent is checked against cls by class name before it is returned, so
        // callers only need to read its extras.
        return started().also { assertEquals(cls.name, it.component!!.className) }
    }

    /**
     * Reads every child of historyLay as a TextView, in layout order; a child of another view type
     * would throw ClassCastException.
     */
    private fun Activity.history() = findViewById<LinearLayout>(R.id.historyLay).let { h -> (0 until h.childCount).map { (h.getChildAt(it) as TextView).text.toString() } }

    /** S7: a keyword search, then the type picker narrows it; results open their screens. */
    @Test
    fun s7_search() {
        val a = open(SearchActivity::class.java)
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.searchHot).visibility)
        val list = a.search("电工", 3)
        assertEquals(View.GONE, a.findViewById<View>(R.id.searchHot).visibility)
        assertEquals("电工初级培训班", list.row(0).txt(R.id.item_tv1))
        assertEquals("C001", a.open(list, 0, ClassDetailActivity::class.java).getStringExtra("ID"))
        // a search that can't reach the server keeps the last results
        offline {
            a.findViewById<EditText>(R.id.editKeywords).onEditorAction(EditorInfo.IME_ACTION_SEARCH)
            // The rows are counted only after the latest dialog has closed, so the count is taken
            // once the failed request is over.
            waitUntil { !ShadowDialog.getLatestDialog().isShowing }
        }
        assertEquals(3, list.adapter!!.itemCount)

        a.findViewById<View>(R.id.typeLay).performClick()
        val d = shadowOf(ShadowAlertDialog.getLatestAlertDialog())
        // Picks the picker entry by its label rather than its position, so reordering the picker's
        // items does not change which type is chosen.
        d.clickOnItem(d.items.indexOf("技能大师"))
        waitUntil { list.adapter!!.itemCount == 1 }
        assertEquals("技能大师", a.txt(R.id.typeTxv))
        assertEquals("电工技能大师圈", list.row(0).txt(R.id.item_tv1))
        assertEquals("CIR001", a.open(list, 0, DSQInfoActivity::class.java).getStringExtra("ID"))
    }

    /** S43/S44: institutions and news open their H5 pages; history is newest first, kept on leaving, clearable. */
    @Test
    fun s7_resultTypesAndHistory() {
        val c = Robolectric.buildActivity(SearchActivity::class.java).setup()
        val a = c.get()
        val list = a.search("职业技能", 3)
        // The three results for this keyword are checked in order: index 0 opens an institution
        // page, and indexes 1 and 2 open news pages with type 1 and type 2.
        assertEquals(Global.h5Host + "institution-detail.html?id=O001", a.open(list, 0, WebActivity::class.java).getStringExtra("URL"))
        assertEquals(Global.h5Host + "information-details.html?type=1&id=N001", a.open(list, 1, WebActivity::class.java).getStringExtra("URL"))
        assertEquals(Global.h5Host + "information-details.html?type=2&id=N002", a.open(list, 2, WebActivity::class.java).getStringExtra("URL"))
        a.search("焊工", 1)
        a.search("职业技能", 3)
        // History is not written while the screen is alive; the property stays null here and is
        // only written once the screen is destroyed.
        assertNull(MyApp.getProp("SEARCH_HISTORY"))
        c.destroy()

        val c2 = Robolectric.buildActivity(SearchActivity::class.java).setup()
        val b = c2.get()
        // The searches 职业技能, 焊工, 职业技能 give two entries, newest first, so the repeated keyword is
        // moved to the top instead of being added twice.
        assertEquals(listOf("职业技能", "焊工"), b.history())
        (b.findViewById<LinearLayout>(R.id.historyLay).getChildAt(1)).performClick()
        // Clicking the second history entry runs that search again; its single row matches the
        // one-row result seen for it earlier.
        waitUntil { b.findViewById<RecyclerView>(R.id.recycleView).adapter!!.itemCount == 1 }
        assertEquals("焊工", b.findViewById<EditText>(R.id.editKeywords).text.toString())
        b.findViewById<View>(R.id.cleanHistoryTxv).performClick()
        assertEquals(emptyList<String>(), b.history())
        c2.destroy()
        // After clearing, destroy stores the empty JSON list text rather than removing the
        // property.
        assertEquals("[]", MyApp.getProp("SEARCH_HISTORY"))
    }
}
