/*
 * Holds AdMob options in final fields, set only through the nested Builder, which passes itself to
 * the private constructor. The nested annotations list expected values for the content rating
 * string and the personalization int, and the enum carries an int code per age treatment; the
 * setters check none of these values, so any string or int passes through unchanged.
 */
package com.sf.sdk.data;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public final class SFAdMobAdSettings {

    private final float volume;

    private final boolean muted;

    private final String maxAdContentRating;

    private final int publisherPrivacyPersonalizationState;

    private final SFAgeRestrictedTreatment ageRestrictedTreatment;

    private final boolean disableMediationAdapterInitialization;

    private final boolean adInspectorEnabled;

    private final SFAdUnitsConfig adUnitsConfig;

    /**
     * Copies builder fields at build time, so later setter calls on the same Builder do not change
     * instances already built; the adUnitsConfig object itself is shared by reference.
     */
    private SFAdMobAdSettings(Builder builder) {
        volume = builder.volume;
        muted = builder.muted;
        maxAdContentRating = builder.maxAdContentRating;
        publisherPrivacyPersonalizationState = builder.publisherPrivacyPersonalizationState;
        ageRestrictedTreatment = builder.ageRestrictedTreatment;
        disableMediationAdapterInitialization = builder.disableMediationAdapterInitialization;
        adInspectorEnabled = builder.adInspectorEnabled;
        adUnitsConfig = builder.adUnitsConfig;
    }

    public boolean disableMediationAdapterInitialization() {
        return disableMediationAdapterInitialization;
    }

    public SFAdUnitsConfig getAdUnitsConfig() {
        return adUnitsConfig;
    }

    public SFAgeRestrictedTreatment getAgeRestrictedTreatment() {
        return ageRestrictedTreatment;
    }

    public String getMaxAdContentRating() {
        return maxAdContentRating;
    }

    public int getPublisherPrivacyPersonalizationState() {
        return publisherPrivacyPersonalizationState;
    }

    public float getVolume() {
        return volume;
    }

    public boolean isAdInspectorEnabled() {
        return adInspectorEnabled;
    }

    public boolean isMuted() {
        return muted;
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface SFMaxAdContentRating {

        // Content rating is unknown.
        String UNSPECIFIED = "";

        // Content suitable for general audiences, including families.
        String G = "G";

        // Content suitable for most audiences with parental guidance.
        String PG = "PG";

        // Content suitable for teen and older audiences.
        String T = "T";

        // Content suitable only for mature audiences.
        String MA = "MA";

    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface SFPublisherPrivacyPersonalizationState {

        int DEFAULT = 0;

        int ENABLED = 1;

        int DISABLED = 2;

    }

    public static final class Builder {

        private boolean muted;

        /**
         * Unset, muted is false and volume is 0f; setVolume takes any float with no range check.
         */
        private float volume;

        /**
         * An unset rating stays SFMaxAdContentRating.UNSPECIFIED.
         */
        private String maxAdContentRating = SFMaxAdContentRating.UNSPECIFIED;

        /**
         * An unset state stays DEFAULT, 0.
         */
        private int publisherPrivacyPersonalizationState = SFPublisherPrivacyPersonalizationState.DEFAULT;

        /**
         * No default: left unset, getAgeRestrictedTreatment returns null rather than UNSPECIFIED.
         */
        private SFAgeRestrictedTreatment ageRestrictedTreatment;

        private boolean disableMediationAdapterInitialization;

        private boolean adInspectorEnabled;

        /**
         * Left unset, this is null, and SFAdSettings.getAdUnitsConfig then reports no AdMob ad
         * units.
         */
        private SFAdUnitsConfig adUnitsConfig;

        public Builder() {

        }

        /**
         * Each call creates a new instance from the current builder state, so one Builder can
         * produce several settings objects.
         */
        public SFAdMobAdSettings build() {
            return new SFAdMobAdSettings(this);
        }

        public Builder setAdInspectorEnabled(boolean adInspectorEnabled) {
            this.adInspectorEnabled = adInspectorEnabled;
            return this;
        }

        public Builder setAdUnitsConfig(SFAdUnitsConfig adUnitsConfig) {
            this.adUnitsConfig = adUnitsConfig;
            return this;
        }

        public Builder setAgeRestrictedTreatment(SFAgeRestrictedTreatment ageRestrictedTreatment) {
            this.ageRestrictedTreatment = ageRestrictedTreatment;
            return this;
        }

        public Builder setDisableMediationAdapterInitialization(boolean disableMediationAdapterInitialization) {
            this.disableMediationAdapterInitialization = disableMediationAdapterInitialization;
            return this;
        }

        public Builder setMaxAdContentRating(String maxAdContentRating) {
            // Not checked against SFMaxAdContentRating; any string, including null, is stored.
            this.maxAdContentRating = maxAdContentRating;
            return this;
        }

        public Builder setMuted(boolean muted) {
            this.muted = muted;
            return this;
        }

        public Builder setPublisherPrivacyPersonalizationState(int publisherPrivacyPersonalizationState) {
            // Any int is accepted, not only the three SFPublisherPrivacyPersonalizationState
            // values.
            this.publisherPrivacyPersonalizationState = publisherPrivacyPersonalizationState;
            return this;
        }

        public Builder setVolume(float volume) {
            this.volume = volume;
            return this;
        }
    }

    /**
     * Age treatment with an explicit int code, UNSPECIFIED 0, CHILD 1, TEEN 2, read through
     * getValue; reordering the constants would change ordinal() but not these codes.
     */
    public enum SFAgeRestrictedTreatment {
        UNSPECIFIED(0),
        CHILD(1),
        TEEN(2);

        private final int value;

        SFAgeRestrictedTreatment(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

}
