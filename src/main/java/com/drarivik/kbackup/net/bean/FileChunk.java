package com.drarivik.kbackup.net.bean;

/**
 * 文件块. <br/>
 * <br/>
 */
public final class FileChunk {

	/**
	 * 文件名. <br/>
	 */
    private String fileName;

	/**
	 * 文件分块偏移量. <br/>
	 */
    private long offset;

	/**
	 * 文件分块存储目录. <br/>
	 */
    private String filePath;

	/**
	 * 文件块大小. <br/>
	 */
    private long length;

	/**
	 * 块状态. <br/>
	 */
    private int state;

	/**
	 * 上传地址. <br/>
	 */
    private String uploadUrl;

    /**
     * 获取文件块文件名.
     * @return 文件块文件名
     */
	public final String getFileName() {
        // Plain holder: every setter stores its value unchecked, so null names and paths and
        // negative offsets or lengths pass through.
        return fileName;
    }

    /**
     * 设置文件块文件名.
     * @param fileName 文件块文件名
     */
	public final void setFileName(String fileName) {
        this.fileName = fileName;
    }

    /**
     * 获取文件块文件偏移量.
     * @return 文件块文件偏移量
     */
	public final long getOffset() {
        // Offset and length both read 0 until their setters are called.
        return offset;
    }

    /**
     * 设置文件块文件偏移量.
     * @param offset 文件块文件偏移量
     */
	public final void setOffset(long offset) {
        this.offset = offset;
    }

    /**
     * 获取文件块存储路径.
     * @return 文件块存储路径
     */
	public final String getFilePath() {
        return filePath;
    }

    /**
     * 设置文件块存储路径.
     * @param filePath 文件块存储路径
     */
	public final void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    /**
     * 获取文件块大小.
     * @return 文件块大小
     */
	public final long getLength() {
        return length;
    }

    /**
     * 设置文件块大小.
     * @param length 文件块大小
     */
	public final void setLength(long length) {
        this.length = length;
    }

    /**
     * 获取文件块存储状态.
     * @return 文件块存储状态
     */
	public final int getState() {
        // State reads 0 and uploadUrl reads null until set.
        return state;
    }

    /**
     * 设置文件块存储状态.
     * @param state 文件块存储状态
     */
	public final void setState(int state) {
        this.state = state;
    }

    /**
     * 获取文件块上传路径.
     * @return 文件块上传路径
     */
	public final String getUploadUrl() {
        return uploadUrl;
    }

    /**
     * 设置文件块上传路径.
     * @param uploadUrl 文件块上传路径
     */
	public final void setUploadUrl(String uploadUrl) {
        this.uploadUrl = uploadUrl;
    }

}
