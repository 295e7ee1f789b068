package com.sf.sdk.ads;

/**
 * An ad handed to the {@link com.sf.sdk.listeners.SFAdListener} callbacks after a successful load:
 * which unit, format and platform it came from, and where it is shown.
 */
public interface SFAd {

    String getAdUnitId();

    /**
     * @return one of the {@link SFAdFormat} values
     */
    String getAdFormat();

    /**
     * @return one of the {@link SFAdPlatform} values
     */
    String getPlatform();

    /**
     * @return the network that filled the ad
     */
    String getNetworkName();

    String getPlacement();

    /**
     * @return the waterfall the ad unit belongs to
     */
    String getWaterfall();

}
