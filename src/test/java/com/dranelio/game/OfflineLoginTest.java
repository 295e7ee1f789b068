/*
 * Walks one session through offline logins using Host.setOnline and the test backend. A signed-out
 * guest login fails with code -3 while offline and runs again once online. A login with a stored
 * token succeeds offline; when the network returns, a loginlog event reaches the backend and the
 * token is replaced on both server and client.
 */
package com.dranelio.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;


import com.pelvira.cookingclash.Host;
import com.sf.sdk.SFPlatform;
import com.sf.sdk.login2.UserStore;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import backend.BackendServer;

/** Logins while the device is offline, and what follows when the network returns. */
@RunWith(RobolectricTestRunner.class)
public class OfflineLoginTest {

    /**
     * Prefix of a successful login callback, used to find the latest one.
     */
    private static final String LOGIN_OK = "JavaBack.backLoginRet(\"SfSdk\",\"1\",\"";

    @Test
    public void offlineLoginsFailOrUseTheStoredTokenAndCatchUpWhenTheNetworkReturns() throws Exception {
        ActivityController<? extends MainActivity> controller = Host.launch();
        MainActivity.getMsg("SdkCallBackHelperInited", "");
        Host.settle();
        // The uid from the first login is kept to show that the retried guest login returns the
        // same account.
        String uid = Host.payload(Host.lastGameMessage(LOGIN_OK)).getString("uid");
        MainActivity.postMsg("sdkLogout", "", true);
        Host.settle();

        // Signed out and offline: the visitor login fails with -3, and runs again once online.
        Host.setOnline(false);
        Host.settle();
        Host.GAME_MESSAGES.clear();
        MainActivity.postMsg("guestLogin", "", true);
        Host.settle();
        assertEquals(-3, Host.payload(Host.lastGameMessage("JavaBack.backLoginRet(\"SfSdk\",\"-1\",\"")).getInt("code"));
        Host.setOnline(true);
        Host.settle();
        assertEquals(uid, Host.payload(Host.lastGameMessage(LOGIN_OK)).getString("uid"));

        // With a stored token the login succeeds offline; it is reported and refreshed once online.
        String token = UserStore.getLoginUser().getToken();
        Host.setOnline(false);
        Host.settle();
        Host.GAME_MESSAGES.clear();
        // Called directly on SFPlatform, not through postMsg, while the stored token is still in
        // UserStore.
        SFPlatform.getInstance().login(controller.get(), false);
        Host.settle();
        assertEquals(token, Host.payload(Host.lastGameMessage(LOGIN_OK)).getString("token"));
        Host.setOnline(true);
        Host.settle();
        JSONArray events = BackendServer.events();
        JSONObject record = events.getJSONObject(events.length() - 1);
        assertEquals("/server/sdkclient/log", record.getString("source"));
        assertEquals("loginlog", record.getString("eventname"));
        assertEquals(uid, record.getString("uid"));
        String renewed = BackendServer.state().getJSONObject("users").getJSONObject(uid).getString("token");
        // The refresh is confirmed on both sides: the server's token changed, and the client
        // stored that same new token.
        assertTrue(!renewed.equals(token) && renewed.equals(UserStore.getLoginUser().getToken()));
    }
}
