/*
 * Feeds the two ItemGroup lists built by InitListTask to an expandable list. setGroups replaces
 * the lists and refreshes; until it is called, the group count is 0. getChildView reuses rows
 * through an ItemViewHolder kept in the view tag. It loads a picture or video thumbnail, or the
 * item's drawable, and then shows one of three things depending on path, dateModified and size: a
 * status text, a progress bar with current/total size, or only the total size. Pinned headers are
 * turned off: no header, state 0 and empty configure methods.
 */
package com.drarivik.kbackup.tasklist;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.drarivik.kbackup.R;
import com.drarivik.kbackup.adapter.PinnedHeaderExpandableBaseAdapter;
import com.drarivik.kbackup.define.BackupTypes;
import com.drarivik.kbackup.define.PictureDirs;
import com.drarivik.kbackup.define.VideoDef;
import com.drarivik.kbackup.ui.widget.networkimageview.NetworkImageView;
import com.drarivik.kbackup.ui.widget.networkimageview.PictureDetailBitmapWorker;
import com.drarivik.kbackup.ui.widget.networkimageview.SmallPhotoCache;
import com.drarivik.kbackup.ui.widget.networkimageview.VideoDetailBitmapWorker;
import com.drarivik.kbackup.utils.SpanUtils;

import java.util.ArrayList;

public final class TaskListAdapter extends PinnedHeaderExpandableBaseAdapter {

    private Context context;
    private ArrayList<ItemGroup> groups;

    public TaskListAdapter(Context context) {
        this.context = context;
    }

    public final void setGroups(ArrayList<ItemGroup> groups) {
        this.groups = groups;
        notifyDataSetChanged();
    }

    /**
     * Checked rows show the iv_pause view, and VideoLoadListener keeps the video overlay hidden
     * for them.
     */
    public final void setAllSelected(boolean isSelected){
        if(groups != null){
            for(ItemGroup group: groups){
                for(MediaItem item : group.items){
                    item.checked = isSelected;
                }
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getPinnedHeaderState(int groupPosition, int childPosition) {
        return 0;
    }

    @Override
    public void configurePinnedHeader(View headerView, int position) {

    }

    @Override
    public void configureheaderBtn(View headerView, float downX, float downY, int position) {

    }

    @Override
    public boolean getIsHaveHeader(int position) {
        return false;
    }

    @Override
    public int getGroupCount() {
        return groups == null ? 0 : groups.size();
    }

    @Override
    public Object getChild(int group, int child) {
        // Only a null group list is guarded; an out-of-range index throws.
        return groups == null ? null : groups.get(group).items.get(child);
    }

    @Override
    public long getChildId(int group, int child) {
        // Ids are positions, matching hasStableIds returning false.
        return child;
    }

    /**
     * Uses 1 MiB and 1 GiB as thresholds, then trims the text. Values below 100 keep four
     * characters, values below 1000 keep three, and larger values keep their integer part. For
     * example, 1536 bytes → 1.5 → "1.500" → "1.50KB", 10.5 MB → "10.5MB", and 123.4 → "123".
     */
    private static String formatSize(long size) {
        String unit;
        float f;
        if (size < 1048576F){
            unit = "KB";
            f = (float)size / 1024;
        } else {
            if(size < 1073741824F){
                unit = "MB";
                f = (float)size / 1024 / 1024;
            } else {
                unit = "GB";
                f = (float)size / 1024 / 1024 / 1024;
            }
        }

        // The "00" padding keeps substring(0, 4) in range when f prints short, as with "3.0"
        // becoming "3.000".
        String tempW = f + "00";
        String w = (int)f + "";
        if((int)f / 10 == 0){
            w = tempW.substring(0, 4);
        } else {
            if((int)f / 100 == 0){
                w = tempW.substring(0, 4);
            } else {
                if((int)f / 1000 == 0){
                    w = tempW.substring(0, 3);
                }
            }
        }
        return w + unit;
    }

    @Override
    public View getChildView(int position, int child, boolean lastChild, View convertView, ViewGroup parent) {
        // Unlike getChild, this assumes the groups have been set.
        MediaItem item = groups.get(position).items.get(child);

        ItemViewHolder holder;
        // The first inflate builds the holder once. The iv_pause view starts invisible, and the
        // image uses the small photo cache with fade-in.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.task_doing_list_item, parent, false);
            holder = new ItemViewHolder();
            holder.image = (NetworkImageView) convertView.findViewById(R.id.iv_icon);
            holder.status = (TextView) convertView.findViewById(R.id.tv_error);
            holder.title = (TextView) convertView.findViewById(R.id.tv_title);
            holder.subtitle = (TextView) convertView.findViewById(R.id.tv_size);
            holder.progress = (ProgressBar) convertView.findViewById(R.id.progress_bar);
            holder.contentView = convertView.findViewById(R.id.line);
            holder.divider = convertView.findViewById(R.id.iv_pause);
            holder.container = convertView.findViewById(R.id.layout_bottom);
            holder.overlay = convertView.findViewById(R.id.iv_video_running_state);

            holder.divider.setVisibility(View.INVISIBLE);

            holder.image.setImageCache(SmallPhotoCache.getInstance());
            holder.image.setImageFadeIn(true);
            holder.image.setDefaultDrawable(R.drawable.icon_blue_photo);
            convertView.setTag(holder);
        } else {
            holder = (ItemViewHolder) convertView.getTag();
        }

        NetworkImageView img = holder.image;
        // Hidden on every bind; VideoLoadListener may show it again when a video thumbnail
        // finishes loading.
        holder.overlay.setVisibility(View.GONE);
        if (BackupTypes.isMediaType(item.groupId)) {
            if (item.groupId == 12) {
                // With no picture, only the default drawable is set and no load starts.
                if (item.picture == null) {
                    img.setDefaultDrawable(R.drawable.icon_blue_photo);
                } else {
                    String key = PictureDirs.getPictureName(item.picture);
                    PictureDetailBitmapWorker obj = new PictureDetailBitmapWorker(item.picture);
                    img.loadBitmap(key, false, obj);
                }
            } else if (item.groupId == 15) {
                img.setDefaultDrawable(R.drawable.icon_blue_video);
                if (item.video != null) {
                    String key = VideoDef.getVideoName(item.video);
                    VideoDetailBitmapWorker obj = new VideoDetailBitmapWorker(item.video);
                    // The listener gets this row's item and holder so it can toggle the overlay
                    // once loading ends.
                    img.loadBitmap(key, false, obj, new VideoLoadListener(this, item, holder));
                }
            } else {
                bindImage(img, item);
            }
        } else {
            bindImage(img, item);
        }

        if(item.checked){
            holder.divider.setVisibility(View.VISIBLE);
        } else {
            holder.divider.setVisibility(View.INVISIBLE);
        }

        // Here type holds a count shown as a suffix, for media rows too. For example, type 3 gives
        // "X  (3)".
        if (item.type > 0) {
            String countText = "  (" + String.valueOf(item.type) + ")";
            SpannableString title = SpanUtils.highlightText(item.title + countText, countText, 14, context.getResources().getColor(R.color.task_list_title_count_text), false);
            holder.title.setText(title);
        } else {
            holder.title.setText(item.title);
        }

        // A non-null path is shown as status text next to the total size, with the progress bar
        // hidden.
        if(item.path != null){
            holder.container.setVisibility(View.VISIBLE);
            String sizeTextTotal = formatSize(item.size);
            holder.subtitle.setText(sizeTextTotal);
            holder.status.setVisibility(View.VISIBLE);
            holder.progress.setVisibility(View.INVISIBLE);
            holder.status.setText(item.path);
        } else {
            // dateModified is the bytes done. The text caps it at size: 3 MiB done of 2 MiB shows
            // "2.00MB/2.00MB". The bar percentage uses the uncapped value, so 1 MiB of 4 MiB gives
            // 25.
            if(item.dateModified >= 0 && item.size > 0){
                long currSize = item.dateModified > item.size ? item.size : item.dateModified;
                String sizeTextCurr = formatSize(currSize);
                String sizeTextTotal = "/" + formatSize(item.size);
                SpannableString subtitle = SpanUtils.highlightText(sizeTextCurr + sizeTextTotal, sizeTextCurr, 12, Color.BLACK, true);
                holder.subtitle.setText(subtitle);
                holder.container.setVisibility(View.VISIBLE);
                holder.progress.setVisibility(View.VISIBLE);
                holder.status.setVisibility(View.INVISIBLE);
                int progress = (int) ((item.dateModified / (float) item.size) * 100F);
                holder.progress.setProgress(progress);
            } else {
                // With no progress known, the bar is hidden. A known size shows in the container,
                // and a size of 0 hides it.
                holder.progress.setVisibility(View.INVISIBLE);
                holder.status.setVisibility(View.INVISIBLE);
                String sizeText = null;
                if(item.size > 0){
                    holder.container.setVisibility(View.VISIBLE);
                    sizeText = formatSize(item.size);
                } else {
                    holder.container.setVisibility(View.GONE);
                }
                holder.subtitle.setText(sizeText);
            }
        }

        // The separator is hidden on the last child of each group.
        if(child == groups.get(position).items.size() - 1){
            holder.contentView.setVisibility(View.INVISIBLE);
        } else {
            holder.contentView.setVisibility(View.VISIBLE);
        }

        return convertView;
    }

    /**
     * Calls cancelTask on the view and clears its background, then shows the item's own thumbnail
     * drawable.
     */
    private static void bindImage(NetworkImageView icon, MediaItem item) {
        icon.cancelTask();
        icon.setBackgroundColor(Color.TRANSPARENT);
        icon.setImageDrawable(item.thumbnail);
    }

    @Override
    public int getChildrenCount(int group) {
        return groups.get(group).items.size();
    }

    @Override
    public Object getGroup(int group) {
        return groups == null ? null : groups.get(group);
    }

    @Override
    public long getGroupId(int group) {
        return group;
    }

    @Override
    public View getGroupView(int group, boolean groupExpand, View groupView, ViewGroup parent) {
        LabelViewHolder holder;
        // Group rows are reused through the tag; the label shows the group's name.
        if (groupView == null) {
            groupView = LayoutInflater.from(context).inflate(R.layout.task_doing_list_group_item, parent, false);
            holder = new LabelViewHolder();
            holder.label = (TextView) groupView.findViewById(R.id.tv_title);
            groupView.setTag(holder);
        } else {
            holder = (LabelViewHolder) groupView.getTag();
        }

        ItemGroup item = groups.get(group);
        holder.label.setText(item.name);
        return groupView;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int group, int child) {
        return false;
    }
}
