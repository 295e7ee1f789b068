/*
 * Stores per-account analytics flags and identifiers in a preferences file chosen by prefsName,
 * through SharedPrefs.
 */
package com.sf.sdk.preferences;

import android.content.Context;
import android.text.TextUtils;

import java.util.UUID;

public class AccountSettings {

    private final SharedPrefs prefs;

    public AccountSettings(Context context, String prefsName) {
        this.prefs = new SharedPrefs(context, prefsName);
    }

    public String getAccountId() {
        return prefs.getString("account_id");
    }

    public void setAccountId(String accountId) {
        prefs.putString2("account_id", accountId);
    }

    /**
     * Enabled defaults to true when never written, while opt-out and pause-post default to false.
     */
    public boolean isEnabled() {
        return prefs.getBoolean("enable_flag", true);
    }

    public void setEnabled(boolean enabled) {
        prefs.putBoolean2("enable_flag", enabled);
    }

    public boolean isOptOut() {
        return prefs.getBoolean("opt_out", false);
    }

    public void setOptOut(boolean optOut) {
        prefs.putBoolean2("opt_out", optOut);
    }

    public boolean isPausePost() {
        return prefs.getBoolean("pause_post", false);
    }

    public void setPausePost(boolean pause) {
        prefs.putBoolean2("pause_post", pause);
    }

    /**
     * Creates and stores a random UUID on the first read, so later reads return the same value; an
     * empty stored string is replaced the same way.
     */
    public String getIdentifyId() {
        String temp = prefs.getString("identify_id");
        if (TextUtils.isEmpty(temp)) {
            String source = UUID.randomUUID().toString();
            setIdentifyId(source);
            return source;
        }
        return temp;
    }

    public void setIdentifyId(String identifyId) {
        prefs.putString2("identify_id", identifyId);
    }
}
