/*
 * Builds and sends the cmb_bvideo_taskresult event from a task result code, a moved flag and a
 * backup time. The setters return this so calls chain, as in new
 * VideoTaskResultStat().setTaskResult(1).setMoved(true).report(). report also writes the same
 * fields to the debug log and then resets them, so one object can be reused for the next task.
 */
package com.drarivik.kbackup.BmKInfoc;

import com.drarivik.common.kinfoc.InfocInitializer;
import com.drarivik.common.utils.Log.KLog;
import com.drarivik.common.utils.Log.KLog.KLogFeature;

import java.util.HashMap;
import java.util.Map;

public final class VideoTaskResultStat {
    private int taskResult;
    private boolean isMoved;
    private long backupTime;

    public final VideoTaskResultStat setTaskResult(int i) {
        this.taskResult = i;
        return this;
    }

    public final VideoTaskResultStat setMoved(boolean z) {
        this.isMoved = z;
        return this;
    }

    public final VideoTaskResultStat setBackupTime(long j) {
        this.backupTime = j;
        return this;
    }

    public VideoTaskResultStat() {
        reset();
    }

    private void reset() {
        this.taskResult = 0;
        this.isMoved = false;
        this.backupTime = 0L;
    }

    public final void report() {
        Map<String, String> hashMap = new HashMap<>();
        hashMap.put("taskresult", String.valueOf(this.taskResult));
        // Unlike the cloud stats, this flag is not inverted: a moved task is sent as 1.
        hashMap.put("is_moved", String.valueOf(this.isMoved ? 1 : 0));
        hashMap.put("backup_time", String.valueOf(this.backupTime));
        InfocInitializer.report(hashMap, "cmb_bvideo_taskresult", false);
        // Log the reported fields as key=value pairs joined by '&'
        StringBuilder stringBuilder = new StringBuilder();
        for (Map.Entry<String, String> entry : hashMap.entrySet()) {
            stringBuilder.append(entry.getKey()).append("=").append(entry.getValue()).append("&");
        }
        // Removes the trailing '&', so taskresult=1&is_moved=0& becomes taskresult=1&is_moved=0.
        // Pairs appear in HashMap iteration order, not in insertion order.
        if (stringBuilder.length() > 1) {
            stringBuilder.deleteCharAt(stringBuilder.length() - 1);
        }
        KLog.debug(KLogFeature.backup, "cmb_bvideo_taskresult : " + stringBuilder.toString());
        reset();
    }
}
