/*
 * Dispatches logins to LoginProvider plugins keyed by their type, and relays the one outstanding
 * result to the caller's listener on the main thread. Providers are added through
 * registerProvider. startLogin stores the listener and type, marks a login pending and asks the
 * provider to log in. The provider later calls notifySuccess or notifyFailure, which invoke and
 * clear the listener and clear the pending flag. cancelLogin forwards to the provider of the last
 * started type.
 */
package com.sf.sdk.login;

import android.os.SystemClock;

import com.sf.sdk.SFRequestResultListener;
import com.sf.sdk.common.log.Logger;
import com.sf.sdk.constant.PlatformConstants;
import com.sf.sdk.core.R;
import com.sf.sdk.lifecycle3.FragmentDelegate;
import com.sf.sdk.model.ItemInfo;
import com.sf.sdk.plugin.PluginInfo;
import com.sf.sdk.plugin.PluginManager;
import com.sf.sdk.service.AppExecutors;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 登录的管理类
 */
public class LoginManager {

    /**
     * Concurrent map from provider type to provider; registering a second provider of the same
     * type replaces the first.
     */
    private final Map<Integer, LoginProvider> providers = new ConcurrentHashMap<>();

    private SFRequestResultListener<ItemInfo> listener;
    private volatile boolean pending;
    private volatile int loginType;
    private long startTime = 0;

    public static LoginManager getInstance() {
        return PluginManager.getInstance().getLoginManager();
    }

    /**
     * Runs the same checks, state updates and provider call as startLogin.
     */
    public void startLoginWithCallback(FragmentDelegate activity, int type, SFRequestResultListener<ItemInfo> listener) {
        LoginProvider provider = providers.get(type);
        if (provider == null) {
            final String message = activity.getActivity().getString(R.string.sf_login_type_not_support);
            Logger.e("SFSDK", PlatformConstants.getChannelName(type) + " link failed." + message);
            if (listener != null) listener.onFailed(-1, message);
            return;
        }

        // A new login is refused while one is pending, unless 3000 ms have passed since it
        // started. If a login began at 10,000 ms elapsed, a call at 12,000 is ignored without
        // notifying its listener. A call at 13,500 replaces the stored listener, and this class
        // then never answers the earlier caller.
        if (!pending || SystemClock.elapsedRealtime() - startTime >= 3000) {
            pending = true;
        } else {
            Logger.w("SFSDK", "Already has a login task. just ignore.");
            return;
        }

        this.loginType = type;
        this.listener = listener;
        this.startTime = SystemClock.elapsedRealtime();

        provider.login(activity);
    }

    public void registerProvider(PluginInfo pluginInfo) {
        if (pluginInfo.getPlugin() instanceof LoginProvider) {
            LoginProvider provider = (LoginProvider) pluginInfo.getPlugin();
            int type = provider.getType();
            providers.put(type, provider);
        }
    }

    public void startLogin(FragmentDelegate activity, int type, SFRequestResultListener<ItemInfo> listener) {
        LoginProvider provider = providers.get(type);
        if (provider == null) {
            final String message = activity.getActivity().getString(R.string.sf_login_type_not_support);
            Logger.e("SFSDK", PlatformConstants.getChannelName(type) + " link failed." + message);
            if (listener != null) listener.onFailed(-1, message);
            return;
        }

        if (!pending || SystemClock.elapsedRealtime() - startTime >= 3000) {
            pending = true;
        } else {
            Logger.w("SFSDK", "Already has a login task. just ignore.");
            return;
        }

        this.loginType = type;
        this.listener = listener;
        this.startTime = SystemClock.elapsedRealtime();

        provider.login(activity);
    }

    /**
     * Reads the account of the provider registered for type by signing in through it, as
     * startLogin does. The ItemInfo carries index (account type), name (account id), imageUrl
     * (display name), caption (email), tip (picture url) and size; nothing is sent to the server.
     */
    public void requestProfile(FragmentDelegate activity, int type, SFRequestResultListener<ItemInfo> listener) {
        // Passes straight to startLogin, so it obeys the same pending rule, and its listener
        // receives whatever ItemInfo the provider reports.
        startLogin(activity, type, listener);
    }

    /**
     * Leaves pending and the listener as they are; only notifySuccess or notifyFailure clears
     * them.
     */
    public void cancelLogin() {
        LoginProvider provider = providers.get(loginType);
        if (provider != null) {
            provider.cancel();
        }
    }

    public void notifySuccess(final int type, final ItemInfo info) {
        AppExecutors.executeOnMainThread(new Runnable() {
            @Override
            public void run() {
                // The listener is read into a local before being cleared along with pending, so
                // each stored listener receives at most one result.
                SFRequestResultListener<ItemInfo> rl = listener;
                if (rl != null) {
                    rl.onSuccess(info);
                }
                listener = null;
                pending = false;
            }
        });
    }

    public void notifyFailure(final int type, final int code, final String message) {
        AppExecutors.executeOnMainThread(new Runnable() {
            @Override
            public void run() {
                SFRequestResultListener<ItemInfo> rl = listener;
                if (rl != null) {
                    rl.onFailed(code, message);
                }
                listener = null;
                pending = false;
            }
        });
    }

}
