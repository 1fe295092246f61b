package com.drarivik.kbackup.adapter;

/**
 * Defaults are progress 0 and visibility 3, so a new item appears on the main list.
 */
public final class ListItem {
    /**
     * 类型
     *           备份type, 0：点击更多项， 其他：各备份类型项
     */
	public int type;
	
	/**
	 * 备份中的状态
	 */
	public int status;
	
	/**
	 * 完成百分比，当 status=4 时有效
	 */
	public int progress = 0;
	
	/**
	 * 数量
	 */
	public int count;
	
	/**
	 * 主界面上是否可见，2 或 3 时可见
	 */
	public int visibility = 3;
}
