/*
 * Pairs a success flag with an optional SystemComponent; the shared SUCCESS and FAILURE constants
 * carry no component.
 */
package io.bidmachine.util

internal class ProcessUrlResult(val success: Boolean, val result: SystemComponent?) {
    companion object {
        val SUCCESS: ProcessUrlResult = ProcessUrlResult(true, null)
        val FAILURE: ProcessUrlResult = ProcessUrlResult(false, null)
    }
}
