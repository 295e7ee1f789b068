/*
 * Runs the game's account flows end to end under Robolectric. launch() starts MainActivity, sends
 * SdkCallBackHelperInited and settles, after which the start-up guest login has posted a
 * JavaBack.backLoginRet message. Each test checks the user in three places: the game's login
 * message, the SDK's session user and the user UserStore has persisted. It then compares them with
 * the record BackendServer.state() keeps under "users". signedOut() runs before every test, so no
 * test sees another test's login.
 */
package com.dranelio.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import com.pelvira.cookingclash.Host;
import com.sf.sdk.SFPlatform;
import com.sf.sdk.data.SFUser;
import com.sf.sdk.login2.UserStore;
import com.sf.sdk.session.SdkPlatform;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import backend.BackendServer;

/** Guest login, the stored token's refresh and logout, as the game starts them. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /**
     * Prefix of a successful login callback (status "1"); tests find the last message starting
     * with it and read its user through Host.payload.
     */
    private static final String LOGIN_OK = "JavaBack.backLoginRet(\"SfSdk\",\"1\",\"";

    /**
     * Each test starts signed out, as a new process with no stored session: the SDK's stored
     * data and the game's user outlive a test otherwise.
     */
    @Before
    public void signedOut() {
        SdkHelper.updateUserStatic(new SdkHelper(), null);
        UserStore.clearLoginUser();
        // Without this, lastGameMessage could return a login posted by an earlier test.
        Host.GAME_MESSAGES.clear();
    }

    @Test
    public void guestLoginGetsTheServersUserAndASecondStartRefreshesTheStoredToken() throws Exception {
        ActivityController<? extends MainActivity> controller = launch();
        // The start-up guest login's user; its token must equal the one the backend holds for that
        // uid.
        JSONObject user = Host.payload(Host.lastGameMessage(LOGIN_OK));
        String uid = user.getString("uid");
        assertEquals(serverUser(uid).getString("token"), user.getString("token"));
        assertEquals(uid, MainActivity.getMsg("getSdkUid", ""));
        // A visitor's role id is the device's id.
        String deviceId = MainActivity.getMsg("getSdkDevId", "");
        assertEquals(deviceId, MainActivity.getMsg("getRoleID", ""));
        // The login payload's roleID is also the device id.
        assertEquals(deviceId, user.getString("roleID"));

        // Cleared so the lookup below can only find the second login's message.
        Host.GAME_MESSAGES.clear();
        SFPlatform.getInstance().login(controller.get(), false);
        Host.settle();
        // The stored user logs in at once, then /user/autoLoginreflushtoken renews its token.
        assertEquals(user.getString("token"), Host.payload(Host.lastGameMessage(LOGIN_OK)).getString("token"));
        // After settling, the backend's token is the renewed one: it differs from the first and is
        // held by both the session and UserStore.
        String renewed = serverUser(uid).getString("token");
        assertNotEquals(user.getString("token"), renewed);
        assertEquals(renewed, SdkPlatform.getInstance().getUser().getToken());
        assertEquals(renewed, UserStore.getLoginUser().getToken());
    }

    @Test
    public void aRefusedStoredTokenIsDroppedAndTheVisitorLogsInAgain() throws Exception {
        ActivityController<? extends MainActivity> controller = launch();
        SFUser stored = SdkPlatform.getInstance().getUser();
        // The persisted user now carries the token "refused", so the next login starts from a
        // token this test expects the backend to refuse.
        stored.setToken("refused");
        UserStore.saveLoginUser(stored);

        Host.GAME_MESSAGES.clear();
        SFPlatform.getInstance().login(controller.get(), false);
        Host.settle();
        JSONObject user = Host.payload(Host.lastGameMessage(LOGIN_OK));
        // The same uid comes back with the backend's current token, and UserStore stores that
        // token in place of "refused".
        assertEquals(stored.getUid(), user.getString("uid"));
        assertEquals(serverUser(stored.getUid()).getString("token"), user.getString("token"));
        assertEquals(user.getString("token"), UserStore.getLoginUser().getToken());
    }

    @Test
    public void logoutClearsTheSessionAndTheNextGuestLoginReturnsToTheSameAccount() throws Exception {
        launch();
        String uid = Host.payload(Host.lastGameMessage(LOGIN_OK)).getString("uid");

        MainActivity.postMsg("sdkLogout", "", true);
        Host.settle();
        // Logout reports status "1" with an empty payload; getSdkUid then returns "" and both the
        // session user and the stored user are null.
        assertEquals("JavaBack.onSdkLogoutFinshed(\"SfSdk\",\"1\",\"\");", Host.lastGameMessage("JavaBack.onSdkLogoutFinshed"));
        assertEquals("", MainActivity.getMsg("getSdkUid", ""));
        assertNull(SdkPlatform.getInstance().getUser());
        assertNull(UserStore.getLoginUser());

        Host.GAME_MESSAGES.clear();
        MainActivity.postMsg("guestLogin", "", true);
        Host.settle();
        // The guest login after logout yields the first uid, so logout does not drop the device's
        // guest account.
        assertEquals(uid, Host.payload(Host.lastGameMessage(LOGIN_OK)).getString("uid"));
    }

    private static ActivityController<? extends MainActivity> launch() throws Exception {
        ActivityController<? extends MainActivity> controller = Host.launch();
        MainActivity.getMsg("SdkCallBackHelperInited", "");
        // Settling here makes the start-up login's message available before any test reads it.
        Host.settle();
        return controller;
    }

    private static JSONObject serverUser(String uid) throws Exception {
        // getJSONObject throws when the uid has no record, which fails the calling test.
        return BackendServer.state().getJSONObject("users").getJSONObject(uid);
    }
}
