package com.drarivik.kbackup.engine;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.RemoteException;
import android.support.v4.util.LongSparseArray;
import android.text.TextUtils;
import android.util.SparseArray;
import android.util.SparseIntArray;

import com.drarivik.common.utils.Log.KLog;
import com.drarivik.kbackup.BmKInfoc.BackupFailStats;
import com.drarivik.kbackup.BmKInfoc.BackupSourceReport;
import com.drarivik.kbackup.BmKInfoc.RestoreFailReport;
import com.drarivik.kbackup.BmKInfoc.RestoreTimeReport;
import com.drarivik.kbackup.BmKInfoc.ScanSourceReport;
import com.drarivik.kbackup.BmKInfoc.ScanningCountStats;
import com.drarivik.kbackup.BmKInfoc.StorageSizeReport;
import com.drarivik.kbackup.BmKInfoc.TimingReporter;
import com.drarivik.kbackup.KBackupApplication;
import com.drarivik.kbackup.aidl.BackupEngineStub;
import com.drarivik.kbackup.aidl.DataChangeCallback;
import com.drarivik.kbackup.aidl.IEngineService;
import com.drarivik.kbackup.backup.AlarmBackup;
import com.drarivik.kbackup.backup.AlarmManager2;
import com.drarivik.kbackup.backup.AppDownloadManager;
import com.drarivik.kbackup.backup.BackupBatchReporter;
import com.drarivik.kbackup.backup.BackupPicture;
import com.drarivik.kbackup.backup.BackupSettingsSync;
import com.drarivik.kbackup.backup.BookmarkManager;
import com.drarivik.kbackup.backup.CallLogSync;
import com.drarivik.kbackup.backup.ContactsClassifier;
import com.drarivik.kbackup.backup.ContactsMergeDbOperator;
import com.drarivik.kbackup.backup.ContactsSyncManager;
import com.drarivik.kbackup.backup.DictionarySyncManager;
import com.drarivik.kbackup.backup.MusicBackupManager;
import com.drarivik.kbackup.backup.SmsBackupTask;
import com.drarivik.kbackup.backup.VideoManager;
import com.drarivik.kbackup.CloudParams;
import com.drarivik.kbackup.config.KBackupConfig;
import com.drarivik.kbackup.PictureDAO;
import com.drarivik.kbackup.define.CategoryDefines;
import com.drarivik.kbackup.define.CategorySelection;
import com.drarivik.kbackup.net.CalendarCloudTransferEngine;
import com.drarivik.kbackup.net.CloudTransferEngine;
import com.drarivik.kbackup.net.UserInfoStore;
import com.drarivik.kbackup.observer.BookmarkObserver;
import com.drarivik.kbackup.observer.CallLogObserver;
import com.drarivik.kbackup.observer.CallLogObserver2;
import com.drarivik.kbackup.observer.ContactObserver;
import com.drarivik.kbackup.observer.ContactsObserver;
import com.drarivik.kbackup.observer.MediaObserver;
import com.drarivik.kbackup.observer.MusicObserver;
import com.drarivik.kbackup.observer.PictureObserver;
import com.drarivik.kbackup.observer.SmsObserver;
import com.drarivik.kbackup.observer.SyncTriggerObserver;
import com.drarivik.kbackup.observer.VideoContentObserver;
import com.drarivik.kbackup.receiver.BatteryListener;
import com.drarivik.kbackup.receiver.NetworkListener;
import com.drarivik.kbackup.utils.AppSizeUtils;
import com.drarivik.kbackup.utils.AvatarUtils;
import com.drarivik.kbackup.utils.ExecutorFactory;
import com.drarivik.kbackup.utils.SdCardUtils;
import com.drarivik.user.core.sdk.usermanager.IUserManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Serves the remote engine interface and also receives battery and network change events.
 */
public final class BackupEngine extends BackupEngineStub implements
		ResultListener, BatteryListener, NetworkListener {

    Context context = KBackupApplication.mContext;
    private Handler handler = KBackupApplication.getInstance().getHandler();

	IEngineService remoteCallback = null;
	SmsBackupTask contactBackup = null;
	ContactsSyncManager dataManager = null;
	private ContactsMergeDbOperator contactsReader = null;
	private ContactsClassifier configStore = null;
	CallLogSync callLogBackup = null;
	BookmarkManager audioScanner = null;
	AlarmManager2 appBackup = null;
	PictureDAO appScanner = null;
	BackupPicture appBackup2 = null;
	MusicBackupManager appRestorer = null;
	private BackupSettingsSync dataStore = null;
	private CalendarCloudTransferEngine cloudTask = null;
	CloudTransferEngine cloudEngine = null;
	private Lock stateLock = new ReentrantLock();
	private Lock lock = new ReentrantLock();
	Lock fileListLock = new ReentrantLock();
	private ContactsObserver contactsObserver = null;
	private SmsObserver restoreConfig = null;
	private CallLogObserver callLogObserver = null;
	private PictureObserver contactCache = null;
	private ContactObserver audioObserver = null;
	private MediaObserver callLogCache = null;
	private SyncTriggerObserver calendarCache = null;
	private BookmarkObserver bookmarkCache = null;
	private CallLogObserver2 dictionaryObserver = null;
	private MusicObserver fileCache = null;
	private VideoContentObserver mediaVideoObserver = null;
	BackupEngineEventDispatcher taskQueue = null;
	private CompressProgressTracker queryTask = null;
	AlarmBackup calendarBackup = null;
	DictionarySyncManager bookmarkBackup = null;
	AppDownloadManager contactSyncer = null;
	VideoManager deviceInfoStore = null;
	long lastRunTime = 0;
	CloudServiceImpl scanListener = null;
	private EngineServiceStub backupState = null;
	private RecordListStub restoreScheduler = null;
	private BackupDataStub listener = null;
	TaskManager2 backupSource = null;
	private BackupBatchReporter batchReporter = null;
    private CloudParams configManager =
            CloudParams.getInstance();
    boolean isCancelled = false;
	boolean cloudOnline = false;
	private boolean cancelRequested = false;
	private boolean pauseRequested = false;
	private boolean photoEnabled = false;
	private boolean audioEnabled = false;
	private boolean contactEnabled = false;
	private boolean contactsEnabled = false;
	private boolean callLogEnabled = false;
	private boolean calendarEnabled = false;
	private boolean dbEnabled = false;
	private boolean bookmarkEnabled = false;
	private boolean isBookmarkScanning = false;
	private boolean appEnabled = false;
	private boolean hasCategoryData = false;
	private boolean allDone = false;
	private boolean finished = false;
	boolean cancelRequested2 = false;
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
	int concurrencyLevel = 1;
	int taskLimit = 1;
	boolean isFirstScan = false;
	private IUserManager userManager = null;
	private boolean isUserInfoUpdating = false;
	private long lastRefreshTime = 0;
	private TimingReporter statsReporter = TimingReporter.getInstance();
    private RestoreTimeReport eventReporter = RestoreTimeReport.getInstance();
    private RestoreFailReport errorReporter = RestoreFailReport.getInstance();
    private BackupFailStats sessionReporter = BackupFailStats.getInstance();
    ScanningCountStats kinfocReporter = ScanningCountStats.getInstance();

	private List<Future<?>> pendingTasksA = null;

	private ThreadPoolExecutor mainPool = null;
	private List<Future<?>> futures = null;
	private ThreadPoolExecutor contactsPool = null;
	private List<Future<?>> audioFutures = null;
	private ThreadPoolExecutor audioExecutor = null;

	private List<Future<?>> docFutures = null;
	private ThreadPoolExecutor docExecutor = null;
	private List<Future<?>> appFutures = null;
	private ThreadPoolExecutor appExecutor = null;

	private LongSparseArray<Future<?>> pendingTasks = null;
	private ThreadPoolExecutor executor = null;
	private List<Future<?>> cleanupFutures = null;
	private Future<?> currentFuture = null;
	private Future<?> batchFuture = null;

	/**
	 * This pool is built at field initialization, before the constructor creates the other pools.
	 */
	private ThreadPoolExecutor executor2 = (ThreadPoolExecutor) ExecutorFactory
			.newFixedThreadPool(3);
	SparseArray<DataChangeCallback> remoteCallbacks = new SparseArray<DataChangeCallback>();
	SparseIntArray pendingSteps = new SparseIntArray();
	SparseIntArray scanTypeFlags = new SparseIntArray();
	Handler uiHandler = null;
	private boolean backupRunning = false;
	boolean isBackingUp = false;
	private boolean isRunning = false;
	private boolean isDownloadRunning = false;
	private boolean isRestoreRunning = false;
	boolean busy = false;
	boolean finished2 = false;
	/**
	 * Static, so this value is shared by every engine instance in the process.
	 */
	private static int currentBackupType = 0;
	int lastBackupType = 0;
    private boolean isTimerActive = false;
	private boolean isListening = false;
	private boolean isRegistered = false;
	private int pendingEventCount = 0;
	boolean isChanged = false;
	private boolean encryptedMode = false;
	boolean batteryLow = false;
	private boolean isCancelled2 = false;
	private Runnable batteryUpdateTask = new BatteryUpdateTask(this);
	private ReentrantLock planLock = new ReentrantLock();
	
	private boolean isCheckingMedia = false;
	private boolean isCheckingStorage = false;
	boolean isLocalScanStarted = false;
	Timer scanTimer = null;
	Object timerMonitor = new Object();
	private boolean isNetworkReady = false;

	Map<String, Integer> errorCodeCounts = new ConcurrentHashMap<String, Integer>();
	static boolean testMode = false;
    private BroadcastReceiver changeReceiver = new BackupActionReceiver(this);

	/**
	 * Returns the value just stored, so callers can use the reset inline.
	 */
	static int resetBookmarkStatus(BackupEngine engine) {
		engine.bookmarkStatus = 0;
		return 0;
	}

	/**
	 * The user info is refreshed unless all of these hold: a secure key exists, the quota is
	 * non-zero, and an avatar is usable (a local path, or a URL whose image is already cached). A
	 * URL alone without a cached image still forces a refresh.
	 */
	static void updateUserInfoIfNeeded(BackupEngine engine) {
		boolean shouldUpdate = true;
		UserInfoStore userInfo = UserInfoStore.getInstance(engine.context);
		String secureKey = userInfo.getSecureKey();
		long spaceQuotaSize = userInfo.getSpaceQuotaSize();
		String avatarUrl = userInfo.getUserAvatarUrl();
		String avatarPath = userInfo.getUserAvatarPath();
		// Only whether the secure key is present gets logged, never its value.
		KLog.debug(KLog.KLogFeature.userother, "secureKey : " + (secureKey != null ? "***" : null));
		KLog.debug(KLog.KLogFeature.userother, "spaceQuotaSize : " + spaceQuotaSize);
		KLog.debug(KLog.KLogFeature.userother, "userAvatarUrl : " + avatarUrl);
		KLog.debug(KLog.KLogFeature.userother, "userAvatarPath : " + avatarPath);
		if (secureKey != null && spaceQuotaSize != 0L
				&& (!TextUtils.isEmpty(avatarUrl) || !TextUtils.isEmpty(avatarPath))
				&& (!TextUtils.isEmpty(avatarPath) || AvatarUtils.isAvatarCached(avatarUrl))) {
			shouldUpdate = false;
		}
		KLog.info(KLog.KLogFeature.userother, "shouldUpdateUserInfo() : " + shouldUpdate);
		if (shouldUpdate) {
			engine.cloudEngine.updateUserInfo();
		}
	}

	/**
	 * Runs the local scan at most once per engine: the pending delayed timer is cancelled first,
	 * then the started flag is tested and set under timerMonitor, so a timer firing and a direct
	 * call cannot both get past this block. Nothing here clears the flag again.
	 */
	static void scanLocalData(BackupEngine engine) {
		synchronized (engine.timerMonitor) {
			if (engine.scanTimer != null) {
				engine.scanTimer.cancel();
				engine.scanTimer.purge();
				engine.scanTimer = null;
			}
			if (engine.isLocalScanStarted) {
				return;
			}
			engine.isLocalScanStarted = true;
		}
		long startTime = System.currentTimeMillis();
		List<Runnable> unselectedTasks = new ArrayList<Runnable>();
		KLog.info(KLog.KLogFeature.scan, "\u626b\u63cf\u672c\u5730\u5f00\u59cb");
		KBackupConfig.getInstance(engine.context).setScanning(Boolean.valueOf(true));
		// A combined local count of zero across these four sources marks this as the first scan
		// for the scanning statistics.
		if (engine.dataManager.getLocalCount() + engine.contactBackup.getLocalCount()
				+ engine.callLogBackup.getLocalCount() + engine.appBackup2.getLocalCount() == 0) {
			engine.kinfocReporter.setFirstScan();
		}
		// Selected categories are scanned right away, the others are queued for later.
		boolean selected = CategorySelection.isSelected(1);
		Runnable task = new ScanType1Task(engine);
		if (selected) {
			engine.submitLocalScan(task);
		} else {
			unselectedTasks.add(task);
		}
		selected = CategorySelection.isSelected(2);
		task = new ScanType2Task(engine);
		if (selected) {
			engine.submitLocalScan(task);
		} else {
			unselectedTasks.add(task);
		}
		selected = CategorySelection.isSelected(3);
		task = new ScanType3Task(engine);
		if (selected) {
			engine.submitLocalScan(task);
		} else {
			unselectedTasks.add(task);
		}
		selected = CategorySelection.isSelected(4);
		task = new ScanType4Task(engine);
		if (selected) {
			engine.submitLocalScan(task);
		} else {
			unselectedTasks.add(task);
		}
		selected = CategorySelection.isSelected(9);
		task = new ScanType9Task(engine);
		if (selected) {
			engine.submitLocalScan(task);
		} else {
			unselectedTasks.add(task);
		}
		selected = CategorySelection.isSelected(10);
		task = new ScanType10Task(engine);
		if (selected) {
			engine.submitLocalScan(task);
		} else {
			unselectedTasks.add(task);
		}
		selected = CategorySelection.isSelected(7);
		task = new ScanType7Task(engine);
		if (selected) {
			engine.submitLocalScan(task);
		} else {
			unselectedTasks.add(task);
		}
		selected = CategorySelection.isSelected(12);
		task = new ScanType12Task(engine);
		if (selected) {
			engine.submitLocalScan(task);
		} else {
			unselectedTasks.add(task);
		}
		selected = CategorySelection.isSelected(14);
		task = new ScanType14Task(engine);
		if (selected) {
			engine.submitLocalScan(task);
		} else {
			unselectedTasks.add(task);
		}
		// The extra task always goes into the deferred list, so it runs only after the selected
		// categories have been handled.
		unselectedTasks.add(new LocalScanExtraTask(engine));
		engine.prepareScan();
		ArrayList<Runnable> cloudTasks = null;
		// When online, cloud tasks are only collected here and run at the very end, after the
		// unselected local scans and the storage report. When offline, every type is marked as
		// locally scanned with state 1 instead.
		if (engine.cloudOnline) {
			cloudTasks = new ArrayList<Runnable>();
			ScanSourceReport.getInstance().setSource((byte) 3);
			engine.collectCloudTasks(cloudTasks);
		} else {
			for (int type : CategoryDefines.ALL_TYPES) {
				engine.setLocalScanState(type, 1);
			}
		}
		engine.kinfocReporter.setLocalScanTime((int) (System.currentTimeMillis() - startTime));
		engine.lastRunTime = System.currentTimeMillis();
		// The finished callback is skipped when the scan was cancelled, but the scan state is
		// still updated below.
		if (!engine.isCancelled && engine.lastRunTime != 0L) {
			engine.onLocalScanFinished();
		}
		engine.updateScanState();
		KLog.info(KLog.KLogFeature.scan, "\u626b\u63cf\u672c\u5730\u7ed3\u675f");
		KLog.info(KLog.KLogFeature.scan, "\u626b\u63cf\u975e\u9009\u62e9\u4e2d\u5f00\u59cb");
		engine.executeTaskList(unselectedTasks);
		engine.updateScanState();
		// Sent once per install: the flag is set only after report() returns. All sizes are sent
		// in KB, e.g. 5,242,880 bytes becomes 5120.
		if (!KBackupConfig.getInstance(engine.context).isStorageReported()) {
			StorageSizeReport report = new StorageSizeReport();
			report.setContactsSize(engine.dataManager.getDataSize() / 1024L);
			report.setPictureSize(engine.appBackup2.getDataSize() / 1024L);
			report.setMusicSize(engine.appRestorer.getDataSize() / 1024L);
			report.setVideoSize(engine.deviceInfoStore.getDataSize() / 1024L);
			report.setAppSize(AppSizeUtils.getAppSize(engine.context) / 1024L);
			long[] space = SdCardUtils.getSpaceInfo();
			// space[1] is taken as the total and space[0] as the free part, so used = total -
			// free. Any other array shape leaves both space fields unset while the other sizes are
			// still reported.
			if (space != null && space.length == 2) {
				long total = space[1];
				report.setUsedSpace((total - space[0]) / 1024L);
				report.setTotalSpace(total / 1024L);
			}
			report.report();
			KBackupConfig.getInstance(engine.context).setStorageReported();
		}
		if (cloudTasks != null) {
			engine.executeTaskList(cloudTasks);
		}
		KLog.info(KLog.KLogFeature.scan, "\u626b\u63cf\u975e\u9009\u62e9\u4e2d\u7ed3\u675f");
	}

	/**
	 * Always returns false, which is the value just stored.
	 */
	static boolean clearCancelRequest(BackupEngine engine) {
		engine.cancelRequested2 = false;
		return false;
	}

	static void startCloudScan(BackupEngine engine) {
		engine.pendingSteps.clear();
		engine.scanTypeFlags.clear();
		// Failures in preparing or loading cloud data are swallowed, so the delayed local scan
		// timer below is always scheduled.
		try {
			System.currentTimeMillis();
			engine.cloudEngine.prepare();
			engine.cancelPendingTasks();
			if (engine.cloudOnline) {
				// The selected-category cloud scan is queued only when online. The general cloud
				// scan is queued either way.
				engine.submitCloudTask(new CloudSelectedScanTask(engine));
			}
			engine.submitCloudTask(new CloudScanTask(engine));
			long loadStart = System.currentTimeMillis();
			engine.backupSource.loadCloudData();
			int loadTime = (int) (System.currentTimeMillis() - loadStart);
			// The load time is in milliseconds, narrowed to int.
			engine.kinfocReporter.setCloudLoadTime(loadTime);
		} catch (Exception e) {
		}
		long delay = KBackupConfig.getInstance(engine.context).getAloneTaskDelay();
		engine.scanTimer = new Timer();
		KLog.info(KLog.KLogFeature.alone, "==========set task DelayTime in " + delay);
		// If scanLocalData is called before this delay expires, it cancels this timer itself.
		engine.scanTimer.schedule(new LocalScanTimerTask(engine), delay);
	}

	static void restartEngine(BackupEngine engine) {
		try {
			engine.cancelPendingTasks();
			engine.resetScanState();
			engine.startMonitoring();
		} catch (Exception e) {
		}
	}

	static int startDefaultTask(BackupEngine engine) {
		return engine.startTask(2, 0, false);
	}

	static Future<?> postDataTask(BackupEngine engine, Runnable runnable) {
		return engine.submitDataTask(runnable);
	}

	static void reportBackupSource(Intent intent) {
		if (intent != null) {
			// Operation is 1 unless the extra is explicitly false, in which case it is 2. Trigger
			// is 2 only when the extra equals 2, and 1 otherwise, including when it is absent. A
			// null intent reports nothing.
			int operation = intent.getBooleanExtra("backupOrRestory", true) ? 1 : 2;
			int trigger = intent.getIntExtra("autoOrUiBackup", 0) != 2 ? 1 : 2;
			BackupSourceReport.getInstance().setOperation((byte) operation);
			BackupSourceReport.getInstance().setTrigger((byte) trigger);
		}
	}

	static void markCloudScanState(BackupEngine engine, int type) {
		engine.setCloudScanState(type, 1);
	}

	/**
	 * types is a bit mask of categories, e.g. 0x41 rescans contacts (0x1) and pictures (0x40). A
	 * cancel request is checked between categories, so it takes effect at the next boundary. A
	 * category whose scan throws counts as 0 changes, and the remaining categories still run.
	 */
	static void rescanChangedData(BackupEngine engine, int types, boolean notify, boolean fullScan) {
		if (engine.cancelRequested2) {
			return;
		}
		KLog.info(KLog.KLogFeature.scan,
				"\u76d1\u63a7\u5230\u6709\u6570\u636e\u53d8\u5316\u5f00\u59cb\u626b\u63cf,\u7c7b\u578b:" + types);
		int contactsChanged = 0;
		if ((types & 0x1) == 0x1) {
			try {
				contactsChanged = engine.dataManager.scanChanged(types, engine.cloudOnline, fullScan);
			} catch (Exception e) {
			}
		}
		if (engine.cancelRequested2) {
			return;
		}
		int smsChanged = 0;
		if ((types & 0x2) == 0x2) {
			try {
				smsChanged = engine.contactBackup.scanChanged(fullScan);
			} catch (Exception e) {
			}
		}
		if (engine.cancelRequested2) {
			return;
		}
		int callLogChanged = 0;
		if ((types & 0x4) == 0x4) {
			try {
				callLogChanged = engine.callLogBackup.scanChanged(fullScan);
			} catch (Exception e) {
			}
		}
		if (engine.cancelRequested2) {
			return;
		}
		int pictureChanged = 0;
		// Either of these two bits triggers the same picture rescan, which receives the full mask.
		if ((types & 0x40) == 0x40 || (types & 0x40000) == 0x40000) {
			try {
				pictureChanged = engine.appBackup2.scanChanged(types, fullScan);
			} catch (Exception e) {
			}
		}
		if (engine.cancelRequested2) {
			return;
		}
		int bookmarkChanged = 0;
		if ((types & 0x400) == 0x400) {
			try {
				bookmarkChanged = engine.audioScanner.scanChanged(types, fullScan);
			} catch (Exception e) {
			}
		}
		if (engine.cancelRequested2) {
			return;
		}
		int alarmChanged = 0;
		// Either of these two bits triggers one call on the same scanner.
		if ((types & 0x4000) == 0x4000 || (types & 0x8000) == 0x8000) {
			try {
				alarmChanged = engine.appBackup.scanChanged(types, fullScan);
			} catch (Exception e) {
			}
		}
		if (engine.cancelRequested2) {
			return;
		}
		int alarmBackupChanged = 0;
		if ((types & 0x1000) == 0x1000) {
			try {
				alarmBackupChanged = engine.calendarBackup.scanChanged(types, fullScan);
			} catch (Exception e) {
			}
		}
		if (engine.cancelRequested2) {
			return;
		}
		int dictionaryChanged = 0;
		if ((types & 0x100) == 0x100) {
			try {
				dictionaryChanged = engine.bookmarkBackup.scanChanged(types, engine.cloudOnline, fullScan);
			} catch (Exception e) {
			}
		}
		if (engine.cancelRequested2) {
			return;
		}
		int appDownloadChanged = 0;
		// This bit counts as one change without any rescan.
		if ((types & 0x80000) == 0x80000) {
			appDownloadChanged = 1;
		}
		if (engine.cancelRequested2) {
			return;
		}
		int musicChanged = 0;
		if ((types & 0x200000) == 0x200000) {
			try {
				musicChanged = engine.appRestorer.scanChanged(types, fullScan);
			} catch (Exception e) {
			}
		}
		if (engine.cancelRequested2) {
			return;
		}
		// The result of this rescan is not added to the change total below, so on its own it never
		// triggers the data-change callbacks.
		if ((types & 0x2000000) == 0x2000000) {
			try {
				engine.deviceInfoStore.scanChanged(types);
			} catch (Exception e) {
			}
		}
		// When online, onScanChanged is sent whenever notify is set, even if nothing changed.
		// Per-client onDataChanged is sent only when the summed count is positive. A failing
		// remote client is logged and the loop moves on to the next one.
		if (notify) {
			if (engine.remoteCallback != null && engine.cloudOnline) {
				try {
					engine.remoteCallback.onScanChanged();
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
			int changedTotal = contactsChanged + smsChanged + callLogChanged + pictureChanged
					+ alarmChanged + alarmBackupChanged + appDownloadChanged + musicChanged
					+ bookmarkChanged + dictionaryChanged;
			if (changedTotal > 0 && engine.cloudOnline) {
				for (int i = 0; i < engine.remoteCallbacks.size(); i++) {
					DataChangeCallback callback = engine.remoteCallbacks.valueAt(i);
					if (callback != null) {
						try {
							callback.onDataChanged(types);
						} catch (RemoteException e) {
							e.printStackTrace();
						}
					}
				}
			}
			KLog.info(KLog.KLogFeature.scan,
					"\u76d1\u63a7\u5230\u6709\u6570\u636e\u53d8\u5316\u7ed3\u675f\u626b\u63cf");
		}
	}

	static void postTaskList(BackupEngine engine, List<Runnable> tasks) {
		engine.submitTaskList(tasks);
	}

	static void runTaskList(BackupEngine engine, List<Runnable> tasks) {
		engine.executeTaskList(tasks);
	}

	static void markLocalScanState(BackupEngine engine, int type) {
		engine.setLocalScanState(type, 1);
	}

	static void addCloudTasks(BackupEngine engine, List<Runnable> tasks) {
		engine.collectCloudTasks(tasks);
	}

	/**
	 * Pool sizes set the ordering rules: mainPool and executor have one thread each, so their
	 * tasks run strictly in submission order. The contacts and audio pools are cached, so they
	 * grow on demand. The doc and app pools cap concurrency at 3.
	 */
	public BackupEngine(Handler handler) {
		mainPool = (ThreadPoolExecutor) ExecutorFactory.newFixedThreadPool(1);
		futures = new ArrayList<Future<?>>();
		contactsPool = (ThreadPoolExecutor) ExecutorFactory.newCachedThreadPool();
		audioFutures = new ArrayList<Future<?>>();
		audioExecutor = (ThreadPoolExecutor) ExecutorFactory.newCachedThreadPool();
		docFutures = new ArrayList<Future<?>>();
		docExecutor = (ThreadPoolExecutor) ExecutorFactory.newFixedThreadPool(3);
		appFutures = new ArrayList<Future<?>>();
		appExecutor = (ThreadPoolExecutor) ExecutorFactory.newFixedThreadPool(3);
		pendingTasks = new LongSparseArray<Future<?>>();
		pendingTasksA = new ArrayList<Future<?>>();
		executor = (ThreadPoolExecutor) ExecutorFactory.newFixedThreadPool(1);		
		cleanupFutures = new ArrayList<Future<?>>();		
		// The handler passed in is kept separately from the application handler in the handler
		// field.
		this.uiHandler = handler;

	}
}
