/*
 * Shows and hides a LoadingDialog, catching and printing any exception from either step.
 */
package com.sf.sdk.login2;

import android.app.Activity;
import android.content.Context;

import com.sf.sdk.dialog.LoadingDialog;

public class DialogHelper {
    public static LoadingDialog showProgressDialog(Context context, boolean shirking) {
        LoadingDialog progressDialog = null;
        // A dialog is shown only when the flag is set and the context is an Activity; otherwise
        // null is returned. If show() throws, the dialog is still returned even though it is not
        // showing.
        if (shirking && context instanceof Activity) {
            try {
                progressDialog = new LoadingDialog(context);
                progressDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return progressDialog;
    }

    public static void dismissDialog(LoadingDialog progressDialog){
        try {
            // Passing null, or a dialog that is not showing, does nothing.
            if (null != progressDialog && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
