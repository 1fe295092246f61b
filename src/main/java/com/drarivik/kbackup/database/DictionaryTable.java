/*
 * Stores word entries, with locale, frequency and shortcut columns, as FiveFieldRecord rows, and
 * turns stored records into DictionaryItem objects for display. The table is registered with the
 * shared BackupSchema, with DictionaryUpgrade as its upgrade step. toContentValues, readBean and
 * getColumns share one column set. buildDictionaryItems fetches records through listByLocation,
 * replaces missing text with empty strings and resolves each stored locale into a display locale
 * through AccountUtils.
 */
package com.drarivik.kbackup.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.drarivik.account.utils.AccountUtils;
import com.drarivik.kbackup.aidl.DictionaryItem;
import com.drarivik.kbackup.backup.CloudItem;
import com.drarivik.kbackup.backup.FiveFieldRecord;
import com.drarivik.kbackup.database2.BackupSchema;
import com.drarivik.kbackup.db.upgrade.DictionaryUpgrade;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DictionaryTable extends BaseTable {

    private static final String TABLE_NAME            = "dictionary";

    private static DictionaryTable instance = null;

    @Override
    protected final ContentValues toContentValues(CloudItem obj) {
        // Only FiveFieldRecord beans can be written here; any other CloudItem makes this cast
        // throw ClassCastException.
        FiveFieldRecord bean = (FiveFieldRecord)obj;
        ContentValues values = new ContentValues();
        // The key column is written from getName3 and the word from getName, but readBean reads
        // them back through setName and setName5, so the bean's accessors must pair up for a
        // record to survive a round trip.
        values.put("key", bean.getName3());
        values.put("word", bean.getName());
        values.put("locale", bean.getOwner());
        values.put("frequency", bean.getHash());
        values.put("appid", bean.getPath());
        values.put("shortcut", bean.getExtra());
        values.put("location", bean.getState());
        values.put("_group", bean.getKey());
        values.put("backup_ignore", bean.getProgress());
        values.put("backup_checked", bean.getDone());
        values.put("restore_ignore", bean.getTotal());
        values.put("restore_checked", bean.getErrorCode());
        values.put("_delete", bean.getFlags());
        return values;
    }

    @Override
    protected final CloudItem fromCursor(Cursor cursor) {
        return readBean(cursor);
    }

    @Override
    protected final Object readRow(Cursor cursor, int col) {
        return readBean(cursor);
    }

    public DictionaryTable(Context context) {
        super(TABLE_NAME, context, BackupSchema.getInstance());
        // Registers DictionaryUpgrade with BaseTable as the upgrade step for this table's schema.
        addUpgradeStep(DictionaryUpgrade.class);
    }

    /**
     * Each column is found by name. If a lookup or read throws, filling stops there, the stack
     * trace is printed, and the partly filled record is returned with its remaining fields left at
     * their defaults.
     */
    private static FiveFieldRecord readBean(Cursor cursor) {
        FiveFieldRecord bean = new FiveFieldRecord();
        try {
            bean.setName(cursor.getString(cursor.getColumnIndex("key")));
            bean.setName5(cursor.getString(cursor.getColumnIndex("word")));
            bean.setOwner(cursor.getString(cursor.getColumnIndex("locale")));
            bean.setHash(cursor.getString(cursor.getColumnIndex("frequency")));
            bean.setPath(cursor.getString(cursor.getColumnIndex("appid")));
            bean.setExtra(cursor.getString(cursor.getColumnIndex("shortcut")));
            bean.setState(cursor.getInt(cursor.getColumnIndex("location")));
            bean.setKey(cursor.getString(cursor.getColumnIndex("_group")));
            bean.setDone(cursor.getInt(cursor.getColumnIndex("backup_checked")));
            bean.setProgress(cursor.getInt(cursor.getColumnIndex("backup_ignore")));
            bean.setErrorCode(cursor.getInt(cursor.getColumnIndex("restore_checked")));
            bean.setTotal(cursor.getInt(cursor.getColumnIndex("restore_ignore")));
            bean.setFlags(cursor.getInt(cursor.getColumnIndex("_delete")));
        } catch (Exception e) { e.printStackTrace(); }
        return bean;
    }

    @Override
    protected final Map<String, String> getColumns() {
        Map<String, String> result = new HashMap<String, String>();
        result.put("key", "TEXT PRIMARY KEY");
        result.put("word", "TEXT");
        result.put("locale", "TEXT");
        result.put("frequency", "TEXT");
        result.put("appid", "TEXT");
        result.put("shortcut", "TEXT");
        result.put("location", "INT");
        result.put("_group", "TEXT");
        result.put("backup_ignore", "INT");
        result.put("backup_checked", "INT");
        result.put("restore_ignore", "INT");
        result.put("restore_checked", "INT");
        result.put("_delete", "INT");
        return result;
    }

    @Override
    public final boolean usesSqlSum() {
        return false;
    }

    @Override
    public final long getTables() {
        return 128;
    }

    /**
     * Builds one DictionaryItem for each record returned by listByLocation for op and backup,
     * keyed by getName3. A record whose key repeats replaces the earlier item, so the map can hold
     * fewer entries than the list.
     */
    public final Map<String, DictionaryItem> buildDictionaryItems(int op, boolean backup) {
        List<FiveFieldRecord> localList = listByLocation(op, backup);
        Map<String, DictionaryItem> result = new HashMap<String, DictionaryItem>();
        String locale;
        String[] strings;
        String lang;
        String country;
        for (FiveFieldRecord bean : localList) {
            DictionaryItem item = new DictionaryItem();
            item.setKey(bean.getName3());
            item.setLocation(bean.getState());
            String word = bean.getName();
            // Null word and shortcut become empty strings, so the item never carries null text.
            item.setWord(word != null ? word : "");
            String shortcut = bean.getExtra();
            item.setShortcut(shortcut != null ? shortcut : "");
            locale = bean.getOwner();
            locale = locale != null ? locale : "";
            // A null locale and the literal text "null" both become empty, which skips resolution
            // and leaves the display locale empty.
            locale = locale.equals("null") ? "" : locale;
            item.setLocale(locale);

            // Locale is stored as "language_country"; resolve it from its parts
            lang = "";
            country = "";
            if (!locale.isEmpty()) {
                // split drops trailing empty strings. "en_US" gives [en, US] and resolves with
                // both parts, and "en" gives [en] and resolves with an empty country. "en_US_x"
                // uses only its first two parts. A value made only of underscores, such as "__",
                // gives an empty array and falls through to the empty display locale.
                strings = locale.split("_");
                if (strings.length >= 2) {
                    lang = strings[0];
                    country = strings[1];
                    locale = AccountUtils.resolveLocale(lang, country);
                } else if (strings.length == 1) {
                    lang = strings[0];
                    locale = AccountUtils.resolveLocale(lang, "");
                } else {
                    locale = "";
                }
            }
            // The item's locale keeps the normalised stored text set above; only the display
            // locale holds the resolved value.
            item.setDisplayLocale(locale);

            result.put(bean.getName3(), item);
        }

        return result;
    }
}
