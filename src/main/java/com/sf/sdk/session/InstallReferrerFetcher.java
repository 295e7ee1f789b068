/*
 * Drives install-referrer collection in a fixed order. fetch calls the subclass's connect, and the
 * subclass's setup callback then calls either readReferrerAsync or scheduleRetry. A read that
 * returns a non-empty JSON object is tracked as the sdk_install_referrer analytics event.
 * Subclasses supply connect, disconnect and queryReferrer, and the attempts counter is the only
 * shared state, bounding retries per instance.
 */
package com.sf.sdk.session;

import android.content.Context;

import com.sf.sdk.analytics.SFAnalytics;
import com.sf.sdk.common.log.Logger;
import com.sf.sdk.service.AppExecutors;

import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class InstallReferrerFetcher {

    protected int attempts = 0;

    public abstract void connect(Context context);

    public abstract void disconnect();

    public abstract JSONObject queryReferrer() throws Exception;

    public void fetch(Context context) {
        try {
            // Errors thrown while connecting are only logged; no retry is scheduled from here.
            connect(context);
        } catch (Throwable e) {
            Logger.e("SFSDK", "Exception occurred while requesting install referrer", e);
        }
    }

    public void scheduleRetry(final Context context) {
        // Allows at most three retries per instance; once the limit is reached, later calls do
        // nothing.
        if (attempts < 3) {
            attempts++;
            disconnect();
            // 指数退避
            long delay = TimeUnit.SECONDS.toMillis((long) Math.pow(2, Math.min(6, attempts)));
            AppExecutors.postDelayedToMainThread(new Runnable() {
                @Override
                public void run() {
                    InstallReferrerFetcher.this.fetch(context);
                }
            }, delay);
        }
    }

    public void readReferrerAsync() {
        // The query runs on the disk IO executor. The finally block releases the connection
        // whether the query returns data, returns nothing or throws.
        AppExecutors.executeOnDiskIO(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject referrer = queryReferrer();
                    if (referrer != null && referrer.length() > 0) {
                        saveReferrer(referrer);
                    }
                } catch (Exception e) {
                    Logger.e("SFSDK", "Error occurred while getting install referrer", e);
                } finally {
                    disconnect();
                }
            }
        });
    }

    public void saveReferrer(JSONObject referrer) {
        Logger.i("SFSDK", "The installReferrer is " + referrer.toString());
        try {
            JSONObject eventData = new JSONObject();
            eventData.putOpt("install_referrer", referrer);
            SFAnalytics.track("sdk_install_referrer", eventData);
        } catch (JSONException e) {
            Logger.e("SFSDK", "JSONException occurred while saving install referrer", e);
        }
    }

}
