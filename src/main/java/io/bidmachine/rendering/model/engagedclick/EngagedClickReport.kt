/*
 * Bundles one engaged-click outcome: the action, the creative profile and its source, two nullable
 * diff values and the interaction duration.
 */
package io.bidmachine.rendering.model.engagedclick

internal class EngagedClickReport(
    val action: EngagedClickAction,
    val profile: CreativeProfile,
    val source: ProfileSource,
    val diffScore: Double?,
    val ambientDiff: Double?,
    val interactionDurationMs: Long,
) {

    /**
     * Prints every field as a labelled pair, so a null diffScore or ambientDiff appears as the
     * text null.
     */
    override fun toString(): String {
        return "engagedClickAction - $action, " +
                "profile - $profile, " +
                "source - $source, " +
                "diffScore - $diffScore, " +
                "ambientDiff - $ambientDiff, " +
                "interactionDurationMs - $interactionDurationMs"
    }

}
