/*
 * Wraps a flat list of completed-task items into the grouped form the base detail adapter expects,
 * and binds each row. newInstance puts the whole list under one non-expandable header at key 0.
 * createChildHolder sets up a holder once per inflated row, and bindChildHolder refills its title,
 * size, time, icon and direction arrow for each item. Items of type 12 with a picture and type 15
 * with a video load a thumbnail through a bitmap worker and a name key. Other items show their own
 * drawable.
 */
package com.drarivik.kbackup.tasklist;

import android.graphics.Color;
import android.text.SpannableString;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarivik.kbackup.R;
import com.drarivik.kbackup.adapter.BaseDetailAdapter;
import com.drarivik.kbackup.adapter.DetailItem;
import com.drarivik.kbackup.adapter.DetailGroup;
import com.drarivik.kbackup.adapter.DetailViewHolder;
import com.drarivik.kbackup.define.BackupTypes;
import com.drarivik.kbackup.define.PictureDirs;
import com.drarivik.kbackup.define.VideoDef;
import com.drarivik.kbackup.ui.widget.networkimageview.NetworkImageView;
import com.drarivik.kbackup.ui.widget.networkimageview.PictureDetailBitmapWorker;
import com.drarivik.kbackup.ui.widget.networkimageview.SmallPhotoCache;
import com.drarivik.kbackup.ui.widget.networkimageview.VideoDetailBitmapWorker;
import com.drarivik.kbackup.utils.SpanUtils;

import java.util.List;

public final class CompletedTaskAdapter extends BaseDetailAdapter {
    /**
     * The given list becomes the only child list, so the header's total is items.size() and its
     * selected count starts at 0. For example, five items give one header with a total of 5 that
     * cannot be collapsed.
     */
    public static CompletedTaskAdapter newInstance(List<CompletedTaskItem> items) {
        TaskGroupHeader groupHeader = new TaskGroupHeader();
        groupHeader.id = 1;
        groupHeader.name = null;
        groupHeader.checked = false;
        groupHeader.total = items.size();
        groupHeader.selectedCount = 0;
        groupHeader.expandable = false;

        SparseArray<List<CompletedTaskItem>> childArray = new SparseArray<List<CompletedTaskItem>>();
        childArray.put(0, items);
        SparseArray<TaskGroupHeader> groupArray = new SparseArray<TaskGroupHeader>();
        groupArray.put(0, groupHeader);
        return new CompletedTaskAdapter(groupArray, childArray);
    }

    /**
     * Private, so instances come only from newInstance.
     */
    private CompletedTaskAdapter(SparseArray<? extends DetailGroup> groups, SparseArray<? extends List<? extends DetailItem>> allItems) {
        super(groups, allItems, true, true);
    }

    /**
     * Runs once per inflated row. It shows the click area and hides the call-log, contacts, sms,
     * alarm, bookmark, calendar and dictionary layouts, so only the completed-task layout shows.
     * The icon falls back to the blue photo drawable and shares the small photo cache.
     */
    @Override
    protected DetailViewHolder createChildHolder(View view) {
        CompletedTaskViewHolder holder = new CompletedTaskViewHolder();
        holder.directionIcon = (ImageView) view.findViewById(R.id.iv_status);
        holder.icon = (NetworkImageView) view.findViewById(R.id.iv_icon);
        holder.titleView = (TextView) view.findViewById(R.id.tv_title);
        holder.sizeView = (TextView) view.findViewById(R.id.tv_size);
        holder.timeView = (TextView) view.findViewById(R.id.tv_time);
        holder.clickArea = view.findViewById(R.id.detail_layout_async_task_done);

        holder.icon.setDefaultDrawable(R.drawable.icon_blue_photo);
        holder.icon.setImageCache(SmallPhotoCache.getInstance());

        holder.icon.setImageFadeIn(true);

        holder.clickArea.setVisibility(View.VISIBLE);

        view.findViewById(R.id.detail_layout_calllog).setVisibility(View.GONE);
        view.findViewById(R.id.detail_layout_contacts).setVisibility(View.GONE);
        view.findViewById(R.id.detail_layout_sms).setVisibility(View.GONE);
        view.findViewById(R.id.detail_layout_alarm).setVisibility(View.GONE);
        view.findViewById(R.id.detail_layout_browser_bookmark).setVisibility(View.GONE);
        view.findViewById(R.id.detail_layout_calendar).setVisibility(View.GONE);
        view.findViewById(R.id.detail_layout_dictionary).setVisibility(View.GONE);
        return holder;
    }

    @Override
    protected void bindChildHolder(DetailViewHolder viewHolder, DetailItem detailItem) {
        CompletedTaskViewHolder holder = (CompletedTaskViewHolder) viewHolder;
        CompletedTaskItem item = (CompletedTaskItem) detailItem;

        // The count suffix appears only for non-media types with a positive count. For example,
        // title "X" with count 12 becomes "X  (12)", with "  (12)" highlighted at size 14 in the
        // count colour.
        if (item.count > 0 && !BackupTypes.isMediaType(item.type)) {
            String countText = "  (" + String.valueOf(item.count) + ")";
            SpannableString title = SpanUtils.highlightText(item.title + countText, countText, 14, context.getResources().getColor(R.color.task_list_title_count_text), false);
            holder.titleView.setText(title);
        } else {
            holder.titleView.setText(item.title);
        }

        holder.sizeView.setText(getTaskSizeStr(item));

        holder.timeView.setText(item.timeText);

        NetworkImageView icon = holder.icon;
        if (BackupTypes.isMediaType(item.type)) {
            // A type 12 item with no picture gets the static photo icon. Otherwise the picture's
            // name is the cache key, and the worker decodes the thumbnail.
            if (item.type == 12) {
                if (item.picture == null) {
                    icon.setImageResource(R.drawable.icon_blue_photo);
                } else {
                    String key = PictureDirs.getPictureName(item.picture);
                    PictureDetailBitmapWorker obj = new PictureDetailBitmapWorker(item.picture);
                    icon.loadBitmap(key, false, obj);
                }
            } else if (item.type == 15) {
                if (item.video == null) {
                    icon.setImageResource(R.drawable.icon_blue_video);
                } else {
                    String key = VideoDef.getVideoName(item.video);
                    VideoDetailBitmapWorker obj = new VideoDetailBitmapWorker(item.video);
                    icon.loadBitmap(key, false, obj);
                }
            } else {
                // Media types other than 12 and 15 fall through to the item's own drawable, like
                // non-media items.
                bindImage(icon, item);
            }
        } else {
            bindImage(icon, item);
        }

        // Direction 2 shows the download arrow. Any other value, including 0, shows the upload
        // arrow.
        if (item.direction == 2) {
            holder.directionIcon.setImageResource(R.drawable.async_task_direction_download);
        } else {
            holder.directionIcon.setImageResource(R.drawable.async_task_direction_upload);
        }

        // underline is inherited from DetailViewHolder and is made visible on every row.
        holder.underline.setVisibility(View.VISIBLE);
    }

    /**
     * Converts bytes to KB, and to MB once the value passes 1024 KB. It truncates to two decimals
     * rather than rounding, and there is no GB step. For example, 1,572,864 bytes → 1536 KB → 1.5
     * → "1.5MB", and 1,000 bytes → 0.9765… → 97 → "0.97KB".
     */
    private String getTaskSizeStr(CompletedTaskItem item){
        long size = item.size;
        String sizeUnit = "KB";
        float siz = (float)(size) / 1024;
        if (siz > 1024){
            siz = siz / 1024;
            sizeUnit = "MB";
        }
        // Truncate to two decimal places
        float ind = (int)(siz * 100) / 100F;

        return String.valueOf(ind) + sizeUnit;
    }

    /**
     * Calls cancelTask on the view and clears its background before showing the item's own
     * drawable. Used for every row that does not load a thumbnail.
     */
    private static void bindImage(NetworkImageView icon, CompletedTaskItem item) {
        icon.cancelTask();
        icon.setBackgroundColor(Color.TRANSPARENT);
        icon.setImageDrawable(item.icon);
    }
}
