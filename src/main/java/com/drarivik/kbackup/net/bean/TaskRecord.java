/*
 * Plain holder that pairs a file's MD5 string with an integer task id; both fields start at the
 * Java defaults and are set without any checks.
 */
package com.drarivik.kbackup.net.bean;

/**
 * 任务记录实体. <br/>
 * <br/>
 */
public final class TaskRecord {
    /**
     * 文件MD5.
     */
    private String md5;
    /**
     * 任务ID.
     */
    private int taskId;

	public final String getMd5() {
        return md5;
    }

	public final void setMd5(String md5) {
        this.md5 = md5;
    }

	public final int getTaskId() {
        return taskId;
    }

	public final void setTaskId(int taskId) {
        this.taskId = taskId;
    }
}
