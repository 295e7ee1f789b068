/*
 * Declares what a store-specific backend must supply to the SDK, from setup and attribution
 * tracking to store-page navigation, advertising id lookup and in-app review requests, with the
 * review outcome delivered through an SFResultListener.
 */
package com.sf.sdk.session;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import androidx.annotation.NonNull;

import com.sf.sdk.SFResultListener;
import com.sf.sdk.plugin.PluginInfo;

import java.util.List;

public interface AppStore {

    void init(Application application);

    void setAppId(String appId);

    List<PluginInfo> getModules();

    void resetActivity(Activity activity);

    void trackInstallReferrer(Context context);

    String getStoreName();

    boolean openAppPage(@NonNull Context context, String packageName);

    String getAdvertisingId(@NonNull Context context) throws Exception;

    void requestReview(final Activity hostActivity, final SFResultListener<Boolean> listener);

}
