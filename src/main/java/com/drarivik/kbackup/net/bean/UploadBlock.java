package com.drarivik.kbackup.net.bean;

/**
 * 上传块实体. <br/>
 * <br/>
 */
public final class UploadBlock extends KeyedItem {

    private String url;

    /**
     * -1 is only a field default; the constructor always overwrites it.
     */
    private int status = -1;

    private String token = null;

    private String checksum;

    /**
     * 构造函数.
     *
     * @param path
     *            待上传块对应local path
     * @param url
     *            待上传块上传URL
     * @param state
     *            待上传块当前状态
     * @param token
     *            上传结束返回结果凭证
     * @param checksum
     *            待上传块校验值
     */
    public UploadBlock(String path, String url, int state, String token, String checksum) {
        // The local path serves as the key, so getKey returns the path.
        super(path);
        this.url = url;
        this.status = state;
        this.token = token;
        this.checksum = checksum;
    }

    /**
     * 获取当前块的目的URL.
     * @return 块目的URL string
     */
	public final String getUrl() {
        return url;
    }

	public final int getStatus() {
        return status;
    }

	public final String getToken() {
        return token;
    }

	public final String getChecksum() {
		return checksum;
	}

}
