/*
 * Checks SDK start-up against an older install and the game calls that follow it. The package's
 * versionCode is lowered before launch, so the init finds a newer published version. It must show
 * an UpdateDialog whose confirm button opens the store page. RetGameLogicData must then answer
 * with the init flag and the device id from getSdkDevId. A further callInitSfSdkFunc must not
 * produce a second init result.
 */
package com.dranelio.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.pelvira.cookingclash.Host;
import com.sf.sdk.core.R;
import com.sf.sdk.dialog.UpdateDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SdkInitTest {

    @Test
    public void olderInstallIsOfferedTheUpdateAndTheGameReadsItsLogicDataAfterInit() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // This install is one version behind the one the init config publishes (49).
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 48;
        Host.launch();
        MainActivity.getMsg("SdkCallBackHelperInited", "");
        Host.settle();

        // findFirst().get() throws if no UpdateDialog was shown, so a missing dialog fails the
        // test here.
        Dialog update = ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof UpdateDialog).findFirst().get();
        assertEquals("Version 1.1.3 is available. Update now?",
                ((TextView) update.findViewById(R.id.sf_update_content)).getText().toString());
        // The store link resolves because Host.start registers a browser activity for http and
        // https VIEW intents.
        update.findViewById(R.id.sf_update_confirm).performClick();
        Intent store = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.pelvira.cookingclash", store.getDataString());

        MainActivity.getMsg("RetGameLogicData", "");
        Host.settle();
        // The device id comes from the SDK at run time, so the expected message is built from it
        // instead of a fixed string.
        String devId = MainActivity.getMsg("getSdkDevId", "");
        assertEquals("JavaBack.backRetGameLogicData(\"intime\",\"1\",\"{\"SfSdkInited\":true,\"DistinctId\":\"\",\"Sf_DevId\":\""
                + devId + "\"}\")", Host.GAME_MESSAGES.get(Host.GAME_MESSAGES.size() - 1));

        // Once init has succeeded, the game's init request starts nothing more.
        MainActivity.postMsg("callInitSfSdkFunc", "", true);
        Host.settle();
        // Across all messages of the run there is exactly one init result, and it is the success
        // result "1".
        assertEquals(1, Host.GAME_MESSAGES.stream().filter(m -> m.startsWith("JavaBack.backSdkInitResult(")).count());
        assertTrue(Host.GAME_MESSAGES.contains("JavaBack.backSdkInitResult(\"SfSdk\",\"1\",\"\");"));
    }
}
