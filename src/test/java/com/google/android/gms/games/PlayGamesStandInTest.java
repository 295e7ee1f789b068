package com.google.android.gms.games;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotMetadata;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.tasks.Task;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class PlayGamesStandInTest {
    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        PlayGamesSdk.initialize(activity);
    }

    @Test
    public void signsInALocalPlayerKeptPerInstall() {
        GamesSignInClient signIn = PlayGames.getGamesSignInClient(activity);
        assertTrue(signIn.isAuthenticated().getResult().isAuthenticated());
        assertTrue(signIn.signIn().getResult().isAuthenticated());

        Player player = PlayGames.getPlayersClient(activity).getCurrentPlayer().getResult();
        assertTrue(player.getPlayerId().matches("g\\d{20}"));
        assertEquals("Player", player.getDisplayName());
        String stored = activity.getSharedPreferences("com.google.android.gms.games.local_player", 0)
                .getString("player_id", null);
        assertEquals(player.getPlayerId(), stored);

        String code1 = signIn.requestServerSideAccess("web-client", false).getResult();
        String code2 = signIn.requestServerSideAccess("web-client", false).getResult();
        assertTrue(code1.startsWith("4/"));
        assertNotEquals(code1, code2);
        Exception e = signIn.requestServerSideAccess("", false).getException();
        assertTrue(e instanceof ApiException);
        assertEquals(10, ((ApiException) e).getStatusCode());
    }

    @Test
    public void leaderboardsKeepTheBestScoreAndGiveIntents() {
        LeaderboardsClient boards = PlayGames.getLeaderboardsClient(activity);
        boards.submitScore("lb1", 50);
        boards.submitScore("lb1", 20);
        boards.submitScore("lb1", 70);
        assertEquals(Long.valueOf(70), LocalGames.bestScore("lb1"));
        Intent one = boards.getLeaderboardIntent("lb1").getResult();
        assertEquals(Intent.ACTION_VIEW, one.getAction());
        assertEquals("games://leaderboard/lb1", one.getDataString());
        assertEquals(Intent.ACTION_VIEW, boards.getAllLeaderboardsIntent().getResult().getAction());
    }

    @Test
    public void snapshotsOpenCommitReadDelete() throws Exception {
        SnapshotsClient snapshots = PlayGames.getSnapshotsClient(activity);
        int policy = SnapshotsClient.RESOLUTION_POLICY_MOST_RECENTLY_MODIFIED;

        Exception missing = snapshots.open("save-x", false, policy).getException();
        assertEquals(LocalSnapshots.SNAPSHOT_NOT_FOUND, ((ApiException) missing).getStatusCode());

        SnapshotsClient.DataOrConflict<Snapshot> opened = snapshots.open("save-1", true, policy).getResult();
        assertFalse(opened.isConflict());
        Snapshot snapshot = opened.getData();
        assertEquals(0, snapshot.getSnapshotContents().readFully().length);
        assertTrue(snapshot.getSnapshotContents().writeBytes("hello".getBytes(StandardCharsets.UTF_8)));
        SnapshotMetadata committed = snapshots.commitAndClose(snapshot, new SnapshotMetadataChange.Builder()
                .setDescription("level 3").setProgressValue(30).setPlayedTimeMillis(1000).build()).getResult();
        assertEquals("save-1", committed.getUniqueName());
        assertEquals("level 3", committed.getDescription());
        assertEquals(30, committed.getProgressValue());
        assertEquals(1000, committed.getPlayedTime());
        assertEquals(PlayGames.getPlayersClient(activity).getCurrentPlayer().getResult().getPlayerId(),
                committed.getOwner().getPlayerId());
        // A closed snapshot cannot be committed again.
        assertFalse(snapshots.commitAndClose(snapshot, null).isSuccessful());

        Snapshot again = snapshots.open("save-1", false, policy).getResult().getData();
        assertArrayEquals("hello".getBytes(StandardCharsets.UTF_8), again.getSnapshotContents().readFully());
        assertEquals("level 3", again.getMetadata().getDescription());

        Task<String> deleted = snapshots.delete(again.getMetadata());
        assertEquals(committed.getSnapshotId(), deleted.getResult());
        assertFalse(snapshots.open("save-1", false, policy).isSuccessful());
        assertFalse(snapshots.delete(again.getMetadata()).isSuccessful());
        assertFalse(snapshots.resolveConflict("c1", again).isSuccessful());
    }
}
