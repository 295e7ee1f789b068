// Stand-in for com.google.android.ump.ConsentForm (Google User Messaging Platform): the consent form's dismissal callback.
package com.google.android.ump;

public interface ConsentForm {
    interface OnConsentFormDismissedListener {
        /** Called when the form is dismissed or was not needed; the error is null on success. */
        void onConsentFormDismissed(FormError formError);
    }
}
