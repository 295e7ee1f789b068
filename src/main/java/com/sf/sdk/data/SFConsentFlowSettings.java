package com.sf.sdk.data;

import com.sf.sdk.ads.SFDebugGeography;

/**
 * Immutable consent settings. Unset values default to false, and debugGeography defaults to null.
 */
@SuppressWarnings("CanBeFinal")
public final class SFConsentFlowSettings {
    /**
     * One Builder can build several settings objects. Each build copies the values present at that
     * moment.
     */
    public static final class Builder {
        private boolean enabled;
        private SFDebugGeography debugGeography;
        private boolean tagForUnderAgeOfConsent;
        private boolean waitForGameTriggerShow;


        public Builder() {

        }

        /**
         * Sets whether consent flow is enabled.
         *
         * @param enabled true to enable consent flow, false to disable
         * @return Builder instance for chaining
         */
        public Builder setEnabled(boolean enabled) {
            this.enabled = enabled;
            return this;
        }

        /**
         * Sets the debug geography for testing consent flows in different regions.
         *
         * @param debugGeography the region to use for testing
         * @return Builder instance for chaining
         */
        public Builder setDebugGeography(SFDebugGeography debugGeography) {
            this.debugGeography = debugGeography;
            return this;
        }

        /**
         * Sets the tag for under-age of consent users.
         *
         * @param tagForUnderAgeOfConsent true for under-age of consent users
         * @return Builder instance for chaining
         */
        public Builder setTagForUnderAgeOfConsent(boolean tagForUnderAgeOfConsent) {
            this.tagForUnderAgeOfConsent = tagForUnderAgeOfConsent;
            return this;
        }

        /**
         * Sets whether to wait for game trigger before showing consent dialog.
         * Default is false.
         *
         * @param waitForGameTriggerShow true to wait for game trigger
         * @return Builder instance for chaining
         */
        public Builder setWaitForGameTriggerShow(boolean waitForGameTriggerShow) {
            this.waitForGameTriggerShow = waitForGameTriggerShow;
            return this;
        }

        /**
         * Setters called after this do not affect the returned settings.
         */
        public SFConsentFlowSettings build() {
            return new SFConsentFlowSettings(this);
        }
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Null unless setDebugGeography was called with a value.
     */
    public SFDebugGeography getDebugGeography() {
        return debugGeography;
    }

    public boolean isTagForUnderAgeOfConsent() {
        return tagForUnderAgeOfConsent;
    }

    public boolean isWaitForGameTriggerShow() {
        return waitForGameTriggerShow;
    }

    /**
     * Copies each field. A new Builder field must be added here too, or it keeps its default.
     */
    private SFConsentFlowSettings(Builder builder) {
        this.enabled = builder.enabled;
        this.debugGeography = builder.debugGeography;
        this.tagForUnderAgeOfConsent = builder.tagForUnderAgeOfConsent;
        this.waitForGameTriggerShow = builder.waitForGameTriggerShow;
    }

    private final boolean enabled;
    private final SFDebugGeography debugGeography;
    private final boolean tagForUnderAgeOfConsent;
    private final boolean waitForGameTriggerShow;
}
