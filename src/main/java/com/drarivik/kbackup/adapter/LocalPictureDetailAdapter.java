/*
 * Adds checkbox selection to the picture detail list and tracks each change in a PictureSelection
 * that keeps running totals of the selected count and size. A click on an item toggles its whole
 * group of pictures, a single-picture tap toggles one picture, and selectAll toggles everything.
 * Each path applies the change, asks the PictureStatsListener whether the new totals exceed a
 * limit, then either undoes the change or reports the totals, and finally refreshes the view. A
 * picture with no recorded state falls back to its own default-mode or normal-mode flag, chosen by
 * defaultChecked.
 */
package com.drarivik.kbackup.adapter;

import com.drarivik.kbackup.aidl.Picture;

import java.util.List;

public class LocalPictureDetailAdapter extends PictureDetailAdapter {
    private PictureStatsListener selectionListener;
    protected PictureSelection pictureSelection;
    /**
     * Chooses which of the Picture's own flags decides the state of a picture that
     * PictureSelection holds no explicit state for.
     */
    private boolean            defaultChecked;

    public LocalPictureDetailAdapter(List<? extends PictureItem> items,
            boolean groupMode, boolean defaultChecked, long totalCount,
            long totalSize, long checkedCount, long checkedSize,
            PictureStatsListener selectionListener) {
        super(items, groupMode);

        this.pictureSelection = new PictureSelection(totalCount, totalSize,
                checkedCount, checkedSize, defaultChecked);
        this.selectionListener = selectionListener;
        this.defaultChecked = defaultChecked;

    }

    @Override
    protected void onItemClicked(int position) {
        PictureItem item = getPictureItem(position);
        // The snapshot is taken before anything changes, so restoreState can undo the whole group
        // toggle if the new totals go over the limit.
        pictureSelection.saveState();
        item.checked = !item.checked;
        List<Picture> itemPictures = getPictureItem(position)
                .pictures;
        if (item.checked) {
            pictureSelection.selectPictures(itemPictures);
        } else {
            pictureSelection.unselectPictures(itemPictures);
        }

        if (selectionListener.exceedsLimit(
                pictureSelection.getSelectedSize(), pictureSelection.getSelectedCount())) {
            // Flipping back and restoring the snapshot restores both item.checked and the
            // selection totals.
            item.checked = !item.checked;
            pictureSelection.restoreState();
        } else {
            selectionListener.onSelectionChanged(pictureSelection.getSelectedSize(),
                    pictureSelection.getSelectedCount());
        }

        notifyDataSetChanged();
    }

    @Override
    protected boolean isPictureChecked(Picture picture) {
        // A null result means this picture was never explicitly selected or unselected, so its
        // built-in mode flag decides the state.
        Boolean checked = pictureSelection.getCheckedState(picture);
        if (checked == null) {
            return defaultChecked ? picture.isCheckedInDefaultMode() : picture.isCheckedInNormalMode();
        } else {
            return checked.booleanValue();
        }
    }

    @Override
    protected void onPictureSelected(Picture picture) {
        // Single-picture taps take no snapshot. A rejected change is undone by making the opposite
        // call, so a select that pushes the totals over the limit is followed by an unselect of
        // the same picture.
        boolean checked = !isPictureChecked(picture);
        if (checked) {
            pictureSelection.selectPicture(picture);
        } else {
            pictureSelection.unselectPicture(picture);
        }

        if (selectionListener.exceedsLimit(
                pictureSelection.getSelectedSize(), pictureSelection.getSelectedCount())) {
            checked = !checked;
            if (checked) {
                pictureSelection.selectPicture(picture);
            } else {
                pictureSelection.unselectPicture(picture);
            }
        } else {
            selectionListener.onSelectionChanged(pictureSelection.getSelectedSize(),
                    pictureSelection.getSelectedCount());
        }

        notifyDataSetChanged();
    }

    public void selectAll(boolean checked) {
        // Uses the same snapshot-and-restore undo as a group click, so a rejected select-all
        // leaves the earlier selection and totals untouched.
        pictureSelection.saveState();

        if (checked) {
            pictureSelection.selectAll();
        } else {
            pictureSelection.unselectAll();
        }

        if (selectionListener.exceedsLimit(pictureSelection.getSelectedSize(),
                pictureSelection.getSelectedCount())) {
            pictureSelection.restoreState();
        } else {
            selectionListener.onSelectionChanged(pictureSelection.getSelectedSize(),
                    pictureSelection.getSelectedCount());
        }

        notifyDataSetChanged();
    }

    public CheckStatusInfo getSelectionState() {
        return pictureSelection.getCheckStatus();
    }

    public long getSelectedSize() {
        return pictureSelection != null ? pictureSelection.getSelectedSize() : 0;
    }

    public long getSelectedCount() {
        return pictureSelection != null ? pictureSelection.getSelectedCount() : 0;
    }

}
