/*
 * Maps rows of the mms_part table to MediaEntry objects and back for BaseTable. getColumns
 * supplies the schema, readMmsPart fills an entry from the current cursor row for both fromCursor
 * and readRow, and toContentValues builds the values written for an entry. The read and write
 * paths pair most columns with the same MediaEntry property, so changing one mapping means
 * changing the other to match. findByPduKey returns every part that shares one pdu_key.
 */
package com.drarivik.kbackup.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;

import com.drarivik.kbackup.backup.CloudItem;
import com.drarivik.kbackup.backup.MediaEntry;
import com.drarivik.kbackup.database2.BackupSchema;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 彩信部件数据库访问
 */
public class MmsPartDao extends BaseTable {
    
    private static MmsPartDao instance = null;
    
    public MmsPartDao(Context context) {
        super("mms_part", context, BackupSchema.getInstance());
    }

    @Override
    protected final Map<String, String> getColumns() {
        Map<String, String> columnMap = new HashMap<String, String>() ;
        columnMap.put("pdu_key", "TEXT");
        columnMap.put("key", "TEXT PRIMARY KEY");
        columnMap.put("chset", "TEXT");
        columnMap.put("cd", "TEXT");
        columnMap.put("cid", "TEXT");
        columnMap.put("cl", "TEXT");
        columnMap.put("ct", "TEXT");
        columnMap.put("fn", "TEXT");
        columnMap.put("_name", "TEXT");
        columnMap.put("_text", "TEXT");
        columnMap.put("_type", "TEXT");
        columnMap.put("location", "INT");
        columnMap.put("backup_ignore", "INT");
        columnMap.put("backup_checked", "INT");
        columnMap.put("restore_ignore", "INT");
        columnMap.put("restore_checked", "INT");
        columnMap.put("_delete", "INT");
        return columnMap;
    }

    @Override
    protected final CloudItem fromCursor(Cursor cursor) {
        return readMmsPart(cursor);
    }
    
    /**
     * Each column is looked up by name, so the cursor's column order does not matter. If any read
     * throws, the catch keeps the fields already set and still returns the partly filled entry.
     */
    private static MediaEntry readMmsPart(Cursor cursor) {
        MediaEntry mme = new MediaEntry();
        try {
            mme.setPduKey(cursor.getString(cursor.getColumnIndex("pdu_key")));
            mme.setName(cursor.getString(cursor.getColumnIndex("key")));
            mme.setPath(cursor.getString(cursor.getColumnIndex("chset")));
            mme.setOwner(cursor.getString(cursor.getColumnIndex("cd")));
            mme.setMode(cursor.getString(cursor.getColumnIndex("cid")));
            mme.setTime(cursor.getString(cursor.getColumnIndex("cl")));
            mme.setSize(cursor.getString(cursor.getColumnIndex("ct")));
            mme.setMime(cursor.getString(cursor.getColumnIndex("fn")));
            mme.setHash(cursor.getString(cursor.getColumnIndex("_name")));
            mme.setThumb(cursor.getString(cursor.getColumnIndex("_text")));
            mme.setTag(cursor.getString(cursor.getColumnIndex("_type")));
            mme.setState(cursor.getInt(cursor.getColumnIndex("location")));
            // The flag columns use the same pairing as toContentValues: backup_checked with Done,
            // backup_ignore with Progress, restore_checked with ErrorCode and restore_ignore with
            // Total.
            mme.setDone(cursor.getInt(cursor.getColumnIndex("backup_checked")));
            mme.setProgress(cursor.getInt(cursor.getColumnIndex("backup_ignore")));
            mme.setErrorCode(cursor.getInt(cursor.getColumnIndex("restore_checked")));
            mme.setTotal(cursor.getInt(cursor.getColumnIndex("restore_ignore")));
            mme.setFlags(cursor.getInt(cursor.getColumnIndex("_delete")));
        } catch(Exception e) {
        }
        return mme;
    }

    @Override
    protected final ContentValues toContentValues(CloudItem item) {
        // Any CloudItem that is not a MediaEntry makes this cast throw ClassCastException.
        MediaEntry mme = (MediaEntry)item;
        ContentValues cv = new ContentValues();
        cv.put("pdu_key", mme.getPduKey());
        cv.put("key", mme.getKey());
        cv.put("chset", mme.getPath());
        cv.put("cd", mme.getOwner());
        cv.put("cid", mme.getMode());
        cv.put("cl", mme.getTime());
        cv.put("ct", mme.getSizeText());
        cv.put("fn", mme.getMime());
        cv.put("_name", mme.getHash());
        cv.put("_text", mme.getThumb());
        cv.put("_type", mme.getTag());
        cv.put("location", mme.getState());
        cv.put("backup_ignore", mme.getProgress());
        cv.put("backup_checked", mme.getDone());
        cv.put("restore_ignore", mme.getTotal());
        cv.put("restore_checked", mme.getErrorCode());
        cv.put("_delete", mme.getFlags());
        return cv;
    }
    
    /**
     * sqlEscapeString wraps the value in single quotes and doubles any inner quote, so a'b becomes
     * 'a''b'. String.valueOf turns a null key into the text null, which matches only rows that
     * store that literal string.
     */
    public final List<MediaEntry> findByPduKey(String str) {
        return super.queryList(null, "pdu_key = " + DatabaseUtils.sqlEscapeString(String.valueOf(str)), null, null);
    }

    @Override
    protected final Object readRow(Cursor cursor, int i) {
        // The row position is ignored, so this builds the same entry fromCursor would.
        return readMmsPart(cursor);
    }
}
