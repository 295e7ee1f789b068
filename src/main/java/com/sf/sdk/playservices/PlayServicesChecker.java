/*
 * Checks whether Google Play services is usable on the device, either silently or by posting the
 * library's resolution dialog to the main thread when the user can fix the problem.
 */
package com.sf.sdk.playservices;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;

import androidx.annotation.NonNull;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.sf.sdk.service.AppExecutors;

public class PlayServicesChecker {
    public static boolean isAvailable(@NonNull Context context) {
        GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
        int resultCode = googleApiAvailability.isGooglePlayServicesAvailable(context);
        return resultCode == ConnectionResult.SUCCESS;
    }

    public static boolean isAvailableWithDialog(@NonNull final Activity activity) {
        GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();

        // Checks against the application context; the activity is needed only later, to host the
        // dialog.
        int resultCode = googleApiAvailability.isGooglePlayServicesAvailable(activity.getApplication());
        if (resultCode == ConnectionResult.SUCCESS) {
            return true;
        }

        // Only user-resolvable codes get a dialog; other failures just return false with nothing
        // shown.
        if (googleApiAvailability.isUserResolvableError(resultCode)) {
            final int finalResultCode = resultCode;
            // Let the user resolve the problem through the Play services dialog
            AppExecutors.executeOnMainThread(new Runnable() {
                @Override
                public void run() {
                    // getErrorDialog can return null, hence the check below; 100002 is passed as
                    // the request code.
                    Dialog errorDialog = googleApiAvailability.getErrorDialog(
                            activity,
                            finalResultCode,
                            100002
                    );
                    if (errorDialog != null) {
                        errorDialog.setCancelable(true);
                        errorDialog.setCanceledOnTouchOutside(false);
                        errorDialog.show();
                    }
                }
            });
        }
        // Returns false whenever the first check failed, including when a dialog was posted;
        // availability is not re-checked afterward.
        return false;
    }
}
