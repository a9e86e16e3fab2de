/*
 * Adapter that hands layout choice and binding to a ListBinder: getItemViewType asks typeBinder
 * for a layout id per item, createItem inflates that id, and bindView forwards to binder, so
 * viewBinder must be set before the list is shown.
 */
package com.elritia.jnds.adapts

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Space

import com.elritia.jnds.beans.ListBinder

import kotlinx.android.extensions.LayoutContainer

class AnyListAdapt<T>(list: List<T>) : BaseRecycleAdapt<T>(list) {

    lateinit var viewBinder: ListBinder<T>

    override fun createItem(parent: ViewGroup, viewType: Int): View {
        if (viewType == 0) {
            return Space(parent.context)
        }
        // the view type is the layout resource id
        return LayoutInflater.from(parent.context).inflate(viewType, parent, false)
    }

    override fun getItemViewType(position: Int): Int {
        // A null item, a null typeBinder or a null result all give 0, which createItem turns into
        // an empty Space.
        return getItem(position)?.let { viewBinder.typeBinder?.invoke(it) } ?: 0
    }

    override fun bindView(position: Int, holder: LayoutContainer, record: T) {
        viewBinder.binder.invoke(position, holder, record)
    }
}
