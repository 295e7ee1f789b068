/*
 * Builds a request signature: key=value pairs, sorted by key, are joined with "&", and the secret
 * key is appended. The uppercase MD5 of that string is returned together with the string itself.
 */
package com.sf.sdk.util;

import android.util.Pair;

import com.sf.sdk.common.log.Logger;

import java.util.Map;
import java.util.TreeMap;

public class SignUtils {
    public static Pair<String, String> signParams(Map<String, String> map, String gameSecretKey) {
        TreeMap<String, String> sortMap = new TreeMap<>(map);
        StringBuilder builder = new StringBuilder();
        for (Map.Entry<String, String> entry : sortMap.entrySet()) {
            String value = entry.getValue();
            // Keys named "sign" in any case are skipped, as are null or empty values; for example,
            // {b=2, a=1, sign=x} with secret K gives "a=1&b=2&secretKey=K".
            if ("sign".equalsIgnoreCase(entry.getKey()) || value == null || value.length() <= 0) {
                continue;
            }
            builder.append(entry.getKey()).append("=").append(value).append("&");
        }
        builder.append("secretKey=").append(gameSecretKey);
        String singString = builder.toString();
        String md5 = Md5Utils.md5(singString).toUpperCase();
        // the sign string carries the secret key, so only the sign is logged
        Logger.i("SignUtils", "sign:" + md5);
        return new Pair<>(md5, singString);
    }
}
