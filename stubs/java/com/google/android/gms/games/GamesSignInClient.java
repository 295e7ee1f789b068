// Stand-in for Play Games Services v2's com.google.android.gms.games.GamesSignInClient.
package com.google.android.gms.games;

import com.google.android.gms.tasks.Task;

public interface GamesSignInClient {
    Task<AuthenticationResult> isAuthenticated();

    Task<AuthenticationResult> signIn();

    /** Completes with a one-time server auth code for the given web (server) client id. */
    Task<String> requestServerSideAccess(String serverClientId, boolean forceRefreshToken);
}
