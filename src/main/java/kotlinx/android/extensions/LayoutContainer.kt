/*
 * Stand-in for Kotlin Android Extensions' LayoutContainer, taking the place of the runtime's
 * copy: the same interface, but its containerView is the non-null view of a list row, as the
 * adapters' binders use it (holder.containerView.findViewById(...)). Kotlin, since the row
 * holders override it as a property. Not the vendor's code.
 */
package kotlinx.android.extensions

import android.view.View

interface LayoutContainer {
    val containerView: View
}
