/*
 * Handles a failed token refresh on the main thread, after first dismissing the dialog and logging
 * the failure to analytics.
 */
package com.sf.sdk.login2;

import com.sf.sdk.analytics2.AnalyticsManager;
import com.sf.sdk.util.DeviceIdentity;
import com.sf.sdk.session.SdkPlatform;

class TokenRefreshFailedTask implements Runnable {

    final TokenRefreshCallback owner;
    final int code;
    final String message;

    public TokenRefreshFailedTask(TokenRefreshCallback owner, int code, String message) {
        this.owner = owner;
        this.code = code;
        this.message = message;
    }

    @Override
    public void run() {
        DialogHelper.dismissDialog(owner.loadingDialog);
        AnalyticsManager.getInstance().notifyRefreshToken("sdk_refresh_token_failed", owner.user, code, message);

        // Non-positive codes keep the stored user and the session already reported, and only queue
        // a login record for later upload.
        if (code <= 0) {
            UserStore.addLoginRecord(owner.user.getUid());
            return;
        }

        int accountType = owner.user.getAccountType();
        // Recoverable codes clear the stored user and log in again by account type: type 1 through
        // visitorLogin with the temp uid, type 8 through PlayGames, and any other type to the
        // login view. Codes 1003 and 1023 go straight to the login view without clearing.
        if (LoginFlow.isRecoverable(code)) {
            UserStore.clearLoginUser();
            if (accountType == 1) {
                LoginFlow.visitorLogin(owner.activity, DeviceIdentity.getTempUid(), owner.showProgress);
            } else if (accountType == 8) {
                LoginFlow.loginWithPlayGames(owner.activity, owner.showProgress);
            } else {
                SdkPlatform.getInstance().showLoginView(owner.activity);
            }
        } else {
            SdkPlatform.getInstance().showLoginView(owner.activity);
        }
    }

}
