/*
 * One picture-directory row: display data, totals, a selection state and a one-level snapshot.
 * getCounts turns the state into {count, size}: state 1 gives the item's totals, state 2 gives the
 * engine counts cached by loadCounts, and any other value gives zeros. save and restore let a
 * caller try a state change and undo it once.
 */
package com.drarivik.kbackup.adapter;

import android.graphics.drawable.Drawable;

import com.drarivik.kbackup.aidl.Picture;
import com.drarivik.kbackup.engine.BackupEngineClient;

import java.util.List;

public final class PictureDirItem {

    public Drawable icon;

    public long totalSize;

    public long totalCount;

    public String path;

    public String displayName;

    public List<Picture> previews;

    public int state;

    public boolean checked;

    private long savedSize;

    private long savedCount;

    private int savedState;

    private boolean hasSaved = false;

    private long[] cachedCounts;

    /**
     * A second restore after one save does nothing, because hasSaved is cleared.
     */
    public final void restore() {
        if (hasSaved) {
            state = savedState;
            totalSize = savedSize;
            totalCount = savedCount;
            hasSaved = false;
        }
    }

    public final void save() {
        savedState = state;
        savedSize = totalSize;
        savedCount = totalCount;
        hasSaved = true;
    }

    /**
     * @param backupMode
     *            是否是备份操作
     * @return {count, size}
     */
    public final long[] getCounts(boolean backupMode) {
        switch (state) {
            case 1:
                return new long[] { totalCount, totalSize };
            case 2: {
                loadCounts(false, backupMode);
                return cachedCounts;
            }
            default:
                return new long[] { 0, 0 };
        }
    }

    /**
     * Without forceLoad the engine is queried only while no counts are cached; callers read the
     * result as {count, size}.
     */
    public final void loadCounts(boolean forceLoad, boolean backupMode) {
        if (forceLoad || cachedCounts == null) {
            cachedCounts = BackupEngineClient.getInstance().getStatsByPackages(
                    new String[] { path },
                    PictureDirExpandableAdapter.stateFor(backupMode));
        }
    }
}
