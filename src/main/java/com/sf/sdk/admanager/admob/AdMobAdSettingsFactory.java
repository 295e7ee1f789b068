package com.sf.sdk.admanager.admob;

import com.sf.sdk.data.SFAdMobAdSettings;

/**
 * Default AdMob settings, used when the app gives none.
 */
public final class AdMobAdSettingsFactory {

    private AdMobAdSettingsFactory() {
    }

    /**
     * Full app volume and not muted; the builder alone would leave the volume at 0.
     */
    public static SFAdMobAdSettings createDefault() {
        return new SFAdMobAdSettings.Builder().setVolume(1.0F).build();
    }
}
