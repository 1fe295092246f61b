/*
 * Declares an abstract expandable-list adapter that must also supply pinned headers for
 * PinnedHeaderExpandableListView.
 */
package com.drarivik.kbackup.adapter;

import android.widget.BaseExpandableListAdapter;

import com.drarivik.kbackup.ui.widget.PinnedHeaderExpandableListView;

public abstract class PinnedHeaderExpandableAdapter extends BaseExpandableListAdapter implements
        PinnedHeaderExpandableListView.PinnedHeaderAdapter {

}
