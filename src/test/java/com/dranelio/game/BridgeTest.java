package com.dranelio.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.pelvira.cookingclash.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BridgeTest {

    @Test
    public void startInitAndGuestLoginReachTheGameOnceItIsReady() throws Exception {
        Host.launch();
        // Nothing reaches the game before it says it is ready.
        assertTrue(Host.GAME_MESSAGES.isEmpty());
        assertEquals("", MainActivity.getMsg("SdkCallBackHelperInited", ""));
        Host.settle();
        assertEquals("JavaBack.backSdkInitResult(\"SfSdk\",\"1\",\"\");", Host.GAME_MESSAGES.get(0));
        assertTrue(Host.GAME_MESSAGES.stream().anyMatch(m -> m.startsWith("JavaBack.backLoginRet(\"SfSdk\",\"1\",\"{\"uid\":")));
    }
}
