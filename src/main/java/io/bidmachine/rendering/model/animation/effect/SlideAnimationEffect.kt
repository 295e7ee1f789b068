/*
 * Slides a view along one axis by changing its translation, sizing the offset either by the view
 * itself or by its distance to the screen edge. captureState must run first, since the saved
 * translation is the base for both the start position from applyInitialState and the end value
 * from createAnimator. An appearing view runs from an offset back to the saved translation. A
 * disappearing view runs from the saved translation to an offset on the side it leaves towards.
 */
package io.bidmachine.rendering.model.animation.effect

import android.animation.Animator
import android.animation.ObjectAnimator
import android.view.View
import io.bidmachine.rendering.utils.findRootView
import io.bidmachine.util.getScreenRect

class SlideAnimationEffect(
    private val animationDirection: AnimationDirection,
    private val animationBase: AnimationBase
) : AnimationEffect {

    /**
     * These are the translations captured before animating; both stay 0 if captureState was not
     * called.
     */
    private var savedTranslationX: Float = 0F
    private var savedTranslationY: Float = 0F

    override fun affectsAppearance(): Boolean =
        true

    override fun affectsLayout(): Boolean =
        true

    override fun captureState(view: View) {
        savedTranslationX = view.translationX
        savedTranslationY = view.translationY
    }

    override fun restoreState(view: View) {
        // Only the axis of the slide direction is reset, and the other axis keeps its current
        // value.
        when (animationDirection) {
            AnimationDirection.Left,
            AnimationDirection.Right -> view.translationX = savedTranslationX
            AnimationDirection.Up,
            AnimationDirection.Down -> view.translationY = savedTranslationY
        }
    }

    // An appearing view starts on the side opposite to the slide direction.
    override fun applyInitialState(
        view: View,
        appearing: Boolean
    ) {
        when (animationDirection) {
            // With the Screen base, a root width of 1080 and a screen left of 100 give an offset
            // of 980, which shifts the view right by 980; without a root view the view's own width
            // is used. A disappearing view adds 0 and starts at its saved translation.
            AnimationDirection.Left -> view.translationX =
                savedTranslationX + when (appearing) {
                    true -> when (animationBase) {
                        AnimationBase.Self -> view.width.toFloat()
                        AnimationBase.Screen -> view.findRootView()?.width?.minus(
                            view.getScreenRect().left
                        )?.toFloat() ?: view.width.toFloat()
                    }
                    else -> 0F
                }
            AnimationDirection.Right -> view.translationX =
                savedTranslationX + when (appearing) {
                    true -> when (animationBase) {
                        AnimationBase.Self -> -view.width.toFloat()
                        // With a width of 300 and a screen left of 100, the offset is -400, which
                        // moves the view's right edge to the screen's left edge; this branch needs
                        // no root view.
                        AnimationBase.Screen -> -view.width - view.getScreenRect().left.toFloat()
                    }
                    else -> 0F
                }
            // The view starts below its place, by its height or by the root height minus its
            // screen top.
            AnimationDirection.Up -> view.translationY =
                savedTranslationY + when (appearing) {
                    true -> when (animationBase) {
                        AnimationBase.Self -> view.height.toFloat()
                        AnimationBase.Screen -> view.findRootView()?.height?.minus(
                            view.getScreenRect().top
                        )?.toFloat() ?: view.height.toFloat()
                    }
                    else -> 0F
                }
            // The view starts above its place, by its height, or with the Screen base by its
            // height plus its screen top.
            AnimationDirection.Down -> view.translationY =
                savedTranslationY + when (appearing) {
                    true -> when (animationBase) {
                        AnimationBase.Self -> -view.height.toFloat()
                        AnimationBase.Screen -> -view.height - view.getScreenRect().top.toFloat()
                    }
                    else -> 0F
                }
        }
    }

    /**
     * An appearing view targets the saved translation exactly. A disappearing view targets the
     * offset that the opposite direction starts from: Left leaves by -width, and Right enters from
     * -width.
     */
    override fun createAnimator(
        view: View,
        appearing: Boolean
    ): Animator? =
        when (animationDirection) {
            // With a single target value, the animator starts from the current translation, which
            // applyInitialState has set.
            AnimationDirection.Left ->
                ObjectAnimator.ofFloat(
                    view,
                    View.TRANSLATION_X,
                    savedTranslationX + if (appearing) 0F else when (animationBase) {
                        AnimationBase.Self -> -view.width.toFloat()
                        AnimationBase.Screen -> -view.width - view.getScreenRect().left.toFloat()
                    }
                )
            AnimationDirection.Right ->
                ObjectAnimator.ofFloat(
                    view,
                    View.TRANSLATION_X,
                    savedTranslationX + if (appearing) 0F else when (animationBase) {
                        AnimationBase.Self -> view.width.toFloat()
                        AnimationBase.Screen -> view.findRootView()?.width?.minus(
                            view.getScreenRect().left
                        )?.toFloat() ?: view.width.toFloat()
                    }
                )
            AnimationDirection.Up ->
                ObjectAnimator.ofFloat(
                    view,
                    View.TRANSLATION_Y,
                    savedTranslationY + if (appearing) 0F else when (animationBase) {
                        AnimationBase.Self -> -view.height.toFloat()
                        AnimationBase.Screen -> -view.height - view.getScreenRect().top.toFloat()
                    }
                )
            AnimationDirection.Down ->
                ObjectAnimator.ofFloat(
                    view,
                    View.TRANSLATION_Y,
                    savedTranslationY + if (appearing) 0F else when (animationBase) {
                        AnimationBase.Self -> view.height.toFloat()
                        AnimationBase.Screen -> view.findRootView()?.height?.minus(
                            view.getScreenRect().top
                        )?.toFloat() ?: view.height.toFloat()
                    }
                )
        }
}
