/*
 * Detects changes to audio files on external storage and reports them through a ResultListener.
 * The constructor snapshots, in static fields shared by all instances, the number of audio rows
 * and the newest DATE_MODIFIED. Each onChange restarts a one-second timer for MusicRefreshTask,
 * which calls hasMusicChanged to compare a fresh query with that snapshot and update it.
 */
package com.drarivik.kbackup.observer;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Handler;
import android.provider.MediaStore;

import com.drarivik.common.utils.Log.KLog;
import com.drarivik.common.utils.Log.KLog.KLogFeature;
import com.drarivik.kbackup.engine.ResultListener;
import com.drarivik.kbackup.utils.StorageUtils;

public final class MusicObserver extends ContentObserver {
    
    /**
     * Row count of the last audio query; any change in it counts as a change in the music set.
     */
    private static int musicCount = 0;
    /**
     * DATE_MODIFIED of the newest audio row, or 0 when there were none.
     */
    private static long latestMusicDate = 0;
    
    private Context context = null;
    private Handler handler = null;
    ResultListener listener = null;
    private Runnable refreshTask = new MusicRefreshTask(this);

    public MusicObserver(Context context, Handler handler) {
        super(handler);
        this.context = context;
        this.handler = handler;
        // Without external storage no snapshot is taken, so the statics keep their prior values.
        if (StorageUtils.hasExternalStorage()) {
                Cursor cursor = null;
                try {
                    // Sorting by date_modified descending puts the newest file's timestamp in the
                    // first row.
                    cursor = this.context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Audio.Media.DATE_MODIFIED}, null, null, "date_modified DESC");
                } catch (Exception e) {
                    KLog.error(KLogFeature.scan, "MusicContentObserver:initMusicChange() query EXTERNAL_CONTENT_URI error." + e.getMessage());
                }
                // A cursor reporting a negative count is closed and treated as no result.
                if (!(cursor == null || cursor.getCount() >= 0)) {
                    cursor.close();
                    cursor = null;
                }
                if (cursor != null) {
                    musicCount = cursor.getCount();
                    if (musicCount > 0) {
                        cursor.moveToFirst();
                        latestMusicDate = cursor.getLong(0);
                    } else {
                        latestMusicDate = 0;
                    }
                    cursor.close();
                }
        }
    }

    /**
     * 设置结果监听器
     * @param listener
     */
    public final void setListener(ResultListener listener) {
        this.listener = listener;
    }

    /* (non-Javadoc)
     * @see android.database.ContentObserver#onChange(boolean)
     */
    @Override
    public final void onChange(boolean selfChange) {
        super.onChange(selfChange);
        this.handler.removeCallbacks(this.refreshTask);
        this.handler.postDelayed(this.refreshTask, 1000);
    }
    
    /**
     * Returns true when the audio row count differs from the snapshot or, with an equal count,
     * when the newest DATE_MODIFIED differs, updating the matching static; example: 10 rows stored
     * and 10 found but a newer top date gives true.
     */
    final boolean hasMusicChanged() {
        Cursor cursor = null;
        // Exceptions are swallowed, so a failing query returns false unless ret was already set.
        boolean ret = false;
        try {
            cursor = this.context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Audio.Media.DATE_MODIFIED}, null, null, "date_modified DESC");
            if (cursor != null && cursor.getCount() < 0) {
                cursor.close();
                cursor = null;
            }
            // A null or negative-count cursor reports no change and leaves the snapshot as is.
            if (cursor == null) return false;
            int newCount = cursor.getCount();
            if (MusicObserver.musicCount != newCount) {
                MusicObserver.musicCount = newCount;
                ret = true;
            }
            // When the count already changed the date is not read, so latestMusicDate keeps its
            // old value until a later pass.
            if (!ret && newCount > 0) {
                cursor.moveToFirst();
                long newdate = cursor.getLong(0);
                if (MusicObserver.latestMusicDate != newdate) {
                	MusicObserver.latestMusicDate = newdate;
                    ret = true;
                }
            }
        } catch (Exception ex) {
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return ret;
    }
}
