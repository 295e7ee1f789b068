/*
 * Checks whether Google Play services can be used on this device. isPlayServicesAvailable only
 * reports the status. checkPlayServices also posts the library's error dialog to the main thread
 * for user-resolvable errors, returning false immediately without waiting for the user.
 */
package com.sf.sdk.gms;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;

import androidx.annotation.NonNull;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.sf.sdk.service.AppExecutors;

public class PlayServicesAvailability {

    public static boolean isPlayServicesAvailable(@NonNull Context context) {
        GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
        int code = googleApiAvailability.isGooglePlayServicesAvailable(context);
        return code == ConnectionResult.SUCCESS;
    }

    public static boolean checkPlayServices(@NonNull final Activity activity) {
        GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
        // The availability check uses the application context, while the dialog below needs the
        // Activity.
        final int resultCode = googleApiAvailability.isGooglePlayServicesAvailable(activity.getApplication());
        if (resultCode != ConnectionResult.SUCCESS) {
            if (googleApiAvailability.isUserResolvableError(resultCode)) {
                AppExecutors.executeOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
                        // 100002 is passed as the request code; getErrorDialog can return null,
                        // and then nothing is shown.
                        Dialog dialog = googleApiAvailability.getErrorDialog(activity, resultCode, 100002);
                        if (dialog != null) {
                            dialog.setCancelable(true);
                            dialog.setCanceledOnTouchOutside(false);
                            dialog.show();
                        }
                    }
                });
            }
            // Returned for every non-success code, resolvable or not, before any posted dialog
            // appears.
            return false;
        }
        return true;
    }
}
