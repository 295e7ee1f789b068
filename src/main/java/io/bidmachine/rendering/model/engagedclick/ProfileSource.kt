/*
 * Sources a creative profile can come from, each with its string value.
 */
package io.bidmachine.rendering.model.engagedclick

internal enum class ProfileSource(val value: String) {
    BID_ATTR_13("bid_attr_13"),
    ADM_HINT("adm_hint"),
    NONE("none")
}
