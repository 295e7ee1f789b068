/*
 * Fades a view in to its captured alpha or out to zero, and restoreState puts that alpha back.
 */
package io.bidmachine.rendering.model.animation.effect

import android.animation.Animator
import android.animation.ObjectAnimator
import android.view.View

class FadeAnimationEffect : AnimationEffect {
    /**
     * Holds the alpha read by captureState; it stays 1 if capture never ran, so a fade-in then
     * ends fully opaque.
     */
    private var alpha: Float = 1F

    override fun affectsAppearance(): Boolean =
        true

    override fun affectsLayout(): Boolean =
        false

    override fun captureState(view: View) {
        alpha = view.alpha
    }

    override fun restoreState(view: View) {
        view.alpha = alpha
    }

    override fun applyInitialState(
        view: View,
        appearing: Boolean
    ) {
        // When disappearing, the view starts from the captured alpha and fades to zero.
        view.alpha = if (appearing) 0F else alpha
    }

    /**
     * With a single target value, the animator starts from the view's current alpha, which
     * applyInitialState has set.
     */
    override fun createAnimator(
        view: View,
        appearing: Boolean
    ): Animator =
        ObjectAnimator.ofFloat(
            view,
            View.ALPHA,
            if (appearing) alpha else 0F
        )
}
