// Stand-in for com.google.firebase.messaging.FirebaseMessaging (Firebase Cloud Messaging): the members this project calls.
package com.google.firebase.messaging;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.FirebaseApp;

import java.security.SecureRandom;
import java.util.List;

/**
 * Registration tokens with no FCM server: a token is generated once per app install and kept in
 * SharedPreferences. When it is first made, the app's messaging service (the one declared for
 * {@code com.google.firebase.MESSAGING_EVENT}) gets it through onNewToken, as with the real library.
 */
public class FirebaseMessaging {
    /**
     * Tokens are random bytes made on the device and kept in SharedPreferences. Unlike the real
     * library, getToken never contacts a server, so its task succeeds even offline. A new token is
     * made only when none is stored.
     */
    static final String TAG = "FirebaseMessaging";
    static final String ACTION_NEW_TOKEN = "com.google.firebase.messaging.NEW_TOKEN";
    static final String ACTION_MESSAGING_EVENT = "com.google.firebase.MESSAGING_EVENT";
    private static final String PREFS = "firebase_messaging_standin";
    private static FirebaseMessaging instance;

    private final Context context;

    private FirebaseMessaging(Context context) {
        this.context = context;
    }

    public static synchronized FirebaseMessaging getInstance() {
        if (instance == null) {
            instance = new FirebaseMessaging(FirebaseApp.getInstance().getApplicationContext());
        }
        return instance;
    }

    /** The install's token; completes on the main thread. */
    public Task<String> getToken() {
        boolean created = false;
        String token;
        synchronized (this) {
            SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
            token = prefs.getString("token", null);
            if (token == null) {
                token = newToken();
                prefs.edit().putString("token", token).apply();
                created = true;
            }
        }
        log("getToken -> " + token + (created ? " (new)" : ""));
        if (created) {
            dispatchNewToken(token);
        }
        TaskCompletionSource<String> source = new TaskCompletionSource<>();
        String result = token;
        new Handler(Looper.getMainLooper()).post(() -> source.setResult(result));
        return source.getTask();
    }

    private void dispatchNewToken(String token) {
        try {
            Intent query = new Intent(ACTION_MESSAGING_EVENT).setPackage(context.getPackageName());
            List<ResolveInfo> services = context.getPackageManager().queryIntentServices(query, 0);
            if (services == null || services.isEmpty()) {
                log("no service declared for " + ACTION_MESSAGING_EVENT + "; onNewToken not delivered");
                return;
            }
            Intent intent = new Intent(ACTION_NEW_TOKEN)
                    .setClassName(context, services.get(0).serviceInfo.name)
                    .putExtra("token", token);
            context.startService(intent);
            log("NEW_TOKEN sent to " + services.get(0).serviceInfo.name);
        } catch (RuntimeException e) {
            log("NEW_TOKEN not delivered: " + e);
        }
    }

    private static String newToken() {
        byte[] id = new byte[16];
        byte[] body = new byte[105];
        SecureRandom random = new SecureRandom();
        random.nextBytes(id);
        random.nextBytes(body);
        int flags = Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING;
        return Base64.encodeToString(id, flags).substring(0, 22) + ":" + Base64.encodeToString(body, flags);
    }

    static void log(String message) {
        Log.i(TAG, message);
        System.out.println("[" + TAG + "] " + message);
    }
}
