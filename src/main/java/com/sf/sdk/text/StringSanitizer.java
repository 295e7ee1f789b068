package com.sf.sdk.text;

/**
 * Cleans attribution strings before they are stored.
 */
public class StringSanitizer {

    /**
     * Removes control characters and trims surrounding white space. Null stays null.
     */
    public static String sanitize(String value) {
        if (value == null) {
            return null;
        }
        return value.replaceAll("\\p{Cntrl}", "").trim();
    }
}
