/*
 * Collects analytics plugins by name and fans each SDK lifecycle, account, payment and custom
 * event out to every registered plugin, isolating failures so one throwing plugin does not stop
 * the rest. The shared plugin map drives every dispatcher, and the AppsFlyer flag, kept in step
 * with register and unregister, decides which plugin answers the listener of a tracked event.
 * Custom events are checked against a name rule before any plugin sees them. Work meant for a
 * plugin that is missing or not yet initialized is queued per plugin name and handed out through
 * getPendingRunnables; running that queue is left to the caller.
 */
package com.sf.sdk.analytics;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.sf.sdk.SFRequestListener;
import com.sf.sdk.common.log.Logger;
import com.sf.sdk.data.SFOrder;
import com.sf.sdk.data.SFRoleData;
import com.sf.sdk.data.SFUser;
import com.sf.sdk.model.DeletedInfo;
import com.sf.sdk.model.PreRegistrationInfo;
import com.sf.sdk.plugin.PluginInfo;
import com.sf.sdk.plugin.PluginManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Pattern;

/**
 * This class is for managing all registered analytic plugins.
 * After track events, it will dispatch events to all analytic plugins
 */
public class AnalyticsManager {
    /**
     * Accepts 1 to 50 characters: an ASCII letter, then up to 49 letters, digits or underscores.
     * For example "level_up2" matches, while "2level", "level-up" and a 51-character name do not.
     */
    private static final Pattern NAME_PATTERN = Pattern.compile("^[a-zA-Z][a-zA-Z\\d_]{0,49}$", Pattern.CASE_INSENSITIVE);
    /**
     * Keyed by plugin name, so names must be non-null because ConcurrentHashMap rejects null keys.
     * Iteration order is unspecified, so dispatch order across plugins is not guaranteed.
     */
    private final Map<String, IAnalytics> plugins = new ConcurrentHashMap<>();
    /**
     * Per-plugin-name queues filled by runOrDefer. Entries are only added here; no method shown
     * removes or runs them.
     */
    private final Map<String, List<Runnable>> pendingRunnables = new ConcurrentHashMap<>();
    /**
     * True only while a plugin registered under exactly "AppsFlyer" is present. trackEvent reads
     * it to route the listener.
     */
    private boolean appsFlyerEnabled;

    /**
     * Resolves the instance held by PluginManager rather than a static field, so every caller
     * shares whatever manager that registry owns.
     */
    public static AnalyticsManager getInstance() {
        return PluginManager.getInstance().getAnalyticsManager();
    }

    /**
     * Rejects a null info, a null plugin object or an object that does not implement IAnalytics,
     * logging a warning and leaving state unchanged.
     */
    public void registerPlugin(PluginInfo info) {
        if (info == null || info.getPlugin() == null) {
            Logger.w("SFSDK", "Failed to register analytics plugin, the plugin is null");
            return;
        } else if (!(info.getPlugin() instanceof IAnalytics)) {
            Logger.w("SFSDK", "Failed to register analytics plugin, the plugin is not implement IAnalytics");
            return;
        }

        // The first registration for a name wins. A later PluginInfo with the same name is ignored
        // silently and does not replace the stored plugin.
        if (!plugins.containsKey(info.getName())) {
            IAnalytics analytic = (IAnalytics) info.getPlugin();
            plugins.put(info.getName(), analytic);
            // The name comparison is case-sensitive, so "appsflyer" is stored but does not enable
            // AppsFlyer routing.
            if (TextUtils.equals(info.getName(), "AppsFlyer")) {
                appsFlyerEnabled = true;
            }
        }
    }

    /**
     * Every notify method follows this pattern. It walks a weakly consistent view of the plugin
     * map, so concurrent register or unregister calls never raise ConcurrentModificationException,
     * but they may or may not be seen mid-loop. Only Exception is caught, so an Error thrown by a
     * plugin still propagates.
     */
    public void notifyInitStart() {
        for (IAnalytics plugin : plugins.values()) {
            try {
                plugin.onInitStart();
            } catch (Exception e) {
                e.printStackTrace();
                Logger.e("SFSDK", "The analytic plugin onInitStart failed." + plugin.getClass().getName());
            }
        }
    }

    public void notifyInitSuccess() {
        for (IAnalytics plugin : plugins.values()) {
            try {
                plugin.onInitSuccess();
            } catch (Exception e) {
                e.printStackTrace();
                Logger.e("SFSDK", "The analytic plugin onInitSuccess failed." + plugin.getClass().getName());
            }
        }
    }

    public void notifySetUserId(String userId) {
        for (IAnalytics plugin : plugins.values()) {
            try {
                plugin.setUserId(userId);
            } catch (Exception e) {
                e.printStackTrace();
                Logger.e("SFSDK", "The analytic plugin setUserId failed." + plugin.getClass().getName());
            }
        }
    }

    /**
     * Removing a name that was never registered is a no-op. Queued runnables for that name are
     * kept.
     */
    public void unregisterPlugin(PluginInfo info) {
        if (info == null) return;
        plugins.remove(info.getName());
        if (TextUtils.equals(info.getName(), "AppsFlyer")) {
            appsFlyerEnabled = false;
        }
    }

    /**
     * Returns null, not an empty list, when nothing was ever deferred for the name. The returned
     * list is the live queue.
     */
    public List<Runnable> getPendingRunnables(String name) {
        return pendingRunnables.get(name);
    }

    public void notifyRegister(SFUser user) {
        for (IAnalytics plugin : plugins.values()) {
            try {
                plugin.onRegister(user);
            } catch (Exception e) {
                e.printStackTrace();
                Logger.e("SFSDK", "The analytic plugin onRegister failed." + plugin.getClass().getName());
            }
        }
    }

    /**
     * Runs synchronously on the caller's thread only when the named plugin exists and reports
     * isInitialized(). Otherwise the runnable is queued under the name, even if no such plugin is
     * registered.
     */
    public void runOrDefer(String name, Runnable runnable) {
        IAnalytics plugin = getPlugin(name);
        if (plugin != null && plugin.isInitialized()) {
            runnable.run();
        } else {
            // Check, create, then putIfAbsent: if two threads race to create the queue, the loser
            // adopts the winner's list, so no runnable is lost to an overwritten list.
            List<Runnable> runnableList = pendingRunnables.get(name);
            if (runnableList == null) {
                runnableList = new CopyOnWriteArrayList<>();
                List<Runnable> existing = pendingRunnables.putIfAbsent(name, runnableList);
                if (existing != null) {
                    runnableList = existing;
                }
            }
            // CopyOnWriteArrayList lets this add happen while another thread is iterating the same
            // queue.
            runnableList.add(runnable);
        }
    }

    public void notifyLoginFailed(int type,int errorCode, String msg) {
        for (IAnalytics plugin : plugins.values()) {
            try {
                plugin.onLoginFailed(type, errorCode, msg);
            } catch (Exception e) {
                e.printStackTrace();
                Logger.e("SFSDK", "The analytic plugin onLoginFailed failed." + plugin.getClass().getName());
            }
        }
    }

    /**
     * Also used as the error sink by trackEventSingle and isEventValid, so a failure while
     * tracking is broadcast to every plugin.
     */
    public void notifySdkInternalError(String errMsg) {
        for (IAnalytics plugin : plugins.values()) {
            try {
                plugin.onSdkInternalError(errMsg);
            } catch (Exception e) {
                e.printStackTrace();
                Logger.e("SFSDK", "The analytic plugin onSdkInternalError failed." + plugin.getClass().getName());
            }
        }
    }

    public void notifyLogout() {
        for (IAnalytics plugin : plugins.values()) {
            try {
                plugin.onLogout();
            } catch (Exception e) {
                e.printStackTrace();
                Logger.e("SFSDK", "The analytic plugin onLogout failed." + plugin.getClass().getName());
            }
        }
    }

    public void notifyLinkSuccess(int channel, SFUser user) {
        for (IAnalytics plugin : plugins.values()) {
            try {
                plugin.onLinkSuccess(channel, user);
            } catch (Exception e) {
                e.printStackTrace();
                Logger.e("SFSDK", "The analytic plugin onLinkSuccess failed." + plugin.getClass().getName());
            }
        }
    }

    /**
     * Like the other dispatchers, an exception from one plugin is logged and the plugins after
     * it still receive onPause.
     */
    public void notifyPause() {
        for (IAnalytics plugin : plugins.values()) {
            try {
                plugin.onPause();
            } catch (Exception e) {
                e.printStackTrace();
                Logger.e("SFSDK", "The analytic plugin onPause failed." + plugin.getClass().getName());
            }
        }
    }

    /**
     * Null is rejected here before it can reach the matcher. Both event names and property keys go
     * through this one rule.
     */
    private static boolean isValidName(String name) {
        return name != null && NAME_PATTERN.matcher(name).matches();
    }

    /**
     * Not prefixed "notify", but it broadcasts like the dispatchers. Plugins registered after this
     * call do not receive the earlier debug setting.
     */
    public void setDebugMode(boolean debug) {
        for (IAnalytics plugin : plugins.values()) {
            try {
                plugin.setDebugMode(debug);
            } catch (Exception e) {
                e.printStackTrace();
                Logger.e("SFSDK", "The analytic plugin setDebugMode failed." + plugin.getClass().getName());
            }
        }
    }

    public void notifyLinkFailed(int channel, int errorCode, String msg) {
        for (IAnalytics plugin : plugins.values()) {
            try {
                plugin.onLinkFailed(channel, errorCode, msg);
            } catch (Exception e) {
                e.printStackTrace();
                Logger.e("SFSDK", "The analytic plugin onLinkFailed failed." + plugin.getClass().getName());
            }
        }
    }

    public void notifyInitFailed(int code, String msg) {
        for (IAnalytics plugin : plugins.values()) {
            try {
                plugin.onInitFailed(code, msg);
            } catch (Exception e) {
                e.printStackTrace();
                Logger.e("SFSDK", "The analytic plugin onInitFailed failed." + plugin.getClass().getName());
            }
        }
    }

    public void notifyEmailVerify(String email, String state) {
        for (IAnalytics plugin : plugins.values()) {
            try {
                plugin.onEmailVerify(email, state);
            } catch (Exception e) {
                e.printStackTrace();
                Logger.e("SFSDK", "The analytic plugin onEmailVerify failed." + plugin.getClass().getName());
            }
        }
    }

    /**
     * Passes Integer.MIN_VALUE and a null message in place of an error, the same pair the
     * one-argument payment overload uses.
     */
    public void notifyRefreshToken(String role, SFUser user) {
        notifyRefreshToken(role, user, Integer.MIN_VALUE, null);
    }

    public void notifyRefreshToken(String role, SFUser user, int errorCode, String msg) {
        for (IAnalytics plugin : plugins.values()) {
            try {
                plugin.onRefreshToken(role, user, errorCode, msg);
            } catch (Exception e) {
                e.printStackTrace();
                Logger.e("SFSDK", "The analytic plugin onRefreshToken failed." + plugin.getClass().getName());
            }
        }
    }

    public void notifySdkParseError(String methodName, String pluginName, String errorMsg) {
        for (IAnalytics plugin : plugins.values()) {
            try {
                plugin.onSdkParseError(methodName, pluginName, errorMsg);
            } catch (Exception e) {
                e.printStackTrace();
                Logger.e("SFSDK", "The analytic plugin onSdkParseError failed." + plugin.getClass().getName());
            }
        }
    }

    public void notifyLoginBegin(int type) {
        for (IAnalytics plugin : plugins.values()) {
            try {
                plugin.onLoginBegin(type);
            } catch (Exception e) {
                e.printStackTrace();
                Logger.e("SFSDK", "The analytic plugin onLoginBegin failed." + plugin.getClass().getName());
            }
        }
    }

    /**
     * Defaults isAutoLogin to false, so callers that cannot tell are reported as manual logins.
     */
    public void notifyLoginSuccess(SFUser user) {
        notifyLoginSuccess(user, false);
    }

    public void notifyLoginSuccess(SFUser user, boolean isAutoLogin) {
        for (IAnalytics plugin : plugins.values()) {
            try {
                plugin.onLoginSuccess(user, isAutoLogin);
            } catch (Exception e) {
                e.printStackTrace();
                Logger.e("SFSDK", "The analytic plugin onLoginSuccess failed." + plugin.getClass().getName());
            }
        }
    }

    public void notifyLinkBegin(int channel, SFUser user) {
        for (IAnalytics plugin : plugins.values()) {
            try {
                plugin.onLinkBegin(channel, user);
            } catch (Exception e) {
                e.printStackTrace();
                Logger.e("SFSDK", "The analytic plugin onLinkBegin failed." + plugin.getClass().getName());
            }
        }
    }

    /**
     * Forwards a null extras map, so plugins must accept null extras.
     */
    public void notifyAuthorizationFailed(int channelCode, int errorCode, String msg) {
        notifyAuthorizationFailed(channelCode, errorCode, msg, null);
    }

    public void notifyAuthorizationFailed(int channelCode, int errorCode, String msg, Map<String, Object> extras) {
        for (IAnalytics plugin : plugins.values()) {
            try {
                plugin.onAuthorizationFailed(channelCode, errorCode, msg, extras);
            } catch (Exception e) {
                e.printStackTrace();
                Logger.e("SFSDK", "The analytic plugin onAuthorizationFailed failed." + plugin.getClass().getName());
            }
        }
    }

    public void notifyPaymentEvent(String eventName, SFOrder sfOrder) {
        notifyPaymentEvent(eventName, sfOrder, Integer.MIN_VALUE, null);
    }

    /**
     * The event name is added to the failure log because one order produces several payment
     * events.
     */
    public void notifyPaymentEvent(String eventName, SFOrder sfOrder, int errorCode, String errorMsg) {
        for (IAnalytics plugin : plugins.values()) {
            try {
                plugin.onPaymentEvent(eventName, sfOrder, errorCode, errorMsg);
            } catch (Exception e) {
                e.printStackTrace();
                Logger.e("SFSDK", "The analytic plugin onPaymentEvent failed."
                        + "[" + eventName + "]" + plugin.getClass().getName());
            }
        }
    }

    public void notifyPreRegistration(PreRegistrationInfo info) {
        for (IAnalytics plugin : plugins.values()) {
            try {
                plugin.onPreRegistration(info);
            } catch (Exception e) {
                e.printStackTrace();
                Logger.e("SFSDK", "The analytic plugin onPreRegistration failed." + plugin.getClass().getName());
            }
        }
    }

    public void notifyRoleEvent(String eventName, SFRoleData roleData) {
        for (IAnalytics plugin : plugins.values()) {
            try {
                plugin.onRoleEvent(eventName, roleData);
            } catch (Exception e) {
                e.printStackTrace();
                Logger.e("SFSDK", "The analytic plugin onRoleEvent failed."
                        + "[" + eventName + "]" + plugin.getClass().getName());
            }
        }
    }

    public void notifyDeleted(DeletedInfo info) {
        for (IAnalytics plugin : plugins.values()) {
            try {
                plugin.onDeleted(info);
            } catch (Exception e) {
                e.printStackTrace();
                Logger.e("SFSDK", "The analytic plugin onDeleted failed." + plugin.getClass().getName());
            }
        }
    }

    public void notifyCompleteTutorial(String eventName, String message) {
        for (IAnalytics plugin : plugins.values()) {
            try {
                plugin.onCompleteTutorial(eventName, message);
            } catch (Exception e) {
                e.printStackTrace();
                Logger.e("SFSDK", "The analytic plugin onCompleteTutorial failed." + plugin.getClass().getName());
            }
        }
    }

    public void notifyGameServerError(String serverId, String gameRole, String errorMsg) {
        for (IAnalytics plugin : plugins.values()) {
            try {
                plugin.onGameServerError(serverId, gameRole, errorMsg);
            } catch (Exception e) {
                e.printStackTrace();
                Logger.e("SFSDK", "The analytic plugin onGameServerError failed." + plugin.getClass().getName());
            }
        }
    }

    public void notifyGameCustomReview(float rating, String review) {
        for (IAnalytics plugin : plugins.values()) {
            try {
                plugin.onGameCustomReview(rating, review);
            } catch (Exception e) {
                e.printStackTrace();
                Logger.e("SFSDK", "The analytic plugin onGameCustomReview failed." + plugin.getClass().getName());
            }
        }
    }

    /**
     * Events failing the name rules are dropped after a log line, and the listener is never called
     * in that case. All plugins receive the same properties map instance.
     */
    public void trackEvent(String eventName, Map<String, Object> properties, SFRequestListener listener) {
        if (isEventValid(eventName, properties)) {
            if (properties == null) {
                properties = new HashMap<>();
            }

            // Only one plugin reports back to the listener: AppsFlyer when present, else the first one
            boolean hasListener = false;
            // Trace with AppsFlyer absent and plugins A, B: A gets the listener, then B gets null.
            // With AppsFlyer present, only AppsFlyer gets it, whatever the order. If A throws
            // before hasListener is set, B gets the listener instead.
            for (Map.Entry<String, IAnalytics> entry : plugins.entrySet()) {
                IAnalytics plugin = entry.getValue();
                try {
                    // The appsFlyerEnabled check guards against the key "AppsFlyer" being present
                    // while the flag is false. In that case the AppsFlyer entry falls into the
                    // generic branch.
                    if (appsFlyerEnabled && "AppsFlyer".equals(entry.getKey())) {
                        plugin.onTrackEvent(eventName, properties, listener);
                    } else {
                        plugin.onTrackEvent(eventName, properties, (!hasListener && !appsFlyerEnabled) ? listener : null);
                        // Set after every non-AppsFlyer call returns, whether or not that plugin
                        // got the listener.
                        hasListener = true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Logger.e("SFSDK", "The analytic plugin onTrackEvent failed." + plugin.getClass().getName());
                }
            }
        }
    }

    /**
     * Targets one plugin by name, with the same validation as trackEvent. Unlike trackEvent, an
     * exception is both logged and broadcast through notifySdkInternalError.
     */
    public void trackEventSingle(String pluginName, String eventName, @Nullable Map<String, Object> properties, @Nullable SFRequestListener listener) {
        IAnalytics plugin = null;
        try {
            plugin = getPlugin(pluginName);
            // An unknown plugin name returns with no log and no listener callback.
            if (plugin == null) {
                return;
            }
            if (!isEventValid(eventName, properties)) {
                return;
            }
            if (properties == null) {
                properties = new HashMap<>();
            }
            plugin.onTrackEvent(eventName, properties, listener);
        } catch (Exception e) {
            e.printStackTrace();
            String logStr = "AnalyticsManager:onTrackEventSingle:" + eventName
                    + " with exception:" + e.toString();
            // getInstance() is used here rather than this, so the error goes to the manager
            // PluginManager currently holds.
            getInstance().notifySdkInternalError(logStr);
            // The plugin is null when getPlugin itself threw, and then only the internal-error
            // broadcast records the failure.
            if (plugin != null) {
                Logger.e("SFSDK", "The analytic plugin onTrackEvent failed."
                        + plugin.getClass().getName());
            }
        }
    }

    /**
     * The empty check returns null before the lookup, so a null name does not reach
     * ConcurrentHashMap.get, which would throw, while nothing is registered.
     */
    private IAnalytics getPlugin(String pluginName) {
        if (plugins.isEmpty()) {
            return null;
        }
        return plugins.get(pluginName);
    }

    /**
     * Validates only the event name and the property keys. Property values are never inspected, so
     * null or any other object is accepted.
     */
    private boolean isEventValid(String eventName, @Nullable Map<String, Object> properties) {
        try {
            // Checked separately from the pattern so null or "" gets its own log message.
            if (TextUtils.isEmpty(eventName)) {
                Logger.e("SFSDK", "The event name cannot be null or empty.");
                return false;
            }
            if (!isValidName(eventName)) {
                Logger.e("SFSDK", "The event name " + eventName + " is invalid. The event name must be string that starts with English letter, and contains letter, number, and '_'. The max length of the event name is 50.");
                return false;
            }
            // A null map and an empty map both pass. trackEvent and trackEventSingle then supply
            // an empty HashMap.
            if (properties == null || properties.isEmpty()) {
                return true;
            }
            for (Map.Entry<String, Object> entry : properties.entrySet()) {
                String propertyName = entry.getKey();
                // A null key, possible in a HashMap, fails here, so a single bad key rejects the
                // whole event.
                if (TextUtils.isEmpty(propertyName)) {
                    Logger.e("SFSDK", "The params cannot contain null or empty property name.");
                    return false;
                }
                if (!isValidName(propertyName)) {
                    Logger.e("SFSDK", "The property name " + propertyName + " is invalid. The property name must be string that starts with English letter, and contains letter, number, and '_'. The max length of the event name is 50.");
                    return false;
                }
            }
            return true;
        } catch (Exception e) {
            // Any exception during validation, such as one thrown from the caller's map, is
            // broadcast as an internal error, and the event is treated as invalid.
            String logStr = "AnalyticsManager:checkEventValid:" + eventName
                    + " with exception:" + e.toString();
            getInstance().notifySdkInternalError(logStr);
            Logger.e("SFSDK", "Check event valid failed with exception:" + e.getMessage());
            return false;
        }
    }
}
