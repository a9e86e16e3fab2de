/*
 * Callback for a selection that receives the chosen view, its possibly null text and its index.
 */
package com.elritia.jnds.views

import android.view.View

interface ISelect {
    fun onSelect(view: View, text: String?, index: Int)
}
