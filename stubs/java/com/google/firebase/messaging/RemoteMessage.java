// Stand-in for com.google.firebase.messaging.RemoteMessage (Firebase Cloud Messaging): a received message, its Notification and a Builder.
package com.google.firebase.messaging;

import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * A message read from the FCM intent extras. Keys: "from", "collapse_key", "message_type",
 * "google.message_id" (or "message_id"), "google.sent_time", "google.ttl", "google.c.sender.id",
 * "google.original_priority", "google.delivered_priority", "google.priority",
 * "google.priority_reduced"; the notification under "gcm.n.&lt;name&gt;" (or
 * "gcm.notification.&lt;name&gt;"); every other String extra is data.
 */
public final class RemoteMessage {
    /**
     * Getters read the FCM key names from a private copy of the intent extras. Data and
     * notification are built once and cached. Notification parsing is more lenient than the real
     * library in the places noted below.
     */
    public static final int PRIORITY_UNKNOWN = 0;
    public static final int PRIORITY_HIGH = 1;
    public static final int PRIORITY_NORMAL = 2;

    private final Bundle bundle;
    private Map<String, String> data;
    private Notification notification;

    public RemoteMessage(Bundle bundle) {
        this.bundle = new Bundle(bundle);
    }

    public String getFrom() {
        return bundle.getString("from");
    }

    public String getSenderId() {
        return bundle.getString("google.c.sender.id");
    }

    public String getCollapseKey() {
        return bundle.getString("collapse_key");
    }

    public String getMessageId() {
        String id = bundle.getString("google.message_id");
        return id != null ? id : bundle.getString("message_id");
    }

    public String getMessageType() {
        return bundle.getString("message_type");
    }

    public long getSentTime() {
        Long value = toLong(bundle.get("google.sent_time"));
        return value == null ? 0L : value;
    }

    public int getTtl() {
        Long value = toLong(bundle.get("google.ttl"));
        return value == null ? 0 : value.intValue();
    }

    public int getOriginalPriority() {
        String priority = bundle.getString("google.original_priority");
        return toPriority(priority != null ? priority : bundle.getString("google.priority"));
    }

    public int getPriority() {
        String priority = bundle.getString("google.delivered_priority");
        if (priority == null) {
            if ("1".equals(bundle.getString("google.priority_reduced"))) {
                return PRIORITY_NORMAL;
            }
            priority = bundle.getString("google.priority");
        }
        return toPriority(priority);
    }

    /** The data payload: every String extra that is not an FCM key. */
    public synchronized Map<String, String> getData() {
        if (data == null) {
            Map<String, String> map = new HashMap<>();
            for (String key : bundle.keySet()) {
                Object value = bundle.get(key);
                if (value instanceof String && !key.startsWith("google.") && !key.startsWith("gcm.")
                        && !key.equals("from") && !key.equals("message_type") && !key.equals("collapse_key")) {
                    map.put(key, (String) value);
                }
            }
            data = Collections.unmodifiableMap(map);
        }
        return data;
    }

    /** The notification payload, or null when the message carries none. */
    public synchronized Notification getNotification() {
        if (notification == null) {
            for (String key : bundle.keySet()) {
                // Any key with either notification prefix makes a Notification here; the real
                // library builds one only when "gcm.n.e" (or its legacy-prefix form) is "1".
                if (key.startsWith("gcm.n.") || key.startsWith("gcm.notification.")) {
                    notification = new Notification(bundle);
                    break;
                }
            }
        }
        return notification;
    }

    @Override
    public String toString() {
        Notification n = getNotification();
        return "RemoteMessage{id=" + getMessageId() + ", from=" + getFrom() + ", type=" + getMessageType()
                + ", data=" + getData() + (n == null ? "" : ", notification=" + n) + "}";
    }

    private static int toPriority(String priority) {
        if ("high".equals(priority)) {
            return PRIORITY_HIGH;
        }
        return "normal".equals(priority) ? PRIORITY_NORMAL : PRIORITY_UNKNOWN;
    }

    private static Long toLong(Object value) {
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        if (value instanceof String) {
            try {
                return Long.parseLong(((String) value).trim());
            } catch (NumberFormatException e) {
                return null;
            }
        }
        return null;
    }

    /**
     * The notification part. Booleans are "1" or "true"; "light_settings" is a JSON array
     * ["#rrggbb", onMs, offMs]; "vibrate_timings" a JSON array of milliseconds; "image" and
     * "link" (or "link_android") are URIs; "android_channel_id" is the channel.
     */
    public static class Notification {
        private final String title;
        private final String body;
        private final String icon;
        private final Uri imageUrl;
        private final String sound;
        private final String tag;
        private final String color;
        private final String clickAction;
        private final String channelId;
        private final Uri link;
        private final String ticker;
        private final Integer notificationPriority;
        private final Integer visibility;
        private final Integer notificationCount;
        private final int[] lightSettings;
        private final Long eventTime;
        private final boolean sticky;
        private final boolean localOnly;
        private final boolean defaultSound;
        private final boolean defaultVibrateSettings;
        private final boolean defaultLightSettings;
        private final long[] vibrateTimings;

        Notification(Bundle bundle) {
            title = get(bundle, "title");
            body = get(bundle, "body");
            icon = get(bundle, "icon");
            imageUrl = toUri(get(bundle, "image"));
            sound = get(bundle, "sound");
            tag = get(bundle, "tag");
            color = get(bundle, "color");
            clickAction = get(bundle, "click_action");
            channelId = get(bundle, "android_channel_id");
            String linkAndroid = get(bundle, "link_android");
            link = toUri(linkAndroid != null ? linkAndroid : get(bundle, "link"));
            ticker = get(bundle, "ticker");
            // These three keep any integer here; the real library gives null for a priority
            // outside -2 to 2, a visibility outside -1 to 1, or a negative count.
            notificationPriority = toInteger(get(bundle, "notification_priority"));
            visibility = toInteger(get(bundle, "visibility"));
            notificationCount = toInteger(get(bundle, "notification_count"));
            lightSettings = toLightSettings(get(bundle, "light_settings"));
            Long time = toLong(get(bundle, "event_time"));
            eventTime = time;
            sticky = toBoolean(get(bundle, "sticky"));
            localOnly = toBoolean(get(bundle, "local_only"));
            defaultSound = toBoolean(get(bundle, "default_sound"));
            defaultVibrateSettings = toBoolean(get(bundle, "default_vibrate_timings"));
            defaultLightSettings = toBoolean(get(bundle, "default_light_settings"));
            vibrateTimings = toTimings(get(bundle, "vibrate_timings"));
        }

        public String getTitle() { return title; }
        public String getBody() { return body; }
        public String getIcon() { return icon; }
        public Uri getImageUrl() { return imageUrl; }
        public String getSound() { return sound; }
        public String getTag() { return tag; }
        public String getColor() { return color; }
        public String getClickAction() { return clickAction; }
        public String getChannelId() { return channelId; }
        public Uri getLink() { return link; }
        public String getTicker() { return ticker; }
        public Integer getNotificationPriority() { return notificationPriority; }
        public Integer getVisibility() { return visibility; }
        public Integer getNotificationCount() { return notificationCount; }
        public int[] getLightSettings() { return lightSettings == null ? null : lightSettings.clone(); }
        public Long getEventTime() { return eventTime; }
        public boolean getSticky() { return sticky; }
        public boolean getLocalOnly() { return localOnly; }
        public boolean getDefaultSound() { return defaultSound; }
        public boolean getDefaultVibrateSettings() { return defaultVibrateSettings; }
        public boolean getDefaultLightSettings() { return defaultLightSettings; }
        public long[] getVibrateTimings() { return vibrateTimings == null ? null : vibrateTimings.clone(); }

        @Override
        public String toString() {
            return "{title=" + title + ", body=" + body + ", channel=" + channelId + ", icon=" + icon
                    + ", image=" + imageUrl + ", clickAction=" + clickAction + "}";
        }

        private static String get(Bundle bundle, String name) {
            String value = bundle.getString("gcm.n." + name);
            return value != null ? value : bundle.getString("gcm.notification." + name);
        }

        private static Uri toUri(String value) {
            return value == null || value.isEmpty() ? null : Uri.parse(value);
        }

        private static Integer toInteger(String value) {
            Long number = toLong(value);
            return number == null ? null : number.intValue();
        }

        private static boolean toBoolean(String value) {
            return "1".equals(value) || "true".equalsIgnoreCase(value);
        }

        private static int[] toLightSettings(String value) {
            if (value == null) {
                return null;
            }
            try {
                JSONArray array = new JSONArray(value);
                // Entries after the third are ignored here, while the real library rejects any
                // array whose length is not exactly three.
                return new int[] {Color.parseColor(array.getString(0)), array.getInt(1), array.getInt(2)};
            } catch (JSONException | IllegalArgumentException e) {
                FirebaseMessaging.log("bad light_settings " + value + ": " + e);
                return null;
            }
        }

        private static long[] toTimings(String value) {
            if (value == null) {
                return null;
            }
            try {
                JSONArray array = new JSONArray(value);
                // An empty or one-element array is accepted here, while the real library rejects
                // arrays with fewer than two timings.
                long[] timings = new long[array.length()];
                for (int i = 0; i < timings.length; i++) {
                    timings[i] = array.getLong(i);
                }
                return timings;
            } catch (JSONException e) {
                FirebaseMessaging.log("bad vibrate_timings " + value + ": " + e);
                return null;
            }
        }
    }

    /** Builds a message as a host would: {@code new Builder(to).addData(k, v).setMessageId(id).build()}. */
    public static class Builder {
        private final Bundle bundle = new Bundle();
        private final Map<String, String> data = new HashMap<>();

        public Builder(String to) {
            if (to == null || to.isEmpty()) {
                throw new IllegalArgumentException("Invalid to: " + to);
            }
            bundle.putString("google.to", to);
        }

        public Builder addData(String key, String value) {
            data.put(key, value);
            return this;
        }

        public Builder setData(Map<String, String> data) {
            this.data.clear();
            this.data.putAll(data);
            return this;
        }

        public Builder setMessageId(String messageId) {
            bundle.putString("google.message_id", messageId);
            return this;
        }

        public Builder setMessageType(String messageType) {
            bundle.putString("message_type", messageType);
            return this;
        }

        public Builder setTtl(int ttl) {
            bundle.putString("google.ttl", String.valueOf(ttl));
            return this;
        }

        public RemoteMessage build() {
            Bundle result = new Bundle(bundle);
            for (Map.Entry<String, String> entry : data.entrySet()) {
                result.putString(entry.getKey(), entry.getValue());
            }
            return new RemoteMessage(result);
        }
    }
}
