package com.drarivik.kbackup.net.bean;

import java.util.List;

/**
 * 文件分块拆分结果组. <br/>
 * <br/>
 */
public final class ChunkGroup {
	/**
	 * 文件块未被拆分前的总大小. <br/>
	 */
    private long totalSize;

	/**
	 * 拆分后的文件分块信息列表. <br/>
	 */
    private List<FileChunk> chunks;

    /**
     * 获取文件块总大小.
     * @return 文件块总大小
     */
	public final long getTotalSize() {
        return totalSize;
    }

    /**
     * 设置文件块总大小.
     * @param totalSize 文件块总大小
     */
	public final void setTotalSize(long totalSize) {
        this.totalSize = totalSize;
    }

    /**
     * 获取分块列表.
     * @return 分块列表
     */
	public final List<FileChunk> getChunks() {
        // Null until setChunks is called. totalSize is set separately and is not derived from the
        // chunks.
        return chunks;
    }

    /**
     * 设置文件块列表.
     * @param chunks 文件块列表
     */
	public final void setChunks(List<FileChunk> chunks) {
        this.chunks = chunks;
    }
}
