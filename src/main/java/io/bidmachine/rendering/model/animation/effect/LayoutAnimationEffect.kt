/*
 * Marks a layout-only change: it reports no appearance effect, keeps the no-op state hooks and
 * returns no animator.
 */
package io.bidmachine.rendering.model.animation.effect

import android.animation.Animator
import android.view.View

class LayoutAnimationEffect : AnimationEffect {
    override fun affectsAppearance(): Boolean =
        false

    override fun affectsLayout(): Boolean =
        true

    override fun createAnimator(
        view: View,
        appearing: Boolean
    ): Animator? =
        null
}
