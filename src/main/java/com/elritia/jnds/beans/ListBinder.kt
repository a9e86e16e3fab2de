/*
 * Pairs an optional item-to-Int chooser with a bind callback; the secondary constructor returns
 * the same layout for every item.
 */
package com.elritia.jnds.beans

import kotlinx.android.extensions.LayoutContainer

class ListBinder<T>(var typeBinder: ((T) -> Int)? = null, val binder: (Int, LayoutContainer, T) -> Unit) {
    constructor(layout: Int, binder: (Int, LayoutContainer, T) -> Unit) :
            this({ layout }, binder)
}
