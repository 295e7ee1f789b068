// Stands in for BidMachine's View.findRootView() extension in io.bidmachine.rendering.utils (BidMachine is not a dependency).
package io.bidmachine.rendering.utils

import android.view.View

/**
 * The topmost view of the hierarchy the view is in.
 */
internal fun View.findRootView(): View? = rootView
