package com.drarivik.kbackup.net.bean;

/**
 * 任务求和结果. <br/>
 * <br/>
 */
public final class SizedItem extends KeyedItem {

    /**
     * 求和结果.
     */
    private long size=0;

    /**
     * 当前key所对应的文件或文件块的数量.
     */
    private int count =0;

    /**
     * 构造函数.
     *
     * @param key
     *            文件name
     * @param size
     *            文件或文件块求和结果
     */
    public SizedItem(String key, long size) {
        super(key);
        this.size = size;
        // count always starts at 0 and no method changes it, so getCount always returns 0.
        count=0;
    }

    /**
     * 获取当前key对应文件和或文件块和值总大小.
     *
     * @return 当前key对应文件和或文件块和值总大小
     */
	public final long getSize() {
        return size;
    }

    /**
     * 获取当前key所对应的文件或文件块的数量.
     * <br/>
     * @return 当前key所对应的文件或文件块的数量总大小
     */
	public final int getCount() {
        return count;
    }

}
