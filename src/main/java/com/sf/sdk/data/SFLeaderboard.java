/*
 * An immutable leaderboard entry made by the Builder. To change one value, newBuilder copies all
 * seven fields into a fresh builder, a setter replaces that value and build returns a new entry,
 * leaving the old one as it was.
 */
package com.sf.sdk.data;

/**
 * A player's entry on a leaderboard: score, rank and the player's name and picture.
 */
public class SFLeaderboard {
    private final String playerId;
    private final String playerName;
    private final String pictureUrl;
    private final String leaderboardId;
    /**
     * extra is a string passed through unchanged.
     */
    private final String extra;
    /**
     * score and rank are longs that stay 0 when their setters are never called, so a rank of 0 can
     * come from an unset field.
     */
    private final long score;
    private final long rank;

    /**
     * The constructor reads the builder's current values once, so later changes to the builder do
     * not reach entries already built.
     */
    private SFLeaderboard(Builder builder) {
        this.playerId = builder.playerId;
        this.playerName = builder.playerName;
        this.pictureUrl = builder.pictureUrl;
        this.leaderboardId = builder.leaderboardId;
        this.extra = builder.extra;
        this.score = builder.score;
        this.rank = builder.rank;
    }

    public String getPlayerId() {
        return playerId;
    }

    public String getPlayerName() {
        return playerName;
    }

    public String getPictureUrl() {
        return pictureUrl;
    }

    public String getLeaderboardId() {
        return leaderboardId;
    }

    public String getExtra() {
        return extra;
    }

    public long getScore() {
        return score;
    }

    public long getRank() {
        return rank;
    }

    /**
     * A builder that starts from this entry's values.
     */
    public Builder newBuilder() {
        // For example, for an entry with score 500 and rank 4, newBuilder().setRank(3).build()
        // gives an entry with score 500 and rank 3, while this entry keeps rank 4.
        return new Builder().setPlayerId(playerId).setPlayerName(playerName).setPictureUrl(pictureUrl)
                .setLeaderboardId(leaderboardId).setExtra(extra).setScore(score).setRank(rank);
    }

    public static class Builder {
        private String playerId;
        private String playerName;
        private String pictureUrl;
        private String leaderboardId;
        private String extra;
        private long score;
        private long rank;

        public Builder setPlayerId(String playerId) {
            this.playerId = playerId;
            return this;
        }

        public Builder setPlayerName(String playerName) {
            this.playerName = playerName;
            return this;
        }

        public Builder setPictureUrl(String pictureUrl) {
            this.pictureUrl = pictureUrl;
            return this;
        }

        public Builder setLeaderboardId(String leaderboardId) {
            this.leaderboardId = leaderboardId;
            return this;
        }

        public Builder setExtra(String extra) {
            this.extra = extra;
            return this;
        }

        public Builder setScore(long score) {
            this.score = score;
            return this;
        }

        public Builder setRank(long rank) {
            this.rank = rank;
            return this;
        }

        public SFLeaderboard build() {
            return new SFLeaderboard(this);
        }
    }
}
