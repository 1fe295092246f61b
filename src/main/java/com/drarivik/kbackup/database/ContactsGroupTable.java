/*
 * Converts ArchiveHeader beans to and from rows of one SQLite table and gives BaseTable that
 * table's column definitions, using the shared BackupSchema instance. toContentValues turns a bean
 * into a ContentValues row for writing. fromCursor and readRow both read the cursor's current row
 * back into a new bean through readBean. getColumns supplies the column names with their SQLite
 * type declarations.
 */
package com.drarivik.kbackup.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.drarivik.kbackup.backup.ArchiveHeader;
import com.drarivik.kbackup.backup.CloudItem;
import com.drarivik.kbackup.database2.BackupSchema;

import java.util.HashMap;
import java.util.Map;

/**
 * Maps ArchiveHeader beans to rows of the "contacts_group" table. toContentValues, readBean and
 * getColumns must all name the same set of columns.
 */
public class ContactsGroupTable extends BaseTable {

    private static final String TABLE_NAME = "contacts_group";
    
    private static ContactsGroupTable instance = null;
    
    @Override
    protected final ContentValues toContentValues(CloudItem obj) {
        // The cast throws ClassCastException for any CloudItem that is not an ArchiveHeader, so
        // callers must only pass beans of that type.
        ArchiveHeader bean = (ArchiveHeader)obj;
        ContentValues values = new ContentValues();
        values.put("_id", bean.getGroupId());
        values.put("_name", bean.getPath());
        values.put("notes", bean.getHash());
        values.put("system_id", bean.getOwner());
        values.put("group_visible", bean.getVersion());
        values.put("should_sync", bean.getCount());
        values.put("account_type", bean.getMode());
        values.put("account_name", bean.getTime());
        values.put("source_id", bean.getSizeText());
        values.put("sync1", bean.getMime());
        values.put("sync2", bean.getThumb());
        values.put("sync3", bean.getTag());
        values.put("sync4", bean.getNote());
        // The primary-key column "key" is written from getName3, but readBean restores it through
        // setName, so a round trip keeps the key only while those two accessors refer to the same
        // value.
        values.put("key", bean.getName3());
        values.put("location", bean.getState());
        values.put("backup_ignore", bean.getProgress());
        values.put("backup_checked", bean.getDone());
        values.put("restore_ignore", bean.getTotal());
        values.put("restore_checked", bean.getErrorCode());
        return values;
    }

    @Override
    protected final CloudItem fromCursor(Cursor cursor) {
        return readBean(cursor);
    }

    /**
     * The column argument is ignored: like fromCursor, this reads the whole current row into a
     * fresh bean.
     */
    @Override
    protected final Object readRow(Cursor cursor, int col) {
        return readBean(cursor);
    }
    
    /**
     * Passes the table name and the BackupSchema singleton to BaseTable; unlike the other tables
     * in this package, it registers no upgrade step.
     */
    public ContactsGroupTable(Context context) {
        super(TABLE_NAME, context, BackupSchema.getInstance());
    }
    
    /**
     * Columns are looked up by name, so their order in the query does not matter. A lookup or read
     * that throws stops filling at that column: the stack trace is printed, later fields keep the
     * bean's defaults, and the partly filled bean is still returned rather than null.
     */
    private static ArchiveHeader readBean(Cursor cursor) {
        ArchiveHeader bean = new ArchiveHeader();
        try {
            bean.setGroupId(cursor.getString(cursor.getColumnIndex("_id")));
            bean.setName(cursor.getString(cursor.getColumnIndex("key")));
            bean.setPath(cursor.getString(cursor.getColumnIndex("_name")));
            bean.setHash(cursor.getString(cursor.getColumnIndex("notes")));
            bean.setOwner(cursor.getString(cursor.getColumnIndex("system_id")));
            bean.setVersion(cursor.getInt(cursor.getColumnIndex("group_visible")));
            bean.setCount(cursor.getInt(cursor.getColumnIndex("should_sync")));
            bean.setMode(cursor.getString(cursor.getColumnIndex("account_type")));
            bean.setTime(cursor.getString(cursor.getColumnIndex("account_name")));
            bean.setSize(cursor.getString(cursor.getColumnIndex("source_id")));
            bean.setMime(cursor.getString(cursor.getColumnIndex("sync1")));
            bean.setThumb(cursor.getString(cursor.getColumnIndex("sync2")));
            bean.setTag(cursor.getString(cursor.getColumnIndex("sync3")));
            bean.setNote(cursor.getString(cursor.getColumnIndex("sync4")));
            bean.setState(cursor.getInt(cursor.getColumnIndex("location")));
            bean.setDone(cursor.getInt(cursor.getColumnIndex("backup_checked")));
            bean.setProgress(cursor.getInt(cursor.getColumnIndex("backup_ignore")));
            bean.setErrorCode(cursor.getInt(cursor.getColumnIndex("restore_checked")));
            bean.setTotal(cursor.getInt(cursor.getColumnIndex("restore_ignore")));
        } catch (Exception e) { e.printStackTrace(); }
        return bean;
    }
    
    @Override
    protected final Map<String, String> getColumns() {
        // A new HashMap is built on each call, so entries come back in no fixed order. Only "key"
        // is declared PRIMARY KEY; "_id" is an ordinary TEXT column, so two rows may share an _id
        // but not a key.
        Map<String, String> result = new HashMap<String, String>();
        result.put("_id", "TEXT");
        result.put("key", "TEXT PRIMARY KEY");
        result.put("_name", "TEXT");
        result.put("notes", "TEXT");
        result.put("system_id", "INT");
        result.put("group_visible", "INT");
        result.put("should_sync", "TEXT");
        result.put("account_type", "TEXT");
        result.put("account_name", "TEXT");
        result.put("source_id", "TEXT");
        result.put("sync1", "TEXT");
        result.put("sync2", "TEXT");
        result.put("sync3", "TEXT");
        result.put("sync4", "TEXT");
        result.put("location", "INT");
        result.put("backup_ignore", "INT");
        result.put("backup_checked", "INT");
        result.put("restore_ignore", "INT");
        result.put("restore_checked", "INT");
        return result;
    }

}
