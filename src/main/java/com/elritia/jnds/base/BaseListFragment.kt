/*
 * Base fragment for a paged list: a RecyclerView inside a pull-to-refresh layout, with an optional
 * header inflated above it. A subclass implements init and loadList(page), then reports the result
 * through showList or showError. showList merges each page into dataList and updates PageHelp.
 * PageHelp's hasNext decides whether load-more stays enabled, and load-more asks for currentPage +
 * 1. onViewCreated resets paging, builds the views and calls init before the first refreshList.
 */
package com.elritia.jnds.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.elritia.jnds.R
import com.elritia.jnds.adapts.AnyListAdapt
import com.elritia.jnds.beans.ListBinder
import com.elritia.jnds.beans.PageBase
import com.elritia.jnds.beans.PageHelp
import kotlinx.android.synthetic.main.fragment_base_list.view.*

abstract class BaseListFragment<T>(private val otherHeadLay:Int?=null) : BaseFragment() {
    // The adapter is built from this list, and showList only changes it in place before notifying
    // the adapter.
    protected val dataList = ArrayList<T>()
    protected val adapter = AnyListAdapt(dataList)
    private val pageHelp = PageHelp()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_base_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Resets the page counter each time the view is created, before any load can run.
        pageHelp.first()
        initView()
        init()
        // The first load comes after init, so binders and click handlers set in init apply to the
        // first page.
        refreshList()
    }

    private fun initView() {
        // topContainer is shown, and the header inflated into it, only when a header layout was
        // passed in.
        otherHeadLay?.let {
            setVisible(requireView().topContainer)
            val otherHeadView = LayoutInflater.from(activity).inflate(it, requireView().topContainer, false)
            // The optional header fills the width and wraps its height.
            requireView().topContainer.addView(otherHeadView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        }
        requireView().recycleView.layoutManager = LinearLayoutManager(activity)
        requireView().recycleView.adapter = adapter
        requireView().smartRefreshLayout.setEnableRefresh(true)
        requireView().smartRefreshLayout.setOnRefreshListener {
            refreshList()
        }
        requireView().smartRefreshLayout.setOnLoadMoreListener {
            // Asks for the page after the one PageHelp last recorded: with currentPage 2,
            // loadList(3) runs.
            loadList(pageHelp.currentPage + 1)
        }
        // Load-more starts off; showList turns it on once pageHelp.hasNext() is true.
        requireView().smartRefreshLayout.setEnableLoadMore(false)
    }

    abstract fun init()

    val recycleView:RecyclerView
        get() = requireView().recycleView

    // Function form of recycleView, as HomeKcap calls it.
    @JvmName("recycleViewOf") fun getRecycleView(): RecyclerView = recycleView

    // Property forms of setAdaptBinder and setItemClick, as the subclasses write them.
    var adaptBinder: ListBinder<T>
        @JvmName("adaptBinder") get() = adapter.viewBinder
        @JvmName("adaptBinder") set(value) = setAdaptBinder(value)

    // Setting this stores the lambda and passes it on to the adapter through setItemClick.
    var itemClick: (T) -> Unit = {}
        @JvmName("itemClick") set(value) {
            field = value
            setItemClick(value)
        }

    fun setItemClick(itemClick:(T)->Unit){
        // The adapter's first callback argument is dropped; only the record reaches the handler.
        adapter.setItemClick{_,record-> itemClick(record )}
    }

    abstract fun loadList(page: Int)

    // Pages are numbered from 1, so a refresh always requests page 1.
    fun refreshList() = loadList(1)

    fun setAdaptBinder(bind: ListBinder<T>) {
        adapter.viewBinder = bind
    }

    fun showList(page: PageBase<T>) {
        // Page 1 replaces the rows and resets PageHelp; any other page is appended. A null list
        // adds nothing, but the refresh and load-more states still finish.
        if (page.currentPageNum == 1) {
            dataList.clear()
            pageHelp.first()
        }
        page.list?.let {
            dataList.addAll(it)
        }
        adapter.notifyDataSetChanged()
        pageHelp.current(page)
        // The empty view reflects the merged list, not just this page.
        requireView().emptyView.visibility = if (dataList.isEmpty()) View.VISIBLE else View.GONE
        requireView().smartRefreshLayout.finishRefresh()
        requireView().smartRefreshLayout.finishLoadMore()
        requireView().smartRefreshLayout.setEnableLoadMore(pageHelp.hasNext())
    }

    fun showError() {
        // Keeps the rows already shown and leaves load-more enabled or disabled as it was.
        requireView().emptyView.visibility = if (dataList.isEmpty()) View.VISIBLE else View.GONE
        requireView().smartRefreshLayout.finishRefresh()
        requireView().smartRefreshLayout.finishLoadMore()
    }

}
