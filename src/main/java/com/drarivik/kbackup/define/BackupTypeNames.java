/*
 * Maps numeric backup type ids 1 to 15 to localized display names through string resources.
 */
package com.drarivik.kbackup.define;

import android.content.Context;

import com.drarivik.kbackup.R;

public final class BackupTypeNames {
    /**
     * Returns an empty string when context is null and the localized name for a known id. Any
     * other id gives a fallback such as UnKnowTypeId-99 for id 99.
     */
    public static String getTypeName(Context context, int typeId) {
        String name = "";
        if (context != null) {
            int resId = getTypeNameResId(typeId);
            if (resId != 0) {
                return context.getString(resId);
            }
            name = "UnKnowTypeId-" + typeId;
        }
        return name;
    }

    /**
     * Returns 0 for unknown ids, which getTypeName treats as having no resource. The mapping
     * matches BackupTypes.typeNameResources, so an added type needs an entry in both.
     */
    public static int getTypeNameResId(int typeId) {
        switch (typeId) {
            case 1:
                return R.string.str_contacts;
            case 2:
                return R.string.str_sms;
            case 3:
                return R.string.str_calllog;
            case 4:
                return R.string.str_calendar;
            case 5:
                return R.string.str_ringtone;
            case 6:
                return R.string.str_wallpaper;
            case 7:
                return R.string.str_dictionary;
            case 8:
                return R.string.str_apn;
            case 9:
                return R.string.str_alarms;
            case 10:
                return R.string.str_bookmarks;
            case 11:
                return R.string.str_histories;
            case 12:
                return R.string.str_picture;
            case 13:
                return R.string.str_apps;
            case 14:
                return R.string.str_music;
            case 15:
                return R.string.str_videos;
            default:
                return 0;
        }
    }
}
