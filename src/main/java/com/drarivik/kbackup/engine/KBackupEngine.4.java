package com.drarivik.kbackup.engine;

import android.content.Context;
import android.os.Handler;
import android.os.RemoteException;

import com.drarivik.common.utils.Log.KLog;
import com.drarivik.kbackup.BmKInfoc.BackupIdReporter;
import com.drarivik.kbackup.BmKInfoc.BackupStatsLogger;
import com.drarivik.kbackup.BmKInfoc.ErrorStatsReporter;
import com.drarivik.kbackup.BmKInfoc.InfocReporter;
import com.drarivik.kbackup.BmKInfoc.RestoreReport;
import com.drarivik.kbackup.KBackupApplication;
import com.drarivik.kbackup.aidl.IBackupEngine;
import com.drarivik.kbackup.define.BackupItemDefine;
import com.drarivik.kbackup.manager.AlarmClockManager;
import com.drarivik.kbackup.manager.BackupProgressTracker;
import com.drarivik.kbackup.manager.BrowserManager;
import com.drarivik.kbackup.manager.CalendarManager;
import com.drarivik.kbackup.manager.CallLogBackupTask;
import com.drarivik.kbackup.manager.CallLogManager;
import com.drarivik.kbackup.manager.ContactsManager;
import com.drarivik.kbackup.manager.DictionaryManager;
import com.drarivik.kbackup.manager.FileBackupManager;
import com.drarivik.kbackup.manager.FileManager;
import com.drarivik.kbackup.manager.SmsManager;
import com.drarivik.kbackup.manager.VideoManager;
import com.drarivik.kbackup.net.CloudTransferEngine;
import com.drarivik.kbackup.notification.BackupNotification;
import com.drarivik.kbackup.receiver.BootCompleteListener;
import com.drarivik.kbackup.receiver.ChargingStateListener;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Binder stub for IBackupEngine that also listens for charging and boot events; runs the backup
 * steps item by item and combines their result flags.
 */
public class KBackupEngine extends IBackupEngine.Stub implements
	BackupEngineListener, ChargingStateListener, BootCompleteListener {
	// 程序的上下文
	Context appContext = KBackupApplication.context;

	private Handler handler = KBackupApplication.getInstance().getHandler();

	SmsManager fileScanner = null;
	ContactsManager contactStore = null;

	CallLogManager calendarStore = null;
	BrowserManager bookmarkStore = null;
	CalendarManager appDataStore = null;
	FileManager appScanner = null;
	FileBackupManager appBackup = null;
	CloudTransferEngine cloudEngine = null;

	private Lock lock = new ReentrantLock();

	AlarmClockManager docScanner = null;
	DictionaryManager audioScanner = null;
	VideoManager appHandler = null;

	private KDataManager dataManager = null;

	BackupTaskQueue taskQueue = null;

	private BackupProgressTracker progressTracker = null;
	/**
	 * cancelled is checked before every step and passed to the cloud info send; paused only stops
	 * the app step.
	 */
	private boolean cancelled = false;
	private boolean paused = false;
	/**
	 * Step flags set by the count methods and read by runBackupSteps: callLogSyncing item 1
	 * (contactStore), hasContacts 2 (fileScanner), hasSms 3 (calendarStore), calendarSyncing 12
	 * (appScanner), hasCalendar 10 (bookmarkStore), hasBookmarks 4 (appDataStore), documentSyncing
	 * 9 (docScanner), hasDocuments 7 (audioScanner), chargingOnlyFlag 14 (appBackup), hasApps 15
	 * (appHandler).
	 */
	private boolean callLogSyncing = false;
	private boolean calendarSyncing = false;
	private boolean hasContacts = false;
	private boolean hasSms = false;
	private boolean hasCalendar = false;
	private boolean hasBookmarks = false;
	private boolean documentSyncing = false;
	private boolean hasDocuments = false;
	private boolean chargingOnlyFlag = false;
	private boolean hasApps = false;
	/**
	 * Gate countLocalPending per item: contact 1, callLog 2, sms 3, bookmark 12, calendar 10, app
	 * 4, photo 9, music 7, settings 14.
	 */
	private boolean contactTaskPending = false;
	private boolean callLogTaskPending = false;
	private boolean smsTaskPending = false;
	private boolean bookmarkTaskPending = false;
	private boolean calendarTaskPending = false;
	private boolean appTaskPending = false;
	private boolean photoTaskPending = false;
	private boolean musicTaskPending = false;
	private boolean settingsTaskPending = false;

	private BackupStatsLogger eventStats = BackupStatsLogger.getInstance();
	private List<Future<?>> callLogFutures = null;
	private ThreadPoolExecutor callLogExecutor = null;
	private List<Future<?>> contactFutures = null;
	private ThreadPoolExecutor actionExecutor = null;
	private List<Future<?>> actionFutures = null;
	private boolean wifiConnected = false;
	private boolean userLoggedIn = false;
	/**
	 * Passed to appScanner.backup in runBackupSteps.
	 */
	Map<String, Integer> errorCodeCounts = new ConcurrentHashMap<String, Integer>();

	/**
	 * Registers the notification as listener type 1; on RemoteException the stack trace is printed
	 * and no listener is registered.
	 */
	private void showBackupNotification() {
		BackupNotification notification;
		try {
			notification = new BackupNotification(
					KBackupEngine.this.appContext, KBackupEngine.this,
					KBackupEngine.this.dataManager);
			KBackupEngine.this.registerListener(1, notification);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 执行备份的方法
	 */
	public int runSyncBackup(boolean isPause) {
		// Any exception from runEngineTask is printed and 0 is returned, the same value as
		// success.
		int value = 0;
		try {
			value = runEngineTask(1, 0, isPause);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return value;
	}

	// Maps a manager's return code to the engine's result flags
	// (0 success, 2 failure, 4 exception or pause, 8 abort, 64 already backed up).
	private int toResultFlag(final int retcode, final int engineType, final int itemType) {
		// Starts at 8 so that -16006 and -16005, which only set the restore report, still come
		// back as abort and stop every later step.
		int returnCode = 8;
		switch (retcode) {
		case -16009:
			returnCode = 64;
			break;
		case -16006:
			if (engineType == 1) {
				RestoreReport.getInstance().setResult((byte) 7);
			}
			break;
		case -16005:
			if (engineType == 1) {
				RestoreReport.getInstance().setResult((byte) 6);
			}
			break;
		case -22:
		case -21:
		case -20:
		case -19:
			returnCode = 4;
			break;
		case 0:
			returnCode = 0;
			break;
		default:
			returnCode = 2;
		}
		return returnCode;
	}

	private boolean shouldAbort(final int opCode) {
		// Result flags are ORed together across steps, so once any step yields 8 or 64 every later
		// check returns true; e.g. 0 | 2 | 64 = 66 aborts.
		return cancelled
				|| ((opCode & 8) == 8)
				|| ((opCode & 0x40) == 64);
	}

	/**
	 * Runs the steps in a fixed order: items 1, 2, 3, 9, 10, 7, the cloud info when logged in, 4,
	 * 12, 14, then apps (15). Each step runs only if a count method set its flag, and every step's
	 * flags are ORed into the result.
	 */
	private int runBackupSteps(final int engineType) {
		int returnCode = 0;
		// With returnCode still 0 this only reflects cancelled.
		boolean shouldFinish = shouldAbort(returnCode);
		int resultCode = 0;
		long taskStart = 0L;

		if (!shouldFinish) {
			if (callLogSyncing) {
				// taskStart first holds the start time, then the elapsed milliseconds that get
				// reported.
				taskStart = System.currentTimeMillis();
				try {
					resultCode = contactStore.backup(engineType, progressTracker);
					returnCode |= toResultFlag(resultCode, 0, 1);
				} catch (Exception e) {
					// A caught exception is never null, so the report always goes out.
					if (e != null) {
						BackupIdReporter idReporter = BackupIdReporter.create(1);
						idReporter.setItemType(1);
						idReporter.setError(4, e.getMessage());
						idReporter.report();
					}
					returnCode |= 4;
					eventStats.setContactResult((byte) 4);
				}
				taskStart = System.currentTimeMillis() - taskStart;
				InfocReporter.getInstance().setContactTime(taskStart);

				// Started after the contact step whether it succeeded, failed or threw.
				CallLogBackupTask.start(this.appContext);
			}

			if (shouldAbort(returnCode)) {
				return returnCode;
			}

			if (hasContacts) {
				taskStart = System.currentTimeMillis();
				try {
					resultCode = fileScanner.backup(engineType, progressTracker);
					returnCode |= toResultFlag(resultCode, 0, 2);
				} catch (Exception e) {
					if (e != null) {
						BackupIdReporter idReporter = BackupIdReporter.create(2);
						idReporter.setItemType(2);
						idReporter.setError(4, e.getMessage());
						idReporter.report();
					}
					returnCode |= 4;
					eventStats.setSmsResult((byte) 4);
				}
				taskStart = System.currentTimeMillis() - taskStart;
				InfocReporter.getInstance().setSmsTime(taskStart);
			}

			if (shouldAbort(returnCode)) {
				return returnCode;
			}

			if (hasSms) {
				try {
					resultCode = calendarStore.backup(engineType, progressTracker);
					returnCode |= toResultFlag(resultCode, 0, 3);
				} catch (Exception e) {
					if (e != null) {
						BackupIdReporter idReporter = BackupIdReporter.create(3);
						idReporter.setItemType(3);
						idReporter.setError(4, e.getMessage());
						idReporter.report();
					}
					returnCode |= 4;
					eventStats.setCallLogResult((byte) 4);
				}
			}

			if (shouldAbort(returnCode)) {
				return returnCode;
			}

			if (documentSyncing) {
				try {
					resultCode = docScanner.backup(engineType, progressTracker);
					returnCode |= toResultFlag(resultCode, 0, 9);
				} catch (Exception e) {
					if (e != null) {
						BackupIdReporter idReporter = BackupIdReporter.create(9);
						idReporter.setItemType(9);
						idReporter.setError(4, e.getMessage());
						idReporter.report();
					}
					returnCode |= 4;
					eventStats.setAlarmResult((byte) 4);
				}
			}

			if (shouldAbort(returnCode)) {
				return returnCode;
			}

			if (hasCalendar) {
				try {
					resultCode = bookmarkStore.backup(engineType, progressTracker);
					returnCode |= toResultFlag(resultCode, 0, 10);
				} catch (Exception e) {
					if (e != null) {
						BackupIdReporter idReporter = BackupIdReporter.create(10);
						idReporter.setItemType(10);
						idReporter.setError(4, e.getMessage());
						idReporter.report();
					}

					returnCode |= 4;
					eventStats.setBrowserResult((byte) 4);
				}
			}

			if (shouldAbort(returnCode)) {
				return returnCode;
			}

			if (hasDocuments) {
				try {
					resultCode = audioScanner.backup(engineType, progressTracker);
					returnCode |= toResultFlag(resultCode, 0, 7);
				} catch (Exception e) {
					if (e != null) {
						BackupIdReporter idReporter = BackupIdReporter.create(7);
						idReporter.setItemType(7);
						idReporter.setError(4, e.getMessage());
						idReporter.report();
					}
					returnCode |= 4;
					eventStats.setDictionaryResult((byte) 4);
				}
			}

			// No abort check comes before this step, so the cloud info is sent even after the
			// previous step aborted; the cancel state is passed along instead.
			if (userLoggedIn) {
				try {
					resultCode = progressTracker.sendInfoToCloudLast(cancelled);
					returnCode |= toResultFlag(resultCode, 0, 7);
				} catch (Exception e) {
					if (e != null) {
						KLog.error(KLog.KLogFeature.backup,
								"SendInfoToCloudLast 异常信息:" + e.getMessage());
						returnCode |= 4;
					}
				}
			}

			if (shouldAbort(returnCode)) {
				return returnCode;
			}

			if (hasBookmarks) {
				try {
					resultCode = appDataStore.backup(engineType);
					// A manager result of 32 adds no flag; passed through toResultFlag it would
					// fall to the default and count as failure (2).
					if (resultCode != 32) {
						returnCode |= toResultFlag(resultCode, 0, 4);
					}
				} catch (Exception e) {
					if (e != null) {
						BackupIdReporter idReporter = BackupIdReporter.create(4);
						idReporter.setItemType(4);
						idReporter.setError(4, e.getMessage());
						idReporter.report();
					}
					returnCode |= 4;
					eventStats.setCalendarResult((byte) 4);
				}
			}

			if (shouldAbort(returnCode)) {
				return returnCode;
			}

			if (calendarSyncing) {
				taskStart = System.currentTimeMillis();
				try {
					wifiConnected = true;
					resultCode = appScanner.backup(engineType, errorCodeCounts);
					wifiConnected = false;
					if (resultCode != 32) {
						returnCode |= toResultFlag(resultCode, 0, 12);
					}
				} catch (Exception e) {
					returnCode |= 4;
					eventStats.setFileResult((byte) 4);
				}
				taskStart = System.currentTimeMillis() - taskStart;
				InfocReporter.getInstance().setFileTime(taskStart);
			}

			if (shouldAbort(returnCode)) {
				return returnCode;
			}

			if (chargingOnlyFlag) {
				try {
					Map<String, Integer> map = new HashMap<String, Integer>();
					resultCode = appBackup.backup(engineType, map);
					// The map counts items per error code with "0" as the success key; the error
					// report goes out only if some other key is present, so a map holding only "0"
					// is skipped.
					if (map.size() > 1
							|| (map.size() == 1 && !map.containsKey("0"))) {
						ErrorStatsReporter.getInstance().reportErrors(map);
						KLog.debug(KLog.KLogFeature.backup,
								"===备份音乐错误信息统计开始===");
						for (String key : map.keySet()) {
							if (!key.equals("0")) {
								KLog.debug(KLog.KLogFeature.backup, "音乐错误信息 错误码:"
										+ key + " 音乐数:" + map.get(key));
							}
						}
						KLog.debug(KLog.KLogFeature.backup,
								"===备份音乐错误信息统计结束===");
					}
					returnCode |= toResultFlag(resultCode, 0, 14);
				} catch (Exception e) {
					returnCode |= 4;
					eventStats.setFileBackupResult((byte) 4);
				}
			}

			// Apps run last and only when countAppPending or countRemoteSizes found pending apps.
			if (shouldAbort(returnCode) || !hasApps) {
				return returnCode;
			}

			resultCode = runAppBackup(engineType);
			// runAppBackup already returns engine flags, so it is ORed in without mapping.
			returnCode |= resultCode;

		}
		return returnCode;
	}

	private int runAppBackup(final int engineType) {
		int returnCode = 0;
		// 512 is not one of the bits the abort check tests. When paused, appHandler is never
		// called.
		if (paused) {
			return 512;
		}

		try {
			HashMap<String, Integer> errors = new HashMap<String, Integer>();
			int resultCode = appHandler.backup(engineType, errors);
			if (resultCode != 32) {
				returnCode |= toResultFlag(resultCode, 0, 15);
			}
		} catch (Exception e) {
			// Assigned rather than ORed, so any exception from the app step yields exactly 4.
			returnCode = 4;
		}

		return returnCode;
	}

	/**
	 * Returns {total size, total count}. The first true condition wins: fromMemory, then isUrgent
	 * (reads the task queue with isReset), then engineType 2, else the remote counts; the last
	 * test is always true when reached.
	 */
	private long[] getCategoryCounts(final int engineType,
			final boolean isUrgent, final boolean isReset,
			final boolean fromMemory) {
		long[] counts = new long[2];

		if (fromMemory) {
			counts = sumAndMarkCounts();
		} else if (isUrgent) {
			counts = countRemoteSizes(isReset);
		} else if (engineType == 2) {
			counts = countLocalPending();
		} else if (!isUrgent) {
			counts = countRemotePending();
		}

		return counts;
	}

	/**
	 * Each manager reports {count, size} while the result is {size, count}; e.g. pending {3, 1200}
	 * adds 1200 to size and 3 to count. An item counts only when its TaskPending flag is set, the
	 * item is enabled and its count is above 0. Step flags are only set to true here, never
	 * cleared.
	 */
	private long[] countLocalPending() {
		long totalSize = 0L;
		long totalCount = 0L;
		long[] result = new long[2];
		long[] sizeInfo;
		if (contactTaskPending && BackupItemDefine.isItemEnabled(1)) {
			sizeInfo = contactStore.getPendingCounts();
			if (sizeInfo != null && sizeInfo[0] > 0) {
				callLogSyncing = true;
				totalSize = totalSize + sizeInfo[1];
				totalCount = totalCount + sizeInfo[0];
			}
		}

		if (callLogTaskPending && BackupItemDefine.isItemEnabled(2)) {
			sizeInfo = fileScanner.getPendingCounts();
			if (sizeInfo != null && sizeInfo[0] > 0) {
				hasContacts = true;
				totalSize += sizeInfo[1];
				totalCount += sizeInfo[0];
			}
		}

		if (smsTaskPending && BackupItemDefine.isItemEnabled(3)) {
			sizeInfo = calendarStore.getPendingCounts();
			if (sizeInfo != null && sizeInfo[0] > 0) {
				hasSms = true;
				totalSize += sizeInfo[1];
				totalCount += sizeInfo[0];
			}
		}

		if (bookmarkTaskPending && BackupItemDefine.isItemEnabled(12)) {
			sizeInfo = appScanner.getPendingCounts();
			if (sizeInfo != null && sizeInfo[0] > 0) {
				calendarSyncing = true;
				totalSize += sizeInfo[1];
				totalCount += sizeInfo[0];
			}
		}

		// Item 10 also needs bookmarkStore.isSupported() before its counts are read.
		if (calendarTaskPending && bookmarkStore.isSupported()
				&& BackupItemDefine.isItemEnabled(10)) {
			sizeInfo = bookmarkStore.getPendingCounts();
			if (sizeInfo != null && sizeInfo[0] > 0) {
				hasCalendar = true;
				totalSize += sizeInfo[1];
				totalCount += sizeInfo[0];
			}
		}

		if (appTaskPending && BackupItemDefine.isItemEnabled(4)) {
			sizeInfo = appDataStore.getPendingCounts();
			if (sizeInfo != null && sizeInfo[0] > 0) {
				hasBookmarks = true;
				totalSize += sizeInfo[1];
				totalCount += sizeInfo[0];
			}
		}

		if (photoTaskPending && BackupItemDefine.isItemEnabled(9)) {
			sizeInfo = docScanner.getPendingCounts();
			if (sizeInfo != null && sizeInfo[0] > 0) {
				documentSyncing = true;
				totalSize += sizeInfo[1];
				totalCount += sizeInfo[0];
			}
		}

		if (musicTaskPending && BackupItemDefine.isItemEnabled(7)) {
			sizeInfo = audioScanner.getPendingCounts();
			if (sizeInfo != null && sizeInfo[0] > 0) {
				hasDocuments = true;
				totalSize += sizeInfo[1];
				totalCount += sizeInfo[0];
			}
		}

		if (settingsTaskPending && BackupItemDefine.isItemEnabled(14)) {
			// Item 14 reads size and count separately; the size is added only when the count is
			// positive.
			long value2 = 0;
			value2 = appBackup.getPendingSize();
			long total = appBackup.getPendingCount();
			if (total > 0) {
				chargingOnlyFlag = true;
				totalSize += value2;
				totalCount += total;
			}
		}

		result[0] = totalSize;
		result[1] = totalCount;

		return result;
	}

	/**
	 * Same as countLocalPending but ignores the TaskPending flags; only whether each item is
	 * enabled decides.
	 */
	private long[] countRemotePending() {
		long totalSize = 0L;
		long totalCount = 0L;
		long[] result = new long[2];
		long[] sizeInfo;
		if (BackupItemDefine.isItemEnabled(1)) {
			sizeInfo = contactStore.getPendingCounts();
			if (sizeInfo != null && sizeInfo[0] > 0) {
				callLogSyncing = true;
				totalSize += sizeInfo[1];
				totalCount += sizeInfo[0];
			}
		}

		if (BackupItemDefine.isItemEnabled(2)) {
			sizeInfo = fileScanner.getPendingCounts();
			if (sizeInfo != null && sizeInfo[0] > 0) {
				hasContacts = true;
				totalSize += sizeInfo[1];
				totalCount += sizeInfo[0];
			}
		}

		if (BackupItemDefine.isItemEnabled(3)) {
			sizeInfo = calendarStore.getPendingCounts();
			if (sizeInfo != null && sizeInfo[0] > 0) {
				hasSms = true;
				totalSize += sizeInfo[1];
				totalCount += sizeInfo[0];
			}
		}

		if (BackupItemDefine.isItemEnabled(12)) {
			sizeInfo = appScanner.getPendingCounts();
			if (sizeInfo != null && sizeInfo[0] > 0) {
				calendarSyncing = true;
				totalSize += sizeInfo[1];
				totalCount += sizeInfo[0];
			}
		}

		if (BackupItemDefine.isItemEnabled(10)) {
			sizeInfo = bookmarkStore.getPendingCounts();
			if (sizeInfo != null && sizeInfo[0] > 0) {
				hasCalendar = true;
				totalSize += sizeInfo[1];
				totalCount += sizeInfo[0];
			}
		}

		if (BackupItemDefine.isItemEnabled(4)) {
			sizeInfo = appDataStore.getPendingCounts();
			if (sizeInfo != null && sizeInfo[0] > 0) {
				hasBookmarks = true;
				totalSize += sizeInfo[1];
				totalCount += sizeInfo[0];
			}
		}

		if (BackupItemDefine.isItemEnabled(9)) {
			sizeInfo = docScanner.getPendingCounts();
			if (sizeInfo != null && sizeInfo[0] > 0) {
				documentSyncing = true;
				totalSize += sizeInfo[1];
				totalCount += sizeInfo[0];
			}
		}

		if (BackupItemDefine.isItemEnabled(7)) {
			sizeInfo = audioScanner.getPendingCounts();
			if (sizeInfo != null && sizeInfo[0] > 0) {
				hasDocuments = true;
				totalSize += sizeInfo[1];
				totalCount += sizeInfo[0];
			}
		}

		if (BackupItemDefine.isItemEnabled(14)) {
			long value2 = 0;
			value2 = appBackup.getPendingSize();
			long total = appBackup.getPendingCount();
			if (total > 0) {
				chargingOnlyFlag = true;
				totalSize += value2;
				totalCount += total;
			}
		}

		result[0] = totalSize;
		result[1] = totalCount;

		return result;
	}

	/**
	 * Covers only the app item (15) and sets hasApps for runBackupSteps.
	 */
	private long[] countAppPending() {
		long totalSize = 0L;
		long totalCount = 0L;
		long[] result = new long[2];
		long[] sizeInfo = appHandler.getPendingCounts();
		if (sizeInfo != null && sizeInfo[0] > 0) {
			hasApps = true;
			totalSize += sizeInfo[1];
			totalCount += sizeInfo[0];
		}

		result[0] = totalSize;
		result[1] = totalCount;

		return result;
	}

	/**
	 * Reads counts from the task queue and pushes them into each manager, but sets no step flags,
	 * so it does not select steps for runBackupSteps. Item 14 is summed but handed to no manager.
	 */
	private long[] countLocalSizes(final boolean isSizeCheck) {
		long totalSize = 0L;
		long totalCount = 0L;
		long[] result = new long[2];
		long[] sizeInfo;
		sizeInfo = taskQueue.getQueuedCounts(true, isSizeCheck, 1);
		if (sizeInfo != null && sizeInfo[0] > 0) {
			contactStore.setPendingCounts(sizeInfo);
			totalSize += sizeInfo[1];
			totalCount += sizeInfo[0];
		}

		sizeInfo = taskQueue.getQueuedCounts(true, isSizeCheck, 2);
		if (sizeInfo != null && sizeInfo[0] > 0) {
			fileScanner.setPendingCounts(sizeInfo);
			totalSize += sizeInfo[1];
			totalCount += sizeInfo[0];
		}

		sizeInfo = taskQueue.getQueuedCounts(true, isSizeCheck, 3);
		if (sizeInfo != null && sizeInfo[0] > 0) {
			calendarStore.setPendingCounts(sizeInfo);
			totalSize += sizeInfo[1];
			totalCount += sizeInfo[0];
		}

		sizeInfo = taskQueue.getQueuedCounts(true, isSizeCheck, 12);
		if (sizeInfo != null && sizeInfo[0] > 0) {
			appScanner.setPendingCounts(sizeInfo);
			totalSize += sizeInfo[1];
			totalCount += sizeInfo[0];
		}

		sizeInfo = taskQueue.getQueuedCounts(true, isSizeCheck, 10);
		if (sizeInfo != null && sizeInfo[0] > 0) {
			bookmarkStore.setPendingCounts(sizeInfo);
			totalSize += sizeInfo[1];
			totalCount += sizeInfo[0];
		}

		sizeInfo = taskQueue.getQueuedCounts(true, isSizeCheck, 4);
		if (sizeInfo != null && sizeInfo[0] > 0) {
			appDataStore.setPendingCounts(sizeInfo);
			totalSize += sizeInfo[1];
			totalCount += sizeInfo[0];
		}

		sizeInfo = taskQueue.getQueuedCounts(true, isSizeCheck, 9);
		if (sizeInfo != null && sizeInfo[0] > 0) {
			docScanner.setPendingCounts(sizeInfo);
			totalSize += sizeInfo[1];
			totalCount += sizeInfo[0];
		}

		sizeInfo = taskQueue.getQueuedCounts(true, isSizeCheck, 7);
		if (sizeInfo != null && sizeInfo[0] > 0) {
			audioScanner.setPendingCounts(sizeInfo);
			totalSize += sizeInfo[1];
			totalCount += sizeInfo[0];
		}

		sizeInfo = taskQueue.getQueuedCounts(true, isSizeCheck, 14);
		if (sizeInfo != null && sizeInfo[0] > 0) {
			totalSize += sizeInfo[1];
			totalCount += sizeInfo[0];
		}

		sizeInfo = taskQueue.getQueuedCounts(true, isSizeCheck, 15);
		if (sizeInfo != null && sizeInfo[0] > 0) {
			appHandler.setPendingCounts(sizeInfo);
			totalSize += sizeInfo[1];
			totalCount += sizeInfo[0];
		}

		result[0] = totalSize;
		result[1] = totalCount;

		return result;
	}

	/**
	 * Like countLocalSizes but also sets each item's step flag, so the queue alone decides which
	 * steps runBackupSteps will run.
	 */
	private long[] countRemoteSizes(final boolean isSizeCheck) {
		long totalSize = 0L;
		long totalCount = 0L;
		long[] result = new long[2];
		long[] sizeInfo;
		sizeInfo = taskQueue.getQueuedCounts(true, isSizeCheck, 1);
		if (sizeInfo != null && sizeInfo[0] > 0) {
			callLogSyncing = true;
			contactStore.setPendingCounts(sizeInfo);
			totalSize += sizeInfo[1];
			totalCount += sizeInfo[0];
		}

		sizeInfo = taskQueue.getQueuedCounts(true, isSizeCheck, 2);
		if (sizeInfo != null && sizeInfo[0] > 0) {
			hasContacts = true;
			fileScanner.setPendingCounts(sizeInfo);
			totalSize += sizeInfo[1];
			totalCount += sizeInfo[0];
		}

		sizeInfo = taskQueue.getQueuedCounts(true, isSizeCheck, 3);
		if (sizeInfo != null && sizeInfo[0] > 0) {
			hasSms = true;
			calendarStore.setPendingCounts(sizeInfo);
			totalSize += sizeInfo[1];
			totalCount += sizeInfo[0];
		}

		sizeInfo = taskQueue.getQueuedCounts(true, isSizeCheck, 12);
		if (sizeInfo != null && sizeInfo[0] > 0) {
			calendarSyncing = true;
			appScanner.setPendingCounts(sizeInfo);
			totalSize += sizeInfo[1];
			totalCount += sizeInfo[0];
		}

		sizeInfo = taskQueue.getQueuedCounts(true, isSizeCheck, 10);
		if (sizeInfo != null && sizeInfo[0] > 0) {
			hasCalendar = true;
			bookmarkStore.setPendingCounts(sizeInfo);
			totalSize += sizeInfo[1];
			totalCount += sizeInfo[0];
		}

		sizeInfo = taskQueue.getQueuedCounts(true, isSizeCheck, 4);
		if (sizeInfo != null && sizeInfo[0] > 0) {
			hasBookmarks = true;
			appDataStore.setPendingCounts(sizeInfo);
			totalSize += sizeInfo[1];
			totalCount += sizeInfo[0];
		}

		sizeInfo = taskQueue.getQueuedCounts(true, isSizeCheck, 9);
		if (sizeInfo != null && sizeInfo[0] > 0) {
			documentSyncing = true;
			docScanner.setPendingCounts(sizeInfo);
			totalSize += sizeInfo[1];
			totalCount += sizeInfo[0];
		}

		sizeInfo = taskQueue.getQueuedCounts(true, isSizeCheck, 7);
		if (sizeInfo != null && sizeInfo[0] > 0) {
			hasDocuments = true;
			audioScanner.setPendingCounts(sizeInfo);
			totalSize += sizeInfo[1];
			totalCount += sizeInfo[0];
		}

		sizeInfo = taskQueue.getQueuedCounts(true, isSizeCheck, 14);
		if (sizeInfo != null && sizeInfo[0] > 0) {
			chargingOnlyFlag = true;
			totalSize += sizeInfo[1];
			totalCount += sizeInfo[0];
		}

		sizeInfo = taskQueue.getQueuedCounts(true, isSizeCheck, 15);
		if (sizeInfo != null && sizeInfo[0] > 0) {
			hasApps = true;
			totalSize += sizeInfo[1];
			totalCount += sizeInfo[0];
		}

		result[0] = totalSize;
		result[1] = totalCount;

		return result;
	}
}
