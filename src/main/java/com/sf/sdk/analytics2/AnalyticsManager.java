/*
 * Routes SDK events to the analytics plugins held in a name-keyed concurrent map. registerPlugin
 * and unregisterPlugin add and remove entries and keep the appsFlyerEnabled flag in step with one
 * specific name. Each notify method loops over every stored plugin, calls one plugin method, and
 * catches and logs a failure so the loop goes on to the rest. trackEvent and trackEventSingle
 * first check the event name and property keys against a pattern of 1 to 50 characters, then send
 * to all plugins or to one. runWhenInitialized either runs a task at once or parks it in a
 * per-name list that getPendingTasks hands out.
 */
package com.sf.sdk.analytics2;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.mbridge.msdk.activity.ActivityUtils;
import com.sf.sdk.SFRequestListener;
import com.sf.sdk.common.log.Logger;
import com.sf.sdk.data.SFOrder;
import com.sf.sdk.data.SFRoleData;
import com.sf.sdk.data.SFUser;
import com.sf.sdk.model.PurchaseRecord;
import com.sf.sdk.model.TimePair;
import com.sf.sdk.plugin.PluginInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Pattern;

/**
 * Fans SDK lifecycle, account, payment and custom events out to every registered Analytics plugin,
 * keyed by plugin name. It also queues per-name tasks until a plugin reports it is initialized.
 */
public class AnalyticsManager {
    /**
     * Flag 2 is Pattern.CASE_INSENSITIVE. The pattern needs a leading letter and then up to 49
     * letters, digits or underscores, so 1 to 50 characters in total. "Level_2" passes,
     * "2nd_level" fails on its first character, and a 51-character name fails on length.
     */
    private static final Pattern EVENT_NAME_PATTERN = Pattern.compile("^[a-zA-Z][a-zA-Z\\d_]{0,49}$", 2);
    /**
     * Plugins keyed by name. Being a ConcurrentHashMap, it can be iterated by the notify loops
     * while another thread registers, and it rejects null keys and values.
     */
    private final Map<String, Analytics> plugins;
    /**
     * Runnables queued by runWhenInitialized, one list per plugin name. The lists are
     * CopyOnWriteArrayList, so appending while another thread iterates a list does not throw.
     */
    private final Map<String, List<Runnable>> pendingTasks;
    /**
     * Set when a plugin is stored under the name matched in registerPlugin, and cleared when that
     * name is unregistered. trackEvent reads it to decide which plugin receives the request
     * listener.
     */
    private boolean appsFlyerEnabled;

    /**
     * Delegates to PluginManager, so the instance returned is whichever one PluginManager holds.
     * The constructor is public, so other instances can also exist.
     */
    public static AnalyticsManager getInstance() {
        return com.sf.sdk.plugin.PluginManager.getInstance().getAnalyticsManager();
    }

    public AnalyticsManager() {
        this.plugins = new ConcurrentHashMap();
        this.pendingTasks = new ConcurrentHashMap();
    }

    /**
     * A null PluginInfo, a null wrapped plugin or a non-Analytics plugin only logs a warning, so
     * none of these cases throws out of this method.
     */
    public void registerPlugin(PluginInfo plugin) {
        if (plugin != null && plugin.getPlugin() != null) {
            if (!(plugin.getPlugin() instanceof Analytics)) {
                Logger.w("SFSDK", "Failed to register analytics plugin, the plugin is not implement IAnalytics");
            } else {
                // The first plugin registered for a name wins, and later ones with the same name
                // are ignored. getName() must be non-null, since ConcurrentHashMap rejects null
                // keys.
                if (!this.plugins.containsKey(plugin.getName())) {
                    Analytics analytics = (Analytics) plugin.getPlugin();
                    this.plugins.put(plugin.getName(), analytics);
                    // The flag is set only after the put has actually happened, so a duplicate
                    // registration under that name, which is ignored above, cannot turn it on.
                    if (TextUtils.equals(plugin.getName(), "AppsFlyer")) {
                        this.appsFlyerEnabled = true;
                    }
                }

            }
        } else {
            Logger.w("SFSDK", "Failed to register analytics plugin, the plugin is null");
        }
    }

    /**
     * Every notify method has this shape: it iterates a weakly consistent view of the map and
     * catches Exception per plugin, so one failing plugin does not stop the others. Errors are not
     * caught and do propagate.
     */
    public void notifyInitStart() {
        for (Analytics plugin : plugins.values()) {
            try {
                plugin.trackInitStart();
            } catch (Exception e) {
                ActivityUtils.logException(e, plugin, "The analytic plugin onInitStart failed.", "SFSDK");
            }
        }
    }

    public void notifyInitSuccess() {
        for (Analytics plugin : plugins.values()) {
            try {
                plugin.onInitSuccess();
            } catch (Exception e) {
                ActivityUtils.logException(e, plugin, "The analytic plugin onInitSuccess failed.", "SFSDK");
            }
        }
    }

    /**
     * userId is passed through unchanged, null included.
     */
    public void notifySetUserId(String userId) {
        for (Analytics plugin : this.plugins.values()) {
            try {
                plugin.setUserId(userId);
            } catch (Exception e) {
                ActivityUtils.logException(e, plugin, "The analytic plugin setUserId failed.", "SFSDK");
            }
        }

    }

    /**
     * Only the name is used to find what to remove. The flag is cleared when that name matches,
     * whether or not an entry was actually stored.
     */
    public void unregisterPlugin(PluginInfo plugin) {
        if (plugin != null) {
            // Removes whatever plugin is stored under this name, even if it is a different
            // instance from the argument.
            this.plugins.remove(plugin.getName());
            if (TextUtils.equals(plugin.getName(), "AppsFlyer")) {
                this.appsFlyerEnabled = false;
            }

        }
    }

    /**
     * Returns the live list for that name, or null if nothing has ever been queued. Callers get
     * the same list that runWhenInitialized appends to, so clearing it affects what later callers
     * see.
     */
    public List<Runnable> getPendingTasks(String type) {
        return this.pendingTasks.get(type);
    }

    public void notifyRegister(SFUser user) {
        for (Analytics plugin : plugins.values()) {
            try {
                plugin.trackRegister(user);
            } catch (Exception e) {
                ActivityUtils.logException(e, plugin, "The analytic plugin onRegister failed.", "SFSDK");
            }
        }
    }

    /**
     * Runs the task on the calling thread only if a plugin with that name is registered and
     * reports isInitialized. Otherwise the task is queued, even when no such plugin exists yet.
     * For example, runWhenInitialized("X", r) called before X registers leaves r in pendingTasks
     * under "X" until a caller fetches it through getPendingTasks.
     */
    public void runWhenInitialized(String type, Runnable runnable) {
        Analytics plugin = getPlugin(type);
        if (plugin != null && plugin.isInitialized()) {
            runnable.run();
        } else {
            // This is a check-then-putIfAbsent sequence. If two threads both see null, only one
            // list is stored and the other thread adopts it, so no runnable is added to a list
            // that gets discarded.
            List<Runnable> pendingTasks = this.pendingTasks.get(type);
            if (pendingTasks == null) {
                pendingTasks = new CopyOnWriteArrayList();
                List<Runnable> existing = this.pendingTasks.putIfAbsent(type, pendingTasks);
                if (existing != null) {
                    pendingTasks = existing;
                }
            }

            pendingTasks.add(runnable);
        }
    }

    public void notifyLoginFailed(int originCode, int code, String message) {
        for (Analytics plugin : plugins.values()) {
            try {
                plugin.trackLoginFailed(originCode, code, message);
            } catch (Exception e) {
                ActivityUtils.logException(e, plugin, "The analytic plugin onLoginFailed failed.", "SFSDK");
            }
        }
    }

    public void notifySdkInternalError(String message) {
        for (Analytics plugin : plugins.values()) {
            try {
                plugin.trackInternalError(message);
            } catch (Exception e) {
                ActivityUtils.logException(e, plugin, "The analytic plugin onSdkInternalError failed.", "SFSDK");
            }
        }
    }

    public void notifyLogout() {
        for (Analytics plugin : plugins.values()) {
            try {
                plugin.onLogout();
            } catch (Exception e) {
                ActivityUtils.logException(e, plugin, "The analytic plugin onLogout failed.", "SFSDK");
            }
        }
    }

    public void notifyLinkSuccess(int type, SFUser sfUser) {
        for (Analytics plugin : plugins.values()) {
            try {
                plugin.trackLinkSuccess(type, sfUser);
            } catch (Exception e) {
                ActivityUtils.logException(e, plugin, "The analytic plugin onLinkSuccess failed.", "SFSDK");
            }
        }
    }

    /**
     * Each plugin decides what executeTasks runs.
     */
    public void notifyReady() {
        for (Analytics plugin : plugins.values()) {
            // As in the other notify methods, an exception from executeTasks does not skip the
            // remaining plugins.
            try {
                plugin.executeTasks();
            } catch (Exception e) {
                ActivityUtils.logException(e, plugin, "The analytic plugin executeTasks failed.", "SFSDK");
            }
        }
    }

    /**
     * The null guard is needed because Pattern.matcher(null) throws a NullPointerException.
     */
    private static boolean isValidName(String text) {
        return text != null && EVENT_NAME_PATTERN.matcher(text).matches();
    }

    public void setDebugMode(boolean isDebug) {
        for (Analytics plugin : plugins.values()) {
            try {
                plugin.setDebugMode(isDebug);
            } catch (Exception e) {
                ActivityUtils.logException(e, plugin, "The analytic plugin setDebugMode failed.", "SFSDK");
            }
        }
    }

    public void notifyLinkFailed(int type, int subType, String reason) {
        for (Analytics plugin : plugins.values()) {
            try {
                plugin.trackLinkFailed(type, subType, reason);
            } catch (Exception e) {
                ActivityUtils.logException(e, plugin, "The analytic plugin onLinkFailed failed.", "SFSDK");
            }
        }
    }

    public void notifyInitFailed(int code, String message) {
        for (Analytics plugin : plugins.values()) {
            try {
                plugin.onInitFailed(code, message);
            } catch (Exception e) {
                ActivityUtils.logException(e, plugin, "The analytic plugin onInitFailed failed.", "SFSDK");
            }
        }
    }

    public void notifyEmailVerify(String email, String linkID) {
        for (Analytics plugin : plugins.values()) {
            try {
                plugin.trackEmailVerify(email, linkID);
            } catch (Exception e) {
                ActivityUtils.logException(e, plugin, "The analytic plugin onEmailVerify failed.", "SFSDK");
            }
        }
    }

    /**
     * Forwards Integer.MIN_VALUE as the type and a null reason to the four-argument overload.
     */
    public void notifyRefreshToken(String token, SFUser user) {
        notifyRefreshToken(token, user, -2147483648, null);
    }

    /**
     * Each plugin is reached through trackAccountEvent, with type and reason passed unchanged.
     */
    public void notifyRefreshToken(String token, SFUser user, int type, String reason) {
        for (Analytics plugin : plugins.values()) {
            try {
                plugin.trackAccountEvent(token, user, type, reason);
            } catch (Exception e) {
                ActivityUtils.logException(e, plugin, "The analytic plugin onRefreshToken failed.", "SFSDK");
            }
        }
    }

    public void notifySdkParseError(String message, String sourceError, String extras) {
        for (Analytics plugin : plugins.values()) {
            try {
                plugin.trackParseError(message, sourceError, extras);
            } catch (Exception e) {
                ActivityUtils.logException(e, plugin, "The analytic plugin onSdkParseError failed.", "SFSDK");
            }
        }
    }

    public void notifyLoginBegin(int loginType) {
        for (Analytics plugin : plugins.values()) {
            try {
                plugin.trackLoginBegin(loginType);
            } catch (Exception e) {
                ActivityUtils.logException(e, plugin, "The analytic plugin onLoginBegin failed.", "SFSDK");
            }
        }
    }

    public void notifyLoginSuccess(SFUser sfUser) {
        // Treats the login as not automatic.
        this.notifyLoginSuccess(sfUser, false);
    }

    public void notifyLoginSuccess(SFUser sfUser, boolean isAuto) {
        for (Analytics plugin : plugins.values()) {
            try {
                plugin.trackLoginSuccess(sfUser, isAuto);
            } catch (Exception e) {
                ActivityUtils.logException(e, plugin, "The analytic plugin onLoginSuccess failed.", "SFSDK");
            }
        }
    }

    public void notifyLinkBegin(int linkType, SFUser user) {
        for (Analytics plugin : plugins.values()) {
            try {
                plugin.trackLinkBegin(linkType, user);
            } catch (Exception e) {
                ActivityUtils.logException(e, plugin, "The analytic plugin onLinkBegin failed.", "SFSDK");
            }
        }
    }

    public void notifyAuthorizationFailed(int type, int code, String platform) {
        // Passes a null extras map.
        this.notifyAuthorizationFailed(type, code, platform, null);
    }

    public void notifyAuthorizationFailed(int type, int code, String platform, Map<String, Object> ext) {
        for (Analytics plugin : plugins.values()) {
            try {
                plugin.trackAuthorizationFailed(type, code, platform, ext);
            } catch (Exception e) {
                ActivityUtils.logException(e, plugin, "The analytic plugin onAuthorizationFailed failed.", "SFSDK");
            }
        }
    }

    public void notifyPaymentEvent(String type, SFOrder order) {
        // Forwards Integer.MIN_VALUE as the error code and a null message.
        this.notifyPaymentEvent(type, order, -2147483648, null);
    }

    /**
     * Unlike most notify methods, a failure here prints the stack trace and logs the payment type
     * with the plugin's class name, instead of going through ActivityUtils.logException.
     */
    public void notifyPaymentEvent(String type, SFOrder order, int errorCode, String message) {
        for (Analytics plugin : plugins.values()) {
            try {
                plugin.trackOrder(type, order, errorCode, message);
            } catch (Exception e) {
                e.printStackTrace();
                Logger.e("SFSDK", "The analytic plugin onPaymentEvent failed.[" + type + "]" + plugin.getClass().getName());
            }
        }
    }

    public void notifyPreRegistration(PurchaseRecord record) {
        for (Analytics plugin : plugins.values()) {
            try {
                plugin.trackPreRegistration(record);
            } catch (Exception e) {
                ActivityUtils.logException(e, plugin, "The analytic plugin onPreRegistration failed.", "SFSDK");
            }
        }
    }

    /**
     * Logs failures the same way as notifyPaymentEvent, using eventType in place of the payment
     * type.
     */
    public void notifyRoleEvent(String eventType, SFRoleData data) {
        for (Analytics plugin : plugins.values()) {
            try {
                plugin.trackRole(eventType, data);
            } catch (Exception e) {
                e.printStackTrace();
                Logger.e("SFSDK", "The analytic plugin onRoleEvent failed.[" + eventType + "]" + plugin.getClass().getName());
            }
        }
    }

    public void notifyDeleted(TimePair timePair) {
        for (Analytics plugin : plugins.values()) {
            try {
                plugin.trackAccountDeleted(timePair);
            } catch (Exception e) {
                ActivityUtils.logException(e, plugin, "The analytic plugin onDeleted failed.", "SFSDK");
            }
        }
    }

    public void notifyCompleteTutorial(String tutorialId, String eventType) {
        for (Analytics plugin : plugins.values()) {
            try {
                plugin.trackTutorialCompletion(tutorialId, eventType);
            } catch (Exception e) {
                ActivityUtils.logException(e, plugin, "The analytic plugin onCompleteTutorial failed.", "SFSDK");
            }
        }
    }

    public void notifyGameServerError(String event, String url, String error) {
        for (Analytics plugin : plugins.values()) {
            try {
                plugin.trackGameServerError(event, url, error);
            } catch (Exception e) {
                ActivityUtils.logException(e, plugin, "The analytic plugin onGameServerError failed.", "SFSDK");
            }
        }
    }

    public void notifyGameCustomReview(float score, String text) {
        for (Analytics plugin : plugins.values()) {
            try {
                plugin.sendGameCustomReview(score, text);
            } catch (Exception e) {
                ActivityUtils.logException(e, plugin, "The analytic plugin onGameCustomReview failed.", "SFSDK");
            }
        }
    }

    /**
     * If the name or any key is invalid, the method returns without calling any plugin, so
     * requestListener is never handed on.
     */
    public void trackEvent(String eventName, Map<String, Object> eventValues, SFRequestListener requestListener) {
        if (this.isEventValid(eventName, eventValues)) {
            // A null map is replaced by one HashMap that all plugins in the loop share, so a
            // plugin that changes it also changes what later plugins receive.
            if (eventValues == null) {
                eventValues = new HashMap();
            }

            boolean isTracked = false;

            // Only one plugin gets the listener: AppsFlyer when registered, otherwise the first plugin that tracks the event.
            for (Map.Entry<String, Analytics> entry : plugins.entrySet()) {
                Analytics plugin = entry.getValue();

                try {
                    if (appsFlyerEnabled && "AppsFlyer".equals(entry.getKey())) {
                        plugin.sendEvent(eventName, eventValues, requestListener);
                    } else {
                        // Example with the flag false and plugins A then B in map iteration order,
                        // which for a ConcurrentHashMap is not insertion order. If A's sendEvent
                        // throws, isTracked stays false, so B receives the listener. With the flag
                        // true, every plugin under any other name receives null.
                        plugin.sendEvent(eventName, eventValues, !isTracked && !appsFlyerEnabled ? requestListener : null);
                    }

                    // Set only after sendEvent returns, so a plugin that throws does not count as
                    // the one that tracked the event.
                    isTracked = true;
                } catch (Exception e) {
                    ActivityUtils.logException(e, plugin, "The analytic plugin onTrackEvent failed.", "SFSDK");
                }
            }
        }
    }

    /**
     * Sends to one named plugin and returns silently if that plugin is missing or the event is
     * invalid. The lookup happens before validation, so an invalid event for an unregistered
     * channel logs nothing.
     */
    public void trackEventSingle(String channel, String eventName, @Nullable Map<String, Object> extra, @Nullable SFRequestListener requestListener) {
        Analytics plugin = null;
        try {
            plugin = this.getPlugin(channel);
            if (plugin == null || !this.isEventValid(eventName, extra)) {
                return;
            }
            // A null extra becomes a fresh empty map for this call.
            plugin.sendEvent(eventName, extra == null ? new HashMap<>() : extra, requestListener);
        } catch (Exception exception) {
            exception.printStackTrace();
            String exceptionName = new StringBuilder("AnalyticsManager:onTrackEventSingle:").append(eventName).append(" with exception:").append(exception).toString();
            // The exception is reported to every plugin as an internal error through the instance
            // from getInstance. The plugin class name is logged only when the lookup succeeded
            // before the failure.
            AnalyticsManager.getInstance().notifySdkInternalError(exceptionName);
            if (plugin != null) {
                Logger.e("SFSDK", "The analytic plugin onTrackEvent failed.".concat(plugin.getClass().getName()));
            }
        }
    }

    /**
     * An empty map returns null before get is reached, so a null name is harmless then. On a
     * non-empty map, ConcurrentHashMap.get(null) throws a NullPointerException. trackEventSingle
     * catches it; in runWhenInitialized a null type throws here or at pendingTasks.get.
     */
    private Analytics getPlugin(String name) {
        if (this.plugins.isEmpty()) {
            return null;
        }
        return plugins.get(name);
    }

    /**
     * Checks the event name first, then each property key. Property values are never inspected.
     * Any exception during the check, such as one from the map's iterator, is reported as an
     * internal error and yields false, so the caller sends nothing.
     */
    private boolean isEventValid(String eventName, @Nullable Map<String, Object> properties) {
        try {
            if (TextUtils.isEmpty(eventName)) {
                Logger.e("SFSDK", "The event name cannot be null or empty.");
                return false;
            } else if (!isValidName(eventName)) {
                Logger.e("SFSDK", "The event name " + eventName + " is invalid. The event name must be string that starts with English letter, and contains letter, number, and '_'. The max length of the event name is 50.");
                return false;
            } else if (properties != null && !properties.isEmpty()) {
                for (Map.Entry<String, Object> entry : properties.entrySet()) {
                    String key = entry.getKey();
                    // A HashMap allows a null key, and this check catches it and the empty string
                    // before the pattern is applied.
                    if (TextUtils.isEmpty(key)) {
                        Logger.e("SFSDK", "The params cannot contain null or empty property name.");
                        return false;
                    }
                    // Keys use the same pattern as event names, so "item-id" fails on the hyphen
                    // while "item_id" passes.
                    if (!isValidName(key)) {
                        Logger.e("SFSDK", "The property name " + key + " is invalid. The property name must be string that starts with English letter, and contains letter, number, and '_'. The max length of the event name is 50.");
                        return false;
                    }
                }
                return true;
            } else {
                return true;
            }
        } catch (Exception e) {
            String exceptionName = new StringBuilder("AnalyticsManager:checkEventValid:").append(eventName).append(" with exception:").append(e).toString();
            AnalyticsManager.getInstance().notifySdkInternalError(exceptionName);
            Logger.e("SFSDK", "Check event valid failed with exception:" + e.getMessage());
            return false;
        }
    }
}
