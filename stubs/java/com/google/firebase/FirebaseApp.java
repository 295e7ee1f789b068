// Stand-in for com.google.firebase.FirebaseApp (Firebase Android SDK, firebase-common): the members this project calls.
package com.google.firebase;

import android.content.Context;
import android.util.Log;

import com.google.firebase.remoteconfig.RemoteConfigComponent;

import java.util.HashMap;
import java.util.Map;

/**
 * The default Firebase app of the process. There is no Firebase project behind it: it starts from
 * any Context, and only warns when the google-services resource {@code google_app_id} is missing
 * (the real library would not start then). The real app is started by its FirebaseInitProvider;
 * this one by that provider's stand-in, or by the first {@link #initializeApp(Context)}.
 */
public class FirebaseApp {
    public static final String DEFAULT_APP_NAME = "[DEFAULT]";
    private static final String TAG = "FirebaseApp";
    private static FirebaseApp defaultApp;

    private final Context applicationContext;
    private final Map<Class<?>, Object> components = new HashMap<>();

    private FirebaseApp(Context applicationContext) {
        this.applicationContext = applicationContext;
    }

    /** Starts the default app once and returns it; later calls return the same app. */
    public static synchronized FirebaseApp initializeApp(Context context) {
        if (defaultApp == null) {
            Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
            int res = app.getResources().getIdentifier("google_app_id", "string", app.getPackageName());
            if (res == 0) {
                log("no google_app_id string resource; starting the default app without a Firebase project");
            }
            defaultApp = new FirebaseApp(app);
            log("initializeApp(" + app.getPackageName() + ") -> " + DEFAULT_APP_NAME);
        }
        return defaultApp;
    }

    public static synchronized FirebaseApp getInstance() {
        if (defaultApp == null) {
            throw new IllegalStateException("Default FirebaseApp is not initialized in this process."
                    + " Make sure to call FirebaseApp.initializeApp(Context) first.");
        }
        return defaultApp;
    }

    public Context getApplicationContext() {
        return applicationContext;
    }

    public String getName() {
        return DEFAULT_APP_NAME;
    }

    /** Returns the app's component of the given type (here: RemoteConfigComponent). */
    @SuppressWarnings("unchecked")
    public synchronized <T> T get(Class<T> type) {
        Object component = components.get(type);
        if (component == null && type == RemoteConfigComponent.class) {
            component = new RemoteConfigComponent(this);
            components.put(type, component);
        }
        if (component == null) {
            log("get(" + type.getName() + "): no such component");
        }
        return (T) component;
    }

    private static void log(String message) {
        Log.i(TAG, message);
        System.out.println("[" + TAG + "] " + message);
    }
}
