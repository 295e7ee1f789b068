/*
 * Base for login plugins that keeps the plugin's type, its context and a weak link to the current
 * screen, and shows or hides a progress dialog around a login. Subclasses report results through
 * handleSuccess or handleFailure. On the main thread, these dismiss the dialog and forward the
 * result to LoginManager under this provider's type.
 */
package com.sf.sdk.login;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;

import com.sf.sdk.dialog.LoadingDialog;
import com.sf.sdk.login2.DialogHelper;
import com.sf.sdk.lifecycle3.FragmentDelegate;
import com.sf.sdk.model.ItemInfo;
import com.sf.sdk.service.AppExecutors;
import com.sf.sdk.session.SdkPlatform;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;

public abstract class LoginProviderBase implements LoginProvider {
    /**
     * 当前登录提供商的类型
     */
    protected int type;
    protected String tag;
    protected Context context;

    protected volatile boolean running = false;

    /**
     * Held weakly so that the provider does not keep the screen alive. getActivity yields null
     * once the reference is cleared or collected.
     */
    protected WeakReference<FragmentDelegate> activityRef;

    private LoadingDialog activityState;

    @Override
    public int getType() {
        return type;
    }

    public void refreshSession() {
        AppExecutors.executeOnMainThread(new Runnable() {
            @Override
            public void run() {
                DialogHelper.dismissDialog(activityState);
            }
        });
    }

    public Activity getActivity() {
        FragmentDelegate fd = activityRef == null ? null : activityRef.get();
        return fd == null ? null : fd.getActivity();
    }

    /**
     * Shows the progress dialog only when SdkPlatform reports forced login, and keeps its handle
     * for refreshSession to dismiss.
     */
    public void reloadSession() {
        if (!SdkPlatform.getInstance().isForceLogin()) return;
        AppExecutors.executeOnMainThread(new Runnable() {
            @Override
            public void run() {
                activityState = DialogHelper.showProgressDialog(getActivity(), true);
            }
        });
    }

    @Override
    public void initialize(@NonNull Context context, String instanceName) {
        this.tag = instanceName;
        this.context = context;
    }

    @Override
    public boolean isWorkerThreadReady() {
        return true;
    }

    /**
     * Always makes a new weak reference, and first clears the previous one when it held a
     * different screen.
     */
    public void bindActivity(FragmentDelegate activity) {
        if (this.activityRef != null && this.activityRef.get() != activity) {
            this.activityRef.clear();
            this.activityRef = null;
        }
        this.activityRef = new WeakReference<>(activity);
    }

    /**
     * Only the success path calls finish(), after the manager has been notified; handleFailure
     * does not call it.
     */
    public void handleSuccess(final ItemInfo info) {
        AppExecutors.executeOnMainThread(new Runnable() {
            @Override
            public void run() {
                refreshSession();
                LoginManager.getInstance().notifySuccess(type, info);
                finish();
            }
        });
    }

    public void handleFailure(final int code, final String message) {
        AppExecutors.executeOnMainThread(new Runnable() {
            @Override
            public void run() {
                refreshSession();
                LoginManager.getInstance().notifyFailure(type, code, message);
            }
        });
    }

}
