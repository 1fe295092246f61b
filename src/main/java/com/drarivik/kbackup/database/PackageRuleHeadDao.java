/*
 * Stores scanned package names in package_rule_heads, a table with one TEXT primary-key column,
 * and reads each row back as a Tag whose value is the name. Names are lower-cased with Locale.US
 * on insert. They are looked up by escaped equality, listed through a collection filter and
 * deleted by name. A lazily created shared instance is offered alongside the public constructor.
 */
package com.drarivik.kbackup.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;

import com.drarivik.kbackup.database2.BackupSchema;
import com.drarivik.kbackup.database2.BaseDao;
import com.drarivik.kbackup.model.Tag;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class PackageRuleHeadDao extends BaseDao {

    private static PackageRuleHeadDao instance;

    public PackageRuleHeadDao(Context c) {
        super("package_rule_heads", c, BackupSchema.getInstance());
    }

    public static PackageRuleHeadDao getInstance(Context c) {
        // The first Context passed is the one kept; later calls return the same instance whatever
        // Context they pass.
        if (instance == null) {
            instance = new PackageRuleHeadDao(c);
        }
        return instance;
    }
    @Override
    protected final Map<String, String> getColumns() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("scaned_package_name", "TEXT PRIMARY KEY");
        return map;
    }

    @Override
    protected final Object readRow(Cursor cursor, int position) {
        Tag tag = new Tag();
        tag.setValue(cursor.getString(cursor.getColumnIndex("scaned_package_name")));
        return tag;
    }

    public final long insertScannedPackage(Tag packageName) {
        ContentValues cv = new ContentValues(2);
        // The name is lower-cased here, while findByPackageName and deleteByPackageName match the
        // string as given.
        cv.put("scaned_package_name", packageName.getValue().toLowerCase(Locale.US));
        return insert2(cv);
    }

    @Override
    protected final int countWhereArgs(String whereArgs, String[] selectionArgs) {
        int count = 0;
        Cursor cursor = null;
        try {
            // Counts by fetching the single column and taking the cursor's row count; the cursor
            // is closed in finally.
            cursor = query2(new String[]{"scaned_package_name"}, whereArgs, selectionArgs);
            if (cursor != null) {
                count = cursor.getCount();
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return count;
    }

    public final Tag findByPackageName(String str) {
        // sqlEscapeString quotes the name, and String.valueOf turns null into the text null.
        String selection = "scaned_package_name=" + DatabaseUtils.sqlEscapeString(String.valueOf(str));
        return (Tag) queryFirst(COLUMNS_ALL, selection, null);
    }

    public final List<Tag> findByPackageNames(Collection<String> packages) {
        // A null or empty collection falls through to queryAll and returns every row, not an empty
        // list.
        if (packages != null && packages.size() != 0) {
            return queryList(COLUMNS_ALL, inIterableFlag("scaned_package_name", false, packages), null, null);
        }
        return queryAll();
    }

    public final void deleteByPackageName(String pkg) {
        deleteWhere("scaned_package_name=" + DatabaseUtils.sqlEscapeString(String.valueOf(pkg)), (String[]) null);
    }


}
