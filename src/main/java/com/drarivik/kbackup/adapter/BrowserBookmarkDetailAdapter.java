/*
 * Binds browser bookmark rows in a backup detail list built on DetailEmptyGroupAdapter, tagging
 * itself with category 10. createHolder shows the bookmark section of the multi-section row
 * layout, hides the other sections, and gives the photo view the inherited imageCache. bindHolder
 * sets the title and URL, then sets a default bookmark drawable and asks the photo view to load
 * the bookmark image.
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
 * <p>
 * Title: BrowserBookmarkDetailAdapter
 * </p>
 * <p>
 * Description: 备份详情界面 浏览器书签 分组 适配器
 * </p>
 */
public class BrowserBookmarkDetailAdapter extends DetailEmptyGroupAdapter {

    public BrowserBookmarkDetailAdapter(SparseArray<BookmarkGroup> groupArr,
            SparseArray<List<BookmarkItem>> itemListArr, boolean firstLaunch,
            boolean hasBackupItem, int detailMainFlag) {
        super(groupArr, itemListArr, firstLaunch, hasBackupItem);
        this.detailMainFlag = detailMainFlag;
        category = 10;

    }

    @Override
    protected ChildViewHolder createHolder(View v) {
        BookmarkViewHolder holder = new BookmarkViewHolder();
        holder.contentLayout = v.findViewById(R.id.detail_layout_browser_bookmark);
        holder.contentLayout.setVisibility(View.VISIBLE);
        /**
         * 非浏览器的item布局，需要隐藏
         */
        v.findViewById(R.id.detail_layout_contacts).setVisibility(View.GONE);
        v.findViewById(R.id.detail_layout_sms).setVisibility(View.GONE);
        v.findViewById(R.id.detail_layout_calllog).setVisibility(View.GONE);
        v.findViewById(R.id.detail_layout_alarm).setVisibility(View.GONE);
        v.findViewById(R.id.detail_layout_calendar).setVisibility(
                View.GONE);
        v.findViewById(R.id.detail_layout_dictionary).setVisibility(
                View.GONE);
        holder.photoView = (NetworkImageView) v
                .findViewById(R.id.iv_browser_photo);
        holder.nameView = (TextView) v.findViewById(R.id.text_bookmark_name);
        holder.urlView = (TextView) v.findViewById(R.id.text_bookmark_url);

        // createHolder runs once per row view, so the cache is attached once per view rather than
        // on each bind.
        holder.photoView.setImageCache(imageCache);
        return holder;
    }

    @Override
    protected void bindHolder(ChildViewHolder holder, DetailItem item) {
        BookmarkViewHolder viewHolder = (BookmarkViewHolder) holder;
        BookmarkItem detailItem = (BookmarkItem) item;

        // The texts are set only when both the holder and the item are non-null.
        if (viewHolder != null && detailItem != null) {
            viewHolder.nameView.setText(detailItem.title);
            viewHolder.urlView.setText(detailItem.url);
        }

        // The image size comes from the contact_photo dimensions. The worker is given imageUrl,
        // but loadBitmap is keyed by imageKey, and this worker passes true as its last argument
        // where the apps adapter passes false.
        if(viewHolder != null && viewHolder.photoView != null) {
            int photoWidth = (int) context.getResources().getDimension(
                    R.dimen.contact_photo_width);
            int photoHeight = (int) context.getResources().getDimension(
                    R.dimen.contact_photo_height);
            DetailBitmapWorker params = new DetailBitmapWorker(
                    detailItem.imageUrl, photoWidth, photoHeight, true);
            viewHolder.photoView.setDefaultDrawable(R.drawable.icon_bookmark_default);
            viewHolder.photoView.loadBitmap(detailItem.imageKey, params);
        }
    }
}
