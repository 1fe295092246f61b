/*
 * Feeds an expandable list of picture directories in which each child row shows preview pictures,
 * the selected size, a checked/total count and a three-state checkbox. Row checkbox clicks and
 * selectAll follow one pattern: snapshot the items, change their states and the
 * selected/unselected path sets, and recompute totals with recalculateTotals. They then ask the
 * SelectionCallback whether the new size exceeds the limit, and either roll back or report the
 * size through reserveSpace. removePath resets one directory to engine counts without a limit
 * check. backupMode selects which engine statistics every group and item loads, group rows are
 * empty placeholders, and every pinned-header hook is inert.
 */
package com.drarivik.kbackup.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarivik.kbackup.KBackupApplication;
import com.drarivik.kbackup.R;
import com.drarivik.kbackup.engine.BackupEngineClient;
import com.drarivik.kbackup.net.UserInfo;
import com.drarivik.kbackup.ui.widget.PictureCombineView;
import com.drarivik.kbackup.ui.widget.networkimageview.ImageCache;
import com.drarivik.kbackup.ui.widget.networkimageview.SmallPhotoCache;
import com.drarivik.kbackup.utils.DensityUtils;
import com.drarivik.kbackup.utils.SizeFormatter;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class PictureDirExpandableAdapter extends
        PinnedHeaderExpandableBaseAdapter {

    /**
     * Taken from the application's static context when the adapter is created, and used for
     * inflating rows and reading dimensions.
     */
    private Context context = KBackupApplication.mContext;

    /**
     * May be null; getGroupCount, selectAll, removePath and recalculateTotals treat null or empty
     * as having nothing to show.
     */
    private List<PictureDirGroup> groups;

    /**
     * Paths explicitly excluded by the user, read out by getUnselectedPaths; the click handler and
     * selectAll keep a path out of selectedPaths when it is put here.
     */
    Set<String> unselectedPaths;

    /**
     * Paths explicitly included by the user, read out by getSelectedPaths.
     */
    Set<String> selectedPaths;

    /**
     * Valid only as of the last recalculateTotals call, together with selectedSize.
     */
    long selectedCount;

    long selectedSize;

    /**
     * Passed to every getItems, getCounts and loadCounts call, so groups and items query the
     * engine with stateFor(backupMode).
     */
    boolean backupMode;

    /**
     * Never null-checked; selectAll, removePath and the checkbox handler all call it.
     */
    SelectionCallback listener;

    /**
     * Used only to store the per-account directory choice after an accepted click in backup mode.
     */
    BackupEngineClient backupEngine;

    /**
     * 图片缓存对象
     */
    private ImageCache imageCache;

    /**
     * Computing the totals here calls getItems on every group, so each group builds its items from
     * the engine during construction.
     */
    public PictureDirExpandableAdapter(final boolean backupMode, final List<PictureDirGroup> groups, final SelectionCallback listener) {
        this.backupMode = backupMode;
        this.groups = groups;
        backupEngine = BackupEngineClient.getInstance();
        selectedPaths = new HashSet<String>();
        unselectedPaths = new HashSet<String>();
        imageCache = SmallPhotoCache.getInstance();
        this.listener = listener;
        recalculateTotals();
    }

    /**
     * Count from the last recalculateTotals.
     */
    public final long getSelectedCount() {
        return selectedCount;
    }

    /**
     * Size from the last recalculateTotals.
     */
    public final long getSelectedSize() {
        return selectedSize;
    }

    /**
     * Maps the mode flag to the state argument the engine's stats and picture queries take: true
     * gives 1, false gives 2.
     */
    public static int stateFor(final boolean backupMode) {
        if (backupMode) {
            return 1;
        } else {
            return 2;
        }
    }

    /**
     * Puts every directory into state 1 or 0 and rebuilds both path sets, so earlier per-path
     * choices are discarded. If the limit is exceeded, the change is reverted and no space is
     * reserved.
     */
    public final void selectAll(boolean selected) {
        if (groups == null || groups.isEmpty()) {
            return;
        }
        // The old sets are kept so that a refused change can be undone by swapping them back in.
        Set<String> oldSelectedPaths = selectedPaths;
        Set<String> oldUnselectedPaths = unselectedPaths;
        selectedPaths = new HashSet<String>();
        unselectedPaths = new HashSet<String>();
        // 1: whole directory included, 0: whole directory excluded
        int state;
        if (selected) {
            state = 1;
        } else {
            state = 0;
        }
        // Only one of the two fresh sets receives paths; the other stays empty.
        Set<String> paths = selected ? selectedPaths : unselectedPaths;
        List<PictureDirItem> children;
        for (PictureDirGroup group : groups) {
            children = group.getItems(backupMode);
            if (children == null || children.isEmpty()) {
                continue;
            }
            for (PictureDirItem child : children) {
                // The snapshot is what restoreItems rolls back to if the listener refuses the new
                // total.
                child.save();
                child.state = state;
                paths.add(child.path);
            }
        }
        // With state 1 each item contributes its full totals, and with 0 it contributes nothing.
        // For example, directories of 10 and 5 pictures give selectedCount 15 after selecting all,
        // and 0 after deselecting all.
        recalculateTotals();
        if (listener.exceedsLimit(selectedSize)) {
            // Restore returns each item to its saved state and totals.
            for (PictureDirGroup group : groups) {
                group.restoreItems();
            }
            selectedPaths = oldSelectedPaths;
            unselectedPaths = oldUnselectedPaths;
            // The totals must be recomputed after the rollback, so that selectedCount and
            // selectedSize match the restored states again.
            recalculateTotals();
        } else {
            listener.reserveSpace(selectedSize);
        }
        notifyDataSetChanged();
    }

    /**
     * Only the first item whose path matches is reset; if no item matches, nothing changes and no
     * listener call is made.
     */
    public final void removePath(final String path) {
        if (groups == null || groups.isEmpty()) {
            return;
        }
        for (PictureDirGroup group : groups) {
            List<PictureDirItem> children = group.getItems(backupMode);
            if (children == null || children.isEmpty()) {
                continue;
            }
            for (PictureDirItem child : children) {
                if (TextUtils.equals(child.path, path)) {
                    // 2: counts are taken from the engine
                    child.state = 2;
                    // A forced load replaces any cached counts, so the item shows the engine's
                    // current figures rather than stale ones.
                    child.loadCounts(true, backupMode);
                    recalculateTotals();
                    selectedPaths.remove(path);
                    unselectedPaths.remove(path);
                    notifyDataSetChanged();
                    // The new size is reported without asking exceedsLimit first.
                    listener.reserveSpace(selectedSize);
                    return;
                }
            }
        }
    }

    /**
     * Sums getCounts over every item of every group, so each item contributes according to its
     * state: full totals for 1, engine counts for 2, and zero otherwise. For example, an item in
     * state 1 with 10 pictures and 4 MB, plus one in state 0, gives count 10 and size 4 MB. The
     * first call on a group also builds its items.
     */
    final void recalculateTotals() {
        selectedCount = 0;
        selectedSize = 0;
        long[] counts;
        if (groups == null || groups.isEmpty()) {
            return;
        }
        for (PictureDirGroup group : groups) {
            List<PictureDirItem> children = group.getItems(backupMode);
            if (children == null || children.isEmpty()) {
                continue;
            }
            for (PictureDirItem child : children) {
                counts = child.getCounts(backupMode);
                selectedCount += counts[0];
                selectedSize += counts[1];
            }
        }
    }

    /**
     * Returns a new array and never null; the order follows HashSet iteration, not the order in
     * which the user picked the paths.
     */
    public final String[] getSelectedPaths() {
        if (selectedPaths.isEmpty()) {
            return new String[0];
        } else {
            String[] results = new String[selectedPaths.size()];
            int index = 0;
            for (String result : selectedPaths) {
                results[index] = result;
                index++;
            }
            return results;
        }
    }

    /**
     * Same as getSelectedPaths, for the excluded paths.
     */
    public final String[] getUnselectedPaths() {
        if (unselectedPaths.isEmpty()) {
            return new String[0];
        } else {
            String[] results = new String[unselectedPaths.size()];
            int index = 0;
            for (String result : unselectedPaths) {
                results[index] = result;
                index++;
            }
            return results;
        }
    }

    @Override
    public final int getGroupCount() {
        return groups == null ? 0 : groups.size();
    }

    @Override
    public final int getChildrenCount(int groupPosition) {
        PictureDirGroup group = getGroupItem(groupPosition);
        return group.getItems(backupMode) == null ? 0 : group
                .getItems(backupMode).size();
    }

    private PictureDirGroup getGroupItem(int position) {
        return groups.get(position);
    }

    /**
     * Returns null when the group has no items.
     */
    public final PictureDirItem getChildItem(int groupPosition, int childPosition) {
        List<PictureDirItem> items = getGroupItem(groupPosition)
                .getItems(backupMode);
        if (items == null || items.isEmpty()) {
            return null;
        }
        return items.get(childPosition);
    }

    @Override
    public final Object getGroup(int groupPosition) {
        return getGroupItem(groupPosition);
    }

    @Override
    public final Object getChild(final int groupPosition, final int childPosition) {
        return getChildItem(groupPosition, childPosition);
    }

    /**
     * Ids are positions, so child ids repeat across groups, which matches hasStableIds returning
     * false.
     */
    @Override
    public final long getGroupId(final int groupPosition) {
        return groupPosition;
    }

    @Override
    public final long getChildId(final int groupPosition, final int childPosition) {
        return childPosition;
    }

    @Override
    public final boolean hasStableIds() {
        return false;
    }

    /**
     * Group rows carry no data: a fresh row is inflated from an empty-content layout, and a
     * recycled one is returned as is.
     */
    @Override
    public final View getGroupView(final int groupPosition,
            final boolean isExpanded, View convertView, final ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(
                    R.layout.detail_list_item_empty_content_layout, parent,
                    false);
        }
        return convertView;
    }

    @Override
    public final View getChildView(final int groupPosition,
            final int childPosition, final boolean isLastChild, View convertView,
            final ViewGroup parent) {
        final PictureDirItem item = getChildItem(groupPosition, childPosition);
        PictureDirChildViewHolder holder;
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(R.layout.picture_dir_child_item,
                    parent, false);
            holder = new PictureDirChildViewHolder();
            holder.nameView = (TextView) convertView.findViewById(R.id.name);
            holder.titleView = (TextView) convertView.findViewById(R.id.title);
            holder.iconView = (ImageView) convertView.findViewById(R.id.icon);
            holder.checkBox = (ImageView) convertView
                    .findViewById(R.id.check_box);
            holder.pictureView = (PictureCombineView) convertView
                    .findViewById(R.id.picture);
            {
                // The sizing runs once per inflated row, so it uses the parent width at that
                // moment.
                PictureCombineView pictureView = holder.pictureView;
                Resources resources = context.getResources();
                int itemWidth = parent.getWidth();
                // Before layout the parent can report 0, so the first entry of
                // DensityUtils.getScreenSize is used as the width instead.
                if (itemWidth <= 0) {
                    itemWidth = DensityUtils.getScreenSize(context)[0];
                }
                int dividerSize = resources
                        .getDimensionPixelSize(R.dimen.picture_dir_detail_item_divider);
                // Four picture cells share the width left after both side paddings and the three
                // dividers between them, and one divider is added back. For example, width 1080
                // with padding 24 and divider 8 gives 1080−48−24 = 1008, then 1008/4 = 252, then
                // 252+8 = 260.
                itemWidth -= resources
                        .getDimensionPixelSize(R.dimen.picture_dir_item_padding) * 2;
                itemWidth -= dividerSize * 3;
                itemWidth /= 4;
                itemWidth += dividerSize; // 单行布局长度
                pictureView.setLevelLayoutHeight(itemWidth);
                pictureView.setImageCache(imageCache);
                pictureView.setDefaultDrawable(R.drawable.icon_picture_default);
                pictureView.setImageFadeIn(true);
            }
            // Set only at inflation; binding never hides the title again.
            holder.titleView.setVisibility(View.VISIBLE);
            convertView.setTag(holder);
        } else {
            holder = (PictureDirChildViewHolder) convertView.getTag();
        }
        holder.nameView.setText(item.displayName);
        holder.iconView.setImageDrawable(item.icon);
        holder.pictureView.refreshPictures(item.previews);
        // Depending on state, these counts come from the item's totals, the engine cache, or
        // zeros.
        long counts[] = item.getCounts(backupMode);
        long checkedCount = counts[0];
        long checkedSize = counts[1];
        // Clamping keeps the display at or below the total; for example, 12 checked against 10
        // total shows 10/10 and marks the item checked.
        if (checkedCount > item.totalCount) {
            checkedCount = item.totalCount;
        }
        // The click handler reads this flag, so it must be set during binding before any click.
        item.checked = checkedCount == item.totalCount;
        // Shows, for example, "1.5M | 3/10"; the exact size text depends on SizeFormatter.
        holder.titleView.setText(SizeFormatter.formatSizeWithPattern(checkedSize,
                "#0.0")
                + " | "
                + checkedCount
                + "/"
                + item.totalCount);
        holder.checkBox.setVisibility(View.VISIBLE);
        // No checked pictures shows the unselected box, fewer than the total shows the partial
        // box, and all of them shows the selected box.
        holder.checkBox.setImageResource(checkedCount == 0 ? R.drawable.checkbox_item_unselected
                : checkedCount < item.totalCount ? R.drawable.checkbox_item_part_selected
                        : R.drawable.checkbox_item_selected);
        // A new listener is attached on each bind, so a recycled row always acts on the item it
        // currently shows.
        holder.checkBox.setOnClickListener(new View.OnClickListener() {

            public final void onClick(final View v) {
                item.save();
                // The earlier membership is kept so that a rollback can put both sets back exactly
                // as they were.
                boolean wasSelected = selectedPaths.contains(item.path);
                boolean wasUnselected = unselectedPaths.contains(item.path);
                // A partly selected or unselected directory becomes fully included (state 1), and
                // a fully checked one becomes excluded (state 0).
                boolean checked = !item.checked;
                if (checked) {
                    item.state = 1;
                    selectedPaths.add(item.path);
                    unselectedPaths.remove(item.path);
                } else {
                    item.state = 0;
                    unselectedPaths.add(item.path);
                    selectedPaths.remove(item.path);
                }
                recalculateTotals();
                boolean rollBack = listener.exceedsLimit(selectedSize);
                if (rollBack) {
                    // Restoring the item resets its state and totals; the path sets are then
                    // rebuilt from the remembered membership.
                    item.restore();
                    if (wasSelected) {
                        selectedPaths.add(item.path);
                    } else {
                        selectedPaths.remove(item.path);
                    }
                    if (wasUnselected) {
                        unselectedPaths.add(item.path);
                    } else {
                        unselectedPaths.remove(item.path);
                    }
                    recalculateTotals();
                } else {
                    // In backup mode the choice is written to the engine config for the current
                    // account, only once the limit check has accepted it.
                    if (backupMode) {
                        UserInfo mUserInfo = UserInfo.getInstance(KBackupApplication.mContext);
                        backupEngine.setConfigValue(mUserInfo.getAccountName(),
                                "backup_soft_select_config_type",
                                item.path, checked ? "1" : "0");
                    }
                    listener.reserveSpace(selectedSize);
                }
                // Refreshes every row so the checkbox and count reflect either the accepted or the
                // restored state.
                notifyDataSetChanged();
            }
        });
        return convertView;
    }

    @Override
    public final boolean isChildSelectable(final int groupPosition,
            final int childPosition) {
        return true;
    }

    /**
     * Empties the image cache handed to each row's PictureCombineView; does nothing if there is
     * none.
     */
    public final void clearCache() {
        if (imageCache != null) {
            imageCache.clearCache();
        }
    }

    /**
     * The pinned-header hooks are inert: state 0 for every position, no header configuration, and
     * getIsHaveHeader reports no header.
     */
    @Override
    public final int getPinnedHeaderState(int groupPosition,
            int childPosition) {
        return 0;
    }

    @Override
    public final void configurePinnedHeader(View header, int position) {
    }

    @Override
    public final void configureheaderBtn(View header, float x, float y,
            int position) {
    }

    @Override
    public final boolean getIsHaveHeader(int pos) {
        return false;
    }

}
