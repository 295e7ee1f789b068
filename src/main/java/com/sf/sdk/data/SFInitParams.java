/*
 * An immutable set of init values made with the Builder; build copies the builder's current
 * values, so the same builder can build again after further changes.
 */
package com.sf.sdk.data;

/**
 * The app's id and key on the SDK server, given to SFPlatform.init.
 */
public class SFInitParams {
    private final String appID;
    private final String appKey;
    /**
     * orientation is an int taken as given and is 0 when setOrientation was never called; appID
     * and appKey are null when unset.
     */
    private final int orientation;

    private SFInitParams(Builder builder) {
        this.appID = builder.appID;
        this.appKey = builder.appKey;
        this.orientation = builder.orientation;
    }

    public String getAppID() {
        return appID;
    }

    public String getAppKey() {
        return appKey;
    }

    public int getOrientation() {
        return orientation;
    }

    public static class Builder {
        private String appID;
        private String appKey;
        private int orientation;

        public Builder setAppID(String appID) {
            this.appID = appID;
            return this;
        }

        public Builder setAppKey(String appKey) {
            this.appKey = appKey;
            return this;
        }

        public Builder setOrientation(int orientation) {
            this.orientation = orientation;
            return this;
        }

        /**
         * No field is checked, so a missing id or key only shows up later as null from the
         * getters.
         */
        public SFInitParams build() {
            return new SFInitParams(this);
        }
    }
}
