package com.sf.sdk.admanager.max;

import com.sf.sdk.data.SFMaxAdSettings;

/**
 * Default MAX settings, used when the app gives none.
 */
public final class MaxAdSettingsFactory {

    private MaxAdSettingsFactory() {
    }

    public static SFMaxAdSettings createDefault() {
        return new SFMaxAdSettings.Builder().build();
    }
}
