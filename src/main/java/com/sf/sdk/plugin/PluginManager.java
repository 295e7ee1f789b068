/*
 * Collects plugin entries of three kinds, builds their instances from class references and hands
 * them to the login, payment and analytics managers. The singleton's constructor fills three lists
 * with built-in entries, then appends entries from the AppStore config. Each init call walks one
 * list once: for each entry it creates the instance if needed, skips entries whose instance is
 * null or reports not installed, registers the plugin by type, then initializes it. Analytics
 * plugins are initialized on a worker thread, all others on the calling thread.
 */
package com.sf.sdk.plugin;

import android.annotation.SuppressLint;
import android.content.Context;

import com.sf.sdk.analytics2.Analytics;
import com.sf.sdk.analytics2.AnalyticsManager;
import com.sf.sdk.appsflyer.AppsFlyerAnalytics;
import com.sf.sdk.common.log.Logger;
import com.sf.sdk.facebook.FacebookLoginHandler;
import com.sf.sdk.firebase.FirebaseAnalytics2;
import com.sf.sdk.google.GoogleLogin;
import com.sf.sdk.google.PlayGamesLogin;
import com.sf.sdk.googlepay.GooglePayProcessor;
import com.sf.sdk.login.LoginManager;
import com.sf.sdk.payment.PaymentManager;
import com.sf.sdk.service.AppExecutors;
import com.sf.sdk.session.AppStore;
import com.sf.sdk.session.SdkPlatform;
import com.sf.sdk.thinkingdata.ThinkingDataPlugin;
import com.sf.sdk.util.ClassInstantiator;
import com.sf.sdk.visitor.VisitorLoginChannel;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class PluginManager {
    private AnalyticsManager analyticsManager;
    private LoginManager loginManager;
    private PaymentManager paymentManager;

    /**
     * Each flag is set after the first pass over its list and never reset, so each init method
     * does its work only once for the singleton's lifetime.
     */
    private boolean loginInitialized = false;
    private boolean paymentInitialized = false;
    private boolean analyticsInitialized = false;

    /**
     * CopyOnWriteArrayList iterates over a snapshot, so entries appended while an init loop runs
     * are not visited in that pass and do not raise ConcurrentModificationException.
     */
    private final List<PluginInfo> loginPlugins = new CopyOnWriteArrayList<>();
    private final List<PluginInfo> paymentPlugins = new CopyOnWriteArrayList<>();
    private final List<PluginInfo> analyticsPlugins = new CopyOnWriteArrayList<>();

    /**
     * The instance is built on first use of SingletonHolder, and its constructor reads
     * the AppStore modules at that point. Plugins added to the config afterwards are never picked up.
     */
    public static PluginManager getInstance() {
        return SingletonHolder.getInstance();
    }

    /**
     * The instance is created when this nested class is first initialized, and JVM class
     * initialization runs that only once, even when several threads make the first call together.
     */
    public static class SingletonHolder {
        @SuppressLint("StaticFieldLeak")
        private static final PluginManager instance = new PluginManager();

        public static PluginManager getInstance() {
            return instance;
        }
    }

    private PluginManager() {
        registerDefaultPlugins();
    }

    /**
     * Created on the first call and cached in the field; registerPlugin does not use this field
     * but calls AnalyticsManager.getInstance() instead.
     */
    public AnalyticsManager getAnalyticsManager() {
        if (analyticsManager == null) {
            analyticsManager = new AnalyticsManager();
        }
        return analyticsManager;
    }

    public LoginManager getLoginManager() {
        if (loginManager == null) {
            loginManager = new LoginManager();
        }
        return loginManager;
    }

    public PaymentManager getPaymentManager() {
        if (paymentManager == null) {
            paymentManager = new PaymentManager();
        }
        return paymentManager;
    }

    /**
     * Built-in entries go in first, and list order is init order; for example, login runs Google,
     * PlayGames, Facebook and Visitor, then any login entries from the config.
     */
    private void registerDefaultPlugins() {
        paymentPlugins.add(PluginInfo.createPayment("Google", GooglePayProcessor.class));
        loginPlugins.add(PluginInfo.createLogin("Google", GoogleLogin.class));
        loginPlugins.add(PluginInfo.createLogin("PlayGames", PlayGamesLogin.class));
        loginPlugins.add(PluginInfo.createLogin("Facebook", FacebookLoginHandler.class));
        loginPlugins.add(PluginInfo.createLogin("Visitor", VisitorLoginChannel.class));
        analyticsPlugins.add(PluginInfo.createAnalytics("ThinkingData", ThinkingDataPlugin.class));
        analyticsPlugins.add(PluginInfo.createAnalytics("Firebase", FirebaseAnalytics2.class));
        analyticsPlugins.add(PluginInfo.createAnalytics("AppsFlyer", AppsFlyerAnalytics.class));

        // Entries are not deduplicated, so a config entry with the same name as a built-in one
        // adds a second entry, and both get initialized and registered.
        loadConfigPlugins();
    }

    private void loadConfigPlugins() {
        // A null config, or a null or empty module list, leaves only the built-in entries.
        AppStore config = SdkPlatform.getInstance().getReviewManager();
        List<PluginInfo> configPlugins = config == null ? null : config.getModules();
        if (configPlugins != null && !configPlugins.isEmpty()) {
            for (PluginInfo info : configPlugins) {
                String type = info.getType();
                // Calling equals on the constant means a null type does not throw; entries with a
                // null or unrecognized type are silently dropped.
                if ("login".equals(type)) {
                    loginPlugins.add(info);
                } else if ("payment".equals(type)) {
                    paymentPlugins.add(info);
                } else if ("analytics".equals(type)) {
                    analyticsPlugins.add(info);
                }
            }
        }
    }

    /**
     * The flag is set even when some plugins failed, so a later call never retries them.
     */
    public void initLoginPlugins(Context context) {
        if (!loginInitialized) {
            Logger.i("SFSDK","Start initializing the login plugins.");
            initPlugins(context, loginPlugins);
            loginInitialized = true;
        }
    }

    /**
     * Same once-only pattern as initLoginPlugins, guarded by its own flag, so initializing one
     * kind never initializes another.
     */
    public void initAnalyticsPlugins(Context context) {
        if (!analyticsInitialized) {
            Logger.i("SFSDK","Start initializing the analytics plugins.");
            initPlugins(context, analyticsPlugins);
            analyticsInitialized = true;
        }
    }

    public void initPaymentPlugins(Context context) {
        if (!paymentInitialized) {
            Logger.i("SFSDK","Start initializing the payment plugins.");
            initPlugins(context, paymentPlugins);
            paymentInitialized = true;
        }
    }

    private void initPlugins(Context context, List<PluginInfo> pluginInfos) {
        // An empty list does nothing, and the caller still sets its initialized flag afterwards.
        if (pluginInfos == null || pluginInfos.isEmpty()) {
            return;
        }
        // An exception skips only the failing plugin; the loop goes on with the next one.
        // The exception is only printed, not rethrown.
        for (PluginInfo info : pluginInfos) {
            try {
                // A plugin already set on the entry is reused instead of building a new one. The
                // cast throws if the class does not implement Plugin, which skips that plugin.
                if (info.getPluginClass() != null && info.getPlugin() == null) {
                    info.setPlugin((Plugin) ClassInstantiator.newInstance2(info.getPluginClass()));
                }
                // Reached with null when pluginClass is null and no instance was set beforehand,
                // for example a config entry built with the no-argument constructor.
                if (info.getPlugin() == null) {
                    Logger.e("SFSDK", info.getName()+" " + info.getType() + " initialization failed. The plugin is null.");
                    continue;
                }
                // A plugin that reports not installed stays unregistered but keeps its built
                // instance on the entry.
                if (!info.getPlugin().isInstalled()) {
                    Logger.e("SFSDK",info.getName() + " " + info.getType() + " initialization failed. The plugin is not installed.");
                    continue;
                }
                // Registration comes before initialization, so a manager can hold a plugin that is
                // not initialized yet; an analytics plugin may be unregistered again in
                // initPlugin.
                registerPlugin(info);
                initPlugin(context, info);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void registerPlugin(PluginInfo pluginInfo) {
        Logger.i("SFSDK","Start registering new " + pluginInfo.getType() + " type plugin: " + pluginInfo.getName());
        String type = pluginInfo.getType();
        // A switch on a null String throws NullPointerException; inside initPlugins that exception
        // is caught and the entry skipped. An unrecognized type is logged but registered nowhere.
        switch (type) {
            case "login":
                LoginManager.getInstance().registerProvider(pluginInfo);
                break;
            case "payment":
                PaymentManager.getInstance().registerPlugin(pluginInfo);
                break;
            case "analytics":
                AnalyticsManager.getInstance().registerPlugin(pluginInfo);
                break;
            default:
                break;
        }
    }

    // Analytics plugins start on a worker thread; disabled ones are unregistered instead.
    private void initPlugin(final Context context, final PluginInfo info) {
        if (info.getPlugin() instanceof Analytics) {
            // Only analytics plugins are checked for isWorkerThreadReady, and only after
            // registerPlugin has already run for them.
            if (!info.getPlugin().isWorkerThreadReady()) {
                AnalyticsManager.getInstance().unregisterPlugin(info);
                return;
            }

            // initPlugins' try block does not catch exceptions thrown by initialize on the worker
            // thread, because that loop has already moved on; initialization may also finish after
            // initAnalyticsPlugins has returned and set its flag.
            AppExecutors.executeOnWorkerThread(new Runnable() {
                @Override
                public void run() {
                    info.getPlugin().initialize(context, info.getName());
                }
            });
        } else {
            // Non-analytics plugins initialize synchronously, so an exception here reaches
            // initPlugins' catch and skips only this plugin, which stays registered.
            info.getPlugin().initialize(context, info.getName());
        }
    }
}
