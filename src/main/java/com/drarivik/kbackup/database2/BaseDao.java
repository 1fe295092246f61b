/*
 * Base for the per-table access classes. It turns a column map into a CREATE TABLE statement, runs
 * registered upgrade steps, and wraps queries, counts, inserts, updates and deletes on one table
 * name. Every call gets the shared connection from DatabaseHelper.getDatabase, using the context
 * and schema given to the constructor. Subclasses supply getColumns for the layout and readRow to
 * turn the cursor's current row into a T, which toList applies row by row. Most helpers swallow
 * failures and return an empty list, 0, -1 or null. count2, queryFirst, queryList and hasRows let
 * exceptions through. Static helpers build IN clauses and probe tables and columns.
 */
package com.drarivik.kbackup.database2;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Build;
import android.util.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public abstract class BaseDao<T> implements DbTable {
    /**
     * Single-element projection used wherever every column is wanted, as in queryAll and hasRows.
     */
    public static final String[] COLUMNS_ALL = new String[]{"*"};
    /**
     * Upgrade step classes, kept in registration order. The list stays null until addUpgradeStep
     * is first called, and until then onUpgrade does nothing. DatabaseHelper builds a fresh
     * instance for each upgrade, so a step only takes effect if it is registered while the object
     * is being constructed.
     */
    private List<Class<? extends UpgradeStep<T>>> upgradeSteps;
    protected Context context;
    private String tableName;
    /**
     * Handed to DatabaseHelper on each connection request, but only the request that first opens
     * the connection decides which schema is used.
     */
    private Schema schema;

    public BaseDao(String tableName, Context context, Schema schema) {
        this.context = context;
        this.tableName = tableName;
        this.schema = schema;
    }

    public final SQLiteDatabase getDatabase() {
        SQLiteDatabase database = null;

        // Any failure to open is swallowed and null is returned. Helpers that wrap their work in
        // try therefore treat a failed open like any other failure.
        try {
            database = DatabaseHelper.getDatabase(this.context, this.schema);
        } catch (Exception e) {
            ;
        }

        return database;
    }

    @Override
    public final void onCreate(SQLiteDatabase database) {
        // The statement has no IF NOT EXISTS, so it throws if the table is already there, and that
        // exception reaches DatabaseHelper.
        Map<String, String> columns = this.getColumns();
        this.createTableWithColumns(database, columns);
    }

    @Override
    public final void onUpgrade(SQLiteDatabase database, int oldVersion) {
        if (this.upgradeSteps != null) {
            Iterator iterator = this.upgradeSteps.iterator();

            while (iterator.hasNext()) {
                Class stepClass = (Class) iterator.next();

                try {
                    // Each step class needs a no-argument constructor, and a new step object is
                    // made on every upgrade.
                    UpgradeStep step = (UpgradeStep) stepClass.newInstance();
                    // Steps run in registration order, and any step whose version is at or above
                    // oldVersion runs. For example, upgrading from 16 with steps at 15, 16 and 17
                    // runs the 16 and 17 steps. A step that throws is logged and the remaining
                    // steps still run.
                    if (oldVersion <= step.getVersion()) {
                        Context stepContext = this.context;
                        step.upgrade(this, database);
                    }
                } catch (Exception e) {
                    Log.e("BaseDAO", "onUpdate", e);
                }
            }
        }

    }

    public final List<T> toList(Cursor cursor) {
        // A null cursor gives a limit of 0 and an empty list. Otherwise every row is read and the
        // cursor is closed.
        return this.readRows(cursor, cursor == null ? 0 : cursor.getCount());
    }

    /**
     * Reads at most max rows from the first row on, passing each row's index to readRow. The
     * cursor is closed even if readRow throws. An empty cursor is after-last straight away, which
     * gives an empty list.
     */
    private List<T> readRows(Cursor cursor, int max) {
        ArrayList values = new ArrayList();
        if (cursor != null) {
            cursor.moveToFirst();

            try {
                for (int i = 0; !cursor.isAfterLast() && i < max; ++i) {
                    values.add(this.readRow(cursor, i));
                    cursor.moveToNext();
                }
            } finally {
                cursor.close();
            }
        }

        return values;
    }

    /**
     * Removes every row, since the where clause is null. Failures, including a connection that
     * could not be opened, are ignored.
     */
    public final void deleteAll() {
        try {
            SQLiteDatabase db = this.getDatabase();
            db.delete(this.tableName, null, null);
        } catch (Exception e) {
            ;
        }
    }

    /**
     * Fills the ? marks in where from args in order. Errors are ignored, so the caller cannot tell
     * whether anything was removed.
     */
    public final void deleteWhere(String where, String[] args) {
        try {
            SQLiteDatabase db = this.getDatabase();
            db.delete(this.tableName, where, args);
        } catch (Exception e) {
            ;
        }

    }

    public List<T> queryAll() {
        Cursor cursor = null;

        try {
            SQLiteDatabase db = this.getDatabase();
            cursor = db.query(this.tableName, COLUMNS_ALL, null, null, null, null, null);
        } catch (Exception e) {
            ;
        }

        // A failed query leaves cursor null, which yields an empty list instead of null.
        return cursor == null ? new ArrayList() : this.toList(cursor);
    }

    public final int count2() {
        Cursor cursor = null;

        int count;
        // Unlike countWhere, nothing is caught here: a failed open or query throws to the caller.
        // The finally block still closes the cursor.
        try {
            SQLiteDatabase db = this.getDatabase();
            cursor = db.query(this.tableName, new String[]{"COUNT(*)"}, null, null, null, null, null);
            if (cursor.moveToFirst()) {
                return cursor.getInt(0);
            }

            // COUNT(*) without grouping returns one row, so this 0 is reached only for an empty
            // cursor.
            count = 0;
            return count;
        } finally {
            if (cursor != null) {
                cursor.close();
            }

        }
    }

    /**
     * Public counterpart of onCreate that creates the table on any database handle passed in.
     */
    public final void createTable(SQLiteDatabase database) {
        Map<String, String> columns = this.getColumns();
        this.createTableWithColumns(database, columns);
    }

    private void createTableWithColumns(SQLiteDatabase database, Map<String, String> columns) {
        // Builds CREATE TABLE name(col type,...) in the map's key iteration order. For example,
        // {_id: INTEGER PRIMARY KEY, name: TEXT} gives CREATE TABLE t(_id INTEGER PRIMARY KEY,name
        // TEXT). Type strings are pasted in unchanged, so they can carry constraints.
        StringBuffer sql = new StringBuffer();
        sql.append("CREATE TABLE " + this.tableName + "(");
        Object[] names = columns.keySet().toArray();
        int index = 0;

        for (int length = names.length; index < length; ++index) {
            Object name = names[index];
            sql.append(name + " " + columns.get(name));
            // Compares by reference with the array's last element, so a comma follows every column
            // except the final one.
            if (name != names[names.length - 1]) {
                sql.append(",");
            }
        }

        sql.append(")");
        String statement = sql.toString();
        database.execSQL(statement);
    }

    protected int countWhere(String where) {
        return this.countWhereArgs(where, (String[]) null);
    }

    /**
     * where is pasted into the SQL text after WHERE, and args fill its ? marks. Any query error,
     * or a cursor with no row, leaves the count at 0.
     */
    protected int countWhereArgs(String where, String[] args) {
        int count = 0;
        StringBuffer sql = (new StringBuffer()).append("SELECT COUNT(*)").append(" FROM ").append(this.tableName).append(" WHERE ").append(where);
        Cursor cursor = null;

        try {
            cursor = this.getDatabase().rawQuery(sql.toString(), args);
        } catch (Exception e) {
            ;
        }

        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    count = cursor.getInt(0);
                }
            } finally {
                cursor.close();
            }
        }

        return count;
    }

    /**
     * Returns the new row id, or -1 when SQLiteDatabase.insert reports a failure. It returns 0
     * when an exception escapes, for example because no connection was available.
     */
    protected long insert2(ContentValues values) {
        long rowId = 0L;

        try {
            rowId = this.getDatabase().insert(this.tableName, null, values);
        } catch (Exception e) {
            ;
        }

        return rowId;
    }

    protected final long insertOrReplace(ContentValues values) {
        long rowId;
        try {
            // 5 is SQLiteDatabase.CONFLICT_REPLACE
            rowId = this.getDatabase().insertWithOnConflict(this.tableName, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        } catch (Exception e) {
            e.printStackTrace();
            // A missing table is created from getColumns so that later inserts can land. This call
            // still returns -1, and its row is not written.
            if (e instanceof SQLiteException) {
                String message = e.getMessage();
                if (message != null && message.contains("no such table:")) {
                    try {
                        this.createTableWithColumns(this.getDatabase(), this.getColumns());
                    } catch (Exception createError) {
                        ;
                    }
                }
            }

            rowId = -1L;
        }

        return rowId;
    }

    protected abstract T readRow(Cursor cursor, int position);

    protected abstract Map<String, String> getColumns();

    public final String getTableName() {
        return this.tableName;
    }

    /**
     * Returns the raw cursor, or null if the query fails; the caller must close it.
     */
    protected final Cursor query2(String[] columns, String selection, String[] selectionArgs) {
        Integer sdkVersion = Integer.valueOf(Build.VERSION.SDK);
        Cursor cursor = null;

        try {
            SQLiteDatabase db = this.getDatabase();
            cursor = db.query(this.tableName, columns, selection, selectionArgs, (String) null, (String) null, null, null);
        } catch (Exception e) {
            ;
        }

        return cursor;
    }

    /**
     * Returns only the first matching row, read as position 0, or null when nothing matches. Query
     * errors propagate, and the cursor is closed either way.
     */
    private T queryFirstOn(SQLiteDatabase database, String[] columns, String selection, String[] selectionArgs) {
        T row = null;
        Cursor cursor = null;

        try {
            cursor = database.query(this.tableName, columns, selection, selectionArgs, (String) null, (String) null, (String) null);
            if (cursor.moveToFirst()) {
                row = this.readRow(cursor, 0);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }

        }

        return row;
    }

    protected final T queryFirst(String[] columns, String selection, String[] selectionArgs) {
        SQLiteDatabase db = this.getDatabase();
        return this.queryFirstOn(db, columns, selection, selectionArgs);
    }

    /**
     * Reads every matching row in orderBy order and closes the cursor. Exceptions from opening or
     * querying are not caught.
     */
    public final List<T> queryList(String[] columns, String selection, String[] selectionArgs, String orderBy) {
        SQLiteDatabase db = this.getDatabase();
        return this.toList(db.query(this.tableName, columns, selection, selectionArgs, (String) null, (String) null, orderBy));
    }

    /**
     * limit is SQL LIMIT text such as "10" or "20,10". A failed query gives an empty list, because
     * toList accepts a null cursor.
     */
    public final List<T> queryListLimited(String[] columns, String selection, String[] selectionArgs, String orderBy, String limit) {
        Cursor cursor = null;

        try {
            SQLiteDatabase db = this.getDatabase();
            cursor = db.query(this.tableName, columns, selection, selectionArgs, (String) null, (String) null, orderBy, limit);
        } catch (Exception e) {
            ;
        }

        return this.toList(cursor);
    }

    protected final Context getContext() {
        return this.context;
    }

    /**
     * Returns this so calls can be chained. The step class is only instantiated when onUpgrade
     * runs.
     */
    public final BaseDao<T> addUpgradeStep(Class<? extends UpgradeStep<T>> step) {
        if (this.upgradeSteps == null) {
            this.upgradeSteps = new ArrayList();
        }

        this.upgradeSteps.add(step);
        return this;
    }

    private boolean hasRowsOn(SQLiteDatabase database, String selection, String[] selectionArgs) {
        Cursor cursor = null;

        boolean found;
        try {
            // The cursor is closed before either result is returned.
            cursor = database.query(this.tableName, COLUMNS_ALL, selection, null, null, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                found = true;
                return found;
            }

            found = false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }

        }

        return found;
    }

    /**
     * selection must be a complete condition with literal values, because no arguments are
     * supplied.
     */
    protected final boolean hasRows(String selection) {
        SQLiteDatabase db = this.getDatabase();
        return this.hasRowsOn(db, selection, (String[]) null);
    }

    /**
     * Returns the number of rows changed, or 0 when the update throws or no connection is
     * available.
     */
    public final int update2(ContentValues values, String where, String[] selectionArgs) {
        int count = 0;

        try {
            SQLiteDatabase db = this.getDatabase();
            count = db.update(this.tableName, values, where, selectionArgs);
        } catch (Exception e) {
            ;
        }

        return count;
    }

    /**
     * Joins args question marks with commas, so 3 gives ?,?,?. Any count below 2 still yields a
     * single ?.
     */
    private static String placeholders(int args) {
        StringBuilder builder = new StringBuilder();
        builder.append('?');

        for (int i = 1; i < args; ++i) {
            builder.append(",?");
        }

        return builder.toString();
    }

    /**
     * For ("_id", 3) this returns _id IN (?,?,?), to be paired with three selection arguments.
     */
    public static String inPlaceholders(String columnName, int count) {
        StringBuilder builder = new StringBuilder(columnName);
        builder.append(" IN (");
        builder.append(placeholders(count)).append(')');
        return builder.toString();
    }

    public static String inIntList(String column, boolean in, int... is) {
        StringBuilder builder = new StringBuilder(column);
        builder.append(in ? " in (" : " not in (");
        // first becomes true once the first value is written, so every later value gets a leading
        // comma. For example, inIntList("type", false, 1, 2) gives type not in (1,2). An empty
        // array gives empty brackets.
        boolean first = false;
        int[] values = is;
        int length = is.length;

        for (int i = 0; i < length; ++i) {
            Integer value = values[i];
            if (first) {
                builder.append(",");
            } else {
                first = true;
            }

            builder.append(value.toString());
        }

        builder.append(")");
        return builder.toString();
    }

    public static String inLongList(String column, long... values) {
        // Always builds an in clause; the three-argument form can build not in.
        return inLongList(column, true, values);
    }

    public static String inLongList(String column, boolean in, long... values) {
        StringBuilder builder = new StringBuilder(column);
        builder.append(in ? " in (" : " not in (");
        // Same layout as inIntList for long values: inLongList("_id", true, 5L, 9L) gives _id in
        // (5,9).
        boolean first = false;
        long[] items = values;
        int length = values.length;

        for (int i = 0; i < length; ++i) {
            Long value = items[i];
            if (first) {
                builder.append(",");
            } else {
                first = true;
            }

            builder.append(value.toString());
        }

        builder.append(")");
        return builder.toString();
    }

    public static String inStrings(String key, String... values) {
        return inStringsQuoted(key, values);
    }

    public static String inStringsQuoted(String column, String... values) {
        boolean first = false;
        StringBuilder builder = new StringBuilder(column);
        builder.append(" in (");
        String[] items = values;
        int length = values.length;

        for (int i = 0; i < length; ++i) {
            String value = items[i];
            if (first) {
                builder.append(",");
            } else {
                first = true;
            }

            // Wraps each value in single quotes with inner quotes doubled, so O'Neil becomes
            // 'O''Neil'. A null value becomes the text 'null', not SQL NULL.
            builder.append("'" + String.valueOf(value).replace("'", "''") + "'");
        }

        builder.append(")");
        return builder.toString();
    }

    public static String inIterable(String column, Iterable<?> values) {
        return inIterableFlag(column, true, values);
    }

    // flag true builds "in", false builds "not in"
    public static String inIterableFlag(String column, boolean flag, Iterable<?> values) {
        StringBuilder builder = new StringBuilder(column);
        builder.append(flag ? " in (" : " not in (");
        boolean first = false;
        Iterator iterator = values.iterator();

        while(iterator.hasNext()) {
            Object value = iterator.next();
            if(first) {
                builder.append(",");
            } else {
                first = true;
            }

            // Every element is quoted through String.valueOf, so numbers are written as text: [1,
            // 2] gives col in ('1','2').
            builder.append("'" + String.valueOf(value).replace("'", "''") + "'");
        }

        builder.append(")");
        return builder.toString();
    }

    //判断某一Talbe 的列是否存在
    public static boolean columnExists(SQLiteDatabase database, String table, String columnName) {
        boolean exists = false;
        Cursor cursor = null;

        try {
            // LIMIT 0 returns no rows, but the cursor still carries the column names, so
            // getColumnIndex can be checked without reading data. The table name is pasted in
            // unquoted. A missing table or any other error leaves the result false.
            cursor = database.rawQuery("SELECT * FROM " + table + " LIMIT 0", null);
            if(cursor != null) {
                if(cursor.getColumnIndex(columnName) != -1) {
                    exists = true;
                }
            }
        } catch (Exception e) {
            ;
        } finally {
            if(cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return exists;
    }

    public static boolean tableExists(SQLiteDatabase db, String table) {
        boolean exists = false;
        Cursor cursor = null;

        try {
            // Binds the name as an argument and treats any matching sqlite_master row as
            // existence. Errors also give false.
            cursor = db.rawQuery("select DISTINCT tbl_name from sqlite_master where tbl_name = ?", new String[]{table});
            if(cursor != null) {
                if(cursor.getCount() > 0) {
                    exists = true;
                }
            }
        } catch (Exception e) {
            ;
        } finally {
            if(cursor != null && !cursor.isClosed()) {
                cursor.close();
            }

        }

        return exists;
    }
}
