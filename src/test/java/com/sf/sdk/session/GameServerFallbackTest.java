/*
 * Checks the SDK's fallback lookups after a game-server failure, then that the static-domain
 * fallback is reported to analytics. Each getter is called directly with the address or URL that
 * failed. Host.settle then drains the pending work so the logged Firebase events can be inspected.
 */
package com.sf.sdk.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.pelvira.cookingclash.Host;
import com.sf.sdk.SFPlatform;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class GameServerFallbackTest {

    @Test
    public void fallbacksComeFromTheDomainConfigAndNeverNameTheFailedServer() throws Exception {
        Host.launch();
        SFPlatform sdk = SFPlatform.getInstance();

        // The boot reply's gameServerIp list, whatever address failed.
        assertEquals(Collections.singletonList("127.0.0.1"), sdk.getGameServerIpWhenUnknownHost("10.1.2.3"));
        // Both the unknown-host path and the SSL path return the same list for the same failed IP.
        assertEquals(Collections.singletonList("127.0.0.1"), sdk.getGameServerIpWhenSSLError("10.1.2.3"));
        // The current domain's own game server, unless that is the one that failed: then another
        // domain's.
        assertEquals("https://game1.cookingclash.test", sdk.getGameServerDomainWhenOtherError("https://old.cookingclash.test/api"));
        // The failed URL's host matches the current domain's own game server, so the next domain's
        // server is returned; the path after the host plays no part in the match.
        assertEquals("https://game2.cookingclash.test", sdk.getGameServerDomainWhenOtherError("https://game1.cookingclash.test/api/login"));
        // The same rule applies to static domains: static1 failed, so static2 comes back.
        assertEquals("https://static2.cookingclash.test", sdk.getGameStaticDomainWhenError("https://static1.cookingclash.test/res/a.png"));
        // The analytics report is posted asynchronously, so it has to be drained before the logged
        // events are read.
        Host.settle();

        // Only the static-domain lookup is checked here: its event carries the error kind and the
        // domain that was chosen.
        assertTrue(FirebaseAnalytics.getInstance(RuntimeEnvironment.getApplication()).getLoggedEvents().stream()
                .anyMatch(e -> e.name.equals("sdk_game_server_error")
                        && "StaticDomainError".equals(e.params.getString("game_server_error"))
                        && "https://static2.cookingclash.test".equals(e.params.getString("game_server_result"))));
    }
}
