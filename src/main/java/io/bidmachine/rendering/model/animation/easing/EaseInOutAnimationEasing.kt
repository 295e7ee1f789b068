/*
 * Maps ease-in-out to an interpolator that speeds up and then slows down, returning a fresh
 * instance per call.
 */
package io.bidmachine.rendering.model.animation.easing

import android.animation.TimeInterpolator
import android.view.animation.AccelerateDecelerateInterpolator

class EaseInOutAnimationEasing : AnimationEasing {
    override fun createInterpolator(): TimeInterpolator {
        return AccelerateDecelerateInterpolator()
    }
}
