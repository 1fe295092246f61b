/*
 * Stores MMS message records in the mms table, mapping each column to a MediaRecord field.
 * toContentValues writes a record and readMessage reads it back, reached through both readRow and
 * fromCursor. The two methods are paired column by column, so a column added to getColumns needs
 * an entry in both. A few columns feed the same field, and _size is adjusted when it is read.
 */
package com.drarivik.kbackup.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.drarivik.kbackup.backup.CloudItem;
import com.drarivik.kbackup.backup.MediaRecord;
import com.drarivik.kbackup.database2.BackupSchema;

import java.util.HashMap;
import java.util.Map;

public class MmsTable extends BaseTable {

    private static MmsTable instance = null;

    /**
     * Builds one MediaRecord from the cursor's current row. Any exception stops reading at that
     * point and is swallowed, so the partly filled record is returned, never null.
     */
    private static MediaRecord readMessage(Cursor cursor) {
        MediaRecord record = new MediaRecord();
        try {
            // msg_box is passed to setName6 here, while toContentValues fills msg_box from
            // getName.
            record.setName6(cursor.getString(cursor.getColumnIndex("msg_box")));
            record.setPath(cursor.getString(cursor.getColumnIndex("read")));
            record.setOwner(cursor.getString(cursor.getColumnIndex("sub")));
            record.setMode(cursor.getString(cursor.getColumnIndex("ct_l")));
            record.setTime(cursor.getString(cursor.getColumnIndex("ct_t")));
            record.setNote(cursor.getString(cursor.getColumnIndex("m_cls")));
            record.setMime(cursor.getString(cursor.getColumnIndex("m_id")));
            record.setHash(cursor.getString(cursor.getColumnIndex("retr_txt")));
            record.setThumb(cursor.getString(cursor.getColumnIndex("resp_txt")));
            record.setTag(cursor.getString(cursor.getColumnIndex("tr_id")));
            // m_cls and ct_cls both go to setNote, and this later call wins. Both columns are
            // written from getNote, so they normally hold the same value.
            record.setNote(cursor.getString(cursor.getColumnIndex("ct_cls")));
            record.setLabel(cursor.getString(cursor.getColumnIndex("d_rpt")));
            record.setAuthor(cursor.getString(cursor.getColumnIndex("m_type")));
            record.setSource(cursor.getString(cursor.getColumnIndex("v")));
            record.setTarget(cursor.getString(cursor.getColumnIndex("pri")));
            record.setFormat(cursor.getString(cursor.getColumnIndex("rr")));
            record.setEncoding(cursor.getString(cursor.getColumnIndex("read_status")));
            record.setChecksum(cursor.getString(cursor.getColumnIndex("rpt_a")));
            record.setRegion(cursor.getString(cursor.getColumnIndex("retr_st")));
            record.setLocale(cursor.getString(cursor.getColumnIndex("st")));
            record.setDevice(cursor.getString(cursor.getColumnIndex("_date")));
            record.setModel(cursor.getString(cursor.getColumnIndex("d_tm")));
            record.setOs(cursor.getString(cursor.getColumnIndex("exp")));
            record.setCarrier(cursor.getString(cursor.getColumnIndex("m_size")));
            record.setLanguage(cursor.getString(cursor.getColumnIndex("sub_cs")));
            record.setCodec(cursor.getString(cursor.getColumnIndex("retr_txt_cs")));
            record.setAlias(cursor.getString(cursor.getColumnIndex("f_name")));
            record.setTitle(cursor.getString(cursor.getColumnIndex("f_address")));
            record.setCategory(cursor.getString(cursor.getColumnIndex("f_type")));
            record.setComment(cursor.getString(cursor.getColumnIndex("f_charset")));
            record.setRating(cursor.getString(cursor.getColumnIndex("t_name")));
            record.setKeywords(cursor.getString(cursor.getColumnIndex("t_address")));
            record.setRevision(cursor.getString(cursor.getColumnIndex("t_type")));
            record.setUuid(cursor.getString(cursor.getColumnIndex("t_charset")));
            //common field
            record.setKey(cursor.getString(cursor.getColumnIndex("key")));
            record.setState(cursor.getInt(cursor.getColumnIndex("location")));
            // This overwrites the key set from the key column just above. toContentValues writes
            // getKey into both key and _group, so the two normally agree.
            record.setKey(cursor.getString(cursor.getColumnIndex("_group")));
            // "_size" holds getSize(), the attachment size plus 512.
            record.setTimestamp(cursor.getLong(cursor.getColumnIndex("_size")) - 512L);
            record.setDone(cursor.getInt(cursor.getColumnIndex("backup_checked")));
            record.setProgress(cursor.getInt(cursor.getColumnIndex("backup_ignore")));
            record.setErrorCode(cursor.getInt(cursor.getColumnIndex("restore_checked")));
            record.setTotal(cursor.getInt(cursor.getColumnIndex("restore_ignore")));
            record.setFlags(cursor.getInt(cursor.getColumnIndex("_delete")));
        } catch (Exception e) {
        }
        // The record is created before the try, so a failed read still returns an object.
        return record;
    }

    /**
     * The item must be a MediaRecord, or the cast throws ClassCastException. Each put mirrors a
     * read in readMessage.
     */
    @Override
    protected final ContentValues toContentValues(CloudItem item) {
        MediaRecord object = (MediaRecord) item;
        ContentValues mmsValues = new ContentValues();
        mmsValues.put("msg_box", object.getName());

        mmsValues.put("read", object.getPath());
        mmsValues.put("sub", object.getOwner());
        mmsValues.put("ct_l", object.getMode());
        mmsValues.put("ct_t", object.getTime());
        // getNote fills both m_cls here and ct_cls below.
        mmsValues.put("m_cls", object.getNote());
        mmsValues.put("m_id", object.getMime());

        mmsValues.put("retr_txt", object.getHash());
        mmsValues.put("resp_txt", object.getThumb());
        mmsValues.put("tr_id", object.getTag());
        mmsValues.put("ct_cls", object.getNote());

        mmsValues.put("d_rpt", object.getLabel());
        mmsValues.put("m_type", object.getAuthor());
        mmsValues.put("v", object.getSource());

        mmsValues.put("pri", object.getTarget());
        mmsValues.put("rr", object.getFormat());
        mmsValues.put("read_status", object.getEncoding());
        mmsValues.put("rpt_a", object.getChecksum());
        mmsValues.put("retr_st", object.getRegion());
        mmsValues.put("st", object.getLocale());
        mmsValues.put("_date", object.getDevice());

        mmsValues.put("d_tm", object.getModel());
        mmsValues.put("exp", object.getOs());
        mmsValues.put("m_size", object.getCarrier());
        mmsValues.put("sub_cs", object.getLanguage());
        mmsValues.put("retr_txt_cs", object.getCodec());
        mmsValues.put("f_name", object.getAlias());
        mmsValues.put("f_address", object.getTitle());
        mmsValues.put("f_type", object.getCategory());
        mmsValues.put("f_charset", object.getComment());
        mmsValues.put("t_name", object.getRating());
        mmsValues.put("t_address", object.getKeywords());
        mmsValues.put("t_type", object.getRevision());
        mmsValues.put("t_charset", object.getUuid());
        //common field
        mmsValues.put("key", object.getKey());
        mmsValues.put("location", object.getState());
        // _group repeats the key, which is why readMessage can take the key from either column.
        mmsValues.put("_group", object.getKey());
        // getSize is stored raw; readMessage subtracts 512 from it to get the timestamp.
        mmsValues.put("_size", object.getSize());
        mmsValues.put("backup_ignore", object.getProgress());

        mmsValues.put("backup_checked", object.getDone());
        mmsValues.put("restore_ignore", object.getTotal());
        mmsValues.put("restore_checked", object.getErrorCode());
        mmsValues.put("_delete", object.getFlags());
        return mmsValues;
    }

    /**
     * Ignores columnIndex and reads the whole current row, the same as fromCursor.
     */
    @Override
    protected final Object readRow(Cursor cursor, int columnIndex) {
        return readMessage(cursor);
    }

    @Override
    protected final CloudItem fromCursor(Cursor cursor) {
        return readMessage(cursor);
    }

    /**
     * Binds the mms table to the shared BackupSchema instance.
     */
    public MmsTable(Context context) {
        super("mms", context, BackupSchema.getInstance());
    }

    /**
     * Maps each column name to its SQL type. key is the primary key, so each message key occupies
     * at most one row, and _size is the only column declared LONG. A HashMap keeps no order, so
     * nothing may depend on column position.
     */
    @Override
    protected final Map<String, String> getColumns() {
        Map<String, String> columns = new HashMap<String, String>();
        columns.put("msg_box", "TEXT");
        columns.put("read", "TEXT");
        columns.put("sub", "TEXT");
        columns.put("ct_l", "TEXT");
        columns.put("ct_t", "TEXT");
        columns.put("m_cls", "TEXT");
        columns.put("m_id", "TEXT");
        columns.put("retr_txt", "TEXT");
        columns.put("resp_txt", "TEXT");
        columns.put("tr_id", "TEXT");
        columns.put("ct_cls", "TEXT");
        columns.put("d_rpt", "TEXT");
        columns.put("m_type", "TEXT");
        columns.put("v", "TEXT");
        columns.put("pri", "TEXT");
        columns.put("rr", "TEXT");
        columns.put("read_status", "TEXT");
        columns.put("rpt_a", "TEXT");
        columns.put("retr_st", "TEXT");
        columns.put("st", "TEXT");
        columns.put("_date", "TEXT");
        columns.put("d_tm", "TEXT");
        columns.put("exp", "TEXT");
        columns.put("m_size", "TEXT");
        columns.put("sub_cs", "TEXT");
        columns.put("retr_txt_cs", "TEXT");
        columns.put("f_name", "TEXT");
        columns.put("f_address", "TEXT");
        columns.put("f_type", "TEXT");
        columns.put("f_charset", "TEXT");
        columns.put("t_name", "TEXT");
        columns.put("t_address", "TEXT");
        columns.put("t_type", "TEXT");
        columns.put("t_charset", "TEXT");
        //common field
        columns.put("key", "TEXT PRIMARY KEY");
        columns.put("location", "INT");
        columns.put("_group", "TEXT");
        columns.put("_size", "LONG");
        columns.put("backup_ignore", "INT");
        columns.put("backup_checked", "INT");
        columns.put("restore_ignore", "INT");
        columns.put("restore_checked", "INT");
        columns.put("_delete", "INT");

        return columns;
    }

    @Override
    public final boolean usesSqlSum() {
        return true;
    }

    @Override
    public final long getTables() {
        return 512L;
    }

}
