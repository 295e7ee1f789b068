/*
 * Static helpers for the login code: cached app and SDK version strings, a request URL carrying
 * user, role, device and config values, launching browser and network-settings screens, rewriting
 * a page URL into an app link, converting a map to a Bundle and reading memory info. Every intent
 * launch goes through startActivitySafely, which drops a null intent and otherwise calls
 * Context.startActivity directly, so its exceptions reach the caller; openUrlInBrowser and
 * openNetworkSettings catch them. The two version fields are volatile caches filled on first use.
 */
package com.sf.sdk.login2;

import android.app.ActivityManager;
import android.app.ActivityManager.MemoryInfo;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Size;
import android.util.SizeF;
import android.util.SparseArray;

import androidx.annotation.Nullable;

import com.sf.sdk.app.ApplicationHolder;
import com.sf.sdk.common.log.Logger;
import com.sf.sdk.config2.SdkManager;
import com.sf.sdk.data.SFRoleData;
import com.sf.sdk.data.SFUser;
import com.sf.sdk.session.SdkPlatform;
import com.sf.sdk.util.Base64Codec;
import com.sf.sdk.util.DeviceIdentity;
import com.sf.sdk.util.LocaleUtils;
import com.sf.sdk.util.PackageUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class SdkUtils {

    @Nullable
    private volatile static String appVersion = null;

    @Nullable
    private volatile static String sdkVersion = null;

    private final static Pattern ipv4Pattern = Pattern.compile("^([01]?[0-9]?[0-9]|2[0-4][0-9]|25[0-5])\\.([01]?[0-9]?[0-9]|2[0-4][0-9]|25[0-5])\\.([01]?[0-9]?[0-9]|2[0-4][0-9]|25[0-5])\\.([01]?[0-9]?[0-9]|2[0-4][0-9]|25[0-5])$");

    /**
     * Get the app version name<br/>
     * when the method is executed subsequently, returns the cached value directly.
     * @return the app version name
     * */
    @Nullable
    public static String getAppVersion() {
        // TextUtils.isEmpty treats null and "" alike, so both trigger a fresh lookup.
        if (!TextUtils.isEmpty(appVersion)) return appVersion;
        try {
            Context app = ApplicationHolder.getApplication();
            // If the lookup throws, the field keeps its previous value and the method returns that
            // null or empty value.
            appVersion = PackageUtils.getVersionName(app, app.getPackageName());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return appVersion;
    }

    @Nullable
    public static String getSdkVersion() {
        if (!TextUtils.isEmpty(sdkVersion)) return sdkVersion;
        try {
            sdkVersion = "1.5.5";
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sdkVersion;
    }

    /**
     * Open the url in a web browser.
     * @param url the specified url to be opened
     * @return true if the url was handled successfully; false otherwise.
     * */
    public static boolean openUrlInBrowser(Context context, String url) {
        // A null or empty url returns false without launching anything.
        if (TextUtils.isEmpty(url)) return false;
        try {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // CATEGORY_BROWSABLE limits resolution to activities that accept browsable links;
            // NEW_TASK is needed when the context is not an Activity.
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivitySafely(context, intent);
            // true means startActivity returned without throwing, not that a page was shown; when
            // no handler exists the platform throws ActivityNotFoundException, caught below, and
            // false is returned.
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Build the url from the specified url and user info.
     * @param url a target url
     * @param user a user object
     * @return the constructed url
     * */
    public static String buildRequestUrl(String url, SFUser user) {
        SFRoleData roleData = SdkPlatform.getInstance().getRoleData();
        // A TreeMap sorts the keys, so the JSON text always lists them in the same order: appId,
        // appLang, commonBaseUrl, imei, roleID, token, uId.
        Map<String, Object> params = new TreeMap<>();
        // A null user sends empty strings for uId and token rather than omitting the keys.
        params.put("uId", user == null ? "" : user.getUid());
        params.put("token", user == null ? "" : user.getToken());
        params.put("roleID", roleData != null ? roleData.getRoleID() : "");
        params.put("imei", DeviceIdentity.getDeviceId());
        params.put("appId", SdkManager.getInstance().getAppId());
        params.put("appLang", LocaleUtils.getAppLanguage(ApplicationHolder.getApplication()));
        params.put("commonBaseUrl", SdkManager.getInstance().getServerUrl());
        // All parameters travel as a single Base64 value of the UTF-8 JSON text, appended to url.
        return url + Base64Codec.encodeWithCharset(new JSONObject(params).toString(), "UTF-8");
    }

    /**
     * Open the network settings screen.
     * @param context a context
     * */
    public static void openNetworkSettings(Context context) {
        try {
            Intent intent;
            // From API 29 the connectivity panel is preferred, falling back to wireless settings
            // when no activity resolves it; older releases go straight to wireless settings.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                intent = new Intent(Settings.Panel.ACTION_INTERNET_CONNECTIVITY);
                if (intent.resolveActivity(context.getPackageManager()) == null) {
                    intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
                }
            } else {
                intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
            }
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivitySafely(context, intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Convert a Facebook url to a Facebook app url,<br/>
     * depending on the installed Facebook app version.<br/>
     * if an error occurs, return the url itself. <br/>
     * @param url a Facebook url
     * @return the constructed url; the url itself if it is empty or on error
     * */
    @Nullable
    public static String toFacebookUrl(Context context, @Nullable String url) {
        if (!TextUtils.isEmpty(url)) {
            try {
                String pkgName = "com.facebook.katana";
                // Installed versions at or above this code take the whole url as href; older ones
                // get a page path made by stripping the site prefix from url.
                if (PackageUtils.getVersionCode(context, pkgName) >= 3002850) {
                    return "fb://facewebmodal/f?href=" + url;
                }
                return "fb://page/" + url.replace("https://www.facebook.com/", "");
            } catch (Exception e) {}
        }
        return url;
    }

    /**
     * Check if the specified type is valid.
     * @param type the type to be checked
     * @return whether the type is valid.
     * */
    public static boolean isValidType(Integer type) {
        // Exactly 1 through 4 are valid; null and every other value are not.
        return type != null && (type == 1 || type == 2 || type == 3 || type == 4);
    }

    /**
     * Transform the Map object to Bundle.
     * */
    public static Bundle toBundle(Map<String, Object> map) {

        // Null and empty maps yield an empty Bundle; entries with null values are skipped, and
        // values matching none of the types below are dropped without notice.
        Bundle bundle = new Bundle();
        if (map == null || map.isEmpty()) return bundle;
        for (Map.Entry<String, Object> pair : map.entrySet()) {

            String k = pair.getKey();
            Object obj = pair.getValue();
            if (obj == null) continue;

            if (obj instanceof Byte) {
                bundle.putByte(k, (Byte)obj);
            }
            else if (obj instanceof Character) {
                bundle.putChar(k, (Character) obj);
            }
            else if (obj instanceof Boolean) {
                bundle.putBoolean(k, (Boolean) obj);
            }
            else if (obj instanceof Short) {
                bundle.putShort(k, (Short) obj);
            }
            else if (obj instanceof Float) {
                bundle.putFloat(k, (Float) obj);
            }
            else if (obj instanceof Double) {
                bundle.putDouble(k, (Double) obj);
            }
            else if (obj instanceof Integer) {
                bundle.putInt(k, (Integer) obj);
            }
            else if (obj instanceof Long) {
                bundle.putLong(k, (Long) obj);
            }
            else if (obj instanceof String) {
                // String is tested before CharSequence, and String[] before CharSequence[] and
                // Parcelable[], so each goes through its most specific put method.
                bundle.putString(k, (String) obj);
            }
            else if (obj instanceof CharSequence) {
                bundle.putCharSequence(k, (CharSequence) obj);
            }
            else if (obj instanceof byte[]) {
                bundle.putByteArray(k, (byte[]) obj);
            }
            else if (obj instanceof char[]) {
                bundle.putCharArray(k, (char[]) obj);
            }
            else if (obj instanceof boolean[]) {
                bundle.putBooleanArray(k, (boolean[]) obj);
            }
            else if (obj instanceof short[]) {
                bundle.putShortArray(k, (short[]) obj);
            }
            else if (obj instanceof float[]) {
                bundle.putFloatArray(k, (float[]) obj);
            }
            else if (obj instanceof double[]) {
                bundle.putDoubleArray(k, (double[]) obj);
            }
            else if (obj instanceof int[]) {
                bundle.putIntArray(k, (int[]) obj);
            }
            else if (obj instanceof long[]) {
                bundle.putLongArray(k, (long[]) obj);
            }
            else if (obj instanceof String[]) {
                bundle.putStringArray(k, (String[]) obj);
            }
            else if (obj instanceof CharSequence[]) {
                bundle.putCharSequenceArray(k, (CharSequence[]) obj);
            }
            else if (obj instanceof Parcelable[]) {
                bundle.putParcelableArray(k, (Parcelable[]) obj);
            }
            else if (obj instanceof Size) {
                bundle.putSize(k, (Size)obj);
            }
            else if (obj instanceof SizeF) {
                bundle.putSizeF(k, (SizeF)obj);
            }
            else if (obj instanceof Bundle) {
                // Bundle is Parcelable, so it must be tested before the Parcelable branch to be
                // stored with putBundle.
                bundle.putBundle(k, (Bundle) obj);
            }
            else if (obj instanceof Binder) {
                bundle.putBinder(k, (Binder) obj);
            }
            else if (obj instanceof ArrayList) {
                // Every ArrayList, whatever its elements, is stored with putParcelableArrayList
                // because this branch comes before Serializable.
                bundle.putParcelableArrayList(k, (ArrayList) obj);
            }
            else if (obj instanceof SparseArray) {
                bundle.putSparseParcelableArray(k, (SparseArray)obj);
            }
            else if (obj instanceof Serializable) {
                // Serializable is tested before Parcelable, so a value implementing both is stored
                // as Serializable.
                bundle.putSerializable(k, (Serializable) obj);
            }
            else if (obj instanceof Parcelable) {
                bundle.putParcelable(k, (Parcelable) obj);
            }
        }
        return bundle;
    }

    @Nullable
    public static MemoryInfo getMemoryInfo(Context context) {
        // Returns null when the service is unavailable; otherwise a new MemoryInfo filled in by
        // the system.
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        MemoryInfo memoryInfo = null;
        if (activityManager != null) {
            memoryInfo = new MemoryInfo();
            activityManager.getMemoryInfo(memoryInfo);
        }
        return memoryInfo;
    }

    public static void startActivitySafely(Context context, Intent intent) {
        Logger.d("SafeDK-Special", "SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
        // A null intent is ignored; any exception from startActivity propagates to the caller.
        if (intent == null) {
            return;
        }
        context.startActivity(intent);
    }

}
