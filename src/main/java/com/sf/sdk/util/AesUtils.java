/*
 * Decrypts Base64 text with AES in CBC mode under a built-in key and IV. decrypt wraps
 * decryptBase64, which decodes the text and passes the bytes to doCipher.
 */
package com.sf.sdk.util;

import android.util.Base64;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesUtils {

    private static final Charset charset = StandardCharsets.UTF_8;

    public static String decrypt(String base64Value) {
        return decryptBase64(getKey(), getIv(), base64Value);
    }

    private static byte[] getKey() {
        return Base64.decode("U09GSVNIMTIzNDU2Nzg5MFNPRklTSDEyMzQ1Njc4OTA=".getBytes(charset), Base64.DEFAULT);
    }

    private static byte[] getIv() {
        return Base64.decode("U09GSVNIMTIzNDU2Nzg5MA==".getBytes(charset), Base64.DEFAULT);
    }

    /**
     * Malformed Base64 throws from the decode before doCipher's try, so that error reaches the
     * caller instead of becoming null; a cipher failure returns null.
     */
    public static String decryptBase64(byte[] key, byte[] iv, String base64Value) {
        final byte[] content = Base64.decode(base64Value.getBytes(charset), Base64.DEFAULT);
        final byte[] result = doCipher(key, iv, content, Cipher.DECRYPT_MODE);
        if (result == null) {
            return null;
        }
        return new String(result, charset);
    }

    /**
     * A wrong key length, wrong IV or bad padding prints the stack trace and yields null. mode
     * selects encryption or decryption, so the same helper serves both.
     */
    private static byte[] doCipher(byte[] key, byte[] ivParameter, byte[] content, int mode) {
        try {
            SecretKeySpec skeySpec = new SecretKeySpec(key, "AES");
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            IvParameterSpec iv = new IvParameterSpec(ivParameter);
            cipher.init(mode, skeySpec, iv);
            return cipher.doFinal(content);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
