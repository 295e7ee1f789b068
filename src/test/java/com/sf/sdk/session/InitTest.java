/*
 * Runs init twice against the local backend, first with an app id the backend rejects and then
 * with one it accepts. After each call it checks the listener's answer, whether the device was
 * registered, and which plugins exist. A broken stored config is written first, so the result
 * depends on the server's answer. The shared results list is cleared between the calls so each
 * assertion sees only that call's callbacks.
 */
package com.sf.sdk.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.appsflyer.AppsFlyerLib;
import com.pelvira.cookingclash.Host;
import com.sf.sdk.SFPlatform;
import com.sf.sdk.SFSimpleSDKListener;
import com.sf.sdk.config2.SdkManager;
import com.sf.sdk.core.R;
import com.sf.sdk.data.SFInitParams;
import com.sf.sdk.googlepay.GooglePayProcessor;
import com.sf.sdk.payment.PaymentManager;
import com.sf.sdk.util.Base64Codec;
import com.sf.sdk.util.SpUtils;

import cn.thinkingdata.analytics.TDAnalytics;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class InitTest {

    @Test
    public void initRefusedByTheServerFailsWithItsCodeAndPluginsStartOnlyOnSuccess() throws Exception {
        Host.start();
        // A stored init config that no longer loads (its switches are missing): init waits for
        // the server's answer to /user/initLog.
        SpUtils.putString("sf.init.config", Base64Codec.encodeString("{\"payState\":1}"));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The app key is taken from the SDK's own storage, so only the app id differs between the
        // two calls.
        String appKey = SdkManager.getInstance().getStorage().getAppKey();
        List<String> results = new ArrayList<>();

        // An app id the server does not know.
        SFPlatform.getInstance().init(activity, params("2318", appKey), recorder(results));
        Host.settle();
        // The expected message is the SDK's localized string for code 1001, not text taken from
        // the server reply.
        assertEquals(Collections.singletonList("failed 1001 " + activity.getString(R.string.sf_error_1001)), results);
        // A refused init must leave no trace: the backend has no device record and no payment
        // component is installed.
        assertFalse(BackendServer.state().getJSONObject("devices").has(SFPlatform.getInstance().getDeviceID()));
        assertNull(PaymentManager.getPayComponent(PaymentManager.getInstance()));

        results.clear();
        SFPlatform.getInstance().init(activity, params("2317", appKey), recorder(results));
        Host.settle();
        assertEquals(Collections.singletonList("success"), results);
        // After a successful init the backend holds a record for this device id.
        assertTrue(BackendServer.state().getJSONObject("devices").has(SFPlatform.getInstance().getDeviceID()));
        // The payment plugin is registered once init has succeeded; analytics plugins by name.
        assertTrue(PaymentManager.getPayComponent(PaymentManager.getInstance()) instanceof GooglePayProcessor);
        // trackEvent names a single plugin as its target, so the ThinkingData stub records the
        // event and AppsFlyer does not.
        SFPlatform.getInstance().trackEvent("ThinkingData", "kitchen_open", null);
        Host.settle();
        assertTrue(TDAnalytics.getTrackedEvents().stream().anyMatch(e -> "kitchen_open".equals(e.optString("#event_name"))));
        assertTrue(AppsFlyerLib.getInstance().getLoggedEvents().stream().noneMatch(e -> e.name.equals("kitchen_open")));
    }

    /**
     * Builds the smallest init params the SDK accepts here: app id and app key only.
     */
    private static SFInitParams params(String appId, String appKey) {
        return new SFInitParams.Builder().setAppID(appId).setAppKey(appKey).build();
    }

    /**
     * Turns each init callback into one string, so the number and order of callbacks can be
     * compared as a list.
     */
    private static SFSimpleSDKListener recorder(List<String> results) {
        return new SFSimpleSDKListener() {
            @Override
            public void onInitSuccess() {
                results.add("success");
            }

            @Override
            public void onInitFailed(int code, String message) {
                results.add("failed " + code + " " + message);
            }
        };
    }
}
