/*
 * Two execution modes, each exposing a lowercase key through KeyHolder.
 */
package io.bidmachine.rendering.model

import io.bidmachine.util.KeyHolder

enum class ExecutionMode(override val key: String) : KeyHolder {
    Parallel("parallel"),
    Sequence("sequence");

    companion object
}
