package com.sf.sdk.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;

import com.dranelio.game.MainActivity;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.pelvira.cookingclash.Host;
import com.sf.sdk.SFPlatform;
import com.sf.sdk.core.R;
import com.sf.sdk.dialog.ConfirmDialog;
import com.sf.sdk.dialog.ProtocolDialog;
import com.sf.sdk.util.Base64Codec;
import com.sf.sdk.util.SpUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Collections;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class OfflineStartTest {

    @Test
    public void offlineStartInitsFromTheStoredConfigAndAsksForPrivacyConsent() throws Exception {
        Host.start();
        Host.setOnline(false);
        Host.settle();
        // The init config saved on an earlier run: the privacy protocol is switched on.
        JSONObject stored = new JSONObject().put("loginState", 1).put("visitorMode", 0).put("emailLoginState", 0)
                .put("socialLoginState", 1).put("socialLoginTypes", "1,3,4,8").put("payState", 1).put("protocolState", 1)
                .put("userProtocolUrl", "https://cookingclash.test/terms")
                .put("privacyProtocolUrl", "https://cookingclash.test/privacy");
        SpUtils.putString("sf.init.config", Base64Codec.encodeString(stored.toString()));

        Robolectric.buildActivity(MainActivity.class).setup();
        // The error report is posted half a second after init.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Host.settle();

        // networkTips is "0" in the SDK config: the error is reported, no dialog is shown.
        assertTrue(FirebaseAnalytics.getInstance(RuntimeEnvironment.getApplication()).getLoggedEvents().stream()
                .anyMatch(e -> e.name.equals("sdk_network_error") && e.params.getString("ping_id") != null));
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertFalse(dialog instanceof ConfirmDialog);
        }
        // Nothing was sent: init rests on the stored config.
        assertFalse(BackendServer.state().getJSONObject("devices").has(SFPlatform.getInstance().getDeviceID()));

        Dialog protocol = ShadowDialog.getLatestDialog();
        assertTrue(protocol instanceof ProtocolDialog);
        protocol.findViewById(R.id.sf_protocol_agree).performClick();
        assertFalse(protocol.isShowing());
        assertEquals(1, SpUtils.getInt2("sf.agreement", 0));

        // The game-server IPs come from the bundled boot reply's root gameServerIp.
        assertEquals(Collections.singletonList("127.0.0.1"), SFPlatform.getInstance().getGameServerIpWhenUnknownHost("10.1.2.3"));
    }
}
