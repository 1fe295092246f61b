/*
 * Watches the external MediaStore video table and turns change notifications into one debounced
 * check. The constructor snapshots the row count, the newest DATE_MODIFIED and the newest
 * DATE_ADDED into static fields. Each onChange cancels any pending ChangeRunnable and reposts it,
 * so a burst of notifications yields a single run. That run calls checkBucketChange and then
 * checkVideoDirChange, which compare fresh queries against the snapshot, update it and report
 * whether anything moved. Nothing is reported until setEngine supplies a listener.
 */
package com.drarivik.kbackup.observer;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.provider.MediaStore;

import com.drarivik.common.utils.Log.KLog;
import com.drarivik.common.utils.Log.KLog.KLogFeature;
import com.drarivik.kbackup.engine.ResultListener;
import com.drarivik.kbackup.receiver.SlimReceiver;
import com.drarivik.kbackup.utils.StorageUtils;

public final class VideoContentObserver extends ContentObserver {

    private Context context = null;

    private Handler handler = null;

    /**
     * Row count from the latest query. It is static, so every instance shares it and it outlives
     * any one observer.
     */
    private static int bucketCount = 0;

    /**
     * Newest DATE_MODIFIED seen, or 0 when the table was empty at the snapshot.
     */
    private static long lastModified = 0;

    /**
     * Newest DATE_ADDED seen, or 0 when the table was empty at the snapshot.
     */
    private static long lastAdded = 0;

    /**
     * Package-private so ChangeRunnable can read it; while it is null, detected changes are
     * dropped.
     */
    ResultListener engine = null;

    private String modifiedColumn = MediaStore.Video.Media.DATE_MODIFIED;
    private String addedColumn = MediaStore.Video.Media.DATE_ADDED;

    private Uri contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;

    public VideoContentObserver(Context c, Handler h) {
        super(h);
        context = c;
        handler = h;
        // Taking the baseline here means the first check compares against the table as it is now,
        // not against zeros.
        initVideoChange();
    }

    private void initVideoChange() {
        if (StorageUtils.hasExternalStorage()) {
            Cursor cursor = null;

            // Descending order puts the newest row first, so moveToFirst yields the maximum
            // timestamp.
            String sortOrder = modifiedColumn + " DESC";

            try {
                cursor = context.getContentResolver().query(contentUri,
                        new String[]{
                            modifiedColumn,
                        }, null, null,
                        sortOrder);
            } catch (Exception e) {
                KLog.error(KLogFeature.scan, "VideoContentObserver:initVideoChange() query EXTERNAL_CONTENT_URI error." + e.getMessage());
            }

            // A negative count is treated like a failed query, and the previous baseline is left
            // untouched.
            if (cursor != null && cursor.getCount() < 0) {
                cursor.close();
                cursor = null;
            }

            if (cursor != null) {

                bucketCount = cursor.getCount();

                if (bucketCount > 0) {
                    if (cursor.moveToFirst()) {
                        lastModified = cursor.getLong(0);
                    }
                } else {
                    lastModified = 0;
                }

                cursor.close();
                cursor = null;

            }

            String sortOrder2 = addedColumn + " DESC";

            try {
                try {
                    cursor = context.getContentResolver().query(contentUri, new String[]{
                                addedColumn,
                            }, null, null,
                            sortOrder2);

                    // This parses as (cursor == null) == false, that is, the cursor is not null.
                    if (cursor == null == false) {

                        if (cursor.getCount() > 0) {
                            if (cursor.moveToFirst()) {
                                lastAdded = cursor.getLong(0);
                            }
                        } else {
                            lastAdded = 0;
                        }

                    }
                } catch (Exception e) {
                    KLog.error(KLogFeature.scan, "initVideoDirChange() query initVideoDirChange error." + e.getMessage());
                }
            } finally {
                // Only the second cursor can still be open here; the first one was closed above.
                if (cursor != null && cursor.isClosed() == false) {
                    cursor.close();
                }
            }
        }
    }

    public final void setEngine(ResultListener engine) {
        this.engine = engine;
    }

    @Override
    public final void onChange(boolean selfChange) {
        super.onChange(selfChange);
        // Example without slimming: notifications at 0, 300 and 700 ms leave one pending run, at
        // 1700 ms.
        handler.removeCallbacks(changeRunnable);
        long delaytime = SlimReceiver.isSlimming()?2000L:1000L;
        handler.postDelayed(changeRunnable, delaytime);
    }

    private Runnable changeRunnable = new ChangeRunnable(this);


    final boolean checkBucketChange() {

        boolean change = false;
        

        Cursor cursor = null;
        try {
            String sortOrder = modifiedColumn + " DESC";
            cursor = context.getContentResolver().query(contentUri,
                    new String[]{
                        modifiedColumn,
                    }, null, null,
                    sortOrder);

            if (cursor != null && cursor.getCount() < 0) {
                cursor.close();
                cursor = null;
            }

            if (cursor == null == false) {

                int videoBucket = cursor.getCount();

                // A count change returns true without comparing timestamps, so lastModified is not
                // refreshed; if the newest modified time also differs, the next check reports that
                // as a further change.
                if (bucketCount != videoBucket) {
                    bucketCount = videoBucket;
                    change = true;
                }

                if (!change) {

                    // This guard keeps getLong off an empty cursor when every video is gone.
                    if (bucketCount > 0) {
                        cursor.moveToFirst();
                        long modified = cursor.getLong(0);
                        if (modified != lastModified) {
                            lastModified = modified;
                            change = true;
                        }
                    }

                }
            }

            return change;

        } catch(Exception e) {
            KLog.error(KLogFeature.scan, "checkBucketChange count e" + e.getMessage());
            return change;
        }finally {
            if (cursor != null && cursor.isClosed() == false) {
                cursor.close();
            }
        }
    }

    final boolean checkVideoDirChange() {

        boolean change = false;

        Cursor cursor = null;
        
        try {
            String sortOrder = addedColumn + " DESC";
            cursor = context.getContentResolver().query(contentUri,
                    new String[]{
                        addedColumn,
                    }, null, null,
                    sortOrder);

            if (cursor != null && cursor.getCount() < 0) {
                cursor.close();
                cursor = null;
            }

            if (cursor == null == false) {
                // Only the newest DATE_ADDED is compared here; the count was already handled by
                // checkBucketChange.
                cursor.moveToFirst();
                long added = cursor.getLong(0);
                if (added != lastAdded) {
                    lastAdded = added;
                    change = true;
                }
            }
            return change;
        } catch (Exception e) {
            KLog.error(KLogFeature.scan, "checkVideoDirChange e: " + e.getMessage());
            return change;
        } finally {
            if (cursor != null && cursor.isClosed() == false) {
                cursor.close();
            }
        }
    }
}
