package com.drarivik.kbackup.adapter;

import android.graphics.drawable.Drawable;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarivik.common.utils.DateUtils2;
import com.drarivik.kbackup.R;
import com.drarivik.kbackup.ui.widget.CircleImageView;
import com.drarivik.kbackup.ui.widget.networkimageview.DetailBitmapWorker;

import java.util.Calendar;
import java.util.List;

/**
 * Binds call log rows in a detail list built on DetailEmptyGroupAdapter, tagging itself with
 * category 3. The constructor loads four state drawables and creates two Calendar objects that
 * every bind reuses. bindHolder sets the name, then compares the call time with the current time
 * to show either a clock time or a day count. It picks the state icon from isIncoming, loads a
 * photo keyed by the first entry of photoUrls, and shows how many entries photoUrls holds.
 */
public class CalllogDetailListAdapter extends DetailEmptyGroupAdapter {

    /**
     * Both calendars are reset on each bind. Despite its name, today holds the call time, while
     * now holds the current time.
     */
    private Calendar now;
    private Calendar today;

    public CalllogDetailListAdapter(SparseArray<CalllogGroup> groupArr,
            SparseArray<List<CalllogItem2>> itemListArr, boolean firstLaunch,
            boolean hasBackupItem, int detailMainFlag) {
        super(groupArr, itemListArr, firstLaunch, hasBackupItem);
        this.detailMainFlag = detailMainFlag;
        category = 3;
        now = Calendar.getInstance();
        today = Calendar.getInstance();
        // bindHolder uses index 0 when isIncoming is true and index 2 otherwise.
        mIcon = new Drawable[4];
        mIcon[0] = context.getResources().getDrawable(R.drawable.detail_call_in);
        mIcon[1] = context.getResources().getDrawable(R.drawable.detail_call_in_gray);
        mIcon[2] = context.getResources().getDrawable(R.drawable.detail_dail_out);
        mIcon[3] = context.getResources().getDrawable(R.drawable.detail_dail_out_gray);
    }

    private Drawable[] mIcon;

    @Override
    protected ChildViewHolder createHolder(View v) {
        CalllogViewHolder holder = new CalllogViewHolder();
        holder.contentLayout = v.findViewById(R.id.detail_layout_calllog);
        holder.contentLayout.setVisibility(View.VISIBLE);
        /**
         * 非通话记录布局，需要隐藏到
         */
        v.findViewById(R.id.detail_layout_contacts).setVisibility(View.GONE);
        v.findViewById(R.id.detail_layout_sms).setVisibility(View.GONE);
        v.findViewById(R.id.detail_layout_alarm).setVisibility(View.GONE);
        v.findViewById(R.id.detail_layout_browser_bookmark).setVisibility(
                View.GONE);
        v.findViewById(R.id.detail_layout_calendar).setVisibility(
                View.GONE);
        v.findViewById(R.id.detail_layout_dictionary).setVisibility(
                View.GONE);
        // The views are looked up inside contentLayout rather than the whole row, so only the call
        // log section's views are matched.
        holder.nameText = (TextView) holder.contentLayout.findViewById(R.id.text_calllog_name);
        holder.stateIcon = (ImageView) holder.contentLayout.findViewById(R.id.icon_calllog_state);
        holder.timeText = (TextView) holder.contentLayout.findViewById(R.id.text_calllog_time);
        holder.photoView = (CircleImageView) holder.contentLayout.findViewById(R.id.iv_calllog_photo);
        holder.countText = (TextView) holder.contentLayout.findViewById(R.id.text_calllog_count);

        holder.photoView.setImageCache(imageCache);
        return holder;
    }

    @Override
    protected void bindHolder(ChildViewHolder holder, DetailItem item) {
        CalllogViewHolder viewHolder = (CalllogViewHolder) holder;
        CalllogItem2 detailItem = (CalllogItem2) item;

        viewHolder.nameText.setText(detailItem.name);

        // now is refreshed on every bind, so a row shows fresh relative times each time it is
        // bound.
        now.setTimeInMillis(System.currentTimeMillis());
        today.setTimeInMillis(detailItem.callTime);
        int diffDays = DateUtils2.daysBetween(today, now);
        // A difference of 0 shows the call's clock time, such as "09:05". A difference of 1 uses
        // detail_calllog_time_show_1 with 1. A difference of 3 uses detail_calllog_time_show_2
        // with 3. Any value below 0 would also take the show_1 branch, since only the <= 1 test
        // applies.
        if (diffDays == 0) {
            viewHolder.timeText.setText(formatCallTime(today));
        } else if (diffDays <= 1) {
            viewHolder.timeText.setText(context.getResources().getString(
                    R.string.detail_calllog_time_show_1, diffDays));
        } else {
            viewHolder.timeText.setText(context.getResources().getString(
                    R.string.detail_calllog_time_show_2, diffDays));
        }

        if (detailItem.selected) {
            if (detailItem.isIncoming) {
                viewHolder.stateIcon.setImageDrawable(mIcon[0]);
            } else {
                viewHolder.stateIcon.setImageDrawable(mIcon[2]);
            }
        } else {
            if (detailItem.isIncoming) {
                viewHolder.stateIcon.setImageDrawable(mIcon[0]);
            } else {
                viewHolder.stateIcon.setImageDrawable(mIcon[2]);
            }
        }

        // A photo is loaded only when photoUrls has entries. The cache key is its first entry,
        // while the worker itself is given photoUrl.
        if(viewHolder != null && viewHolder.photoView != null
                && !detailItem.photoUrls.isEmpty()) {
            int photoWidth = (int) context.getResources().getDimension(
                    R.dimen.contact_photo_width);
            int photoHeight = (int) context.getResources().getDimension(
                    R.dimen.contact_photo_height);
            DetailBitmapWorker params = new DetailBitmapWorker(
                    detailItem.photoUrl, photoWidth, photoHeight, false);
            viewHolder.photoView.loadBitmap(detailItem.photoUrls.get(0), params);
        }

        // The count shown is the number of photoUrls entries, inserted with String.format into
        // select_backup_item_can_backup_count.
        if (detailItem.photoUrls.size() <= 0) {
            viewHolder.countText.setText(String.format(
                    context.getString(R.string.select_backup_item_can_backup_count),
                    0));
        } else {
            viewHolder.countText.setText(String.format(
                    context.getString(R.string.select_backup_item_can_backup_count),
                    detailItem.photoUrls.size()));
        }
    }

    /**
     * Builds a zero-padded 24-hour "HH:mm" string, so 9:05 becomes "09:05" and 14:30 stays
     * "14:30". HOUR_OF_DAY is used, so no AM/PM marker is added.
     */
    private String formatCallTime(Calendar calllogCalendar) {
        int hour = calllogCalendar.get(Calendar.HOUR_OF_DAY);
        int min = calllogCalendar.get(Calendar.MINUTE);
        StringBuilder callTime = new StringBuilder();
        if (hour < 10) {
            callTime.append("").append("0");
        }
        callTime.append(hour).append(":");
        if (min < 10) {
            callTime.append("0");
        }
        callTime.append(min);
        return callTime.toString();
    }
}
