/*
 * Bundles one timing with the list of effects that are animated together.
 */
package io.bidmachine.rendering.model.animation

import io.bidmachine.rendering.model.animation.effect.AnimationEffect
import java.util.ArrayList

class AnimationParams(
    val animationTiming: AnimationTiming,
    val animationEffectList: ArrayList<AnimationEffect>
)
