/*
 * Gives every SFSDKListener callback an empty body, so a subclass overrides only the events it
 * handles and all others are ignored.
 */
package com.sf.sdk;

import com.sf.sdk.data.SFOrder;
import com.sf.sdk.data.SFUser;

/**
 * {@link SFSDKListener} 的空实现，可按需覆盖。
 */
public class SFSimpleSDKListener implements SFSDKListener {
    @Override
    public void onInitSuccess() {}

    @Override
    public void onInitFailed(int code, String message) {}

    /**
     * Empty like onLoginSuccess; neither calls the other, so a subclass must override each login
     * callback it needs.
     */
    @Override
    public void onLoginSuccessWaitForNetwork(SFUser sfUser) {}

    @Override
    public void onLoginSuccess(SFUser sfUser) {}

    @Override
    public void onLoginFailed(int code, String message) {}

    @Override
    public void onLinkSuccess(SFUser sfUser) {}

    @Override
    public void onDeleted() {}

    @Override
    public void onLinkFailed(int code, String message) {}

    @Override
    public void onPaymentSuccess(SFOrder sfOrder) {}

    /**
     * Unless overridden, payment failures are dropped silently.
     */
    @Override
    public void onPaymentFailed(int code, String message) {}

    @Override
    public void onLogout() {}

    @Override
    public void onExitGame() {}
}
