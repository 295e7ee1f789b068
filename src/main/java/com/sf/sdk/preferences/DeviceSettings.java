/*
 * Reads and writes device-level values in the unnamed default analytics preferences file. Flush
 * interval defaults to 10000 and flush size to 1 when unset.
 */
package com.sf.sdk.preferences;

import android.content.Context;

public class DeviceSettings {

    private final SharedPrefs prefs;

    public DeviceSettings(Context context) {
        this.prefs = new SharedPrefs(context);
    }

    public String getDeviceId() {
        return prefs.getString("device_id");
    }

    public void setDeviceId(String deviceId) {
        prefs.putString2("device_id", deviceId);
    }

    public int getFlushInterval() {
        return prefs.getInt("flush_interval", 10000);
    }

    public int getFlushSize() {
        return prefs.getInt("flush_size", 1);
    }

}
