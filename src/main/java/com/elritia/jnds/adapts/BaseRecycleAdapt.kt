/*
 * Base adapter over a fixed list. onCreateViewHolder wraps the subclass's createItem view in a
 * ViewHolder, and onBindViewHolder looks up the item, attaches the click callback and then calls
 * bindView, so subclasses supply only view creation and binding.
 */
package com.elritia.jnds.adapts

import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import kotlinx.android.extensions.LayoutContainer

abstract class BaseRecycleAdapt<T>(list: List<T>) : RecyclerView.Adapter<BaseRecycleAdapt.ViewHolder>() {

    protected val list: List<T> = list

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(createItem(parent, viewType))
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // An index outside the list gives a null item, so that row gets no click listener and no
        // binding.
        getItem(position)?.let { t ->
            holder.containerView?.setOnClickListener {
                itemClickCall?.invoke(position, t)
            }

            // Errors from bindView are printed, not rethrown, so one failing row is left as far as
            // it got instead of stopping the whole list.
            try {
                bindView(position, holder, t)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    override fun getItemCount(): Int = list.size

    class ViewHolder(override val containerView: View) : RecyclerView.ViewHolder(containerView), LayoutContainer

    protected abstract fun createItem(parent: ViewGroup, viewType: Int): View

    protected abstract fun bindView(position: Int, holder: LayoutContainer, record: T)

    protected var itemClickCall: ((Int,T) -> Unit)? = null
    fun setItemClick(click: ((Int,T) -> Unit)) {
        itemClickCall = click
    }

    open fun getItem(position: Int): T? {
        return list.getOrNull(position)
    }
}
