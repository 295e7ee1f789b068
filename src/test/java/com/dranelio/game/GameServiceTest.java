/*
 * Tests the game service against the test backend after a fresh login: server saves through getMsg
 * codes, leaderboards through postMsg, and mails and Play Games saves through SFGameService
 * listeners. The @Before method resets the stored session so each test logs in anew, and it caches
 * the uid and role id that the expected callbacks embed. Results return either as JavaBack
 * callback strings, parsed by payload, or through a listener that stores the value in an
 * AtomicReference and fails the test on onFailed. Both kinds are read only after Host.settle().
 */
package com.dranelio.game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.pelvira.cookingclash.Host;
import com.sf.sdk.SFGameService;
import com.sf.sdk.SFPlatform;
import com.sf.sdk.SFRequestResultListener;
import com.sf.sdk.data.SFGameSnapshot;
import com.sf.sdk.data.SFMailData;
import com.sf.sdk.data.SFSnapshotMetadata;
import com.sf.sdk.login2.UserStore;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import backend.BackendServer;

/** The game service: cloud saves and leaderboards on the SDK server, mails, Play Games saves. */
@RunWith(RobolectricTestRunner.class)
public class GameServiceTest {

    /**
     * Uid of the logged-in player; saves are stored under it in the backend state and the mail is
     * addressed to it.
     */
    private String uid;
    /**
     * Role id from getRoleID; the save callbacks echo it, and it keys the save under the uid.
     */
    private String roleId;

    /** Each test starts as a new process with no stored session, and logs in as the game does. */
    @Before
    public void loggedIn() throws Exception {
        // Clearing both the static SdkHelper user and UserStore's login user makes the launch
        // below perform a new login instead of resuming a session kept by an earlier test.
        SdkHelper.updateUserStatic(new SdkHelper(), null);
        UserStore.clearLoginUser();
        Host.launch();
        MainActivity.getMsg("SdkCallBackHelperInited", "");
        Host.settle();
        // Cleared after login so lastMessage sees only what each test triggers.
        Host.GAME_MESSAGES.clear();
        uid = MainActivity.getMsg("getSdkUid", "");
        roleId = MainActivity.getMsg("getRoleID", "");
    }

    @Test
    public void aSaveWrittenIsReadBackAndDeleted() throws Exception {
        MainActivity.getMsg("writeServerSnapshot", "{\"level\":7}");
        Host.settle();
        assertEquals("JavaBack.backWriteSnapshotData(\"SfSdk\",\"1\",\"" + roleId + "\");", lastMessage());

        MainActivity.getMsg("readServerSnapshot", "");
        Host.settle();
        JSONObject save = payload(lastMessage(), "JavaBack.backReadSnapshotData(\"SfSdk\",\"1\",\"");
        assertEquals("{\"level\":7}", save.getString("snapData"));
        assertEquals(uid, save.getString("userId"));
        // The backend keeps the whole save object as JSON text under saves, then uid, then roleId,
        // so the read-back must equal it exactly.
        assertEquals(save.toString(), BackendServer.state().getJSONObject("saves").getJSONObject(uid).getString(roleId));

        MainActivity.getMsg("deleteServerSnapshot", "");
        Host.settle();
        assertEquals("JavaBack.backDeleteSnapshotData(\"SfSdk\",\"1\",\"" + roleId + "\");", lastMessage());
        // No save now: the server answers 1050, which the game takes as an empty save.
        MainActivity.getMsg("readServerSnapshot", "");
        Host.settle();
        assertEquals("JavaBack.backReadSnapshotData(\"SfSdk\",\"1\",\"\");", lastMessage());
    }

    @Test
    public void aSubmittedScoreShowsInTheLeaderboard() throws Exception {
        JSONObject rank = new JSONObject().put("playerId", uid).put("playerName", "Chef").put("pictureUrl", "")
                .put("leaderboardId", "weekly").put("score", 1200).put("extra", "");
        // rankInfo is sent as a JSON string nested inside the outer object, not as an object.
        MainActivity.postMsg("submitPlayerScore", new JSONObject().put("rankInfo", rank.toString()).toString(), true);
        Host.settle();
        assertEquals("JavaBack.backSubmitPlayerScore(\"SfSdk\",\"1\",\"\");", lastMessage());

        MainActivity.postMsg("getLeaderboards", "{\"leaderboardId\":\"weekly\"}", true);
        Host.settle();
        JSONArray list = payload(lastMessage(), "JavaBack.backRankListData(\"SfSdk\",\"1\",\"").getJSONArray("jsonArray");
        assertEquals(1, list.length());
        assertEquals(uid, list.getJSONObject(0).getString("playerId"));
        assertEquals(1200, list.getJSONObject(0).getLong("score"));

        MainActivity.postMsg("getLeaderboard", "{\"leaderboardId\":\"weekly\"}", true);
        Host.settle();
        JSONObject mine = payload(lastMessage(), "JavaBack.backRankUserInfo(\"SfSdk\",\"1\",\"");
        assertEquals("Chef", mine.getString("playerName"));
        // With only this score on the weekly board, the player ranks 1.
        assertEquals(1, mine.getLong("rank"));
    }

    @Test
    public void thePlayersMailsArriveWithTheirGifts() throws Exception {
        BackendServer.sendMail(uid, new JSONObject().put("itype", 2).put("mid", "m1").put("title", "Welcome")
                .put("content", "A gift").put("gifts", new JSONArray().put(new JSONObject().put("giftID", "gems").put("giftNum", 50))));
        AtomicReference<List<SFMailData>> mails = new AtomicReference<>();
        // The mail is placed on the backend first; getPlayerMails must then return it as the first
        // entry.
        service().getPlayerMails(succeeding(mails));
        Host.settle();
        SFMailData mail = mails.get().get(0);
        assertEquals(List.of(2, "m1", "Welcome", "A gift"), List.of(mail.getType(), mail.getMailId(), mail.getTitle(), mail.getContent()));
        assertEquals("gems", mail.getGifts().get(0).getGiftId());
        assertEquals(50, mail.getGifts().get(0).getGiftNum());
    }

    @Test
    public void aPlayGamesSaveIsWrittenReadAndDeleted() throws Exception {
        byte[] data = "{\"level\":9}".getBytes(StandardCharsets.UTF_8);
        AtomicReference<SFGameSnapshot> written = new AtomicReference<>();
        service().writeSnapshot("slot1", data, new SFSnapshotMetadata.Builder().setDescription("Level 9").build(), false, succeeding(written));
        Host.settle();
        assertEquals("Level 9", written.get().getDescription());

        AtomicReference<SFGameSnapshot> read = new AtomicReference<>();
        service().readSnapshots("slot1", false, succeeding(read));
        Host.settle();
        assertArrayEquals(data, read.get().getSnapshotData());

        AtomicReference<String> deleted = new AtomicReference<>();
        service().deleteSnapshot("slot1", false, succeeding(deleted));
        Host.settle();
        // Deletion reports the id of the deleted snapshot, which must equal the id the write
        // returned.
        assertEquals(written.get().getSnapshotId(), deleted.get());
    }

    private static SFGameService service() {
        return SFPlatform.getInstance().getGameService(MainActivity.activity);
    }

    /**
     * Builds a listener that stores the success value for the test to read after settling, and
     * throws an AssertionError with the code and message on any failure.
     */
    private static <T> SFRequestResultListener<T> succeeding(AtomicReference<T> result) {
        return new SFRequestResultListener<T>() {
            @Override
            public void onSuccess(T value) {
                result.set(value);
            }

            @Override
            public void onFailed(int code, String message) {
                throw new AssertionError(code + " " + message);
            }
        };
    }

    private static String lastMessage() {
        return Host.GAME_MESSAGES.get(Host.GAME_MESSAGES.size() - 1);
    }

    /**
     * Checks the prefix by comparing at most the message's own length, so a short message fails
     * the assertion instead of throwing; then parses the text between the prefix and the last
     * quote-parenthesis as JSON, such as the rank object inside backRankUserInfo(...).
     */
    private static JSONObject payload(String message, String prefix) throws Exception {
        assertEquals(prefix, message.substring(0, Math.min(prefix.length(), message.length())));
        return new JSONObject(message.substring(prefix.length(), message.lastIndexOf("\")")));
    }
}
