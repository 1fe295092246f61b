/*
 * Stores the transfer state of each block in the blocklist table through BaseDao. getColumns
 * declares the columns, toContentValues flattens a BlockRecord for inserts and updates, and
 * readRow rebuilds a BlockRecord from a cursor row. Updates match one row by the pair of taskid
 * and block number, while the query and the delete select every block of one task. The two URL
 * slots of a record map to the url and url_ts columns in both directions.
 */
package com.drarivik.kbackup.net.d.task;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.drarivik.kbackup.database2.BackupSchema;
import com.drarivik.kbackup.database2.BaseDao;
import com.drarivik.kbackup.db.upgrade.BlockListUpgrade;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BlockDao extends BaseDao {
    /**
     * Binds the DAO to the blocklist table in the shared BackupSchema and registers
     * BlockListUpgrade as an upgrade step.
     */
    public BlockDao(Context context) {
        super("blocklist", context, BackupSchema.getInstance());
        addUpgradeStep(BlockListUpgrade.class);
    }

    protected final Map<String, String> getColumns() {
        Map<String, String> keyValue = new HashMap<String, String>();
        keyValue.put("taskid", "INT");
        keyValue.put("number", "INT");
        keyValue.put("fileoffset", "LONG");
        keyValue.put("filesize", "LONG");
        keyValue.put("transfersize", "LONG");
        keyValue.put("finish", "INT");
        keyValue.put("url", "TEXT");
        keyValue.put("url_ts", "TEXT");
        keyValue.put("type", "INT");
        keyValue.put("md5", "TEXT");
        return keyValue;
    }

    /**
     * The row index is unused; values come from the cursor's current position by column name. urls
     * always comes back as a two-element array of url then url_ts, and a slot is null where that
     * column holds SQL NULL.
     */
    protected final Object readRow(final Cursor cursor, final int row) {
        final BlockRecord record = new BlockRecord();
        record.taskId = cursor.getInt(cursor.getColumnIndex("taskid"));
        record.number = cursor.getInt(cursor.getColumnIndex("number"));
        record.fileOffset = cursor.getLong(cursor.getColumnIndex("fileoffset"));
        record.fileSize = cursor.getLong(cursor.getColumnIndex("filesize"));
        record.transferSize = cursor.getLong(cursor.getColumnIndex("transfersize"));
        record.finish = cursor.getInt(cursor.getColumnIndex("finish"));
        record.urls = new String[] {
            cursor.getString(cursor.getColumnIndex("url")),
            cursor.getString(cursor.getColumnIndex("url_ts")) };
        record.type = cursor.getInt(cursor.getColumnIndex("type"));
        record.md5 = cursor.getString(cursor.getColumnIndex("md5"));
        return record;
    }

    public final List<BlockRecord> queryByTaskId(int taskId) {
        // The integer is concatenated into the filter, so taskId 7 gives taskid=7 and no selection
        // arguments are needed.
        return this.queryList(null, "taskid=" + taskId, null, null);
    }

    /**
     * 添加备份块记录
     * 
     * @return  0:succeed; -1:failed
     */
    public final int insertBlock(BlockRecord block) {
        // Any result from insert2 other than -1 becomes 0, so the new row id is not passed on.
        return insert2(BlockDao.toContentValues(block)) ==
                -1 ? -1 : 0;
    }

    /**
     * 更新备份块记录
     * 
     * @return 0
     */
    public final int updateBlock(BlockRecord block) {
        String whereClause =
                (new StringBuilder("taskid = ")).append(block.taskId).append(" and ")
                        .append("number").append(" = ").append(block.number).toString();
        ContentValues values = toContentValues(block);
        values.put("taskid", block.taskId);
        // The result of update2 is not checked; 0 is returned whether or not a row matched.
        update2(values, whereClause, null);
        return 0;
    }

    /**
     *  更新block是否完成传输
     */
    public final void updateFinish(int taskId, int number, int finish) {
        String whereClause = (new StringBuilder("taskid = ")).append(taskId).append(" and ").append("number")
                .append(" = ").append(number)
                .toString();
        ContentValues values = new ContentValues();
        values.put("finish", finish);
        update2(values, whereClause, null);
    }

    /**
     * 更新该块已传输大小
     */
    public final void updateTransferSize(int taskId, int number, long transferSize) {
        String whereClause = (new StringBuilder("taskid = ")).append(taskId).append(" and ").append("number")
                .append(" = ").append(number)
                .toString();
        ContentValues values = new ContentValues();
        // Stores the block's transferred byte count, which BlockTask adds to the block offset to
        // choose where a ranged download resumes.
        values.put("transfersize", transferSize);
        update2(values, whereClause, null);
    }

    /**
     * 自动生成“键值对”
     * 
     * @param record
     *            BlockRecord结构体
     * @return ContentValues对象
     */
    private static ContentValues toContentValues(BlockRecord record) {
        ContentValues values = new ContentValues(6);
        values.put("taskid", record.taskId);
        values.put("number", record.number);
        values.put("fileoffset", record.fileOffset);
        values.put("filesize", record.fileSize);
        values.put("transfersize", record.transferSize);
        values.put("finish", record.finish);
        // A one-element urls array fills only url, and a two-element array fills url and url_ts. A
        // null array or any other length writes neither, so an update leaves the stored URLs
        // unchanged.
        if (null != record.urls) {
            if (1 == record.urls.length) {
                values.put("url", record.urls[0]);
            } else if (2 == record.urls.length) {
                values.put("url", record.urls[0]);
                values.put("url_ts", record.urls[1]);
            }
        }
        values.put("type", record.type);
        values.put("md5", record.md5);
        return values;
    }

    /**
     * 清除暂存信息
     * 
     * @param taskId
     *            任务ID
     * @return 0:succeed; -1:invalid taskId
     */
    public final int deleteByTaskId(int taskId) {
        // Zero and negative ids return -1 without touching the table; any positive id returns 0
        // even when no rows are deleted.
        if(taskId<=0){
        	return -1;
        }
        String whereClause = (new StringBuilder("taskid")).append(" = ").append(taskId).toString();
        deleteWhere(whereClause, null);
        return 0;
    }
}
