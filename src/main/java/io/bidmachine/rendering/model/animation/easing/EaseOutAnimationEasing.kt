/*
 * Maps ease-out to the platform's decelerating interpolator and creates a new instance on each
 * call.
 */
package io.bidmachine.rendering.model.animation.easing

import android.animation.TimeInterpolator
import android.view.animation.DecelerateInterpolator

class EaseOutAnimationEasing : AnimationEasing {
    override fun createInterpolator(): TimeInterpolator {
        return DecelerateInterpolator()
    }
}
