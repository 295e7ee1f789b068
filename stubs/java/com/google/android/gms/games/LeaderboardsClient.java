// Stand-in for Play Games Services v2's com.google.android.gms.games.LeaderboardsClient.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.tasks.Task;

/**
 * Declares only some real client methods.
 */
public interface LeaderboardsClient {
    Task<Intent> getLeaderboardIntent(String leaderboardId);

    Task<Intent> getAllLeaderboardsIntent();

    void submitScore(String leaderboardId, long score);
}
