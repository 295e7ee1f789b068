package com.sf.sdk.listeners;

import com.sf.sdk.ads.SFAd;
import com.sf.sdk.ads.SFAdError;
import com.sf.sdk.ads.SFAdReward;

/**
 * Use {@link SFAdListener} instead.
 */
@Deprecated
public class SFSimpleAdListener implements SFAdListener {

    /**
     * An ad is being requested for a given ad type and ad unit.
     *
     * @param adType   The type of ad being requested
     * @param adUnitId The id of the ad unit being requested
     */
    @Override
    public void onAdRequest(String adType, String adUnitId) {
    }

    /**
     * Failed to load an ad for the given ad type and ad unit.
     *
     * @param adType   The type of ad that failed to load.
     * @param adUnitId The id of the ad unit that failed to load.
     * @param error    The {@code SFAdError} object containing error details.
     */
    @Override
    public void onAdLoadFailed(String adType, String adUnitId, SFAdError error) {
    }

    /**
     * The ad round was exhausted for a given ad type.
     *
     * @param adType The type of ad whose round was exhausted
     */
    @Override
    public void onAdRoundExhausted(String adType) {

    }

    /**
     * Respective ad was loaded.
     *
     * @param ad An {@link SFAd} that did finish load.
     */
    @Override
    public void onAdLoaded(SFAd ad) {

    }

    /**
     * Respective ad was clicked.
     *
     * @param ad An {@link SFAd} that was clicked.
     */
    @Override
    public void onAdClicked(SFAd ad) {

    }

    /**
     * Respective ad was displayed.
     *
     * @param ad An {@link SFAd} that was displayed.
     */
    @Override
    public void onAdDisplayed(SFAd ad) {

    }

    /**
     * Respective ad has failed to display.
     *
     * @param ad    The ad that failed to display.
     * @param error The {@link SFAdError} object containing error details.
     */
    @Override
    public void onAdDisplayFailed(SFAd ad, SFAdError error) {

    }

    /**
     * Respective ad was dismissed.
     *
     * @param ad An {@link SFAd} that was dismissed.
     */
    @Override
    public void onAdDismissed(SFAd ad) {

    }

    /**
     * The user was rewarded for the ad.
     *
     * @param ad     The ad the reward belongs to.
     * @param reward Reward received for the ad
     */
    @Override
    public void onUserRewarded(SFAd ad, SFAdReward reward) {

    }

    /**
     * Respective ad was expanded. The empty body matches the interface default, so subclasses that
     * override only some callbacks get a no-op here, just as they would implementing SFAdListener
     * directly.
     */
    @Override
    public void onAdExpanded(SFAd ad) {
    }

    /**
     * Respective ad was collapsed. Like every override in this class, it does nothing. Removing it
     * would leave behaviour the same, because the interface default is also empty.
     */
    @Override
    public void onAdCollapsed(SFAd ad) {
    }
}
