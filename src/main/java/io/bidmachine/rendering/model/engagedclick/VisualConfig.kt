/*
 * Holds visual-diff settings; for example, VisualConfig(0.0, 2.0, -1) keeps ratio 2.0 but yields
 * threshold 0.12 and size 128.
 */
package io.bidmachine.rendering.model.engagedclick

internal class VisualConfig(
    diffThreshold: Double,
    ambientRatio: Double,
    size: Int,
) {

    // Non-positive values fall back to the defaults
    val size: Int = if (size > 0) size else 128
    val diffThreshold: Double = if (diffThreshold > 0) diffThreshold else 0.12
    val ambientRatio: Double = if (ambientRatio > 0) ambientRatio else 1.3

    companion object
}
