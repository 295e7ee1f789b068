/*
 * Holds a cached server update time paired with an elapsed-time value, set and read through plain
 * accessors with no logic.
 */
package com.sf.sdk.model;

public class TimePair {

    /**
     * 缓存的服务器更新的时间
     */
    private long updateTime;
    private long elapsedTime;

    public long getUpdateTime() {
        return updateTime;
    }

    public long getElapsedTime() {
        return elapsedTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public void setElapsedTime(long elapsedTime) {
        this.elapsedTime = elapsedTime;
    }
}
