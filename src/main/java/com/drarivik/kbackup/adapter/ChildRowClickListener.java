/*
 * Handles a tap anywhere on a child row and does the same recount as ChildCheckListener. The new
 * state is the opposite of what the checkbox shows. After the group's count and checked flag are
 * updated, the list is redrawn and the selection listener gets this child's paths.
 */
package com.drarivik.kbackup.adapter;

import android.view.View;

import java.util.List;

/**
 * 点击子项中的整行响应
 */
final class ChildRowClickListener implements View.OnClickListener {
	final DetailListAdapter adapter;
	final DetailItem child;
	final DetailViewHolder holder;
	final int position;		
	
	ChildRowClickListener(DetailListAdapter adapter, DetailItem child, 
			DetailViewHolder holder, 
			int position) {
		this.adapter = adapter;
		this.child = child;
		this.holder = holder;
		this.position = position;
	}

	@Override
	public final void onClick(View v) {
		// A row tap does not toggle the box itself, so the state is inverted by hand. getChildView
		// then redraws the box from child.selected once notifyDataSetChanged rebinds the row.
		child.selected = !holder.checkBox.isChecked();
	
		List<? extends DetailItem> sublist = adapter.children.get(position);
		DetailGroup parentItem = adapter.groups.get(position);
		
		if(sublist != null && parentItem != null){
			long num = 0;
			int unCheckNum = 0;
			for (int i = 0; i < sublist.size(); ++i) {
				DetailItem t = sublist.get(i);
				if (t.selected) {
					if (parentItem.expandable) {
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
