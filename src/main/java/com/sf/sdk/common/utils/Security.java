/*
 * Decrypts Base64 text with AES in CBC mode with PKCS5 padding, using either a built-in key and IV
 * or ones the caller passes, and URL-decodes strings as UTF-8. Both public decrypt paths
 * Base64-decode the input, run it through crypt, and turn the bytes back into a UTF-8 string,
 * returning null when crypt reports failure by returning null.
 */
package com.sf.sdk.common.utils;

import android.util.Base64;

import androidx.annotation.Keep;

import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class Security {

    private static final Charset charset = StandardCharsets.UTF_8;

    public static String urlDecode(String paramString) {
        try {
            // Any exception from the UTF-8 call, not only an unsupported charset, sends the input
            // to the platform-default overload.
            return URLDecoder.decode(paramString, charset.name());
        } catch (Exception e) {
            return URLDecoder.decode(paramString);
        }
    }

    public static String decrypt(String input) {
        // Non-throwing form: any cipher or validation failure yields null.
        return decryptString(input, false);
    }

    private static byte[] defaultIv() {
        String iv = "U09GSVNIMTIzNDU2Nzg5MA==";
        return Base64.decode(iv.getBytes(charset), Base64.DEFAULT);
    }

    private static byte[] defaultKey() {
        String key = "U09GSVNIMTIzNDU2Nzg5MFNPRklTSDEyMzQ1Njc4OTA=";
        return Base64.decode(key.getBytes(charset), Base64.DEFAULT);
    }

    public static String decryptString(String paramString, boolean throwOnError) {
        // Base64.decode runs before crypt's try block, so malformed Base64 or a null string throws
        // here whatever throwOnError says.
        byte[] resultBytes = crypt(defaultKey(), defaultIv(), Base64.decode(paramString.getBytes(charset), Base64.DEFAULT), Cipher.DECRYPT_MODE,
                throwOnError);
        return resultBytes == null ? null : new String(resultBytes, charset);
    }

    /**
     * Base64 encoded input
     */
    public static String decryptBase64(byte[] key, byte[] iv, String base64EncodedInput, boolean throwOnError) {
        byte[] resultBytes = crypt(key, iv, Base64.decode(base64EncodedInput.getBytes(charset),
                        Base64.DEFAULT),
                Cipher.DECRYPT_MODE, throwOnError);
        return resultBytes == null ? null : new String(resultBytes, charset);
    }

    private static byte[] crypt(byte[] key, byte[] iv, byte[] input, int opmode, boolean throwOnError) {
        try {
            // These checks throw inside the try, so they take the same throwOnError route as
            // cipher errors; for example an input that Base64-decodes to zero bytes returns null
            // or raises SecurityException.
            if (key == null || (key.length != 16 && key.length != 24 && key.length != 32)) {
                throw new IllegalArgumentException("Invalid Secret key length (must be 16, 24, or 32 bytes).");
            } else if (iv == null || iv.length != 16) {
                throw new IllegalArgumentException("Invalid Secret iv length (must be 16 bytes for CBC mode).");
            } else if (input == null || input.length == 0) {
                throw new IllegalArgumentException("Input data is empty.");
            } else if (opmode != Cipher.ENCRYPT_MODE && opmode != Cipher.DECRYPT_MODE) {
                throw new IllegalArgumentException("Invalid cipher opmode.");
            } else {
                SecretKeySpec keySpec = new SecretKeySpec(key, "AES");
                Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
                cipher.init(opmode, keySpec, new IvParameterSpec(iv));
                return cipher.doFinal(input);
            }
        } catch (Exception e) {
            if (throwOnError) {
                // The message appends the cause's toString, and the cause is also kept.
                throw new SecurityException("Security operation failed." + e, e);
            } else {
                e.printStackTrace();
                return null;
            }
        }
    }

    @Keep
    public static class SecurityException extends RuntimeException {
        public SecurityException(String message, Throwable cause) {
            super(message, cause);
        }
    }

}
