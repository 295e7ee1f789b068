/*
 * Holds a campaign and a media source, filled in through the nested Builder. The media source is
 * passed through StringSanitizer when set, while the campaign is kept as given.
 */
package com.sf.sdk.data;

import android.text.TextUtils;

import com.sf.sdk.text.StringSanitizer;

@SuppressWarnings({"unused", "CanBeFinal"})
public class SFConversionData {
    public SFConversionData(Builder builder) {
        super();

        this.campaign = builder.campaign;
        this.mediaSource = builder.mediaSource;
    }

    public String getCampaign() {
        return this.campaign;
    }

    public String getMediaSource() {
        return this.mediaSource;
    }

    // True only when both values are null or empty. Either one having text makes the data
    // non-empty.
    public boolean isEmpty() {
        return TextUtils.isEmpty(this.campaign)
                && TextUtils.isEmpty(this.mediaSource);
    }


    public static class Builder {
        private String campaign;
        private String mediaSource;

        public Builder() {
            super();
        }

        public SFConversionData build() {
            return new SFConversionData(this);
        }

        public Builder setCampaign(String campaign) {
            this.campaign = campaign;

            return this;
        }

        public Builder setMediaSource(String mediaSource) {
            // The stored value is whatever StringSanitizer.sanitize returns for the input.
            this.mediaSource = StringSanitizer.sanitize(mediaSource);
            return this;
        }
    }

    private final String campaign;
    private final String mediaSource;
}
