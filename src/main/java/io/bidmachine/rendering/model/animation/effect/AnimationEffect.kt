/*
 * Defines one animated effect; the state hooks default to doing nothing, so an effect overrides
 * only what it changes, and createAnimator may return null.
 */
package io.bidmachine.rendering.model.animation.effect

import android.animation.Animator
import android.view.View

interface AnimationEffect {
    fun affectsAppearance(): Boolean

    fun affectsLayout(): Boolean

    fun captureState(view: View) {}
    fun restoreState(view: View) {}

    fun applyInitialState(
        view: View,
        appearing: Boolean
    ) {}

    fun createAnimator(
        view: View,
        appearing: Boolean
    ): Animator?
}
