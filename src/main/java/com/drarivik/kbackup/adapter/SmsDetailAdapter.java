/*
 * Renders SMS rows in the grouped detail list built on BaseDetailAdapter. createChildHolder shows
 * the SMS section of a shared row layout, hides its six other sections and hands the photo view
 * the adapter's image cache. bindChildHolder writes the name, a formatted count of the item's
 * paths and the content, then starts a photo load when paths exist.
 */
package com.drarivik.kbackup.adapter;

import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;

import com.drarivik.kbackup.R;
import com.drarivik.kbackup.ui.widget.CircleImageView;
import com.drarivik.kbackup.ui.widget.networkimageview.DetailBitmapWorker;

import java.util.List;

public final class SmsDetailAdapter extends BaseDetailAdapter {

    public SmsDetailAdapter(SparseArray<SmsGroup> detailGroupInfos,
            SparseArray<List<SmsDetailItem>> detailChildItemInfos, boolean noCheckboxMode, boolean editMode, int logicStrategy) {
        super(detailGroupInfos, detailChildItemInfos, noCheckboxMode, editMode);
        mode = logicStrategy;
        contentType = 2;
    }

    @Override
    protected final DetailViewHolder createChildHolder(View convertView) {
        SmsViewHolder holder = new SmsViewHolder();
        holder.clickArea = convertView.findViewById(R.id.detail_layout_sms);
        holder.clickArea.setVisibility(View.VISIBLE);
        convertView.findViewById(R.id.detail_layout_contacts).setVisibility(View.GONE);
        convertView.findViewById(R.id.detail_layout_calllog).setVisibility(View.GONE);
        convertView.findViewById(R.id.detail_layout_alarm).setVisibility(View.GONE);
        convertView.findViewById(R.id.detail_layout_browser_bookmark).setVisibility(View.GONE);
        convertView.findViewById(R.id.detail_layout_calendar).setVisibility(View.GONE);
        convertView.findViewById(R.id.detail_layout_dictionary).setVisibility(View.GONE);
        holder.photoView = (CircleImageView) holder.clickArea.findViewById(R.id.iv_sms_photo);
        holder.nameView = (TextView) holder.clickArea.findViewById(R.id.text_sms_name);
        holder.countView = (TextView) holder.clickArea.findViewById(R.id.text_sms_count);
        holder.contentView = (TextView) holder.clickArea.findViewById(R.id.text_sms_content);
        // Every row's photo view shares the adapter's imageCache, so loaded photos can be reused
        // across rows.
        holder.photoView.setImageCache(imageCache);
        return holder;
    }

    @Override
    protected final void bindChildHolder(DetailViewHolder holder, DetailItem childItem) {
        String desc;
        SmsViewHolder smsHolder = (SmsViewHolder) holder;
        SmsDetailItem item = (SmsDetailItem) childItem;
        smsHolder.nameView.setText(item.name);
        // Both branches use the same format string, so an empty list shows a count of 0 and three
        // paths show 3. paths must be non-null, since size() is called on it.
        if (item.paths.size() <= 0) {
            desc = String.format(context.getString(R.string.select_backup_item_can_backup_count),
                    Integer.valueOf(0));
        } else {
            desc = String.format(context.getString(R.string.select_backup_item_can_backup_count),
                    Integer.valueOf(item.paths.size()));
        }
        smsHolder.countView.setText(desc);
        smsHolder.contentView.setText(item.content);
        // A photo loads only when there is at least one path. The first path is the load key,
        // while photoPath is the source passed to the worker.
        if (!(smsHolder == null || smsHolder.photoView == null || item.paths.isEmpty())) {
            // The photo is sized from the contact photo dimension resources.
            int w = (int) context.getResources().getDimension(R.dimen.contact_photo_width);
            int h = (int) context.getResources().getDimension(R.dimen.contact_photo_height);
            DetailBitmapWorker task = new DetailBitmapWorker(item.photoPath, w, h, false);
            smsHolder.photoView.loadBitmap(item.paths.get(0), task);
        }
    }
}
