package com.drarivik.kbackup.engine;

import android.content.Context;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.SparseIntArray;

import com.drarivik.common.utils.BatteryUtils;
import com.drarivik.common.utils.FileUtils2;
import com.drarivik.common.utils.Log.KLog;
import com.drarivik.common.utils.NetworkUtils;
import com.drarivik.kbackup.BmKInfoc.ScanningCountStats;
import com.drarivik.kbackup.BmKInfoc.TimingReporter;
import com.drarivik.kbackup.KBackupApplication;
import com.drarivik.kbackup.aidl.BackupEngineStub;
import com.drarivik.kbackup.aidl.IEngineService;
import com.drarivik.kbackup.backup.AlarmBackup;
import com.drarivik.kbackup.backup.AlarmManager2;
import com.drarivik.kbackup.backup.BackupPicture;
import com.drarivik.kbackup.backup.BookmarkManager;
import com.drarivik.kbackup.backup.CallLogSync;
import com.drarivik.kbackup.backup.ContactsSyncManager;
import com.drarivik.kbackup.backup.DictionarySyncManager;
import com.drarivik.kbackup.backup.MusicBackupManager;
import com.drarivik.kbackup.backup.SmsBackupTask;
import com.drarivik.kbackup.BackupSettings;
import com.drarivik.kbackup.define.BackupSwitches;
import com.drarivik.kbackup.define.BackupTypes;
import com.drarivik.kbackup.net.CloudTransferEngine;
import com.drarivik.kbackup.net.UserInfo;
import com.drarivik.kbackup.net.request.BackupCategory;
import com.drarivik.kbackup.net.request.LabeledCount;
import com.drarivik.kbackup.notification.BackupNotifier;
import com.drarivik.kbackup.receiver.BatteryListener;
import com.drarivik.kbackup.receiver.NetworkListener;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Drives one backup pass: plans scans from the cloud category state, tracks per-type progress, and
 * decides when the pass is finished.
 */
public final class BackupEngine extends BackupEngineStub implements ResultListener, BatteryListener, NetworkListener {

	Context context = KBackupApplication.mContext;
	IEngineService remoteCallback = null;

	// sms/contact object
	SmsBackupTask contactBackup = null;// sms/mms backup
	ContactsSyncManager dataManager = null;
	CallLogSync callLogBackup = null;// calllog backup

	// bookmark object
	BookmarkManager audioScanner = null;

	// alarm/event object
	AlarmManager2 appBackup = null;
	MusicBackupManager appRestorer = null;
	BackupPicture appBackup2 = null;

	CloudTransferEngine cloudEngine = null;

	private Lock stateLock = new ReentrantLock();

	private Lock lock = new ReentrantLock();
	Lock fileListLock = new ReentrantLock();

	AlarmBackup calendarBackup = null;
	DictionarySyncManager bookmarkBackup = null;

	// task service
	TaskManager2 backupSource = null;
	boolean cloudOnline = false;
	private boolean audioEnabled = false;
	private boolean contactEnabled = false;
	private boolean calendarEnabled = false;
	private boolean allDone = false;
	private boolean isSyncPending = false;
	private boolean isUploadPending = false;
	private boolean backgroundFlag = false;
	private boolean appEnabled2 = false;
	private boolean contactsFlag = false;
	private boolean calendarFlag = false;
	private boolean calendarEnabled2 = false;
	private boolean bookmarkEnabled2 = false;
	private boolean cloudFlagA = false;
	private boolean cloudFlagB = false;

	// status field
	private EngineServiceStub backupState = null;

	int photoScanCount = 0;
	int pendingCount = 0;
	int audioScanCount = 0;
	int docScanCount = 0;
	int appScanCount = 0;
	int contactScanCount = 0;
	int callStatus = 0;
	int appStatus = 0;
	private int retryCount = 0;
	int bookmarkStatus = 0;

	/**
	 * Guarded by fileListLock; set to 2 when a batch transfer starts.
	 */
	int concurrencyLevel = 1;

	boolean isFirstScan = false;

	private boolean isUserInfoUpdating = false;
	private TimingReporter statsReporter = TimingReporter.getInstance();
	ScanningCountStats kinfocReporter = ScanningCountStats.getInstance();
	private List<Future<?>> pendingTasksA = null;
	private ThreadPoolExecutor mainPool = null;
	private ThreadPoolExecutor contactsPool = null;
	private List<Future<?>> audioFutures = null;
	private ThreadPoolExecutor audioExecutor = null;
	private List<Future<?>> docFutures = null;
	private ThreadPoolExecutor docExecutor = null;
	private List<Future<?>> appFutures = null;
	private Future<?> batchFuture = null;

	/**
	 * Per-type progress keyed by type id; 1 means done, and writes go through recordState under
	 * stateLock.
	 */
	SparseIntArray pendingSteps = new SparseIntArray();
	SparseIntArray scanTypeFlags = new SparseIntArray();

	boolean isBackingUp = false;
	private boolean isRunning = false;
	private ReentrantLock planLock = new ReentrantLock();
	private boolean isCheckingMedia = false;
	private boolean isCheckingStorage = false;

	/**
	 * When set, performSync never starts the flag refresh thread.
	 */
	static boolean testMode = false;

	public final void refreshTaskFlags() {
		int taskFlags = 0;

		if (NetworkUtils.isNetworkAvailable(context)) {
			int contactsMask = BackupSettings.getInstance(context).getContactsBackupMode();
			int smsMask = BackupSettings.getInstance(context).getSmsBackupMode();
			int callLogMask = BackupSettings.getInstance(context).getCallLogBackupMode();
			int calendarMask = BackupSettings.getInstance(context).getCalendarBackupMode();
			int alarmMask = BackupSettings.getInstance(context).getAlarmBackupMode();
			int bookmarkMask = BackupSettings.getInstance(context).getBookmarkBackupMode();
			int pictureMask = BackupSettings.getInstance(context).getPictureBackupMode();
			int dictMask = BackupSettings.getInstance(context).getDictBackupMode();
			int appsMask = BackupSettings.getInstance(context).getAppsBackupMode();
			int musicMask = BackupSettings.getInstance(context).getMusicBackupMode();

			// bit 31 marks types backed up on any network, bit 30 those backed up on Wi-Fi only
			if ((Integer.MIN_VALUE & contactsMask) != 0 && (contactsMask & 1) != 0) {
				taskFlags |= 1;
			}

			if ((Integer.MIN_VALUE & smsMask) != 0 && (smsMask & 2) != 0) {
				taskFlags |= 2;
			}
			if ((Integer.MIN_VALUE & callLogMask) != 0 && (callLogMask & 4) != 0) {
				taskFlags |= 4;
			}
			if ((Integer.MIN_VALUE & calendarMask) != 0 && (calendarMask & 16384) != 0) {
				taskFlags |= 16384;
			}
			if ((Integer.MIN_VALUE & alarmMask) != 0 && (alarmMask & 4096) != 0) {
				taskFlags |= 4096;
			}
			if ((Integer.MIN_VALUE & bookmarkMask) != 0 && (bookmarkMask & 1024) != 0) {
				taskFlags |= 1024;
			}
			if ((Integer.MIN_VALUE & pictureMask) != 0 && (pictureMask & 64) != 0) {
				taskFlags |= 64;
			}
			if ((Integer.MIN_VALUE & dictMask) != 0 && (dictMask & 256) != 0) {
				taskFlags |= 256;
			}
			if ((Integer.MIN_VALUE & musicMask) != 0 && (musicMask & 0x200000) != 0) {
				taskFlags |= 0x200000;
			}

			int forcedFlags = 0;

			if ((contactsMask & (1 << 30)) != 0 && (contactsMask & 1) != 0) {
				forcedFlags |= 1;
			}

			if ((smsMask & (1 << 30)) != 0 && (smsMask & 2) != 0) {
				forcedFlags |= 2;
			}
			if ((callLogMask & (1 << 30)) != 0 && (callLogMask & 4) != 0) {
				forcedFlags |= 4;
			}
			if ((calendarMask & (1 << 30)) != 0 && (calendarMask & 16384) != 0) {
				forcedFlags |= 16384;
			}
			if ((calendarMask & (1 << 30)) != 0 && (calendarMask & 16384) != 0) {
				forcedFlags |= 16384;
			}
			if ((alarmMask & (1 << 30)) != 0 && (alarmMask & 4096) != 0) {
				forcedFlags |= 4096;
			}
			if ((bookmarkMask & (1 << 30)) != 0 && (bookmarkMask & 1024) != 0) {
				forcedFlags |= 1024;
			}
			if ((pictureMask & (1 << 30)) != 0 && (pictureMask & 64) != 0) {
				forcedFlags |= 64;
			}
			if ((dictMask & (1 << 30)) != 0 && (dictMask & 256) != 0) {
				forcedFlags |= 256;
			}
			if ((appsMask & (1 << 30)) != 0 && (appsMask & (512 << 10)) != 0) {
				forcedFlags |= 512 << 10;
			}
			if ((musicMask & (1 << 30)) != 0 && (musicMask & 0x200000) != 0) {
				forcedFlags |= 0x200000;
			}
			if (NetworkUtils.isWifi(context)) {
				taskFlags |= forcedFlags;
			}
		}
		if (taskFlags != 0) {

			try {
				// With status 1 and battery below 10% nothing is scheduled and no flags change; a
				// RemoteException from the status query does not stop scheduling.
				if (backupState.queryStatus() == 1
						&& BatteryUtils.getBatteryLevel(KBackupApplication.mContext) < 0.1F) {
					return;
				}
			} catch (RemoteException e) {
				e.printStackTrace();
			}

			// All flags are cleared first so a type dropped since the last run is not carried
			// over.
			isSyncPending = false;
			isUploadPending = false;
			backgroundFlag = false;
			appEnabled2 = false;
			calendarFlag = false;
			contactsFlag = false;
			calendarEnabled2 = false;
			bookmarkEnabled2 = false;
			cloudFlagA = false;
			cloudFlagB = false;

			if ((taskFlags & 1) != 0) {
				isSyncPending = true;
			}

			if ((taskFlags & 2) != 0) {
				isUploadPending = true;
			}
			if ((taskFlags & 4) != 0) {
				backgroundFlag = true;
			}

			if ((taskFlags & 4096) != 0) {
				calendarEnabled2 = true;
			}
			if ((taskFlags & 1024) != 0) {
				contactsFlag = true;
			}
			if ((taskFlags & 16384) != 0) {
				calendarFlag = true;
			}
			if ((taskFlags & 64) != 0) {
				appEnabled2 = true;
			}
			if ((taskFlags & 256) != 0) {
				bookmarkEnabled2 = true;
			}
			if ((taskFlags & (512 << 10)) != 0) {
				cloudFlagA = true;
			}
			if ((taskFlags & 0x200000) != 0) {
				cloudFlagB = true;
			}

			submitTracked(new AutoBackupTask(this));
		}
	}

	/**
	 * Submitted outside the monitor; only the list append is synchronized, matching awaitFutures.
	 */
	private Future<?> submitTracked(Runnable r) {
		Future<?> fu = mainPool.submit(r);
		synchronized (this) {
			pendingTasksA.add(fu);
		}
		return fu;
	}

	final void refreshUserAvatar() {
		boolean shouldUpdate = false;
		UserInfo userInfo = UserInfo.getInstance(context);
		if (!TextUtils.isEmpty(userInfo.getUserFace())) {
			String avatarPath = userInfo.getUserFacePath();
			// Refreshes when the stored path is the default avatar, or when it is not and the file
			// is missing; nothing happens when the user has no face set.
			if (UserInfo.isDefaultAvatar(avatarPath) || !UserInfo.isDefaultAvatar(avatarPath)
					&& !FileUtils2.exists2(avatarPath)) {
				shouldUpdate = true;
			}
		}

		KLog.info(KLog.KLogFeature.userother, "updateUserAvatar() shouldUpdate : " + shouldUpdate);
		if (shouldUpdate) {
			saveUserFace2();
		}
	}

	private void onNetworkChanged(boolean isNetworkAvailable, int networkType, boolean isPaused) {

		boolean bStart = backupSource.isTaskRunning(isPaused);
		KLog.debug(KLog.KLogFeature.alone, "状态变化触发任务状态修改," + "网络是否通畅:" + isNetworkAvailable + ",当前网络类型:" + networkType);
		// resume the tasks once Wi-Fi is connected and nothing else is running
		if ((isNetworkAvailable && networkType == 1) && !isBackingUp && !isRunning && bStart) {
			BackupNotifier.cancelNotification(10);
			submitTask(new ResumeBackupTask(this));
		}
	}

	final void performSync() {

		final long startTime = System.currentTimeMillis();
		long refreshT = BackupSettings.getInstance(context).getPreCheckUserTime();
		// 28800000 ms is 8 h (8 × 3600 × 1000); while offline the login check runs on every call,
		// and the time is stored before the check so a failed check is not retried sooner than
		// that once online.
		if (!cloudOnline || (startTime - refreshT) > 28800000L) { // 8小时更新一次
			BackupSettings.getInstance(context).setPreCheckUserTime(startTime);
			updateCloudOnline();
			cloudEngine.clearExpiredToken();
		}

		// The flag refresh runs on its own thread, never in test mode, and only while logged in.
		if (cloudOnline && !testMode && !UserInfo.getInstance(context).isGoogleWalletSubChecked()) {
			new Thread(new FlagRefreshTask(this)).start();
		}

		// Neither call replaces a state already at 1 for type 1.
		recordState(1, 0);
		recordStateB(1, 0);

		long duration = System.currentTimeMillis() - startTime;
		statsReporter.recordDuration(duration);
		if (!cloudOnline) {
			return;
		}
	}

	final void updateCloudOnline() {
		cloudOnline = CloudTransferEngine.isLoggedIn(cloudEngine.refreshLoginStatus());
	}

	final void drainTasksC() {
		awaitFutures(docFutures);
	}

	private void awaitFutures(List<Future<?>> tmpTasks) {
		List<Future<?>> swapTasks = new ArrayList<Future<?>>();

		// The list is copied and cleared under the same monitor that the submit methods use, so
		// tasks added during the wait go to the fresh list and the wait itself holds no lock.
		synchronized (this) {
			swapTasks.addAll(tmpTasks);
			tmpTasks.clear();
		}

		// Walks backwards so remove(i) never shifts an entry not yet visited; exceptions and
		// cancellations are swallowed, so a failed task counts as finished.
		for (int i = swapTasks.size() - 1; i >= 0; i--) {
			Future<?> fu = swapTasks.get(i);
			if (fu.isDone()) {
				swapTasks.remove(i);
			} else {
				try {
					fu.get();
				} catch (Exception e) {
				}
				swapTasks.remove(i);
			}
		}
	}

	private void restartSync(List<Runnable> errors) {

		// Clearing this lets getSyncState send stopById(1) again in the new pass.
		isUserInfoUpdating = false;
		performSync();
		submitTertiary(new CloudCheckTask(this));
		planTasks(errors);
	}

	public final void scheduleRefresh() {
		submitTask(new RefreshTask(this));
	}

	private void planTasks(final List<Runnable> errors) {

		// A nested call on the same thread sees the flag and does nothing; the flag is set under
		// planLock and cleared just before the unlock.
		if (!isCheckingStorage) {
			planLock.lock();
			isCheckingStorage = true;
			isCheckingMedia = false;
			allDone = false;

			if (BackupSettings.getInstance(context).needsResetScan()) {
				BackupSettings.getInstance(context).resetScan();
			}

			// -1 means not yet counted; isIdle treats any non-zero counter as still busy.
			photoScanCount = -1;
			pendingCount = -1;
			audioScanCount = -1;
			docScanCount = -1;
			appScanCount = -1;
			contactScanCount = -1;
			callStatus = -1;
			appStatus = -1;
			retryCount = -1;
			bookmarkStatus = -1;

			boolean contactDirty = false;
			boolean smsDirty = false;
			boolean mmsDirty = false;
			boolean callDirty = false;
			boolean eventDirty = false;
			boolean alarmDirty = false;
			boolean bookmarkDirty = false;
			boolean dictDirty = false;
			boolean allCleared = false;
			boolean musicDirty = false;
			boolean photoDirty = false;

			List<BackupCategory> categories = new ArrayList<BackupCategory>();
			int checkResult = cloudEngine.queryCategories(categories);
			String contactGroupMD5 = null;

			// On a failed query no module is marked changed, so the code below records state 1 for
			// every type and starts no scans.
			if (checkResult != 0) {

				isCheckingMedia = true;
			} else {
				// compare every category with the cloud state
				for (BackupCategory category : categories) {
					List<LabeledCount> dirtyCounts = category.getItems();
					if (category.getModule().equals(BackupCategory.CONTACT_MODULE)) {
						contactDirty = dataManager.hasChanged(dirtyCounts);
						if (!contactDirty) {
							cloudEngine.saveContactMark(category.getMark());
							cloudEngine.cacheContactMark(category.getMark());
							allCleared = true;
						}
					} else if (category.getModule().equals(BackupCategory.CONTACT_GROUP_MODULE)) {
						contactGroupMD5 = category.getMark();
					} else if (category.getModule().equals(BackupCategory.SMS_MODULE)) {
						smsDirty = contactBackup.hasSmsChanged(dirtyCounts);
						if (!smsDirty) {
							cloudEngine.saveSmsMark(category.getMark());
							cloudEngine.cacheSmsMark(category.getMark());
						}
					} else if (category.getModule().equals(BackupCategory.MMS_MODULE)) {
						mmsDirty = contactBackup.hasMmsChanged(dirtyCounts);
						if (!mmsDirty) {
							cloudEngine.saveMmsMark(category.getMark());
							cloudEngine.cacheMmsMark(category.getMark());
						}
					} else if (category.getModule().equals(BackupCategory.CALLLOG_MODULE)) {
						callDirty = callLogBackup.hasChanged(dirtyCounts);
						if (!callDirty) {
							cloudEngine.saveCallLogMark(category.getMark());
							cloudEngine.cacheCallLogMark(category.getMark());
						}
					} else if (category.getModule().equals(BackupCategory.CLOCK_MODULE)) {
						alarmDirty = calendarBackup.hasChanged(dirtyCounts);
						if (!alarmDirty) {
							cloudEngine.saveClockMark(category.getMark());
							cloudEngine.cacheClockMark(category.getMark());
						}
					} else if (category.getModule().equals(BackupCategory.BOOKMARK_MODULE)) {
						bookmarkDirty = audioScanner.hasChanged(dirtyCounts);
						if (!bookmarkDirty) {
							cloudEngine.saveBookmarkMark(category.getMark());
							cloudEngine.cacheBookmarkMark(category.getMark());
						}
					} else if (category.getModule().equals(BackupCategory.EVENT_MODULE)) {
						eventDirty = appBackup.hasChanged(dirtyCounts);
						if (!eventDirty) {
							cloudEngine.saveEventMark(category.getMark());
							cloudEngine.cacheEventMark(category.getMark());
						}
					} else if (category.getModule().equals(BackupCategory.AUDIO_MODULE)) {
						musicDirty = appBackup2.hasChanged(dirtyCounts);
						if (!musicDirty) {
							cloudEngine.saveAudioMark(category.getMark());
							cloudEngine.cacheAudioMark(category.getMark());
						}
					} else if (category.getModule().equals(BackupCategory.PHOTO_MODULE)) {
						photoDirty = appRestorer.hasChanged(dirtyCounts);
						if (!photoDirty) {
							cloudEngine.savePhotoMark(category.getMark());
							cloudEngine.cachePhotoMark(category.getMark());
						}
					} else if (category.getModule().equals(BackupCategory.DICTIONARY_MODULE)) {
						dictDirty = bookmarkBackup.hasChanged(dirtyCounts);
						if (!dictDirty) {
							cloudEngine.saveDictionaryMark(category.getMark());
							cloudEngine.cacheDictionaryMark(category.getMark());
						}
					}
				}
			}

			// The group mark follows the contact result; contactGroupMD5 stays null when no group
			// category came back.
			if (allCleared) {
				cloudEngine.saveContactGroupMark(contactGroupMD5);
				cloudEngine.cacheContactGroupMark(contactGroupMD5);
			}

			// disable all switches
			int[] scanningTypes = BackupTypes.allTypeIds;
			for (int type : scanningTypes) {
				recordState(type, 0);
			}

			// changed types are scanned now, or deferred when their switch is off
			if (contactDirty) {
				ContactScanTask contactTask = new ContactScanTask(this);
				if (!BackupSwitches.isSwitchEnabled(1) && errors != null) {
					errors.add(contactTask);
				} else {
					submitSecondary(contactTask);
				}
			} else {
				recordState(1, 1);
			}

			// SMS and MMS share type 2, so one scan covers both when either has changed.
			if (!smsDirty && !mmsDirty) {
				recordState(2, 1);
			} else {
				SmsScanTask smsTask = new SmsScanTask(this);
				if (!BackupSwitches.isSwitchEnabled(2) && errors != null) {
					errors.add(smsTask);
				} else {
					submitSecondary(smsTask);
				}
			}

			if (callDirty) {
				CallLogScanTask callTask = new CallLogScanTask(this);
				if (!BackupSwitches.isSwitchEnabled(3) && errors != null) {
					errors.add(callTask);
				} else {
					submitSecondary(callTask);
				}
			} else {
				recordState(3, 1);
			}

			if (eventDirty) {
				EventScanTask eventTask = new EventScanTask(this);
				if (!BackupSwitches.isSwitchEnabled(4) && errors != null) {
					errors.add(eventTask);
				} else {
					submitSecondary(eventTask);
				}
			} else {
				recordState(4, 1);
			}

			if (alarmDirty) {
				ClockScanTask clockTask = new ClockScanTask(this);
				if (!BackupSwitches.isSwitchEnabled(9) && errors != null) {
					errors.add(clockTask);
				} else {
					submitSecondary(clockTask);
				}
			} else {
				recordState(9, 1);
			}

			if (bookmarkDirty) {
				BookmarkScanTask bookmarkTask = new BookmarkScanTask(this);
				if (!BackupSwitches.isSwitchEnabled(10) && errors != null) {
					errors.add(bookmarkTask);
				} else {
					submitSecondary(bookmarkTask);
				}
			} else {
				recordState(10, 1);
			}

			if (dictDirty) {
				DictionaryScanTask dictionaryTask = new DictionaryScanTask(this);
				if (!BackupSwitches.isSwitchEnabled(7) && errors != null) {
					errors.add(dictionaryTask);
				} else {
					submitSecondary(dictionaryTask);
				}
			} else {
				recordState(7, 1);
			}

			if (photoDirty) {
				PhotoScanTask photoTask = new PhotoScanTask(this);
				if (!BackupSwitches.isSwitchEnabled(12) && errors != null) {
					errors.add(photoTask);
				} else {
					submitSecondary(photoTask);
				}
			} else {
				recordState(12, 1);
			}

			if (musicDirty) {
				AudioScanTask audioTask = new AudioScanTask(this);
				if (!BackupSwitches.isSwitchEnabled(14) && errors != null) {
					errors.add(audioTask);
				} else {
					submitSecondary(audioTask);
				}
			} else {
				recordState(14, 1);
			}

			// The finish task goes last so it follows every scan task, either in the caller's list
			// or on the executor queue.
			ScanFinishTask finishTask = new ScanFinishTask(this);
			if (errors == null) {
				submitSecondary(finishTask);
			} else {
				errors.add(finishTask);
			}

			// Waits for the scans just submitted before releasing planLock, which is what makes
			// isIdle block on a running plan.
			drainTasksC();
			isCheckingStorage = false;
			planLock.unlock();
		}
	}

	private boolean isRunnable() {
		return getSyncState() != -3;
	}

	public final boolean isIdle() {
		// Taking planLock waits out a running planTasks, which holds it until its own scan tasks
		// have finished.
		planLock.lock();
		// A failed category query leaves isCheckingMedia set, and this reports true without
		// draining or looking at the counters until the next plan clears it.
		if (isCheckingMedia) {
			planLock.unlock();
		} else {
			planLock.unlock();
			drainTasksB();
			// Reports false only when the sync state is -3 and every counter is exactly 0;
			// planTasks sets them to -1, so this stays true until every scan has written its
			// count.
			if (!isRunnable() && photoScanCount == 0 && pendingCount == 0 && audioScanCount == 0 && docScanCount == 0
					&& appScanCount == 0 && contactScanCount == 0 && callStatus == 0 && appStatus == 0 && retryCount == 0
					&& bookmarkStatus == 0) {

				return false;
			}
		}
		return true;
	}

	final void drainTasksB() {
		awaitFutures(audioFutures);
	}

	/**
	 * Tasks run on contactsPool but are tracked in audioFutures, which drainTasksB waits on.
	 */
	private void submitBatch(final List<Runnable> errors) {

		for (final Runnable r : errors) {
			synchronized (this) {
				Future<?> fu = contactsPool.submit(r);
				audioFutures.add(fu);
			}
		}
	}

	/**
	 * Runs on audioExecutor and is tracked in docFutures, which drainTasksC waits on.
	 */
	private Future<?> submitSecondary(Runnable r) {
		Future<?> fu = audioExecutor.submit(r);
		synchronized (this) {
			docFutures.add(fu);
		}
		return fu;
	}

	// a type whose state is already 1 keeps it
	private void recordState(int type, int state) {
		stateLock.lock();
		if (pendingSteps.indexOfKey(type) >= 0 && pendingSteps.get(type) == 1) {
			stateLock.unlock();
		} else {
			pendingSteps.put(type, state);
			stateLock.unlock();
		}
	}

	/**
	 * Same keep-1 rule as recordState, for scanTypeFlags, under the same stateLock.
	 */
	private void recordStateB(int type, int state) {
		stateLock.lock();
		if (scanTypeFlags.indexOfKey(type) >= 0 && scanTypeFlags.get(type) == 1) {
			stateLock.unlock();
		} else {
			scanTypeFlags.put(type, state);
			stateLock.unlock();
		}
	}

	public final void scheduleMaintenance() {
		submitTask(new MaintenanceTask(this));
	}

	public final void startBatchTransfer() {

		List pendingItems = dataManager.getPendingItems();

		// A null or empty list starts nothing and leaves concurrencyLevel as it was.
		if (pendingItems != null && pendingItems.size() > 0) {
			fileListLock.lock();
			// Written under fileListLock before the task is submitted, so the task sees 2.
			concurrencyLevel = 2;
			fileListLock.unlock();
			batchFuture = submitTask(new BatchTransferTask(this, pendingItems));
		}

	}

	/**
	 * Runs on docExecutor and is tracked in appFutures; no wait method here drains that list.
	 */
	private Future<?> submitTertiary(Runnable r) {
		Future<?> fu = docExecutor.submit(r);
		synchronized (this) {
			appFutures.add(fu);
		}
		return fu;
	}

	@Override
	public final int getSyncState() {

		// Once allDone is set every call returns -3 at once, so the scan count below is reported
		// only once per pass; stopById(1) is sent only while isUserInfoUpdating is false, e.g.
		// with 2 new and 1 modified out of 50 contacts it fires, with 4 changed it does not.
		if (allDone) {
			if (!isUserInfoUpdating && (dataManager.getNewCount() + dataManager.getModifiedCount()) <= 3
					&& dataManager.getTotalCount() > 0) {
				try {
					if (remoteCallback != null) {
						remoteCallback.stopById(1);
						// Set only after the remote call returns without throwing, so a null
						// callback or a RemoteException leaves the stop request to be tried on the
						// next call.
						isUserInfoUpdating = true;
					}
				} catch (RemoteException e) {
				}
			}
			return -3;
		}

		// contacts stay current until their state is 1, then the first enabled type not yet recorded
		if (BackupSwitches.isSwitchEnabled(1) && (pendingSteps.indexOfKey(1) < 0 || pendingSteps.get(1) != 1)) {
			return 1;
		}

		// Every type except contacts needs only an entry of any value here, so a 0 written by the
		// reset loop in planTasks already counts as passed.
		if (BackupSwitches.isSwitchEnabled(2) && pendingSteps.indexOfKey(2) < 0) {
			return 2;
		}

		if (BackupSwitches.isSwitchEnabled(3) && pendingSteps.indexOfKey(3) < 0) {
			return 3;
		}

		if (BackupSwitches.isSwitchEnabled(4) && pendingSteps.indexOfKey(4) < 0) {
			return 4;
		}

		if (BackupSwitches.isSwitchEnabled(9) && pendingSteps.indexOfKey(9) < 0) {
			return 9;
		}

		if (BackupSwitches.isSwitchEnabled(10) && pendingSteps.indexOfKey(10) < 0) {
			return 10;
		}

		if (BackupSwitches.isSwitchEnabled(7) && pendingSteps.indexOfKey(7) < 0) {
			return 7;
		}

		if (BackupSwitches.isSwitchEnabled(13) && pendingSteps.indexOfKey(13) < 0) {
			return 13;
		}

		if (BackupSwitches.isSwitchEnabled(12) && pendingSteps.indexOfKey(12) < 0) {
			return 12;
		}

		if (BackupSwitches.isSwitchEnabled(14) && pendingSteps.indexOfKey(14) < 0) {
			return 14;
		}

		// Type 15 is checked whatever the switches say, so allDone cannot be set until some state
		// for 15 has been recorded.
		if (pendingSteps.indexOfKey(15) < 0) {
			return 15;
		}

		allDone = true;

		int totalItems = bookmarkBackup.getItemCount() + audioScanner.getItemCount() + calendarBackup.getItemCount()
				+ appBackup.getItemCount();
		kinfocReporter.setScanCount(totalItems);
		kinfocReporter.report();

		return -3;
	}
}
