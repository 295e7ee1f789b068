/*
 * Checks the string bridge between the game and MainActivity: getMsg answers at once, while
 * callbacks to the game are collected in Host.GAME_MESSAGES as script calls. Nothing is sent
 * before the game reports "SdkCallBackHelperInited"; after settling, the init result comes first
 * and a login result follows.
 */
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
    public void messagesWaitForTheGameThenArriveInOrder() throws Exception {
        Host.launch();
        assertTrue(Host.GAME_MESSAGES.isEmpty());
        assertEquals("", MainActivity.getMsg("SdkCallBackHelperInited", ""));
        Host.settle();
        assertEquals("JavaBack.backSdkInitResult(\"SfSdk\",\"1\",\"\");", Host.GAME_MESSAGES.get(0));
        assertTrue(Host.GAME_MESSAGES.stream().anyMatch(m -> m.startsWith("JavaBack.backLoginRet(\"SfSdk\",\"1\",\"{\"uid\":")));
    }

    @Test
    public void writePathAndUnknownCodesAnswerEmpty() throws Exception {
        MainActivity activity = Host.launch().get();
        assertEquals("", MainActivity.getMsg("SetWritePath", "/data/game"));
        // The path is kept on the launched activity instance, so it is read from the controller's
        // activity.
        assertEquals("/data/game", activity.gameWritePath);
        assertEquals("", MainActivity.getMsg("noSuchCode", "x"));
    }
}
