/*
 * Keeps a table of ignored items, each row holding an item type, a category id, a key and a
 * separate unique key. save and saveAll write CompositeKey values one insert at a time. listKeys
 * returns the key column for one type and category, and exists looks rows up by unique key.
 */
package com.drarivik.kbackup.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;

import com.drarivik.kbackup.database2.BackupSchema;
import com.drarivik.kbackup.database2.BaseDao;
import com.drarivik.kbackup.model.CompositeKey;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IgnoreItemsTable extends BaseDao {

    /**
     * Filled on the first getInstance call. The constructor is public, so other instances can
     * still be created.
     */
    private static IgnoreItemsTable instance = null;

    /**
     * Builds a CompositeKey from type, category and key only; unique_key is not read back.
     */
    @Override
    protected final Object readRow(Cursor cursor, int columnIndex) {
        int type = cursor.getInt(cursor.getColumnIndex("item_type"));
        int cateId = cursor.getInt(cursor.getColumnIndex("category_id"));
        String key = cursor.getString(cursor.getColumnIndex("key"));
        return new CompositeKey(type, cateId, key);
    }

    public static IgnoreItemsTable getInstance(Context context) {
        if (instance == null) {
            instance = new IgnoreItemsTable(context);
        }
        return instance;
    }

    public IgnoreItemsTable(Context context) {
        super("ignore_items", context, BackupSchema.getInstance());
    }

    @Override
    protected final Map<String, String> getColumns() {
        Map<String, String> columns = new HashMap<String, String>();
        // INTEGER PRIMARY KEY aliases the SQLite rowid, so save can leave _id out and SQLite
        // assigns it.
        columns.put("_id", "INTEGER PRIMARY KEY");
        columns.put("item_type", "INT");
        columns.put("category_id", "INT");
        columns.put("key", "TEXT");
        columns.put("unique_key", "TEXT");
        return columns;
    }

    /**
     * Stores getName in the key column and getKey in unique_key; the initial capacity matches the
     * four puts.
     */
    public final void save(CompositeKey k) {
        ContentValues contentValues = new ContentValues(4);

        contentValues.put("item_type", k.getType());
        contentValues.put("category_id", k.getUserId());
        contentValues.put("key", k.getName());
        contentValues.put("unique_key", k.getKey());
        insert2(contentValues);
    }

    public final void saveAll(List<CompositeKey> items) {
        for (CompositeKey k : items) {
            save(k);
        }
    }

    /**
     * Exceptions are swallowed, returning the keys read so far, and the cursor is closed in every
     * case.
     */
    public final List<String> listKeys(int type, int cateId) {
        List<String> res = new ArrayList<String>();
        String selection = "item_type = " + type + " AND category_id = " + cateId;
        Cursor cursor = query2(COLUMNS_ALL, selection, null);
        try {
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    String key = cursor.getString(cursor.getColumnIndex("key"));
                    res.add(key);
                }
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return res;
    }

    public final boolean exists(CompositeKey k) {
        // String.valueOf turns a null key into "null", and sqlEscapeString quotes the value for
        // the SQL.
        String selection = ("unique_key = " + DatabaseUtils.sqlEscapeString(String.valueOf(k.getKey())));
        return hasRows(selection);
    }

}
