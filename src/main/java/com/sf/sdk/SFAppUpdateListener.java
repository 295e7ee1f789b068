package com.sf.sdk;

import com.sf.sdk.data.SFAppUpdateInfo;

/**
 * Listener for the results of an app update check.
 */
public interface  SFAppUpdateListener {
    /**
     * be called if detected that Google Play has new app version and we should show prompt to
     * user for updating
     *
     * @param info             app update info which explain detail about updating
     */
    void shouldShowAppUpdatePrompt(SFAppUpdateInfo info);

    /**
     * be called if detected that Google Play has not new app version
     */
    void noUpdateAvailable();

    /**
     * be called if detected that there is app install happened just now and we should show thank you prompt to user
     *
     * @param shouldShowPopUpListener If the linked listener returns true, you should immediately display a popup to the user.
     */
    void shouldShowAppInstallPrompt(SFConsumer<Boolean> shouldShowPopUpListener);
}
