/*
 * A mutable record of one saved game, with each field set and read through its own accessor and no
 * checks. The numbers default to 0 and hasChangePending to false until they are set.
 */
package com.sf.sdk.data;

/**
 * A saved game: its name and data, and the Play Games metadata when it comes from there.
 */
public class SFGameSnapshot {
    private String uniqueName;
    /**
     * The byte array is stored and handed back as the same instance, not a copy, so editing the
     * array returned by getSnapshotData changes this snapshot's data too.
     */
    private byte[] snapshotData;
    private String snapshotId;
    private String playerName;
    private String description;
    private String deviceName;
    private long playedTime;
    private long progressValue;
    private long lastModifiedTimestamp;
    /**
     * hasChangePending has a setter but no getter, so this class only records it.
     */
    private boolean hasChangePending;

    public String getUniqueName() {
        return uniqueName;
    }

    public void setUniqueName(String uniqueName) {
        this.uniqueName = uniqueName;
    }

    public byte[] getSnapshotData() {
        return snapshotData;
    }

    public void setSnapshotData(byte[] snapshotData) {
        this.snapshotData = snapshotData;
    }

    public String getSnapshotId() {
        return snapshotId;
    }

    public void setSnapshotId(String snapshotId) {
        this.snapshotId = snapshotId;
    }

    public String getPlayerName() {
        return playerName;
    }

    public void setPlayerName(String playerName) {
        this.playerName = playerName;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public long getPlayedTime() {
        return playedTime;
    }

    /**
     * playedTime, progressValue and lastModifiedTimestamp are plain longs taken as given, with no
     * unit conversion or range check here.
     */
    public void setPlayedTime(long playedTime) {
        this.playedTime = playedTime;
    }

    public long getProgressValue() {
        return progressValue;
    }

    public void setProgressValue(long progressValue) {
        this.progressValue = progressValue;
    }

    public long getLastModifiedTimestamp() {
        return lastModifiedTimestamp;
    }

    public void setLastModifiedTimestamp(long lastModifiedTimestamp) {
        this.lastModifiedTimestamp = lastModifiedTimestamp;
    }

    public void setHasChangePending(boolean hasChangePending) {
        this.hasChangePending = hasChangePending;
    }
}
