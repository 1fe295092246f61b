/*
 * Gathers channel, version and device identifiers for statistics. The channel number and data
 * version come from the [common] section of version.ini. getVersionIni copies that file out of
 * assets into the files directory and parses it into a shared, cached IniConfig. The other getters
 * forward to AppInfoUtils, DeviceUtils and DeviceInfo. getChannelId, getChannel and
 * getRealChannelId all return the same string.
 */
package com.drarivik.common.kinfoc;

import android.content.Context;

import com.drarivik.kbackup.AppInfoUtils;
import com.drarivik.kbackup.utils.DeviceUtils;
import com.drarivik.user.core.util.DeviceInfo;

import java.io.File;
import java.io.IOException;
import java.util.Locale;

/**
 * 渠道与版本信息：渠道号和数据版本取自 assets 中的 version.ini（[common] 段），
 * 应用版本取自包信息
 */
public final class ChannelUtils {

    private static final String VERSION_INI = "version.ini";
    private static final String SECTION = "common";

    /**
     * Shared cache, set once a parse succeeds and kept for the life of the process.
     */
    private static IniConfig versionIni = null;

    /**
     * version.ini 先复制到应用的 files 目录再解析，读失败时为 null
     */
    private static synchronized IniConfig getVersionIni(Context context) {
        // A null context or a failed copy or parse leaves the cache null, so the next call tries
        // again from the start.
        if (versionIni == null && context != null) {
            String path = context.getFilesDir().getAbsolutePath() + File.separator + VERSION_INI;
            if (AssetFileCopier.copyAssetIfChanged(context, VERSION_INI, path)) {
                try {
                    versionIni = new IniConfig(path);
                } catch (IOException e) {
                    versionIni = null;
                }
            }
        }
        return versionIni;
    }

    private static String getIniString(Context context, String name, String defaultValue) {
        IniConfig ini = getVersionIni(context);
        // When the ini is unavailable, the default is returned without looking up the key.
        return ini == null ? defaultValue : ini.getString(SECTION, name, defaultValue);
    }

    /**
     * 渠道号，未知时为 "0"
     */
    public static String getChannelId(Context context) {
        // The channel as decimal text, e.g. channel=1001 in the ini gives "1001"; a missing ini
        // gives "0".
        return String.valueOf(getChannelCode(context));
    }

    public static int getChannelCode(Context context) {
        IniConfig ini = getVersionIni(context);
        return ini == null ? 0 : ini.getInt(SECTION, "channel", 0);
    }

    public static String getChannel(Context context) {
        return getChannelId(context);
    }

    public static String getRealChannelId(Context context) {
        return getChannelId(context);
    }

    /**
     * version.ini 中的数据版本
     */
    public static String getDataVersion(Context context) {
        return getIniString(context, "version", "");
    }

    public static String getVersionName(Context context) {
        return AppInfoUtils.getVersionName(context);
    }

    public static String getVersion(Context context) {
        return getVersionName(context);
    }

    public static String getAppVersion(Context context) {
        return getVersionName(context);
    }

    public static int getVersionCode(Context context) {
        return AppInfoUtils.getVersionCode(context);
    }

    public static String getUuid(Context context) {
        return DeviceUtils.getUuid(context);
    }

    public static String getAndroidId(Context context) {
        return DeviceInfo.getAndroidId(context);
    }

    public static String getMcc(Context context) {
        return DeviceInfo.getMcc(context);
    }

    public static String getMnc(Context context) {
        return DeviceInfo.getMnc(context);
    }

    /**
     * 当前语言，如 "zh_CN"
     */
    public static String getCmLanguage() {
        Locale locale = Locale.getDefault();
        // Underscore form built from the JVM default locale, e.g. "zh_CN"; a locale without a
        // country gives "en_".
        return locale.getLanguage() + "_" + locale.getCountry();
    }
}
