/*
 * Holds an immutable set of ad unit ID strings, assembled through the nested Builder and read back
 * through getters. There are high and low variants for app-open, interstitial and rewarded units,
 * and a single ID each for banner and native. Nothing here checks the IDs, so any ID never set
 * reads back as null.
 */
package com.sf.sdk.data;

@SuppressWarnings("CanBeFinal")
public final class SFAdUnitsConfig {
    /**
     * Mutable staging area for the IDs. Each setter overwrites the previous value and returns the
     * same Builder for chaining. A value passed as null simply leaves that ID null.
     */
    public static final class Builder {
        private String appOpenAdUnitIdGuaranteedHigh;
        private String appOpenAdUnitIdGuaranteedLow;
        private String interstitialAdUnitIdGuaranteedHigh;
        private String interstitialAdUnitIdGuaranteedLow;
        private String rewardedAdUnitIdGuaranteedHigh;
        private String rewardedAdUnitIdGuaranteedLow;
        private String bannerAdUnitIdGuaranteed;
        private String nativeAdUnitIdGuaranteed;


        public Builder() {

        }

        public Builder setAppOpenAdUnitIdGuaranteedHigh(String appOpenAdUnitIdGuaranteedHigh) {
            this.appOpenAdUnitIdGuaranteedHigh = appOpenAdUnitIdGuaranteedHigh;
            return this;
        }

        public Builder setAppOpenAdUnitIdGuaranteedLow(String appOpenAdUnitIdGuaranteedLow) {
            this.appOpenAdUnitIdGuaranteedLow = appOpenAdUnitIdGuaranteedLow;
            return this;
        }

        public Builder setInterstitialAdUnitIdGuaranteedHigh(String interstitialAdUnitIdGuaranteedHigh) {
            this.interstitialAdUnitIdGuaranteedHigh = interstitialAdUnitIdGuaranteedHigh;
            return this;
        }

        public Builder setInterstitialAdUnitIdGuaranteedLow(String interstitialAdUnitIdGuaranteedLow) {
            this.interstitialAdUnitIdGuaranteedLow = interstitialAdUnitIdGuaranteedLow;
            return this;
        }

        public Builder setRewardedAdUnitIdGuaranteedHigh(String rewardedAdUnitIdGuaranteedHigh) {
            this.rewardedAdUnitIdGuaranteedHigh = rewardedAdUnitIdGuaranteedHigh;
            return this;
        }

        public Builder setRewardedAdUnitIdGuaranteedLow(String rewardedAdUnitIdGuaranteedLow) {
            this.rewardedAdUnitIdGuaranteedLow = rewardedAdUnitIdGuaranteedLow;
            return this;
        }

        public Builder setBannerAdUnitIdGuaranteed(String bannerAdUnitIdGuaranteed) {
            this.bannerAdUnitIdGuaranteed = bannerAdUnitIdGuaranteed;
            return this;
        }

        public Builder setNativeAdUnitIdGuaranteed(String nativeAdUnitIdGuaranteed) {
            this.nativeAdUnitIdGuaranteed = nativeAdUnitIdGuaranteed;
            return this;
        }

        /**
         * Copies the Builder's current values into a new config. Later setter calls on the same
         * Builder do not affect configs already built, so one Builder can produce several configs.
         */
        public SFAdUnitsConfig build() {
            return new SFAdUnitsConfig(this);
        }
    }

    public String getAppOpenAdUnitIdGuaranteedHigh() {
        return appOpenAdUnitIdGuaranteedHigh;
    }

    public String getAppOpenAdUnitIdGuaranteedLow() {
        return appOpenAdUnitIdGuaranteedLow;
    }

    public String getInterstitialAdUnitIdGuaranteedHigh() {
        return interstitialAdUnitIdGuaranteedHigh;
    }

    public String getInterstitialAdUnitIdGuaranteedLow() {
        return interstitialAdUnitIdGuaranteedLow;
    }

    public String getRewardedAdUnitIdGuaranteedHigh() {
        return rewardedAdUnitIdGuaranteedHigh;
    }

    public String getRewardedAdUnitIdGuaranteedLow() {
        return rewardedAdUnitIdGuaranteedLow;
    }

    public String getBannerAdUnitIdGuaranteed() {
        return bannerAdUnitIdGuaranteed;
    }

    public String getNativeAdUnitIdGuaranteed() {
        return nativeAdUnitIdGuaranteed;
    }

    /**
     * Private, so instances come only from Builder.build(). It copies each of the eight fields one
     * to one, with no defaults or validation.
     */
    private SFAdUnitsConfig(Builder builder) {
        this.appOpenAdUnitIdGuaranteedHigh = builder.appOpenAdUnitIdGuaranteedHigh;
        this.appOpenAdUnitIdGuaranteedLow = builder.appOpenAdUnitIdGuaranteedLow;
        this.interstitialAdUnitIdGuaranteedHigh = builder.interstitialAdUnitIdGuaranteedHigh;
        this.interstitialAdUnitIdGuaranteedLow = builder.interstitialAdUnitIdGuaranteedLow;
        this.rewardedAdUnitIdGuaranteedHigh = builder.rewardedAdUnitIdGuaranteedHigh;
        this.rewardedAdUnitIdGuaranteedLow = builder.rewardedAdUnitIdGuaranteedLow;
        this.bannerAdUnitIdGuaranteed = builder.bannerAdUnitIdGuaranteed;
        this.nativeAdUnitIdGuaranteed = builder.nativeAdUnitIdGuaranteed;
    }

    /**
     * All fields are final and set once in the constructor, so a built config never changes after
     * construction.
     */
    private final String appOpenAdUnitIdGuaranteedHigh;
    private final String appOpenAdUnitIdGuaranteedLow;

    private final String interstitialAdUnitIdGuaranteedHigh;
    private final String interstitialAdUnitIdGuaranteedLow;

    private final String rewardedAdUnitIdGuaranteedHigh;
    private final String rewardedAdUnitIdGuaranteedLow;

    private final String bannerAdUnitIdGuaranteed;
    private final String nativeAdUnitIdGuaranteed;
}
