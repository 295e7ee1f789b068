/*
 * Top-level ad configuration that gathers MAX and AdMob settings, consent flow settings, a user
 * identifier and test device advertising IDs. Builder.build first fills missing MAX, AdMob and
 * test-ID values through checkParameters, so those getters return factory defaults when nothing
 * was set, while the consent settings and user identifier can still be null. getAdUnitsConfig
 * picks a network's ad unit config by name, and hasAdUnitsConfig uses it to tell whether a format
 * has a non-empty ad unit ID.
 */
package com.sf.sdk.data;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.sf.sdk.admanager.admob.AdMobAdSettingsFactory;
import com.sf.sdk.admanager.max.MaxAdSettingsFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class SFAdSettings {

    private final String userIdentifier;

    private final SFMaxAdSettings maxAdSettings;

    private final SFAdMobAdSettings adMobAdSettings;

    private final SFConsentFlowSettings consentFlowSettings;

    private final List<String> testDeviceAdvertisingIds;

    private final boolean remoteAdUnitIdsEnabled;

    private SFAdSettings(Builder builder) {
        userIdentifier = builder.userIdentifier;
        maxAdSettings = builder.maxAdSettings;
        adMobAdSettings = builder.adMobAdSettings;
        consentFlowSettings = builder.consentFlowSettings;
        testDeviceAdvertisingIds = builder.testDeviceAdvertisingIds;
        remoteAdUnitIdsEnabled = builder.remoteAdUnitIdsEnabled;
    }

    @NonNull
    public SFAdMobAdSettings getAdMobAdSettings() {
        return adMobAdSettings;
    }

    public SFAdUnitsConfig getAdUnitsConfig(String adNetwork) {
        // Network names match exactly and case-sensitively; any other name, such as "max", yields
        // null.
        if ("MAX".equals(adNetwork)) {
            return (maxAdSettings == null) ? null : maxAdSettings.getAdUnitsConfig();
        }
        else if ("AdMob".equals(adNetwork)) {
            return (adMobAdSettings == null) ? null : adMobAdSettings.getAdUnitsConfig();
        }
        return null;
    }

    /**
     * Unlike the MAX and AdMob settings, build supplies no default here, so this is null unless
     * set.
     */
    @Nullable
    public SFConsentFlowSettings getConsentFlowSettings() {
        return consentFlowSettings;
    }

    @NonNull
    public SFMaxAdSettings getMaxAdSettings() {
        return maxAdSettings;
    }

    @NonNull
    public List<String> getTestDeviceAdvertisingIds() {
        return testDeviceAdvertisingIds;
    }

    @Nullable
    public String getUserIdentifier() {
        return userIdentifier;
    }

    /**
     * For example, AdMob with only a low Rewarded ID set returns true for "Rewarded", because App
     * Open, Interstitial and Rewarded accept either the high or low ID, while Banner and Native
     * need their single guaranteed ID; unknown formats or networks return false.
     */
    public boolean hasAdUnitsConfig(String adNetwork, String adFormat) {
        SFAdUnitsConfig adUnitsId = getAdUnitsConfig(adNetwork);
        if (adUnitsId == null) return false;
        if ("Banner".equals(adFormat)) return !TextUtils.isEmpty(adUnitsId.getBannerAdUnitIdGuaranteed());
        if ("AppOpen".equals(adFormat)) return (!TextUtils.isEmpty(adUnitsId.getAppOpenAdUnitIdGuaranteedHigh()) || !TextUtils.isEmpty(adUnitsId.getAppOpenAdUnitIdGuaranteedLow()));
        if ("Interstitial".equals(adFormat)) return (!TextUtils.isEmpty(adUnitsId.getInterstitialAdUnitIdGuaranteedHigh()) || !TextUtils.isEmpty(adUnitsId.getInterstitialAdUnitIdGuaranteedLow()));
        if ("Rewarded".equals(adFormat)) return (!TextUtils.isEmpty(adUnitsId.getRewardedAdUnitIdGuaranteedHigh()) || !TextUtils.isEmpty(adUnitsId.getRewardedAdUnitIdGuaranteedLow()));
        if ("Native".equals(adFormat)) return !TextUtils.isEmpty(adUnitsId.getNativeAdUnitIdGuaranteed());
        return false;
    }

    public boolean isRemoteAdUnitIdsEnabled() {
        return remoteAdUnitIdsEnabled;
    }

    public static final class Builder {

        private String userIdentifier;

        private boolean remoteAdUnitIdsEnabled;

        private SFMaxAdSettings maxAdSettings;

        private SFAdMobAdSettings adMobAdSettings;

        private List<String> testDeviceAdvertisingIds;

        private SFConsentFlowSettings consentFlowSettings;

        public Builder() {
            // Remote ad unit IDs are on unless setRemoteAdUnitIdsEnabled(false) is called.
            remoteAdUnitIdsEnabled = true;
        }

        public Builder addTestDeviceAdvertisingId(String deviceId) {
            // The list is created on first add; after setTestDeviceAdvertisingIds, adds go into
            // the list passed there instead.
            if (testDeviceAdvertisingIds == null) {
                testDeviceAdvertisingIds = new ArrayList<>();
            }
            testDeviceAdvertisingIds.add(deviceId);
            return this;
        }

        public SFAdSettings build() {
            checkParameters();
            return new SFAdSettings(this);
        }

        /**
         * Fills defaults on the builder itself, so a second build reuses the default objects
         * created by the first.
         */
        private void checkParameters() {
            if (maxAdSettings == null) {
                maxAdSettings = MaxAdSettingsFactory.createDefault();
            }
            if (adMobAdSettings == null) {
                adMobAdSettings = AdMobAdSettingsFactory.createDefault();
            }
            if (testDeviceAdvertisingIds == null) {
                // An empty immutable list keeps the @NonNull getter backed when no IDs were given.
                testDeviceAdvertisingIds = Collections.emptyList();
            }
        }

        public Builder setAdMobAdSettings(SFAdMobAdSettings adMobSettings) {
            // Passing null here still ends with a factory default, since build replaces null
            // before constructing.
            this.adMobAdSettings = adMobSettings;
            return this;
        }

        public Builder setConsentFlowSettings(SFConsentFlowSettings consentFlowSettings) {
            this.consentFlowSettings = consentFlowSettings;
            return this;
        }

        public Builder setMaxAdSettings(SFMaxAdSettings maxAdSettings) {
            this.maxAdSettings = maxAdSettings;
            return this;
        }

        public Builder setRemoteAdUnitIdsEnabled(boolean remoteAdUnitIdsEnabled) {
            this.remoteAdUnitIdsEnabled = remoteAdUnitIdsEnabled;
            return this;
        }

        public Builder setTestDeviceAdvertisingIds(List<String> testDeviceAdvertisingIds) {
            this.testDeviceAdvertisingIds = testDeviceAdvertisingIds;
            return this;
        }

        public Builder setUserIdentifier(String userIdentifier) {
            this.userIdentifier = userIdentifier;
            return this;
        }

    }

}
