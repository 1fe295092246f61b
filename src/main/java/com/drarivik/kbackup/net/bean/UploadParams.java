package com.drarivik.kbackup.net.bean;

import java.util.Map;

/**
 * 上传文件的参数. <br/>
 * <br/>
 */
public final class UploadParams extends KeyedItem {

    private String uploadKey;

    private long size;

    private String md5;

    private String md5Slice;

    private String filePath;

    private Map<String, String> metadata;

    /**
     * 构造函数.
     *
     * @param key
     *            任务id, 上传时作为 tid
     * @param uploadKey
     *            文件在云端的key
     * @param size
     *            文件大小
     * @param md5
     *            整个文件的md5
     * @param md5Slice
     *            按分片快速计算的md5
     * @param filePath
     *            待上传文件的local path
     * @param metadata
     *            随文件保存的描述信息
     */
    public UploadParams(String key, String uploadKey, long size, String md5, String md5Slice,
            String filePath, Map<String, String> metadata) {
        super(key);
        this.uploadKey = uploadKey;
        this.size = size;
        this.md5 = md5;
        this.md5Slice = md5Slice;
        this.filePath = filePath;
        this.metadata = metadata;
    }

	public final String getUploadKey() {
        return uploadKey;
    }

	public final long getSize() {
        return size;
    }

	public final String getMd5() {
        return md5;
    }

	public final String getMd5Slice() {
        return md5Slice;
    }

	public final String getFilePath() {
        return filePath;
    }

	public final Map<String, String> getMetadata() {
        return metadata;
    }
}
