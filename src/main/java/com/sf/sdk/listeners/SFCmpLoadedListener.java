package com.sf.sdk.listeners;

import androidx.annotation.Nullable;

import com.sf.sdk.ads.SFCmpError;

/**
 * Notified when the consent form has loaded and is ready to show.
 */
public interface SFCmpLoadedListener {

    /**
     * @param error null if the form is ready, otherwise why it could not be loaded.
     */
    void onLoaded(@Nullable SFCmpError error);
}
