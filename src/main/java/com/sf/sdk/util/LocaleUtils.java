package com.sf.sdk.util;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.text.TextUtils;

import java.util.Locale;

/**
 * Reads and changes the locale of the app's resources.
 */
public class LocaleUtils {

    /**
     * The first locale of the resources' configuration, or the JVM default when there is none.
     */
    public static Locale getLocale(Context context) {
        if (context == null) {
            return Locale.getDefault();
        }
        Configuration configuration = context.getResources().getConfiguration();
        if (configuration.getLocales().isEmpty()) {
            return Locale.getDefault();
        }
        return configuration.getLocales().get(0);
    }

    /**
     * The language of the current locale as "language-COUNTRY" (e.g. "en-US"), or the language
     * alone (e.g. "en") when the locale has no country.
     */
    public static String getLanguage(Context context) {
        Locale locale = getLocale(context);
        String country = locale.getCountry();
        return TextUtils.isEmpty(country) ? locale.getLanguage() : locale.getLanguage() + "-" + country;
    }

    /**
     * The Accept-Language value sent to the report server: the same tag as getLanguage.
     */
    public static String getAcceptLanguage(Context context) {
        return getLanguage(context);
    }

    /**
     * The app language handed to the customer service page: the same tag as getLanguage.
     */
    public static String getAppLanguage(Context context) {
        return getLanguage(context);
    }

    /**
     * Sets the locale on the configuration of the context's resources (an Activity or the
     * Application), so that later string lookups through it use the new language.
     */
    @SuppressWarnings("deprecation")
    public static void applyLocale(Context context, Locale locale) {
        if (context == null || locale == null) {
            return;
        }
        Resources resources = context.getResources();
        Configuration configuration = new Configuration(resources.getConfiguration());
        configuration.setLocale(locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }
}
