package com.sf.sdk.startup;

import android.content.Context;

import androidx.annotation.NonNull;

import com.sf.sdk.plugin.PluginManager;

/**
 * Starts the plugins that the application start leaves alone: the analytics plugins start with the
 * application, the login and payment plugins once the SDK init has succeeded. Called on every init
 * success; PluginManager initializes each kind once.
 */
public class StartupManager {
    private static final StartupManager INSTANCE = new StartupManager();

    public static StartupManager getInstance() {
        return INSTANCE;
    }

    /**
     * Registers and initializes the login plugins, so a login started from onInitSuccess finds its
     * provider.
     */
    public void prepare(@NonNull Context context) {
        PluginManager.getInstance().initLoginPlugins(context);
    }

    /**
     * Registers and initializes the payment plugins.
     */
    public void start(@NonNull Context context) {
        PluginManager.getInstance().initPaymentPlugins(context);
    }
}
