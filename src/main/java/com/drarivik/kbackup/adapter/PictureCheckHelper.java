/*
 * Tracks which pictures are selected without listing each one: a status (none, all, or some
 * checked) sets the default, and two sets record exceptions to it. Under ALL_CHECK the cancel set
 * holds unchecked pictures, under NOT_CHECK the check set holds checked ones, and under
 * NOT_ALL_CHECK both sets adjust the starting count and size given to the constructor. Check and
 * uncheck calls only edit the sets; the status changes only in the constructors, selectAll,
 * deselectAll and restoreState. saveState and restoreState give one level of undo over a single
 * snapshot.
 */
package com.drarivik.kbackup.adapter;

import com.drarivik.common.utils.Log.KLog;
import com.drarivik.kbackup.adapter.BasePictureDetailAdapter.CheckStatus;
import com.drarivik.kbackup.aidl.Picture;

import java.util.Collection;
import java.util.Iterator;

public final class PictureCheckHelper {
    /**
     * Created in both constructors and never reassigned, so getState callers keep a live view.
     */
    private CheckState state = null;
    private boolean backedUp = false;
    private CheckState backupState = null;
    /**
     * Null turns the filter off; true makes passesFilter test isBackedUp and false makes it test
     * isRestored.
     */
    private Boolean useOriginal;
    /**
     * checkedCount and checkedSize are the starting values that NOT_ALL_CHECK adjusts; the totals
     * are used for ALL_CHECK.
     */
    private long checkedCount, checkedSize, totalCount, totalSize;

    public PictureCheckHelper(long count, long size) {
        this.checkedCount = 0L;
        this.checkedSize = 0L;
        this.totalCount = count;
        this.totalSize = size;
        this.useOriginal = null;
        this.state = new CheckState();
        // With a checked count of 0 this always starts as NOT_CHECK.
        updateStatus(checkedCount, totalCount);
    }

    public PictureCheckHelper(long checkedCount, long checkedSize, long totalCount, long totalSize,
            boolean useOri) {
        this.checkedCount = checkedCount;
        this.checkedSize = checkedSize;
        this.totalCount = totalCount;
        this.totalSize = totalSize;
        this.useOriginal = useOri;
        this.state = new CheckState();
        this.backupState = new CheckState();
        // The status is derived from the given counts: 0 of 10 gives NOT_CHECK, 10 of 10 gives
        // ALL_CHECK, and 3 of 10 gives NOT_ALL_CHECK.
        updateStatus(checkedCount, totalCount);
    }

    public final void saveState() {
        backedUp = true;
        
        // The set contents are copied rather than shared, so later edits to state leave the
        // snapshot intact.
        backupState.status = state.status;
        backupState.cancelPictures.clear();
        backupState.checkPictures.clear();
        backupState.cancelPictures.addAll(state.cancelPictures);
        backupState.checkPictures.addAll(state.checkPictures);
    }

    public final void restoreState() {
        // Without a prior saveState this does nothing. After a restore the snapshot is emptied and
        // the flag reset, so a second restore is a no-op until the next save.
        if (!backedUp) return;

        state.status = backupState.status;
        state.cancelPictures.clear();
        state.checkPictures.clear();
        state.cancelPictures.addAll(backupState.cancelPictures);
        state.checkPictures.addAll(backupState.checkPictures);
        
        backupState.cancelPictures.clear();
        backupState.checkPictures.clear();
        
        backedUp = false;
    }

    private void updateStatus(long count, long total) {
        CheckStatus status;
        // Zero is tested first, so 0 checked of 0 total gives NOT_CHECK rather than ALL_CHECK.
        if (count == 0) { // 一个都没选.
            status = CheckStatus.NOT_CHECK;
        } else if (count == total) { // 全选.
            status = CheckStatus.ALL_CHECK;
        } else { // 有时全选,有时去选某些.
            status = CheckStatus.NOT_ALL_CHECK;
        }
        state.status = status;
    }

    public final void checkPictures(Collection<Picture> pictures) {
        if (pictures == null || pictures.isEmpty())
            return;

        // Under ALL_CHECK only the cancel set matters, so checking means removing the pictures
        // from it. Under NOT_CHECK only the check set matters, and NOT_ALL_CHECK updates both.
        switch (state.status) {
            case ALL_CHECK:
                state.cancelPictures.removeAll(pictures);
                break;
            case NOT_ALL_CHECK:
                state.checkPictures.addAll(pictures);
                state.cancelPictures.removeAll(pictures);
                break;
            case NOT_CHECK:
                state.checkPictures.addAll(pictures);
                break;
        }
    }

    /**
     * A null picture is not rejected here; the counting methods skip null entries. The returned
     * object is the live state.
     */
    public final CheckState checkPicture(Picture picture) {
        if (this.state == null)
            return this.state;
        switch (this.state.status) {
            case ALL_CHECK:
                this.state.cancelPictures.remove(picture);
                break;
            case NOT_ALL_CHECK:
                this.state.checkPictures.add(picture);
                this.state.cancelPictures.remove(picture);
                break;
            case NOT_CHECK:
                this.state.checkPictures.add(picture);
                break;
        }
        return this.state;
    }

    public final void uncheckPictures(Collection<Picture> pictures) {
        if (pictures == null || pictures.isEmpty())
            return;

        // Mirrors checkPictures: under ALL_CHECK pictures join the cancel set, under NOT_CHECK
        // they leave the check set, and NOT_ALL_CHECK does both.
        switch (state.status) {
            case ALL_CHECK:
                state.cancelPictures.addAll(pictures);
                break;
            case NOT_ALL_CHECK:
                state.checkPictures.removeAll(pictures);
                state.cancelPictures.addAll(pictures);
                break;
            case NOT_CHECK:
                state.checkPictures.removeAll(pictures);
                break;
        }
    }

    public final void uncheckPicture(Picture picture) {
        if (picture == null)
            return;

        switch (state.status) {
            case ALL_CHECK:
                state.cancelPictures.add(picture);
                break;
            case NOT_ALL_CHECK:
                state.checkPictures.remove(picture);
                state.cancelPictures.add(picture);
                break;
            case NOT_CHECK:
                state.checkPictures.remove(picture);
                break;
        }
    }

    public final void selectAll() {
        // Both sets are cleared in every case, so afterwards everything counts as checked; an
        // ALL_CHECK status is simply kept.
        state.cancelPictures.clear();
        state.checkPictures.clear();

        switch (state.status) {
            case NOT_CHECK:
                state.status = CheckStatus.ALL_CHECK;
                break;
            case NOT_ALL_CHECK:
                state.status = CheckStatus.ALL_CHECK;
                break;
        }
    }

    public final void deselectAll() {
        // Every branch empties the check set and ends in NOT_CHECK. The cancel set is kept, but
        // isChecked and the counting methods ignore it under NOT_CHECK.
        switch (state.status) {
            case ALL_CHECK:
                state.checkPictures.clear();
                state.status = CheckStatus.NOT_CHECK;
                break;
            case NOT_ALL_CHECK:
                state.checkPictures.clear();
                state.status = CheckStatus.NOT_CHECK;
                break;
            case NOT_CHECK:
                state.checkPictures.clear();
                break;
        }
    }

    /**
     * Returns null under NOT_ALL_CHECK when the picture is in neither set. For example, under
     * ALL_CHECK with P in the cancel set the result is false, and for any other picture it is
     * true.
     */
    public final Boolean isChecked(Picture picture) {
        Boolean isChecked = null;
        switch (state.status) {
            case ALL_CHECK:
                isChecked = state.cancelPictures.contains(picture) ? false : true;
                break;
            case NOT_ALL_CHECK:
                if (state.checkPictures.contains(picture)) {
                    isChecked = true;
                } else if (state.cancelPictures.contains(picture)) {
                    isChecked = false;
                }
                break;
            case NOT_CHECK:
                isChecked = state.checkPictures.contains(picture);
                break;
        }
        return isChecked;
    }

    public final long getCheckedSize() {
        long size = checkedSize;

        Picture picture = null;

        // ALL_CHECK starts from totalSize and subtracts the cancelled sizes, so a total of 1000
        // with cancelled sizes 100 and 50 gives 850. NOT_CHECK sums only the checked sizes.
        // NOT_ALL_CHECK adjusts checkedSize.
        switch (state.status) {
            case ALL_CHECK: {
                size = totalSize;
                Iterator<Picture> iterator = state.cancelPictures.iterator();
                while (iterator.hasNext()) {
                    picture = iterator.next();
                    if (picture == null) {
                        KLog.debug(KLog.KLogFeature.toulan, "CheckHelper.getCheckSize() "
                                + "ALL_CHECK picture null");
                        continue;
                    }
                    size -= picture.getFileSize();
                }
                break;
            }
            case NOT_ALL_CHECK: {
                Iterator<Picture> iterator = state.checkPictures.iterator();
                while (iterator.hasNext()) {
                    picture = iterator.next();
                    if (picture == null) {
                        KLog.debug(KLog.KLogFeature.toulan, "CheckHelper.getCheckSize() "
                                + "NOT_ALL_CHECK checkPicture null");
                        continue;
                    }
                    // With the filter on, a checked picture adds its size only if it fails the
                    // filter. The short-circuit means passesFilter never runs while useOriginal is
                    // null.
                    if (useOriginal == null || !passesFilter(picture)) {
                        size += picture.getFileSize();
                    }
                }
                iterator = state.cancelPictures.iterator();
                while (iterator.hasNext()) {
                    picture = iterator.next();
                    if (picture == null) {
                        KLog.debug(KLog.KLogFeature.toulan, "CheckHelper.getCheckSize() "
                                + "NOT_ALL_CHECK cancelPicture null");
                        continue;
                    }
                    // With the filter on, a cancelled picture subtracts its size only if it passes
                    // the filter.
                    if (useOriginal == null || passesFilter(picture)) {
                        size -= picture.getFileSize();
                    }
                }
                break;
            }
            case NOT_CHECK: {
                size = 0L;
                Iterator<Picture> iterator = state.checkPictures.iterator();
                while (iterator.hasNext()) {
                    picture = iterator.next();
                    if (picture == null) {
                        KLog.debug(KLog.KLogFeature.toulan, "CheckHelper.getCheckSize() "
                                + "NOT_CHECK picture null");
                        continue;
                    }
                    size += picture.getFileSize();
                }
                break;
            }
        }

        return size;
    }

    public final long getCheckedCount() {
        long count = checkedCount;
        
        switch (state.status) {
            case ALL_CHECK:
                // Every entry of the cancel set is subtracted, so 10 total with 2 cancelled gives
                // 8.
                count = totalCount - state.cancelPictures.size();
                break;
            case NOT_ALL_CHECK: {
                Picture picture = null;
                Iterator<Picture> iterator = state.checkPictures.iterator();
                while (iterator.hasNext()) {
                    picture = iterator.next();
                    if (picture == null) {
                        KLog.debug(KLog.KLogFeature.toulan, "CheckHelper.getCheckCount() "
                                + "NOT_ALL_CHECK checkPicture null");
                        continue;
                    }
                    // Same filter rule as the size: with checkedCount 3 and useOriginal true, a
                    // checked picture that is not backed up adds 1 and a cancelled picture that is
                    // backed up subtracts 1, for a result of 3.
                    if (useOriginal == null || !passesFilter(picture)) {
                        count++;
                    }
                }
                iterator = state.cancelPictures.iterator();
                while (iterator.hasNext()) {
                    picture = iterator.next();
                    if (picture == null) {
                        KLog.debug(KLog.KLogFeature.toulan, "CheckHelper.getCheckCount() "
                                + "NOT_ALL_CHECK cancelPicture null");
                        continue;
                    }
                    if (useOriginal == null || passesFilter(picture)) {
                        count--;
                    }
                }
                break;
            }
            case NOT_CHECK:
                // Only the check set counts here; the starting checkedCount is ignored.
                count = state.checkPictures.size();
                break;
        }
        
        return count;
    }

    public final CheckState getState() {
        return this.state;
    }

    /**
     * Clears both sets but keeps the status, so under ALL_CHECK every picture counts as checked
     * again.
     */
    public final void clearAll() {
        this.state.cancelPictures.clear();
        this.state.checkPictures.clear();
    }

    /**
     * Unboxes useOriginal, so it must only be reached after the null check its callers make.
     */
    private boolean passesFilter(Picture picture) {
        return useOriginal ? picture.isBackedUp() : picture.isRestored();
    }

}
