package com.sf.sdk.service;

/**
 * Tells SFAppUpdateInfo whether the store's in-app update can be used. The Play in-app update
 * library is not part of this build, so it never is, and the store page is opened instead.
 */
public class AppStoreOpenTask {

    public static boolean isInAppUpdateAvailable() {
        return false;
    }
}
