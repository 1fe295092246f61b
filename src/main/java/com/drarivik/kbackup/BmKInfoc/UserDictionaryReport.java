/*
 * Counts the words in the Android user dictionary per locale and sends one "cmb_use_dictionary"
 * event per locale, at most once per UTC day. reportUserDictionary checks a day stamp in the
 * "kinfoc" preferences, writes the new stamp first, and then calls queryLocaleCounts. That method
 * walks the dictionary content provider into a map from locale to count. If no locale is found, a
 * single event with a placeholder locale and a count of 0 is sent instead.
 */
package com.drarivik.kbackup.BmKInfoc;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.provider.UserDictionary;

import com.drarivik.common.kinfoc.InfocInitializer;
import com.drarivik.common.utils.Log.KLog;
import com.drarivik.common.utils.SharedPrefs;
import com.drarivik.kbackup.KBackupApplication;

import java.util.HashMap;
import java.util.Map;

public final class UserDictionaryReport {

    public static UserDictionaryReport instance = new UserDictionaryReport();
    private Context context = null;

    private UserDictionaryReport() {
        context = KBackupApplication.mContext;
    }

    public static UserDictionaryReport getInstance() {
        return instance;
    }

    /**
     * Returns an empty map if the query gives a null cursor. If reading throws, the exception is
     * logged and the map built so far is returned, so the counts can be partial.
     */
    private Map<String, Integer> queryLocaleCounts() {
        Cursor cursor = null;
        Map<String, Integer> map = new HashMap<String, Integer>();

        try {
            cursor = context.getContentResolver()
                    .query(UserDictionary.Words.CONTENT_URI, null, null, null,
                            null);
            if (null == cursor)
                return map;

            while (cursor.moveToNext()) {
                String locale;
                // If the provider has no locale column, every row is treated as having no locale
                // and is skipped.
                if (cursor.getColumnIndex(UserDictionary.Words.LOCALE) != -1) {
                    locale = cursor.getString(cursor
                            .getColumnIndex(UserDictionary.Words.LOCALE));
                } else {
                    locale = "";
                }

                // Words without a locale are not counted at all, so a dictionary holding only such
                // words yields an empty map.
                if (locale == null || locale.isEmpty())
                    continue;

                // Increments an existing count or starts it at 1; for example, three rows with the
                // same locale end with a count of 3.
                if (map.containsKey(locale)) {
                    int tem = map.get(locale) + 1;
                    map.put(locale, tem);
                } else {
                    map.put(locale, 1);
                }
            }
        } catch (Exception e) {
            KLog.logThrowable("error", e);
        } finally {
            // Closed both after a normal scan and after an exception.
            if (cursor != null) {
                cursor.close();
            }
        }

        return map;
    }

    public void reportUserDictionary() {
        long currentTime = System.currentTimeMillis();
        // Truncates to the start of the UTC day in milliseconds. For example, 90,000,000 ms
        // becomes 86,400,000, so every call within the same UTC day shares one stamp.
        long curDay = currentTime - currentTime % (24*60 * 60 * 1000);

        SharedPreferences sp_lastTime = context.getSharedPreferences("kinfoc", Context.MODE_PRIVATE);
        long lastSaveTime = sp_lastTime.getLong("dictionary", 0);

        // Runs when the stored day differs from today, including the first run, when nothing is
        // stored and the default of 0 is read.
        if ((0 == lastSaveTime) || (curDay != lastSaveTime)) {
            SharedPreferences.Editor editor = sp_lastTime.edit();
            // The stamp is written before the query, so a failing or partial query still counts as
            // done and is not retried until the next UTC day.
            editor.putLong("dictionary", curDay);
            SharedPrefs.commitEditor(editor);

            Map<String, Integer> counts = queryLocaleCounts();
            Map<String, String> map;
            for (String locale : counts.keySet()) {
                map = new HashMap<String, String>();
                map.put("locale", locale);
                map.put("word_count", "" + counts.get(locale));
                InfocInitializer.report(map, "cmb_use_dictionary", true);
            }

            // An empty result still produces one event, so each reporting day sends at least one
            // record.
            if (counts.size() == 0) {
                map = new HashMap<String, String>();
                map.put("locale", "no use dictionary");
                map.put("word_count", "0");
                InfocInitializer.report(map, "cmb_use_dictionary", true);
            }
        }
    }
}
