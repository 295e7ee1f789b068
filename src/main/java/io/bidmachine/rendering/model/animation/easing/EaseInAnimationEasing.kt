/*
 * Maps ease-in to the platform's accelerating interpolator and creates a new instance on each
 * call.
 */
package io.bidmachine.rendering.model.animation.easing

import android.animation.TimeInterpolator
import android.view.animation.AccelerateInterpolator

class EaseInAnimationEasing : AnimationEasing {
    override fun createInterpolator(): TimeInterpolator {
        return AccelerateInterpolator()
    }
}
