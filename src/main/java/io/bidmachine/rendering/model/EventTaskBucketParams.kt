/*
 * Holds parameters for a bucket of event tasks. By default it runs in parallel mode, has empty
 * state-group and task lists, and has a blank timing string.
 */
package io.bidmachine.rendering.model

class EventTaskBucketParams(
    val executionMode: ExecutionMode = ExecutionMode.Parallel,
    val stateGroups: List<String> = emptyList(),
    val beforeEventTaskParamsList: List<EventTaskParams> = emptyList(),
    val eventTaskParamsList: List<EventTaskParams> = emptyList(),
    val afterEventTaskParamsList: List<EventTaskParams> = emptyList(),
    val animationTimingRaw: String = ""
)
