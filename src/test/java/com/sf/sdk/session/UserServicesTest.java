/*
 * After the guest login done at launch, calls the SDK's user services and getters and compares
 * them with the backend's records and the analytics stubs. The uid comes through
 * MainActivity.getMsg, and the user's token is read from backend state before and after the
 * refresh. Each service call is settled before its result is checked.
 */
package com.sf.sdk.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;

import com.appsflyer.AppsFlyerLib;
import com.dranelio.game.MainActivity;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.pelvira.cookingclash.Host;
import com.sf.sdk.SFPlatform;
import com.sf.sdk.SFRequestResultListener;
import com.sf.sdk.core.R;
import com.sf.sdk.data.SFProfile;
import com.sf.sdk.data.SFUser;

import cn.thinkingdata.analytics.TDAnalytics;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class UserServicesTest {

    @Test
    public void userServicesAndGettersAfterGuestLogin() throws Exception {
        Activity activity = Host.launch().get();
        SFPlatform sdk = SFPlatform.getInstance();
        String uid = MainActivity.getMsg("getSdkUid", "");
        // The token is saved before the refresh so the test can show that the refresh replaced it.
        String oldToken = BackendServer.state().getJSONObject("users").getJSONObject(uid).getString("token");
        List<String> results = new ArrayList<>();

        // /user/autoLoginreflushtoken: the server's new token.
        sdk.refreshUser(new SFRequestResultListener<SFUser>() {
            @Override
            public void onSuccess(SFUser user) {
                results.add(user.getUid() + " " + user.getToken());
            }

            @Override
            public void onFailed(int code, String message) {
                results.add("failed " + code + " " + message);
            }
        });
        Host.settle();
        String newToken = BackendServer.state().getJSONObject("users").getJSONObject(uid).getString("token");
        // The server issued a new token, and the listener received the same uid with that new
        // token.
        assertNotEquals(oldToken, newToken);
        assertEquals(List.of(uid + " " + newToken), results);

        // The Play Games plugin answers; this device has no Play services, so it offers them and
        // the profile fails.
        results.clear();
        sdk.queryProfile(activity, new SFRequestResultListener<SFProfile>() {
            @Override
            public void onSuccess(SFProfile profile) {
                results.add("profile " + profile.getAccountId());
            }

            @Override
            public void onFailed(int code, String message) {
                results.add("failed " + code + " " + message);
            }
        });
        Host.settle();
        // The profile fails with code 1006 and its localized message, and an AlertDialog offering
        // Play services is left showing.
        assertEquals(List.of("failed 1006 " + activity.getString(R.string.sf_error_1006)), results);
        assertTrue(ShadowDialog.getLatestDialog() instanceof AlertDialog);

        // Logs sdk_tutorial_completion with the tutorial id and content as its parameters.
        sdk.completeTutorial("kitchen_intro", "first dish");
        Host.settle();
        assertTrue(FirebaseAnalytics.getInstance(activity).getLoggedEvents().stream()
                .anyMatch(e -> e.name.equals("sdk_tutorial_completion") && "kitchen_intro".equals(e.params.getString("tutorial_id"))
                        && "first dish".equals(e.params.getString("content"))));

        // The ids and data the SDK and its plugins hold.
        assertTrue(BackendServer.state().getJSONObject("devices").has(sdk.getDeviceID()));
        assertNull(sdk.getAdvertisingId()); // no Play services here
        // The version and platform name are fixed values reported by the SDK.
        assertEquals("1.5.5", sdk.getSdkVersion());
        assertEquals("Google", sdk.getPlatformName());
        // The AppsFlyer data carries the UID directly and the conversion data as a nested JSON
        // string, which is why it is parsed a second time.
        JSONObject appsFlyer = new JSONObject(sdk.getAppsFlyerData().toJson());
        assertEquals(AppsFlyerLib.getInstance().getAppsFlyerUID(activity), appsFlyer.getString("appsFlyerUID"));
        assertEquals("Organic", new JSONObject(appsFlyer.getString("conversionData")).getString("af_status"));
        assertEquals(FirebaseAnalytics.getInstance(activity).getFirebaseInstanceId(),
                new JSONObject(sdk.getFirebaseData().toJson()).getString("firebaseInstanceId"));
        // Each plugin getter mirrors the id held by its library: Firebase's instance id and
        // ThinkingData's distinct id.
        assertEquals(TDAnalytics.getDistinctId(), new JSONObject(sdk.getThinkingData().toJson()).getString("distinctId"));
    }
}
