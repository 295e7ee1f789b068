package com.sf.sdk.listeners;

/**
 * Notified once the ad SDKs have finished initializing.
 */
public interface SFAdInitializationListener {

    void onInitializationComplete();
}
