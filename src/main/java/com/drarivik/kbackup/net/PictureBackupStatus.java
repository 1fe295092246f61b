package com.drarivik.kbackup.net;

import com.drarivik.kbackup.aidl.Picture;
import com.drarivik.kbackup.config.CloudParams;

/**
 * 图片上传状态类
 */
final class PictureBackupStatus {

    // Picture.
    Picture picture;

    // Status[0,1,2] -- 各位置的上传状态.
    int[] statuses = {3, 3, 3};

    // Result[0,1,2] -- UPLOADING ERROR CODE.
    int[] errorCodes = {0, 0, 0};

    // Ids[0,1,2] -- PICTURE SERVER ASSIGNED ID.
    int[] ids = {-1, -1, -1};

    /**
     * Set only by setStarted; nothing in this class resets it.
     */
    protected boolean started = false;
    
    // 开始时间
    long[] startTimes = {0, 0, 0};
    // 结束时间
    long[] endTimes = {0, 0, 0};

    PictureBackupStatus(Picture pic) {
        picture = pic;
    }

    /**
     * 比较两个对象是否相同
     * @param obj
     * @return
     */
    @Override
	public boolean equals(Object obj) {
		// Identity equality: two status objects for the same picture are never equal. hashCode
		// stays Object's, which is consistent with this.
		return (obj == this);
	}
    
    /**
     * 用于日志输出
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("status[ ");
        for (int st : statuses) {
            sb.append(st);
            sb.append(" , ");
        }
        sb.append(" ] id[ ");
        for (int ID : ids) {
            sb.append(ID);
            sb.append(" , ");
        }
        sb.append(" ] ");

        return sb.toString();
    }

    /**
     * id所在的position
     * @param id
     * @return
     */
    final int indexOfId(int id) {
        // -1 marks an unassigned slot, so it is never matched, even though empty slots hold -1.
        if (id != -1) {
            for (int i = 0; i < ids.length; i++) {
                if (ids[i] == id) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * 设置ID 和 状态
     * @param position
     * @param id
     */
    final void setStatusAndId(int position, int id) {
        // Only positions 0..2 with a real id are accepted; other input is ignored without error.
        if (position >= 0 && position <= 2 && id != -1) {
            statuses[position] = 1;
            ids[position] = id;
        }
    }

    /**
     * 图片状态判断
     * @return 是否  image准备完毕
     */
    final boolean isReady() {
        // Slot 0 must have an id. Slot 1 is required only when thumbnail upload is enabled in
        // CloudParams.
        return ids[0] != -1
                && (!CloudParams.getInstance().isPicThumbnailUpload() || ids[1] != -1);
    }

    /***
     * 图片上传状态. 是否  还有图片等待上传
     * @return
     */
    final boolean hasPendingTask() {
        // A slot is pending when it has no error code and status 1 or 2; the initial status 3
        // never counts.
        if (isReady()) {
            for (int i = 0; i < ids.length; i++) {
                if (errorCodes[i] == 0
                        && (statuses[i] == 1
                                || statuses[i] == 2)) {
                    // exist running task.
                    return true;
                }
            }
        }

        // not ready or no pending task.
        return false;
    }

    final boolean isStarted() {
        return started;
    }

    final void setStarted() {
        started = true;
    }
}
