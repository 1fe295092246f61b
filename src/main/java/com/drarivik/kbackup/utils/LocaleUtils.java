package com.drarivik.kbackup.utils;

import android.content.Context;

import java.util.Locale;

/**
 * The language the app's resources are shown in.
 */
public final class LocaleUtils {

    public static Locale getLocale(Context context) {
        return context.getResources().getConfiguration().getLocales().get(0);
    }

    /**
     * The language code, such as "en".
     */
    public static String getLanguage(Context context) {
        return getLocale(context).getLanguage();
    }

    /**
     * Language and country in lower case joined by "-", such as "en-us", or the language alone
     * when there is no country.
     */
    public static String getLocaleTag(Context context) {
        Locale locale = getLocale(context);
        String country = locale.getCountry();
        String tag = locale.getLanguage();
        if (country != null && country.length() > 0) {
            tag = tag + "-" + country;
        }
        return tag.toLowerCase(Locale.US);
    }
}
