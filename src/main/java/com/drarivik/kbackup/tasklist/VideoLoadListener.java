/*
 * Created on each video row bind in TaskListAdapter.getChildView. When the thumbnail load ends, it
 * shows the row's overlay only if the load succeeded and the item is unchecked, and hides it
 * otherwise. It reads item.checked at callback time, so a later setAllSelected is reflected.
 */
package com.drarivik.kbackup.tasklist;

import android.view.View;

import com.drarivik.kbackup.ui.widget.networkimageview.NetworkImageView.OnLoadBitmapEndListener;

final class VideoLoadListener implements OnLoadBitmapEndListener {
    final TaskListAdapter outer;
    final MediaItem item;
    final ItemViewHolder holder;

    @Override
    public final void onLoadBitmapEnd(boolean loadOk) {
        if(!item.checked && loadOk){
            holder.overlay.setVisibility(View.VISIBLE);
        } else {
            holder.overlay.setVisibility(View.GONE);
        }
    }
    VideoLoadListener(TaskListAdapter outer, MediaItem item, ItemViewHolder holder) {
        this.outer = outer;
        this.item = item;
        this.holder = holder;
    }
}
