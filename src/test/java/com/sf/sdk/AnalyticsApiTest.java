/*
 * Checks event tracking and role submission through SFPlatform as an SDK caller uses them.
 * launch() starts the game and records marks: for each analytics channel the number of events
 * logged so far, and the number of server roles. since() then returns only the events logged after
 * a test's own calls, so start-up events are ignored. Calls records the listener callbacks each
 * request gets. The tests cover successful tracking and role upload, rejected role data, and
 * events with invalid names that reach no channel and get no answer.
 */
package com.sf.sdk;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;

import com.appsflyer.AppsFlyerLib;
import com.dranelio.game.MainActivity;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.pelvira.cookingclash.Host;
import com.sf.sdk.data.SFRoleData;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import backend.BackendServer;
import cn.thinkingdata.analytics.TDAnalytics;

/** S.trackEvent and S.submit, as a caller of the SDK uses them. */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsApiTest {

    /**
     * These names serve both as keys in marks and as the choice of source in received().
     */
    private static final List<String> CHANNELS = asList("AppsFlyer", "Firebase", "ThinkingData");

    /**
     * Snapshot taken at the end of launch(): per channel, the event count, and under "roles" the
     * server's role count.
     */
    private final Map<String, Integer> marks = new HashMap<>();

    /** Records what reaches it, in order. */
    private static final class Calls implements SFRequestListener {
        /**
         * Callbacks as strings, e.g. a failure with code -1 is stored as "onFailed -1 Invalid
         * parameters.".
         */
        final List<String> calls = new ArrayList<>();

        @Override
        public void onSuccess() {
            calls.add("onSuccess");
        }

        @Override
        public void onFailed(int code, String message) {
            calls.add("onFailed " + code + " " + message);
        }
    }

    /** The game is up (init, guest login) and the start-up events are behind the marks. */
    private Activity launch() throws Exception {
        Activity activity = Host.launch().get();
        MainActivity.getMsg("SdkCallBackHelperInited", "");
        Host.settle();
        for (String channel : CHANNELS) {
            // Records each channel's event count after start-up so that since() can skip those
            // events.
            marks.put(channel, received(channel).size());
        }
        marks.put("roles", roles().length());
        return activity;
    }

    private static List<String> received(String channel) {
        List<String> names = new ArrayList<>();
        if (channel.equals("AppsFlyer")) {
            AppsFlyerLib.getInstance().getLoggedEvents().forEach(e -> names.add(e.name));
        } else if (channel.equals("Firebase")) {
            FirebaseAnalytics.getInstance(RuntimeEnvironment.getApplication()).getLoggedEvents().forEach(e -> names.add(e.name));
        } else {
            TDAnalytics.getTrackedEvents().forEach(e -> names.add(e.optString("#event_name")));
        }
        return names;
    }

    private List<String> since(String channel) {
        List<String> all = received(channel);
        // If the mark is 3 and 5 events are logged, this returns the last 2; subList is a view of
        // the freshly built list.
        return all.subList(marks.get(channel), all.size());
    }

    private static JSONArray roles() throws Exception {
        return BackendServer.state().getJSONArray("roles");
    }

    /**
     * Every field is fixed except type and roleId, which the tests vary to make valid and invalid
     * roles.
     */
    private static SFRoleData role(int type, String roleId) {
        SFRoleData role = new SFRoleData();
        role.setType(type);
        role.setRoleID(roleId);
        role.setRoleName("Chef Ana");
        role.setRoleLevel("12");
        role.setVipLevel("1");
        role.setServerID("s-1");
        role.setServerName("Bistro");
        return role;
    }

    @Test
    public void trackedEventsAndRoleDataReachThePluginsAndTheServer() throws Exception {
        Activity activity = launch();
        Map<String, Object> recipe = new HashMap<>();
        recipe.put("recipe", "apple_pie");
        Calls tracked = new Calls();
        // Without a channel name the event goes to all three channels; the next call names
        // ThinkingData, so recipe_shared appears only there.
        SFPlatform.getInstance().trackEvent("recipe_unlocked", recipe, tracked);
        SFPlatform.getInstance().trackEvent("ThinkingData", "recipe_shared", recipe);
        Calls submitted = new Calls();
        // A type-2 role yields sdk_game_enter on every channel and one new server role with type
        // "2".
        SFPlatform.getInstance().submit(activity, role(2, "r-77"), submitted);
        Host.settle();

        assertEquals(asList("onSuccess"), tracked.calls);
        assertEquals(asList("onSuccess"), submitted.calls);
        assertEquals(asList("recipe_unlocked", "sdk_game_enter"), since("AppsFlyer"));
        assertEquals(asList("recipe_unlocked", "sdk_game_enter"), since("Firebase"));
        assertEquals(asList("recipe_unlocked", "recipe_shared", "sdk_game_enter"), since("ThinkingData"));
        // The mark plus one is the index of the event after recipe_unlocked, which is
        // sdk_game_enter; its values carry the role's fields.
        Map<String, Object> enter = AppsFlyerLib.getInstance().getLoggedEvents().get(marks.get("AppsFlyer") + 1).values;
        assertEquals("r-77", enter.get("role_id"));
        assertEquals("Bistro", enter.get("server_name"));

        JSONArray roles = roles();
        // Exactly one role is appended to the server's list, and its uid is the logged-in SDK
        // user.
        assertEquals(marks.get("roles") + 1, roles.length());
        JSONObject uploaded = roles.getJSONObject(roles.length() - 1);
        assertEquals(MainActivity.getMsg("getSdkUid", ""), uploaded.getString("uid"));
        assertEquals("r-77", uploaded.getString("roleID"));
        assertEquals("s-1", uploaded.getString("serverID"));
        assertEquals("2", uploaded.getString("type"));
        assertEquals("12", uploaded.getString("roleLevel"));
    }

    @Test
    public void roleDataIsRefusedWhenInvalidOrWithoutAUser() throws Exception {
        Activity activity = launch();
        Calls badType = new Calls();
        // Type 5 and an empty role id are both rejected with code -1 before anything is sent.
        SFPlatform.getInstance().submit(activity, role(5, "r-1"), badType);
        Calls noRole = new Calls();
        SFPlatform.getInstance().submit(activity, role(1, ""), noRole);
        SFPlatform.getInstance().logout(activity);
        // Settling lets the logout finish, so the next submit finds no user.
        Host.settle();
        Calls noUser = new Calls();
        SFPlatform.getInstance().submit(activity, role(1, "r-1"), noUser);
        Host.settle();

        assertEquals(asList("onFailed -1 Invalid parameters."), badType.calls);
        assertEquals(asList("onFailed -1 Invalid parameters."), noRole.calls);
        assertEquals(asList("onFailed -1 You are not logged in."), noUser.calls);
        // None of the refused submits changed the server's roles or logged sdk_role_create on any
        // channel.
        assertEquals((int) marks.get("roles"), roles().length());
        for (String channel : CHANNELS) {
            assertFalse(channel, since(channel).contains("sdk_role_create"));
        }
    }

    @Test
    public void eventsWithInvalidNamesReachNoOneAndGetNoAnswer() throws Exception {
        launch();
        Calls badName = new Calls();
        // A name starting with a digit, a property key containing a space, and a hyphenated name
        // are each rejected.
        SFPlatform.getInstance().trackEvent("1st_order", null, badName);
        Map<String, Object> badKey = new HashMap<>();
        badKey.put("dish name", "soup");
        Calls badProperty = new Calls();
        SFPlatform.getInstance().trackEvent("order_served", badKey, badProperty);
        Calls badSingle = new Calls();
        // This form names one channel, then the event, its properties and the listener.
        SFPlatform.getInstance().trackEvent("AppsFlyer", "order-served", null, badSingle);
        Host.settle();

        // Rejected events get neither onSuccess nor onFailed, and no channel logs anything after
        // the marks.
        assertEquals(asList(), badName.calls);
        assertEquals(asList(), badProperty.calls);
        assertEquals(asList(), badSingle.calls);
        for (String channel : CHANNELS) {
            assertEquals(channel, asList(), since(channel));
        }
    }
}
