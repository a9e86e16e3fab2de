/*
 * Drives a paged list screen: onCreate sets the shared layout, resets paging, wires the
 * RecyclerView and refresh layout, runs the subclass init and then requests page 1 through
 * loadList. Subclasses fetch the requested page in loadList and report back through showList or
 * showError, both of which end the refresh or load-more animation. dataList is the adapter's
 * backing list, so items are changed in place and the adapter is notified afterwards.
 */
package com.elritia.jnds.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.elritia.jnds.R
import com.elritia.jnds.adapts.AnyListAdapt
import com.elritia.jnds.beans.ListBinder
import com.elritia.jnds.beans.PageBase
import com.elritia.jnds.beans.PageHelp
import kotlinx.android.synthetic.main.activity_base_list.*

abstract class BaseListActivity<T>(private val otherHeadLay: Int? = null, titleBarColor: Int? = null, isFullScreen: Boolean = false)
    : BaseActivity(titleBarColor, isFullScreen) {

    protected val dataList = ArrayList<T>()
    protected val adapter = AnyListAdapt(dataList)
    private val pageHelp = PageHelp()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_base_list)
        pageHelp.first()
        initView()
        init()
        refreshList()
    }

    private fun initView() {
        findViewById<TextView>(R.id.titleTxv).text = getTitleStr()
        // Optional header layout: when given, it is inflated into topContainer at full width and
        // the container is made visible.
        otherHeadLay?.let {
            topContainer.setVisible()
            LayoutInflater.from(this).inflate(it, topContainer, false).apply {
                topContainer.addView(this, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
            }
        }
        recycleView.layoutManager = LinearLayoutManager(this)
        recycleView.adapter = adapter

        smartRefreshLayout.setEnableRefresh(true)
        smartRefreshLayout.setOnRefreshListener { refreshList() }
        // Pulling up asks for the page after pageHelp.currentPage; for example, a current page of
        // 2 gives loadList(3).
        smartRefreshLayout.setOnLoadMoreListener {
            loadList(pageHelp.currentPage + 1)
        }
        // Load-more starts off and is switched on only by showList, when pageHelp.hasNext()
        // reports another page.
        smartRefreshLayout.setEnableLoadMore(false)
    }

    fun getRecycleView(): RecyclerView = recycleView

    // Named form used by ZlHistoryActivity.
    constructor(androidColor: Int?) : this(null, androidColor)

    /**
     * itemView点击事件监听，并不是ItemView内的子元素
     */
    // Property forms of setAdaptBinder and setItemClick, as the subclasses write them.
    var adaptBinder: ListBinder<T>
        @JvmName("adaptBinder") get() = adapter.viewBinder
        @JvmName("adaptBinder") set(value) = setAdaptBinder(value)

    // Holds the last handler assigned; the adapter callback installed by setItemClick is what
    // actually runs on a click.
    var itemClick: (T) -> Unit = {}
        @JvmName("itemClick") set(value) {
            field = value
            setItemClick(value)
        }

    fun setItemClick(itemClick: (T)->Unit) {
        adapter.setItemClick { _, record ->  itemClick(record) }
    }

    protected fun refreshList() {
        loadList(1)
    }

    /**
     * 绑定Item
     * @param bind
     */
    fun setAdaptBinder(bind: ListBinder<T>) {
        adapter.viewBinder = bind
    }

    /**
     * 显示Item列表
     * @param page
     */
    fun showList(page: PageBase<T>) {
        // Page 1 replaces the list and resets paging; any other page number is appended, so page 2
        // with 10 items grows the list from 10 to 20.
        if (page.currentPageNum == 1) {
            dataList.clear()
            pageHelp.first()
        }
        page.list?.apply{
            dataList.addAll(this)
        }
        adapter.notifyDataSetChanged()
        pageHelp.current(page)
        emptyView.visibility = if(dataList.isEmpty()) View.VISIBLE else View.GONE
        smartRefreshLayout.finishRefresh()
        smartRefreshLayout.finishLoadMore()
        smartRefreshLayout.setEnableLoadMore(pageHelp.hasNext())
    }

    fun showError() {
        // Existing items stay; the empty view shows only if nothing has been loaded, and load-more
        // keeps its previous enabled state.
        emptyView.visibility = if(dataList.isEmpty()) View.VISIBLE else View.GONE
        smartRefreshLayout.finishRefresh()
        smartRefreshLayout.finishLoadMore()
    }

    abstract fun init()
    abstract fun loadList(page: Int)
    abstract fun getTitleStr(): String
}
