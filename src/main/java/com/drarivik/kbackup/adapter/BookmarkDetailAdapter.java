/*
 * Binds browser bookmarks into the shared detail row layout, showing a title, a URL and an icon
 * per row. The holder built here shows only the bookmark section of the row and connects its image
 * view to the inherited image cache. Binding fills the two text views and then starts an icon load
 * sized from the contact photo dimensions, with a default bookmark drawable set on the view
 * beforehand.
 */
package com.drarivik.kbackup.adapter;

import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;

import com.drarivik.kbackup.R;
import com.drarivik.kbackup.ui.widget.networkimageview.DetailBitmapWorker;
import com.drarivik.kbackup.ui.widget.networkimageview.NetworkImageView;

import java.util.List;

/**
 * @description 浏览器书签的适配器。
 */
public final class BookmarkDetailAdapter extends BaseDetailAdapter {

    /**
     * Passes the group and item arrays and both flags to the base adapter, then stores the run
     * count and this adapter's content type code in inherited fields.
     */
    public BookmarkDetailAdapter(SparseArray<BookmarkHeader> groupArray,
            SparseArray<List<BookmarkItem>> itemArray, boolean isPassword, boolean isSingle,
            int runTimes) {
        super(groupArray, itemArray, isPassword, isSingle);
        this.mode = runTimes;
        contentType = 10;
    }

    @Override
    protected final DetailViewHolder createChildHolder(View convertView) {
        BookmarkViewHolder newHolder = new BookmarkViewHolder();
        // 获得此item对应的内层视图
        newHolder.clickArea = convertView.findViewById(R.id.detail_layout_browser_bookmark);
        newHolder.clickArea.setVisibility(View.VISIBLE);
        convertView.findViewById(R.id.detail_layout_contacts).setVisibility(View.GONE);
        convertView.findViewById(R.id.detail_layout_sms).setVisibility(View.GONE);
        convertView.findViewById(R.id.detail_layout_calllog).setVisibility(View.GONE);
        convertView.findViewById(R.id.detail_layout_alarm).setVisibility(View.GONE);
        convertView.findViewById(R.id.detail_layout_calendar).setVisibility(View.GONE);
        convertView.findViewById(R.id.detail_layout_dictionary).setVisibility(View.GONE);

        newHolder.photoView = (NetworkImageView) convertView
                .findViewById(R.id.iv_browser_photo);
        newHolder.nameView = (TextView) convertView
                .findViewById(R.id.text_bookmark_name);
        newHolder.urlView = (TextView) convertView
                .findViewById(R.id.text_bookmark_url);

        // Every holder created by this adapter shares the adapter's one imageCache.
        newHolder.photoView.setImageCache(imageCache);
        return newHolder;
    }

    @Override
    protected final void bindChildHolder(DetailViewHolder holder, DetailItem item) {
        BookmarkViewHolder bookmarkHolder = (BookmarkViewHolder) holder;
        BookmarkItem bookmarkItem = (BookmarkItem) item;

        // A cast of null yields null, so the text is set only when both holder and item are
        // present.
        if (bookmarkHolder != null && bookmarkItem != null) {
            // 设置显示的信息。
            bookmarkHolder.nameView.setText(bookmarkItem.title);
            bookmarkHolder.urlView.setText(bookmarkItem.url);
        }
        
        if (null != bookmarkHolder && null != bookmarkHolder.photoView) {
            // The dimension values are truncated to whole pixels; the contact photo sizes are
            // reused as the bookmark icon size.
            int width = (int) context.getResources().getDimension(R.dimen.contact_photo_width);
            int height = (int) context.getResources().getDimension(R.dimen.contact_photo_height);

            // A new worker is built on each bind, so each load carries that row's own image key
            // and target size.
            DetailBitmapWorker bitmapWorker = new DetailBitmapWorker(bookmarkItem.imageKey,
                    width, height, true);

            bookmarkHolder.photoView.setDefaultDrawable(R.drawable.icon_bookmark_default);
            bookmarkHolder.photoView.loadBitmap(bookmarkItem.imageUrl, bitmapWorker);
        }
    }

}
