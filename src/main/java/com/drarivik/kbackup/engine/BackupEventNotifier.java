/*
 * Turns engine events for backup, restore, source-picture download, cloud delete, compression and
 * task updates into Android Message objects. Each message goes to a UI handler and, in most cases,
 * a copy goes to a mirror handler. Per-category progress lives in a static map keyed by category
 * id, so every instance and the static getters share the same entries. Begin events (1, 1001,
 * 2001) clear that map, category-begin events create an entry, item events add to its counts and
 * recompute the percent, and end events force it to 100. For category 15, backup progress is
 * instead derived from bytes, using the instance fields totalBytes and processedBytes.
 */
package com.drarivik.kbackup.engine;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.SparseArray;

import com.drarivik.common.utils.Log.KLog;
import com.drarivik.common.utils.Log.KLog.KLogFeature;
import com.drarivik.kbackup.aidl.CategoryInfo;
import com.drarivik.kbackup.engineevent.EngineBackupBeginEvent;
import com.drarivik.kbackup.engineevent.EngineBackupCategoryBeginEvent;
import com.drarivik.kbackup.engineevent.EngineBackupCategoryBeginOneEvent;
import com.drarivik.kbackup.engineevent.EngineBackupCategoryEndEvent;
import com.drarivik.kbackup.engineevent.EngineBackupCategoryEndOneEvent;
import com.drarivik.kbackup.engineevent.EngineBackupCategoryItemDetailEvent;
import com.drarivik.kbackup.engineevent.EngineBackupCategoryItemEvent;
import com.drarivik.kbackup.engineevent.EngineBackupEndEvent;
import com.drarivik.kbackup.engineevent.EngineCloudDeleteCategoryBeginEvent;
import com.drarivik.kbackup.engineevent.EngineCloudDeleteCategoryEndEvent;
import com.drarivik.kbackup.engineevent.EngineCloudDeleteCategoryItemEvent;
import com.drarivik.kbackup.engineevent.EngineCloudDeleteEndEvent;
import com.drarivik.kbackup.engineevent.EngineCompressBeginEvent;
import com.drarivik.kbackup.engineevent.EngineCompressEndEvent;
import com.drarivik.kbackup.engineevent.EngineCompressPackageBegin;
import com.drarivik.kbackup.engineevent.EngineCompressPackageEnd;
import com.drarivik.kbackup.engineevent.EngineCompressPictureBegin;
import com.drarivik.kbackup.engineevent.EngineCompressPictureEnd;
import com.drarivik.kbackup.engineevent.EngineDownloadSourcePictureBeginEvent;
import com.drarivik.kbackup.engineevent.EngineDownloadSourcePictureEndEvent;
import com.drarivik.kbackup.engineevent.EngineDownloadSourcePictureProcessEvent;
import com.drarivik.kbackup.engineevent.EngineEventBase;
import com.drarivik.kbackup.engineevent.EngineRestoreBeginEvent;
import com.drarivik.kbackup.engineevent.EngineRestoreCategoryBeginEvent;
import com.drarivik.kbackup.engineevent.EngineRestoreCategoryBeginOneEvent;
import com.drarivik.kbackup.engineevent.EngineRestoreCategoryEndEvent;
import com.drarivik.kbackup.engineevent.EngineRestoreCategoryEndOneEvent;
import com.drarivik.kbackup.engineevent.EngineRestoreCategoryItemEvent;
import com.drarivik.kbackup.engineevent.EngineRestoreCategoryItemOneEvent;
import com.drarivik.kbackup.engineevent.EngineRestoreEndEvent;
import com.drarivik.kbackup.engineevent.EngineTaskUpdateEvent;

import java.util.concurrent.ConcurrentHashMap;

/**
 * 备份引擎事件通知器
 *
 */
public final class BackupEventNotifier {
	/**
	 * Receives the original message in dispatchMessage; while null, dispatched messages reach no
	 * UI handler.
	 */
	private Handler uiHandler;
    /**
     * Gets a copy only from dispatches that pass deepCopyMirror true, so download and cloud-delete
     * events are never mirrored; while null, nothing is mirrored.
     */
    private Handler mirrorHandler = null;

    public final void setUiHandler(Handler ui) {
        uiHandler = ui;
    }
    public final void setMirrorHandler(Handler mirror) {
        mirrorHandler = mirror;
    }
    /**
     * Order matters here: the copy is taken before the original is sent, because once sendMessage
     * queues the original it belongs to the handler's looper and may be handled and recycled.
     */
    private void dispatchMessage(Message ui, boolean deepCopyMirror) {
        Message mirror = null;
        if (deepCopyMirror && mirrorHandler != null) {
            mirror = Message.obtain(ui);
        }
        if (uiHandler != null) {
            uiHandler.sendMessage(ui);
        }
        // The mirror copy is still sent when uiHandler is null, so a mirror-only setup keeps
        // receiving events.
        if (mirror != null) {
            mirrorHandler.sendMessage(mirror);
        }
    }
    /**
     * Clears the static map that all instances share, so a reset in one notifier also wipes the
     * percents any other caller reads through getCategoryPercent; processedBytes and
     * lastPercentByKey are not touched here.
     */
    private void resetState() {
    	if (categoryProgress == null) {
    		categoryProgress = new ConcurrentHashMap<Integer, CategoryProgress>();
    	} else {
    		categoryProgress.clear();
    	}

    	totalBytes = 0;
    }

    /**
     * Shared, thread-safe map from category id to its counts and percent; entries come from
     * registerCategory or the category-begin cases, and later puts for the same id replace the
     * earlier entry.
     */
    private static ConcurrentHashMap<Integer, CategoryProgress> categoryProgress = new ConcurrentHashMap<Integer, CategoryProgress>();

    private static void setCategoryPercent(int type, int percent) {
    	try {
    		// For a type with no entry, get returns null and the resulting NullPointerException is
    		// swallowed, so the call does nothing.
    		categoryProgress.get(type).percent = percent;
    	} catch (Exception e) {}
    }

    public static int getCategoryPercent(int type) {
    	int percent = 0;
    	try {
    		// An unregistered type leaves percent at 0, which is what item messages then carry in
    		// arg2.
    		percent = categoryProgress.get(type).percent;
    	} catch (Exception e) {}
    	return percent;
    }

    /**
     * Seeds an entry from a CategoryInfo snapshot so progress shows before any item event arrives.
     */
    public static void registerCategory(int type, CategoryInfo info) {
    	CategoryProgress progress = new CategoryProgress();
		progress.categoryId = type;
    	switch (info.getStatus()) {
    	// Status 0 returns before the put, so no entry is stored; a status outside 0 to 3 skips
    	// every case and stores the entry with whatever state CategoryProgress starts with.
    	case 0:
    		return;
    	case 1:
    		progress.state = CategoryProgress.STATE_FROM_INFO_1;
    		break;
    	case 2:
    		progress.state = CategoryProgress.STATE_FROM_INFO_2;
    		break;
    	case 3:
    		progress.state = CategoryProgress.STATE_FROM_INFO_3;
    		break;
    	}

    	progress.total = (int) info.getTotalCount();
    	progress.done = (int) info.getSucceedCount();
    	progress.fail = (int) info.getFailedCount();

    	if (progress.total != 0) {
    		// The float cast avoids integer division; for example, total 10, done 3 and fail 2
    		// give (5 / 10f) * 100 = 50.
    		progress.percent = (int) (((float)(progress.done + progress.fail) / progress.total) * 100);
    	} else {
    		progress.percent = 0;
    	}
    	// shownPercent starts equal to the computed percent; the event handlers in this class
    	// never update it.
    	progress.shownPercent = progress.percent;

    	Log.e("xxxxxxxxxxxxxxxxx", String.format("type:%s,total:%s(succ:%d,fail:%s) state:%s, ", 
    			progress.categoryId, progress.total, progress.done, progress.fail, progress.state));

    	categoryProgress.put(type, progress);
    }

    public static int getRemainingCount(int type) {
    	int remaining = 0;
    	try {
    		CategoryProgress progress = categoryProgress.get(type);
			// Failed items count as remaining because only done is subtracted: total 10, done 6
			// and fail 2 gives 4. A missing entry throws inside the try and returns 0.
			remaining = progress.total - progress.done;
    	} catch (Exception e) {
    	}

    	return remaining;
    }

    private static void updateCategoryPercent(int type) {
    	CategoryProgress progress = categoryProgress.get(type); 
    	if (progress != null) {
    		// With total 0, the previous percent is kept instead of dividing by zero.
    		if (progress.total != 0) {
    			progress.percent = (int) (((float)(progress.done + progress.fail)
    									/ progress.total) * 100);
    		}
    	}
    }

    /**
     * Byte total for category 15, set from the begin event and grown by each category-begin-one
     * event of that category.
     */
    private long totalBytes = 0;
    /**
     * Sum of the delta sizes reported in category 15 detail events since the last begin.
     */
    private long processedBytes = 0;
    /**
     * Last per-key percent sent for category 15 detail events, used to drop repeats; resetState
     * does not clear it, only a category-15 category-begin event does.
     */
    private ConcurrentHashMap<String, Integer> lastPercentByKey = new ConcurrentHashMap<String, Integer>();
    public final void onTaskUpdate(EngineEventBase event) {
        long taskId;
        int progress;
        // Only event type 5001 is handled; any other type is ignored without a message.
        switch (event.getEventType()) {
            case 5001: {
                EngineTaskUpdateEvent ev = (EngineTaskUpdateEvent)event;
                Message ui = Message.obtain();
                ui.what = 60001;
                taskId = ev.getTaskId();
                progress = ev.getProgress();
                Bundle bundle = new Bundle();
                bundle.putLong("task_id", taskId);
                // The task progress value travels under the key key_total_count.
                bundle.putInt("key_total_count", progress);
                ui.setData(bundle);
                dispatchMessage(ui, true);
            } break;
        }
    }
    public final void onBackupEvent(EngineEventBase event) {
        int type = event.getEventType();
        switch (type) {
            case 1: {
            	// Runs before anything else so that category entries left over from an earlier run
            	// are gone before new category-begin events arrive.
            	resetState();
                EngineBackupBeginEvent ev = (EngineBackupBeginEvent)event;

                // record total bytes to compute category 15's progress.
                totalBytes = ev.getTotalSize();

                // reset processedBytes when we begin to back up category 15,
                // and let its percent start from 0.
                if (ev.getState() == 15) {
                	processedBytes = 0;
                	setCategoryPercent(15, 0);
                }

                Message ui = Message.obtain();
                ui.what = 16001;
                Bundle bundle = new Bundle();
                bundle.putLong("totalSize", ev.getTotalSize());
                bundle.putInt("totalCnt", ev.getTotalCount());
                ui.setData(bundle);
                dispatchMessage(ui, true);
            } break;
            case 2: {
                EngineBackupEndEvent ev = (EngineBackupEndEvent)event;
                Message ui = Message.obtain();
                ui.what = 16002;
                ui.arg1 = ev.getResultCode();
                // arg2 carries the end event's state value, next to the result code in arg1.
                ui.arg2 = ev.getState();
                dispatchMessage(ui, true);
            } break;
            case 3: {
                EngineBackupCategoryBeginEvent ev = (EngineBackupCategoryBeginEvent)event;
                int backupType = ev.getState();

            	// category 15 begins.
                if (backupType == 15) {
                	// clear last percents and processed bytes.
                	lastPercentByKey.clear();
                	processedBytes = 0;
                }

                // init category stats.
                CategoryProgress progress = new CategoryProgress();
                progress.percent = 0;
				progress.categoryId = backupType;
				progress.total = ev.getTotalCount();
				progress.done = 0;
				progress.fail = 0;
				// Replaces any entry stored by registerCategory for this id, so counts restart at
				// zero for the live run.
				categoryProgress.put(backupType, progress);

                Message ui = Message.obtain();
                ui.what = 16003;
                ui.arg1 = backupType;
                dispatchMessage(ui, true);
            } break;
            case 4: {
                EngineBackupCategoryEndEvent ev = (EngineBackupCategoryEndEvent)event;
                int backupType = ev.getState();

                // Forces 100 at category end, whatever the counts reached; this is a no-op if the
                // category has no entry.
                setCategoryPercent(backupType, 100);

                Message ui = Message.obtain();
                ui.what = 16004;
                ui.arg1 = backupType;
                Bundle bundle = new Bundle();
                bundle.putInt("itemCnt", ev.getItemCount());
                bundle.putLong("itemSize", ev.getItemSize());
                bundle.putLong("itemErrSize", ev.getErrorSize());
                bundle.putInt("itemErr", ev.getErrorCount());
                ui.setData(bundle);
                dispatchMessage(ui, true);
            } break;
            case 5: {
                EngineBackupCategoryItemEvent ev = (EngineBackupCategoryItemEvent)event;
                int type2 = ev.getState();

                // update category stats.
                CategoryProgress progress = categoryProgress.get(type2);
                if (progress != null) {
                	// The event's two counts are added onto the running totals, and the percent is
                	// recomputed only after both additions.
                	progress.done += ev.getDone();
                	progress.fail += ev.getTotal();
                	updateCategoryPercent(type2);
				}

                Message ui = Message.obtain();
                ui.what = 16005;
                ui.arg1 = type2;
                // The percent is read back from the map, so an event for a category without an
                // entry still sends a message with arg2 = 0.
                ui.arg2 = getCategoryPercent(type2);
                dispatchMessage(ui, true);
            } break;
            case 6: {
                EngineBackupCategoryItemDetailEvent ev = (EngineBackupCategoryItemDetailEvent)event;
                int type2 = ev.getState();

                if (type2 == 15) {
                	processedBytes += ev.getDeltaSize();
                	// Byte-based percent for category 15; for example, totalBytes 2000 and
                	// processedBytes 500 give 25. With totalBytes 0, the double division gives
                	// Infinity or NaN, and the int cast turns that into Integer.MAX_VALUE or 0.
                	int percent = (int)((processedBytes * 100.0) / totalBytes);

                	// update category 15's stats.
                	CategoryProgress progress = categoryProgress.get(type2);
                	if (progress != null) {
                		// Sends only when the percent rises, so progress never moves backward and
                		// repeated values are not resent.
                		if (percent > progress.percent) {
                			progress.percent = percent;
                			Message ui = Message.obtain();
                			ui.what = 16005;
                			ui.arg1 = type2;
                			// The stored percent may pass 100 when more bytes are reported than
                			// were announced, but the sent value is capped at 100.
                			ui.arg2 = Math.min(percent, 100);
                			dispatchMessage(ui, true);
                		}
                	}

                	// Per-item percent, for example currentSize 300 of totalSize 1200 gives 25; it
                	// is used only to filter and is not put in the bundle.
                	int percent3 = (int)((ev.getCurrentSize() * 100.0) / ev.getTotalSize());
                	Integer val = lastPercentByKey.get(ev.getKey());
					if (val == null || percent3 > val) {// only if the new percent is greater than the last one.
		                Message ui = Message.obtain();
		                ui.what = 16008;
		                ui.arg1 = type2;
		                Bundle bundle = new Bundle();
		                bundle.putString("key", ev.getKey());
		                bundle.putLong("currentSize", ev.getCurrentSize());
		                bundle.putLong("totalSize", ev.getTotalSize());
		                ui.setData(bundle);
		                dispatchMessage(ui, true);

		                // record percent value.
						lastPercentByKey.put(ev.getKey(), percent3);
					}
                } else {
	                // Categories other than 15 forward every detail event without filtering.
	                Message ui = Message.obtain();
	                ui.what = 16008;
	                ui.arg1 = type2;
	                Bundle bundle = new Bundle();
	                bundle.putString("key", ev.getKey());
	                bundle.putLong("currentSize", ev.getCurrentSize());
	                bundle.putLong("totalSize", ev.getTotalSize());
	                ui.setData(bundle);
	                dispatchMessage(ui, true);
                }
            } break;
            case 7: {
                EngineBackupCategoryBeginOneEvent ev = (EngineBackupCategoryBeginOneEvent)event;
                if (ev.getState() == 15) {
                	// For example, a begin total of 1000 plus items of 300 and 200 makes
                	// totalBytes 1500, which raises the denominator for later detail events.
                	totalBytes += ev.getCategoryTotal();
                }
                Message ui = Message.obtain();
                ui.what = 16006;
                ui.arg1 = ev.getState();
                Bundle bundle = new Bundle();
                bundle.putString("key", ev.getCategoryName());
                ui.setData(bundle);
                dispatchMessage(ui, true);
            } break;
            case 8: {
                EngineBackupCategoryEndOneEvent ev = (EngineBackupCategoryEndOneEvent)event;
                Message ui = Message.obtain();
                ui.what = 16007;
                ui.arg1 = ev.getState();
                Bundle bundle = new Bundle();
                bundle.putString("key", ev.getCategoryName());
                // result is the end event's category result; the item's name travels under key.
                bundle.putInt("result", ev.getCategoryResult());
                ui.setData(bundle);
                dispatchMessage(ui, true);
            } break;
        }
    }

    /**
     * Follows the same begin, category, item and end pattern as the backup events, but without the
     * byte-based tracking for category 15.
     */
    public final void onRestoreEvent(EngineEventBase event) {
        int type = event.getEventType();
        switch (type) {
            case 1001: {
            	resetState();
                EngineRestoreBeginEvent ev = (EngineRestoreBeginEvent)event;

                // Stored for consistency with backup; none of the restore cases below reads it.
                totalBytes = ev.getTotalSize();

                Message ui = Message.obtain();
                ui.what = 17001;
                Bundle bundle = new Bundle();
                bundle.putLong("totalSize", ev.getTotalSize());
                bundle.putInt("totalCnt", ev.getTotalCount());
                ui.setData(bundle);
                dispatchMessage(ui, true);
            } break;
            case 1002: {
                EngineRestoreEndEvent ev = (EngineRestoreEndEvent)event;
                Message ui = Message.obtain();
                ui.what = 17002;
                ui.arg1 = ev.getResultCode();
                dispatchMessage(ui, true);
            } break;
            case 1003: {
                EngineRestoreCategoryBeginEvent ev = (EngineRestoreCategoryBeginEvent)event;
                int backupType = ev.getState();

                // init category stats.
                CategoryProgress progress = new CategoryProgress();
                progress.percent = 0;
				progress.categoryId = backupType;
				progress.total = ev.getTotalCount();
				progress.done = 0;
				progress.fail = 0;
				// As with backup, this replaces any earlier entry for the id, with counts at zero.
				categoryProgress.put(backupType, progress);

                Message ui = Message.obtain();
                ui.what = 17003;
                ui.arg1 = backupType;
                dispatchMessage(ui, true);
            } break;
            case 1004: {
                EngineRestoreCategoryEndEvent ev = (EngineRestoreCategoryEndEvent)event;
                int restoreType = ev.getState();

                setCategoryPercent(restoreType, 100);

                Message ui = Message.obtain();
                ui.what = 17004;
                ui.arg1 = restoreType;
                Bundle bundle = new Bundle();
                bundle.putInt("itemErr", ev.getErrorCount());
                bundle.putInt("itemCnt", ev.getItemCount());
                bundle.putLong("itemSize", ev.getItemSize());
                bundle.putLong("itemErrSize", ev.getErrorSize());
                ui.setData(bundle);
                dispatchMessage(ui, true);
            } break;
            case 1005: {
                EngineRestoreCategoryItemEvent ev = (EngineRestoreCategoryItemEvent)event;
                int restoreType = ev.getState();

                CategoryProgress progress = categoryProgress.get(restoreType);
                if (progress != null) {
                	// Counts accumulate across events; updateCategoryPercent then keeps the
                	// previous percent if total is 0.
                	progress.done += ev.getRestored();
                	progress.fail += ev.getTotal();
                	updateCategoryPercent(restoreType);
				}

                Message ui = Message.obtain();
                ui.what = 17005;
                ui.arg1 = restoreType;
                // Reads back the updated value, or 0 when no category-begin event created an
                // entry.
                ui.arg2 = getCategoryPercent(restoreType);
                dispatchMessage(ui, true);
            } break;
            case 1006: {
                EngineRestoreCategoryBeginOneEvent ev = (EngineRestoreCategoryBeginOneEvent)event;
                int restoreType = ev.getState();
                Message ui = Message.obtain();
                ui.what = 17006;
                ui.arg1 = restoreType;
                Bundle bundle = new Bundle();
                bundle.putString("key", ev.getKey());
                ui.setData(bundle);
                dispatchMessage(ui, true);
            } break;
            case 1007: {
                EngineRestoreCategoryEndOneEvent ev = (EngineRestoreCategoryEndOneEvent)event;
                int restoreType = ev.getState();

                // Ending a single item sets the whole category to 100; the next 1005 item event
                // recomputes the percent from the counts and can lower it again.
                setCategoryPercent(restoreType, 100);

                Message ui = Message.obtain();
                ui.what = 17007;
                ui.arg1 = restoreType;
                Bundle bundle = new Bundle();
                bundle.putString("key", ev.getKey());
                bundle.putInt("result", ev.getResult());
                ui.setData(bundle);
                dispatchMessage(ui, true);
            } break;
            case 1008: {
                EngineRestoreCategoryItemOneEvent ev = (EngineRestoreCategoryItemOneEvent)event;
                int restoreType = ev.getState();
                Message ui = Message.obtain();
                ui.what = 17008;
                ui.arg1 = restoreType;
                Bundle bundle = new Bundle();
                bundle.putString("key", ev.getKey());
                bundle.putLong("currentSize", ev.getCurrentSize());
                bundle.putLong("totalSize", ev.getTotalSize());
                ui.setData(bundle);
                dispatchMessage(ui, true);
            } break;
        }
    }
    /**
     * Each download message is dispatched with deepCopyMirror false, so only the UI handler sees
     * it.
     */
    public final void onDownloadEvent(EngineEventBase event) {
        int type = event.getEventType();
        switch (type) {
            case 4001: {
                EngineDownloadSourcePictureBeginEvent ev = (EngineDownloadSourcePictureBeginEvent)event;
                Message ui = Message.obtain();
                ui.what = 27001;
                Bundle bundle = new Bundle();
                bundle.putLong("extra_picture_id", ev.getPictureId());
                ui.setData(bundle);
                dispatchMessage(ui, false);
            } break;
            case 4002: {
                EngineDownloadSourcePictureEndEvent ev = (EngineDownloadSourcePictureEndEvent)event;
                Bundle data = new Bundle();
                data.putLong("extra_picture_id", ev.getElapsedTime());

                Message ui = Message.obtain();
                ui.what = 27002;
                // arg1 carries the picture count; the bundle carries the event's elapsed time.
                ui.arg1 = ev.getPictureCount();
                ui.setData(data);
                dispatchMessage(ui, false);
            } break;
            case 4003: {
                EngineDownloadSourcePictureProcessEvent ev = (EngineDownloadSourcePictureProcessEvent)event;
                Bundle data = new Bundle();
                data.putLong("extra_picture_id", ev.getPictureId());
                data.putLong("extra_picture_total_size", ev.getTotalSize());
                data.putLong("extra_picture_downloaded_size", ev.getDownloadedSize());

                Message ui = Message.obtain();
                ui.what = 27003;
                ui.setData(data);
                dispatchMessage(ui, false);
            } break;
        }
    }

    /**
     * Cloud-delete messages go only to the UI handler, never to the mirror.
     */
    public final void onCloudDeleteEvent(EngineEventBase event) {
        int type = event.getEventType();
        switch (type) {
            case 2001: {
            	// Clears shared progress and totalBytes, just as the backup and restore begin
            	// events do.
            	resetState();

                Message ui = Message.obtain();
                ui.what = 18001;
                dispatchMessage(ui, false);
            } break;
            case 2002: {
                EngineCloudDeleteEndEvent ev = (EngineCloudDeleteEndEvent)event;
                Message ui = Message.obtain();
                ui.what = 18002;
                ui.arg1 = ev.getResultCode();
                dispatchMessage(ui, false);
            } break;
            case 2003: {
                EngineCloudDeleteCategoryBeginEvent ev = (EngineCloudDeleteCategoryBeginEvent)event;
                int type2 = ev.getState();

                // percent is not set here, so it keeps whatever value CategoryProgress starts with
                // until an item event recomputes it.
                CategoryProgress progress = new CategoryProgress();
				progress.categoryId = type2;
				progress.total = ev.getTotalCount();
				progress.done = 0;
				progress.fail = 0;
				categoryProgress.put(type2, progress);

                Message ui = Message.obtain();
                ui.what = 18003;
                ui.arg1 = type2;
                dispatchMessage(ui, false);
            } break;
            case 2004: {
                EngineCloudDeleteCategoryEndEvent ev = (EngineCloudDeleteCategoryEndEvent)event;
                int type2 = ev.getState();
                Message ui = Message.obtain();
                ui.what = 18004;
                ui.arg1 = type2;
                dispatchMessage(ui, false);
            } break;
            case 2005: {
                EngineCloudDeleteCategoryItemEvent ev = (EngineCloudDeleteCategoryItemEvent)event;
                int type2 = ev.getState();

                CategoryProgress progress = categoryProgress.get(type2);
                if (progress != null) {
                	progress.done += ev.getSuccessCount();
                	progress.fail += ev.getFailCount();
                	updateCategoryPercent(type2);
				}

                Message ui = Message.obtain();
                ui.what = 18005;
                ui.arg1 = type2;
                // Receivers read the paths by index: 0 holds the failed paths and 1 holds the
                // deleted ones.
                SparseArray<Object> data = new SparseArray<Object>();
                data.put(0, ev.getFailedPaths());
                data.put(1, ev.getDeletedPaths());
                ui.obj = data;
                dispatchMessage(ui, false);
            } break;
        }
    }
    /**
     * Calls uiHandler.sendMessage directly instead of dispatchMessage, so nothing is mirrored and
     * uiHandler must be set before any compression event arrives, or a NullPointerException is
     * thrown.
     */
    public final void onCompressEvent(EngineEventBase event) {
        int type = event.getEventType();
        Message ui = null;
        Bundle bundle = null;
        switch (type) {
            case 3001: {
                EngineCompressBeginEvent ev = (EngineCompressBeginEvent)event;
                ui = Message.obtain();
                ui.what = 26001;
                bundle = new Bundle();
                // The processed byte count is put under key_total_count, and the total byte count
                // under key_compress_compressible_size.
                bundle.putLong("key_total_count", ev.getProcessedBytes());
                bundle.putLong("key_compress_compressible_size", ev.getTotalBytes());
                ui.setData(bundle);
                uiHandler.sendMessage(ui);
            }  break ;
            case 3002:{
                EngineCompressEndEvent ev  = (EngineCompressEndEvent)event;
                ui = Message.obtain();
                ui.what = 26002;
                bundle = new Bundle();
                bundle.putInt("key_result_code" , ev.getResultCode()) ;
                bundle.putLong("key_compress_success_count" , ev.getSuccessCount());
                bundle.putLong("key_compress_fail_count", ev.getFailCount());
                bundle.putLong("key_compress_compressed_size" , ev.getCompressedSize());
                bundle.putLong("key_compress_compressible_size" , ev.getCompressibleSize());
                ui.setData(bundle);
                uiHandler.sendMessage(ui);
            } break ;
            case 3003:{
                EngineCompressPackageBegin ev = (EngineCompressPackageBegin)event ;
                ui = Message.obtain();
                ui.what = 26003 ;
                bundle = new Bundle();
                bundle.putString("key_package_name" , ev.getPackageName());
                ui.setData(bundle);
                uiHandler.sendMessage(ui);
            } break ;
            case 3004:{
                EngineCompressPackageEnd ev = (EngineCompressPackageEnd)event ;
                ui = Message.obtain();
                ui.what = 26004 ;
                bundle = new Bundle();
                bundle.putString("key_package_name" , ev.getPackageName()) ;
                ui.setData(bundle);
                uiHandler.sendMessage(ui);
            } break ;
            case 3005:{
                EngineCompressPictureBegin ev = (EngineCompressPictureBegin)event ;
                ui = Message.obtain();
                ui.what = 26005 ;
                bundle = new Bundle();
                bundle.putString("key_package_name" , ev.getPicturePath());
                // The picture object is passed as a Parcelable next to its path, which travels
                // under key_package_name.
                bundle.putParcelable("key_picture" , ev.getPicture());
                ui.setData(bundle);
                uiHandler.sendMessage(ui);
            } break ;
            case 3006:{
                EngineCompressPictureEnd ev = (EngineCompressPictureEnd)event ;
                ui = Message.obtain();
                ui.what = 26006 ;
                bundle = new Bundle();
                bundle.putString("key_package_name" , ev.getPicturePath());
                bundle.putParcelable("key_picture" , ev.getPicture());
                bundle.putBoolean("key_picture_is_success" , ev.isSuccess()) ;
                // The event's elapsed time travels under key_picture_compressed_size.
                bundle.putLong("key_picture_compressed_size" , ev.getElapsedTime());
                ui.setData(bundle);
                uiHandler.sendMessage(ui);
            } break ;
        }
    }

    /**
     * Mirrored start notice, with the status in arg1 and the source in arg2.
     */
    public final void notifyStarted(int status, int source) {
    	Message ui = Message.obtain();
    	ui.what = 130000;
    	ui.arg1 = status;
    	ui.arg2 = source;
    	dispatchMessage(ui, true);
    }

    /**
     * Mirrored stop notice, with the same arg layout as notifyStarted.
     */
    public final void notifyStopped(int status, int source) {
    	Message ui = Message.obtain();
    	ui.what = 130001;
    	ui.arg1 = status;
    	ui.arg2 = source;
    	dispatchMessage(ui, true);
    }

	public final void notifyTaskStatusChanged(int status, int source, int oper) {
		KLog.info(KLogFeature.backup, "notifyTaskStatusChanged : status " + status + " , source " + source + " , oper " + oper);
		Message msg = Message.obtain();
        // Statuses 0 and 1 return without sending. A status not listed here keeps what at the 0
        // that Message.obtain gives, and that message is still sent.
        switch (status) {
        case 0:
        case 1:
            return;
        case 2:
            msg.what = 50001;
            break;
        case 3:
            msg.what = 50002;
            break;
        case 6:
            msg.what = 50003;
            break;
        case 7:
            msg.what = 50004;
            break;
        case 8:
            msg.what = 50005;
            break;
        case 9:
            msg.what = 50006;
            break;
        }
        Bundle bundle = new Bundle();
        // isAuto is true only for source 1, and the raw source is also sent so receivers can tell
        // other values apart.
        bundle.putBoolean("isAuto", source == 1);
        bundle.putBoolean("isBackup", oper == 0); // 0:backup
        bundle.putInt("source", source);
        msg.setData(bundle);
        dispatchMessage(msg, true);
	}
}
