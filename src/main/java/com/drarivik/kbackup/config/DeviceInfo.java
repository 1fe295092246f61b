/*
 * Wraps a private "device_info" SharedPreferences file that caches a device brand and model, two
 * first-seen flags and several timestamps. Each getter returns a fixed default when its key is
 * absent, and each setter writes one key through its own editor. getDeviceName combines the cached
 * brand and model, and falls back to the running device's Build.MODEL.
 */
package com.drarivik.kbackup.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;

public final class DeviceInfo
{

    private Context context;
    private SharedPreferences prefs;

    public DeviceInfo(Context context)
    {
        this.context = null;
        prefs = null;
        this.context = context;
        // Mode 0 is MODE_PRIVATE, so only this app can read the file.
        prefs = this.context.getSharedPreferences("device_info", 0);
    }

    /**
     * Empty strings count as missing. Brand "B" and model "M" give "B M"; a missing brand gives
     * "M"; a missing model gives "B"; and if both are missing the result is Build.MODEL.
     */
    public final String getDeviceName()
    {
        String strBrand = getBrand();
        String strModel = getModel();
        if(TextUtils.isEmpty(strBrand))
            strBrand = null;
        if(!TextUtils.isEmpty(strModel))
            if(TextUtils.isEmpty(strBrand))
                strBrand = strModel;
            else
                strBrand = (new StringBuilder(String.valueOf(strBrand))).append(" ").append(strModel).toString();
        if(TextUtils.isEmpty(strBrand))
            strBrand = Build.MODEL;
        return strBrand;
    }

    public final String getBrand()
    {
        if(context != null)
            return prefs.getString("BRAND", null);
        return null;
    }

    /**
     * On API 9 and later, apply writes to disk asynchronously; older platforms lack it, so commit
     * writes synchronously instead. The other setters follow the same pattern.
     */
    public final void setBrand(String brand)
    {
        if(context != null)
        {
            android.content.SharedPreferences.Editor editor = prefs.edit();
            editor.putString("BRAND", brand);
            if(Build.VERSION.SDK_INT >= 9)
                editor.apply();
            else
                editor.commit();
        }
    }

    /**
     * Reads true until clearFirstFind has run, and false when no context was given.
     */
    public final boolean isFirstFind()
    {
        if(context != null)
            return prefs.getBoolean("ISFIND", true);
        return false;
    }

    public final void clearFirstFind()
    {
        if(context != null)
        {
            android.content.SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("ISFIND", false);
            if(Build.VERSION.SDK_INT >= 9)
                editor.apply();
            else
                editor.commit();
        }
    }

    /**
     * Tracked separately from ISFIND, so clearing one flag leaves the other true.
     */
    public final boolean isFirstFindS3()
    {
        if(context != null)
            return prefs.getBoolean("ISFIND_S3", true);
        return false;
    }

    public final void clearFirstFindS3()
    {
        if(context != null)
        {
            android.content.SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("ISFIND_S3", false);
            if(Build.VERSION.SDK_INT >= 9)
                editor.apply();
            else
                editor.commit();
        }
    }

    /**
     * Returns null until setModel stores a value, and getDeviceName treats that as missing.
     */
    public final String getModel()
    {
        if(context != null)
            return prefs.getString("MODEL", null);
        return null;
    }

    public final void setModel(String model)
    {
        if(context != null)
        {
            android.content.SharedPreferences.Editor editor = prefs.edit();
            editor.putString("MODEL", model);
            if(Build.VERSION.SDK_INT >= 9)
                editor.apply();
            else
                editor.commit();
        }
    }

    /**
     * Timestamps default to 0 until a setter stores one. The REFRESH_TIME, REFRESH_TIME_S3 and
     * LAST_MODIFIED_ANTUTU keys are independent of each other.
     */
    public final long getRefreshTime()
    {
        if(context != null)
            return prefs.getLong("REFRESH_TIME", 0L);
        return 0L;
    }

    public final void setRefreshTime(long refreshTime)
    {
        if(context != null)
        {
            android.content.SharedPreferences.Editor editor = prefs.edit();
            editor.putLong("REFRESH_TIME", refreshTime);
            if(Build.VERSION.SDK_INT >= 9)
                editor.apply();
            else
                editor.commit();
        }
    }

    public final long getLastModifiedAntutu()
    {
        if(context != null)
            return prefs.getLong("LAST_MODIFIED_ANTUTU", 0L);
        return 0L;
    }

    public final void setLastModifiedAntutu(long lastModified)
    {
        if(context != null)
        {
            android.content.SharedPreferences.Editor editor = prefs.edit();
            editor.putLong("LAST_MODIFIED_ANTUTU", lastModified);
            if(Build.VERSION.SDK_INT >= 9)
                editor.apply();
            else
                editor.commit();
        }
    }

    public final long getRefreshTimeS3()
    {
        if(context != null)
            return prefs.getLong("REFRESH_TIME_S3", 0L);
        return 0L;
    }

    public final void setRefreshTimeS3(long refreshTimeS3)
    {
        if(context != null)
        {
            android.content.SharedPreferences.Editor editor = prefs.edit();
            editor.putLong("REFRESH_TIME_S3", refreshTimeS3);
            if(Build.VERSION.SDK_INT >= 9)
                editor.apply();
            else
                editor.commit();
        }
    }
}
