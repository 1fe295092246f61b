/*
 * A scroll listener that asks its PictureSlimController to refresh the list once scrolling stops
 * near the bottom.
 */
package com.drarivik.kbackup.activity;

import android.widget.AbsListView;

final class IdleScrollListener implements android.widget.AbsListView.OnScrollListener {
    final PictureSlimController owner;

    IdleScrollListener(PictureSlimController owner) {
        this.owner = owner;
    }

    @Override
    public final void onScrollStateChanged(android.widget.AbsListView view, int scrollState) {
        // State 0 is AbsListView.SCROLL_STATE_IDLE, so nothing refreshes while the list is still
        // being dragged or flung.
        if (scrollState == 0 && PictureSlimController.isNearBottom(view)) {
            owner.refreshList();
        }
    }

    @Override
    public final void onScroll(android.widget.AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}
