/*
 * Saves and restores paused backup or restore progress through BackupPrefs, with the boolean
 * choosing the backup or restore slot. Items are flattened into a '#'-separated string of
 * '|'-separated fields, and loadItems rebuilds them from it. A single progress flag is stored
 * alongside the items.
 */
package com.drarivik.kbackup.config;

import android.util.SparseArray;

import com.drarivik.common.utils.NumberUtils;
import com.drarivik.kbackup.KBackupApplication;

public final class ItemStateHelper
{

    public ItemStateHelper()
    {
    }

    /**
     * Each entry becomes key|type|timestamp|count#, in ascending array-key order, so key 3, type
     * 1, timestamp 1000 and count 5 give "3|1|1000|5#". Null or empty input writes nothing, so any
     * earlier state stays.
     */
    public static void saveItems(boolean backup, SparseArray<ItemInfo> aInfo)
    {
        if(aInfo != null && aInfo.size() != 0)
        {
            BackupPrefs prefs = BackupPrefs.getInstance(KBackupApplication.mContext);
            String build = "";
            for(int i = 0; i < aInfo.size(); i++)
            {
                ItemInfo item = (ItemInfo)aInfo.valueAt(i);
                build = (new StringBuilder(String.valueOf(build))).append(String.format("%s|%s|%s|%s#", new Object[] {
                    Integer.valueOf(item.key), Integer.valueOf(item.type), Long.valueOf(item.timestamp), Integer.valueOf(item.count)
                })).toString();
            }

            prefs.setPauseState(backup, build);
        }
    }

    /**
     * Entries without exactly four fields are skipped, and split drops the empty piece after the
     * final '#'. Items are keyed by their stored key, so a repeated key keeps the last entry. When
     * nothing was saved, the result is an empty array.
     */
    public static SparseArray<ItemInfo> loadItems(boolean backup)
    {
        android.util.SparseArray<ItemInfo> aInfo = new SparseArray<ItemInfo>();
        BackupPrefs prefs = BackupPrefs.getInstance(KBackupApplication.mContext);
        String build = prefs.getPauseState(backup);
        if(build != null)
        {
            String items[] = build.split("#");
            if(items != null)
            {
                String entries[];
                int length = (entries = items).length;
                for(int i = 0; i < length; i++)
                {
                    String value = entries[i];
                    if(items != null)
                    {
                        // The pipe is escaped because split takes a regular expression.
                        String values[] = value.split("\\|");
                        if(values != null && values.length == 4)
                        {
                            ItemInfo item = new ItemInfo();
                            item.key = NumberUtils.parseInt(values[0]);
                            item.type = NumberUtils.parseInt(values[1]);
                            item.timestamp = NumberUtils.parseLong(values[2]);
                            item.count = NumberUtils.parseInt(values[3]);
                            aInfo.put(item.key, item);
                        }
                    }
                }

            }
        }
        return aInfo;
    }

    public static void saveFlag(boolean backup, int flag)
    {
        BackupPrefs prefs = BackupPrefs.getInstance(KBackupApplication.mContext);
        prefs.setPauseMainProgress(backup, flag);
    }

    public static int loadFlag(boolean backup)
    {
        BackupPrefs prefs = BackupPrefs.getInstance(KBackupApplication.mContext);
        return prefs.getPauseMainProgress(backup);
    }
}
