// Stands in for BidMachine's io.bidmachine.rendering.model.animation.easing.AnimationEasing (BidMachine is not a dependency).
package io.bidmachine.rendering.model.animation.easing

import android.animation.TimeInterpolator

interface AnimationEasing {
    fun createInterpolator(): TimeInterpolator
}
