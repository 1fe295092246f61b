/*
 * Defines the groups of backup type ids used elsewhere, plus a lookup from each id to its name
 * resource that is filled once when the class loads.
 */
package com.drarivik.kbackup.define;

import android.util.SparseIntArray;

import com.drarivik.kbackup.R;

public final class BackupTypes {
    /**
     * allTypeIds lists video (15) first, and nonVideoTypeIds keeps the same order without it.
     * Neither contains 5, 6, 8, 11 or 13.
     */
    public static final int[] allTypeIds = new int[]{15, 1, 2, 3, 9, 10, 7, 4, 12, 14};
    public static final int[] nonVideoTypeIds = new int[]{1, 2, 3, 9, 10, 7, 4, 12, 14};
    /**
     * Includes 13, which is absent from allTypeIds.
     */
    public static final int[] mediaTypeIds = new int[]{12, 13, 14, 15};
    /**
     * SparseIntArray.get returns 0 for an id with no entry, such as 16.
     */
    public static final SparseIntArray typeNameResources = new SparseIntArray();

    /**
     * Linear scan over mediaTypeIds: for example, 14 returns true and 1 returns false.
     */
    public static final boolean isMediaType(int typeId) {
        int[] iArr = mediaTypeIds;
        int length = iArr.length;
        int i = 0;
        while (i < length) {
            if (typeId == iArr[i]) {
                return true;
            }
            i++;
        }
        return false;
    }

    static {
        typeNameResources.put(1, R.string.str_contacts);
        typeNameResources.put(2, R.string.str_sms);
        typeNameResources.put(3, R.string.str_calllog);
        typeNameResources.put(4, R.string.str_calendar);
        typeNameResources.put(5, R.string.str_ringtone);
        typeNameResources.put(6, R.string.str_wallpaper);
        typeNameResources.put(7, R.string.str_dictionary);
        typeNameResources.put(8, R.string.str_apn);
        typeNameResources.put(9, R.string.str_alarms);
        typeNameResources.put(10, R.string.str_bookmarks);
        typeNameResources.put(11, R.string.str_histories);
        typeNameResources.put(12, R.string.str_picture);
        typeNameResources.put(13, R.string.str_apps);
        typeNameResources.put(14, R.string.str_music);
        typeNameResources.put(15, R.string.str_videos);
    }
}
