/*
 * Watches the system settings provider and hands each change, together with the audio manager, to
 * a VolumeContentObserver that reports to a VolumeChangeListener on the main thread. Calls should
 * pair up: unregisterObserver removes only the most recently registered observer, and does nothing
 * when none is stored.
 */
package com.unity3d.player;

import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

final class VolumeSettingsObserver {
    private final AudioManager audioManager;
    private final Context context;
    private VolumeContentObserver settingsObserver;


    public VolumeSettingsObserver(Context context) {
        this.context = context;
        this.audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    public final void registerObserver(VolumeChangeListener listener) {
        this.settingsObserver = new VolumeContentObserver(new Handler(Looper.getMainLooper()), this.audioManager, listener);
        // Passing true also delivers changes to URIs below Settings.System.CONTENT_URI, not just
        // to that exact URI.
        this.context.getContentResolver().registerContentObserver(Settings.System.CONTENT_URI, true, this.settingsObserver);
    }

    public final void unregisterObserver() {
        if (this.settingsObserver != null) {
            this.context.getContentResolver().unregisterContentObserver(this.settingsObserver);
            this.settingsObserver = null;
        }
    }
}
