// Stand-in for the Play Games Services v2 service side (package-private): a local player kept per install, sign-in that always succeeds, generated server auth codes, best scores in memory.
package com.google.android.gms.games;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

/**
 * Plays the Play Games service on the device itself. Every sign-in check succeeds for a player
 * whose id is made up once per install. Server auth codes are random strings that no Google server
 * issued. Best scores live only in this process's memory. The real service gets all of these from
 * Google's servers.
 */
final class LocalGames {
    private static final String PREFS = "com.google.android.gms.games.local_player";
    private static final String KEY_PLAYER_ID = "player_id";
    static final String DISPLAY_NAME = "Player";
    private static final SecureRandom RANDOM = new SecureRandom();

    private static Context appContext;
    private static final Map<String, Long> bestScores = new HashMap<>();

    private LocalGames() {
    }

    static synchronized void init(Context context) {
        if (context != null) {
            Context app = context.getApplicationContext();
            appContext = app != null ? app : context;
        }
    }

    /** The install's player: "g" + 20 digits, generated once and kept in SharedPreferences. */
    static synchronized Player player() {
        if (appContext == null) {
            throw new IllegalStateException("PlayGamesSdk.initialize() must be called first.");
        }
        SharedPreferences prefs = appContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String id = prefs.getString(KEY_PLAYER_ID, null);
        if (id == null) {
            StringBuilder sb = new StringBuilder("g");
            for (int i = 0; i < 20; i++) {
                sb.append((char) ('0' + RANDOM.nextInt(10)));
            }
            id = sb.toString();
            prefs.edit().putString(KEY_PLAYER_ID, id).apply();
        }
        return new LocalPlayer(id);
    }

    /** Test aid: the best score submitted to a leaderboard, or null. */
    static synchronized Long bestScore(String leaderboardId) {
        return bestScores.get(leaderboardId);
    }

    private static final class LocalPlayer implements Player {
        private final String playerId;

        LocalPlayer(String playerId) {
            this.playerId = playerId;
        }

        @Override
        public String getPlayerId() {
            return playerId;
        }

        @Override
        public String getDisplayName() {
            return DISPLAY_NAME;
        }

        @Override
        public String getIconImageUrl() {
            return null;
        }
    }

    static final class SignIn implements GamesSignInClient {
        @Override
        public Task<AuthenticationResult> isAuthenticated() {
            player();
            return Tasks.forResult(new AuthenticationResult(true));
        }

        @Override
        public Task<AuthenticationResult> signIn() {
            player();
            return Tasks.forResult(new AuthenticationResult(true));
        }

        @Override
        public Task<String> requestServerSideAccess(String serverClientId, boolean forceRefreshToken) {
            if (serverClientId == null || serverClientId.isEmpty()) {
                return Tasks.forException(new ApiException(new Status(CommonStatusCodes.DEVELOPER_ERROR,
                        "A server client id is required.")));
            }
            byte[] bytes = new byte[48];
            RANDOM.nextBytes(bytes);
            return Tasks.forResult("4/0" + Base64.getUrlEncoder().withoutPadding().encodeToString(bytes));
        }
    }

    static final class Players implements PlayersClient {
        @Override
        public Task<Player> getCurrentPlayer() {
            return Tasks.forResult(player());
        }
    }

    static final class Leaderboards implements LeaderboardsClient {
        @Override
        public Task<Intent> getLeaderboardIntent(String leaderboardId) {
            return Tasks.forResult(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("games://leaderboard/" + Uri.encode(leaderboardId))));
        }

        @Override
        public Task<Intent> getAllLeaderboardsIntent() {
            return Tasks.forResult(new Intent(Intent.ACTION_VIEW, Uri.parse("games://leaderboard")));
        }

        /** Keeps the higher of the submitted and the best score so far. */
        @Override
        public void submitScore(String leaderboardId, long score) {
            synchronized (LocalGames.class) {
                Long best = bestScores.get(leaderboardId);
                if (best == null || score > best) {
                    bestScores.put(leaderboardId, score);
                }
            }
        }
    }
}
