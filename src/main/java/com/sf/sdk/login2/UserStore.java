/*
 * Persists login state through SpUtils: the current user as JSON encoded by Base64Codec, the time
 * it was saved, a comma-joined list of registered uids and a list of pending login records.
 * LoginFlow reads the user and login time to judge token validity and elapsed expiry. The records
 * feed uploadLoginRecords. Reads return null when nothing is stored. saveLoginUser and
 * getLoginUser catch exceptions, log them and report them as SDK internal errors.
 */
package com.sf.sdk.login2;

import android.text.TextUtils;

import com.sf.sdk.analytics2.AnalyticsManager;
import com.sf.sdk.common.log.Logger;
import com.sf.sdk.config2.SdkManager;
import com.sf.sdk.data.SFUser;
import com.sf.sdk.model.ClockOffset;
import com.sf.sdk.util.Base64Codec;
import com.sf.sdk.util.SpUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class UserStore {

    /**
     * Stamps the login time together with the user, since isTokenValid and refreshToken measure
     * elapsed expiry from it; returns false if anything in between throws.
     */
    public static boolean saveLoginUser(SFUser user) {
        try {
            JSONObject jsonObject = toJson(user);
            SpUtils.putString("user.store.user", Base64Codec.encodeString(jsonObject == null ? "" : jsonObject.toString()));
            saveLoginTime();
            return true;
        } catch (Exception e) {
            String content = "UserStore:saveLoginUser failed with exception:" + e.getMessage();
            Logger.e("SFSDK", content, e);
            e.printStackTrace();
            AnalyticsManager.getInstance().notifySdkInternalError(content);
        }
        return false;
    }

    /**
     * Removes the user and its login time together; login records and registered accounts are
     * kept.
     */
    public static void clearLoginUser() {
        SpUtils.remove("user.store.user");
        SpUtils.remove("user.store.login_time");
    }

    /**
     * Entries are stored as "offset|uid" joined by commas, so uids must not contain either
     * separator. An entry that does not split into exactly two parts, or has a non-numeric offset,
     * is skipped, e.g. "5000|u1,bad" yields one record. Returns null when empty, otherwise a
     * mutable list.
     */
    public static List<ClockOffset> getLoginRecords() {
        String content = SpUtils.getString2("user.store.login_records");
        if (TextUtils.isEmpty(content)) {
            return null;
        }
        String[] array = content.split(",");
        List<ClockOffset> records = new ArrayList<ClockOffset>();
        for (String record : array) {
            String[] arr = record.split("\\|");
            if (arr.length != 2) {
                continue;
            }
            try {
                ClockOffset clock = new ClockOffset();
                clock.setLabel(arr[1]);
                clock.setOffset(Long.parseLong(arr[0]));
                records.add(clock);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        return records;
    }

    public static long getLoginTime() {
        return SpUtils.getLong2("user.store.login_time", 0L);
    }

    public static SFUser getLoginUser() {
        try {
            String base64Content = SpUtils.getString2("user.store.user");
            if (TextUtils.isEmpty(base64Content)) {
                return null;
            }
            String content = Base64Codec.decodeString(base64Content);
            JSONObject jsonObject = new JSONObject(content);
            return fromJson(jsonObject);
        } catch (Exception e) {
            String content = "UserStore:getLoginUser failed with exception:" + e.getMessage();
            Logger.e("SFSDK", content, e);
            e.printStackTrace();
            AnalyticsManager.getInstance().notifySdkInternalError(content);
        }
        return null;
    }

    /**
     * Arrays.asList returns a fixed-size list, so callers that add to it must copy it first, as
     * addRegisteredAccount does.
     */
    public static List<String> getRegisteredAccounts() {
        String content = SpUtils.getString2("user.store.register_account");
        if (TextUtils.isEmpty(content)) {
            return null;
        }

        return Arrays.asList(content.split(","));
    }

    public static void saveLoginTime() {
        SpUtils.putLong("user.store.login_time", SdkManager.getInstance().getStatistics().currentTime());
    }

    public static void addRegisteredAccount(String account) {
        List<String> uids = getRegisteredAccounts();
        List<String> accounts = uids == null || uids.isEmpty() ? new ArrayList<String>() : new ArrayList<String>(uids);
        if (!accounts.contains(account)) {
            accounts.add(account);
        }
        SpUtils.putString("user.store.register_account", TextUtils.join(",", accounts));
    }

    /**
     * putOpt leaves out keys whose value is null; returns null on a JSONException.
     */
    private static JSONObject toJson(SFUser user) {
        try {
            JSONObject object = new JSONObject();
            object.putOpt("uid", user.getUid());
            object.putOpt("name", user.getName());
            object.putOpt("loginName", user.getLoginName());
            object.putOpt("token", user.getToken());
            object.putOpt("countryCode", user.getCountryCode());
            object.putOpt("loginTime", user.getLoginTime());
            object.putOpt("expiredTime", user.getExpiredTime());
            object.putOpt("registerTime", user.getRegisterTime());
            object.putOpt("accountType", user.getAccountType());
            object.putOpt("displayType", user.getDisplayType());
            return object;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;

    }

    /**
     * The offset is wall-clock milliseconds from System.currentTimeMillis, the same clock
     * uploadLoginRecords applies offsets against, not the statistics clock used for the login
     * time.
     */
    public static void addLoginRecord(final String uid) {
        ClockOffset clock = new ClockOffset();
        clock.setLabel(uid);
        clock.setOffset(System.currentTimeMillis());
        saveLoginRecords(Collections.singletonList(clock));
    }

    /**
     * Appends to the stored records rather than replacing them, rewriting the whole list on each
     * call and keeping duplicates.
     */
    public static void saveLoginRecords(final List<ClockOffset> newRecords) {
        List<ClockOffset> oldRecords = getLoginRecords();
        List<ClockOffset> records = oldRecords == null ? new ArrayList<ClockOffset>() : oldRecords;
        records.addAll(newRecords);
        List<String> array = new ArrayList<String>(records.size());
        for (ClockOffset record : records) {
            array.add(record.getOffset() + "|" + record.getLabel());
        }
        SpUtils.putString("user.store.login_records", TextUtils.join(",", array));
    }

    public static void clearLoginRecords() {
        SpUtils.remove("user.store.login_records");
    }

    /**
     * uid and token are required and throw if absent, which getLoginUser turns into null; other
     * fields take defaults, and displayType falls back to accountType.
     */
    private static SFUser fromJson(JSONObject object) throws JSONException {
        SFUser user = new SFUser();
        user.setUid(object.getString("uid"));
        user.setName(object.optString("name"));
        user.setLoginName(object.optString("loginName"));
        user.setToken(object.getString("token"));
        user.setCountryCode(object.optString("countryCode"));
        user.setLoginTime(object.optLong("loginTime"));
        user.setExpiredTime(object.optLong("expiredTime"));
        user.setRegisterTime(object.optLong("registerTime"));
        user.setAccountType(object.optInt("accountType"));
        user.setDisplayType(object.optInt("displayType", user.getAccountType()));
        return user;
    }
}
