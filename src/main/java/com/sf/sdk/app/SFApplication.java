/*
 * Application subclass that forwards each lifecycle callback to ApplicationHolder after the
 * superclass has handled it, so the SDK starts and stops with the process.
 */
package com.sf.sdk.app;

import BMGame.GameKillerApp;

import android.content.Context;
import android.content.res.Configuration;

public class SFApplication extends GameKillerApp {

    public SFApplication() {
        super(0);
    }

    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs before onCreate, so logging is ready when ApplicationHolder.onCreate logs the SDK
        // version.
        ApplicationHolder.onAttachBaseContext(base);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        ApplicationHolder.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        ApplicationHolder.onCreate(this);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        ApplicationHolder.onTerminate(this);
    }

}
