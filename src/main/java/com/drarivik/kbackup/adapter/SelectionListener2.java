package com.drarivik.kbackup.adapter;

import java.util.List;

/**
 * 分类选择结果的回调接口
 */
public interface SelectionListener2 {
	/**
	 * 刷新
	 */
	void refresh();
	
	/**
	 * 选择修改后所回调的函数
	 * @param paths 改变后选择的item的路径
	 * @param isSelected 是否被选中
	 */
	void onSelectionChanged(List<String> paths, boolean isSelected);
}
