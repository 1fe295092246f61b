/*
 * Joins the platform's expandable list adapter with the pinned-header contract of
 * PinnedHeaderExpandableListView and adds no members of its own.
 */
package com.drarivik.kbackup.adapter;

import android.widget.BaseExpandableListAdapter;

import com.drarivik.kbackup.ui.widget.PinnedHeaderExpandableListView;

public abstract class PinnedHeaderExpandableBaseAdapter extends
        BaseExpandableListAdapter implements PinnedHeaderExpandableListView.PinnedHeaderAdapter {

}
