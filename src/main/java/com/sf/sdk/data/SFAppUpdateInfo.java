/*
 * Decides whether the running app needs a forced update, an optional update or none, and opens the
 * store page for it. Builder collects the raw values, and the constructor normalizes every version
 * string to digits and dots through VersionTools. It then computes appUpdateType once from those
 * fields. The optional prompt is throttled by a timestamp and version pair saved through
 * StoreUtils: skipSoftUpdate writes them and canShowSoftUpdate reads or clears them. openAppStore
 * first tries the in-app update path and, when that reports it did not complete, falls back to a
 * store or browser intent.
 */
package com.sf.sdk.data;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.IntDef;

import com.safedk.android.utils.Logger;
import com.sf.sdk.SFConsumer;
import com.sf.sdk.common.utils.StoreUtils;
import com.sf.sdk.login2.SdkUtils;
import com.sf.sdk.service.AppExecutors;
import com.sf.sdk.service.AppStoreOpenTask;
import com.sf.sdk.service.InAppUpdateManager;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Configuration for in-app update prompts.
 *
 * <p>{@link #appUpdateType} is derived from the current, latest and minimum required versions
 * and the force update versions:
 *
 * <ul>
 *   <li>{@link AppUpdateType#HARD_UPDATE} — current matches a force update version, or current &lt;
 *       minimum required version
 *   <li>{@link AppUpdateType#SOFT_UPDATE} — current &lt; latest version (and not hard)
 *   <li>{@link AppUpdateType#NONE} — disabled, current ≥ latest version, or missing versions
 * </ul>
 */
@SuppressWarnings("CanBeFinal")
public class SFAppUpdateInfo {
    /**
     * 24 × 60 × 60 × 1000 = 86,400,000 ms. A skipped soft prompt for the same version pair stays
     * hidden until more than this has passed.
     */
    private static final long SOFT_UPDATE_COOLDOWN_MS = 24L * 60L * 60L * 1000L; // 24 hours

    /**
     * The three StoreUtils keys below are written together by skipSoftUpdate and deleted together
     * by canShowSoftUpdate.
     */
    private static final String KEY_LAST_SOFT_UPDATE_TIME =
            "sf_last_soft_update_prompt_time";
    private static final String KEY_LAST_SOFT_UPDATE_LATEST_VERSION =
            "sf_last_soft_update_latest_version";
    private static final String KEY_LAST_SOFT_UPDATE_CURRENT_VERSION =
            "sf_last_soft_update_current_version";

    private final boolean enabled;
    private final String title;
    private final String softMessage;
    private final String hardMessage;
    private final String storeUrl;
    private final String fallbackUrl;
    private final String latestVersion;
    private final String currentVersion;
    private final String minRequiredVersion;
    /**
     * Never null after construction: it is either an unmodifiable set of non-empty normalized
     * versions or the empty set.
     */
    private final Set<String> forceUpdateVersions;
    /**
     * Fixed at construction. Only isSoftUpdate also looks at stored skip state, so
     * isUpdateAvailable and isForceUpdate ignore the cooldown.
     */
    private final int appUpdateType;

    @IntDef({AppUpdateType.NONE, AppUpdateType.SOFT_UPDATE, AppUpdateType.HARD_UPDATE})
    @Retention(RetentionPolicy.SOURCE)
    public @interface AppUpdateType {
        int NONE = 0;
        int SOFT_UPDATE = 1;
        int HARD_UPDATE = 2;
    }

    /**
     * currentVersion is the only constructor argument and is final. The other values stay at null
     * or false unless a setter is called.
     */
    public static final class Builder {
        private final String currentVersion;
        private String latestVersion;
        private String minRequiredVersion;
        private Set<String> forceUpdateVersions;
        private boolean enabled;
        private String title;
        private String softMessage;
        private String hardMessage;
        private String storeUrl;
        private String fallbackUrl;

        public Builder(String currentVersion) {
            this.currentVersion = currentVersion;
        }

        public SFAppUpdateInfo build() {
            return new SFAppUpdateInfo(this);
        }

        public Builder setEnabled(boolean enabled) {
            this.enabled = enabled;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setSoftMessage(String softMessage) {
            this.softMessage = softMessage;
            return this;
        }

        public Builder setHardMessage(String hardMessage) {
            this.hardMessage = hardMessage;
            return this;
        }

        public Builder setStoreUrl(String storeUrl) {
            this.storeUrl = storeUrl;
            return this;
        }

        public Builder setFallbackUrl(String fallbackUrl) {
            this.fallbackUrl = fallbackUrl;
            return this;
        }

        public Builder setLatestVersion(String latestVersion) {
            this.latestVersion = latestVersion;
            return this;
        }

        public Builder setMinRequiredVersion(String minRequiredVersion) {
            this.minRequiredVersion = minRequiredVersion;
            return this;
        }

        /**
         * Copies the input into a new HashSet, so duplicates collapse and later changes to the
         * caller's collection are not seen. Null clears any earlier value.
         */
        public Builder setForceUpdateVersions(Collection<String> forceUpdateVersions) {
            if (forceUpdateVersions == null) {
                this.forceUpdateVersions = null;
                return this;
            }
            this.forceUpdateVersions = new HashSet<>(forceUpdateVersions);
            return this;
        }
    }

    public static final class VersionTools {
        private VersionTools() {
            super();
        }

        public static String normalizeVersion(String version) {
            if (version == null) return "";

            // Drops every character other than digits and dots, then collapses runs of dots. For
            // example, "v1..2-beta" becomes "1.2" after the trim below.
            String sanitized = version.replaceAll("[^0-9.]", "").replaceAll("\\.{2,}", ".");

            // After collapsing, at most one leading and one trailing dot can remain, so a single
            // trim on each end is enough. Input with no digits yields "".
            if (sanitized.startsWith(".")) sanitized = sanitized.substring(1);
            if (sanitized.endsWith(".")) sanitized = sanitized.substring(0, sanitized.length() - 1);
            if (sanitized.isEmpty()) return "";

            return sanitized;
        }

        public static int compareVersions(String version1, String version2) {
            return compareVersion(version1, version2);
        }

        /**
         * Returns 1 when version1 is greater, -1 when it is smaller and 0 otherwise. The local
         * names are crossed (version1Values holds version2's parts), but each local value is read
         * from the array of its own argument, so the sign follows the arguments' order.
         */
        private static int compareVersion(final String version1, final String version2) {
            try {
                // Null on either side or identical strings short-circuit to 0 without splitting.
                if (version2 != null && version1 != null && !version1.equals(version2)) {
                    final String[] version1Values = version2.split("\\.");
                    final String[] version2Values = version1.split("\\.");

                    for (int i = 0, l = Math.max(version2Values.length, version1Values.length);
                            i < l;
                            i += 1) {
                        // A missing or empty segment counts as 0, so "1.0" equals "1". Segments
                        // compare numerically: for "1.2" against "1.10", 2 is less than 10, so the
                        // result is -1.
                        final long version2Value =
                                (i < version1Values.length && !version1Values[i].isEmpty())
                                        ? Long.parseLong(version1Values[i])
                                        : 0;
                        final long version1Value =
                                (i < version2Values.length && !version2Values[i].isEmpty())
                                        ? Long.parseLong(version2Values[i])
                                        : 0;

                        if (version1Value > version2Value) {
                            return 1;
                        } else if (version1Value < version2Value) {
                            return -1;
                        }
                    }
                }
            } catch (Exception E) {
                E.printStackTrace();
            }

            return 0;
        }
    }

    public SFAppUpdateInfo(final Builder builder) {
        super();

        this.enabled = builder.enabled;
        this.title = builder.title;
        this.softMessage = builder.softMessage;
        this.hardMessage = builder.hardMessage;
        this.storeUrl = builder.storeUrl;
        this.fallbackUrl = builder.fallbackUrl;
        // Stored versions are never null; a null or digit-free input becomes "".
        this.latestVersion = VersionTools.normalizeVersion(builder.latestVersion);
        this.currentVersion = VersionTools.normalizeVersion(builder.currentVersion);
        this.minRequiredVersion = VersionTools.normalizeVersion(builder.minRequiredVersion);

        if (builder.forceUpdateVersions != null) {
            final Set<String> normalized = new HashSet<>();

            for (String version : builder.forceUpdateVersions) {
                final String normalizedVersion = VersionTools.normalizeVersion(version);

                // Force versions that normalize to "" are dropped, so an empty current version can
                // never match this set.
                if (!TextUtils.isEmpty(normalizedVersion)) {
                    normalized.add(normalizedVersion);
                }
            }

            this.forceUpdateVersions =
                    Collections.unmodifiableSet(new HashSet<>(normalized));
        } else {
            this.forceUpdateVersions = Collections.emptySet();
        }

        // Must run last, because calculateUpdateType reads the normalized fields assigned above.
        this.appUpdateType = calculateUpdateType();
    }

    public String getFallbackUrl() {
        return this.fallbackUrl;
    }

    public Set<String> getForceUpdateVersions() {
        return this.forceUpdateVersions;
    }

    public String getLatestVersion() {
        return this.latestVersion;
    }

    /** Returns the message to show for the current {@link #appUpdateType}. */
    public String getMessage() {
        // A hard update with no hard message falls back to the soft message, which may itself be
        // null.
        if (this.appUpdateType == AppUpdateType.HARD_UPDATE
                && !TextUtils.isEmpty(this.hardMessage)) {
            return this.hardMessage;
        }
        return this.softMessage;
    }

    public String getMinRequiredVersion() {
        return this.minRequiredVersion;
    }

    public String getStoreUrl() {
        return this.storeUrl;
    }

    public String getTitle() {
        return this.title;
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    public boolean isForceUpdate() {
        return this.appUpdateType == AppUpdateType.HARD_UPDATE;
    }

    public boolean isSoftUpdate() {
        // Also consults stored skip state. A call can delete that state when the version pair has
        // changed.
        return this.appUpdateType == AppUpdateType.SOFT_UPDATE && canShowSoftUpdate();
    }

    public boolean isUpdateAvailable() {
        return this.appUpdateType != AppUpdateType.NONE;
    }

    public void openAppStore(final Activity activity) {
        // Re-posts itself to the main thread and returns, so the in-app and intent launches below
        // always run on the main thread.
        if (!AppExecutors.isMainThread()) {
            AppExecutors.postToMainThread(
                    () -> SFAppUpdateInfo.this.openAppStore(activity));

            return;
        }

        openInAppUpdate(
                activity,
                new SFConsumer<Boolean>() {
                    @Override
                    public void accept(Boolean isCompleted) {
                        // A completed in-app update ends here. Any other outcome falls through to
                        // the store or browser intent.
                        if (isCompleted) {
                            return;
                        }

                        SFAppUpdateInfo.openWebPage(
                                SFAppUpdateInfo.this,
                                activity);
                    }
                });
    }

    /**
     * Records the moment of skipping together with the version pair it applied to.
     * canShowSoftUpdate hides the soft prompt for that exact pair until the cooldown passes.
     */
    public void skipSoftUpdate() {
        StoreUtils.putLong(
                KEY_LAST_SOFT_UPDATE_TIME,
                System.currentTimeMillis());

        StoreUtils.putString(
                KEY_LAST_SOFT_UPDATE_LATEST_VERSION,
                this.latestVersion);

        StoreUtils.putString(
                KEY_LAST_SOFT_UPDATE_CURRENT_VERSION,
                this.currentVersion);
    }

    private int calculateUpdateType() {
        // Checks run in priority order: empty current version or disabled means none; a force-list
        // match means hard; below minimum means hard; below latest means soft. With current "1.2",
        // minimum "1.3" and latest "1.5", the result is hard. With minimum "1.0" it would be soft.
        if (TextUtils.isEmpty(this.currentVersion)) return AppUpdateType.NONE;
        if (!this.enabled) return AppUpdateType.NONE;

        if (this.forceUpdateVersions != null
                && !this.forceUpdateVersions.isEmpty()
                && this.forceUpdateVersions.contains(this.currentVersion)) {
            return AppUpdateType.HARD_UPDATE;
        }

        // An empty minimum splits to a single 0 segment, and no segment can be below 0, so an
        // empty minimum never makes this check true.
        if (VersionTools.compareVersions(this.currentVersion, this.minRequiredVersion) < 0) {
            return AppUpdateType.HARD_UPDATE;
        }

        if (!TextUtils.isEmpty(this.latestVersion)
                && VersionTools.compareVersions(this.currentVersion, this.latestVersion) < 0) {
            return AppUpdateType.SOFT_UPDATE;
        }

        return AppUpdateType.NONE;
    }

    private boolean canShowSoftUpdate() {
        final String lastLatestVersion =
                StoreUtils.getString(KEY_LAST_SOFT_UPDATE_LATEST_VERSION);

        final String lastCurrentVersion =
                StoreUtils.getString(KEY_LAST_SOFT_UPDATE_CURRENT_VERSION);

        // A skip applies only to the exact latest and current pair that was stored. A new release
        // or an app upgrade clears the record and allows the prompt at once.
        final boolean isSameVersion =
                TextUtils.equals(this.latestVersion, lastLatestVersion)
                        && TextUtils.equals(this.currentVersion, lastCurrentVersion);

        if (!isSameVersion) {
            StoreUtils.delete(KEY_LAST_SOFT_UPDATE_TIME);
            StoreUtils.delete(KEY_LAST_SOFT_UPDATE_LATEST_VERSION);
            StoreUtils.delete(KEY_LAST_SOFT_UPDATE_CURRENT_VERSION);

            return true;
        }

        final long lastPromptTime = StoreUtils.getLong(KEY_LAST_SOFT_UPDATE_TIME);

        // With the same pair, the prompt returns only after strictly more than 24 hours. A skip at
        // time T blocks at T+23h and allows at T+25h.
        return System.currentTimeMillis() - lastPromptTime > SOFT_UPDATE_COOLDOWN_MS;
    }

    private void openInAppUpdate(Activity activity, SFConsumer<Boolean> callback) {
        // When in-app update is unavailable, the callback runs synchronously with false, so
        // openAppStore goes straight to the intent fallback.
        if (!AppStoreOpenTask.isInAppUpdateAvailable()) {
            callback.accept(false);

            return;
        }

        InAppUpdateManager.getInstance()
                .startUpdate(activity, this, callback);
    }

    private void openWebKit(final Activity activity) {
        // An empty store URL goes directly to the fallback URL in a browser.
        if (TextUtils.isEmpty(this.storeUrl)) {
            SdkUtils.openUrlInBrowser(
                    activity,
                    this.fallbackUrl);

            return;
        }

        try {
            final Intent intent =
                    new Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse(this.storeUrl));

            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            // A copy pinned to the Play Store package is tried first. The unpinned intent is used
            // only when nothing in that package resolves it.
            final Intent storeIntent = new Intent(intent);

            storeIntent.setPackage("com.android.vending");

            if (storeIntent.resolveActivity(activity.getPackageManager()) != null) {
                startActivityFromSdk(activity, storeIntent);
            } else {
                startActivityFromSdk(activity, intent);
            }
        } catch (Exception E) {
            SdkUtils.openUrlInBrowser(
                    activity,
                    this.fallbackUrl);
        }
    }

    /**
     * Static bridge that lets the anonymous callback in openAppStore reach the private openWebKit.
     */
    private static void openWebPage(SFAppUpdateInfo info, Activity activity) {
        info.openWebKit(activity);
    }

    /**
     * Writes a debug log line before launching. A null intent is ignored after the log line.
     */
    public static void startActivityFromSdk(Activity activity, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) return;
        activity.startActivity(intent);
    }
}
