/*
 * Maps a color's alpha onto 0..1; alpha 128 gives about 0.502.
 */
package io.bidmachine.util

import android.graphics.Color

internal fun Int.alphaFraction(): Float = normalize(Color.alpha(this).toFloat(), 255f, 0f)
