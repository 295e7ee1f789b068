/*
 * Exercises the device helpers the game reaches through MainActivity: memory figures from the
 * shadowed ActivityManager, vibration, browser, store and customer-service pages as started
 * activities, and the Back key and a shortcut intent as callbacks. Each postMsg is settled before
 * its result is read. GAME_MESSAGES is cleared once the helper is ready, so the last two
 * assertions can index from zero.
 */
package com.dranelio.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Vibrator;
import android.view.KeyEvent;

import com.pelvira.cookingclash.Host;
import com.sf.sdk.util.Base64Codec;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class DeviceHelpersTest {

    @Test
    public void deviceHelpersAnswerTheGame() throws Exception {
        ActivityController<? extends MainActivity> controller = Host.launch();
        MainActivity activity = controller.get();
        MainActivity.getMsg("SdkCallBackHelperInited", "");
        Host.GAME_MESSAGES.clear();

        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // 4096L << 20 is 4096 MiB in bytes; getTotalMemory and getAllAvailMemory answer in MiB
        // ("4096", "1024"), while getMemoryInfo reports availableMemory in bytes.
        memory.totalMem = 4096L << 20;
        memory.availMem = 1024L << 20;
        shadowOf(activity.getSystemService(ActivityManager.class)).setMemoryInfo(memory);
        assertEquals("4096", MainActivity.getMsg("getTotalMemory", ""));
        assertEquals("1024", MainActivity.getMsg("getAllAvailMemory", ""));
        assertEquals(1024L << 20, new JSONObject(MainActivity.getMsg("getMemoryInfo", "")).getLong("availableMemory"));

        MainActivity.postMsg("shake", "{\"duration\":300,\"intensity\":120}", true);
        Host.settle();
        // Only the duration reaches the vibrator shadow; the intensity of 120 is not checked.
        assertEquals(300, shadowOf(activity.getSystemService(Vibrator.class)).getMilliseconds());

        ShadowActivity shadow = shadowOf(activity);
        MainActivity.postMsg("goBrowser", "https://example.org/news", true);
        Host.settle();
        assertEquals(Uri.parse("https://example.org/news"), shadow.getNextStartedActivity().getData());
        // No store app on the device: the store page opens from the game's fallback link.
        MainActivity.postMsg("goMarket", "https://play.google.com/store/apps/details?id=com.pelvira.cookingclash", true);
        Host.settle();
        assertEquals("play.google.com", shadow.getNextStartedActivity().getData().getHost());
        MainActivity.postMsg("openService", "", true);
        Host.settle();
        // The customer-service page, with the player's data as Base64 JSON.
        String base = "http://127.0.0.1:" + BackendServer.port();
        String service = shadow.getNextStartedActivity().getDataString();
        assertTrue(service, service.startsWith(base + "/cs/jump?data="));
        // The data parameter is everything after "data=", decoded with Base64Codec and parsed as
        // JSON.
        JSONObject params = new JSONObject(Base64Codec.decodeString(service.substring(service.indexOf("data=") + 5)));
        assertEquals(MainActivity.getMsg("getSdkUid", ""), params.getString("uId"));
        assertEquals("2317", params.getString("appId"));
        assertEquals(base + "/cs", params.getString("commonBaseUrl"));

        // The key event and the shortcut intent are both issued before a single settle, so their
        // callbacks must arrive in this order: onKeyDown carrying KEYCODE_BACK's value 4, then
        // backShortcutIntent with the URI's path segment.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("app://shortcut/report")));
        Host.settle();
        assertEquals("JavaBack.onKeyDown(\"4\",\"4\");", Host.GAME_MESSAGES.get(0));
        assertEquals("JavaBack.backShortcutIntent(\"SfSdk\",\"1\",\"report\");", Host.GAME_MESSAGES.get(1));
    }
}
