/*
 * Holds one interface language as a language code plus a country code, together with a selected
 * flag used by language lists. From these it derives a tag and a name written in that language
 * itself. From the Context it was built with, it also reads the app's label and version code. The
 * constructor and both setters turn null into "", so getCode and getDisplayName always work on
 * non-null strings.
 */
package com.drarivik.account.model;

import android.content.Context;

import java.util.Locale;

/**
 * 界面语言：语言代码与国家代码，如 zh 与 CN
 */
public class AccountInfo {

    /** 保存的语言为此值时跟随系统语言 */
    public static final String LANGUAGE_DEFAULT = "language_default";
    /** 保存的国家为此值时跟随系统国家 */
    public static final String COUNTRY_DEFAULT = "country_default";

    /**
     * Same code as LANGUAGE_CODE_1.
     */
    public static final String DEFAULT_LANGUAGE = "en";

    /** 取不到应用名称时使用的产品名 */
    public static final String DEFAULT_NAME = "kbackup";

    /** 支持的语言，统计中按序号上报 */
    public static final String LANGUAGE_CODE_1 = "en";
    public static final String LANGUAGE_CODE_2 = "zh";
    public static final String LANGUAGE_CODE_3 = "ru";
    public static final String LANGUAGE_CODE_4 = "es";
    public static final String LANGUAGE_CODE_5 = "pt";
    public static final String LANGUAGE_CODE_6 = "de";
    public static final String LANGUAGE_CODE_7 = "fr";
    public static final String LANGUAGE_CODE_8 = "it";
    public static final String LANGUAGE_CODE_9 = "ja";
    public static final String LANGUAGE_CODE_10 = "ko";
    public static final String LANGUAGE_CODE_11 = "ar";
    public static final String LANGUAGE_CODE_12 = "tr";
    public static final String LANGUAGE_CODE_13 = "th";
    public static final String LANGUAGE_CODE_14 = "vi";
    /**
     * Legacy ISO code for Indonesian, the form Locale.getLanguage reports on Android, so a
     * comparison against it matches.
     */
    public static final String LANGUAGE_CODE_15 = "in";
    public static final String LANGUAGE_CODE_16 = "ms";
    public static final String LANGUAGE_CODE_17 = "pl";
    public static final String LANGUAGE_CODE_18 = "uk";

    /** 中国大陆的国家代码，与 LANGUAGE_CODE_2 组成 "zh-CN" */
    public static final String COUNTRY_CHINA = "CN";

    /** 从右向左书写的语言 */
    public static final String RTL_LANGUAGE_FIRST = "ar";
    public static final String RTL_LANGUAGE_SECOND = "fa";
    /**
     * Legacy code for Hebrew, kept in the same form that Locale reports it.
     */
    public static final String RTL_LANGUAGE_THIRD = "iw";
    public static final String RTL_LANGUAGE_FOURTH = "ur";

    /**
     * A null context makes getProductName return "" and getRevision return 0 instead of touching
     * the PackageManager.
     */
    private Context context = null;
    private String language = "";
    private String country = "";
    /**
     * Only set and read by callers; nothing else in this class depends on it.
     */
    private boolean selected = false;

    public AccountInfo(Context context, String language, String country) {
        this.context = context;
        this.language = language == null ? "" : language;
        this.country = country == null ? "" : country;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language == null ? "" : language;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country == null ? "" : country;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * 如 "zh-CN"，没有国家时只有语言
     */
    public String getCode() {
        // An empty country gives the bare language, e.g. ("en", "") gives "en" while ("zh", "CN")
        // gives "zh-CN".
        if (country.length() == 0) {
            return language;
        }
        return language + "-" + country;
    }

    /**
     * 应用的名称，取不到时为 ""
     */
    public String getProductName() {
        if (context == null) {
            return "";
        }
        CharSequence label = context.getApplicationInfo().loadLabel(context.getPackageManager());
        return label == null ? "" : label.toString();
    }

    /**
     * 应用的版本号（versionCode），取不到时为 0
     */
    public int getRevision() {
        if (context == null) {
            return 0;
        }
        // Any failure, including the package not being found, yields 0 instead of an exception.
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * 用该语言本身显示的名称，如 "中文 (中国)"
     */
    public String getDisplayName() {
        // The locale serves as its own display locale, so ("ru", "") names itself in Russian
        // rather than in the device language.
        Locale locale = new Locale(language, country);
        return locale.getDisplayName(locale);
    }
}
