/*
 * Maps rows of the sms table to and from FileEntry objects, using FileEntry's generic fields to
 * carry the message columns. fromCursor and readRow both read through cursorToSms. toContentValues
 * writes each field back to the column it was read from, so the field-to-column pairing is the
 * same in both directions. The last two overrides return fixed values to BaseTable.
 */
package com.drarivik.kbackup.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.drarivik.kbackup.backup.CloudItem;
import com.drarivik.kbackup.backup.FileEntry;
import com.drarivik.kbackup.database2.BackupSchema;

import java.util.HashMap;
import java.util.Map;

public class SmsDao extends BaseTable {
    private static SmsDao instance = null;

    public SmsDao(Context context) {
	super("sms", context, BackupSchema.getInstance());
    }

    /**
     * Any exception, such as a missing column, stops the filling. Fields set before it keep their
     * values and the item is still returned.
     */
    private static FileEntry cursorToSms(Cursor cursor) {
	FileEntry item = new FileEntry();
	try {
	    item.setName(cursor.getString(cursor
		.getColumnIndex("key")));
	    item.setFirst(cursor.getString(cursor
		.getColumnIndex("_name")));
	    item.setThird(cursor.getString(cursor
		.getColumnIndex("_date")));
	    item.setFourth(cursor.getString(cursor
		.getColumnIndex("_type")));
	    item.setSecond(cursor.getString(cursor
		.getColumnIndex("address")));
	    item.setFifth(cursor.getString(cursor
		.getColumnIndex("body")));
	    // Note the crossed pairing: the text column "read" goes to location, and the integer
	    // column "location" goes to state.
	    item.setLocation(cursor.getString(cursor
		.getColumnIndex("read")));
	    item.setState(cursor.getInt(cursor
		.getColumnIndex("location")));
	    item.setKey(cursor.getString(cursor
		.getColumnIndex("_group")));
	    // The checked and ignore columns map to done, progress, errorCode and total.
	    // toContentValues uses the same pairing.
	    item.setDone(cursor.getInt(cursor
		.getColumnIndex("backup_checked")));
	    item.setProgress(cursor.getInt(cursor
		.getColumnIndex("backup_ignore")));
	    item.setErrorCode(cursor.getInt(cursor
		.getColumnIndex("restore_checked")));
	    item.setTotal(cursor.getInt(cursor
		.getColumnIndex("restore_ignore")));
	    item.setFlags(cursor.getInt(cursor.getColumnIndex("_delete")));
	} catch (Exception e) {
	}
	return item;
    }

    @Override
    protected final Map<String, String> getColumns() {
        Map<String, String> M = new HashMap<String, String>();
        M.put("key", "TEXT PRIMARY KEY");
        M.put("_name", "TEXT");
        M.put("_date", "TEXT");
        M.put("_type", "TEXT");
        M.put("address", "TEXT");
        M.put("body", "TEXT");
        M.put("read", "TEXT");
        M.put("location", "INT");
        M.put("_group", "TEXT");
        M.put("backup_ignore", "INT");
        M.put("backup_checked", "INT");
        M.put("restore_ignore", "INT");
        M.put("restore_checked", "INT");
        M.put("_delete", "INT");
        return M;
    }

    @Override
    protected CloudItem fromCursor(Cursor cursor) {
        return cursorToSms(cursor);
    }

    @Override
    protected Object readRow(Cursor cursor, int pos) {
        return cursorToSms(cursor);
    }

    @Override
    protected ContentValues toContentValues(CloudItem item) {
        // The item must be a FileEntry, otherwise the cast throws ClassCastException.
        FileEntry data = (FileEntry) item;
        ContentValues values = new ContentValues();
        values.put("key", data.getName());
        values.put("_name", data.getFirst());
        values.put("_date", data.getThird());
        values.put("_type", data.getFourth());
        values.put("address", data.getSecond());
        values.put("body", data.getFifth());
        values.put("read", data.getLocation());
        values.put("location", data.getState());
        values.put("_group", data.getKey());
        values.put("backup_ignore", data.getProgress());
        values.put("backup_checked", data.getDone());
        values.put("restore_ignore", data.getTotal());
        values.put("restore_checked", data.getErrorCode());

        values.put("_delete", data.getFlags());
        return values;
    }

    @Override
    public boolean usesSqlSum() {
        return false;
    }

    @Override
    public long getTables() {
        return 512L;
    }
}
