package com.drarivik.kbackup.adapter;

/**
 * 监听图片Item选择回调接口
 */
public interface PictureSelectionListener {
	/**
	 * @param count 选择个数
	 * @param bytes 选择Item总大小
	 */
	void onCountsChanged(long count, long bytes);

	/**
	 * 检查选择后的大小，返回true时本次选择会被撤销
	 * @param bytes 选择后的数据大小 
	 * @return 是否达到上限
	 */
	boolean canSelectMore(long bytes);
}
