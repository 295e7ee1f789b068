// Stands in for BidMachine's io.bidmachine.rendering.model.engagedclick.CreativeProfile (BidMachine is not a dependency).
package io.bidmachine.rendering.model.engagedclick

/**
 * What kind of creative an ad's markup looks like.
 */
internal enum class CreativeProfile {
    REGULAR,
    LIKELY_PLAYABLE,
    INTERACTIVE_HTML
}
