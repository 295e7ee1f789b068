/*
 * Maps linear easing to a constant-rate interpolator and builds a new instance on every call.
 */
package io.bidmachine.rendering.model.animation.easing

import android.animation.TimeInterpolator
import android.view.animation.LinearInterpolator

class LinearAnimationEasing : AnimationEasing {
    override fun createInterpolator(): TimeInterpolator {
        return LinearInterpolator()
    }
}
