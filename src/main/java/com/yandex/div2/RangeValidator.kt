/*
 * Implements ValueValidator by branching on kind: each branch casts the untyped value to the type
 * that kind expects, Long, Double or String, and returns whether it meets one bound or pattern.
 * Kinds 0 to 28 have their own branches, and any other kind falls to else. Most Long branches only
 * demand a non-negative value. A few kinds narrow that to a half-open range or to strict
 * positivity, and others require a closed Double interval, a non-empty string or an identifier
 * pattern.
 */
package com.yandex.div2

import com.yandex.div.internal.parser.ValueValidator
import com.yandex.div.internal.parser.doesMatch

// Value checks of several div parsers, selected by kind.
class RangeValidator(val kind: Int): ValueValidator<Any> {

    override fun isValid(value: Any): Boolean {
        when (this.kind) {
            0 -> {
                // The cast throws ClassCastException when value is not a Long, so a caller must
                // pass the type matching kind; a mismatch never yields false.
                value as kotlin.Long
                val expression = DivDisappearActionJsonParser.a
                return value >= 0L
            }
            1 -> {
                value as kotlin.Long
                val expression = DivDisappearActionJsonParser.a
                return value >= 0L
            }
            2 -> {
                value as kotlin.Long
                val expression = DivDisappearActionJsonParser.a
                // Half-open range 0 to 99: for example 99 passes while 100 fails, unlike kinds 0
                // and 1, which have no upper bound.
                return value >= 0L && value < 100L
            }
            3 -> {
                value as kotlin.Long
                val expression = DivEdgeInsetsJsonParser.a
                return value >= 0L
            }
            4 -> {
                value as kotlin.Long
                val expression = DivEdgeInsetsJsonParser.a
                return value >= 0L
            }
            5 -> {
                value as kotlin.Long
                val expression = DivEdgeInsetsJsonParser.a
                return value >= 0L
            }
            6 -> {
                value as kotlin.Long
                val expression = DivEdgeInsetsJsonParser.a
                return value >= 0L
            }
            7 -> {
                value as kotlin.Long
                val expression = DivEdgeInsetsJsonParser.a
                return value >= 0L
            }
            8 -> {
                value as kotlin.Long
                val expression = DivEdgeInsetsJsonParser.a
                return value >= 0L
            }
            9 -> {
                value as kotlin.Double
                val expression = DivFadeTransitionJsonParser.a
                // Closed interval 0.0 to 1.0: both ends pass and 1.5 fails. NaN also fails,
                // because every comparison with NaN is false.
                return value >= 0.0 && value <= 1.0
            }
            10 -> {
                value as kotlin.Long
                val expression = DivFadeTransitionJsonParser.a
                return value >= 0L
            }
            11 -> {
                value as kotlin.Long
                val expression = DivFadeTransitionJsonParser.a
                return value >= 0L
            }
            12 -> {
                value as kotlin.Long
                val expression = DivFixedCountJsonParser.a
                return value >= 0L
            }
            13 -> {
                value as kotlin.String
                val expression = DivFixedLengthInputMaskPatternElementJsonParser.a
                // Requires at least one character, so a string of length 0 returns false.
                return value.length >= 1
            }
            14 -> {
                value as kotlin.String
                val expression = DivFixedLengthInputMaskPatternElementJsonParser.a
                return value.length >= 1
            }
            15 -> {
                value as kotlin.Long
                val expression = DivFixedSizeJsonParser.a
                return value >= 0L
            }
            16 -> {
                value as kotlin.String
                val expression = DivFunctionJsonParser.a
                // The anchored pattern needs a letter or underscore first, then only letters,
                // digits or underscores; for example _tmp1 passes while 1abc and a-b fail. The
                // backslash keeps Kotlin from treating the dollar sign as a string template.
                return value.doesMatch("^[a-zA-Z_][a-zA-Z0-9_]*\$")
            }
            17 -> {
                value as kotlin.Double
                val expression = DivGalleryJsonParser.a
                // Kinds 17, 24 and 27 share the closed 0.0 to 1.0 interval of kind 9.
                return value >= 0.0 && value <= 1.0
            }
            18 -> {
                value as kotlin.Long
                val expression = DivGalleryJsonParser.a
                // Strictly positive, unlike the neighbouring Long kinds: 0 fails here and 1
                // passes.
                return value > 0L
            }
            19 -> {
                value as kotlin.Long
                val expression = DivGalleryJsonParser.a
                return value >= 0L
            }
            20 -> {
                value as kotlin.Long
                val expression = DivGalleryJsonParser.a
                return value >= 0L
            }
            21 -> {
                value as kotlin.Long
                val expression = DivGalleryJsonParser.a
                return value >= 0L
            }
            22 -> {
                value as kotlin.Long
                val expression = DivGalleryJsonParser.a
                return value >= 0L
            }
            23 -> {
                value as kotlin.Long
                val expression = DivGalleryJsonParser.a
                return value >= 0L
            }
            24 -> {
                value as kotlin.Double
                val expression = DivGifImageJsonParser.a
                return value >= 0.0 && value <= 1.0
            }
            25 -> {
                value as kotlin.Long
                val expression = DivGifImageJsonParser.a
                return value >= 0L
            }
            26 -> {
                value as kotlin.Long
                val expression = DivGifImageJsonParser.a
                return value >= 0L
            }
            27 -> {
                value as kotlin.Double
                val expression = DivGridJsonParser.a
                return value >= 0.0 && value <= 1.0
            }
            28 -> {
                value as kotlin.Long
                val expression = DivGridJsonParser.a
                return value >= 0L
            }
            else -> {
                // Reached for any kind outside 0 to 28, negative kinds included, and applies the
                // non-negative Long rule with the same cast precondition.
                value as kotlin.Long
                val expression = DivGridJsonParser.a
                return value >= 0L
            }
        }
    }
}
