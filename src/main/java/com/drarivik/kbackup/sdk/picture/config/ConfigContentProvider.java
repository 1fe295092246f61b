/*
 * Exposes the user's preference store through ContentProvider calls. insert reads a typed value
 * and returns it as the last path segment of a Uri, while update writes a typed value. Each
 * request's ContentValues carries a type code (1 boolean, 2 int, 3 long, 4 string), a key and a
 * value. query, getType and delete do nothing.
 */
package com.drarivik.kbackup.sdk.picture.config;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.drarivik.kbackup.config.PrefStore;
import com.drarivik.kbackup.net.UserInfo;

public class ConfigContentProvider extends ContentProvider {
    private Context context;
    private static boolean initialized = false;
    private static String typeKey = "type";
    private static String keyColumn = "key";
    private static String valueColumn = "value";

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    // Reads the value for the given key (the supplied value is the default) and returns it in the Uri
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        PrefStore store = UserInfo.getInstance(context).getPrefs();
        // If no preference store is available, insert returns null instead of a Uri.
        if (store == null) {
            return null;
        }
        // result starts empty so the looked-up value is appended as text. An unknown type code
        // leaves it empty, and the Uri then ends at the slash.
        String result = "";
        // The type entry is required, because getAsInteger returns null when it is missing and
        // unboxing that value throws.
        int type = values.getAsInteger(typeKey).intValue();
        if (type == 1) {
            result = result + store.getBoolean(values.getAsString(keyColumn), ((Boolean) values.getAsBoolean(valueColumn)).booleanValue());
        } else if (type == 4) {
            result = result + store.getString(values.getAsString(keyColumn), values.getAsString(valueColumn));
        } else if (type == 2) {
            result = result + store.getInt(values.getAsString(keyColumn), values.getAsInteger(valueColumn).intValue());
        } else if (type == 3) {
            result = result + store.getLong(values.getAsString(keyColumn), values.getAsLong(valueColumn).longValue());
        }
        return Uri.parse("content://com.drarivik.kbackup.provider.config/" + result);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        PrefStore store = UserInfo.getInstance(context).getPrefs();
        if (store == null) {
            return 0;
        }
        // Uses the same type codes as insert, and the value entry must match the type; for
        // example, type 3 needs a long.
        int type = values.getAsInteger(typeKey).intValue();
        if (type == 1) {
            store.putBoolean(values.getAsString(keyColumn), ((Boolean) values.getAsBoolean(valueColumn)).booleanValue());
        } else if (type == 4) {
            store.putString(values.getAsString(keyColumn), values.getAsString(valueColumn));
        } else if (type == 2) {
            store.putInt(values.getAsString(keyColumn), values.getAsInteger(valueColumn).intValue());
        } else if (type == 3) {
            store.putLong(values.getAsString(keyColumn), values.getAsLong(valueColumn).longValue());
        }
        // Reports one row changed whenever a store exists, even if the type code matched no branch
        // and nothing was written.
        return 1;
    }
}
