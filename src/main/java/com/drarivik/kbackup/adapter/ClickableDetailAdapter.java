/*
 * Expandable-list adapter whose group headers carry a three-state checkbox, a selected/total count
 * and a click listener that selects or clears the whole group through setGroupChecked. Child rows
 * come from DetailListAdapter.getChildView. The child holder hooks here are empty and return null;
 * DictionaryDetailAdapter supplies real ones.
 */
package com.drarivik.kbackup.adapter;

import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import com.drarivik.kbackup.R;
import com.drarivik.kbackup.ui.widget.DetailNormalGroupView;

import java.util.List;

/**
 * 展开列表的Adapter类，组视图可点击选择
 *
 */
public abstract class ClickableDetailAdapter extends DetailListAdapter {
        
    /**
     * 构造方法
     * @param groups
     * @param children
     */
    public ClickableDetailAdapter(SparseArray<? extends DetailGroup> groups, SparseArray<? extends List<? extends DetailItem>> children, 
        boolean hideChildChecks,
		boolean canSelets) {
        super(groups, children, hideChildChecks, canSelets);
    }

    @Override
    public View getGroupView(final int position, final boolean isExpanded, 
    		View convertView, final ViewGroup parent) {
    	
        if (convertView == null) {	
        	convertView = new DetailNormalGroupView(context);
        } else {
        	convertView = (DetailNormalGroupView) convertView;
        }
        
        final DetailGroup parentItem = (DetailGroup) getGroup(position);
        // The box and count are hidden only when hideCheckBoxes is set and edit mode is off, so
        // edit mode shows them even for adapters built with hidden boxes.
        if (hideCheckBoxes && !editMode) {
        	((DetailNormalGroupView)convertView).unShowTextCount();
        	((DetailNormalGroupView)convertView).unShowCheckBox();
        } else {
        	int checkResId;
        	// With 3 of 10 selected the partial icon and "3/10" show, and with 10 of 10 the
        	// selected icon shows. A count above total falls back to the unselected icon. When
        	// total is 0, the icon is unselected but the flag passed to showCheckBox is true.
        	if (parentItem.selectedCount == 0) {
        		checkResId = R.drawable.checkbox_item_unselected;
        	} else if (parentItem.selectedCount < parentItem.total) {
        		checkResId = R.drawable.checkbox_item_part_selected;
        	} else if (parentItem.selectedCount == parentItem.total) {
        		checkResId = R.drawable.checkbox_item_selected;
        	} else {
        		checkResId = R.drawable.checkbox_item_unselected;
        	}
        	((DetailNormalGroupView)convertView).showCheckBox(checkResId, parentItem.selectedCount == parentItem.total);
        	((DetailNormalGroupView)convertView).showTextCount(parentItem.selectedCount + "/" + parentItem.total);
            ((DetailNormalGroupView)convertView).setOnGroupViewClickListener(new GroupClickListener(this, parentItem, position));
        }
    	((DetailNormalGroupView)convertView).setTextName(parentItem.name);
		((DetailNormalGroupView)convertView).setUpLineVisibility(position > 0);

        
        return convertView;
    }

	@Override
	protected DetailViewHolder createChildHolder(View convertView) {
		return null;
	}

	@Override
	protected void bindChildHolder(DetailViewHolder holder,
			DetailItem child) {
	}
}
