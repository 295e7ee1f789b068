/*
 * Walks e-mail account deletion on the game's real activity: the verify dialog, the agreement
 * opened from its link, a rejected address, a code read back from the backend, a wrong code and
 * then the right one, and the result dialog. click and clickLink settle the host after each
 * action, so dialogs and toasts from network replies exist before they are read. The test ends by
 * checking that the game heard of the deletion and that the SDK no longer reports a uid.
 */
package com.sf.sdk.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.CheckBox;
import android.widget.TextView;

import com.dranelio.game.MainActivity;
import com.pelvira.cookingclash.Host;
import com.sf.sdk.core.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

/** Account deletion by e-mail code, with the agreement it asks for. */
@RunWith(RobolectricTestRunner.class)
public class EmailVerifyDialogTest {

    private static final String EMAIL = "player@example.com";

    @Test
    public void theEmailedCodeDeletesTheAccountOnceTheAgreementIsAccepted() throws Exception {
        Host.launch();
        // After this message and a settle, getSdkUid yields the uid that the backend later marks
        // as deleted.
        MainActivity.getMsg("SdkCallBackHelperInited", "");
        Host.settle();
        String uid = MainActivity.getMsg("getSdkUid", "");

        EmailVerifyDialog.launch(MainActivity.activity);
        Host.settle();
        Dialog verify = ShadowDialog.getLatestDialog();
        // Clicking the protocol link opens the agreement, which becomes the latest dialog.
        clickLink(verify.findViewById(R.id.sf_email_verify_protocol));
        Dialog agreement = ShadowDialog.getLatestDialog();
        // The agreement has two pages, and on each the confirm button stays disabled until its
        // checkbox is ticked.
        for (int step = 1; step <= 2; step++) {
            TextView next = agreement.findViewById(R.id.sf_cancel_account_confirm);
            assertFalse(next.isEnabled());
            ((CheckBox) agreement.findViewById(R.id.sf_cancel_account_checkbox)).setChecked(true);
            click(next);
        }
        assertEquals(text(R.string.sf_cancel_account_notice_title),
                ((TextView) agreement.findViewById(R.id.sf_cancel_account_title)).getText().toString());
        // A third confirm, on the notice page, closes the agreement.
        click(agreement.findViewById(R.id.sf_cancel_account_confirm));
        assertFalse(agreement.isShowing());

        // A malformed address is told once, and no code is sent.
        int toasts = ShadowToast.shownToastCount();
        ((TextView) verify.findViewById(R.id.sf_email_verify_email)).setText("player@example");
        click(verify.findViewById(R.id.sf_email_verify_send));
        // Counting toasts before and after proves exactly one toast was shown.
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        assertEquals(text(R.string.sf_email_check_format), ShadowToast.getTextOfLatestToast());

        ((CheckBox) verify.findViewById(R.id.sf_email_verify_checkbox)).setChecked(true);
        ((TextView) verify.findViewById(R.id.sf_email_verify_email)).setText(EMAIL);
        click(verify.findViewById(R.id.sf_email_verify_send));
        assertEquals(text(R.string.sf_email_sent_tips), ShadowToast.getTextOfLatestToast());
        // Reads the code the backend stored for the address, as the player would read it from the
        // mail.
        String code = BackendServer.state().getJSONObject("emailCodes").getString(EMAIL);

        // A wrong code is refused by the server (1009) and shown; the right one deletes the account.
        ((TextView) verify.findViewById(R.id.sf_email_verify_code)).setText(code.equals("000000") ? "111111" : "000000");
        click(verify.findViewById(R.id.sf_email_verify_action));
        assertEquals(text(R.string.sf_error_1009), ShadowToast.getTextOfLatestToast());
        ((TextView) verify.findViewById(R.id.sf_email_verify_code)).setText(code);
        click(verify.findViewById(R.id.sf_email_verify_action));
        // The right code leads to a result dialog.
        Dialog result = ShadowDialog.getLatestDialog();
        assertEquals(text(R.string.sf_cancel_account_success_title),
                ((TextView) result.findViewById(R.id.sf_confirm_title)).getText().toString());
        // The backend user has a cancelTime, so the deletion was recorded.
        assertTrue(BackendServer.state().getJSONObject("users").getJSONObject(uid).has("cancelTime"));

        click(result.findViewById(R.id.sf_confirm_ok));
        assertFalse(verify.isShowing());
        // The last message to the game is the deletion callback.
        assertEquals("JavaBack.onSdkDeletedAccount(\"SfSdk\",\"1\",\"\");", Host.GAME_MESSAGES.get(Host.GAME_MESSAGES.size() - 1));
        assertEquals("", MainActivity.getMsg("getSdkUid", ""));
    }

    private static void click(android.view.View view) {
        view.performClick();
        Host.settle();
    }

    private static void clickLink(TextView view) {
        Spanned text = (Spanned) view.getText();
        // Clicks the first clickable span; the text must be Spanned, or the cast throws.
        text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(view);
        Host.settle();
    }

    private static String text(int id) {
        return MainActivity.activity.getString(id);
    }
}
