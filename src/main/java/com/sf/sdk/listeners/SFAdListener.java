package com.sf.sdk.listeners;

import com.sf.sdk.ads.SFAd;
import com.sf.sdk.ads.SFAdError;
import com.sf.sdk.ads.SFAdReward;

/**
 * Every callback has an empty default body, so implementers override only the events they care
 * about. A callback added here with a default body leaves existing implementations compiling
 * unchanged. Load-side callbacks identify the ad by type and unit id strings, while callbacks
 * after a successful load receive the SFAd itself.
 */
public interface SFAdListener {
    /**
     * An ad is being requested for a given ad type and ad unit.
     *
     * @param adType   The type of ad being requested
     * @param adUnitId The id of the ad unit being requested
     */
    default void onAdRequest(String adType, String adUnitId) {
    }

    /**
     * Failed to load an ad for the given ad type and ad unit.
     *
     * @param adType   The type of ad that failed to load.
     * @param adUnitId The id of the ad unit that failed to load.
     * @param error    The {@code SFAdError} object containing error details.
     */
    default void onAdLoadFailed(String adType, String adUnitId, SFAdError error) {
    }

    /**
     * The ad round was exhausted for a given ad type.
     *
     * @param adType The type of ad whose round was exhausted
     */
    default void onAdRoundExhausted(String adType) {
    }

    /**
     * Respective ad was loaded.
     *
     * @param ad An {@link SFAd} that did finish load.
     */
    default void onAdLoaded(SFAd ad) {
    }

    /**
     * Respective ad was clicked.
     *
     * @param ad An {@link SFAd} that was clicked.
     */
    default void onAdClicked(SFAd ad) {
    }

    /**
     * Respective ad was displayed.
     *
     * @param ad An {@link SFAd} that was displayed.
     */
    default void onAdDisplayed(SFAd ad) {
    }

    /**
     * Respective ad has failed to display.
     *
     * @param ad    The ad that failed to display.
     * @param error The {@link SFAdError} object containing error details.
     */
    default void onAdDisplayFailed(SFAd ad, SFAdError error) {
    }

    /**
     * Respective ad was dismissed.
     *
     * @param ad An {@link SFAd} that was dismissed.
     */
    default void onAdDismissed(SFAd ad) {
    }

    /**
     * The user was rewarded for the ad.
     *
     * @param ad     The ad the reward belongs to.
     * @param reward Reward received for the ad
     */
    default void onUserRewarded(SFAd ad, SFAdReward reward) {
    }

    /**
     * Respective ad was expanded.
     * @param ad the {@link SFAd} that the callback is being invoked for.
     */
    default void onAdExpanded(SFAd ad) {}

    /**
     * Respective ad was collapsed.
     * @param ad the {@link SFAd} that the callback is being invoked for.
     */
    default void onAdCollapsed(SFAd ad) {}
}
