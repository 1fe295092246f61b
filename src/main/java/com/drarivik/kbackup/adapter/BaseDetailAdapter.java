/*
 * Gives detail list adapters a group row that is only an empty-content layout, inflated once and
 * then reused, plus no-op child hooks: createChildHolder returns null and bindChildHolder does
 * nothing, so subclasses that show children override both.
 */
package com.drarivik.kbackup.adapter;

import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import com.drarivik.kbackup.R;

import java.util.List;

public abstract class BaseDetailAdapter extends DetailListAdapter {
    public BaseDetailAdapter(SparseArray<? extends DetailGroup> groupPathList,
            SparseArray<? extends List<? extends DetailItem>> childPathList, boolean hideCheckbox,
            boolean isStartBackup) {
        super(groupPathList, childPathList, hideCheckbox, isStartBackup);
    }

    public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
            ViewGroup parent) {
        // A recycled convertView is returned unchanged, since every group row uses the same empty
        // layout.
        View inflateLayout = convertView;
        if (convertView == null) {
            inflateLayout = inflateLayout(R.layout.detail_list_item_empty_content_layout);
        }
        return inflateLayout;
    }

    protected DetailViewHolder createChildHolder(View view) {
        return null;
    }

    protected void bindChildHolder(DetailViewHolder viewHolder, DetailItem detailItem) {
    }
}
