/*
 * Receives analytics commands as broadcasts and relays them to the AnalyticsImpl for the app id
 * carried in each intent. register listens for an action made from the package name plus a fixed
 * suffix and registers as not exported. onReceive ignores intents that lack a positive action code
 * or an app id, or whose app id resolves to no instance. It then dispatches login, logout, event
 * tracking or flush.
 */
package com.sf.sdk.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import androidx.core.content.ContextCompat;

import com.sf.sdk.analytics.AnalyticsImpl;

public class ProcessHelper extends BroadcastReceiver {

    public static void register(Context context) {
        String receiverAction = context.getPackageName() + ".com.sf.sdk.analytics.receiver";
        // A new receiver is made on each call, so calling register twice leaves two receivers that
        // each handle every broadcast.
        ProcessHelper processHelper = new ProcessHelper();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(receiverAction);

        ContextCompat.registerReceiver(context, processHelper, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        int action = intent.getIntExtra("analytics_action", 0);
        String appId = intent.getStringExtra("app_id");
        // A missing action extra reads as 0 and is ignored, as is an empty or missing app id.
        if (action <= 0 || TextUtils.isEmpty(appId)) {
            return;
        }
        AnalyticsImpl analyticsImpl = AnalyticsImpl.getInstance(context, appId);
        if (analyticsImpl == null) {
            return;
        }
        // An action code that matches no case is silently ignored.
        switch (action) {
            // login
            case 1048577:
                String userId = intent.getStringExtra("account_id");
                analyticsImpl.login(userId);
                break;
            // logout
            case 1048578:
                analyticsImpl.logout();
                break;
            // track event
            case 1048579:
                String eventName = intent.getStringExtra("event_name");
                JSONObject properties = null;
                String json = intent.getStringExtra("properties");
                // A missing or unparsable properties string leaves properties null. The event is
                // still tracked, without properties.
                if (!TextUtils.isEmpty(json)) {
                    try {
                        properties = new JSONObject(json);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                analyticsImpl.trackEventWithProperties(eventName, properties);
                break;
            // flush
            case 1048580:
                analyticsImpl.flush();
                break;
        }
    }
}
