package com.dranelio.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;

import com.pelvira.cookingclash.Host;
import com.sf.sdk.SFPlatform;
import com.sf.sdk.login2.UserStore;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import backend.BackendServer;

/** Logins while the device is offline, and what follows when the network returns. */
@RunWith(RobolectricTestRunner.class)
public class OfflineLoginTest {

    private static final String LOGIN_OK = "JavaBack.backLoginRet(\"SfSdk\",\"1\",\"";

    @Test
    public void offlineLoginsFailOrUseTheStoredTokenAndCatchUpWhenTheNetworkReturns() throws Exception {
        ActivityController<? extends MainActivity> controller = Host.launch();
        MainActivity.getMsg("SdkCallBackHelperInited", "");
        Host.settle();
        String uid = payload(last(LOGIN_OK)).getString("uid");
        MainActivity.postMsg("sdkLogout", "", true);
        Host.settle();

        // Signed out and offline: the visitor login fails with -3, and runs again once online.
        setOnline(false);
        Host.GAME_MESSAGES.clear();
        MainActivity.postMsg("guestLogin", "", true);
        Host.settle();
        assertEquals(-3, payload(last("JavaBack.backLoginRet(\"SfSdk\",\"-1\",\"")).getInt("code"));
        setOnline(true);
        assertEquals(uid, payload(last(LOGIN_OK)).getString("uid"));

        // With a stored token the login succeeds offline; it is reported and refreshed once online.
        String token = UserStore.getLoginUser().getToken();
        setOnline(false);
        Host.GAME_MESSAGES.clear();
        SFPlatform.getInstance().login(controller.get(), false);
        Host.settle();
        assertEquals(token, payload(last(LOGIN_OK)).getString("token"));
        setOnline(true);
        JSONArray events = BackendServer.events();
        JSONObject record = events.getJSONObject(events.length() - 1);
        assertEquals("/server/sdkclient/log", record.getString("source"));
        assertEquals("loginlog", record.getString("eventname"));
        assertEquals(uid, record.getString("uid"));
        String renewed = BackendServer.state().getJSONObject("users").getJSONObject(uid).getString("token");
        assertTrue(!renewed.equals(token) && renewed.equals(UserStore.getLoginUser().getToken()));
    }

    /** The default network is lost or comes back (the host made it a Wi-Fi network with internet). */
    private static void setOnline(boolean online) {
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        for (ConnectivityManager.NetworkCallback callback : shadowOf(cm).getNetworkCallbacks()) {
            if (online) {
                callback.onAvailable(cm.getActiveNetwork());
            } else {
                callback.onLost(cm.getActiveNetwork());
            }
        }
        Host.settle();
    }

    private static String last(String prefix) {
        for (int i = Host.GAME_MESSAGES.size() - 1; i >= 0; i--) {
            if (Host.GAME_MESSAGES.get(i).startsWith(prefix)) {
                return Host.GAME_MESSAGES.get(i);
            }
        }
        throw new AssertionError("no " + prefix + " in " + Host.GAME_MESSAGES);
    }

    /** The third argument of a JavaBack call, e.g. the user JSON of backLoginRet. */
    private static JSONObject payload(String message) throws Exception {
        int start = message.indexOf("\",\"", message.indexOf("\",\"") + 3) + 3;
        return new JSONObject(message.substring(start, message.lastIndexOf("\")")));
    }
}
