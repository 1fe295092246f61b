/*
 * Plain mutable record of one mission's id, quota figures, completion and completion time, all
 * starting at zero; toString prints every field on one line in declaration order.
 */
package com.drarivik.kbackup.mission;

public final class MissionProgress {
    public int missionId = 0;        // 任务ID
    public long totalQuota = 0;      // 总空间
    public long addQuota = 0;        // 增加的空间
    public int complete = 0;         // 任务完成度
    public long completeTime = 0;

    @Override
    public final String toString() {
        return "{ id = " + missionId
                + ", totalQuota = " + totalQuota
                + ", addQuota = " + addQuota
                + ", complete = " + complete
                + ", completeTime = " + completeTime
                + " }";
    }

}
