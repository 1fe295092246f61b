/*
 * Renders groups of task items for an expandable list. Each group row shows its title. Each child
 * row shows an icon, a title with an optional count, and one of three things: an error message, a
 * current-over-total size readout with a progress bar, or just a total size. The group list is
 * passed in through setGroups and read again on every getView call, so the owner edits items in
 * place and then calls notifyDataSetChanged. Icons come from a loaded picture thumbnail, a loaded
 * video thumbnail with a running-state overlay, or the item's own drawable.
 */
package com.drarivik.kbackup.fragment;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.drarivik.kbackup.R;
import com.drarivik.kbackup.adapter.PinnedHeaderExpandableAdapter;
import com.drarivik.kbackup.define.CategoryIds;
import com.drarivik.kbackup.define.SizeEstimator;
import com.drarivik.kbackup.define.VideoKeys;
import com.drarivik.kbackup.ui.widget.networkimageview.SmallPhotoCache;
import com.drarivik.kbackup.ui.widget.networkimageview.NetworkImageView;
import com.drarivik.kbackup.ui.widget.networkimageview.NetworkImageView;
import com.drarivik.kbackup.ui.widget.networkimageview.PictureDetailBitmapWorker;
import com.drarivik.kbackup.ui.widget.networkimageview.VideoDetailBitmapWorker;
import com.drarivik.kbackup.utils.SpanUtils;

import java.util.ArrayList;

public class TaskListFragment$TaskDoingListAdapter extends PinnedHeaderExpandableAdapter {

    /**
     * Held by reference, so the owner's in-place edits show after a redraw; null until setGroups
     * runs, and getGroupCount then reports 0.
     */
    private ArrayList<TaskGroup> groups;
    private Context context;

    public TaskListFragment$TaskDoingListAdapter(Context context) {
        this.context = context;
    }

    /**
     * Replaces the whole data set and redraws; passing null empties the list because getGroupCount
     * then returns 0.
     */
    public void setGroups(ArrayList<TaskGroup> groups2) {
        this.groups = groups2;
        notifyDataSetChanged();
    }

    /**
     * Sets the paused flag, not any checkbox, on every item in every group, so each row shows its
     * pause icon when true. Null groups are skipped but the redraw still happens.
     */
    public void setAllChecked(boolean checked) {
        if (groups != null) {
            for (TaskGroup group : groups) {
                for (TaskAddedEvent item : group.items) {
                    item.paused = checked;
                }
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Headers are reported in state 0 and never visible, so the pinned-header callbacks below are
     * left empty.
     */
    @Override
    public int getHeaderState(int groupPosition, int childPosition) {
        return 0;
    }

    @Override
    public void configureHeader(View header, int groupPosition) {
        
    }

    @Override
    public void moveHeader(View header, float xMove, float yMove, int backNormalTime) {
        
    }

    @Override
    public boolean isHeaderVisible(int groupPosition) {
        return false;
    }

    @Override
    public int getGroupCount() {
        return groups != null ? groups.size() : 0;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return groups != null ? groups.get(groupPosition).items.get(childPosition) : null;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids are plain positions and hasStableIds returns false, so row identity is not kept
        // across data changes.
        return childPosition;
    }

    /**
     * Scales bytes to KB below 1 MiB, MB below 1 GiB, otherwise GB, then trims the float text by
     * magnitude: under 100 keeps four characters, 100 to 999 keeps three, and 1000 or more prints
     * the integer part.
     */
    public static String formatSize(long size) {

        String rvalue = "";
        String capacity = "";
        float fvalue = 0f;
        int ivalue = 0;

        if (size < 1024 * 1024.0f) {
            capacity = "KB";
            fvalue = size / 1024.0f;
        } else if (size < 1024 * 1024 * 1024.0f) {
            capacity = "MB";
            fvalue = size / 1024.0f / 1024.0f;
        } else {
            capacity = "GB";
            fvalue = size / 1024.0f / 1024.0f / 1024.0f;
        }

        // The "00" pad keeps the substring calls inside the text; 2048 bytes gives 2.0, text
        // 2.000, cut to 2.00KB, and 15360 bytes gives 15.0 then 15.0KB.
        rvalue = fvalue + "00";
        ivalue = (int) fvalue;

        if (ivalue / 10 == 0) {
            rvalue = rvalue.substring(0, 4);
        } else if (ivalue / 100 == 0) {
            rvalue = rvalue.substring(0, 4);
        } else if (ivalue / 1000 == 0) {
            // Three characters keep only the integer part, so 153600 bytes becomes 150KB; 1024000
            // bytes gives 1000.0 and prints 1000KB.
            rvalue = rvalue.substring(0, 3);
        } else {
            rvalue = "" + ivalue;
        }

        rvalue = rvalue + capacity;

        return rvalue;
    }

    /**
     * Rows are recycled: the holder and icon defaults are set up only when a row is inflated, so
     * each field below is set on every branch or a reused row keeps the previous item's state.
     */
    @Override
    public View getChildView(int groupPosition, int childPosition,
            boolean isLastChild, View convertView, ViewGroup parent) {
        ViewHolder holder;
        final TaskGroup group = groups.get(groupPosition);
        final TaskAddedEvent item = group.items.get(childPosition);

        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.task_doing_list_item, parent, false);
            holder = new ViewHolder();
            holder.icon = (NetworkImageView) convertView
                    .findViewById(R.id.iv_icon);
            holder.error = (TextView) convertView
                    .findViewById(R.id.tv_error);
            holder.title = (TextView) convertView
                    .findViewById(R.id.tv_title);
            holder.size = (TextView) convertView
                    .findViewById(R.id.tv_size);
            holder.progress = (ProgressBar) convertView
                    .findViewById(R.id.progress_bar);
            holder.line = convertView
                    .findViewById(R.id.line);
            holder.pause = convertView.findViewById(R.id.iv_pause);
            holder.bottomLayout = convertView
                    .findViewById(R.id.layout_bottom);
            holder.videoRunningState = convertView.findViewById(R.id.iv_video_running_state);
            holder.pause.setVisibility(View.INVISIBLE);
            holder.icon.setImageCache(SmallPhotoCache.getInstance());
            holder.icon.setImageFadeIn(true);
            holder.icon.setDefaultDrawable(R.drawable.icon_blue_photo);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        bindIcon(holder, item);

        if (item.paused) {
            holder.pause.setVisibility(View.VISIBLE);
        } else {
            holder.pause.setVisibility(View.INVISIBLE);
        }
        // A positive count adds a suffix, e.g. count 5 turns "Contacts" into "Contacts  (5)", and
        // only the suffix is styled at size 14 in the count color.
        if (item.count > 0) {
            String suffix = "  (" + String.valueOf(item.count) + ")";
            SpannableString txt = SpanUtils.highlightText(item.title + suffix, suffix, 14,
                    context.getResources().getColor(R.color.task_list_title_count_text),
                    false);
            holder.title.setText(txt);
        } else {
            holder.title.setText(item.title);
        }

        // An error shows the total size and the message with the bar hidden. Otherwise a known
        // current and total size show a readout and bar. Failing both, only the total shows, or no
        // bottom line when the total is unknown.
        if (item.errorMsg != null) {
            holder.bottomLayout.setVisibility(View.VISIBLE);
            String capacityStr = formatSize(item.totalSize);
            holder.size.setText(capacityStr);
            holder.error.setVisibility(View.VISIBLE);
            holder.progress.setVisibility(View.INVISIBLE);
            holder.error.setText(item.errorMsg);
        } else if(item.currentSize >=0 && item.totalSize > 0){
            long current = item.currentSize;
            // Only the shown current size is clamped to the total; the bar uses the raw sizes,
            // e.g. 30 of 120 bytes gives (int)(0.25 * 100) = 25.
            String currentStr = formatSize(current <= item.totalSize ? current : item.totalSize);
            String totalStr = "/" + formatSize(item.totalSize);
            SpannableString txt = SpanUtils.highlightText(currentStr + totalStr, currentStr, 12, Color.BLACK, true);
            holder.size.setText(txt);
            holder.bottomLayout.setVisibility(View.VISIBLE);
            holder.progress.setVisibility(View.VISIBLE);
            holder.error.setVisibility(View.INVISIBLE);
            int percentage = (int)(item.currentSize / (float)item.totalSize * 100);
            holder.progress.setProgress(percentage);
        } else {
            holder.progress.setVisibility(View.INVISIBLE);
            holder.error.setVisibility(View.INVISIBLE);
            String totalStr = null;
            if(item.totalSize > 0){
                holder.bottomLayout.setVisibility(View.VISIBLE);
                totalStr = formatSize(item.totalSize); 
            } else {
                holder.bottomLayout.setVisibility(View.GONE);
            }
            // A null text clears whatever a recycled row showed.
            holder.size.setText(totalStr);
        }

        if (childPosition == groups.get(groupPosition).items
                .size() - 1)
            holder.line.setVisibility(View.INVISIBLE);
        else {
            holder.line.setVisibility(View.VISIBLE);
        }
        return convertView;
    }
    
    /**
     * The overlay is hidden first on every bind and only the video load callback shows it again,
     * so a recycled row starts without it.
     */
    private void bindIcon(final ViewHolder holder, final TaskAddedEvent item) {
        holder.videoRunningState.setVisibility(View.GONE);
        // Category 12 loads from item.picture, category 15 from item.video; every other case, file
        // category or not, uses the item's own drawable.
        if (CategoryIds.isFileCategory(item.category)) {
            if (item.category == 12) {
                if (item.picture == null) {
                    holder.icon.setDefaultDrawable(R.drawable.icon_blue_photo);
                } else {
                    String key = SizeEstimator.getImageKey(item.picture);
                    PictureDetailBitmapWorker req = new PictureDetailBitmapWorker(item.picture);
                    holder.icon.loadBitmap(key, false, req);
                }
            } else if (item.category == 15) {
                holder.icon.setDefaultDrawable(R.drawable.icon_blue_video);
                if (item.video != null) {
                    String key = VideoKeys.getImageKey(item.video);
                    VideoDetailBitmapWorker request = new VideoDetailBitmapWorker(
                            item.video);
                    holder.icon.loadBitmap(key, false, request, new NetworkImageView.OnLoadBitmapEndListener() {
                        @Override
                        public void onLoadBitmapEnd(boolean loaded) {
                            // item is read when the callback fires, so a pause set during the load
                            // keeps the overlay hidden; a failed load hides it too.
                            if (item.paused || !loaded) {
                                holder.videoRunningState.setVisibility(View.GONE);
                            } else {
                                holder.videoRunningState.setVisibility(View.VISIBLE);
                            }
                        }
                    });
                }
            } else {
                bindImage(holder.icon, item);
            }
        } else {
            bindImage(holder.icon, item);
        }
    }
    
    /**
     * Color 0 is fully transparent; item.icon may be null, as buildItem sets it.
     */
    private void bindImage(NetworkImageView imageView, final TaskAddedEvent item) {
        imageView.reset();
        imageView.setBackgroundColor(0);
        imageView.setImageDrawable(item.icon);
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return groups.get(groupPosition).items.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groups != null ? groups.get(groupPosition) : null;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    /**
     * Group rows carry only the title; the fragment swallows group clicks, so groups stay as
     * expandAllGroups left them.
     */
    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
            View convertView, ViewGroup parent) {
        GroupViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.task_doing_list_group_item, parent, false);

            holder = new GroupViewHolder();
            holder.title = (TextView) convertView.findViewById(R.id.tv_title);
            convertView.setTag(holder);
        } else {
            holder = (GroupViewHolder) convertView.getTag();
        }
        TaskGroup group = groups.get(groupPosition);
        holder.title.setText(group.title);
        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }
}
