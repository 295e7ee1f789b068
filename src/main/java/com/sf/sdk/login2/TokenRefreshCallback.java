/*
 * Receives the result of the server token refresh started by LoginFlow.refreshToken. On success it
 * dismisses the dialog on the main thread, logs the refresh with the originally cached user and
 * makes the server's returned user current. On failure it hands off to TokenRefreshFailedTask,
 * which reads this object's fields to decide whether to log in again.
 */
package com.sf.sdk.login2;

import android.app.Activity;

import com.sf.sdk.analytics2.AnalyticsManager;
import com.sf.sdk.api.ResultCallback;
import com.sf.sdk.common.log.Logger;
import com.sf.sdk.data.SFUser;
import com.sf.sdk.dialog.LoadingDialog;
import com.sf.sdk.service.AppExecutors;
import com.sf.sdk.session.SdkPlatform;

class TokenRefreshCallback implements ResultCallback<SFUser> {

    /**
     * Fields are package-visible for TokenRefreshFailedTask.
     */
    final LoadingDialog loadingDialog;
    final SFUser user;
    final Activity activity;
    /**
     * activity and showProgress are kept so a follow-up login started after a failure can reuse
     * them.
     */
    final boolean showProgress;

    public TokenRefreshCallback(LoadingDialog loadingDialog, SFUser user, Activity activity, boolean showProgress) {
        this.loadingDialog = loadingDialog;
        this.user = user;
        this.activity = activity;
        this.showProgress = showProgress;
    }

    //处理 token 刷新成功
    @Override
    public void onSuccess(final SFUser data) {
        Logger.i("SFSDK", "Token refresh success. The current login uid:" + data.getUid());
        AppExecutors.executeOnMainThread(new Runnable() {
            @Override
            public void run() {
                DialogHelper.dismissDialog(loadingDialog);
                AnalyticsManager.getInstance().notifyRefreshToken("sdk_refresh_token_success", user);
                SdkPlatform.getInstance().setCurrentUser(data);
            }
        });
    }

    /**
     * 处理 token 刷新失败，在主线程中执行后续处理
     *
     * @param code 错误码
     * @param data 错误信息
     */
    @Override
    public void onFailed(int code, String data) {
        Logger.e("SFSDK", "Token refresh failed. code:" + code + "; message:" + data);

        AppExecutors.executeOnMainThread(new TokenRefreshFailedTask(this, code, data));
    }
}
