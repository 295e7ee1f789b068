/*
 * Pairs a creative profile with where it came from; DEFAULT is REGULAR with source NONE.
 */
package io.bidmachine.rendering.model.engagedclick

internal class CreativeProfileInfo(
    val profile: CreativeProfile,
    val source: ProfileSource,
) {
    companion object {
        val DEFAULT: CreativeProfileInfo = CreativeProfileInfo(CreativeProfile.REGULAR, ProfileSource.NONE)
    }
}
