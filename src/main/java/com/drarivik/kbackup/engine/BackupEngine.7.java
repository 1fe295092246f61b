package com.drarivik.kbackup.engine;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.os.RemoteException;
import android.util.SparseIntArray;

import com.drarivik.common.utils.EventFenceRouter;
import com.drarivik.common.utils.Log.KLog;
import com.drarivik.common.utils.NetworkUtils;
import com.drarivik.common.utils.RomUtils;
import com.drarivik.kbackup.BmKInfoc.BackupEndStats;
import com.drarivik.kbackup.BmKInfoc.BackupFailStats;
import com.drarivik.kbackup.BmKInfoc.DeleteFailInfoc;
import com.drarivik.kbackup.BmKInfoc.PictureRestoreReport;
import com.drarivik.kbackup.BmKInfoc.RestoreEndReport;
import com.drarivik.kbackup.BmKInfoc.RestoreFailReport;
import com.drarivik.kbackup.BmKInfoc.RestoreTimeReport;
import com.drarivik.kbackup.KBackupApplication;
import com.drarivik.kbackup.aidl.BackupEngineStub;
import com.drarivik.kbackup.aidl.IEngineService;
import com.drarivik.kbackup.backup.AlarmBackup;
import com.drarivik.kbackup.backup.AlarmManager2;
import com.drarivik.kbackup.backup.AppDownloadManager;
import com.drarivik.kbackup.backup.BackupPicture;
import com.drarivik.kbackup.backup.BookmarkManager;
import com.drarivik.kbackup.backup.CallLogSync;
import com.drarivik.kbackup.backup.ContactsSyncManager;
import com.drarivik.kbackup.backup.DictionarySyncManager;
import com.drarivik.kbackup.backup.MusicBackupManager;
import com.drarivik.kbackup.backup.SmsBackupTask;
import com.drarivik.kbackup.backup.VideoManager;
import com.drarivik.kbackup.BackupSettings;
import com.drarivik.kbackup.define.SwitchIndexMap;
import com.drarivik.kbackup.net.CalendarCloudTransferEngine;
import com.drarivik.kbackup.net.CloudTransferEngine;
import com.drarivik.kbackup.notification.BackupNotifier;
import com.drarivik.kbackup.observer.ContactsObserver;
import com.drarivik.kbackup.receiver.BatteryListener;
import com.drarivik.kbackup.receiver.NetworkListener;
import com.drarivik.user.core.sdk.usermanager.IUserManager;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Engine behind the remote service stub. doRestore and deleteCloudData serialise on lock, while
 * pause and stop requests run outside it and act through the cancel and pause flags.
 */
public final class BackupEngine extends BackupEngineStub implements ResultListener,
		BatteryListener, NetworkListener {

	private static final int BACKUPSCHEDULEDELAY = 2676039;
	
	/**
	 * This key is passed to both createEvent and removeEvent. The two calls must use the same
	 * value for the fence to be removed.
	 */
	private static final String BACKUPDOING = "backupdoing_4AC84DB293DD4737A039F4F8BE7B6B99";
	
	Context context = KBackupApplication.mContext;
	IEngineService remoteCallback = null;
	
	SmsBackupTask contactBackup = null;
	ContactsSyncManager dataManager = null;
	CallLogSync callLogBackup = null;
	BookmarkManager audioScanner = null;
	AlarmManager2 appBackup = null;
	BackupPicture appBackup2 = null;
	MusicBackupManager appRestorer = null;
	private CalendarCloudTransferEngine cloudTask = null;
	CloudTransferEngine cloudEngine = null;
	private Lock stateLock = new ReentrantLock();
	private Lock lock = new ReentrantLock();
	private ContactsObserver contactsObserver = null;
	BackupEngineEventDispatcher taskQueue = null;
	AlarmBackup calendarBackup = null;
	DictionarySyncManager bookmarkBackup = null;
	AppDownloadManager contactSyncer = null;
	VideoManager deviceInfoStore = null;

	long lastRunTime = 0;

	TaskManager2 backupSource = null;
	boolean cloudOnline = false;
	/**
	 * 是否停止任务
	 */
	private boolean cancelRequested = false;
	private boolean pauseRequested = false;

	/**
	 * 以下标志为 true 表示对应类型有数据待恢复
	 */
	private boolean photoEnabled = false;
	private boolean audioEnabled = false;
	private boolean contactEnabled = false;
	private boolean contactsEnabled = false;
	private boolean callLogEnabled = false;
	private boolean calendarEnabled = false;
	private boolean dbEnabled = false;
	private boolean bookmarkEnabled = false;
	private boolean extraEnabled = false;
	private boolean appEnabled = false;
	private boolean hasCategoryData = false;
	int pendingCount = 0;
	int audioScanCount = 0;
	int appScanCount = 0;
	int contactScanCount = 0;
	int callStatus = 0;
	private int retryCount = 0;
	int concurrencyLevel = 1;
	int taskLimit = 1;

	private IUserManager userManager = null;

	private RestoreTimeReport eventReporter = RestoreTimeReport.getInstance();

	private RestoreFailReport errorReporter = RestoreFailReport.getInstance();

	private BackupFailStats sessionReporter = BackupFailStats.getInstance();

	SparseIntArray pendingSteps = new SparseIntArray();
	boolean isBackingUp = false;
	private boolean isRunning = false;
	private boolean isDownloadRunning = false;
	boolean busy = false;
	boolean finished2 = false;
	private boolean isRegistered = false;
	boolean batteryLow = false;
	private boolean isCancelled2 = false;
	private boolean isNetworkReady = false;

	/**
	 * 还原操作
	 */
	private int doRestore(int option, int mode, boolean isReportFirstResotre) {		

		RestoreEndReport mRestoreEndReport = RestoreEndReport.getInstance();
		if (BackupSettings.getInstance(context).isFirstTimeBackup()) {			
			BackupSettings.getInstance(context).markFirstTimeBackupDone();
			mRestoreEndReport.markFirstTime();
		}

		// Modes 1 and 2 read cloud task sizes, and only mode 1 counts as full. Modes 3 and 4 read
		// local sizes by type. Any other mode falls through to counting each manager behind its
		// SwitchIndexMap switch.
		boolean isCloud = (mode == 1 || mode == 2);
		boolean isFull = (mode == 1);
		boolean isLocal = (mode == 3 || mode == 4);

		// The lock is taken here and released only at the early return below and at the end of the
		// method, with no try/finally. Any new exit path must unlock first, and an exception
		// thrown in between leaves the lock held.
		lock.lock();
		isRunning = true;
		finished2 = true;
		busy = false;
		taskQueue.setSilent(false);
		int nEvent = EventFenceRouter.createEvent(
				KBackupApplication.mContext,
				BACKUPDOING);

		resetState();
		
		long startRestoreTime = System.currentTimeMillis();
		String restoreKey = String.valueOf(startRestoreTime);
		mRestoreEndReport.setRestoreKey(restoreKey);
		errorReporter.setRestoreKey(restoreKey);
		PictureRestoreReport.getInstance().setRestoreKey(restoreKey);
		
		// 统计待恢复的大小和数量
		long[] totalAlotStat;
		if (isLocal) {
			totalAlotStat = new long[2];
			long memorySize = 0;
			long totalRestoreNum = 0;
			long[] rtn;
			rtn = backupSource.getTaskSizesByType(1);
			if (rtn[0] > 0) {
				totalRestoreNum += rtn[0];
				photoEnabled = true;
			}
			rtn = backupSource.getTaskSizesByType(2);
			if (rtn[0] > 0) {
				totalRestoreNum += rtn[0];
				contactEnabled = true;
			}
			rtn = backupSource.getTaskSizesByType(3);
			if (rtn[0] > 0) {
				totalRestoreNum += rtn[0];
				contactsEnabled = true;
			}
			rtn = backupSource.getTaskSizesByType(4);
			if (rtn[0] > 0) {
				totalRestoreNum += rtn[0];
				calendarEnabled = true;
			}
			rtn = backupSource.getTaskSizesByType(9);
			if (rtn[0] > 0) {
				totalRestoreNum += rtn[0];
				dbEnabled = true;
			}
			rtn = backupSource.getTaskSizesByType(10);
			if (rtn[0] > 0) {
				totalRestoreNum += rtn[0];
				callLogEnabled = true;
			}
			rtn = backupSource.getTaskSizesByType(12);
			if (rtn[0] > 0) {
				totalRestoreNum += rtn[0];
				memorySize += rtn[1];
				audioEnabled = true;
			}
			rtn = backupSource.getTaskSizesByType(7);
			if (rtn[0] > 0) {
				totalRestoreNum += rtn[0];
				bookmarkEnabled = true;
			}
			rtn = backupSource.getTaskSizesByType(14);
			if (rtn[0] > 0) {
				totalRestoreNum += rtn[0];
				appEnabled = true;
			}
			rtn = backupSource.getTaskSizesByType(15);
			if (rtn[0] > 0) {
				totalRestoreNum += rtn[0];
				hasCategoryData = true;
			}
			totalAlotStat[0] = memorySize;
			totalAlotStat[1] = totalRestoreNum;
		} else if (isCloud) {
			totalAlotStat = new long[2];
			long memorySize = 0;
			long totalRestoreNum = 0;
			long[] rtn;
			rtn = backupSource.getTaskSizes(isFull, 1);
			if (rtn[0] > 0) {
				totalRestoreNum += rtn[0];
				photoEnabled = true;
			}
			rtn = backupSource.getTaskSizes(isFull, 2);
			if (rtn[0] > 0) {
				totalRestoreNum += rtn[0];
				contactEnabled = true;
			}
			rtn = backupSource.getTaskSizes(isFull, 3);
			if (rtn[0] > 0) {
				totalRestoreNum += rtn[0];
				contactsEnabled = true;
			}
			rtn = backupSource.getTaskSizes(isFull, 4);
			if (rtn[0] > 0) {
				totalRestoreNum += rtn[0];
				calendarEnabled = true;
			}
			rtn = backupSource.getTaskSizes(isFull, 9);
			if (rtn[0] > 0) {
				totalRestoreNum += rtn[0];
				dbEnabled = true;
			}
			rtn = backupSource.getTaskSizes(isFull, 10);
			if (rtn[0] > 0) {
				totalRestoreNum += rtn[0];
				callLogEnabled = true;
			}
			rtn = backupSource.getTaskSizes(isFull, 12);
			if (rtn[0] > 0) {
				totalRestoreNum += rtn[0];
				memorySize += rtn[1];
				audioEnabled = true;
			}
			rtn = backupSource.getTaskSizes(isFull, 7);
			if (rtn[0] > 0) {
				totalRestoreNum += rtn[0];
				bookmarkEnabled = true;
			}
			rtn = backupSource.getTaskSizes(isFull, 14);
			if (rtn[0] > 0) {
				totalRestoreNum += rtn[0];
				appEnabled = true;
			}
			rtn = backupSource.getTaskSizes(isFull, 15);
			if (rtn[0] > 0) {
				totalRestoreNum += rtn[0];
				hasCategoryData = true;
			}
			totalAlotStat[0] = memorySize;
			totalAlotStat[1] = totalRestoreNum;
		} else {
			totalAlotStat = new long[2];
			long fileSize = 0;
			long totalRestoreNum = 0;
			if (SwitchIndexMap.isSwitchEnabled(1)) {
				int amount = dataManager.countRestorable();
				if (amount > 0) {
					totalRestoreNum += amount;
					photoEnabled = true;
				}
			}
			if (SwitchIndexMap.isSwitchEnabled(2)) {
				int count = contactBackup.countRemovedSms();
				if (count > 0) {
					totalRestoreNum += count;
					contactEnabled = true;
				}
			}
			if (SwitchIndexMap.isSwitchEnabled(3)) {
				int count = callLogBackup.getRestoreSize();
				if (count > 0) {
					contactsEnabled = true;
					totalRestoreNum += count;
				}
			}
			if (appBackup.hasItems()
					&& SwitchIndexMap.isSwitchEnabled(4)) {
				int count = appBackup.getItemCount();
				if (count > 0) {
					calendarEnabled = true;
					totalRestoreNum += count;
				}
			}
			if (calendarBackup.hasUsableUri()
					&& SwitchIndexMap.isSwitchEnabled(9)) {
				int count = calendarBackup.getCloudCount();
				if (count > 0) {
					dbEnabled = true;
					totalRestoreNum += count;
				}
			}
			// On MIUI, type 10 is never counted in the switch-based mode, so its flag stays false
			// and its state is reported as 3.
			if(!RomUtils.isMiui()){			
				if (audioScanner.hasBookmarks()
						&& SwitchIndexMap.isSwitchEnabled(10)) {
					int count = audioScanner.getRestoreTotal();
					if (count > 0) {
						callLogEnabled = true;
						totalRestoreNum += count;
					}
				}
			}
			if (SwitchIndexMap.isSwitchEnabled(12)) {
				int count = appBackup2.getRecordCount();
				if (count > 0) {
					fileSize = appBackup2.getRecordSize();
					audioEnabled = true;
					totalRestoreNum += count;
				}
			}
			if (SwitchIndexMap.isSwitchEnabled(7)) {
				int count = bookmarkBackup.getSyncedRestoreCount();
				if (count > 0) {
					totalRestoreNum += count;
					bookmarkEnabled = true;
				}
			}
			if (SwitchIndexMap.isSwitchEnabled(14)) {
				int count = appRestorer.getHiddenCount();
				if (count > 0) {
					totalRestoreNum += count;
					appEnabled = true;
				}
			}
			if (SwitchIndexMap.isSwitchEnabled(15)) {
				int count = deviceInfoStore.getBackupCountValue();
				if (count > 0) {
					fileSize = deviceInfoStore.getRestoreCountValue();
					hasCategoryData = true;
					totalRestoreNum += count;
				}
			}
			totalAlotStat[0] = fileSize;
			totalAlotStat[1] = totalRestoreNum;
		}		
		// Only types 12 and 15 contribute a size. The cloud and local branches sum rtn[1] for type
		// 12 alone. The switch branch assigns rather than adds, so when types 12 and 15 both have
		// items, fileSize is the type 15 value.
		long fileSize = totalAlotStat[0];
		int post_sum = (int) totalAlotStat[1];
		// 待恢复数据超过3M且网络类型为2、3、4时中止还原并回调
		if (isReportFirstResotre && fileSize > 3 * 1024 * 1024) {
			byte networkType = NetworkUtils.getNetworkType(context);
			if (2 == networkType || 3 == networkType || 4 == networkType) {
				cancelRequested = true;
				pauseRequested = true;
				isRunning = false;
				// The fence is removed only when createEvent returned 240. Any other return leaves
				// the event as it is.
				if (nEvent == 240) {
					EventFenceRouter.removeEvent(KBackupApplication.mContext,
							BACKUPDOING);
				}
				if (remoteCallback != null) {
					try {
						remoteCallback.setPairLongA(1, 1, fileSize);
					} catch (RemoteException ex) {
						ex.printStackTrace();
					}
				}
				lock.unlock();
				return 512;
			}
		}
		if (isFull) {
			taskQueue.setSessionId(21);
			if (!batteryLow) {
				taskQueue.setNotificationHelper(new BackupNotifier());
			}
		}
		unregisterObservers();		
		// Provider authorities are logged once per engine instance. Any exception from the query
		// is swallowed so the restore continues.
		if(!isNetworkReady){
			isNetworkReady=true;
			try{
			PackageManager pm = context.getPackageManager();			
			List<ProviderInfo> providers = pm.queryContentProviders(null, 0, 0);		
			for (ProviderInfo item : providers) {
				KLog.info(KLog.KLogFeature.alone, "provides "+item.authority);
			}
			}catch (Exception ex) {
				// ignored
			}
		}
		taskQueue.onRestoreBegin(fileSize, post_sum);
		waitForTask(true);
		KLog.info(KLog.KLogFeature.restore,
				"================还原操作开始, type:1controlType:" + mode + "================");
		// Progress is sent with the restore mode before the tasks run and with the backup mode
		// after they finish.
		int restoreMode = getRestoreMode(isCloud, isLocal);
		sendProgress(restoreMode, isFull ? 1 : 0, 1);


		// The counting calls run between startAll and stopAll. The prepareRestore calls run after
		// stopAll. Each type's flag, set above only when its count is greater than 0, gates both
		// passes. A disabled type has its report state set to 3 instead.
		backupSource.startAll();
		if (photoEnabled) {
			dataManager.getRestoreCount();
		} else {
			errorReporter.setContactsState((byte) 3);
		}
		if (contactEnabled) {
			contactBackup.reportRestoreCount();
		} else {
			errorReporter.setSmsState((byte) 3);
		}
		if (contactsEnabled) {
			callLogBackup.countRestoreItems();
		} else {
			errorReporter.setCallLogsState((byte) 3);
		}
		if (dbEnabled) {
			calendarBackup.countRestorable();
		} else {
			errorReporter.setAlarmsState((byte) 3);
		}
		if (callLogEnabled) {
			audioScanner.countPendingRestore();
		} else {
			errorReporter.setBookmarksState((byte) 3);
		}
		if (bookmarkEnabled) {
			bookmarkBackup.purgeRestored();
		} else {
			errorReporter.setDictionaryState((byte) 3);
		}
		if (calendarEnabled) {
			appBackup.restoreItems();
		} else {
			errorReporter.setCalendarState((byte) 3);
		}
		if (audioEnabled) {
			String[] taskNames = null;
			if (isCloud) {
				taskNames = backupSource.getTaskNames(isFull, 12);
			} else if (isLocal) {
				taskNames = backupSource.getTaskNamesByType(12);
			}
			appBackup2.loadRestoreList(taskNames);
		} else {
			errorReporter.setPictureState((byte) 3);
		}
		if (appEnabled) {
			String[] taskNames = null;
			if (isCloud) {
				taskNames = backupSource.getTaskNames(isFull, 14);
			} else if (isLocal) {
				taskNames = backupSource.getTaskNamesByType(14);
			}
			appRestorer.prepareRestore(taskNames);
		}
		if (hasCategoryData) {
			String[] taskNames = null;
			if (isCloud) {
				taskNames = backupSource.getTaskNames(isFull, 15);
			} else if (isLocal) {
				taskNames = backupSource.getTaskNamesByType(15);
			}
			deviceInfoStore.prepareRestore(taskNames);
		}
		backupSource.stopAll();
		// taskNames is shared by all types below. Cloud and local modes reassign it before each
		// use. In the switch-based mode it is never assigned, so every prepare call gets null.
		String[] taskNames = null;
		if (photoEnabled) {
			if (isCloud) {
                taskNames = backupSource.getTaskNames(isFull, 1);
            } else if (isLocal) {
                taskNames = backupSource.getTaskNamesByType(1);
            }
			dataManager.prepareRestore(taskNames);
		}
		if (contactEnabled) {
			if (isCloud) {
                taskNames = backupSource.getTaskNames(isFull, 2);
            } else if (isLocal) {
                taskNames = backupSource.getTaskNamesByType(2);
            }
			contactBackup.loadRestoreCandidates(taskNames);
		}
		if (contactsEnabled) {
			if (isCloud) {
                taskNames = backupSource.getTaskNames(isFull, 3);
            } else if (isLocal) {
                taskNames = backupSource.getTaskNamesByType(3);
            }
			callLogBackup.loadPendingRestore(taskNames);
		}
		if (dbEnabled) {
			if (isCloud) {
                taskNames = backupSource.getTaskNames(isFull, 9);
            } else if (isLocal) {
                taskNames = backupSource.getTaskNamesByType(9);
            }
			calendarBackup.prepareRestore(taskNames);
		}
		if (callLogEnabled) {
			 if (isCloud) {
                 taskNames = backupSource.getTaskNames(isFull, 10);
             } else if (isLocal) {
                 taskNames = backupSource.getTaskNamesByType(10);
             }
			audioScanner.loadPendingRestore(taskNames);
		}
		
		if (bookmarkEnabled) {
			 if (isCloud) {
                 taskNames = backupSource.getTaskNames(isFull, 7);
             } else if (isLocal) {
                 taskNames = backupSource.getTaskNamesByType(7);
             }
			bookmarkBackup.prepareRestore(taskNames);
		}

		if (calendarEnabled) {
			if (isCloud) {
				taskNames = backupSource.getTaskNames(isFull, 4);
			} else if (isLocal) {
				taskNames = backupSource.getTaskNamesByType(4);
			}
			appBackup.prepareRestore(taskNames);
		}
		if (isCloud) {
			collectStats(isFull);
		} else if (isLocal) {
			collectTotalStats();
		}
		int result = runRestoreTasks();
		scheduleTask(BACKUPSCHEDULEDELAY, false, true);
		eventReporter.setTotalTime((int) (System.currentTimeMillis() - startRestoreTime));
		eventReporter.report();
		
		// Later checks override earlier ones. Cancel gives 2, and otherwise bit 0x40 (5) wins over
		// bit 4 (4), which wins over bit 2 (3). With no bits set, the value from isRegistered
		// stays.
		mRestoreEndReport.setRestoreResult(isRegistered ? (byte) 1 : (byte) 0);
		if (cancelRequested) {
			mRestoreEndReport.setRestoreResult((byte) 2);
			// controlOperation always sets pauseRequested, and stopOperation does not. So a stop
			// during a restore adds bit 1, while a pause adds 0x200 (512).
			if (pauseRequested) {
				result |= 0x200;
				KLog.info(KLog.KLogFeature.restore, "本次还原有暂停操作");
			} else {
				result |= 1;
				KLog.info(KLog.KLogFeature.restore, "本次还原有停止操作");
			}
			// Task state is reset after a cancel only when bit 2 is clear and the cancel was not a
			// pause of kind 1 or 2.
			if (((result & 2) != 2) && !isCancelled2) {
				resetTaskState();
			}
		} else {
			if ((result & 2) == 2) {
				mRestoreEndReport.setRestoreResult((byte) 3);
			}
			if ((result & 4) == 4) {
				mRestoreEndReport.setRestoreResult((byte) 4);
			}
			
			if ((result & 0x40) == 0x40) {
				mRestoreEndReport.setRestoreResult((byte) 5);
			}
		}
		
		mRestoreEndReport.setRestoreTime((int) ((System.currentTimeMillis() - startRestoreTime)));
		
		isRunning = false;

		taskQueue.onRestoreEnd(result);
		if (result == 0) {
			resetTaskState();
		}
		int backupMode = getBackupMode(isCloud, isLocal);
		sendProgress(backupMode, isFull ? 1 : 0, 1);

		KLog.info(KLog.KLogFeature.restore,
				"================还原操作完成, 返回值:" + result + "================");
		registerObservers();
		if (nEvent == 240) {
			EventFenceRouter.removeEvent(KBackupApplication.mContext,
					BACKUPDOING);
		}
		
		// 上报
		int status;
		if (cancelRequested) {
			status = 2;
		} else if (result != 0) {
			status = 4;
		} else {
			status = 1;
		}
		errorReporter.setRestoreResult((byte) status);
		errorReporter.setTaskStatus(backupSource.getErrorCount());
		mRestoreEndReport.report();
		errorReporter.report();
		
		lock.unlock();
		return status;
	}

	/**
	 * 删除云端数据
	 *
	 * @param option 备份分类
	 */
	@Override
	public final int deleteCloudData(int option) throws RemoteException {
		// The method returns 1024 without locking when isRunnable() is true.
		if (isRunnable()) {
			return 1024;
		}
		lock.lock();
		isDownloadRunning = true;
		// Flags left by an earlier pause or stop are cleared first, so the deletion is not cut
		// short. A cancel during the deletion still adds bit 1.
		resumeAll();
		int result = 0;
		KLog.info(KLog.KLogFeature.delete, "================删除云端数据开始, 项目id:"
				+ option + "================");
		int nEvent = EventFenceRouter.createEvent(
				KBackupApplication.mContext,
				BACKUPDOING);
		int subResult = 0;
		taskQueue.onCloudDeleteBegin();
		// Each case calls its counting method before deleting. Case 4 deletes first and takes
		// getDeletedCount as the subresult. An unknown option deletes nothing and reports
		// subResult 0 as deleteType 1.
		switch (option) {
		case 1:
			dataManager.getDeletedCount();
			subResult = dataManager.deleteContacts();
			result |= combineStatus(subResult, 2);
			break;
		case 2:
			contactBackup.reportDeleteCount();
			subResult = contactBackup.delete2();
			result |= combineStatus(subResult, 2);
			break;
		case 3:
			callLogBackup.countDeleteItems();
			subResult = callLogBackup.delete();
			result |= combineStatus(subResult, 2);
			break;
		case 12:
			appBackup2.getPendingCount();
			subResult = appBackup2.deleteCloudPictures();
			result |= combineStatus(subResult, 2);
			break;
		case 14:
			appRestorer.getPendingCount();
			subResult = appRestorer.deleteCloudMusic();
			result |= combineStatus(subResult, 2);
			break;
		case 15:
			deviceInfoStore.getSelectedCount();
			subResult = deviceInfoStore.deleteCloudVideos();
			result |= combineStatus(subResult, 2);
			break;
		case 4:
			appBackup.deleteItems();
			subResult = appBackup.getDeletedCount();
			result |= combineStatus(subResult, 2);
			break;
		case 7:
            bookmarkBackup.countStale();
            subResult = bookmarkBackup.delete();
            result |= combineStatus(subResult, 2);
            break;
		case 9:
			calendarBackup.countRemoved();
			subResult = calendarBackup.deleteCloudAlarms();
			result |= combineStatus(subResult, 2);
			break;
		case 10:
			audioScanner.countPendingDelete();
			subResult = audioScanner.delete3();
			result |= combineStatus(subResult, 2);
			break;
		default:
			break;

		}
		cloudEngine.syncAccount();
		if (cancelRequested) {
			result |= 1;
		}		
		taskQueue.onCloudDeleteEnd(result);		
		if (nEvent == 240) {
			EventFenceRouter.removeEvent(
					KBackupApplication.mContext,
					BACKUPDOING);
		}
		isDownloadRunning = false;	
		KLog.info(KLog.KLogFeature.delete, "================删除云端数据完成, 返回值:"
				+ result + "================");
		lock.unlock();
		// The failure report is sent after the lock is released, with type 1 when subResult is 0
		// and 2 otherwise.
		DeleteFailInfoc deleteFailInfoc = new DeleteFailInfoc();
		int deleteType = subResult == 0 ? 1 : 2;
		deleteFailInfoc.reportDelFail(option, deleteType, subResult);
		return result;
	}

	/**
	 * 取消正在执行任务
	 */
	public final int controlOperation(int option) {
		boolean hasError = true;
		// Options 1 and 2 are pauses and record end type 5. Any other option records end type 6.
		boolean isPause = option == 1 || option == 2 ? true : false;
		isCancelled2 = isPause;
		pauseRequested = true;
		if (isPause) {			
			BackupEndStats.getInstance().setEndBackupType((byte) 5);
		} else {
			BackupEndStats.getInstance().setEndBackupType((byte) 6);
		}
		sessionReporter.setAllFailStatus((byte) 5);
		boolean hasPredicate;
		int backupStatus;
		// backupStatus is 0 while a backup or the task source is running, and 1 while a restore
		// runs or failed items sit idle. It is -1 when nothing has failed. Tasks are paused and 0
		// returned only when a backup or restore is active. Otherwise progress 7 is sent and -1
		// returned.
		if (isBackingUp) {
			backupStatus = 0;
			hasPredicate = true;
		} else if (!isRunning) {
			if (!backupSource.hasFailedItems()) {
				backupStatus = -1;
				hasPredicate = false;
			} else if (backupSource.isRunning()) {
				backupStatus = 0;
				hasPredicate = false;
			} else {
				hasPredicate = false;
				backupStatus = 1;
			}
		} else {
			hasPredicate = true;
			backupStatus = 1;
		}
		int subCategory = 0;
		if (option == 1) {
			subCategory = 1;
		} else if (option == 2) {
			subCategory = 2;
		}

		sendProgress(6, subCategory, backupStatus);
		if (!hasPredicate) {
			sendProgress(7, subCategory, backupStatus);
		} else {
			pauseAll();
			hasError = false;
		}
		if (hasError) {
			return -1;
		}
		return 0;
	}

	/**
	 * 停止正在执行的任务并重置任务状态
	 */
	public final int stopOperation() {
		int result = -1;
		int backupStatus = 1;
		boolean hasPredicate;
		if (isBackingUp) {
			hasPredicate = true;
			backupStatus = 0;
		} else if (!isRunning) {
			if (backupSource.hasFailedItems()) {
				if (backupSource.isRunning()) {
					backupStatus = 0;
				}
			} else {
				backupStatus = -1;
			}
			hasPredicate = false;
		} else {
			hasPredicate = true;
		}
		sendProgress(8, 0, backupStatus);
		if (!hasPredicate) {
			sendProgress(9, 0, backupStatus);
		} else {
			try {
				// The cancelled setting is written only when the uploader is present and
				// available. A RemoteException here does not stop the pause and reset below.
				if (getCloudUploader() != null && getCloudUploader().isAvailable()) {
					BackupSettings.getInstance(context).setCancelled(true);
				}
			} catch (RemoteException e) {
				e.printStackTrace();
			}
			pauseAll();
			resetTaskState();
			result = 0;
		}
		return result;
	}

	private void pauseAll() {
		// Guarded by cancelRequested, so repeated calls do nothing until resumeAll clears the
		// flag. Every component touched here has its counterpart in resumeAll.
		if (!cancelRequested) {
			sessionReporter.setAllFailStatus((byte) 2);
			cancelRequested = true;
			dataManager.pause();
			contactBackup.resume();
			callLogBackup.resume();
			cloudEngine.setCancelled(true);
			appBackup2.pause();
			audioScanner.pause();
			appBackup.pause();
			cloudTask.pause();
			bookmarkBackup.cancel();
			contactSyncer.pause();
			appRestorer.cancel();
			deviceInfoStore.pauseBackup();
			submitTask(new PauseAllTask(this));
			cancelTaskWithId(new PauseCancelTask(this), -1L);
		}
	}

	private void resumeAll() {
		cancelRequested = false;
		pauseRequested = false;
		dataManager.resume();
		contactBackup.pause();
		callLogBackup.pause();
		cloudEngine.setCancelled(false);
		appBackup2.resume();
		audioScanner.resume();
		appBackup.resume();
		cloudTask.resume();
		bookmarkBackup.resume();
		contactSyncer.resume();
		appRestorer.resume();
		deviceInfoStore.resumeBackup();
	}

	@Override
	public final int clearRemoteTasks() throws RemoteException {
		submitTask(new ClearRemoteTask(this));
		return 0;
	}

	/**
	 * 判断是否正在执行任务
	 */
	@Override
	public final boolean isRunning() throws RemoteException {
		// This reports cloudOnline, which resetState2 clears. The isRunning field set by doRestore
		// is not read here.
		return cloudOnline;
	}

	@Override
	public final void resetState2() throws RemoteException {
		cloudEngine.startAccountSession();
		if (deviceInfoStore != null) {
			deviceInfoStore.cancelTasks();
		}
		cloudOnline = false;
		drainTasksB();
		pendingSteps.clear();
		recordState(1, 0);
		lastRunTime = 0;
		if (remoteCallback != null) {
			// All exceptions from the callback are caught, so stateLock is always released.
			stateLock.lock();
			try {
				remoteCallback.start();
			} catch (Exception e) {
				// ignored
			}

			stateLock.unlock();
		}
	}


}
