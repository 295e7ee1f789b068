/*
 * Runs on the main thread after a successful platform login: dismisses the dialog, stores the
 * generated uid as the temp uid when one was used, notifies SdkPlatform, then the optional caller
 * callback.
 */
package com.sf.sdk.login2;

import com.sf.sdk.data.SFUser;
import com.sf.sdk.session.SdkPlatform;
import com.sf.sdk.util.DeviceIdentity;

class LoginSuccessTask implements Runnable {

    final LoginCallback owner;
    final SFUser user;

    public LoginSuccessTask(LoginCallback owner, SFUser user) {
        this.owner = owner;
        this.user = user;
    }

    @Override
    public void run() {
        DialogHelper.dismissDialog(owner.loadingDialog);
        if (owner.useTempUid) {
            DeviceIdentity.setTempUid(owner.itemInfo.getName());
        }
        SdkPlatform.getInstance().onLoginSuccess(user);
        if (owner.callback != null) {
            owner.callback.onSuccess(user);
        }
    }

}
