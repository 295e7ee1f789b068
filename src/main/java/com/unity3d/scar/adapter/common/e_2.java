package com.unity3d.scar.adapter.common;

import android.content.Context;

import adinfo.AdPlacementInfo;

import com.unity3d.services.ads.gmascar.handlers.ScarBannerAdHandler;
import com.unity3d.services.ads.gmascar.handlers.ScarInterstitialAdHandler;
import com.unity3d.services.ads.gmascar.handlers.ScarRewardedAdHandler;
import com.unity3d.services.banners.BannerView;

/**
 * Used for loading all different ad types for Ad Formats.
 */
public interface e_2 {
    /**
     * Load rewarded ad.
     *
     * @param context            Context from application.
     * @param placementId        Placement info for ad.
     * @param rewardedAdCallback Rewarded ad callback.
     */
    void a(Context context, AdPlacementInfo placementId, ScarRewardedAdHandler rewardedAdCallback);

    /**
     * Load banner ad.
     *
     * @param context            Context from application.
     * @param bannerView         View to set Ad on.
     * @param placementId        Placement info for ad.
     * @param width              Width for ad.
     * @param height             Height for ad.
     * @param bannerAdCallback Banner ad callback.
     */
    void b(Context context, BannerView bannerView, AdPlacementInfo placementId, int width, int height, ScarBannerAdHandler bannerAdCallback);

    /**
     * Load interstitial ad.
     *
     * @param context              Context from application.
     * @param placementId          Placement info for ad.
     * @param interstitialAdCallback Interstitial ad callback.
     */
    void c(Context context, AdPlacementInfo placementId, ScarInterstitialAdHandler interstitialAdCallback);
}
