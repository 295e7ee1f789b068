// Stand-in for com.safedk.android.utils.Logger (SafeDK instrumentation): the log call this project makes.
package com.safedk.android.utils;

import android.util.Log;

public class Logger {
    private static final String TAG = "SafeDK";

    private Logger() {
    }

    public static void d(String message) {
        Log.d(TAG, message);
        System.out.println("[" + TAG + "] " + message);
    }
}
