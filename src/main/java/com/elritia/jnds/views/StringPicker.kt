/*
 * A vertical RecyclerView that shows strings as equal-height rows, a fixed odd number of them at a
 * time, with a shaded band behind the middle row. setData pads the list with blank rows, and the
 * adapter sizes each row from the inner height divided by itemSize. Scrolling snaps to a row. When
 * scrolling stops, the first fully visible row plus itemOffset gives the middle entry, which is
 * passed to the ISelect listener. A one-shot pre-draw listener binds the rows again once the view
 * has a measured height.
 */
package com.elritia.jnds.views

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import android.view.ViewTreeObserver
import android.view.ViewGroup
import android.view.LayoutInflater
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSnapHelper
import androidx.recyclerview.widget.RecyclerView
import com.elritia.jnds.R
import com.elritia.jnds.adapts.BaseRecycleAdapt
import com.elritia.jnds.base.Log
import kotlinx.android.extensions.LayoutContainer

//string选择器
class StringPicker @JvmOverloads constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int = 0) :
    RecyclerView(context, attrs, defStyleAttr) {
    private val manager: LinearLayoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
    /**
     * This is the number of visible rows and must be odd; itemOffset is the number of rows above
     * the middle one, for example 2 when itemSize is 5.
     */
    private var itemSize = 5
    private var itemOffset = 2
    /**
     * setData clears and refills this list in place and then notifies the adapter.
     */
    private var textList: ArrayList<String> = ArrayList()
    private var itemSelect: ISelect? = null
    private val listAdapt = object : BaseRecycleAdapt<String>(textList) {
        override fun createItem(parent: ViewGroup, viewType: Int): View {
            return LayoutInflater.from(context).inflate(R.layout.scroll_picker_item, parent, false)
        }

        override fun bindView(position: Int, holder: LayoutContainer, record: String) {
            holder.containerView?.apply {
                layoutParams?.apply {
                    // Integer division, so a 503 px inner height with 5 rows gives 100 px rows.
                    // Before layout the height is 0, so rows bound then get a height of 0.
                    height = getAllHeight() / itemSize
                }
            }
            (holder.containerView as TextView).apply {
                text = record
            }
        }
    }

    init {
        // getAllHeight leaves out these 3 px at the top and bottom.
        setPadding(0, 3, 0, 3)
        // The snap helper ends each fling or drag with a row aligned, so the first fully visible
        // row lines up with the band.
        val snapHelper = LinearSnapHelper()
        snapHelper.attachToRecyclerView(this)
        layoutManager = manager
        adapter = listAdapt
        listAdapt.setItemClick { position, record ->
            if (record.isNotBlank()) {
                // Blank padding rows ignore taps. The list moves by whole rows until the tapped
                // row is in the middle, whichever side of it the row is on.
                smoothScrollBy(0, (position - itemOffset - manager.findFirstCompletelyVisibleItemPosition()) * (getAllHeight() / itemSize))
            }
        }
        addOnScrollListener(object : OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                Log(this, "newState = $newState")
                if (newState == SCROLL_STATE_IDLE) {
                    // With itemOffset 2, pos 3 means the middle row is list index 5, which is
                    // entry 3 of the data given to setData, so pos is reported as that data index.
                    val pos: Int = manager.findFirstCompletelyVisibleItemPosition()
                    Log(this, "scroll Index = $pos")
                    itemSelect?.apply {
                        // No selection is reported when getItem gives null for the middle index.
                        listAdapt.getItem(pos + itemOffset)?.also {
                            onSelect(recyclerView, it, pos)
                        }
                    }
                }
            }
        })
        viewTreeObserver.addOnPreDrawListener(object : ViewTreeObserver.OnPreDrawListener {
            override fun onPreDraw(): Boolean {
                // Binding again after layout gives the rows their real height. The listener
                // removes itself, so this runs only once.
                listAdapt.notifyDataSetChanged()
                viewTreeObserver.removeOnPreDrawListener(this)
                return true;
            }
        })
    }

    override fun onDraw(c: Canvas?) {
        super.onDraw(c)
        // The shaded band covers the middle row; e.g. 500 px inner height with 5 rows gives top 200
        // and bottom 300.
        val itemH: Float = getAllHeight() / itemSize.toFloat()
        val top = itemH * itemOffset
        val bottom = getAllHeight() - top
        c?.also {
            val rect = RectF(0f, top, this.width.toFloat(), bottom)
            val paint = Paint()
            paint.color = Color.parseColor("#22000000")
            paint.style = Paint.Style.FILL
            it.drawRect(rect, paint)
        }
    }


    /**
     * For example, a 506 px view with 3 px padding on each side gives 500.
     */
    internal fun getAllHeight(): Int {
        //如果上下文paddingt不为0的赋要把它排除掉
        return height - paddingTop - paddingBottom
    }

    /**
     * 设置数量，为单数，默认为5个
     */
    fun setItemSize(size: Int) {
        // An even count has no single middle row.
        if (size % 2 == 0) {
            throw Exception("数量不能为双数！")
        }
        this.itemSize = size
        this.itemOffset = (size - 1) / 2
        // Only row heights change here. The blank padding is counted when setData runs, so this
        // must be called before setData.
        listAdapt.notifyDataSetChanged()
    }

    fun setData(list: List<String>?) {
        textList.clear()
        // itemOffset blank rows at each end let the first and last real entries scroll into the
        // middle row.
        repeat(itemOffset) { textList.add("") }
        list?.also {
            textList.addAll(it)
        }
        repeat(itemOffset) { textList.add("") }
        listAdapt.notifyDataSetChanged()
    }

    fun setSelectIndex(index: Int) {
        // Negative indexes are clamped to 0.
        val item: Int = Math.max(0, index)
        // Row item goes to the top, so the entry it pads to (item + itemOffset) is in the middle.
        manager.scrollToPositionWithOffset(item, 0)
        // The posted scroll runs after the queued layout work, so the position holds once rows
        // have their heights. It then reports the selection.
        post(object : Runnable {
            override fun run() {
                manager.scrollToPositionWithOffset(item, 0)
                itemSelect?.apply {
                    onSelect(this@StringPicker, listAdapt.getItem(item + itemOffset), item)
                }
            }
        })
    }

    fun setOnSelectListener(listener: ISelect?) {
        this.itemSelect = listener
    }
}
