/*
 * Gives the two references a slide offset is measured from, each with its string key.
 */
package io.bidmachine.rendering.model.animation.effect

import io.bidmachine.util.KeyHolder

enum class AnimationBase(
    override val key: String
) : KeyHolder {
    Self("self"),
    Screen("screen");

    companion object
}
