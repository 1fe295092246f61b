/*
 * Holds one taskmaps row: the row id, the file md5, the transfer task id and whether the link is
 * for an upload or a download.
 */
package com.drarivik.kbackup.net.transfer;

public final class TaskMapEntry {

    private int id;
    
    private String md5;
    
    private int taskId;
    
    /**
     * TaskMapDao stores true as type 1 and false as type 0.
     */
    private boolean isUpload;

    @Override
    public final String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("{");
        builder.append("id=").append(id);
        builder.append(",");
        builder.append("md5=").append(md5);
        builder.append(",");
        builder.append("taskID=").append(taskId);
        builder.append(",");
        builder.append("isUpload=").append(isUpload);
        builder.append("}");
        return builder.toString();
    }

    public final void setId(int id) {
        this.id = id;
    }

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

    public final boolean isUpload() {
        return isUpload;
    }

    public final void setUpload(boolean isUpload) {
        this.isUpload = isUpload;
    }
}
