/*
 * Asks the folder screen for its next page of pictures when the list comes to rest with its last
 * row showing.
 */
package com.drarivik.kbackup.activity;

import android.widget.AbsListView;

final class CloudPictureDirScrollListener implements AbsListView.OnScrollListener {
    final CloudPictureDirDetailActivity activity;

    private CloudPictureDirScrollListener(CloudPictureDirDetailActivity activity) {
        this.activity = activity;
    }

    // Used by the activity; the byte parameter only sets this apart from the private constructor
    CloudPictureDirScrollListener(CloudPictureDirDetailActivity activity, byte unused) {
        this(activity);
    }

    @Override
    public final void onScrollStateChanged(AbsListView view, int scrollState) {
        // State 0 is AbsListView's SCROLL_STATE_IDLE, so the check runs once per stop rather than
        // on every frame; with 20 items the last visible position must be 19.
        if (scrollState == 0 && view.getLastVisiblePosition() == view.getCount() - 1) {
            this.activity.loadNextPage();
        }
    }

    /**
     * Nothing is done per scroll frame, since paging waits for the idle state.
     */
    @Override
    public final void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}
