/*
 * Implements AppStore on top of Google Play services. It forwards the app id and the push-token
 * refresh to FirebaseHelper, starts install-referrer tracking through a new PlayInstallReferrer,
 * and uses the Play Store for the store page and the review flow. It keeps no state of its own, so
 * each call stands alone; init does nothing and getModules reports no plugins. The review request
 * chains two Play Core tasks and reports its outcome to the listener on the main thread, except
 * when setup throws.
 */
package com.sf.sdk.session;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.sf.sdk.SFResultListener;
import com.sf.sdk.login2.SdkUtils;
import com.sf.sdk.messaging.FirebaseHelper;
import com.sf.sdk.plugin.PluginInfo;
import com.sf.sdk.service.AppExecutors;

import java.util.List;

public class GooglePlayStore implements AppStore {

    @Override
    public void init(Application application) {

    }

    @Override
    public List<PluginInfo> getModules() {
        // Returns null rather than an empty list, so a caller that iterates the result must check
        // for null first.
        return null;
    }

    @Override
    public void resetActivity(Activity activity) {
        // The activity argument is not used; each reset only triggers a new push-token fetch.
        FirebaseHelper.fetchPushToken();
    }

    @Override
    public void trackInstallReferrer(Context context) {
        // A new fetcher is created on each call, so its retry counter starts from zero every time
        // this runs.
        PlayInstallReferrer.newInstance().fetch(context);
    }

    @Override
    public void setAppId(String appId) {
        FirebaseHelper.setCrashlyticsUserId(appId);
    }

    @Override
    public String getStoreName() {
        return "Google";
    }

    @Override
    public String getAdvertisingId(@NonNull Context context) throws Exception {
        // This is a blocking call into Play services, so it must run off the main thread; any
        // failure propagates to the caller, as the throws clause declares.
        AdvertisingIdClient.Info idInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
        return idInfo.getId();
    }

    @Override
    public boolean openAppPage(@NonNull Context context, String packageName) {
        // Prefers the Play Store app. The market URI is resolved, and only the matching activity
        // from com.android.vending is launched explicitly, so another app that handles market
        // links is never chosen.
        try {
            Uri uri = Uri.parse("market://details?id=" + packageName);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            List<ResolveInfo> resolveInfoList = context.getPackageManager().queryIntentActivities(intent, 0);
            if (!resolveInfoList.isEmpty()) {
                for (ResolveInfo resolveInfo : resolveInfoList) {
                    String pn = resolveInfo.activityInfo.applicationInfo.packageName;
                    if (TextUtils.equals(pn, "com.android.vending")) {
                        intent.setComponent(new ComponentName(pn, resolveInfo.activityInfo.name));
                        // NEW_TASK lets this start an activity from a non-activity context such as
                        // the application context.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED | Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                        return true;
                    }
                }
            }
            // Reached when no activity matches, or when none of the matches belongs to the Play
            // Store; the web listing then opens in a browser and this returns that helper's
            // result.
            String url = "https://play.google.com/store/apps/details?id=" + packageName;
            return SdkUtils.openUrlInBrowser(context, url);
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure, such as finding no activity to start, yields false.
            return false;
        }
    }

    @Override
    public void requestReview(final Activity hostActivity, final SFResultListener<Boolean> listener) {
        // Two steps: requestReviewFlow fetches a ReviewInfo, then launchReviewFlow shows it over
        // hostActivity. The listener gets the second task's success, or false if the first task
        // fails.
        try {
            Context context = hostActivity.getApplicationContext();
            Context appContext = context.getApplicationContext();
            // The manager is built from the application context so it does not hold the activity;
            // the activity is passed only to launchReviewFlow.
            ReviewManager reviewFlow = ReviewManagerFactory.create(appContext != null ? appContext : context);
            Task<ReviewInfo> task = reviewFlow.requestReviewFlow();
            task.addOnCompleteListener(new OnCompleteListener<ReviewInfo>() {
                @Override
                public void onComplete(@NonNull Task<ReviewInfo> task) {
                    if (task.isSuccessful()) {
                        ReviewInfo reviewInfo = task.getResult();
                        Task<Void> flow = reviewFlow.launchReviewFlow(hostActivity, reviewInfo);
                        flow.addOnCompleteListener(new OnCompleteListener<Void>() {
                            @Override
                            public void onComplete(@NonNull Task<Void> task) {
                                if (listener != null) {
                                    // The result is posted to the main thread, so the listener
                                    // always runs there when the task completes.
                                    AppExecutors.executeOnMainThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            listener.onResult(task.isSuccessful());
                                        }
                                    });
                                }
                            }
                        });
                    } else {
                        if (listener != null) {
                            AppExecutors.executeOnMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    listener.onResult(task.isSuccessful());
                                }
                            });
                        }
                    }
                }
            });
        } catch (Exception e) {
            // A setup failure reports false synchronously on the calling thread instead of posting
            // it to the main thread.
            if (listener != null) {
                listener.onResult(Boolean.FALSE);
            }
        }
    }

}
