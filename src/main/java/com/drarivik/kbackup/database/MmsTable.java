package com.drarivik.kbackup.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.drarivik.kbackup.backup.CloudItem;
import com.drarivik.kbackup.backup.MediaRecord;
import com.drarivik.kbackup.database2.BackupSchema;

import java.util.HashMap;
import java.util.Map;

/**
 * Stores MMS messages in the mms table, one row per key. All message fields are TEXT and handled
 * as strings. Only location, size and the flag columns are numeric.
 */
public class MmsTable extends BaseTable {

    private static MmsTable instance = null;

    /**
     * Builds a message from the current cursor row and never returns null. Any exception, such as
     * a missing column, stops reading at that point. The fields set so far are kept, and the
     * record is still returned.
     */
    private static MediaRecord readMessage(Cursor cursor) {
        MediaRecord record = new MediaRecord();
        try {
            record.setMsgBox(cursor.getString(cursor.getColumnIndex("msg_box")));
            record.setRead(cursor.getString(cursor.getColumnIndex("read")));
            record.setSub(cursor.getString(cursor.getColumnIndex("sub")));
            record.setCtL(cursor.getString(cursor.getColumnIndex("ct_l")));
            record.setCtT(cursor.getString(cursor.getColumnIndex("ct_t")));
            record.setCtCls(cursor.getString(cursor.getColumnIndex("m_cls")));
            record.setMId(cursor.getString(cursor.getColumnIndex("m_id")));
            record.setRetrTxt(cursor.getString(cursor.getColumnIndex("retr_txt")));
            record.setRespTxt(cursor.getString(cursor.getColumnIndex("resp_txt")));
            record.setTrId(cursor.getString(cursor.getColumnIndex("tr_id")));
            record.setCtCls(cursor.getString(cursor.getColumnIndex("ct_cls")));
            record.setDRpt(cursor.getString(cursor.getColumnIndex("d_rpt")));
            record.setMType(cursor.getString(cursor.getColumnIndex("m_type")));
            record.setV(cursor.getString(cursor.getColumnIndex("v")));
            record.setPri(cursor.getString(cursor.getColumnIndex("pri")));
            record.setRr(cursor.getString(cursor.getColumnIndex("rr")));
            record.setReadStatus(cursor.getString(cursor.getColumnIndex("read_status")));
            record.setRptA(cursor.getString(cursor.getColumnIndex("rpt_a")));
            record.setRetrSt(cursor.getString(cursor.getColumnIndex("retr_st")));
            record.setSt(cursor.getString(cursor.getColumnIndex("st")));
            record.setDate(cursor.getString(cursor.getColumnIndex("_date")));
            record.setDTm(cursor.getString(cursor.getColumnIndex("d_tm")));
            record.setExp(cursor.getString(cursor.getColumnIndex("exp")));
            record.setMSize(cursor.getString(cursor.getColumnIndex("m_size")));
            record.setSubCs(cursor.getString(cursor.getColumnIndex("sub_cs")));
            record.setRetrTxtCs(cursor.getString(cursor.getColumnIndex("retr_txt_cs")));
            record.setFName(cursor.getString(cursor.getColumnIndex("f_name")));
            record.setFAddress(cursor.getString(cursor.getColumnIndex("f_address")));
            record.setFType(cursor.getString(cursor.getColumnIndex("f_type")));
            record.setFCharset(cursor.getString(cursor.getColumnIndex("f_charset")));
            record.setTName(cursor.getString(cursor.getColumnIndex("t_name")));
            record.setTAddress(cursor.getString(cursor.getColumnIndex("t_address")));
            record.setTType(cursor.getString(cursor.getColumnIndex("t_type")));
            record.setTCharset(cursor.getString(cursor.getColumnIndex("t_charset")));
            //common field
            record.setKey(cursor.getString(cursor.getColumnIndex("key")));
            record.setLocation(cursor.getInt(cursor.getColumnIndex("location")));
            record.setGroup(cursor.getString(cursor.getColumnIndex("_group")));
            // Size is read with getLong, unlike the string message fields above.
            record.setSize(cursor.getLong(cursor.getColumnIndex("_size")));
            record.setBackupChecked(cursor.getInt(cursor.getColumnIndex("backup_checked")));
            record.setBackupIgnore(cursor.getInt(cursor.getColumnIndex("backup_ignore")));
            record.setRestoreChecked(cursor.getInt(cursor.getColumnIndex("restore_checked")));
            record.setRestoreIgnore(cursor.getInt(cursor.getColumnIndex("restore_ignore")));
            record.setDeleteFlag(cursor.getInt(cursor.getColumnIndex("_delete")));
        } catch (Exception e) {
        }
        return record;
    }

    @Override
    protected final ContentValues toContentValues(CloudItem item) {
        // The item must be a MediaRecord, or a ClassCastException is thrown.
        MediaRecord object = (MediaRecord) item;
        ContentValues mmsValues = new ContentValues();
        mmsValues.put("msg_box", object.getMsgBox());

        mmsValues.put("read", object.getRead());
        mmsValues.put("sub", object.getSub());
        mmsValues.put("ct_l", object.getCtL());
        mmsValues.put("ct_t", object.getCtT());
        mmsValues.put("m_cls", object.getCtCls());
        mmsValues.put("m_id", object.getMId());

        mmsValues.put("retr_txt", object.getRetrTxt());
        mmsValues.put("resp_txt", object.getRespTxt());
        mmsValues.put("tr_id", object.getTrId());
        mmsValues.put("ct_cls", object.getCtCls());

        mmsValues.put("d_rpt", object.getDRpt());
        mmsValues.put("m_type", object.getMType());
        mmsValues.put("v", object.getV());

        mmsValues.put("pri", object.getPri());
        mmsValues.put("rr", object.getRr());
        mmsValues.put("read_status", object.getReadStatus());
        mmsValues.put("rpt_a", object.getRptA());
        mmsValues.put("retr_st", object.getRetrSt());
        mmsValues.put("st", object.getSt());
        mmsValues.put("_date", object.getDate());

        mmsValues.put("d_tm", object.getDTm());
        mmsValues.put("exp", object.getExp());
        mmsValues.put("m_size", object.getMSize());
        mmsValues.put("sub_cs", object.getSubCs());
        mmsValues.put("retr_txt_cs", object.getRetrTxtCs());
        mmsValues.put("f_name", object.getFName());
        mmsValues.put("f_address", object.getFAddress());
        mmsValues.put("f_type", object.getFType());
        mmsValues.put("f_charset", object.getFCharset());
        mmsValues.put("t_name", object.getTName());
        mmsValues.put("t_address", object.getTAddress());
        mmsValues.put("t_type", object.getTType());
        mmsValues.put("t_charset", object.getTCharset());
        //common field
        mmsValues.put("key", object.getKey());
        mmsValues.put("location", object.getLocation());
        mmsValues.put("_group", object.getGroup());
        mmsValues.put("_size", object.getSize());
        mmsValues.put("backup_ignore", object.getBackupIgnore());

        mmsValues.put("backup_checked", object.getBackupChecked());
        mmsValues.put("restore_ignore", object.getRestoreIgnore());
        mmsValues.put("restore_checked", object.getRestoreChecked());
        mmsValues.put("_delete", object.getDeleteFlag());
        return mmsValues;
    }

    @Override
    protected final Object readRow(Cursor cursor, int columnIndex) {
        // The column index is ignored. readRow and fromCursor both build the full record from the
        // whole row.
        return readMessage(cursor);
    }

    @Override
    protected final CloudItem fromCursor(Cursor cursor) {
        return readMessage(cursor);
    }

    public MmsTable(Context context) {
        super("mms", context, BackupSchema.getInstance());
    }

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
        // The date is stored as TEXT, so sorting or comparing it in SQL compares text: "9" sorts
        // after "10".
        columns.put("_date", "TEXT");
        columns.put("d_tm", "TEXT");
        columns.put("exp", "TEXT");
        // Message size is TEXT, separate from the numeric _size column below.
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
        // The declared type LONG contains no "INT", so SQLite gives this column NUMERIC affinity
        // instead of INTEGER. Whole numbers are still stored as integers and come back through
        // getLong.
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
