/*
 * Pairs the easing curve with the duration value of an animation.
 */
package io.bidmachine.rendering.model.animation

import io.bidmachine.rendering.model.animation.easing.AnimationEasing

class AnimationTiming(
    val easing: AnimationEasing,
    val duration: Long
)
