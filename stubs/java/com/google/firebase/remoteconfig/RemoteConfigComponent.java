// Stand-in for com.google.firebase.remoteconfig.RemoteConfigComponent (Firebase Remote Config): the app's Remote Config component.
package com.google.firebase.remoteconfig;

import com.google.firebase.FirebaseApp;

/** Holds the app's default FirebaseRemoteConfig; reached by FirebaseApp.get(RemoteConfigComponent.class). */
public class RemoteConfigComponent {
    private final FirebaseApp app;
    private FirebaseRemoteConfig defaultConfig;

    public RemoteConfigComponent(FirebaseApp app) {
        this.app = app;
    }

    public synchronized FirebaseRemoteConfig getDefault() {
        if (defaultConfig == null) {
            defaultConfig = new FirebaseRemoteConfig(app);
        }
        return defaultConfig;
    }
}
