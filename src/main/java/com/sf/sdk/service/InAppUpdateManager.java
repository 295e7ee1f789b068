package com.sf.sdk.service;

import android.app.Activity;

import com.sf.sdk.SFConsumer;
import com.sf.sdk.data.SFAppUpdateInfo;

/**
 * Starts the store's in-app update for SFAppUpdateInfo. The Play in-app update library is not part
 * of this build, so every update is reported as not completed and the caller falls back to the
 * store page.
 */
public class InAppUpdateManager {
    private static final InAppUpdateManager INSTANCE = new InAppUpdateManager();

    public static InAppUpdateManager getInstance() {
        return INSTANCE;
    }

    public void startUpdate(Activity activity, SFAppUpdateInfo info, SFConsumer<Boolean> callback) {
        if (callback != null) {
            callback.accept(false);
        }
    }
}
