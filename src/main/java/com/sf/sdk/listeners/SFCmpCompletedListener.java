package com.sf.sdk.listeners;

import androidx.annotation.Nullable;

import com.sf.sdk.ads.SFCmpError;

/**
 * Notified when a consent or privacy options flow has finished.
 */
public interface SFCmpCompletedListener {

    /**
     * @param error null if the flow completed, otherwise what went wrong.
     */
    void onCompleted(@Nullable SFCmpError error);
}
