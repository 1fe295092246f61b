/*
 * Plain holder for one task's summed sizes and row count, filled by SubTaskDao.getTotals.
 */
package com.drarivik.kbackup.database;

public final class TaskSizeSummary {

    public long totalSize;
    public long processedSize;
    public int count;

}
