/*
 * Drives account deletion end to end through dialogs and the test backend: the game posts
 * "DeleteAccount", the confirmation's OK button deletes, and a notice dialog follows. The backend
 * records a cancelTime at once, but the game is told and the session cleared only when the notice
 * is closed; afterwards a guest login is refused with code 1018.
 */
package com.dranelio.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.TextView;

import com.pelvira.cookingclash.Host;
import com.sf.sdk.core.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import backend.BackendServer;

/** Account deletion as the game starts it: confirmation, the server's deletion, the notice. */
@RunWith(RobolectricTestRunner.class)
public class DeleteAccountTest {

    /**
     * Exact callback sent once the notice is dismissed; whole strings are compared with it.
     */
    private static final String DELETED = "JavaBack.onSdkDeletedAccount(\"SfSdk\",\"1\",\"\");";

    @Test
    public void aConfirmedDeletionEndsTheSessionAndTheServerRefusesTheAccountAfter() throws Exception {
        Host.launch();
        MainActivity.getMsg("SdkCallBackHelperInited", "");
        Host.settle();
        String uid = MainActivity.getMsg("getSdkUid", "");

        MainActivity.postMsg("DeleteAccount", "", true);
        Host.settle();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals(text(R.string.sf_cancel_account_desc), ((TextView) confirm.findViewById(R.id.sf_confirm_content)).getText().toString());
        click(confirm, R.id.sf_confirm_ok);
        Dialog notice = ShadowDialog.getLatestDialog();
        assertNotSame(confirm, notice);
        assertEquals(text(R.string.sf_account_deleted_content), ((TextView) notice.findViewById(R.id.sf_confirm_content)).getText().toString());
        // The server marks the account right away, before the player dismisses the notice.
        assertTrue(BackendServer.state().getJSONObject("users").getJSONObject(uid).has("cancelTime"));
        // Until the notice is closed the session stays; a second request is refused (1019).
        MainActivity.postMsg("DeleteAccount", "", true);
        Host.settle();
        click(ShadowDialog.getLatestDialog(), R.id.sf_confirm_ok);
        Dialog refusal = ShadowDialog.getLatestDialog();
        assertEquals(text(R.string.sf_error_1019), ((TextView) refusal.findViewById(R.id.sf_confirm_content)).getText().toString());
        click(refusal, R.id.sf_confirm_ok);
        assertTrue(Host.GAME_MESSAGES.stream().noneMatch(DELETED::equals));
        click(notice, R.id.sf_confirm_ok);
        // Closing the earlier notice, not the refusal, is what sends DELETED and empties the uid.
        assertEquals(DELETED, Host.GAME_MESSAGES.get(Host.GAME_MESSAGES.size() - 1));
        assertEquals("", MainActivity.getMsg("getSdkUid", ""));

        MainActivity.postMsg("guestLogin", "", true);
        Host.settle();
        String refused = Host.GAME_MESSAGES.get(Host.GAME_MESSAGES.size() - 1);
        assertTrue(refused, refused.startsWith("JavaBack.backLoginRet(\"SfSdk\",\"-1\",\""));
        // The JSON is cut from the first "{" to the last "}" because it sits inside the script
        // call's quoted argument.
        assertEquals(1018, new JSONObject(refused.substring(refused.indexOf("{"), refused.lastIndexOf("}") + 1)).getInt("code"));
    }

    /**
     * Clicks, then settles, so any dialog the click opens is already the latest one when the
     * caller looks.
     */
    private static void click(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        Host.settle();
    }

    private static String text(int id) {
        return MainActivity.activity.getString(id);
    }
}
