package com.dranelio.game;

import android.app.Activity;

import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.UserMessagingPlatform;
import com.utils.CommonUtils;

/**
 * Asks Google's User Messaging Platform for the player's consent status and shows its consent
 * form when one is required. Nothing is reported to the game.
 */
public class ConsentUtility {

    public static void updateConsentInformation(final Activity activity) {
        ConsentRequestParameters params = new ConsentRequestParameters.Builder().build();
        final ConsentInformation consentInformation = UserMessagingPlatform.getConsentInformation(activity);
        consentInformation.requestConsentInfoUpdate(activity, params,
                () -> UserMessagingPlatform.loadAndShowConsentFormIfRequired(activity, formError -> {
                    if (formError != null) {
                        CommonUtils.printLog("Consent form error: " + formError.getMessage());
                    }
                    CommonUtils.printLog("Consent status: " + consentInformation.getConsentStatus());
                }),
                requestError -> CommonUtils.printLog("Consent update error: " + requestError.getMessage()));
    }
}
