/*
 * Describes one file for DownloadManager2 to download. The md5 groups save paths that share one
 * task, and the size is cut into 5242880-byte blocks. The url is the single source for every
 * block, and the encrypt key is copied into the task. The task id is stored after creation and is
 * -1 when creation fails.
 */
package com.drarivik.kbackup.net.transfer;

/**
 * download info
 *
 */
public final class DownloadInfo {
    private int taskId;
    private String savePath;
    private String md5;
    private String url;
    private long size;
    private String encryptKey;

    @Override
    public final String toString() {
        // Puts every field, encryptKey included, into one brace-wrapped, comma-separated string.
        return "{" + "savePath=" + this.savePath + "," + "md5=" + this.md5
                + "," + "url=" + this.url + "," + "encryptKey="
                + this.encryptKey + "," + "size=" + this.size + "," + "taskID="
                + this.taskId + "}";
    }

    public final void setTaskId(int taskId) {
        this.taskId = taskId;
    }

    public final String getEncryptKey() {
        return this.encryptKey;
    }

    public final void setEncryptKey(String encryptKey) {
        this.encryptKey = encryptKey;
    }

    public final String getSavePath() {
        return this.savePath;
    }

    public final void setSavePath(String savePath) {
        this.savePath = savePath;
    }

    public final String getMd5() {
        return this.md5;
    }

    public final void setMd5(String md5) {
        this.md5 = md5;
    }

    public final String getUrl() {
        return this.url;
    }

    public final void setUrl(String url) {
        this.url = url;
    }

    public final long getSize() {
        return this.size;
    }

    public final void setSize(long size) {
        this.size = size;
    }
}
