package com.drarivik.kbackup.engine;

import com.drarivik.common.utils.Log.KLog;
import com.drarivik.common.utils.Log.KLog.KLogFeature;
import com.drarivik.kbackup.BmKInfoc.RestoreTimeReport;
import com.drarivik.kbackup.BmKInfoc.RestoreCategoryReport;
import com.drarivik.kbackup.BmKInfoc.ThirdRestoreCategoryReport;
import com.drarivik.kbackup.BmKInfoc.FirstRestoreCategoryReport;
import com.drarivik.kbackup.BmKInfoc.SecondRestoreCategoryReport;
import com.drarivik.kbackup.BmKInfoc.RestoreEndReport;
import com.drarivik.kbackup.BmKInfoc.RestoreFailReport;
import com.drarivik.kbackup.BmKInfoc.PictureRestoreReport;
import com.drarivik.kbackup.aidl.BackupEngineStub;
import com.drarivik.kbackup.backup.SmsBackupTask;
import com.drarivik.kbackup.backup.ContactsSyncManager;
import com.drarivik.kbackup.backup.CallLogSync;
import com.drarivik.kbackup.backup.BookmarkManager;
import com.drarivik.kbackup.backup.AlarmManager2;
import com.drarivik.kbackup.backup.BackupPicture;
import com.drarivik.kbackup.backup.MusicBackupManager;
import com.drarivik.kbackup.backup.AlarmBackup;
import com.drarivik.kbackup.backup.DictionarySyncManager;
import com.drarivik.kbackup.backup.VideoManager;
import com.drarivik.kbackup.net.CloudTransferEngine;
import com.drarivik.kbackup.observer.SmsObserver;
import com.drarivik.kbackup.receiver.BatteryListener;
import com.drarivik.kbackup.receiver.NetworkListener;
import com.drarivik.kbackup.utils.ExecutorFactory;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public final class BackupEngine extends BackupEngineStub implements ResultListener, BatteryListener, NetworkListener
{
	SmsBackupTask contactBackup = null;	// 短信备份器
	ContactsSyncManager dataManager = null;	// 联系人备份器
	CallLogSync callLogBackup = null;	// 通话记录备份器
	BookmarkManager audioScanner = null;
	AlarmManager2 appBackup = null;
	BackupPicture appBackup2 = null; // 照片备份器
	MusicBackupManager appRestorer = null;
	CloudTransferEngine cloudEngine = null;	// 网络引擎
	private Lock lock = new ReentrantLock(); // 互斥锁
	private SmsObserver restoreConfig = null;
	AlarmBackup calendarBackup = null;
	DictionarySyncManager bookmarkBackup = null;
	VideoManager deviceInfoStore = null;
	private boolean cancelRequested = false;	// 取消标志
	private boolean photoEnabled = false,	audioEnabled = false;
	private boolean contactEnabled = false,	contactsEnabled = false,	callLogEnabled = false,	calendarEnabled = false,	dbEnabled = false,	bookmarkEnabled = false,	appEnabled = false;
	private boolean hasCategoryData = false;
	int bookmarkStatus = 0;
	
	private RestoreTimeReport eventReporter = RestoreTimeReport.getInstance();
	private RestoreFailReport errorReporter = RestoreFailReport.getInstance();
	
	private ThreadPoolExecutor executor2 = (ThreadPoolExecutor) ExecutorFactory.newFixedThreadPool(3);
	
	private boolean isListening = false;
	
	// 按开关依次还原各类数据，返回错误标志位
	private int runRestoreTasks()
	{
		int result = 0;

		// The first three restores are all submitted before any result is read, so they run at the
		// same time on the three-thread pool. A Future is null when its flag is off, and it is
		// only read under that same flag.
		final Future<Integer> contactResult = photoEnabled ? executor2.submit(new Callable<Integer>() {
			public Integer call() throws Exception {
				return dataManager.doRestoreData();
			}
		}) : null;
		
		final Future<Integer> smsResult = contactEnabled ? executor2.submit(new Callable<Integer>() {
			public Integer call() throws Exception {
				
				return contactBackup.restore();
			}
		}) : null;

		final Future<Integer> callLogResult = contactsEnabled ? executor2.submit(new Callable<Integer>() {
			public Integer call() throws Exception {
				return callLogBackup.restore();
			}
		}) : null;
		
		// get() blocks until the contacts task ends. An exception thrown inside call() arrives
		// wrapped in an ExecutionException and lands in the catch below.
		if (photoEnabled) // 联系人恢复
		{
			long l = System.currentTimeMillis();
			try {
				int contactStatus = contactResult.get().intValue();
				
				if (contactStatus != 0) {
					result = result | 4;
					errorReporter.setContactStatus((byte) 4);
				} else {
					errorReporter.setContactStatus((byte) 1);
				}
				// Status codes are 1 for success and 4 for failure. A cancel seen after a normal
				// return overrides either one with 2, but the exception path keeps 4.
				if (cancelRequested) {
					errorReporter.setContactStatus((byte) 2);
				}
				
			} catch (Exception e) {
				FirstRestoreCategoryReport.readModel().setException(e);
				FirstRestoreCategoryReport.readModel().setFailed();
				result = result | 4;
				errorReporter.setContactStatus((byte) 4);
				
			} finally {
				// The count is set and the report sent whether the restore returned or threw.
				FirstRestoreCategoryReport.readModel()
						.setRestoreCount(dataManager.getRestoreCount());
				FirstRestoreCategoryReport.readModel().report();
			}
			
			eventReporter.setContactsTime((int) (System.currentTimeMillis() - l));
			RestoreEndReport.getInstance().setContactTime(
					(int) (System.currentTimeMillis() - l));
		}
		
		if (contactEnabled) // 短信恢复
		{
			long l = System.currentTimeMillis();
			int smsStatus = 0;
			
			try {
				smsStatus = smsResult.get().intValue();
				// This task is queued on the same pool and not awaited, so the method goes on
				// before the refresh runs. Listening is switched off around the forced change call
				// and switched back on afterwards.
				executor2.submit(new Callable() { // 刷新短信对话框数据
			           public Object call()
			           {
			        	   restoreConfig.setListen(false);
			        	   restoreConfig.callOnChange(false);
			        	   restoreConfig.setListen(true);
			             return null;
			           }
			        });
				if (smsStatus != 0) {
					errorReporter.setSmsStatus((byte) 4);
					// A return of 500 is recorded as status 5 instead of 4. It still sets bit 4 in
					// the result.
					if (smsStatus == 500) {
						errorReporter.setSmsStatus((byte) 5);
					}
					result = result | 4;
				} else {
					errorReporter.setSmsStatus((byte) 1);
				}
				
				if (cancelRequested) {
					errorReporter.setSmsStatus((byte) 2);
				}
				
			} catch (Exception e1) {
				
				SecondRestoreCategoryReport.readModel().setException(e1);
				SecondRestoreCategoryReport.readModel().setFailed();
				result = result | 4;
				errorReporter.setSmsStatus((byte) 4);
				
			} finally {
				SecondRestoreCategoryReport.readModel()
						.setRestoreCount(contactBackup.getRestoreCount());
				SecondRestoreCategoryReport.readModel().report();
			}
			
			eventReporter.setSmsTime((int) (System.currentTimeMillis() - l));
			RestoreEndReport.getInstance().setSmsTime(
					(int) (System.currentTimeMillis() - l));
		}
		
		if (contactsEnabled) // 通话记录恢复
		{
			long l = System.currentTimeMillis();
			try {
				if (callLogResult.get().intValue() == 0) {
					errorReporter.setCallLogStatus((byte) 1);
				} else {
					result = result | 4;
					errorReporter.setCallLogStatus((byte) 4);
				}
				
				if (cancelRequested) {
					errorReporter.setCallLogStatus((byte) 2);
				}
				
			} catch (Exception e2) {
				ThirdRestoreCategoryReport.readModel().setException(e2);
				ThirdRestoreCategoryReport.readModel().setFailed();
				result = result | 4;
				errorReporter.setCallLogStatus((byte) 4);
			} finally {
				ThirdRestoreCategoryReport.readModel()
						.setRestoreCount(callLogBackup.getRestoreCount());
				ThirdRestoreCategoryReport.readModel().report();
			}
			
			eventReporter
					.setCallLogTime((int) (System.currentTimeMillis() - l));
			RestoreEndReport.getInstance().setCallLogTime(
					(int) (System.currentTimeMillis() - l));
			long endTime = System.currentTimeMillis();
			eventReporter.setCallLogTimeMillis(endTime - l); // 通话记录恢复耗时
		}
		
		// From here on, restores run one after another on the calling thread and are skipped once
		// a cancel is seen. The three tasks above were already submitted, so a cancel does not
		// skip them.
		if (dbEnabled && !cancelRequested) {
			long l = System.currentTimeMillis();

			try {
				if (calendarBackup.restore() == 0) {
					errorReporter.setCalendarStatus((byte) 1);
				} else {
					result = result | 4;
					errorReporter.setCalendarStatus((byte) 4);
				}
				if (cancelRequested) {
					errorReporter.setCalendarStatus((byte) 2);
				}
			} catch (Exception e) {

				// Calendar, alarm, app and bookmark all share this one report instance. Each block
				// fills it and reports before the next block starts.
				RestoreCategoryReport.getInstance().setException(e);
				RestoreCategoryReport.getInstance().setFailed();

				result = result | 4;
				errorReporter.setCalendarStatus((byte) 4);
			} finally {
				RestoreCategoryReport.getInstance().setRestoreCount(
						calendarBackup.getRestoreCount());
				RestoreCategoryReport.getInstance().report();
			}

			long l2 = System.currentTimeMillis();
			RestoreEndReport.getInstance().setCalendarTime((int) (l2 - l));
		}

		// 恢复闹钟备份
		if (callLogEnabled && !cancelRequested) {
			long l = System.currentTimeMillis();

			try {
				if (audioScanner.restore() == 0) {
					errorReporter.setAlarmStatus((byte) 1);
				} else {
					result = result
							| 4;
					errorReporter.setAlarmStatus((byte) 4);
				}

				if (cancelRequested) {
					errorReporter.setAlarmStatus((byte) 2);
				}

			} catch (Exception e) {
				RestoreCategoryReport.getInstance().setException(e);
				errorReporter.setAlarmStatus((byte) 4);
				RestoreCategoryReport.getInstance().setFailed();

				result = result
						| 4;
			} finally {
				RestoreCategoryReport.getInstance().setRestoreCount(
						audioScanner.getRestoreCount());
				RestoreCategoryReport.getInstance().report();
			}

			long l2 = System.currentTimeMillis();
			RestoreEndReport.getInstance().setAlarmTime((int) (l2 - l));
		}

		if (calendarEnabled && !cancelRequested) // 应用恢复
		{
			long l = System.currentTimeMillis();
			try {
				if (appBackup.restore() != 0) {
					result = result | 4;
					errorReporter.setAppStatus((byte) 4);
				} else {
					errorReporter.setAppStatus((byte) 1);
				}
				
				if (cancelRequested) {
					errorReporter.setAppStatus((byte) 2);
				}
				
			} catch (Exception e7) {
				RestoreCategoryReport.getInstance().setException(e7);
				errorReporter.setAppStatus((byte) 4);
				RestoreCategoryReport.getInstance().setFailed();
				result = result | 4;
			} finally {
				RestoreCategoryReport.getInstance().setRestoreCount(appBackup.getRestoreCount());
				RestoreCategoryReport.getInstance().report();
			}
			RestoreEndReport.getInstance().setAppTime(
					(int) (System.currentTimeMillis() - l));
		}
		
		if (audioEnabled && !cancelRequested) // 多媒体恢复
		{
			long l = System.currentTimeMillis();
			// isListening is cleared only on the normal path. If restore throws, it stays true.
			isListening = true;
			try {
				Map<String, Integer> errorMap = new HashMap<String, Integer>();

				int photoErrorCounts = appBackup2.restore(errorMap);
				if (cancelRequested) {
					PictureRestoreReport.getInstance().resetRestoreType();
				}

				// "0" 以外的错误码才需要上报
				if (errorMap.size() > 1
						|| errorMap.size() == 1
						&& !errorMap
								.containsKey("0")) {
					PictureRestoreReport.getInstance()
							.reportPictures(errorMap);
					KLog.info(KLogFeature.restore,
							"===还原图片错误信息统计开始===");
					for (String key : errorMap.keySet()) {
						if (!key.equals("0")) {
							KLog.info(KLogFeature.restore, "Code:" + key
									+ " Count:" + errorMap.get(key));
						}
					}
					KLog.info(KLogFeature.restore,
							"===还原图片错误信息统计结束===");
				}
				// The map is emptied only after the report and the log have used it.
				errorMap.clear();

				isListening = false;

				// A return of exactly 32 adds nothing to the result. Every other value, 0
				// included, goes through combineStatus.
				if (photoErrorCounts != 32) {
					result |= combineStatus(photoErrorCounts,
							1);
				}

				RestoreEndReport.getInstance().setPhotoTime(
						(int) (System.currentTimeMillis() - l));

				if (photoErrorCounts == 0) {
					errorReporter
							.setPhotoStatus((byte) 1);
				} else {
					errorReporter.setPhotoStatus((byte) 4);
				}

				if (cancelRequested) {
					errorReporter.setPhotoStatus((byte) 2);
				}

				// The flag is reset once it has been turned into 0x800, so a later run does not
				// report it again.
				if (appBackup2 != null && appBackup2.isPhotoLost()) {
					result |= 0x800;
					appBackup2.resetPhotoLost();
				}

			} catch (Exception e) {

				result |= 4;
				errorReporter.setPhotoStatus((byte) 4);
			}

		}
		
		if (bookmarkEnabled && !cancelRequested) // 书签恢复
		{
			long l = System.currentTimeMillis();
			try {
				if (bookmarkBackup.restore() != 0) {
					result = result | 4;
					
					errorReporter.setBookmarkStatus((byte) 4);
				} else {
					errorReporter.setBookmarkStatus((byte) 1);
				}
				
				if (cancelRequested) {
					errorReporter.setBookmarkStatus((byte) 2);
				}
				
			} catch (Exception e7) {
				RestoreCategoryReport.getInstance().setException(e7);
				errorReporter.setBookmarkStatus((byte) 4);
				RestoreCategoryReport.getInstance().setFailed();
				result = result | 4;
			} finally {
				RestoreCategoryReport.getInstance().setRestoreCount(
						bookmarkBackup.getRestoreCount());
				RestoreCategoryReport.getInstance().report();
			}
			
			long l2 = System.currentTimeMillis();
			RestoreEndReport.getInstance().setBookmarkTime(l2 - l);
		}
		
		// Music keeps no per-category status and sends no category report; only its elapsed time
		// is recorded.
		if (appEnabled && !cancelRequested) // 音乐恢复
		{
			long l = System.currentTimeMillis();
			try {
				int musicErrorCode = this.appRestorer.restore();
				if (musicErrorCode != 0) {
					result = result
							| combineStatus(musicErrorCode,
									1);
				}
			} catch (Exception e5) {
				result |= 4;
			}
			// 更新时间
			long l2 = System.currentTimeMillis();
			RestoreEndReport.getInstance().setMusicTime(l2 - l);
		}
		
		// 视频恢复
		if (hasCategoryData && !cancelRequested) {
			try {
				new HashMap<String, Integer>();
				int videoCount = deviceInfoStore.restore();
				if (videoCount != 0) {
					result |= combineStatus(videoCount,
							1);
				}
			} catch (Exception e4) {
				result |= 4;
			}
		}
		return result;
	}

	public final int restoreAll(boolean paramBoolean)
	{
    int n = 0;
      try
      {
        // Any exception is printed and 0 is returned, the same value as a successful doRestore
        // that returns 0.
        n = doRestore('\001', 0, paramBoolean);
      }
      catch (Exception localException)
      {
        localException.printStackTrace();
      }
    return n;
	}	
}
