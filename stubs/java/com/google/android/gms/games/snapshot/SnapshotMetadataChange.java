// Stand-in for Play Games Services v2's com.google.android.gms.games.snapshot.SnapshotMetadataChange.
package com.google.android.gms.games.snapshot;

import android.graphics.Bitmap;

/** Fields left unset (null) keep their committed value. */
public final class SnapshotMetadataChange {
    private final String description;
    private final Long playedTimeMillis;
    private final Long progressValue;
    private final Bitmap coverImage;

    private SnapshotMetadataChange(String description, Long playedTimeMillis, Long progressValue, Bitmap coverImage) {
        this.description = description;
        this.playedTimeMillis = playedTimeMillis;
        this.progressValue = progressValue;
        this.coverImage = coverImage;
    }

    public String getDescription() {
        return description;
    }

    public Long getPlayedTimeMillis() {
        return playedTimeMillis;
    }

    public Long getProgressValue() {
        return progressValue;
    }

    public Bitmap getCoverImage() {
        return coverImage;
    }

    /**
     * The real Builder can also copy an existing snapshot's fields through fromMetadata, while
     * this one always starts empty.
     */
    public static final class Builder {
        private String description;
        private Long playedTimeMillis;
        private Long progressValue;
        private Bitmap coverImage;

        public Builder setDescription(String description) {
            this.description = description;
            return this;
        }

        public Builder setPlayedTimeMillis(long playedTimeMillis) {
            this.playedTimeMillis = playedTimeMillis;
            return this;
        }

        public Builder setProgressValue(long progressValue) {
            this.progressValue = progressValue;
            return this;
        }

        public Builder setCoverImage(Bitmap coverImage) {
            this.coverImage = coverImage;
            return this;
        }

        public SnapshotMetadataChange build() {
            return new SnapshotMetadataChange(description, playedTimeMillis, progressValue, coverImage);
        }
    }
}
