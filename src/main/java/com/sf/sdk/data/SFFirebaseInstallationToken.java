/*
 * Holds a token string with its creation and expiration timestamps, assembled through the nested
 * Builder. Instances can only be made via build(), because the constructor is private. All fields
 * are final once built.
 */
package com.sf.sdk.data;

@SuppressWarnings({"unused", "CanBeFinal"})
public class SFFirebaseInstallationToken {
    private SFFirebaseInstallationToken(Builder builder) {
        super();

        this.token = builder.token;
        this.tokenExpirationTimestamp = builder.tokenExpirationTimestamp;
        this.tokenCreationTimestamp = builder.tokenCreationTimestamp;
    }

    public String getToken() {
        return this.token;
    }

    // Both timestamps are plain longs that default to 0 when the Builder setter was never called.
    // Nothing here sets their unit or checks that creation precedes expiration.
    public long getTokenCreationTimestamp() {
        return this.tokenCreationTimestamp;
    }

    public long getTokenExpirationTimestamp() {
        return this.tokenExpirationTimestamp;
    }


    public static class Builder {
        private String token;
        private long tokenCreationTimestamp;
        private long tokenExpirationTimestamp;

        public Builder() {
            super();
        }

        public SFFirebaseInstallationToken build() {
            return new SFFirebaseInstallationToken(this);
        }

        /**
         * Each setter overwrites the previous value and returns this Builder, so calls can be
         * chained in any order before build().
         */
        public Builder setToken(String token) {
            this.token = token;

            return this;
        }

        public Builder setTokenCreationTimestamp(long tokenCreationTimestamp) {
            this.tokenCreationTimestamp = tokenCreationTimestamp;

            return this;
        }

        public Builder setTokenExpirationTimestamp(long tokenExpirationTimestamp) {
            this.tokenExpirationTimestamp = tokenExpirationTimestamp;

            return this;
        }
    }


    private final String token;

    private final long tokenCreationTimestamp;

    private final long tokenExpirationTimestamp;
}
