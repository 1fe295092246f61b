/*
 * Shows SMS entries in a detail list whose child layout holds sections for several data types,
 * with only the SMS section made visible. createHolder hides the other sections once per inflated
 * view and caches the SMS text and photo views in an SmsViewHolder. bindHolder then fills in the
 * name, item count and content. It also loads a contact photo from the first item when there is
 * one.
 */
package com.drarivik.kbackup.adapter;

import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;

import com.drarivik.kbackup.R;
import com.drarivik.kbackup.ui.widget.CircleImageView;
import com.drarivik.kbackup.ui.widget.networkimageview.DetailBitmapWorker;

import java.util.List;

/**
 * 详细信息适配器
 * 适配短信详细信息列表，继承自二级空分组列表适配器
 */
public class SmsDetailListAdapter extends DetailEmptyGroupAdapter {

    public SmsDetailListAdapter(SparseArray<SmsGroupItem> groups,
            SparseArray<List<SmsChildItem>> childs, boolean canSelect, boolean canExpand,
            int viewType) {
        super(groups, childs, canSelect, canExpand);
        // viewType and displayMode are set after the superclass constructor has run, so they
        // override any values it sets.
        this.viewType = viewType;
        displayMode = 2;
    }

    @Override
    protected ChildViewHolder createHolder(View childView) {
        SmsViewHolder holder = new SmsViewHolder();

        holder.smsLayout = childView.findViewById(R.id.detail_layout_sms);
        holder.smsLayout.setVisibility(View.VISIBLE);
        // The shared child layout holds sections for contacts, call logs, alarms, bookmarks,
        // calendar and dictionary; all are hidden so that only the SMS section shows.
        childView.findViewById(R.id.detail_layout_contacts).setVisibility(View.GONE);
        childView.findViewById(R.id.detail_layout_calllog).setVisibility(View.GONE);
        childView.findViewById(R.id.detail_layout_alarm).setVisibility(View.GONE);
        childView.findViewById(R.id.detail_layout_browser_bookmark).setVisibility(View.GONE);
        childView.findViewById(R.id.detail_layout_calendar).setVisibility(View.GONE);
        childView.findViewById(R.id.detail_layout_dictionary).setVisibility(View.GONE); 
        holder.photoView = (CircleImageView) holder.smsLayout.findViewById(R.id.iv_sms_photo);
        holder.nameView = (TextView) holder.smsLayout.findViewById(R.id.text_sms_name);
        holder.countView = (TextView) holder.smsLayout.findViewById(R.id.text_sms_count);
        holder.contentView = (TextView) holder.smsLayout.findViewById(R.id.text_sms_content);
        // The photo view is given the adapter's imageCache before any bitmap is loaded into it.
        holder.photoView.setImageCache(imageCache);

        return holder;
    }

    @Override
    protected void bindHolder(ChildViewHolder holder, DetailItem detailItem) {
        SmsViewHolder c_holder = (SmsViewHolder) holder;
        SmsChildItem c_item = (SmsChildItem) detailItem;
        c_holder.nameView.setText(c_item.name);
        // The format string receives the item count, so an empty list shows 0.
        if (c_item.items.size() <= 0) {
            c_holder.countView.setText(String.format(context.getString(R.string.select_backup_item_can_backup_count), 0));
        } else {
            c_holder.countView.setText(String.format(context.getString(R.string.select_backup_item_can_backup_count), c_item.items.size()));
        }

        c_holder.contentView.setText(c_item.content);
        // A photo is loaded only when items exist, because the first item is used as the bitmap
        // source. The target size comes from the contact photo dimension resources, and photoKey
        // identifies the image.
        if (c_holder != null && c_holder.photoView != null && c_item.items.size() > 0) {
            int width = (int) context.getResources().getDimension(
                    R.dimen.contact_photo_width);
            int height = (int) context.getResources().getDimension(
                    R.dimen.contact_photo_height);
            DetailBitmapWorker params = new DetailBitmapWorker(
                    c_item.photoKey, width, height, false);
            c_holder.photoView.loadBitmap(c_item.items.get(0), params);
        }
    }
}
