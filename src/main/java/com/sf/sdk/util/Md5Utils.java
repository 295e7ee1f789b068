/*
 * Hashes a string's UTF-8 bytes with MD5 and renders the digest as lowercase hex.
 */
package com.sf.sdk.util;

import android.text.TextUtils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public class Md5Utils {
    public static String md5(String str) {
        return digest(str, "MD5");
    }

    private static String digest(String str, String algorithm) {
        // Null or empty input returns null instead of the hash of empty bytes; a digest failure
        // also returns null.
        if (TextUtils.isEmpty(str)) {
            return null;
        }

        try {
            MessageDigest messageDigest = MessageDigest.getInstance(algorithm);
            messageDigest.update(str.getBytes(StandardCharsets.UTF_8));
            byte[] byteArray = messageDigest.digest();
            return bytesToHex(byteArray);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private static String bytesToHex(byte[] bytes) {
        StringBuilder md5buf = new StringBuilder();
        for (byte b : bytes) {
            // OR-ing in 0x100 forces three hex digits so that leading zeros survive: byte 0x0A
            // gives "10a", and substring(1, 3) keeps "0a".
            md5buf.append(Integer.toHexString(b & 0xFF | 0x100).substring(1, 3));
        }
        return md5buf.toString();
    }
}
