/*
 * Implements ListValidator by branching on kind, yet all four branches, including else for any
 * kind other than 0 to 2, apply the same size rule.
 */
package com.yandex.div2

import com.yandex.div.internal.parser.ListValidator

// Non-empty list checks of several div parsers, selected by kind.
class ListSizeValidator(val kind: Int): ListValidator<Any> {

    override fun isValid(value: List<Any>): Boolean {
        when (this.kind) {
            0 -> {
               val expression = DivTextJsonParser.a
               // Example: a list of size 0 returns false, while a size of 1 or more returns true.
               return value.size >= 1
            }
            1 -> {
               val expression = DivTriggerJsonParser.a
               return value.size >= 1
            }
            2 -> {
               val expression = DivVideoJsonParser.a
               return value.size >= 1
            }
            else -> {
               val expression = DivVideoJsonParser.a
               return value.size >= 1
            }
        }
    }
}
