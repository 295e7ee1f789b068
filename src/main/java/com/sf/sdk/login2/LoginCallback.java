/*
 * Receives the result of a platform login request and moves all follow-up work onto the main
 * thread. Success goes to LoginSuccessTask, which reads this object's fields. Failure dismisses
 * the progress dialog, reports the failure to SdkPlatform, logs out for positive codes and then
 * passes the code to the optional caller callback.
 */
package com.sf.sdk.login2;

import android.app.Activity;

import com.sf.sdk.api.ResultCallback;
import com.sf.sdk.common.log.Logger;
import com.sf.sdk.constant.PlatformConstants;
import com.sf.sdk.data.SFUser;
import com.sf.sdk.dialog.LoadingDialog;
import com.sf.sdk.model.ItemInfo;
import com.sf.sdk.service.AppExecutors;
import com.sf.sdk.session.SdkPlatform;

class LoginCallback implements ResultCallback<SFUser> {

    /**
     * Fields are package-visible so LoginSuccessTask can read them after the request completes.
     */
    final LoadingDialog loadingDialog;
    final boolean useTempUid;
    final ItemInfo itemInfo;
    /**
     * May be null when the login was started without a caller callback, so both outcomes check it
     * before use.
     */
    final ResultCallback callback;
    final int loginType;
    final Activity activity;

    public LoginCallback(LoadingDialog loadingDialog, boolean useTempUid, ItemInfo itemInfo, ResultCallback callback, int loginType, Activity activity) {
        this.loadingDialog = loadingDialog;
        this.useTempUid = useTempUid;
        this.itemInfo = itemInfo;
        this.callback = callback;
        this.loginType = loginType;
        this.activity = activity;
    }

    @Override
    public void onSuccess(SFUser data) {
        AppExecutors.executeOnMainThread(new LoginSuccessTask(this, data));
    }

    @Override
    public void onFailed(int code, String desc) {
        Logger.e("SFSDK", PlatformConstants.getChannelName(loginType) + " login failed. code:" + code + "; message:" + desc);
        AppExecutors.executeOnMainThread(new Runnable() {
            @Override
            public void run() {
                DialogHelper.dismissDialog(loadingDialog);
                SdkPlatform.getInstance().onLoginFailed(loginType, code, desc);
                // 错误码大于 0 时执行登出，清理登录状态
                if (code > 0) {
                    SdkPlatform.getInstance().logout(activity);
                }
                if (callback != null) {
                    callback.onFailed(code, desc);
                }
            }
        });
    }

}
