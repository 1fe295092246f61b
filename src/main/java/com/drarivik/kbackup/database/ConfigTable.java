/*
 * Keeps string settings in a configs table, one row per user name, type and key, each holding a
 * value. Rows travel through the Message2 model: subject carries user_name, sender carries type,
 * body carries key, replyTo carries value and timestamp carries the _id, so toContentValues and
 * readRow must keep that pairing in step. putValue and getValue both go through findConfig, which
 * builds its WHERE text by hand with escape, so putValue updates a matching row by its _id instead
 * of adding a second one.
 */
package com.drarivik.kbackup.database;

import android.content.Context;

import com.drarivik.kbackup.database2.BackupSchema;
import com.drarivik.kbackup.database2.BaseDao;

import java.util.List;

public class ConfigTable extends BaseDao {
    /**
     * Shared instance created on the first getInstance call; later calls return it and ignore
     * their context argument.
     */
    private static com.drarivik.kbackup.database.ConfigTable instance;

    @Override
    protected final java.util.Map<java.lang.String, java.lang.String> getColumns() {
        // Maps each column name to its SQL type; _id is the integer primary key that putValue
        // later uses to address a row for update.
        java.util.Map<java.lang.String, java.lang.String> map = new java.util.HashMap();
        map.put(android.provider.BaseColumns._ID, "INTEGER PRIMARY KEY");
        map.put("user_name", "TEXT");
        map.put("type", "TEXT");
        map.put("key", "TEXT");
        map.put("value", "TEXT");
        return map;
    }

    private static android.content.ContentValues toContentValues(
            final com.drarivik.kbackup.model.Message2 message) {
        // Capacity 4 matches the four columns put below; _id is left out, so an insert lets SQLite
        // assign it and an update keeps it.
        android.content.ContentValues ret = new android.content.ContentValues(4);
        ret.put("user_name", message.getSubject());
        ret.put("type", message.getSender());
        ret.put("key", message.getBody());
        ret.put("value", message.getReplyTo());
        return ret;
    }

    public static ConfigTable getInstance(final Context context) {
        if (ConfigTable.instance == null) {
            ConfigTable.instance = new ConfigTable(context);
        }
        return ConfigTable.instance;
    }

    // Doubles single quotes so a value can sit inside an SQL string literal.
    private static java.lang.String escape(final java.lang.String value) {
        return value == null ? null : value.replace("'", "''");
    }

    // Returns all key/value pairs stored for the given user and type.
    public final java.util.Map<java.lang.String, java.lang.String> getValuesByType(
            final java.lang.String userName, final java.lang.String type) {
        // User and type are quoted and escaped, so a user O'Neil becomes user_name='O''Neil'.
        StringBuffer sb = new StringBuffer();
        sb.append("user_name").append("='").append(escape(userName)).append("' AND ")
                .append("type").append("='").append(escape(type)).append("'");
        List<com.drarivik.kbackup.model.Message2> messages = queryList(COLUMNS_ALL,
                sb.toString(), null, null);

        // Keyed by the key column; if two rows share a key, the one read later replaces the
        // earlier.
        java.util.Map<String, String> ret = new java.util.HashMap<String, String>();
        for (com.drarivik.kbackup.model.Message2 message : messages) {
            ret.put(message.getBody(), message.getReplyTo());
        }
        return ret;
    }

    public final java.lang.String getValue(final java.lang.String userName,
            final java.lang.String type, final java.lang.String key) {
        com.drarivik.kbackup.model.Message2 message = findConfig(userName, type, key);
        // Returns null both when no row matches and when the stored value is null.
        if (message != null) {
            return message.getReplyTo();
        }
        return null;
    }

    public ConfigTable(final Context context) {
        // Binds this table to configs in the shared BackupSchema.
        super("configs", context, BackupSchema.getInstance());
    }

    private com.drarivik.kbackup.model.Message2 findConfig(final java.lang.String userName,
            final java.lang.String type, final java.lang.String key) {
        // For a non-null type this builds user_name='u' AND type='t' AND key='k'. The quote that
        // opens each value is closed right after the escaped value is appended.
        StringBuffer sb = new StringBuffer();
        sb.append("user_name");
        sb.append("='");
        sb.append(escape(userName));
        // A null type must use IS NULL, because type='...' never matches a NULL column in SQL.
        if (type == null) {
            sb.append("' AND ");
            sb.append("type");
            sb.append(" IS NULL ");
        } else {
            sb.append("' AND ");
            sb.append("type");
            sb.append("='");
            sb.append(escape(type));
            sb.append("'");
        }
        // The key clause starts with AND because both branches above leave the type clause closed.
        sb.append(" AND ").append("key").append("='").append(escape(key)).append("'");
        // Only the first matching row is used by getValue and putValue.
        return (com.drarivik.kbackup.model.Message2) queryFirst(COLUMNS_ALL, sb.toString(), null);
    }

    @Override
    protected final java.lang.Object readRow(final android.database.Cursor cursor,
            final int index) {
        com.drarivik.kbackup.model.Message2 ret = new com.drarivik.kbackup.model.Message2();
        // The row id is kept in timestamp; putValue reads it back to build its _id= update clause.
        ret.setTimestamp(cursor.getLong(cursor.getColumnIndex(android.provider.BaseColumns._ID)));
        ret.setSubject(cursor.getString(cursor.getColumnIndex("user_name")));
        ret.setSender(cursor.getString(cursor.getColumnIndex("type")));
        ret.setBody(cursor.getString(cursor.getColumnIndex("key")));
        ret.setReplyTo(cursor.getString(cursor.getColumnIndex("value")));
        return ret;
    }

    // Inserts a new row, or updates the value of the existing row with the same user, type and key.
    public final void putValue(final java.lang.String userName, final java.lang.String type,
            final java.lang.String key, final java.lang.String value) {
        com.drarivik.kbackup.model.Message2 message = findConfig(userName, type, key);
        // Insert path: all four fields are set, so toContentValues writes user, type, key and
        // value.
        if (message == null) {
            message = new com.drarivik.kbackup.model.Message2();
            message.setBody(key);
            message.setSender(type);
            message.setSubject(userName);
            message.setReplyTo(value);
            insert2(toContentValues(message));
        } else {
            // Update path keeps user, type and key from the found row, replaces only the value,
            // then targets that row by its _id.
            message.setReplyTo(value);
            update2(toContentValues(message),
                    "_id=" + message.getTimestamp(), null);
        }
    }

}
