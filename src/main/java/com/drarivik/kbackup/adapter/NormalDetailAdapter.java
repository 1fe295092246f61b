/*
 * Adapter whose group headers show selection state but respond to no clicks. With hideCheckBoxes
 * set, each header is an empty placeholder layout. Otherwise a DetailNormalGroupView shows the
 * name, a three-state icon and a selected/total count, but unlike ClickableDetailAdapter no click
 * listener is attached. Child holder hooks are empty here.
 */
package com.drarivik.kbackup.adapter;

import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import com.drarivik.kbackup.R;
import com.drarivik.kbackup.ui.widget.DetailNormalGroupView;

import java.util.List;

/**
 * 展开列表的Adapter类，组视图不响应点击
 *
 */
public abstract class NormalDetailAdapter extends DetailListAdapter {
        
    /**
     * 创建实例
     * @param groups 展开一级的列表
     * @param children 展开二级的列表，key为组序号
     */
    public NormalDetailAdapter(SparseArray<? extends DetailGroup> groups, SparseArray<? extends List<? extends DetailItem>> children, 
        boolean hideChildChecks,
		boolean canSelets) {
        super(groups, children, hideChildChecks, canSelets);
    }

    @Override
    public View getGroupView(final int position, final boolean isExpanded, 
    		View convertView, final ViewGroup parent) {

        // The choice rests on hideCheckBoxes alone, so edit mode does not bring back the header
        // checkbox in this adapter.
        if (hideCheckBoxes) { // 隐藏选择框时使用空内容布局
        	if (convertView == null) {
        		convertView = inflateLayout(R.layout.detail_list_item_empty_content_layout);
        	}  	
        } else {
        	if (convertView == null) {	
        		convertView = new DetailNormalGroupView(context);
        	} else {
        		convertView = (DetailNormalGroupView) convertView;
        	}
        	
        	DetailGroup parentItem2 = (DetailGroup) getGroup(position);
        	if (hideCheckBoxes && !editMode) {
        		((DetailNormalGroupView)convertView).unShowTextCount();
        		((DetailNormalGroupView)convertView).unShowCheckBox();
        	} else {
        		int checkResId;
        		// For example, 0 of 4 gives the unselected icon and "0/4", 2 of 4 the partial
        		// icon, and 4 of 4 the selected icon. Any count above total falls back to
        		// unselected.
        		if (parentItem2.selectedCount == 0) {
        			checkResId = R.drawable.checkbox_item_unselected;
        		} else if (parentItem2.selectedCount < parentItem2.total) {
        			checkResId = R.drawable.checkbox_item_part_selected;
        		} else if (parentItem2.selectedCount == parentItem2.total) {
        			checkResId = R.drawable.checkbox_item_selected;
        		} else {
        			checkResId = R.drawable.checkbox_item_unselected;
        		}
        		((DetailNormalGroupView)convertView).showCheckBox(checkResId, parentItem2.selectedCount == parentItem2.total);
        		((DetailNormalGroupView)convertView).showTextCount(parentItem2.selectedCount + "/" + parentItem2.total);
        	} 
        	((DetailNormalGroupView)convertView).setTextName(parentItem2.name);
			((DetailNormalGroupView)convertView).setUpLineVisibility(position > 0);      
        }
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
