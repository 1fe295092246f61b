/*
 * Process-wide settings holder that keeps onboarding flags and item selections in one
 * ConfigPreferences store named "appcfg". A single instance is built lazily by getInstance and
 * then reused. Each getter reads one key with a fixed default, and each setter writes that key
 * straight back, so nothing is cached outside the store. Backup selections for two groups, and the
 * restore selection, are kept as integer bitmasks with one bit per child index.
 */
package com.drarivik.kbackup.config;

import android.content.Context;

public final class AppConfig
{

    ConfigPreferences store;
    private static AppConfig instance = null;

    private AppConfig(Context context)
    {
        store = null;
        store = new ConfigPreferences("appcfg", context);
    }

    /**
     * Synchronized so that concurrent first calls build only one instance. The application context
     * is stored so the singleton does not hold on to an activity, and later calls ignore their
     * argument.
     */
    public static synchronized AppConfig getInstance(Context context)
    {
        if(instance == null)
            instance = new AppConfig(context.getApplicationContext());
        return instance;
    }

    public final PrefStore getStore()
    {
        return store;
    }

    public final boolean isPictureState()
    {
        return store.getBoolean("picture_state", false);
    }

    public final void setPictureState()
    {
        store.putBoolean("picture_state", true);
    }

    public final void clearFirstTimeCheckSd()
    {
        store.putBoolean("first_time_check_sd", false);
    }

    public final boolean isFirstTimeCheckSd()
    {
        return store.getBoolean("first_time_check_sd", true);
    }

    /**
     * XOR flips the child's bit in a copy; OR-ing that copy sets the bit and AND-ing it clears the
     * bit. Example with stored bits 31 and childId 2: the copy is 27, so checking gives 31 and
     * unchecking gives 27.
     */
    public final void setBackupItemChecked(int groupId, int childId, boolean boChecked)
    {
        int iTotalChecked = getBackupItemBits(groupId);
        int iToggled = iTotalChecked ^ (1 << childId);
        if(boChecked)
            iTotalChecked |= iToggled;
        else
            iTotalChecked &= iToggled;
        String key = "select_backup_item_child1";
        if(groupId != 0)
            key = "select_backup_item_child2";
        store.putInt(key, iTotalChecked);
    }

    /**
     * groupId indexes the two-entry default array, so only 0 and 1 are valid. Group 0 starts with
     * its low five bits set and group 1 with none.
     */
    private int getBackupItemBits(int groupId)
    {
        int iDefaultValue[] = {
            31, 0
        };
        String key = "select_backup_item_child1";
        if(groupId != 0)
            key = "select_backup_item_child2";
        return store.getInt(key, iDefaultValue[groupId]);
    }

    public final boolean isBackupItemChecked(int groupId, int childId)
    {
        return ((getBackupItemBits(groupId) >> childId) & 1) == 1;
    }

    /**
     * Defaults to -1, which has every bit set, so every restore item reads as checked until it is
     * cleared.
     */
    private int getRestoreItemBits()
    {
        return store.getInt("select_restore_item", -1);
    }

    public final void setRestoreItemChecked(int restoreId, boolean boChecked)
    {
        int iSelectedSet = getRestoreItemBits();
        if(boChecked)
            iSelectedSet |= 1 << restoreId;
        else
            iSelectedSet &= ~(1 << restoreId);
        store.putInt("select_restore_item", iSelectedSet);
    }

    public final boolean isRestoreItemChecked(int restoreId)
    {
        int iSelectedSet = getRestoreItemBits();
        return (iSelectedSet & 1 << restoreId) != 0;
    }

    public final void clearFirstTimeFinishBackup()
    {
        store.putBoolean("is_first_time_finish_backup", false);
    }

    public final boolean isFirstTimeFinishBackup()
    {
        return store.getBoolean("is_first_time_finish_backup", true);
    }

    public final void clearFirstTimeFinishTrim()
    {
        store.putBoolean("is_first_time_finish_trim", false);
    }

    public final boolean isFirstTimeFinishTrim()
    {
        return store.getBoolean("is_first_time_finish_trim", true);
    }

    public final void clearFirstTimeTrim()
    {
        store.putBoolean("is_first_time_trim", false);
    }

    public final boolean isFirstTimeTrim()
    {
        return store.getBoolean("is_first_time_trim", true);
    }

    public final boolean isAppNewItem()
    {
        return store.getBoolean("is_app_new_item", true);
    }

    public final void clearAppNewItem()
    {
        store.putBoolean("is_app_new_item", false);
    }

    public final boolean isMusicNewItem()
    {
        return store.getBoolean("is_music_new_item", true);
    }

    public final void setMusicNewItem(boolean value)
    {
        store.putBoolean("is_music_new_item", value);
    }
}
