package com.dranelio.game;

import java.util.Locale;

/**
 * The device's language and country, usable without an Activity (push messages arrive in a
 * service).
 */
public class LanguageHelper {

    /**
     * The language key of localized texts, such as "en" or "fr".
     */
    public static String getCurrentLanguageCode() {
        return Locale.getDefault().getLanguage();
    }

    /**
     * The ISO country code, such as "US".
     */
    public static String getCountryCodeCode() {
        return Locale.getDefault().getCountry();
    }
}
