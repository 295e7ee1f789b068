// Stand-in for com.google.android.ump.UserMessagingPlatform (Google User Messaging Platform): consent info and the consent form.
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/**
 * Consent with no consent server: an update always succeeds with status NOT_REQUIRED, after which
 * ads may be requested and no form is available; the form flow shows nothing and reports a null
 * error. Callbacks run on the main thread.
 */
public final class UserMessagingPlatform {
    private static final String TAG = "UserMessagingPlatform";
    private static final State STATE = new State();

    private UserMessagingPlatform() {
    }

    /**
     * The context is ignored and one shared in-memory state is returned, so the status starts at
     * UNKNOWN on each launch, while the real SDK keeps consent across launches.
     */
    public static ConsentInformation getConsentInformation(Context context) {
        return STATE;
    }

    public static void loadAndShowConsentFormIfRequired(Activity activity,
                                                        ConsentForm.OnConsentFormDismissedListener listener) {
        log("loadAndShowConsentFormIfRequired: consent status " + STATE.getConsentStatus() + ", no form shown");
        onMain(() -> listener.onConsentFormDismissed(null));
    }

    private static final class State implements ConsentInformation {
        private volatile int status = ConsentStatus.UNKNOWN;

        @Override
        public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params,
                                             OnConsentInfoUpdateSuccessListener onSuccess,
                                             OnConsentInfoUpdateFailureListener onFailure) {
            // onFailure is never called here.
            status = ConsentStatus.NOT_REQUIRED;
            log("requestConsentInfoUpdate underAge=" + (params != null && params.isTagForUnderAgeOfConsent())
                    + " -> NOT_REQUIRED");
            onMain(onSuccess::onConsentInfoUpdateSuccess);
        }

        @Override
        public int getConsentStatus() {
            return status;
        }

        @Override
        public boolean canRequestAds() {
            return status == ConsentStatus.NOT_REQUIRED || status == ConsentStatus.OBTAINED;
        }

        @Override
        public boolean isConsentFormAvailable() {
            return false;
        }

        @Override
        public PrivacyOptionsRequirementStatus getPrivacyOptionsRequirementStatus() {
            return status == ConsentStatus.UNKNOWN
                    ? PrivacyOptionsRequirementStatus.UNKNOWN : PrivacyOptionsRequirementStatus.NOT_REQUIRED;
        }

        @Override
        public void reset() {
            status = ConsentStatus.UNKNOWN;
            log("reset");
        }
    }

    private static void onMain(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    private static void log(String message) {
        Log.i(TAG, message);
        System.out.println("[" + TAG + "] " + message);
    }
}
