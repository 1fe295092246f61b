/*
 * Base adapter whose group header depends on the checkable flag. Checkable lists get an empty
 * placeholder header. Other lists get a DetailNormalGroupView showing the group name, a separator
 * above each header after the first, the checkbox state and a selected/total count. Subclasses add
 * their own header content through bindGroupView, which runs before the shared fields are set. The
 * child-holder hooks are stubbed out.
 */
package com.drarivik.kbackup.adapter;

import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import com.drarivik.kbackup.R;
import com.drarivik.kbackup.ui.widget.DetailNormalGroupView;

import java.util.List;

public abstract class DetailNormalAndEmptyGroupMixedAdapter extends DetailListAdapter {

    public DetailNormalAndEmptyGroupMixedAdapter(
            SparseArray<? extends DetailGroup> groups,
            SparseArray<? extends List<? extends DetailItem>> children,
            boolean checkable, boolean countPaths) {
        super(groups, children, checkable, countPaths);
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
            View convertView, ViewGroup parent) {
        View view = convertView;
        if (checkable) {
            if (view == null) {
                view = inflateLayout(R.layout.detail_list_item_empty_content_layout);
            }
        } else {

            final DetailNormalGroupView headerView;
            if (view == null) {
                headerView = new DetailNormalGroupView(context);
                view = headerView;
            } else {
                // The cast assumes any recycled view reaching this branch was created by it as a
                // DetailNormalGroupView.
                headerView = (DetailNormalGroupView) convertView;
            }

            final DetailGroup group = (DetailGroup) getGroup(groupPosition);

            bindGroupView(view, group, groupPosition);

            if (checkable && !selectAll) {
                headerView.hideCheckBox();
                headerView.hideCountText();
            }else{
                headerView.setCheckState(getCheckIcon(group), isSameAmount(group.selectedCount, group.total));
                headerView.setCountText(getCountText(group));
            }

            headerView.setTextName(group.name);
            // The separator line is shown for every group except position 0.
            headerView.setUpLineVisibility(groupPosition > 0);
        }

        return view;
    }

    @Override
    protected ChildViewHolder createHolder(View layout) {
        return null;
    }

    @Override
    protected void bindHolder(ChildViewHolder holder, DetailItem item) {
        // nothing
    }
    
    protected abstract void bindGroupView(View view, DetailGroup group, int groupPosition);

    /**
     * Picks the icon from the counts: unselected when none are selected, part-selected when fewer
     * than total, selected when equal. For example, 3 of 5 gives part-selected and 5 of 5 gives
     * selected. A selectedCount above total keeps the unselected icon.
     */
    private int getCheckIcon(DetailGroup group) {
        int resId = R.drawable.checkbox_item_unselected;
        if (group.selectedCount != 0) {
            if (group.selectedCount < group.total) {
                resId = R.drawable.checkbox_item_part_selected;
            } else if (group.selectedCount == group.total) {
                resId = R.drawable.checkbox_item_selected;
            }
        }
        return resId;
    }

    private boolean isSameAmount(long a, long b) {
        return a == b;
    }

    private String getCountText(DetailGroup group) {
        // Builds text such as "3/5" from the selected and total counts.
        String text = group.selectedCount + "/" + group.total;
        return text;
    }
}
