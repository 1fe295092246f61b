/*
 * Drives a picture-compression detail list in which each row shows up to three pictures, and keeps
 * two maps keyed by picture id: a display status and a row index. Callers register pictures with
 * assignGroups so each id gets a row index, three per row, and then change statuses as compression
 * runs. Each status or selection change calls notifyDataSetChanged, so bindItemView redraws
 * checkboxes, masks and result icons per slot. Selection goes through the PictureSelection, and
 * toggles report the new selected count and size to the PictureSlimListener.
 */
package com.drarivik.kbackup.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.drarivik.kbackup.R;
import com.drarivik.kbackup.aidl.Picture;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SlimPictureDetailAdapter extends BasePictureDetailAdapter {

    protected PictureSelection selector;

    // 状态：0 可选择，1 压缩失败，2 压缩成功，3 全部隐藏，4 隐藏复选框
    private Map<Long,  Integer> statusById = new HashMap<Long, Integer>();
    /**
     * Row index per picture id, filled by assignGroups and read by getGroupIndex, which returns -1
     * for ids never assigned.
     */
    private Map<Long, Integer> groupIndexById = new HashMap<>();

    private PictureSlimListener listener;

    /**
     * These two counters persist across assignGroups calls, so later batches continue the
     * numbering, and reset() does not clear them.
     */
    private int pictureCount;
    private int groupIndex;

    public SlimPictureDetailAdapter(List<? extends PictureItem> groups, long totalCount,
            long totalSize, PictureSlimListener listener) {
        super(groups);
        selector = new PictureSelection(totalCount, totalSize);

        this.listener = listener;
    }

    public void assignGroups(List<Picture> pictures) {
        if (pictures == null || pictures.isEmpty()) {
            return;
        }

        for (Picture picture : pictures) {
            // The row index advances before the 4th, 7th, 10th picture and so on. A first batch of
            // 5 pictures gets indices 0,0,0,1,1; a second batch of 2 then gets 1 (count 5) and 2
            // (count 6 is divisible by 3).
            if (pictureCount > 0 && pictureCount % 3 == 0) {
                groupIndex++;
            }

            groupIndexById.put(picture.getId(), groupIndex);
            pictureCount++;
        }
    }

    public int getGroupIndex(long id) {
        // The null check comes first because unboxing a missing value into int would throw a
        // NullPointerException.
        if (groupIndexById.get(id) != null) {
            return groupIndexById.get(id);
        } else {
            return -1;
        }
    }

    private int getStatus(Picture child) {
        return statusById.get(child.getId()) != null ? statusById.get(child
                .getId()) : 0;
    }

    public void setStatusForPictures(List<Picture> children, boolean slimEnabled) {
        if (children == null || children.isEmpty()) {
            return ;
        }

        // Status 4 hides the checkbox and status area, and 0 makes the picture selectable again;
        // any existing status for these ids is overwritten.
        int status = slimEnabled ? 4 : 0;
        for (Picture p : children) {
            statusById.put(p.getId(), status);
        }
    }

    public void markAllHidden() {
        // Only ids already in statusById are changed. Replacing the value of an existing key is
        // not a structural change, so iterating the key set while calling put does not throw.
        Set<Long> keySet = statusById.keySet();
        for (Long key : keySet) {
            statusById.put(key, 4);
        }

        notifyDataSetChanged();
    }

    /**
     * Clears base-class state, every picture status (so all read as 0 again) and the selection,
     * then redraws; row indexes from assignGroups are kept.
     */
    public void reset() {
        resetState();
        statusById.clear();
        selector.clear();
        notifyDataSetChanged();
    }

    public void markPictureDone(Picture picture) {
        // Status 3 hides the mask, checkbox and status area without showing a result icon.
        statusById.put(picture.getId(), 3);
        notifyDataSetChanged();
    }

    public void setPictureResult(Picture picture, boolean success) {
        if (success) {
            statusById.put(picture.getId(), 2);
        } else {
            statusById.put(picture.getId(), 1);
        }
        notifyDataSetChanged();
    }

    public void setAllSelected(boolean selected) {
        if(selected){
            selector.selectAll();
        } else {
            selector.deselectAll();
        }
        notifyDataSetChanged();
        // The listener is called after every bulk change with totals taken from the selector, so
        // it must not be null.
        listener.onSelectionChanged(selector.getSelectedCount(), selector.getSelectedSize());
    }

    @Override
    protected boolean isSelected(Picture picture) {
        Boolean result = selector.getSelectionState(picture);
        // A null state from the selector counts as selected, so pictures start out checked until
        // deselected.
        if(result == null){
            return true; 
        } else {
            return result;
        }
    }

    final void togglePicture(Picture picture) {
        // The new state is the negation of isSelected, so a picture with a null state is
        // deselected on its first click.
        boolean selected = !isSelected(picture);

        if (selected) {
            selector.select(picture);
        } else {
            selector.deselect(picture);
        }
        notifyDataSetChanged();
        listener.onSelectionChanged(selector.getSelectedCount(), selector.getSelectedSize());
    }

    // 分组只显示空View
    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
            ViewGroup parent) {
        // A recycled view is reused as is; groups always inflate an empty layout, so only the
        // child rows are visible.
        if(convertView == null){
            convertView = LayoutInflater.from(context)
                    .inflate(R.layout.detail_list_item_empty_content_layout, parent, false);
        }
        return convertView;
    }

    @Override
    protected void bindGroupView(int groupPosition, final PictureItem groupItem,
            final GroupViewHolder2 holder) {
    }

    @Override
    protected void bindItemView(int groupPosition, int childPosition, ItemViewHolder holder,
            final List<Picture> pictures) {
        // The cast relies on createItemHolder having produced a SlimItemViewHolder, whose per-slot
        // lists are indexed 0 to 2 for left, middle and right.
        SlimItemViewHolder viewHolder = (SlimItemViewHolder) holder;

        int pictureCount = pictures.size();
        // All three slots are visited on every bind. With 2 pictures, slot 2 is made invisible and
        // loses its click listener, so a recycled row cannot toggle a picture from a previous
        // bind.
        for (int i = 0; i < 3; i++) {

            // 若该child不存在则不显示
            if (i >= pictureCount) {
                viewHolder.itemViews.get(i).setVisibility(View.INVISIBLE);
                viewHolder.checkBoxes.get(i).setOnClickListener(null);
                continue;
            }

            // child存在则根据属性显示相关内容
            Picture picture = pictures.get(i);
            // 该条数据可显示
            viewHolder.itemViews.get(i).setVisibility(View.VISIBLE);
            displayPicture(viewHolder.pictureViews.get(i), picture);

            // 状态复选框相关
            switch (getStatus(picture)) {
            case 0: {
                boolean isSelected = isSelected(picture);
                viewHolder.selectedMasks.get(i).setVisibility(isSelected ? View.VISIBLE : View.GONE);

                viewHolder.checkBoxes.get(i).setVisibility(View.VISIBLE);
                viewHolder.checkBoxes.get(i).setImageResource(getCheckIcon(isSelected));
                // A new listener is set on each bind and captures this slot's picture, replacing
                // any listener left on a recycled view.
                viewHolder.checkBoxes.get(i).setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // this click event is responding to picture selection
                        // or deselection
                        togglePicture(picture);
                    }
                });

                viewHolder.statusLayouts.get(i).setVisibility(View.GONE);
            }
                break;

            case 1: {
                // 压缩图片失败，需要显示”压缩失败“的提示，不显示状态复选框
                viewHolder.selectedMasks.get(i).setVisibility(View.GONE);
                viewHolder.checkBoxes.get(i).setVisibility(View.GONE);

                viewHolder.statusLayouts.get(i).setVisibility(View.VISIBLE);
                viewHolder.statusImages.get(i).setVisibility(View.VISIBLE);
                viewHolder.statusImages.get(i).setImageResource(R.drawable.picture_slim_status_fail);
            }
                break;

            case 2: {
                // 压缩图片成功，需要显示"压缩成功"的提示，不显示状态复选框
                viewHolder.selectedMasks.get(i).setVisibility(View.GONE);
                viewHolder.checkBoxes.get(i).setVisibility(View.GONE);

                viewHolder.statusLayouts.get(i).setVisibility(View.VISIBLE);
                viewHolder.statusImages.get(i).setVisibility(View.VISIBLE);
                viewHolder.statusImages.get(i).setImageResource(R.drawable.picture_slim_status_success);
            }
                break;

            case 3: {
                // 不显示状态复选框
                viewHolder.selectedMasks.get(i).setVisibility(View.GONE);
                viewHolder.checkBoxes.get(i).setVisibility(View.GONE);

                viewHolder.statusLayouts.get(i).setVisibility(View.GONE);
                viewHolder.statusImages.get(i).setVisibility(View.GONE);
            }
                break;

            case 4: {
                // 隐藏复选框和状态区域
                viewHolder.selectedMasks.get(i).setVisibility(View.GONE);
                viewHolder.checkBoxes.get(i).setVisibility(View.GONE);

                viewHolder.statusLayouts.get(i).setVisibility(View.GONE);
            }
                break;
            default:
                break;
            }
        }
    }

    @Override
    protected GroupViewHolder2 createGroupHolder() {
        return new SlimGroupViewHolder();
    }

    @Override
    protected ItemViewHolder createItemHolder(View itemView) {
        // The status views are added in left, middle, right order so that list index i matches the
        // slot index used in bindItemView.
        SlimItemViewHolder holder = new SlimItemViewHolder();
        holder.statusLayoutLeft = itemView.findViewById(R.id.status_layout_left);
        holder.statusLayoutMiddle = itemView.findViewById(R.id.status_layout_middle);
        holder.statusLayoutRight = itemView.findViewById(R.id.status_layout_right);
        holder.statusLayouts = new ArrayList<View>(3);
        holder.statusLayouts.add(holder.statusLayoutLeft);
        holder.statusLayouts.add(holder.statusLayoutMiddle);
        holder.statusLayouts.add(holder.statusLayoutRight);

        holder.statusImageLeft = (ImageView) itemView.findViewById(R.id.status_img_left);
        holder.statusImageMiddle = (ImageView) itemView.findViewById(R.id.status_img_middle);
        holder.statusImageRight = (ImageView) itemView.findViewById(R.id.status_img_right);
        holder.statusImages = new ArrayList<ImageView>(3);
        holder.statusImages.add(holder.statusImageLeft);
        holder.statusImages.add(holder.statusImageMiddle);
        holder.statusImages.add(holder.statusImageRight);

        return holder;
    }

    public CheckStatusInfo getSelection() {
        // Exposes the selector's check status so callers can read the current selection.
        return selector.getCheckStatus();
    }
}
