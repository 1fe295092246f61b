/*
 * Passes a group header's checkbox click, with the checked state reported by
 * DetailNormalGroupView, to setGroupChecked for the group and position captured when the header
 * was bound.
 */
package com.drarivik.kbackup.adapter;

import android.view.View;

import com.drarivik.kbackup.ui.widget.DetailNormalGroupView;

/**
 * 点击组中的选择按钮响应
 */
final class GroupClickListener implements DetailNormalGroupView.OnGroupViewClickListener {
	final ClickableDetailAdapter adapter;
	final DetailGroup group;
	final int groupPosition;		
	
	GroupClickListener(ClickableDetailAdapter adapter, DetailGroup group, int groupPosition) {
		this.adapter = adapter;
		this.group = group;
		this.groupPosition = groupPosition;
	}

	@Override
	public final void onClick(View v, boolean checked) {
		adapter.setGroupChecked(group, groupPosition, checked);
		return;
	}
}
