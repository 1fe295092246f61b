/*
 * Base adapter for detail lists whose group headers show no content. Every group row is the same
 * empty layout, inflated once and reused. The detail child-holder hooks are stubbed out, so child
 * rows come from subclasses through createHolder and bindHolder.
 */
package com.drarivik.kbackup.adapter;

import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import com.drarivik.kbackup.R;

import java.util.List;

public abstract class DetailEmptyGroupAdapter extends
        DetailListAdapter {

    public DetailEmptyGroupAdapter(
            SparseArray<? extends DetailGroup> groups,
            SparseArray<? extends List<? extends DetailItem>> children,
            boolean checkable, boolean countPaths) {
        super(groups, children, checkable, countPaths);
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
            View convertView, ViewGroup parent) {
        // A recycled convertView is returned unchanged because nothing on it is bound.
        if (convertView == null) {
            convertView = inflateLayout(R.layout.detail_list_item_empty_content_layout);
        }

        return convertView;
    }

    @Override
    protected DetailViewHolder createChildHolder(View layout) {
        return null;
    }

    @Override
    protected void bindChildHolder(DetailViewHolder holder, DetailItem item) {
        // nothing
    }
}
