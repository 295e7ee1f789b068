// Stand-in for Play Games Services v2's com.google.android.gms.games.PlayGames (clients backed by a local player on this install).
package com.google.android.gms.games;

import android.app.Activity;

/**
 * Each client returned is a new local object, and none of them reaches Google's servers.
 */
public final class PlayGames {
    private PlayGames() {
    }

    public static GamesSignInClient getGamesSignInClient(Activity activity) {
        LocalGames.init(activity);
        return new LocalGames.SignIn();
    }

    public static PlayersClient getPlayersClient(Activity activity) {
        LocalGames.init(activity);
        return new LocalGames.Players();
    }

    public static LeaderboardsClient getLeaderboardsClient(Activity activity) {
        LocalGames.init(activity);
        return new LocalGames.Leaderboards();
    }

    public static SnapshotsClient getSnapshotsClient(Activity activity) {
        LocalGames.init(activity);
        return new LocalSnapshots();
    }
}
