/*
 * Carries one backup file's metadata between splitting, persistence and transfer. It holds the
 * local path, size, whole-file md5, blocks from FileBlockSplitter, upload identifiers, encryption
 * settings, and a name and type. FileInfoDao stores and restores md5, size, type, name, encryption
 * key, encrypted md5, bucket key and upload id. Path, blocks, needUpload, needEncrypt and taskId
 * are never persisted by it.
 */
package com.drarivik.kbackup.net.transfer;

import android.text.TextUtils;

import java.util.List;

/**
 * contain file info
 *
 */
public final class FileInfo {
    private String path;
    private String md5;
    private long size;
    private String bucketKey;

    private String uploadId;


    private boolean needUpload;
    private boolean needEncrypt;
    private String encryptKey;
    private String md5Encrypt;

    /**
     * Null until setBlocks; FileBlockSplitter leaves it null when reading the file fails.
     */
    private List<BlockInfo> blocks;
    private int taskId;

    private String name;
    private int type;

    @Override
    public final String toString() {
        // Lists the scalar fields, then each block as url, md5, offset and size ended by a
        // semicolon. The name comes through getName, so printing can shorten the stored name.
        StringBuilder sBuilder = new StringBuilder();
        sBuilder.append("{").append("type=").append(this.type).append(",")
                .append("size=").append(this.size).append(",").append("md5=")
                .append(this.md5).append(",").append("path=").append(this.path)
                .append(",").append("name=").append(getName()).append(",")
                .append("needUpload=").append(this.needUpload).append(",")
                .append("needEncrypt=").append(this.needEncrypt).append(",")
                .append("bucketKey=").append(this.bucketKey).append(",")
                .append("encryptKey=").append(this.encryptKey).append(",")
                .append("md5Encrypt=").append(this.md5Encrypt).append(",")
                .append("taskID=").append(this.taskId).append(",")
                .append("uploadID=").append(this.uploadId).append(",");

        sBuilder.append("[");
        if (this.blocks != null) {
            for (BlockInfo block : blocks) {
                sBuilder.append("url=").append(block.getUrl())
                .append(",").append("md5=").append(block.getMd5())
                .append(",").append("offset=").append(block.getOffset())
                .append(",").append("size=").append(block.getSize())
                .append(";");
            }
        }

        sBuilder.append("]").append("}");
        return sBuilder.toString();
    }

    public final int getTaskId() {
        return taskId;
    }

    public final void setTaskId(int taskId) {
        this.taskId = taskId;
    }

    public final String getMd5Encrypt() {
        return md5Encrypt;
    }

    public final void setMd5Encrypt(String md5Encrypt) {
        this.md5Encrypt = md5Encrypt;
    }

    public final String getBucketKey() {
        return this.bucketKey;
    }

    public final void setBucketKey(String bucketKey) {
        this.bucketKey = bucketKey;
    }

    public final String getEncryptKey() {
        return this.encryptKey;
    }

    public final void setEncryptKey(String encryptKey) {
        this.encryptKey = encryptKey;
    }

    public final boolean isNeedEncrypt() {
        return this.needEncrypt;
    }

    public final void setNeedEncrypt(boolean needEncrypt) {
        this.needEncrypt = needEncrypt;
    }

    public final String getPath() {
        return this.path;
    }

    public final void setPath(String path) {
        this.path = path;
    }

    public final String getMd5() {
        return this.md5;
    }

    public final void setMd5(String md5) {
        this.md5 = md5;
    }

    public final long getSize() {
        return this.size;
    }

    public final void setSize(long size) {
        this.size = size;
    }

    public final boolean isNeedUpload() {
        return this.needUpload;
    }

    public final void setNeedUpload(boolean needUpload) {
        this.needUpload = needUpload;
    }

    public final String getUploadId() {
        return this.uploadId;
    }

    public final void setUploadId(String uploadId) {
        this.uploadId = uploadId;
    }

    public final List<BlockInfo> getBlocks() {
        return this.blocks;
    }

    public final void setBlocks(List<BlockInfo> blocks) {
        this.blocks = blocks;
    }

    /**
     * An empty or null name reads as an empty string, and FileInfoDao stores names through this
     * getter.
     */
    public final String getName() {
        if (TextUtils.isEmpty(name)) {
            return "";
        }

        // Only names of 256 or more characters are cut, and the field itself is overwritten with
        // the first 254. A 300-character name becomes 254 characters; one of exactly 255 is kept.
        if (255 < name.length()) {
            name = name.substring(0, 254);
        }
        return this.name;
    }

    public final void setName(String name) {
        this.name = name;
    }

    public final int getType() {
        return this.type;
    }

    public final void setType(int type) {
        this.type = type;
    }
}
