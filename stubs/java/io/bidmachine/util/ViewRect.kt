// Stands in for BidMachine's View.getScreenRect() extension in io.bidmachine.util (BidMachine is not a dependency).
package io.bidmachine.util

import android.graphics.Rect
import android.view.View

/**
 * The view's bounds in screen coordinates.
 */
internal fun View.getScreenRect(): Rect {
    val location = IntArray(2)
    getLocationOnScreen(location)
    return Rect(location[0], location[1], location[0] + width, location[1] + height)
}
