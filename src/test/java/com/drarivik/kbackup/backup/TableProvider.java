package com.drarivik.kbackup.backup;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import org.robolectric.Robolectric;

import java.util.ArrayList;

/**
 * A system provider (contacts, sms, call_log) as the app reads it: each first path segment of a
 * uri names a table in Robolectric's SQLite ('-' read as '_'), and a uri without a path uses the
 * default table. As a system provider does, a refused insert throws and a batch is applied whole or
 * not at all.
 */
public class TableProvider extends ContentProvider {
    final SQLiteDatabase db = SQLiteDatabase.create(null);
    private String defaultTable;

    /** Registers the provider under the authority and creates its tables. */
    static TableProvider register(String authority, String defaultTable, String... createSql) {
        TableProvider provider = Robolectric.buildContentProvider(TableProvider.class).create(authority).get();
        provider.defaultTable = defaultTable;
        for (String sql : createSql) {
            provider.db.execSQL(sql);
        }
        return provider;
    }

    void add(String table, Object... columnsAndValues) {
        ContentValues values = new ContentValues();
        for (int i = 0; i < columnsAndValues.length; i += 2) {
            values.put((String) columnsAndValues[i], String.valueOf(columnsAndValues[i + 1]));
        }
        db.insert(table, null, values);
    }

    private String table(Uri uri) {
        return uri.getPathSegments().isEmpty() ? defaultTable : uri.getPathSegments().get(0).replace('-', '_');
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        return db.query(table(uri), projection, selection, args, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return ContentUris.withAppendedId(uri, db.insertOrThrow(table(uri), null, values));
    }

    @Override
    public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations)
            throws OperationApplicationException {
        db.beginTransaction();
        try {
            ContentProviderResult[] results = super.applyBatch(operations);
            db.setTransactionSuccessful();
            return results;
        } finally {
            db.endTransaction();
        }
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return db.update(table(uri), values, selection, args);
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return db.delete(table(uri), selection, args);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
