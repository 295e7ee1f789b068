/*
 * Drives Play Games through GpgsHelper's static calls as the game uses them. After Host.launch,
 * the UnityPlayer listener is replaced so that messages go to a local list. The order is
 * initialize, then signIn. signIn must send one OnGpgsSignIn message whose JSON matches the
 * getters, and the blocking getters are called off the main thread. Both leaderboard calls then
 * start an activity for result, checked by URI and request code. submitScore keeps only the best
 * score, read through reflection.
 */
package com.dranelio.game.gpgs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.pelvira.cookingclash.Host;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

/** Play Games as the game calls GpgsHelper's statics. */
@RunWith(RobolectricTestRunner.class)
public class GpgsHelperTest {

    @Test
    public void signInReportsThePlayerAndTheLeaderboardsOpenAndTakeScores() throws Exception {
        Activity activity = Host.launch().get();
        List<String> sent = new CopyOnWriteArrayList<>();
        // This listener overwrites the one Host.launch set, so these messages reach only sent, not
        // GAME_MESSAGES.
        UnityPlayer.messageListener = (object, method, message) -> sent.add(object + "." + method + " " + message);

        GpgsHelper.initialize();
        GpgsHelper.signIn();
        Host.settle();
        assertEquals(1, sent.size());
        assertEquals("LeaderBoardAccountInfo.OnGpgsSignIn", sent.get(0).split(" ")[0]);
        // The limit of 2 splits only at the first space, so the JSON payload stays whole even if
        // it contains spaces.
        JSONObject player = new JSONObject(sent.get(0).split(" ", 2)[1]);
        // The blocking getters are called off the main thread, as the game's script thread does.
        assertEquals(true, offMain(GpgsHelper::isSignedIn));
        assertEquals(player.getString("id"), offMain(GpgsHelper::getPlayerId));
        assertEquals(player.getString("name"), offMain(GpgsHelper::getPlayerName));
        // This guards against the id comparison above passing merely because both ids are empty.
        assertNotEquals("", player.getString("id"));

        GpgsHelper.showLeaderboard("weekly");
        Host.settle();
        // Each call is read right after its own settle; the shadow returns started activities in
        // order, so one and all stay matched.
        ShadowActivity.IntentForResult one = shadowOf(activity).getNextStartedActivityForResult();
        GpgsHelper.showAllLeaderboards();
        Host.settle();
        ShadowActivity.IntentForResult all = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(List.of("games://leaderboard/weekly", "games://leaderboard"), List.of(one.intent.getDataString(), all.intent.getDataString()));
        assertEquals(List.of(9004, 9004), List.of(one.requestCode, all.requestCode));

        GpgsHelper.submitScore("weekly", 800);
        // The lower score of 500 comes after 800, and the best recorded score stays 800.
        GpgsHelper.submitScore("weekly", 500);
        assertEquals(Long.valueOf(800), bestScore("weekly"));
    }

    private static <T> T offMain(Callable<T> call) throws Exception {
        // A new single-thread executor runs the call; get() blocks the test thread until it
        // returns and rethrows its failure.
        return Executors.newSingleThreadExecutor().submit(call).get();
    }

    /** The Play Games stand-in's own record of the best score it received. */
    private static Long bestScore(String leaderboardId) throws Exception {
        // bestScore is not public API, so it is looked up by name and made accessible before the
        // static call.
        Method best = Class.forName("com.google.android.gms.games.LocalGames").getDeclaredMethod("bestScore", String.class);
        best.setAccessible(true);
        return (Long) best.invoke(null, leaderboardId);
    }
}
