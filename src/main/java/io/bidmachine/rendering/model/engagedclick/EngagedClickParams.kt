/*
 * Holds engaged-click settings: interaction duration, optional visual thresholds, creative profile
 * info, an enabled flag and a tracking object.
 */
package io.bidmachine.rendering.model.engagedclick

import io.bidmachine.EngagedClickTrackingObjectImpl

internal class EngagedClickParams(
    val interactionDurationMs: Long,
    val visualConfig: VisualConfig?,
    val creativeProfileInfo: CreativeProfileInfo,
    trackingObject: EngagedClickTrackingObjectImpl?,
    val enabled: Boolean,
) {

    /**
     * Keeps the Impl argument but exposes it only as EngagedClickTrackingObject.
     */
    val trackingObject: EngagedClickTrackingObject? = trackingObject
}
