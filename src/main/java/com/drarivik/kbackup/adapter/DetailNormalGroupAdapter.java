/*
 * Base adapter that draws each group header as a DetailNormalGroupView with the group name and a
 * separator line above every header after the first. Unless the list is checkable without
 * selectAll, it also shows a tri-state checkbox and a selected/total count. It then attaches a
 * listener that checks or unchecks the whole group through setGroupChecked. Subclasses add header
 * content through bindGroupView, called before the shared fields are set. The child-holder hooks
 * are stubbed out.
 */
package com.drarivik.kbackup.adapter;

import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import com.drarivik.kbackup.R;
import com.drarivik.kbackup.ui.widget.DetailNormalGroupView;
import com.drarivik.kbackup.ui.widget.GroupCheckListener;

import java.util.List;

public abstract class DetailNormalGroupAdapter extends DetailListAdapter {
    public DetailNormalGroupAdapter(
            SparseArray<? extends DetailGroup> groups,
            SparseArray<? extends List<? extends DetailItem>> children,
            boolean checkable, boolean countPaths) {
        super(groups, children, checkable, countPaths);
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
            View convertView, ViewGroup parent) {
        View view = convertView;
        final DetailNormalGroupView headerView;
        if (view == null) {
            headerView = new DetailNormalGroupView(context);
            view = headerView;
        } else {
            // Recycled headers are reused directly; the cast holds because every header this
            // adapter creates is a DetailNormalGroupView.
            headerView = (DetailNormalGroupView) convertView;
        }
        final DetailGroup group = (DetailGroup) getGroup(groupPosition);

        bindGroupView(headerView, group, groupPosition);

        // In checkable mode without selectAll, the checkbox and count are hidden and no group
        // listener is set here.
        if (checkable && !selectAll) {
            headerView.hideCheckBox();
            headerView.hideCountText();
        }else{
            headerView.setCheckState(getCheckIcon(group), isSameAmount(group.selectedCount, group.total));
            headerView.setCountText(getCountText(group));
            headerView.setOnGroupViewClickListener(createGroupClickListener(group, groupPosition));
        }

        headerView.setTextName(group.name);
        headerView.setUpLineVisibility(groupPosition > 0);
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
    
    protected abstract void bindGroupView(View group, DetailGroup groupItem, int pos);

    /**
     * The listener captures this group and position, and a fresh one is attached each time the
     * header is bound.
     */
    private GroupCheckListener createGroupClickListener(
            final DetailGroup group, final int pos) {
        return new GroupCheckListener() {
            @Override
            public void onCheckChanged(View v, boolean checked) {
                setGroupChecked(group, pos, checked);
            }
        };
    }

    /**
     * Icon choice by count: 0 of 4 gives unselected, 2 of 4 part-selected, 4 of 4 selected.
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

    /**
     * Its result is passed to setCheckState alongside the icon as the fully-selected flag.
     */
    private boolean isSameAmount(long a, long b) {
        return a == b;
    }

    private String getCountText(DetailGroup group) {
        String text = group.selectedCount + "/" + group.total;
        return text;
    }
}
