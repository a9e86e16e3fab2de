/*
 * Supplies empty default callbacks, so callers override only the outcomes they need.
 */
package com.elritia.jnds.utils

import android.graphics.Bitmap

open class BitmapListener {
    open fun onSuccess(url: String?, bitmap: Bitmap) {}
    open fun onError(url: String?) {}
}
