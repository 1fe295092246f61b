/*
 * Handles a tap on a child's checkbox by copying the box's new state into the item and recounting
 * the whole group from its children. The group is marked checked only when no child is unselected.
 * The list is then redrawn and the selection listener is told this child's paths and new state.
 */
package com.drarivik.kbackup.adapter;

import android.view.View;

import java.util.List;

/**
 * 点击子项中的选择按钮响应
 */
final class ChildCheckListener implements View.OnClickListener {
	final DetailListAdapter adapter;
	final DetailItem child;
	final DetailViewHolder holder;
	final int position;		
	
	ChildCheckListener(DetailListAdapter adapter, DetailItem child, 
			DetailViewHolder holder, 
			int position) {
		this.adapter = adapter;
		this.child = child;
		this.holder = holder;
		this.position = position;
	}

	@Override
	public final void onClick(View v) {
		child.selected = holder.checkBox.isChecked();
		
		List<? extends DetailItem> sublist = adapter.children.get(position);
		DetailGroup parentItem = adapter.groups.get(position);
		
		if(sublist != null && parentItem != null){
			long num = 0;
			int unCheckNum = 0;
			for (int i = 0; i < sublist.size(); ++i) {
				DetailItem t = sublist.get(i);
				if (t.selected) {
					if (parentItem.expandable) {
						// An expandable group counts selected paths rather than items: two
						// selected items with 3 and 2 paths give 5, while a plain group would give
						// 2.
						num += t.paths.size();
					} else {
						num++;
					}
				} else {
					unCheckNum += 1;
				}
			}			
			
			if (unCheckNum == 0) {
				parentItem.checked = true;
			} else {
				parentItem.checked = false;
				if (sublist.size() == unCheckNum) {
					parentItem.selectedCount = 0;
				}
			}			
			parentItem.selectedCount = num;
			
			adapter.notifyDataSetChanged();
			
			if (adapter.selectionListener != null) {
				adapter.selectionListener.refresh();
				adapter.selectionListener.onSelectionChanged(child.paths, child.selected);
			}
		}
	}
}
