/*
 * Shows a two-column grid of paged class listings that can be filtered by work type and by
 * training grade. init wires the search button and then fetches both filter lists in the
 * background. Once a list arrives, its TextView gets a click handler that opens a picker with an
 * extra "全部" entry at the top. A pick stores that entry's bizCode and calls refreshList. loadList
 * reads the two stored codes on every page request, and the ListBinder fills each grid cell.
 */
package com.elritia.jnds.fragments

import android.app.AlertDialog
import android.content.Intent
import android.graphics.Rect
import android.text.TextUtils
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.elritia.jnds.adapts.BaseRecycleAdapt
import com.elritia.jnds.R
import com.elritia.jnds.app.ClassDetailActivity
import com.elritia.jnds.app.SearchActivity
import com.elritia.jnds.base.BaseListFragment
import com.elritia.jnds.base.createObservable
import com.elritia.jnds.base.dp2px
import com.elritia.jnds.beans.ClassItemBean
import com.elritia.jnds.beans.DicBean
import com.elritia.jnds.beans.ListBinder
import com.elritia.jnds.beans.WorkTypeBean
import com.elritia.jnds.biz.ZpBiz
import com.elritia.jnds.utils.BitmapHelp
import com.elritia.jnds.utils.Global
import com.elritia.jnds.views.RatioImageView

class HomeFragment_ZX : BaseListFragment<ClassItemBean>(R.layout.fragment_home_zx) {

    /**
     * Both filter codes stay null until a picker entry is chosen, and loadList sends an empty
     * string for a null code.
     */
    private var workCode: String? = null
    private var trainGradeCode: String? = null

    override fun init() {
        view!!.findViewById<ImageView>(R.id.iv_search).setOnClickListener {
            startActivity(Intent(activity, SearchActivity::class.java))
        }
        createObservable {
            ZpBiz.getWorkTypeList()
        }.bind(this, {
            val list = mutableListOf<WorkTypeBean>()
            list.addAll(it)
            val workTypeBean = WorkTypeBean()
            workTypeBean.workName = "全部"
            // Putting "全部" at index 0 keeps each dialog index equal to its list index, so the
            // click callback can look the bean up by position. For example, index 0 is "全部" and
            // index 1 is the first fetched work type.
            list.add(0, workTypeBean)
            // The picker is attached only after the work type list has loaded, so a tap on the
            // TextView before then opens nothing.
            view!!.findViewById<TextView>(R.id.tv_work).setOnClickListener {
                val builder = AlertDialog.Builder(activity)
                builder.setTitle("选择职业")
                builder.setItems(list.map { it.workName ?: "" }.toTypedArray()) { _, which ->
                    val workTypeBean = list.getOrNull(which)
                    view!!.findViewById<TextView>(R.id.tv_work).text = workTypeBean?.workName
                    workCode = workTypeBean?.bizCode
                    refreshList()
                }
                builder.create().show()
            }
        })

        createObservable {
            ZpBiz.getSysDictList()
        }.bind(this, {
            val list = mutableListOf<DicBean>()
            list.addAll(it)
            val dicBean = DicBean()
            dicBean.dicValue = "全部"
            list.add(0, dicBean)
            view!!.findViewById<TextView>(R.id.tv_sys_dict).setOnClickListener {
                val builder = AlertDialog.Builder(activity)
                builder.setTitle("选择职业等级")
                builder.setItems(list.map { it.dicValue ?: "" }.toTypedArray()) { _, which ->
                    val dicBean = list.getOrNull(which)
                    view!!.findViewById<TextView>(R.id.tv_sys_dict).text = dicBean?.dicValue
                    // The grade picker works the same way as the work picker but sets
                    // trainGradeCode. Each pick triggers a refresh that applies both codes
                    // together.
                    trainGradeCode = dicBean?.bizCode
                    refreshList()
                }
                builder.create().show()
            }
        })

        recycleView.layoutManager = GridLayoutManager(activity, 2)
        recycleView.addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(outRect: Rect, itemPosition: Int, parent: RecyclerView) {
                // With two spans, odd positions fall in the right column. Position 3 gets 4dp on
                // the left and 8dp on the right. Position 2 gets the reverse. The two inner 4dp
                // margins add up to an 8dp gap between columns, which matches the outer edges.
                if (itemPosition % 2 != 0) {
                    // 右边
                    outRect.right = 8.dp2px()
                    outRect.left = 4.dp2px()
                } else {
                    // 左边
                    outRect.right = 4.dp2px()
                    outRect.left = 8.dp2px()
                }
                // Only positions 0 and 1 form the first row, so only they get a top margin. Every
                // cell gets a bottom margin, which spaces the rows 8dp apart.
                if (itemPosition < 2) {
                    outRect.top = 8.dp2px()
                }
                outRect.bottom = 8.dp2px()
            }
        })
        setAdaptBinder(ListBinder<ClassItemBean>(R.layout.adapt_class_item) { _, h, itemData ->
            val holder = h as BaseRecycleAdapt.ViewHolder // its containerView is non-null
            // Null names are turned into empty strings so the branches below can test emptiness
            // alone. For example, workName "A" with a null grade shows just "A". When both names
            // are empty, the fixed label "创业培训班" is shown.
            val workName = if (itemData.workName == null) "" else itemData.workName
            val gradeName = if (itemData.trainGradeName == null) "" else itemData.trainGradeName
            if (TextUtils.isEmpty(workName) && TextUtils.isEmpty(gradeName)) {
                holder.containerView.findViewById<TextView>(R.id.item_tv2).text = "创业培训班"
            } else if (!TextUtils.isEmpty(workName) && !TextUtils.isEmpty(gradeName)) {
                holder.containerView.findViewById<TextView>(R.id.item_tv2).text = "${workName}|${gradeName}"
            } else if (!TextUtils.isEmpty(workName) && TextUtils.isEmpty(gradeName)) {
                holder.containerView.findViewById<TextView>(R.id.item_tv2).text = workName
            } else {
                holder.containerView.findViewById<TextView>(R.id.item_tv2).text = gradeName
            }
            BitmapHelp.displayImage(itemData.classCover, holder.containerView.findViewById<RatioImageView>(R.id.item_pic), R.drawable.bg_place_holder, false, Global.radius)
            holder.containerView.findViewById<TextView>(R.id.item_tv1).text = itemData.trainClassName
            holder.containerView.findViewById<TextView>(R.id.item_tv3).text = itemData.nickName
            // joinStatus 3 and 4 each set both the label text and its background drawable.
            if (itemData.joinStatus == 3) {
                holder.containerView.findViewById<TextView>(R.id.item_tv4).text = "报名中"
                holder.containerView.findViewById<TextView>(R.id.item_tv4).setBackgroundResource(R.drawable.bg_zx_light_round)
            } else if (itemData.joinStatus == 4) {
                holder.containerView.findViewById<TextView>(R.id.item_tv4).text = "截止报名"
                holder.containerView.findViewById<TextView>(R.id.item_tv4).setBackgroundResource(R.drawable.bg_zx_black_round)
            } else {
                // A recycled row drops the last item's status.
                holder.containerView.findViewById<TextView>(R.id.item_tv4).text = ""
                holder.containerView.findViewById<TextView>(R.id.item_tv4).background = null
            }
        })
        setItemClick {
            // The tapped item's bizCode is passed to the detail screen as a string extra under the
            // key "ID".
            startActivity(Intent(context, ClassDetailActivity::class.java).putExtra("ID", it.bizCode.toString()))
        }
    }

    override fun loadList(page: Int) {
        // The progress indicator is dismissed in both the success and the error callback, so a
        // failed request does not leave it showing.
        showProgress()
        createObservable {
            // The second argument is always sent as an empty string. The last two arguments carry
            // the current filter codes.
            ZpBiz.getClassList(page, "", workCode ?: "", trainGradeCode ?: "")
        }.bind(this, {
            showList(it)
            dismissProgress()
        }, {
            dismissProgress()
        })
    }
}
