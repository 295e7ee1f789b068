/*
 * Registers an AppsFlyer deep-link listener and turns each found deep link into an SFDeepLink for
 * the caller. Only results with status FOUND and a non-null deep link go further, and other
 * statuses are dropped without a callback. The click event JSON is logged, its "link" field is
 * parsed into the Uri, and the whole event is kept on the model so the caller can read its other
 * parameters.
 */
package com.sf.sdk.deeplink;

import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.appsflyer.AppsFlyerLib;
import com.appsflyer.deeplink.DeepLinkListener;
import com.appsflyer.deeplink.DeepLinkResult;
import com.sf.sdk.SFResultListener;
import com.sf.sdk.common.log.Logger;
import com.sf.sdk.data.SFDeepLink;
import com.sf.sdk.service.AppExecutors;

import org.json.JSONObject;

public class DeepLinkHelper {

    public static void subscribe(SFResultListener<SFDeepLink> listener) {
        AppsFlyerLib.getInstance().subscribeForDeepLink(new DeepLinkListener() {
            @Override
            public void onDeepLinking(@NonNull DeepLinkResult result) {
                if(result.getStatus() == DeepLinkResult.Status.FOUND) {
                    if(result.getDeepLink() != null) {
                        JSONObject clickEvent = result.getDeepLink().getClickEvent();
                        Logger.d("SFSDK", "AppsFlyer Deep link:" + clickEvent);
                        // optString gives "" for a missing field, so a click event without "link"
                        // stops at the emptiness check below and the listener is never called.
                        final String link = clickEvent.optString("link");
                        if(listener != null && !TextUtils.isEmpty(link)) {
                            // 回调执行在 Main 线程中
                            AppExecutors.executeOnMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    SFDeepLink deepLink = new SFDeepLink();
                                    deepLink.setUri(Uri.parse(link));
                                    deepLink.setDeepLink(clickEvent);
                                    listener.onResult(deepLink);
                                }
                            });
                        }
                    }
                }
            }
        });
    }

}
