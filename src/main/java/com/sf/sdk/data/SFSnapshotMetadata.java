/*
 * Metadata made through the nested Builder: build() hands the builder to the private constructor,
 * which copies its description into a final field.
 */
package com.sf.sdk.data;

import android.graphics.Bitmap;

/**
 * Extra information saved with a Play Games snapshot.
 */
public class SFSnapshotMetadata {
    private final String description;
    private Bitmap coverImage;
    private long progressValue;
    private long playedTimeMillis;

    /**
     * Private, so instances come only from Builder.build().
     */
    private SFSnapshotMetadata(Builder builder) {
        this.description = builder.description;
    }

    public String getDescription() {
        return description;
    }

    public Bitmap getCoverImage() {
        return coverImage;
    }

    public long getProgressValue() {
        return progressValue;
    }

    public long getPlayedTimeMillis() {
        return playedTimeMillis;
    }

    /**
     * Each setter returns the builder so calls chain; build() may be called more than once, each
     * call making a new instance from the current description.
     */
    public static class Builder {
        private String description;

        public Builder setDescription(String description) {
            this.description = description;
            return this;
        }

        public SFSnapshotMetadata build() {
            return new SFSnapshotMetadata(this);
        }
    }
}
