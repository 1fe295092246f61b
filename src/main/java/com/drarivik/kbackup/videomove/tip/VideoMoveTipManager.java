/*
 * Decides whether to offer moving videos off the phone and launches the tip dialog. The watchers
 * call updateCount when a camera opens, showNewVideoTip when it closes and showStorageTip when a
 * gallery closes. Both show methods go through shouldShowTip, which also stores the size text and
 * percent that launchTipDialog puts into the intent, so it must run before each launch.
 */
package com.drarivik.kbackup.videomove.tip;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.drarivik.common.utils.BatteryUtils;
import com.drarivik.common.utils.NetworkUtils;
import com.drarivik.kbackup.KBackupApplication;
import com.drarivik.kbackup.backup.CloudCardManager;
import com.drarivik.kbackup.config.BackupSettings;
import com.drarivik.kbackup.engine.BackupEngineClient;
import com.drarivik.kbackup.model.CloudMsgInfo;
import com.drarivik.kbackup.net.UserInfo;
import com.drarivik.kbackup.ui.common.UiHelper;
import com.drarivik.kbackup.utils.StorageInfo;
import com.drarivik.kbackup.utils.StorageUtils;
import com.drarivik.kbackup.videomove.FileSizeFormatter;

public class VideoMoveTipManager {
	private static VideoMoveTipManager instance = null;
	private final long minSizeMb = 500L;
	private final int defaultMinPercent = 30;
	private final int defaultMaxUsedPercent = 20;
	private int lastImageCount = 0;
	private String sizeText = "";
	private int freePercent = 0;
	private int usedPercent = 0;
	private TipCondition tipCondition = null;

	private VideoMoveTipManager() {
	}
	
	public static final VideoMoveTipManager getInstance() {
		if (instance == null) {
			synchronized (VideoMoveTipManager.class) {
				if (instance == null) {
					instance = new VideoMoveTipManager();
				}
			}
		}
		return instance;
	}
	
	public final void updateCount() {
		lastImageCount = queryImageCount();
	}
	
	public final void showStorageTip() {
		if (shouldShowTip()) {
			launchTipDialog((byte)2);
			return;
		}
	}
	
	public final void showNewVideoTip() {
		boolean hasNewVideo = false;
		int newImageCount = queryImageCount();

		// A tip needs more images now than at the last updateCount; with no earlier call the
		// baseline is 0.
		if (lastImageCount < newImageCount) {
			hasNewVideo = true;
		}

		if ((hasNewVideo) && (shouldShowTip())) {
			launchTipDialog((byte)1);
		}
	}
	
	public final void setTipCondition(TipCondition condition) {
		this.tipCondition = condition;
	}
	
	private boolean shouldShowTip() {
		// Minimum time between two tips: three days
		long autoCloseInterval = 259200000L;
		
		boolean showTip = false;
		boolean cloudEnabled = false;
		int storagePercent = 0;
		long minSize = 500L;
		int minBattery = 30;
		int maxStoragePercent = 20;

		// The cloud card supplies the switch and the limits; without it cloudEnabled stays false
		// and no tip is shown. An empty or unparsable storage percent reads as -1 and becomes 100.
		CloudMsgInfo cardInfo = CloudCardManager.getInstance().getCardInfo(5003, 6);
		if (cardInfo != null) {
			int offlineNotificationCancel = cardInfo.getDisableFlag();
			if (offlineNotificationCancel == 0) {
				cloudEnabled = true;
			}
			storagePercent = parseInt(cardInfo.getStoragePercent());
			if (storagePercent == -1) {
				storagePercent = 100;
			}
		}
		
		if (!cloudEnabled || !UiHelper.isStorageLow(storagePercent)) {
			return false;
		}
		
		if (BackupSettings.getInstance(KBackupApplication.mContext).getInt("key_video_cancel_count", 0) >= 3) {
			return false;
		}
		
		long lastTipTime = BackupSettings.getInstance(KBackupApplication.mContext).getLong("key_video_last_tip_time", 0L);
		long elapsed = System.currentTimeMillis() - lastTipTime;
		// A Wi-Fi connection is also required. With no recorded tip time, elapsed is the whole
		// current time, so the interval check passes.
		if ((elapsed < autoCloseInterval) || !NetworkUtils.isWifi(KBackupApplication.mContext)) {
			return false;
		}
		
		// Without a TipCondition the threshold stays 0, so the minimum size check below rejects
		// the tip.
		long thresholdBytes = 0L;
		if(tipCondition != null) {
			thresholdBytes = tipCondition.getSpaceThreshold();
		}
		
		if ((BackupEngineClient.getInstance().isBusy()) && (UserInfo.getInstance(KBackupApplication.mContext).getSpaceLeftSize() < thresholdBytes)) {
			return false;
		}
		
		// Card values replace the defaults only when positive: minimum size 500 MB, battery 30,
		// maximum storage percent 20. For example, a missing minimum size parses to -1 and falls
		// back to 500.
		if (cardInfo != null) {
			minSize = parseLong(cardInfo.getMinSizeMb());
			if (minSize <= 0L) {
				minSize = 500L;
			}
			minBattery = parseInt(cardInfo.getMinBattery());
			if (minBattery <= 0) {
				minBattery = 30;
			}
			
			int percent = parseInt(cardInfo.getMaxStoragePercent());
			if (percent > 0) {
				maxStoragePercent = percent;
			}
		}
		
		// Converts megabytes to bytes, so 500 becomes 524288000; a smaller threshold blocks the
		// tip.
		minSize = minSize * 1024L * 1024L;
		if (thresholdBytes < minSize) {
			return false;
		}
		
		sizeText = FileSizeFormatter.formatSize(thresholdBytes);
		
		// The level comes as a fraction of a full charge, the limit in percent.
		int battery = (int) (BatteryUtils.getBatteryLevel(KBackupApplication.mContext) * 100);
		if (battery < minBattery) {
			return false;
		}
		
		StorageInfo storageInfo = StorageUtils.getMountedStorageInfo();
		int internalUsagePercent = 100;
		if (storageInfo != null) {
			if (storageInfo.totalBytes == 0L) {
				internalUsagePercent = 100;
			} else {
				// The stored figure is available bytes over total, as a percent. For example, 12
				// GB available of 64 GB gives 18, which passes the default limit of 20; missing
				// storage info or a zero total gives 100.
				internalUsagePercent = (int)(storageInfo.availableBytes * 100L / storageInfo.totalBytes);
			}
		}
		
		usedPercent = internalUsagePercent;
		freePercent = 100 - usedPercent;
		
		if (usedPercent <= maxStoragePercent) {
			showTip = true;
		} else {
			showTip = false;
		}
		
		return showTip;
	}
	
	private void launchTipDialog(byte sourceFrom) {
		if (KBackupApplication.mContext == null) {
			return;
		}
		
		// Starts the app's launch action naming the tip dialog, with source 1 from the new video
		// path or 2 from the storage path; freePercent is sent under used_percent.
		Intent intent = new Intent();
		intent.setAction("com.drarivik.kbackup.launch");
		intent.putExtra("Activity", "video_move_tip_dialog");
		intent.putExtra("video_totalsize", sizeText);
		intent.putExtra("used_percent", freePercent);
		intent.putExtra("source_from", sourceFrom);
		intent.addFlags(268435456);
		try {
			KBackupApplication.mContext.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Counts the rows in external images with a COUNT(*) projection. A missing context, a query
	 * error or an empty cursor gives 0, and the cursor is closed in finally.
	 */
	private static int queryImageCount() {
		int count = 0;
		Context context = KBackupApplication.mContext;
		if (context == null) {
			return count;
		}
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					new String[] { "COUNT(*) AS num" }, null, null, null);
			if ((cursor != null) && (cursor.getCount() > 0)
					&& (cursor.moveToFirst())) {
				count = cursor.getInt(0);
			}
		} catch (Exception e) {
			count = 0;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return count;
	}
	
	/**
	 * Returns -1 for empty or unparsable text and catches Errors as well, so callers treat -1 as
	 * no value.
	 */
	private static int parseInt(String number) {
		int count = -1;
		if (!TextUtils.isEmpty(number)) {
			try {
				count = Integer.valueOf(number).intValue();
			} catch (Exception e) {
			} catch (Error e) {
			}
		}
		return count;
	}
	
	private static long parseLong(String number) {
		long count = -1L;
		if (!TextUtils.isEmpty(number)) {
			try {
				count = Long.valueOf(number).longValue();
			} catch (Exception e) {
			} catch (Error e) {
			}
		}
		return count;
	}
}
