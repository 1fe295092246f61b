/*
 * Detects changes in the external image media store by comparing it with baselines taken in the
 * constructor: the image count, the newest modified date and the newest added date. onChange folds
 * a burst of notifications into one delayed check. That check reports a fixed result code to the
 * listener when any baseline has moved. The baselines are static, so all instances share them and
 * each new instance resets them.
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
import com.drarivik.kbackup.receiver.SlimReceiver;
import com.drarivik.kbackup.utils.StorageUtils;

public final class PictureObserver extends ContentObserver {
    private Context context = null;
    private Handler handler = null;
    /**
     * Baselines compared by the two check methods; each check overwrites the value it finds
     * different.
     */
    private static int lastImageCount = 0;
    private static long lastModifiedDate = 0;
    private static long lastAddedDate = 0;
    ResultListener listener = null;

    public PictureObserver(Context context, Handler handler) {
        super(handler);
        this.context = context;
        this.handler = handler;
        if (StorageUtils.hasExternalStorage()) {
            // 图片目录变化
            Cursor cursor = null;
            try {
                cursor = this.context.getContentResolver().query(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] { MediaStore.Images.Media.DATE_MODIFIED }, null,
                        null, MediaStore.Images.Media.DATE_MODIFIED + " DESC");
            } catch (Exception ex) {
                KLog.error(KLogFeature.scan,
                        "PictureContentObserver:initPictureChange() query EXTERNAL_CONTENT_URI error." + ex.getMessage());
            } finally {
                if (cursor != null) {
                    // A negative count is treated as an unusable cursor and dropped.
                    if (cursor.getCount() < 0) {
                        cursor.close();
                        cursor = null;
                    }
                }
            }
            // Sorting descending puts the newest modified date in the first row; an empty store
            // resets it to 0.
            if (cursor != null) {
                lastImageCount = cursor.getCount();
                if (lastImageCount > 0) {
                    if (cursor.moveToFirst()) {
                        lastModifiedDate = cursor.getLong(0);
                    }
                } else {
                    lastModifiedDate = 0;
                }
                cursor.close();
            }
            Cursor cursor1 = null;
            try {
                cursor1 = this.context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        new String[] { MediaStore.Images.Media.DATE_ADDED }, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
                // With no cursor the constructor returns before setting lastAddedDate, which keeps
                // any value an earlier instance left.
                if (cursor1 == null) {
                    return;
                }
                if (cursor1.getCount() > 0) {
                    if (cursor1.moveToFirst()) {
                        lastAddedDate = cursor1.getLong(0);
                    }
                } else {
                    lastAddedDate = 0;
                }
            } catch (Exception ex) {
                KLog.error(KLogFeature.scan, "initPictureDirChange() query initPictureDirChange error." + ex.getMessage());
            } finally {
                if (cursor1 != null && !cursor1.isClosed()) {
                    cursor1.close();
                    cursor1 = null;
                }
            }
        }
    }

    public final void setListener(ResultListener listener) {
        this.listener = listener;
    }

    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);

        // Removing the pending check first means a burst of notifications results in one check. It
        // runs 1 second after the last notification, or 2 seconds while slimming is in progress.
        handler.removeCallbacks(checkRunnable);
        long delayMS = 1000;

        if (SlimReceiver.isSlimming()) {
            delayMS = 2000;
        }
        handler.postDelayed(checkRunnable, delayMS);

    }

    private Runnable checkRunnable = new Runnable() {

        @Override
        public void run() {
            if (listener == null) {
                return;
            }
            if (!StorageUtils.hasExternalStorage()) {
                return;
            }
            // The || short-circuits: when the count or modified date changed,
            // checkPictureDirChange is not called, and lastAddedDate keeps its old value until a
            // later check. With no listener, nothing is checked and the baselines stay as they
            // are.
            if (checkBucketChange() || checkPictureDirChange()) {
                listener.onResultCode(262208);
            }
        }
    };

    /**
     * 图片是否变化
     */
    final boolean checkBucketChange() {
        // Reports a change when the image count differs from the baseline, or, with the same
        // count, when the newest DATE_MODIFIED differs. Example: 50 images before and after an
        // edit, but the top date moves from 1000 to 1200, so it returns true and stores 1200.
        Cursor cursor = null;
        int count = 0;
        boolean changed = false;

        try {
            cursor = this.context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    new String[] { MediaStore.Images.Media.DATE_MODIFIED }, null, null, MediaStore.Images.Media.DATE_MODIFIED + " DESC");

            if (cursor != null && cursor.getCount() < 0) {
                cursor.close();
                cursor = null;
            }

            if (cursor != null) {
                count = cursor.getCount();
                if (lastImageCount != count) {
                    lastImageCount = count;
                    changed = true;
                }

                // A count above 0 guarantees the first row exists for getLong.
                if (changed == false && count > 0) {
                    cursor.moveToFirst();
                    long bucket = cursor.getLong(0);
                    if (bucket != lastModifiedDate) {
                        lastModifiedDate = bucket;
                        changed = true;
                    }

                }
                return changed;
            }
        } catch (Exception e) {
            KLog.error(KLogFeature.scan, "checkBucketChange count e" + e.getMessage());
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
                cursor = null;
            }
        }
        // Reached for a null cursor or an exception, both reported as no change.
        return false;
    }

    /**
     * Compares only the newest DATE_ADDED with the baseline. A new image counts as a change, while
     * deleting older images does not, unless the deleted one was the newest.
     */
    final boolean checkPictureDirChange() {
        Cursor cursor = null;
        try {
            cursor = this.context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    new String[] { MediaStore.Images.Media.DATE_ADDED }, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");

            if (cursor != null && cursor.getCount() < 0) {
                cursor.close();
                cursor = null;
            }

            if (cursor == null) {
                return false;
            }

            // On an empty result getLong fails; the exception is logged and the method returns
            // false without touching the baseline.
            cursor.moveToFirst();
            long modified = cursor.getLong(0);
            if (modified != lastAddedDate) {
                lastAddedDate = modified;
                return true;
            } else {
                return false;
            }

        } catch (Exception e) {
            KLog.error(KLogFeature.scan, "" + "checkPictureDirChange e: " + e.getMessage());
            return false;
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
                cursor = null;
            }
        }
    }
}
