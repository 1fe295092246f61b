/*
 * Reads and applies the interface language and queries the phone's account list. getLocale and
 * isLanguageFixed read the saved choice through BackupSettings, using the application context held
 * in KBackupApplication.mContext. registerAccountListener and applyLanguage push a chosen
 * AccountInfo into Resources configurations, and applyLanguage also changes the JVM default
 * locale. init and logout give the account SDK's UserManager either a session built from saved
 * login data or an empty one. Methods that need the application context do nothing or return a
 * fallback while it is null.
 */
package com.drarivik.account.utils;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import com.drarivik.account.model.AccountInfo;
import com.drarivik.kbackup.KBackupApplication;
import com.drarivik.kbackup.config.BackupSettings;
import com.drarivik.kbackup.net.UserInfo;
import com.drarivik.user.core.config.sdk.SdkPrefs;
import com.drarivik.user.core.net.account.SessionInfo;
import com.drarivik.user.core.sdk.usermanager.UserManager;

import java.util.Locale;

/**
 * 界面语言与手机上登录的帐号
 */
public final class AccountUtils {

    /**
     * Account type passed to AccountManager in getAccountEmail.
     */
    private static final String GOOGLE_ACCOUNT_TYPE = "com.google";

    /**
     * 用户选择的界面语言，未选择时为系统语言
     */
    public static Locale getLocale() {
        Context context = KBackupApplication.mContext;
        if (context == null) {
            return Locale.getDefault();
        }
        // The choice is rebuilt as a Locale on every call rather than cached, so a newly saved
        // choice takes effect at once.
        AccountInfo info = BackupSettings.getInstance(context).loadLocale(context);
        return new Locale(info.getLanguage(), info.getCountry());
    }

    /**
     * 界面语言的语言代码，如 "zh"
     */
    public static String getLanguage() {
        return getLocale().getLanguage();
    }

    /**
     * 用户已在设置里选定了界面语言（不再跟随系统语言）
     */
    public static boolean isLanguageFixed() {
        Context context = KBackupApplication.mContext;
        if (context == null) {
            return false;
        }
        // A missing key reads as LANGUAGE_DEFAULT, so nothing saved counts as following the
        // system, and the comparison ignores case.
        String saved = BackupSettings.getInstance(context).getString("language_selected",
                AccountInfo.LANGUAGE_DEFAULT);
        return !AccountInfo.LANGUAGE_DEFAULT.equalsIgnoreCase(saved);
    }

    /**
     * 语言的显示名称（用该语言本身显示），如 resolveLocale("zh", "CN") 为 "中文 (中国)"
     */
    public static String resolveLocale(String language, String country) {
        // A null country becomes "", since the Locale constructor throws a NullPointerException on
        // null.
        Locale locale = new Locale(language, country == null ? "" : country);
        return locale.getDisplayName(locale);
    }

    /**
     * 让界面使用该语言
     */
    public static void registerAccountListener(AccountInfo info, Activity activity) {
        if (info == null || activity == null) {
            return;
        }
        // Only this activity's Resources change; the default locale and the application resources
        // stay as they are, unlike in applyLanguage.
        updateResources(activity.getResources(), new Locale(info.getLanguage(), info.getCountry()));
    }

    /**
     * 切换整个应用的界面语言
     */
    public static void applyLanguage(AccountInfo info, Activity activity) {
        if (info == null) {
            return;
        }
        Locale locale = new Locale(info.getLanguage(), info.getCountry());
        // Changing the JVM default also changes what Locale.getDefault returns elsewhere, e.g.
        // ChannelUtils.getCmLanguage.
        Locale.setDefault(locale);
        if (activity != null) {
            // The application and the activity hold separate Resources objects, so both are
            // updated for strings loaded through either one.
            updateResources(activity.getApplicationContext().getResources(), locale);
            updateResources(activity.getResources(), locale);
        }
    }

    private static void updateResources(Resources resources, Locale locale) {
        // The current configuration is copied so its other fields survive; only the locale is
        // replaced.
        Configuration config = new Configuration(resources.getConfiguration());
        config.setLocale(locale);
        resources.updateConfiguration(config, resources.getDisplayMetrics());
    }

    /**
     * 界面语言是否为中国大陆的中文
     */
    public static boolean isChinaMainland() {
        Locale locale = getLocale();
        // Both parts must match, ignoring case, so "zh-TW" or a bare "zh" gives false.
        return AccountInfo.LANGUAGE_CODE_2.equalsIgnoreCase(locale.getLanguage())
                && AccountInfo.COUNTRY_CHINA.equalsIgnoreCase(locale.getCountry());
    }

    /**
     * 本进程的帐号 SDK 会话取自已保存的登录信息，在服务进程启动时调用
     */
    public static void init() {
        Context context = KBackupApplication.mContext;
        if (context == null) {
            return;
        }
        // The saved login is converted to an SDK SessionInfo and installed, so the SDK in this
        // process starts with the same login.
        SessionInfo session = UserInfo.getInstance(context).toAccountInfo();
        UserManager.getInstance(context).updateSession(session);
    }

    /**
     * 注销后清除本进程帐号 SDK 的会话
     */
    public static void logout() {
        Context context = KBackupApplication.mContext;
        if (context == null) {
            return;
        }
        // The stored SDK session is cleared and the in-memory one replaced with an empty
        // SessionInfo, so neither survives the logout.
        SdkPrefs.getInstance(context).clearCmaSession();
        UserManager.getInstance(context).updateSession(new SessionInfo());
    }

    /**
     * 手机上该类型的帐号数，没有权限时为 0
     */
    public static int countAccounts(String type) {
        try {
            // Any exception, such as a missing permission or no context, gives 0.
            return AccountManager.get(KBackupApplication.mContext).getAccountsByType(type).length;
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * 手机上第一个 Google 帐号的邮箱，没有时为 null
     */
    public static String getAccountEmail() {
        try {
            Account[] accounts = AccountManager.get(KBackupApplication.mContext)
                    .getAccountsByType(GOOGLE_ACCOUNT_TYPE);
            // Only the first account's name is used, in the order AccountManager returns them.
            return accounts.length > 0 ? accounts[0].name : null;
        } catch (Exception e) {
            return null;
        }
    }
}
