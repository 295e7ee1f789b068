package com.moloco.sdk.publisher

/** This sealed class defines the available banner ad sizes that can be displayed within a given view. */
public sealed class BannerAdSize {
    /** The Standard banner size. */
    public object Standard : BannerAdSize()

    /** The Tablet banner size. */
    public object Tablet : BannerAdSize()

    /** The MREC ad size. */
    public object MREC : BannerAdSize()

    /**
     * An InLine adaptive ad size. The banner width may optionally be passed via the [availableWidth] parameter.
     */
    public data class InlineAdaptive(public val availableWidth: Int? = null) : BannerAdSize()

    /**
     * An Anchored adaptive ad size. The banner width may optionally be passed via the [availableWidth] parameter.
     */
    public data class AnchoredAdaptive(public val availableWidth: Int? = null) : BannerAdSize()
}
