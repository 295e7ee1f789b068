/*
 * Gives the four slide directions, each tied to the string key that identifies it.
 */
package io.bidmachine.rendering.model.animation.effect

import io.bidmachine.util.KeyHolder

enum class AnimationDirection(
    override val key: String
) : KeyHolder {
    Left("left"),
    Right("right"),
    Up("up"),
    Down("down");

    companion object
}
