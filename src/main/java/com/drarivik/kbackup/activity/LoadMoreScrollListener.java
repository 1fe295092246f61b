/*
 * Calls PictureDirDetailActivity.loadPictures whenever the list stops scrolling with one of its
 * last ten items on screen.
 */
package com.drarivik.kbackup.activity;

import android.widget.AbsListView;

final class LoadMoreScrollListener implements AbsListView.OnScrollListener {

    final PictureDirDetailActivity activity;

    private LoadMoreScrollListener(PictureDirDetailActivity activity) {
        this.activity = activity;
    }

    LoadMoreScrollListener(PictureDirDetailActivity activity, byte marker) {
        this(activity);
    }

    @Override
    public final void onScrollStateChanged(AbsListView view, int scrollState) {
        // Example: with 50 items the load fires when scrolling stops and position 40 or later is
        // visible. With 10 or fewer items the threshold is zero or below, so any visible item
        // fires it.
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                && view.getLastVisiblePosition() >= (view.getCount() - 10)) {
            activity.loadPictures();
        }
    }

    @Override
    public final void onScroll(AbsListView view, int firstVisibleItem,
            int visibleItemCount, int totalItemCount) {
    }

}
