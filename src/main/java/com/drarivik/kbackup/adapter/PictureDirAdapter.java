/*
 * Lists picture directories, each with a combined thumbnail strip and, in detail mode, a checkbox.
 * Selection is kept in two places in step: each PictureDirInfo.checked flag and the selectedPaths
 * set. toggleSelection and selectAll change both, recompute count and size totals from the checked
 * flags and report them through SelectionListener. Outside detail mode, the camera directory can
 * show a slim tip with the saved size queried from BackupEngineClient when slimming is enabled.
 * Every picture view gets the image cache from SmallPhotoCache.getInstance.
 */
package com.drarivik.kbackup.adapter;

import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarivik.kbackup.KBackupApplication;
import com.drarivik.kbackup.R;
import com.drarivik.kbackup.aidl.CompressInfo;
import com.drarivik.kbackup.engine.BackupEngineClient;
import com.drarivik.kbackup.ui.widget.PictureCombineView;
import com.drarivik.kbackup.ui.widget.SlimTopView;
import com.drarivik.kbackup.ui.widget.networkimageview.ImageCache;
import com.drarivik.kbackup.ui.widget.networkimageview.SmallPhotoCache;
import com.drarivik.kbackup.utils.DensityUtils;
import com.drarivik.kbackup.utils.SizeFormatter;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class PictureDirAdapter extends BaseListAdapter<PictureDirInfo> {
    SlimTipListener slimTipListener = null;
    /**
     * Static, so one setting applies to every adapter; it is read only when cameraSlimSize is
     * computed, in the constructor and in updateSlimSize.
     */
    static boolean slimEnabled = false;
    
    /**
     * Paths of checked directories, matched by path so restoreSelection can reapply the selection
     * to a new list of items.
     */
    private Set<String> selectedPaths;
    private SelectionListener selectionListener;
    private ImageCache imageCache;
    private boolean detailMode;
    /**
     * Sums over the checked items of the current list, refreshed only by recomputeSelectionTotals.
     */
    private long selectedCount, selectedSize;
    /**
     * Saved size for the camera directory; 0 means no tip is shown and hasSlimSaving is false.
     */
    private long cameraSlimSize = 0;
    private android.view.View.OnClickListener slimTipClickListener = new android.view.View.OnClickListener() {
        public final void onClick(View v) {
            if (slimTipListener != null) {
                slimTipListener.onSlimTipClick();
            }
        }
    };

    public static void setSlimEnabled(boolean enabled) {
        slimEnabled = enabled;
    }

    public final boolean hasSlimSaving() {
        return cameraSlimSize > 0L;
    }

    public final long getSelectedSize() {
        return selectedSize;
    }

    public final long getSelectedCount() {
        return selectedCount;
    }

    /**
     * Redraws every row, because the mode decides which views each row shows.
     */
    public final void setDetailMode(boolean detailMode) {
        this.detailMode = detailMode;
        notifyDataSetChanged();
    }

    public final void updateSlimSize() {
        // Reset first, so a disabled flag or a false flushLogs result clears any earlier tip
        // before the rows redraw.
        cameraSlimSize = 0;
        if (slimEnabled && BackupEngineClient.getInstance().flushLogs()) {
            CompressInfo info = new CompressInfo(0, 0, 0);
            BackupEngineClient.getInstance().queryCompressInfo("camera", info);
            cameraSlimSize = info.getSavedSize();
        }
        notifyDataSetChanged();
    }

    public PictureDirAdapter(List<PictureDirInfo> dataSource, boolean detailMode, SelectionListener selectionListener, SlimTipListener slimTipListener) {
        // Uses the application context rather than an activity context.
        super(KBackupApplication.mContext, dataSource);
        this.detailMode = detailMode;
        imageCache = SmallPhotoCache.getInstance();
        selectedPaths = new HashSet<String>();
        this.selectionListener = selectionListener;
        this.slimTipListener = slimTipListener;
        cameraSlimSize = 0;
        // Same slim query as updateSlimSize, but with no notifyDataSetChanged, since no rows are
        // drawn yet.
        if (slimEnabled && BackupEngineClient.getInstance().flushLogs()) {
        	CompressInfo info = new CompressInfo(0, 0, 0);
        	BackupEngineClient.getInstance().queryCompressInfo("camera", info);
        	cameraSlimSize = info.getSavedSize();
        }
    }

    /**
     * Copies the set into a new array in HashSet iteration order, which is unspecified; an empty
     * set yields a zero-length array, never null.
     */
    public final String[] getSelectedPaths() {
    	String[] paths;
        if (selectedPaths.isEmpty()) {
        	paths = new String[0];
        } else {
        	int i = 0;
            paths = new String[selectedPaths.size()];
            for (String path : selectedPaths) {
                paths[i++] = path;
            }
        }
        return paths;
    }

    /**
     * Drops selected paths whose first getPackageCounts entry is 0. They are collected into a list
     * first, because removing from the set while iterating it would throw
     * ConcurrentModificationException. checked flags and totals are left unchanged.
     */
    public final void removeUnavailablePaths() {
        if (!selectedPaths.isEmpty()) {
            List<String> unavailablePaths = new ArrayList<String>();
            for (String path : selectedPaths) {
                if (BackupEngineClient.getInstance().getPackageCounts(path)[0] == 0) {
                    unavailablePaths.add(path);
                }
            }
            if (!unavailablePaths.isEmpty()) {
                selectedPaths.removeAll(unavailablePaths);
            }
        }
    }

    /**
     * Sets each given item's checked flag from selectedPaths by path, so items not in the set
     * become unchecked; totals are not recomputed here.
     */
    public final void restoreSelection(List<PictureDirInfo> directories) {
        if (directories != null && !directories.isEmpty()) {
            for (PictureDirInfo info : directories) {
                info.checked = selectedPaths.contains(info.path);
            }
        }
    }

    /**
     * The set is cleared first, so deselecting empties it; on select, every item is checked and
     * its path added. With no items the method returns before the totals, redraw and listener run,
     * so the earlier totals remain.
     */
    public final void selectAll(boolean select) {
        selectedPaths.clear();
        List<PictureDirInfo> infos = this.getItems();
        if (infos == null || infos.isEmpty()) {
            return;
        }
        for (PictureDirInfo item : infos) {
            item.checked = select;
            if (select) {
                selectedPaths.add(item.path);
            }
        }
        recomputeSelectionTotals();
        notifyDataSetChanged();
        selectionListener.onSelectionChanged(selectedCount, selectedSize);
    }

    /**
     * count sums each checked item's picture count, not the number of directories. E.g. two
     * checked directories with 10 and 5 pictures and sizes 2000 and 3000 give 15 and 5000.
     */
    public final void recomputeSelectionTotals() {
        selectedCount = 0;
        selectedSize = 0;
        List<PictureDirInfo> infos = getItems();
        if (infos == null || infos.isEmpty()) {
            return;
        }
        for (PictureDirInfo item : infos) {
            if (item.checked) {
                selectedCount += item.count;
                selectedSize += item.size;
            }
        }
    }

    public final View getView(int position, View convertView, ViewGroup parent) {
        PictureDirViewHolder holder;
        final PictureDirInfo info = getItem(position);

        // A row and its holder are set up only on inflation; recycled rows reuse the holder from
        // the tag.
        if (convertView == null) {
            convertView = getInflater().inflate(R.layout.picture_dir_child_item, parent, false);
            holder = new PictureDirViewHolder(this);
            holder.nameView = (TextView) convertView.findViewById(R.id.name);
            holder.titleView = (TextView) convertView.findViewById(R.id.title);
            holder.countView = (TextView) convertView.findViewById(R.id.count);
            holder.iconView = (ImageView) convertView.findViewById(R.id.icon);
            holder.checkView = (ImageView) convertView.findViewById(R.id.check_box);
            holder.pictureView = (PictureCombineView) convertView.findViewById(R.id.picture);
            holder.tipsView = (TextView) convertView.findViewById(R.id.tv_tips_for_slim);
            // Calculate item height based on width, falling back to the screen width
            Resources resources = getContext().getResources();
            int width = parent.getWidth();
            if (width <= 0) {
                width = DensityUtils.getScreenSize(getContext())[0];
            }
            int dividerWidth = resources.getDimensionPixelSize(R.dimen.picture_dir_detail_item_divider);
            // Width left for four thumbnails after both side paddings and three dividers. E.g.
            // width 1080, padding 24, divider 8: 1080 - 48 - 24 = 1008, so the level height is
            // 1008 / 4 + 8 = 260 pixels. It is computed only for a newly inflated row.
            int itemWidth = width - 2 * resources.getDimensionPixelSize(R.dimen.picture_dir_item_padding) - 3 * dividerWidth;
            holder.pictureView.setLevelLayoutHeight(itemWidth / 4 + dividerWidth);
            holder.pictureView.setImageCache(imageCache);
            holder.pictureView.setDefaultDrawable(R.drawable.icon_picture_default);
            holder.pictureView.setImageFadeIn(true);
            convertView.setTag(holder);
        } else {
            holder = (PictureDirViewHolder) convertView.getTag();
        }
        // Name, icon and pictures are set on every bind, since a recycled row still carries the
        // previous directory's data.
        holder.nameView.setText(info.name);
        holder.iconView.setImageDrawable(info.icon);
        holder.pictureView.refreshPictures(info.pictures);

        if (detailMode) {
        	holder.titleView.setVisibility(View.VISIBLE);
        	holder.countView.setVisibility(View.GONE);
        	holder.checkView.setVisibility(View.VISIBLE);

            // An unchecked directory shows zero as selected. E.g. a checked directory of 12
            // pictures shows its size then " | 12/12", and an unchecked one shows a zero size then
            // " | 0/12".
            long count = info.checked ? info.count : 0;
            long size = info.checked ? info.size : 0;
            StringBuilder buffer = new StringBuilder();
            buffer.append(SizeFormatter.formatSizeWithPattern(size, "#0.0"));
            buffer.append(" | ");
            buffer.append(count).append("/").append(info.count);
            holder.titleView.setText(buffer);

            holder.checkView.setImageResource(info.checked ? R.drawable.checkbox_item_selected : R.drawable.checkbox_item_unselected);
            // A new listener on each bind captures this row's info, so a recycled view toggles the
            // directory it now shows.
            holder.checkView.setOnClickListener(new android.view.View.OnClickListener() {
                public final void onClick(View v) {
                    toggleSelection(info);
                }
            });
            holder.tipsView.setVisibility(View.GONE);
        } else {
        	holder.countView.setVisibility(View.VISIBLE);
        	holder.titleView.setVisibility(View.GONE);
        	holder.checkView.setVisibility(View.GONE);
        	
        	holder.countView.setText(String.valueOf(info.count));
            // Clears the detail-mode listener so the hidden checkbox of a recycled row can't
            // toggle anything.
            holder.checkView.setOnClickListener(null);
            // reveal tips
            if (cameraSlimSize <= 0L || !info.path.equalsIgnoreCase("camera")) {
                holder.tipsView.setVisibility(8);
            } else {
                String savedSizeFormat = SlimTopView.buildSlimSizeFormat(cameraSlimSize);
                holder.tipsView.setText(KBackupApplication.mContext.getString(R.string.pic_slim_pop_for_cloud_pic, savedSizeFormat));
                holder.tipsView.setVisibility(View.VISIBLE);
                holder.tipsView.setOnClickListener(slimTipClickListener);
            }
        }
        return convertView;
    }

    /**
     * Flips the flag and mirrors it in selectedPaths, then redraws and recomputes totals before
     * reporting them. The listener is called without a null check, so it must be set, as in
     * selectAll.
     */
    public final void toggleSelection(PictureDirInfo info) {
        info.checked = !info.checked;
        if (info.checked) {
            selectedPaths.add(info.path);
        } else {
            selectedPaths.remove(info.path);
        }
        notifyDataSetChanged();
        recomputeSelectionTotals();
        selectionListener.onSelectionChanged(selectedCount, selectedSize);
    }

    /**
     * Clears the image cache handed to this adapter's picture views, if one was obtained.
     */
    public final void clearImageCache() {
        if (imageCache != null) {
            imageCache.clearCache();
        }
    }
}
