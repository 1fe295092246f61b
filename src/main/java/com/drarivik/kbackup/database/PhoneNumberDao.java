/*
 * Keeps a phone_number table with one row per number, holding a name and a photo path.
 * mergeContacts folds in-memory maps into the table inside one transaction, and loadNames copies
 * every number and name into a caller's map. Rows read through readRow become PathInfo objects,
 * with the number in name, the contact name in path and the photo path in dir.
 */
package com.drarivik.kbackup.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.drarivik.kbackup.backup.PathInfo;
import com.drarivik.kbackup.database2.BackupSchema;
import com.drarivik.kbackup.database2.BaseDao;
import com.drarivik.kbackup.db.upgrade.PhoneNumberUpgrade;

import java.util.HashMap;
import java.util.Map;

public class PhoneNumberDao extends BaseDao {
    private static PhoneNumberDao instance = null;

    public PhoneNumberDao(Context context) {
	super("phone_number", context, BackupSchema.getInstance());
        this.context = context;
        addUpgradeStep(PhoneNumberUpgrade.class);
    }

    private static PathInfo cursorToPhoneNumber(Cursor cursor) {
	PathInfo info = new PathInfo();
	try {
	    info.setName(cursor.getString(cursor
		    .getColumnIndex("number_key")));
	    info.setPath(cursor.getString(cursor
		    .getColumnIndex("name")));
	    info.setDir(cursor.getString(cursor
		    .getColumnIndex("photo_path")));
	} catch (Exception e) {
	}
	return info;
    }

    @Override
    protected final Map<String, String> getColumns() {
        Map<String, String> M = new HashMap<String, String>();
        M.put("number_key", "TEXT PRIMARY KEY");
        M.put("name", "TEXT");
        M.put("photo_path", "TEXT");
        return M;
    }

    /**
     * Walks only the keys of numberNames, so numbers that appear only in numberPics are ignored.
     * Keys that are empty are skipped, and so are entries whose name and picture are both empty. A
     * new number is inserted. An existing one is overwritten only when incre is false, and with
     * incre true it is left untouched.
     */
    public void mergeContacts(Map<String, String> numberNames, Map<String, String> numberPics,
	    boolean incre) {
	if (numberNames == null || numberPics == null)
	    return;

	SQLiteDatabase sd = getDatabase();
	if (sd != null) {
	    try {
		sd.beginTransaction();
		for (String value : numberNames.keySet()) {
		    String name = numberNames.get(value);
		    String uri = numberPics.get(value);
		    if (value == null || value.isEmpty())
			continue;
		    if ((null == name || name.isEmpty()) && (null == uri || uri.isEmpty()))
			continue;

		    String where = "number_key=" + DatabaseUtils.sqlEscapeString(value);
		    ContentValues values = new ContentValues();
		    values.put("number_key", value);
		    // A null name or picture is left out of values rather than written as null.
		    if (name != null)
			values.put("name", name);
		    if (uri != null)
			values.put("photo_path", uri);

		    // A failure on one number is swallowed so that the rest of the map is still processed.
		    try {
		    	if (!hasRows(where)) {
		    		insertOrReplace(values);
		    	} else if (!incre) {
		    		update2(values, where, null);
		    	}
		    } catch (Exception e) { }
		}
	    } catch (Exception e) {
	    } finally {
		// The transaction is marked successful in finally, so rows written before an exception are
		// committed.
		try{sd.setTransactionSuccessful();
		sd.endTransaction();}catch(Exception e){}
	    }
	}
    }

    /**
     * Existing keys in names are overwritten with the stored name, which may be null. Rows with an
     * empty number are skipped. A failed query or an empty table leaves the map as it was.
     */
    public void loadNames(Map<String, String> names) {
	if (names == null)
	    return;

	String where = null;
	Cursor cursor = null;
	try {
	    cursor = getDatabase().query(
		getTableName(), COLUMNS_ALL, where, null, null, null, null);
	} catch (Exception e) {
	}
	if (cursor == null || cursor.getCount() == 0) {
	    if (cursor != null) {
		cursor.close();
	    }
	    return;
	}

        try {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                String key=cursor.getString(cursor
                		    .getColumnIndex("number_key"));
                        if (!TextUtils.isEmpty(key) && names != null) {
                            names.put(key,cursor.getString(cursor
                                                .getColumnIndex("name")));
                }
                cursor.moveToNext();
            }
        } finally {
            cursor.close();
        }
    }

    @Override
    protected Object readRow(Cursor cursor, int pos) {
        return cursorToPhoneNumber(cursor);
    }
}
