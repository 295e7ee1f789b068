/*
 * Carries one pushed message's fields, set one by one and read back by getters, and the nested
 * DisplayNotificationInfo bundles what is needed to post its notification. Nothing is checked or
 * converted on the way in or out.
 */
package com.sf.sdk.data;

import androidx.core.app.NotificationCompat;

import java.util.Map;

/**
 * A pushed Firebase message. When it carries a notification, notificationInfo holds a ready
 * builder for it.
 */
public class SFFirebaseMessage {
    /**
     * Null until setNotificationInfo is called with a value.
     */
    private DisplayNotificationInfo notificationInfo;
    private String senderId;
    private String from;
    private String collapseKey;
    private String messageId;
    private String messageType;
    /**
     * sentTime is a long and ttl an int, both kept exactly as given and 0 when never set.
     */
    private long sentTime;
    private int ttl;
    private int originalPriority;
    private int priority;
    /**
     * The data map is stored and returned as the same instance, so changes made through either
     * reference are seen by both.
     */
    private Map<String, String> data;

    /**
     * The notification to post: its id and tag for NotificationManager.notify, and its builder.
     */
    public static class DisplayNotificationInfo {
        public final int id;
        public final String tag;
        /**
         * The fields are final but the builder itself stays mutable, so anyone holding this object
         * can still change the notification the builder produces.
         */
        public final NotificationCompat.Builder notificationBuilder;

        public DisplayNotificationInfo(int id, String tag, NotificationCompat.Builder notificationBuilder) {
            this.id = id;
            this.tag = tag;
            this.notificationBuilder = notificationBuilder;
        }
    }

    public DisplayNotificationInfo getNotificationInfo() {
        return notificationInfo;
    }

    public void setNotificationInfo(DisplayNotificationInfo notificationInfo) {
        this.notificationInfo = notificationInfo;
    }

    public String getSenderId() {
        return senderId;
    }

    public void setSenderId(String senderId) {
        this.senderId = senderId;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getCollapseKey() {
        return collapseKey;
    }

    public void setCollapseKey(String collapseKey) {
        this.collapseKey = collapseKey;
    }

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public String getMessageType() {
        return messageType;
    }

    public void setMessageType(String messageType) {
        this.messageType = messageType;
    }

    public long getSentTime() {
        return sentTime;
    }

    public void setSentTime(long sentTime) {
        this.sentTime = sentTime;
    }

    public int getTtl() {
        return ttl;
    }

    public void setTtl(int ttl) {
        this.ttl = ttl;
    }

    /**
     * 1 high, 2 normal, 0 unknown; the same for getPriority.
     */
    public int getOriginalPriority() {
        return originalPriority;
    }

    public void setOriginalPriority(int originalPriority) {
        this.originalPriority = originalPriority;
    }

    public int getPriority() {
        return priority;
    }

    /**
     * Setting one priority does not touch the other; the two are separate fields and may hold
     * different values.
     */
    public void setPriority(int priority) {
        this.priority = priority;
    }

    public Map<String, String> getData() {
        return data;
    }

    public void setData(Map<String, String> data) {
        this.data = data;
    }
}
