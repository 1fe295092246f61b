/*
 * Thin facade over the shared TaskHistoryDao that turns TaskHistoryItem objects into column values
 * and offers clearing, inserting, newest-first listing, counting and deletion by _id.
 */
package com.drarivik.kbackup.database;

import android.content.ContentValues;
import android.content.Context;

import com.drarivik.common.utils.Log.KLog;
import com.drarivik.kbackup.aidl.TaskHistoryItem;
import com.drarivik.kbackup.database2.BaseDao;
import com.drarivik.kbackup.utils.CollectionUtils;

import java.util.List;

public final class TaskHistoryDaoWrapper {

    private TaskHistoryDao dao;

    public TaskHistoryDaoWrapper(final Context context) {
        dao = TaskHistoryDao.getInstance(context);
    }

    public final void clearAll() {
        dao.deleteAll();
    }

    public final long insert(final TaskHistoryItem item) {
        ContentValues values = TaskHistoryDao.toContentValues(item);
        return dao.insert2(values);
    }

    public final List<TaskHistoryItem> getAll() {
        // Rows are sorted by the date column descending, and that column holds each item's done
        // size as written by toContentValues.
        return dao.queryListLimited(TaskHistoryDao.COLUMNS_ALL, null, null,
                "date DESC", null);
    }

    public final int count() {
        return dao.count2();
    }

    public final boolean deleteByIds(final List<Long> remoteKeys) {
        // Returns false for a null or empty list and also when the delete throws; in that case the
        // exception is logged rather than rethrown.
        boolean ret = false;
        if (!CollectionUtils.isCollectionEmpty(remoteKeys)) {
            try {
                final String whereClause1 = BaseDao.inIterable("_id", remoteKeys);
                dao.deleteWhere(whereClause1, (String[]) null);
                ret = true;
            } catch (Exception e) {
                KLog.error(KLog.KLogFeature.alone, "TaskHistoryDAOWrapper.deleteOnlyClient:" + e);
            }
        }
        return ret;
    }
}
