package io.bidmachine.util

/**
 * Where value lies between min and max, as a fraction: min gives 0, max gives 1.
 */
internal fun normalize(value: Float, max: Float, min: Float): Float = (value - min) / (max - min)
