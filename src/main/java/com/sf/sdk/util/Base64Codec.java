/*
 * Converts between byte arrays and standard Base64 text using the A–Z, a–z, 0–9, '+', '/' alphabet
 * with '=' padding, and offers UTF-8 string wrappers around both directions. A static initializer
 * fills the two lookup tables before any method runs, so `encode` maps 6-bit values to characters
 * and `decode` maps characters back to 6-bit values. `decode` first compacts whitespace out of its
 * input, then works on whole 4-character groups. It answers null rather than throwing for
 * malformed input, and the string wrappers turn any failure into an empty string.
 */
package com.sf.sdk.util;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

public final class Base64Codec {
    /**
     * Indexed by a 6-bit value 0..63; filled by the static block.
     */
    private static final char[] encodeTable = new char[64];
    /**
     * Indexed by an ASCII code; -1 marks a character outside the alphabet, and every other entry
     * is 0..63.
     */
    private static final byte[] decodeTable = new byte[128];

    /**
     * Rejecting c >= 128 first keeps the table lookup in bounds for any char.
     */
    private static boolean isBase64Char(char c) {
        return c < 128 && decodeTable[c] != -1;
    }

    private static boolean isPadding(char c) {
        return c == '=';
    }

    private static boolean isWhitespace(char c) {
        return c == ' ' || c == '\r' || c == '\n' || c == '\t';
    }

    /**
     * Packs each 3 input bytes into four 6-bit indexes, and a trailing 1 or 2 bytes become one
     * padded group. For example, 5 bytes give 40 bits: one full group plus 16 leftover bits, so 8
     * characters ending in one '='. Bytes 77, 97, 110 encode as 19, 22, 5, 46, which is "TWFu". A
     * null array yields null and an empty one yields "".
     */
    public static String encode(byte[] data) {
        if (data == null) return null;
        int totalBits = data.length * 8;
        if (totalBits == 0) return "";
        int remainingBits = totalBits % 24;
        int byteGroups = totalBits / 24;
        int encodedLength = byteGroups * 4;
        if (remainingBits != 0) encodedLength += 4;
        char[] encoded = new char[encodedLength];
        int sextet1, sextet2, sextet3, sextet4;
        int char1;
        int byteIndex = 0;
        int encodeIndex = 0;

        for (int i = 0; i < byteGroups; i++) {
            byte byte1 = data[byteIndex++];
            byte byte2 = data[byteIndex++];
            byte byte3 = data[byteIndex++];
            // Low nibble of byte2 and low two bits of byte1 carry into the next sextet, so they
            // are taken before the shifts.
            int bitsFromByte2 = byte2 & 15;
            int bitsFromByte1 = byte1 & 3;
            sextet1 = byte1 >> 2;
            // Arithmetic shift keeps the sign; the byte cast brings the value back into 0..63
            if ((byte1 & 128) != 0) sextet1 = (byte) (sextet1 ^ 192);
            char1 = (byte2 >> 4);
            // Same sign repair for a 4-bit shift: -1 >> 4 is -1, and (byte)(-1 ^ 240) is 15.
            if ((byte2 & 128) != 0) char1 = (byte) (char1 ^ 240);
            sextet2 = (byte3 >> 6);
            if ((byte3 & 128) != 0) sextet2 = (byte) (sextet2 ^ 252);
            sextet3 = byte3 & 63;
            encoded[encodeIndex++] = encodeTable[sextet1];
            encoded[encodeIndex++] = encodeTable[bitsFromByte1 << 4 | char1];
            encoded[encodeIndex++] = encodeTable[bitsFromByte2 << 2 | sextet2];
            encoded[encodeIndex++] = encodeTable[sextet3];
        }

        // One leftover byte: its top six bits, then its low two bits shifted to the top of a
        // sextet, then two pads.
        if (remainingBits == 8) {
            byte byte1 = data[byteIndex];
            sextet4 = byte1 & 3;
            sextet3 = byte1 >> 2;
            if ((byte1 & 128) != 0) sextet3 = (byte) (sextet3 ^ 192);
            encoded[encodeIndex++] = encodeTable[sextet3];
            encoded[encodeIndex++] = encodeTable[sextet4 << 4];
            encoded[encodeIndex++] = '=';
            encoded[encodeIndex++] = '=';
        } else if (remainingBits == 16) {
            byte byte1 = data[byteIndex++];
            byte byte2 = data[byteIndex];
            sextet4 = byte2 & 15;
            sextet3 = byte1 & 3;
            sextet2 = byte1 >> 2;
            if ((byte1 & 128) != 0) sextet2 = (byte) (sextet2 ^ 192);
            sextet1 = byte2 >> 4;
            if ((byte2 & 128) != 0) sextet1 = (byte) (sextet1 ^ 240);
            encoded[encodeIndex++] = encodeTable[sextet2];
            encoded[encodeIndex++] = encodeTable[sextet1 | sextet3 << 4];
            encoded[encodeIndex++] = encodeTable[sextet4 << 2];
            encoded[encodeIndex++] = '=';
        }

        return new String(encoded);
    }

    /**
     * Returns null for null input, for a non-whitespace length that is not a multiple of 4, or for
     * any character outside the alphabet; an input that is all whitespace gives an empty array.
     * "TWE=" decodes to 77, 97: the padded last group keeps two bytes because b3 = 4 has its low
     * two bits clear.
     */
    public static byte[] decode(String str) {
        if (str == null) return null;
        char[] chars = str.toCharArray();
        // The array is compacted in place, and only the first `length` chars are read afterwards,
        // so stale chars past that point are never seen.
        int length = stripWhitespace(chars);
        if (length % 4 != 0) return null;
        int resultLength = length / 4;
        if (resultLength == 0) return new byte[0];
        // Sized for full groups; a padded tail makes a shorter copy instead.
        byte[] result = new byte[resultLength * 3];
        int index = 0;
        int resultIndex = 0;

        // All groups but the last must be unpadded; the last is handled below, where padding is
        // allowed.
        for (int i = 0; i < resultLength - 1; ++i) {
            char char1 = chars[index++];
            char char2 = chars[index++];
            char char3 = chars[index++];
            char char4 = chars[index++];
            if (!isBase64Char(char1) || !isBase64Char(char2) || !isBase64Char(char3) || !isBase64Char(char4)) return null;
            byte b1 = decodeTable[char1];
            byte b2 = decodeTable[char2];
            byte b3 = decodeTable[char3];
            byte b4 = decodeTable[char4];
            result[resultIndex++] = (byte) (b1 << 2 | b2 >> 4);
            result[resultIndex++] = (byte) ((b2 & 15) << 4 | b3 >> 2 & 15);
            // b3 << 6 overflows a byte, and the cast drops the excess bits, keeping only b3's low
            // two bits at the top.
            result[resultIndex++] = (byte) (b3 << 6 | b4);
        }

        char char1 = chars[index++];
        char char2 = chars[index++];
        if (!isBase64Char(char1) || !isBase64Char(char2)) return null;
        byte b1 = decodeTable[char1];
        byte b2 = decodeTable[char2];
        char char3 = chars[index++];
        char char4 = chars[index++];
        if (!isBase64Char(char3) || !isBase64Char(char4)) {
            // '=' is absent from the table, so it fails isBase64Char and lands here. With two
            // pads, the low nibble of b2 must be zero, or the group had stray bits and is
            // rejected.
            if (isPadding(char3) && isPadding(char4)) {
                if ((b2 & 15) != 0) return null;
                byte[] shortenedResult = new byte[resultIndex + 1];
                System.arraycopy(result, 0, shortenedResult, 0, resultIndex);
                shortenedResult[resultIndex++] = (byte) (b1 << 2 | b2 >> 4);
                return shortenedResult;
            }

            if (isBase64Char(char3) && isPadding(char4)) {
                byte b3 = decodeTable[char3];
                // With one pad, b3's low two bits would be dropped, so they must be zero.
                if ((b3 & 3) != 0) return null;
                byte[] shortenedResult = new byte[resultIndex + 2];
                System.arraycopy(result, 0, shortenedResult, 0, resultIndex);
                shortenedResult[resultIndex++] = (byte) (b1 << 2 | b2 >> 4);
                shortenedResult[resultIndex] = (byte) ((b2 & 15) << 4 | b3 >> 2 & 15);
                return shortenedResult;
            }

            return null;
        }

        byte b3 = decodeTable[char3];
        byte b4 = decodeTable[char4];
        result[resultIndex++] = (byte) (b1 << 2 | b2 >> 4);
        result[resultIndex++] = (byte) ((b2 & 15) << 4 | b3 >> 2 & 15);
        result[resultIndex] = (byte) (b3 << 6 | b4);
        return result;
    }

    /**
     * Output is "" when encoding fails, not null.
     */
    public static String encodeString(String str) {
        return encodeWithCharset(str, "UTF-8");
    }

    public static String encodeWithCharset(String str, String charsetName) {
        try {
            return encode(str.getBytes(Charset.forName(charsetName)));
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * A null from decode makes the String constructor throw, which is caught and yields ""; line
     * breaks are also removed from the decoded text.
     */
    public static String decodeString(String str) {
        try {
            byte[] decoded = decode(str);
            String decodedStr = new String(decoded, StandardCharsets.UTF_8);
            return decodedStr.replaceAll("[\\n\\r]", "");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Shifts the non-whitespace chars to the front of the same array and returns how many there
     * are.
     */
    private static int stripWhitespace(char[] str) {
        if (str == null) return 0;
        int sz = 0;
        int len = str.length;

        for (int i = 0; i < len; ++i) {
            if (!isWhitespace(str[i])) {
                str[sz++] = str[i];
            }
        }

        return sz;
    }

    static {
        int i;
        // Everything starts as -1, so only the ranges assigned below count as alphabet characters.
        for (i = 0; i < 128; ++i) {
            decodeTable[i] = -1;
        }

        // ASCII 'Z'..'A' map to 25..0; lowercase gets 26..51 and digits 52..61.
        for (i = 90; i >= 65; --i) {
            decodeTable[i] = (byte) (i - 65);
        }

        for (i = 122; i >= 97; --i) {
            decodeTable[i] = (byte) (i - 97 + 26);
        }

        for (i = 57; i >= 48; --i) {
            decodeTable[i] = (byte) (i - 48 + 52);
        }

        decodeTable[43] = 62;
        decodeTable[47] = 63;

        for (i = 0; i <= 25; ++i) {
            encodeTable[i] = (char) (65 + i);
        }

        i = 26;

        int ix;
        // The loop tests i while advancing ix, so ix is the offset within the lowercase run.
        for (ix = 0; i <= 51; ++ix) {
            encodeTable[i] = (char) (97 + ix);
            ++i;
        }

        i = 52;

        for (ix = 0; i <= 61; ++ix) {
            encodeTable[i] = (char) (48 + ix);
            ++i;
        }

        encodeTable[62] = '+';
        encodeTable[63] = '/';
    }
}
