package com.sf.sdk.dialog;

import android.app.Activity;
import android.content.DialogInterface;

import com.sf.sdk.core.R;
import com.sf.sdk.session.SdkPlatform;

/**
 * Result of a successful account deletion request. It cannot be cancelled; closing it by any route
 * ends the session through SdkPlatform.onAccountDeleted, as EmailVerifyDialog's result does.
 */
public class AccountDeletedDialog {

    public static void show(Activity activity) {
        try {
            String title = activity.getString(R.string.sf_cancel_account_success_title);
            String content = activity.getString(R.string.sf_account_deleted_content);
            ConfirmDialog confirmDialog = new ConfirmDialog(activity, title, content);
            confirmDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    SdkPlatform.getInstance().onAccountDeleted();
                }
            });
            confirmDialog.showWithOptions(false, true);
        } catch (Exception e) {
            // Without a dialog the deletion is still reported.
            e.printStackTrace();
            SdkPlatform.getInstance().onAccountDeleted();
        }
    }
}
