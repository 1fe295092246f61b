package com.drarivik.kbackup.engine;

import android.content.BroadcastReceiver;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.OperationApplicationException;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.os.StatFs;
import android.provider.Browser;
import android.provider.ContactsContract;
import android.provider.ContactsContract.RawContacts;
import android.provider.MediaStore;
import android.provider.UserDictionary;
import android.support.v4.util.LongSparseArray;
import android.text.TextUtils;
import android.util.SparseArray;
import android.util.SparseIntArray;

import com.drarivik.account.utils.AccountUtils;
import com.drarivik.common.kinfoc.ChannelUtils;
import com.drarivik.common.kinfoc.FileOps;
import com.drarivik.common.utils.BatteryUtils;
import com.drarivik.common.utils.EventFence;
import com.drarivik.common.utils.EventFenceRouter;
import com.drarivik.common.utils.FileUtils2;
import com.drarivik.common.utils.Log.KLog;
import com.drarivik.common.utils.Log.KLog.KLogFeature;
import com.drarivik.common.utils.NetworkUtils;
import com.drarivik.common.utils.RomUtils;
import com.drarivik.gcm.GcmRegistrar;
import com.drarivik.kbackup.BmKInfoc.BackupCategoryReport;
import com.drarivik.kbackup.BmKInfoc.BackupEndStats;
import com.drarivik.kbackup.BmKInfoc.BackupFailStats;
import com.drarivik.kbackup.BmKInfoc.CheckupKeysStat;
import com.drarivik.kbackup.BmKInfoc.PauseClickInfoc;
import com.drarivik.kbackup.BmKInfoc.BmKInfoc_Calling_Actions;
import com.drarivik.kbackup.BmKInfoc.DeleteFailInfoc;
import com.drarivik.kbackup.BmKInfoc.AudioInfoc;
import com.drarivik.kbackup.BmKInfoc.FirstRestoreCategoryReport;
import com.drarivik.kbackup.BmKInfoc.ImageInfoc;
import com.drarivik.kbackup.BmKInfoc.LoginResultReport;
import com.drarivik.kbackup.BmKInfoc.MusicBackupStats;
import com.drarivik.kbackup.BmKInfoc.NetCallStatReport;
import com.drarivik.kbackup.BmKInfoc.PackageUploadInfoc;
import com.drarivik.kbackup.BmKInfoc.PictureBackupStats;
import com.drarivik.kbackup.BmKInfoc.PictureErrorReport;
import com.drarivik.kbackup.BmKInfoc.PictureRestoreReport;
import com.drarivik.kbackup.BmKInfoc.ReportSwitch;
import com.drarivik.kbackup.BmKInfoc.RestoreCategoryReport;
import com.drarivik.kbackup.BmKInfoc.RestoreEndReport;
import com.drarivik.kbackup.BmKInfoc.RestoreFailReport;
import com.drarivik.kbackup.BmKInfoc.RestoreTimeReport;
import com.drarivik.kbackup.BmKInfoc.FileSizeInfoc;
import com.drarivik.kbackup.BmKInfoc.ScanningCountStats;
import com.drarivik.kbackup.BmKInfoc.SecondRestoreCategoryReport;
import com.drarivik.kbackup.BmKInfoc.ThirdRestoreCategoryReport;
import com.drarivik.kbackup.BmKInfoc.TimingReporter;
import com.drarivik.kbackup.KBackupApplication;
import com.drarivik.kbackup.aidl.BackupEngineStub;
import com.drarivik.kbackup.aidl.CategoryInfo;
import com.drarivik.kbackup.aidl.CompressInfo;
import com.drarivik.kbackup.aidl.ContactsItem;
import com.drarivik.kbackup.aidl.DataChangeCallback;
import com.drarivik.kbackup.aidl.IEngineService;
import com.drarivik.kbackup.aidl.Picture;
import com.drarivik.kbackup.aidl.Video;
import com.drarivik.kbackup.backup.AlarmBackup;
import com.drarivik.kbackup.backup.AlarmManager2;
import com.drarivik.kbackup.backup.AppDownloadManager;
import com.drarivik.kbackup.backup.BackupBatchReporter;
import com.drarivik.kbackup.backup.BackupPicture;
import com.drarivik.kbackup.backup.BackupSettingsSync;
import com.drarivik.kbackup.backup.BookmarkManager;
import com.drarivik.kbackup.backup.CalendarsTable;
import com.drarivik.kbackup.backup.CallLogSync;
import com.drarivik.kbackup.backup.ContactRecord;
import com.drarivik.kbackup.backup.ContactsClassifier;
import com.drarivik.kbackup.backup.ContactsMergeDbOperator;
import com.drarivik.kbackup.backup.ContactsRestorer;
import com.drarivik.kbackup.backup.ContactsSyncManager;
import com.drarivik.kbackup.backup.DictionarySyncManager;
import com.drarivik.kbackup.backup.EventsTable;
import com.drarivik.kbackup.backup.FourFieldRecord;
import com.drarivik.kbackup.backup.MusicBackupManager;
import com.drarivik.kbackup.backup.PairRecord;
import com.drarivik.kbackup.backup.SmsBackupTask;
import com.drarivik.kbackup.backup.TenFieldRecord;
import com.drarivik.kbackup.backup.ThreeFieldRecord;
import com.drarivik.kbackup.backup.TripleRecord;
import com.drarivik.kbackup.backup.TypedItem;
import com.drarivik.kbackup.backup.VideoManager;
import com.drarivik.kbackup.config.BackupSettings;
import com.drarivik.kbackup.config.CloudParams;

import com.drarivik.kbackup.config.UpdateCallback;
import com.drarivik.kbackup.database.MusicDao;
import com.drarivik.kbackup.database.PictureDAO;
import com.drarivik.kbackup.define.BackupSwitches;
import com.drarivik.kbackup.define.BackupTypes;


import com.drarivik.kbackup.define.FacePhotoPath;
import com.drarivik.kbackup.define.KPictureDef;
import com.drarivik.kbackup.define.SwitchIndexMap;
import com.drarivik.kbackup.net.CalendarCloudTransferEngine;
import com.drarivik.kbackup.net.CloudTransferEngine;
import com.drarivik.kbackup.net.CloudVersion;
import com.drarivik.kbackup.net.UserInfo;
import com.drarivik.kbackup.net.UserInfo;
import com.drarivik.kbackup.net.request.BackupCategory;
import com.drarivik.kbackup.net.request.LabeledCount;
import com.drarivik.kbackup.notification.BackupNotifier;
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
import com.drarivik.kbackup.provider.EventProvider;
import com.drarivik.kbackup.receiver.BatteryBroadcastReceiver;
import com.drarivik.kbackup.receiver.BatteryListener;
import com.drarivik.kbackup.receiver.NetWorkBroadcastReceiver;
import com.drarivik.kbackup.receiver.NetworkListener;
import com.drarivik.kbackup.receiver.SlimReceiver;
import com.drarivik.kbackup.utils.AppSizeUtils;
import com.drarivik.kbackup.utils.AvatarUtils;
import com.drarivik.kbackup.utils.DirtyFileTracker;
import com.drarivik.kbackup.utils.DomainIpHelper;
import com.drarivik.kbackup.utils.ExecutorFactory;
import com.drarivik.kbackup.utils.StorageUtils;
import com.drarivik.kbackup.utils.StoragePathFinder;
import com.drarivik.kbackup.utils.StringUtils;
import com.drarivik.user.core.net.account.AccountManager3;
import com.drarivik.user.core.net.account.SessionInfo;
import com.drarivik.user.core.net.account.StatusHolder;
import com.drarivik.user.core.sdk.ssologin.SSOLoginInfoItem;
import com.drarivik.user.core.sdk.usermanager.IUserManager;
import com.drarivik.user.core.sdk.usermanager.UserManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Besides the remote stub, the engine is the ResultListener handed to each content observer
 * through setListener, and the battery and network listener that start5 registers and stop
 * removes.
 */
public final class BackupEngine extends BackupEngineStub implements
		ResultListener, BatteryListener, NetworkListener {

    /**
     * Read from the application's static context when the engine is built, so the application
     * object must exist first; resolver, settings and receiver calls on this class go through it.
     */
    Context context = KBackupApplication.mContext;
    /**
     * Handler the content observers are built with; it also carries the posted cloud refresh after
     * a reconnect and the network check delayed by two seconds. It is not uiHandler, which the
     * constructor receives.
     */
    Handler handler = KBackupApplication.getInstance().getHandler();

	/**
	 * The single client callback set by addItem and shared with several components; null until a
	 * client registers, and every use below checks for null first.
	 */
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
	/**
	 * Guards writes to pendingSteps and scanTypeFlags in recordState and recordStateB, and the
	 * stop() notice in resetState2.
	 */
	private Lock stateLock = new ReentrantLock();
	/**
	 * Held for the whole of runBackup, doRestore, countByType and startVideoBackup, so these long
	 * operations run one at a time; a second caller blocks until the first unlocks.
	 */
	private Lock lock = new ReentrantLock();
	/**
	 * Guards concurrencyLevel, which startBatchTransfer raises to 2 before queuing the photo
	 * download job.
	 */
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
    private UpdateCallback updateCallback = null;
    private CloudParams configManager =
            CloudParams.getInstance();
    /**
     * Set true by registerObservers; scanLocalData only registers observers while it is still
     * false, so a second local scan does not attach the observers twice.
     */
    boolean isCancelled = false;
	/**
	 * Logged-in state: updateCloudOnline and the login handlers set it, while loss of network,
	 * refresh and resetState2 clear it. Cloud scans, change notifications and getTotalCount all
	 * branch on it.
	 */
	boolean cloudOnline = false;
	/**
	 * Set by pauseAll and cleared by resumeAll; shouldDefer reads it to skip the remaining backup
	 * stages, and the restore stages after the first three test it before starting.
	 */
	boolean cancelRequested = false;
	/**
	 * Tells a pause from a stop once cancelRequested is set: a pause adds 0x200 to the result, a
	 * stop adds 1. runSpecialStage also returns 512 without running the video stage while it is
	 * set.
	 */
	private boolean pauseRequested = false;
	/**
	 * This flag and the nine below it are chosen for each run by runBackup, doRestore or
	 * startVideoBackup and cleared by resetFlags. They map to type ids as follows: photoEnabled 1,
	 * contactEnabled 2, contactsEnabled 3, audioEnabled 12, callLogEnabled 10, calendarEnabled 4,
	 * dbEnabled 9, bookmarkEnabled 7, appEnabled 14 and hasCategoryData 15.
	 */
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
	/**
	 * Latch for getCurrentState: once every enabled type has a cloud state it is set, and later
	 * calls return -3 at once until a login or start5 clears it.
	 */
	private boolean allDone = false;
	/**
	 * The same latch for getErrorCount over the local scan states in scanTypeFlags.
	 */
	private boolean finished = false;
	/**
	 * Stops rescanChangedData between categories; waitForTask(true) sets it, and it stays set
	 * until clearCancelRequest resets it.
	 */
	boolean cancelRequested2 = false;
	/**
	 * Auto-backup selection filled by refreshTaskFlags from the per-type masks and read by
	 * runBackup when cause is 2. From this field on they follow the flag bits 1, 2, 4, 64, 16384,
	 * 1024, 4096, 256, 512<<10 and 0x200000 in the order refreshTaskFlags sets them.
	 */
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
	/**
	 * These scan counters are all set to -1 by planTasks; reportCheckup marks a category only when
	 * its counter is above 0, and isIdle needs every one of them at exactly 0.
	 */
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
	 * Raised from 1 to 2 under fileListLock by startBatchTransfer when there are contact photos to
	 * fetch.
	 */
	int concurrencyLevel = 1;
	int taskLimit = 1;
	/**
	 * True from the end of start5 until stop runs.
	 */
	boolean isFirstScan = false;
	private IUserManager userManager = null;
	/**
	 * Makes getCurrentState send stopById(1) to the client only once per scan round; restartSync
	 * clears it again.
	 */
	private boolean isUserInfoUpdating = false;
	/**
	 * Time of the last saveState call, used to throttle refresh jobs to one per quiet minute.
	 */
	private long lastRefreshTime = 0;
	private TimingReporter statsReporter = TimingReporter.getInstance();
    private RestoreTimeReport eventReporter = RestoreTimeReport.getInstance();
    private RestoreFailReport errorReporter = RestoreFailReport.getInstance();
    private BackupFailStats sessionReporter = BackupFailStats.getInstance();
    ScanningCountStats kinfocReporter = ScanningCountStats.getInstance();

	/**
	 * Futures of the jobs submitted through submitTracked, which also runs on mainPool.
	 */
	private List<Future<?>> pendingTasksA = null;

	/**
	 * Single worker, so every job sent through submitTask or submitTracked runs one after another
	 * in submission order.
	 */
	private ThreadPoolExecutor mainPool = null;
	private List<Future<?>> futures = null;
	/**
	 * Cached pool used by submitBatch; its futures go into audioFutures, which drainTasksB waits
	 * on.
	 */
	private ThreadPoolExecutor contactsPool = null;
	private List<Future<?>> audioFutures = null;
	/**
	 * Cached pool used by submitSecondary; its futures go into docFutures, which drainTasksC waits
	 * on.
	 */
	private ThreadPoolExecutor audioExecutor = null;

	private List<Future<?>> docFutures = null;
	/**
	 * Three workers for submitTertiary; the futures are kept in appFutures.
	 */
	private ThreadPoolExecutor docExecutor = null;
	private List<Future<?>> appFutures = null;
	/**
	 * Three workers for the per-picture download and stop jobs, whose futures are keyed by task id
	 * in pendingTasks.
	 */
	private ThreadPoolExecutor appExecutor = null;

	private LongSparseArray<Future<?>> pendingTasks = null;
	/**
	 * Single worker for preparing the picture, music and video lists during a backup;
	 * cleanupFutures holds those futures until awaitTasks waits on them.
	 */
	private ThreadPoolExecutor executor = null;
	private List<Future<?>> cleanupFutures = null;
	/**
	 * Future of the last DataChangeRescanJob queued by scheduleTask; waitForTask blocks on it
	 * before a backup or restore starts.
	 */
	private Future<?> currentFuture = null;
	private Future<?> batchFuture = null;

	/**
	 * Three workers, so the contact, SMS and call log restores in runRestoreTasks run in parallel;
	 * the SMS count refresh is queued here as well.
	 */
	private ThreadPoolExecutor executor2 = (ThreadPoolExecutor) ExecutorFactory
			.newFixedThreadPool(3);
	/**
	 * Data-change callbacks keyed by client key: queryByFilter adds one, getItemStatus removes it,
	 * and rescanChangedData calls them all.
	 */
	SparseArray<DataChangeCallback> remoteCallbacks = new SparseArray<DataChangeCallback>();
	/**
	 * Cloud scan state per type id, written only through recordState; a value of 1 is sticky until
	 * a clear() in startCloudScan or resetState2.
	 */
	SparseIntArray pendingSteps = new SparseIntArray();
	/**
	 * Local scan state per type id, written only through recordStateB under the same sticky rule
	 * and read by getErrorCount.
	 */
	SparseIntArray scanTypeFlags = new SparseIntArray();
	Handler uiHandler = null;
	/**
	 * Passed to onBackupBegin; it is true only while a run that includes the video category is in
	 * progress.
	 */
	private boolean backupRunning = false;
	/**
	 * True while runBackup or startVideoBackup is running; isCompleted returns it and
	 * controlOperation uses it to pick its status.
	 */
	boolean isBackingUp = false;
	/**
	 * True while doRestore or the single-picture restore runs; isNotifyEnabled returns it.
	 */
	boolean isRunning = false;
	private boolean isDownloadRunning = false;
	private boolean isRestoreRunning = false;
	/**
	 * busy and finished2 feed getPauseFlag: a backup sets busy, a restore sets finished2 and
	 * clears busy, and resetTaskState clears both.
	 */
	boolean busy = false;
	boolean finished2 = false;
	/**
	 * Cause of the backup in progress (1 manual, 2 auto), reset to 0 at the end; it is static, so
	 * it is shared by every engine instance.
	 */
	private static int currentBackupType = 0;
	/**
	 * Cause of the last backup, kept until resetTaskState; holdBackupForWifi passes it to the
	 * network-change notice.
	 */
	int lastBackupType = 0;
    /**
     * True only while the picture backup stage runs; isChargingOnly reports it.
     */
    private boolean isTimerActive = false;
	/**
	 * True only while a picture restore runs; isAutoStart reports it.
	 */
	private boolean isListening = false;
	/**
	 * Set by countByCategory and cleared by getMaxRetry; doRestore writes it into the restore end
	 * report as 1 or 0.
	 */
	private boolean isRegistered = false;
	/**
	 * Records who last changed notification visibility: 3 for an auto backup, 2 after
	 * countByCategory, 1 after getMaxRetry. runBackup turns 1 and 2 into the report's begin type.
	 */
	private int pendingEventCount = 0;
	boolean isChanged = false;
	/**
	 * Pack mode read from the cloud parameters at the start of each backup; when on, the batch
	 * reporter is committed after the dictionary stage and finished after all stages.
	 */
	private boolean encryptedMode = false;
	/**
	 * Set by getMaxRetry and cleared by countByCategory; while set, no progress notifier is
	 * attached and silent mode is not turned on when charging stops.
	 */
	boolean batteryLow = false;
	/**
	 * Set by controlOperation for a pause request (options 1 and 2); doRestore then keeps the task
	 * state after a cancelled restore.
	 */
	private boolean isCancelled2 = false;
	/**
	 * Posted on the handler when the network returns while the engine is offline.
	 */
	private Runnable cloudOnlineRefreshTask = new CloudOnlineRefreshJob(this);
	/**
	 * Held through planTasks and taken briefly by isIdle, so isIdle reads isCheckingMedia only
	 * when no plan is being built.
	 */
	private ReentrantLock planLock = new ReentrantLock();
	
	/**
	 * Set by planTasks when the cloud update check fails; isIdle then returns true without
	 * checking the counters.
	 */
	private boolean isCheckingMedia = false;
	/**
	 * Re-entry guard for planTasks, checked before planLock is taken, so a call made while a plan
	 * is being built returns without planning.
	 */
	private boolean isCheckingStorage = false;
	/**
	 * One-shot guard under timerMonitor, so scanLocalData runs its body only once per engine.
	 */
	boolean isLocalScanStarted = false;
	/**
	 * Timer that startCloudScan arms for the delayed local scan; scanLocalData and stop cancel it.
	 */
	Timer scanTimer = null;
	Object timerMonitor = new Object();
	/**
	 * Lets doRestore log the content provider list only on its first run.
	 */
	private boolean isNetworkReady = false;
	// the last quota refresh after a network change reached the server (NetworkStatusTask)
	boolean hasNetwork = false;
	// set while FlagRefreshTask queries the subscription
	static boolean syncInProgress = false;

	/**
	 * Picture backup error code mapped to a picture count, filled by backupPictures; runBackup
	 * reports it when any code other than "0" appears and then clears it.
	 */
	Map<String, Integer> errorCodeCounts = new ConcurrentHashMap<String, Integer>();
	/**
	 * When set, performSync skips the subscription check thread.
	 */
	static boolean testMode = false;
    /**
     * The two custom actions changeReceiver is registered for in start5.
     */
    private static final String ACTION_WIFI_GONO = "com.drarivik.kbackup.ACTION_WIFI_GONO";
    private static final String ACTION_NOW_GONO = "com.drarivik.kbackup.ACTION_NOW_GONO";
	/**
	 * Passed by doRestore as the first argument of scheduleTask, queuing a data-change rescan
	 * after the restore.
	 */
	private static final int BACKUPSCHEDULEDELAY = 2676039;
	/**
	 * Event name for the "operation in progress" marker created through EventFenceRouter and
	 * queried by isBackupRunning; the same literal is also written inline in several methods.
	 */
	private static final String BACKUPDOING = "backupdoing_4AC84DB293DD4737A039F4F8BE7B6B99";
    private BroadcastReceiver changeReceiver = new BackupActionReceiver(this);

	/**
	 * Static bridges from here to addCloudTasks let code that holds the engine reach private
	 * members; this one clears bookmarkStatus and always returns 0.
	 */
	static int resetBookmarkStatus(BackupEngine engine) {
		engine.bookmarkStatus = 0;
		return 0;
	}

	/**
	 * Account sync is skipped only when a secure key exists, the space quota is non-zero, and the
	 * avatar is usable: either a local avatar path is set, or the URL is set and already cached.
	 * Example: key "k", quota 5 GB, URL set but not cached, no path, so the account is synced.
	 */
	static void updateUserInfoIfNeeded(BackupEngine engine) {
		boolean shouldUpdate = true;
		UserInfo userInfo = UserInfo.getInstance(engine.context);
		String secureKey = userInfo.getSecureKey();
		long spaceQuotaSize = userInfo.getSpaceQuota();
		String avatarUrl = userInfo.getUserFace();
		String avatarPath = userInfo.getUserFacePath();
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
			engine.cloudEngine.syncAccount();
		}
	}

	/**
	 * Local scan run at most once: the selected categories are scanned on audioExecutor and
	 * awaited, observers are attached, then the unselected scans and, when online, the deferred
	 * cloud scan jobs are run on contactsPool. The cloud jobs go last, after the one-time storage
	 * report.
	 */
	static void scanLocalData(BackupEngine engine) {
		// Cancelling the timer under the monitor means a delayed scan scheduled by startCloudScan
		// does not start a second time once this scan has begun.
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
		// Raised before any category is scanned so the clean-up popup sees a scan in progress.
		BackupSettings.getInstance(engine.context).setPopupCleanContactScanning(Boolean.valueOf(true));
		// When the four component counts sum to 0, the scanning-count report is marked as reported
		// before any category is scanned.
		if (engine.dataManager.countPendingBackup() + engine.contactBackup.reportBackupCount()
				+ engine.callLogBackup.countBackupItems() + engine.appBackup2.getRecordCount() == 0) {
			engine.kinfocReporter.markReported();
		}
		// Selected categories are scanned right away, the others are queued for later.
		boolean selected = BackupSwitches.isSwitchEnabled(1);
		// Each category is started the same way: if its switch is on, the job goes to
		// audioExecutor now, otherwise it joins unselectedTasks for the second phase. The switch
		// numbers follow the type ids 1, 2, 3, 4, 9, 10, 7, 12 and 14.
		Runnable task = new IndexTimingTask(engine);
		if (selected) {
			engine.submitSecondary(task);
		} else {
			unselectedTasks.add(task);
		}
		selected = BackupSwitches.isSwitchEnabled(2);
		task = new CountTimingTask(engine);
		if (selected) {
			engine.submitSecondary(task);
		} else {
			unselectedTasks.add(task);
		}
		selected = BackupSwitches.isSwitchEnabled(3);
		task = new MediaTimingTask(engine);
		if (selected) {
			engine.submitSecondary(task);
		} else {
			unselectedTasks.add(task);
		}
		selected = BackupSwitches.isSwitchEnabled(4);
		task = new LocalCalendarScanJob(engine);
		if (selected) {
			engine.submitSecondary(task);
		} else {
			unselectedTasks.add(task);
		}
		selected = BackupSwitches.isSwitchEnabled(9);
		task = new LocalAlarmScanJob(engine);
		if (selected) {
			engine.submitSecondary(task);
		} else {
			unselectedTasks.add(task);
		}
		selected = BackupSwitches.isSwitchEnabled(10);
		task = new LocalBookmarkScanJob(engine);
		if (selected) {
			engine.submitSecondary(task);
		} else {
			unselectedTasks.add(task);
		}
		selected = BackupSwitches.isSwitchEnabled(7);
		task = new StepTimingTask(engine);
		if (selected) {
			engine.submitSecondary(task);
		} else {
			unselectedTasks.add(task);
		}
		selected = BackupSwitches.isSwitchEnabled(12);
		task = new PrepareTimingTask(engine);
		if (selected) {
			engine.submitSecondary(task);
		} else {
			unselectedTasks.add(task);
		}
		selected = BackupSwitches.isSwitchEnabled(14);
		task = new BufferTuningTask(engine);
		if (selected) {
			engine.submitSecondary(task);
		} else {
			unselectedTasks.add(task);
		}
		// The memory tuning job has no switch and always runs in the second phase.
		unselectedTasks.add(new MemoryTuningTask(engine));
		// Waits for the selected category jobs submitted above before the cloud part, so their
		// results are in place when planTasks compares with the cloud.
		engine.drainTasksC();
		ArrayList<Runnable> cloudTasks = null;
		// When online, cloud tasks are only collected here and run at the very end, after the
		// unselected local scans and the storage report. When offline, every type is marked as
		// cloud-scanned with state 1 instead.
		if (engine.cloudOnline) {
			// restartSync hands this list to planTasks, which fills it with the cloud scan jobs of
			// types whose switch is off, plus the final video job; the jobs of enabled dirty types
			// start at once on audioExecutor.
			cloudTasks = new ArrayList<Runnable>();
			CheckupKeysStat.getInstance().setSource((byte) 3);
			engine.restartSync(cloudTasks);
		} else {
			// Offline there is no cloud comparison, so every type is marked scanned on the cloud
			// side and getCurrentState can move past it.
			for (int type : BackupTypes.allTypeIds) {
				engine.recordState(type, 1);
			}
		}
		engine.kinfocReporter.addAllTime((int) (System.currentTimeMillis() - startTime));
		// Stamped before the observer check, so it is non-zero whenever the check runs.
		engine.lastRunTime = System.currentTimeMillis();
		// registerObservers sets isCancelled, so observers are attached only the first time this
		// point is reached.
		if (!engine.isCancelled && engine.lastRunTime != 0L) {
			engine.registerObservers();
		}
		// Waits for any batch jobs still running on contactsPool before the unselected scans
		// start.
		engine.drainTasksB();
		KLog.info(KLog.KLogFeature.scan, "\u626b\u63cf\u672c\u5730\u7ed3\u675f");
		KLog.info(KLog.KLogFeature.scan, "\u626b\u63cf\u975e\u9009\u62e9\u4e2d\u5f00\u59cb");
		// The unselected scans run on contactsPool and are awaited by the next drain.
		engine.submitBatch(unselectedTasks);
		engine.drainTasksB();
		// The size report is sent once per install: the settings flag is set right after it is
		// sent.
		if (!BackupSettings.getInstance(engine.context).isFileSizeReported()) {
			FileSizeInfoc report = new FileSizeInfoc();
			// Each size is given in KiB by dividing bytes by 1024; for example 5,242,880 bytes are
			// reported as 5120.
			report.setContactSize(engine.dataManager.getDataSize() / 1024L);
			report.setPhotoSize(engine.appBackup2.getRecordSize() / 1024L);
			report.setMusicSize(engine.appRestorer.getTotalSize() / 1024L);
			report.setVideoSize(engine.deviceInfoStore.getTotalBytes() / 1024L);
			report.setAppSize(AppSizeUtils.getAppSize(engine.context) / 1024L);
			long[] space = StorageUtils.getStorageInfo();
			// space[1] is taken as the total and space[0] as the free part (the report's
			// available_size). Any other array shape leaves both space fields unset while the other sizes are
			// still reported.
			if (space != null && space.length == 2) {
				long total = space[1];
				report.setAvailableSize(space[0] / 1024L);
				report.setTotalSize(total / 1024L);
			}
			report.report();
			BackupSettings.getInstance(engine.context).markFileSizeReported();
		}
		// The deferred cloud jobs are submitted last and not awaited here; a later drainTasksB
		// waits for them.
		if (cloudTasks != null) {
			engine.submitBatch(cloudTasks);
		}
		KLog.info(KLog.KLogFeature.scan, "\u626b\u63cf\u975e\u9009\u62e9\u4e2d\u7ed3\u675f");
	}

	/**
	 * Allows rescanChangedData to run again after waitForTask(true) stopped it; it always returns
	 * false.
	 */
	static boolean clearCancelRequest(BackupEngine engine) {
		engine.cancelRequested2 = false;
		return false;
	}

	/**
	 * Cloud side of engine start: it resets both per-type state maps, opens the HTTP client,
	 * refreshes the login state and starts the task list and refresh jobs when online. Any
	 * exception is swallowed, so the delayed local scan is always scheduled.
	 */
	static void startCloudScan(BackupEngine engine) {
		engine.pendingSteps.clear();
		engine.scanTypeFlags.clear();
		try {
			System.currentTimeMillis();
			engine.cloudEngine.startHttpInit();
			// performSync also records type 1 as 0 in both maps, so getCurrentState and
			// getErrorCount start at type 1.
			engine.performSync();
			if (engine.cloudOnline) {
				engine.submitTertiary(new TaskListLoadJob(engine));
			}
			engine.submitTertiary(new StartupRefreshJob(engine));
			long loadStart = System.currentTimeMillis();
			// Called only to time it; the elapsed milliseconds are stored as the task
			// initialisation time.
			engine.backupSource.getTotalTaskCount();
			int loadTime = (int) (System.currentTimeMillis() - loadStart);
			engine.kinfocReporter.setTaskInitialiseTime(loadTime);
		} catch (Exception e) {
		}
		long delay = BackupSettings.getInstance(engine.context).getInitScanDelay();
		// The delay comes from settings; scanLocalData cancels this timer when it runs, so a scan
		// started earlier by another path drops the pending one.
		engine.scanTimer = new Timer();
		KLog.info(KLog.KLogFeature.alone, "==========set task DelayTime in " + delay);
		engine.scanTimer.schedule(new DelayedLocalScanJob(engine), delay);
	}

	/**
	 * Refreshes the login state, pushes the device flags and checks the avatar; any exception is
	 * dropped so the caller continues.
	 */
	static void restartEngine(BackupEngine engine) {
		try {
			engine.performSync();
			engine.reportFlags();
			engine.refreshUserAvatar();
		} catch (Exception e) {
		}
	}

	/**
	 * Starts an automatic backup: cause 2 (auto), control type 0 (select by the refreshTaskFlags
	 * flags), no mobile-data warning.
	 */
	static int startDefaultTask(BackupEngine engine) {
		return engine.runBackup(2, 0, false);
	}

	static Future<?> postDataTask(BackupEngine engine, Runnable runnable) {
		return engine.submitTask(runnable);
	}

	/**
	 * Records where a pause was offered: the operation is 1 for backup (the default when the extra
	 * is absent) and 2 for restore; the place is 2 only when the trigger extra equals 2, otherwise
	 * 1.
	 */
	static void reportBackupSource(Intent intent) {
		if (intent != null) {
			int operation = intent.getBooleanExtra("backupOrRestory", true) ? 1 : 2;
			int trigger = intent.getIntExtra("autoOrUiBackup", 0) != 2 ? 1 : 2;
			PauseClickInfoc.getInstance().setAppearType((byte) operation);
			PauseClickInfoc.getInstance().setAppearPlace((byte) trigger);
		}
	}

	/**
	 * Marks a type as locally scanned; the value 1 is sticky, so later writes of 0 do not undo it.
	 */
	static void markLocalScanDone(BackupEngine engine, int type) {
		engine.recordStateB(type, 1);
	}

	/**
	 * Rescans only the categories whose bits are set in types, checking cancelRequested2 before
	 * each one, so waitForTask(true) can stop it between categories. A scanner that throws counts
	 * as 0 changes. Example: types 0x41 rescans contacts and pictures and skips the rest.
	 */
	static void rescanChangedData(BackupEngine engine, int types, boolean notify, boolean fullScan) {
		if (engine.cancelRequested2) {
			return;
		}
		KLog.info(KLog.KLogFeature.scan,
				"\u76d1\u63a7\u5230\u6709\u6570\u636e\u53d8\u5316\u5f00\u59cb\u626b\u63cf,\u7c7b\u578b:" + types);
		int contactsChanged = 0;
		// Contacts are passed the full mask and the login state, so they can act on other bits
		// too.
		if ((types & 0x1) == 0x1) {
			try {
				contactsChanged = engine.dataManager.scanContacts(types, engine.cloudOnline, fullScan);
			} catch (Exception e) {
			}
		}
		if (engine.cancelRequested2) {
			return;
		}
		int smsChanged = 0;
		if ((types & 0x2) == 0x2) {
			try {
				smsChanged = engine.contactBackup.scanSmsChanges(fullScan);
			} catch (Exception e) {
			}
		}
		if (engine.cancelRequested2) {
			return;
		}
		int callLogChanged = 0;
		if ((types & 0x4) == 0x4) {
			try {
				callLogChanged = engine.callLogBackup.refreshLocalIds(fullScan);
			} catch (Exception e) {
			}
		}
		if (engine.cancelRequested2) {
			return;
		}
		int pictureChanged = 0;
		// Pictures run for either 0x40 or 0x40000.
		if ((types & 0x40) == 0x40 || (types & 0x40000) == 0x40000) {
			try {
				pictureChanged = engine.appBackup2.scanPictures(types, fullScan);
			} catch (Exception e) {
			}
		}
		if (engine.cancelRequested2) {
			return;
		}
		int bookmarkChanged = 0;
		if ((types & 0x400) == 0x400) {
			try {
				bookmarkChanged = engine.audioScanner.scanBookmarks(types, fullScan);
			} catch (Exception e) {
			}
		}
		if (engine.cancelRequested2) {
			return;
		}
		int alarmChanged = 0;
		// Calendar events run for either 0x4000 or 0x8000.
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
				alarmBackupChanged = engine.calendarBackup.scanAlarms(types, fullScan);
			} catch (Exception e) {
			}
		}
		if (engine.cancelRequested2) {
			return;
		}
		int dictionaryChanged = 0;
		if ((types & 0x100) == 0x100) {
			try {
				dictionaryChanged = engine.bookmarkBackup.scan(types, engine.cloudOnline, fullScan);
			} catch (Exception e) {
			}
		}
		if (engine.cancelRequested2) {
			return;
		}
		int appDownloadChanged = 0;
		// This bit is counted as one change without running any scanner, so it alone can trigger
		// the client notice.
		if ((types & 0x80000) == 0x80000) {
			appDownloadChanged = 1;
		}
		if (engine.cancelRequested2) {
			return;
		}
		int musicChanged = 0;
		if ((types & 0x200000) == 0x200000) {
			try {
				musicChanged = engine.appRestorer.scanMusic(types, fullScan);
			} catch (Exception e) {
			}
		}
		if (engine.cancelRequested2) {
			return;
		}
		// Videos are rescanned, but their result is not part of changedTotal.
		if ((types & 0x2000000) == 0x2000000) {
			try {
				engine.deviceInfoStore.scanVideos(types);
			} catch (Exception e) {
			}
		}
		// When online, stop() (scan changed) is sent whenever notify is set, even if nothing changed.
		// Per-client onDataChanged is sent only when the summed count is positive. A failing
		// remote client is logged and the loop moves on to the next one.
		if (notify) {
			// Example: notify set, online, contacts changed 2 and SMS 0: stop() is sent, then each
			// registered callback receives onDataChanged with the original mask.
			if (engine.remoteCallback != null && engine.cloudOnline) {
				try {
					engine.remoteCallback.stop();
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

	/**
	 * Plans cloud scans with the given list for the jobs of disabled types; a null list submits
	 * every job at once.
	 */
	static void postTaskList(BackupEngine engine, List<Runnable> tasks) {
		engine.planTasks(tasks);
	}

	static void runTaskList(BackupEngine engine, List<Runnable> tasks) {
		engine.submitBatch(tasks);
	}

	static void markCloudScanDone(BackupEngine engine, int type) {
		engine.recordState(type, 1);
	}

	static void addCloudTasks(BackupEngine engine, List<Runnable> tasks) {
		engine.restartSync(tasks);
	}

	/**
	 * Sets up the per-group pools and their future lists; executor2 and the context are
	 * initialised in the field declarations. The handler is kept for UI-side use, while the
	 * engine's own handler is taken from the application.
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
		this.uiHandler = handler;

	}

	/**
	 * Builds a type mask for the automatic backup from the per-type settings masks, skips the run
	 * on a low battery, then sets the per-type auto flags and queues AutoBackupJob. No flag is
	 * computed when the network is down, so nothing is queued then.
	 */
	public final void refreshTaskFlags() {
		int taskFlags = 0;

		if (NetworkUtils.isNetworkAvailable(context)) {
			int contactsMask = BackupSettings.getInstance(context).getContactsBackupMask();
			int smsMask = BackupSettings.getInstance(context).getSmsBackupMask();
			int callLogMask = BackupSettings.getInstance(context).getCalllogBackupMask();
			int calendarMask = BackupSettings.getInstance(context).getCalendarBackupMask();
			int alarmMask = BackupSettings.getInstance(context).getAlarmBackupMask();
			int bookmarkMask = BackupSettings.getInstance(context).getBookmarkBackupMask();
			int pictureMask = BackupSettings.getInstance(context).getPictureBackupMask();
			int dictMask = BackupSettings.getInstance(context).getDictBackupMask();
			int appsMask = BackupSettings.getInstance(context).getAppsBackupMask();
			int musicMask = BackupSettings.getInstance(context).getMusicBackupMask();

			// bit 31 marks types backed up on any network, bit 30 those backed up on Wi-Fi only
			if ((Integer.MIN_VALUE & contactsMask) != 0 && (contactsMask & 1) != 0) {
				// Example: contactsMask 0x80000001 sets bit 1 on any network; 0x40000001 only adds
				// it through forcedFlags on Wi-Fi.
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

			// Built from bit 30 of each mask and added only when Wi-Fi is connected; the apps bit
			// 512<<10 appears only here, so it can be set only on Wi-Fi.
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
		// A zero mask means nothing is due, and the existing auto flags stay as they were.
		if (taskFlags != 0) {

			try {
				// Skips the run when the status query returns 1 and the battery is below 10%; a
				// remote error is logged and the run goes on.
				if (backupState.queryStatus() == 1
						&& BatteryUtils.getBatteryLevel(KBackupApplication.mContext) < 0.1F) {
					return;
				}
			} catch (RemoteException e) {
				e.printStackTrace();
			}

			// Every auto flag is cleared before setting, so a type dropped from the mask is not
			// backed up by a stale flag.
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

			// Queued on mainPool, so it runs after any job already waiting there.
			submitTracked(new AutoBackupJob(this));
		}
	}

	/**
	 * Same as submitTask, but the future is kept in pendingTasksA instead of futures.
	 */
	private Future<?> submitTracked(Runnable r) {
		Future<?> fu = mainPool.submit(r);
		synchronized (this) {
			pendingTasksA.add(fu);
		}
		return fu;
	}

	/**
	 * Re-downloads the avatar when a face URL exists and the stored path is either the default
	 * avatar or a file that is missing. Example: URL set, path points to a deleted file, so
	 * saveUserFace runs.
	 */
	final void refreshUserAvatar() {
		boolean shouldUpdate = false;
		UserInfo userInfo = UserInfo.getInstance(context);
		if (!TextUtils.isEmpty(userInfo.getUserFace())) {
			String avatarPath = userInfo.getUserFacePath();
			if (UserInfo.isDefaultAvatar(avatarPath) || !UserInfo.isDefaultAvatar(avatarPath)
					&& !FileUtils2.exists2(avatarPath)) {
				shouldUpdate = true;
			}
		}

		KLog.info(KLog.KLogFeature.userother, "updateUserAvatar() shouldUpdate : " + shouldUpdate);
		if (shouldUpdate) {
			saveUserFace();
		}
	}

	/**
	 * Called on network or power changes with isPaused telling backupSource which kind of run to
	 * check; networkType 1 is the only type that resumes.
	 */
	private void onNetworkChanged(boolean isNetworkAvailable, int networkType, boolean isPaused) {

		boolean bStart = backupSource.isRunning(isPaused);
		KLog.debug(KLog.KLogFeature.alone, "状态变化触发任务状态修改," + "网络是否通畅:" + isNetworkAvailable + ",当前网络类型:" + networkType);
		// resume the tasks once Wi-Fi is connected and nothing else is running
		if ((isNetworkAvailable && networkType == 1) && !isBackingUp && !isRunning && bStart) {
			// The network notice is cleared first, then the resume job is queued on mainPool
			// behind any work there.
			BackupNotifier.cancelNotification(10);
			submitTask(new WifiResumeJob(this));
		}
	}

	/**
	 * Refreshes the login state when offline, or once more than 8 hours (28,800,000 ms) have
	 * passed since the last check; for example a check 9 hours ago (32,400,000 ms) triggers one.
	 * It then starts the subscription check if needed and seeds type 1 in both state maps.
	 */
	final void performSync() {

		final long startTime = System.currentTimeMillis();
		long refreshT = BackupSettings.getInstance(context).getPreCheckUserTime();
		if (!cloudOnline || (startTime - refreshT) > 28800000L) { // 8小时更新一次
			BackupSettings.getInstance(context).setPreCheckUserTime(startTime);
			updateCloudOnline();
			cloudEngine.clearExpiredToken();
		}

		if (cloudOnline && !testMode && !UserInfo.getInstance(context).isGoogleWalletSubChecked()) {
			// Runs on its own thread, not a pool, so it does not wait behind queued engine jobs.
			new Thread(new FlagRefreshTask(this)).start();
		}

		// Seeds type 1 as not yet done; recordState leaves it at 1 if it already reached 1.
		recordState(1, 0);
		recordStateB(1, 0);

		long duration = System.currentTimeMillis() - startTime;
		statsReporter.recordDuration(duration);
		if (!cloudOnline) {
			return;
		}
	}

	/**
	 * The login status is refreshed through the transfer engine and converted to the online flag.
	 */
	final void updateCloudOnline() {
		cloudOnline = CloudTransferEngine.isLoggedIn(cloudEngine.refreshLoginStatus());
	}

	/**
	 * Waits for every job submitted through submitSecondary so far.
	 */
	final void drainTasksC() {
		awaitFutures(docFutures);
	}

	/**
	 * The list is swapped out under the engine's monitor so submitters can keep adding while this
	 * thread waits. Jobs added after the swap are not waited on. Each future is awaited from the
	 * end, and task exceptions are ignored.
	 */
	private void awaitFutures(List<Future<?>> tmpTasks) {
		List<Future<?>> swapTasks = new ArrayList<Future<?>>();

		synchronized (this) {
			swapTasks.addAll(tmpTasks);
			tmpTasks.clear();
		}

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

	/**
	 * Starts a cloud comparison round: isUserInfoUpdating is cleared so the client can be told
	 * again, the login state is refreshed, a checkup report job goes to docExecutor, and the plan
	 * is built with the given deferral list.
	 */
	private void restartSync(List<Runnable> errors) {

		isUserInfoUpdating = false;
		performSync();
		submitTertiary(new CheckupReportJob(this));
		planTasks(errors);
	}

	/**
	 * Queues a refresh job on mainPool; saveState does the same, but throttled.
	 */
	public final void scheduleRefresh() {
		submitTask(new EngineRefreshJob(this));
	}

	/**
	 * Runs the automatic update of the backed-up data on the main pool.
	 */
	public final void startAutoUpdate() {
		submitTask(new AutoUpdateJob(this));
	}

	/**
	 * Starts the periodic update of the cloud parameters again (the core service calls it when a
	 * client binds); the first check runs at once and fetches only when 12 h have passed.
	 */
	public final void startCloudUpdate() {
		configManager.start2(handler, context, updateCallback);
	}

	/**
	 * Stops the periodic update of the cloud parameters that start5 began.
	 */
	public final void stopCloudUpdate() {
		configManager.stop();
	}

	/**
	 * Reports which categories the last scan found changed, after the caller set the source.
	 */
	final void reportCheckup() {
		// The counters are -1 after planTasks resets them, so only values set above 0 later mark a
		// category; the report is sent even when none is marked.
		CheckupKeysStat stat = CheckupKeysStat.getInstance();
		if (photoScanCount > 0) {
			stat.markContacts();
		}
		if (pendingCount > 0) {
			stat.markSms();
		}
		if (audioScanCount > 0) {
			stat.markCallLog();
		}
		if (appScanCount > 0) {
			stat.markAlarm();
		}
		if (contactScanCount > 0) {
			stat.markBookmark();
		}
		if (callStatus > 0) {
			stat.markDict();
		}
		stat.report();
	}

	/**
	 * Compares each category with the cloud and starts a cloud scan job for each type that
	 * differs; matching types are recorded as done and their cloud value is stored. errors, when
	 * non-null, collects the jobs of disabled types for later, and the final video job always goes
	 * there when a list is given.
	 */
	private void planTasks(final List<Runnable> errors) {

		// Tested before the lock, so a second caller while a plan is being built returns at once
		// without planning.
		if (!isCheckingStorage) {
			planLock.lock();
			isCheckingStorage = true;
			isCheckingMedia = false;
			allDone = false;

			// The upgrade flag is cleared here without any other action.
			if (BackupSettings.getInstance(context).isNeedConfigCompatibilityForUpgrade()) {
				BackupSettings.getInstance(context).clearConfigCompatibilityNeed();
			}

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
			int checkResult = cloudEngine.checkUpdates(categories);
			String contactGroupMD5 = null;

			// A failed check leaves every dirty flag false, so all types are recorded as done, and
			// isCheckingMedia makes isIdle report true.
			if (checkResult != 0) {

				isCheckingMedia = true;
			} else {
				// compare every category with the cloud state
				for (BackupCategory category : categories) {
					// Each branch asks the category's component whether the cloud item counts show
					// work; when they do not, the category's value is stored in two cloud engine
					// fields.
					List<LabeledCount> dirtyCounts = category.getItems();
					if (category.getName().equals(BackupCategory.CONTACT_MODULE)) {
						contactDirty = dataManager.confirmUploaded(dirtyCounts);
						if (!contactDirty) {
							cloudEngine.setTokenStamp(category.getValue());
							cloudEngine.setSdkUpdate(category.getValue());
							// Only a clean contacts category sets this; the group value is then
							// stored below, and it is null if no group category came back.
							allCleared = true;
						}
					} else if (category.getName().equals(BackupCategory.CONTACT_GROUP_MODULE)) {
						contactGroupMD5 = category.getValue();
					} else if (category.getName().equals(BackupCategory.SMS_MODULE)) {
						smsDirty = contactBackup.isSmsSynced(dirtyCounts);
						if (!smsDirty) {
							cloudEngine.setPatchStamp(category.getValue());
							cloudEngine.setBuildStamp(category.getValue());
						}
					} else if (category.getName().equals(BackupCategory.MMS_MODULE)) {
						mmsDirty = contactBackup.isMmsSynced(dirtyCounts);
						if (!mmsDirty) {
							cloudEngine.setRemoteVersion(category.getValue());
							cloudEngine.setAppVersion(category.getValue());
						}
					} else if (category.getName().equals(BackupCategory.CALLLOG_MODULE)) {
						callDirty = callLogBackup.confirmItems(dirtyCounts);
						if (!callDirty) {
							cloudEngine.setLatestStamp(category.getValue());
							cloudEngine.setUpdateVersion(category.getValue());
						}
					} else if (category.getName().equals(BackupCategory.CLOCK_MODULE)) {
						alarmDirty = calendarBackup.checkBackupState(dirtyCounts);
						if (!alarmDirty) {
							cloudEngine.setRemoteStamp(category.getValue());
							cloudEngine.setHashVersion(category.getValue());
						}
					} else if (category.getName().equals(BackupCategory.BOOKMARK_MODULE)) {
						bookmarkDirty = audioScanner.verifyItems(dirtyCounts);
						if (!bookmarkDirty) {
							cloudEngine.setDataStamp(category.getValue());
							cloudEngine.setSdkStamp(category.getValue());
						}
					} else if (category.getName().equals(BackupCategory.EVENT_MODULE)) {
						eventDirty = appBackup.hasChanged(dirtyCounts);
						if (!eventDirty) {
							cloudEngine.setBuildVersion(category.getValue());
							cloudEngine.setSdkVersion(category.getValue());
						}
					} else if (category.getName().equals(BackupCategory.AUDIO_MODULE)) {
						musicDirty = appRestorer.verifyItems(dirtyCounts);
						if (!musicDirty) {
							cloudEngine.setVersionStamp(category.getValue());
							cloudEngine.setVersionCode(category.getValue());
						}
					} else if (category.getName().equals(BackupCategory.PHOTO_MODULE)) {
						photoDirty = appBackup2.confirmCloudDeletes(dirtyCounts);
						if (!photoDirty) {
							cloudEngine.setTokenVersion(category.getValue());
							cloudEngine.setPatchVersion(category.getValue());
						}
					} else if (category.getName().equals(BackupCategory.DICTIONARY_MODULE)) {
						dictDirty = bookmarkBackup.verifyWords(dirtyCounts);
						if (!dictDirty) {
							cloudEngine.setUpgradeVersion(category.getValue());
							cloudEngine.setAppStamp(category.getValue());
						}
					}
				}
			}

			if (allCleared) {
				cloudEngine.setLatestVersion(contactGroupMD5);
				cloudEngine.setUpgradeStamp(contactGroupMD5);
			}

			// disable all switches
			int[] scanningTypes = BackupTypes.allTypeIds;
			// Writes 0 for every type, but recordState keeps types that already reached 1, so this
			// only adds missing entries.
			for (int type : scanningTypes) {
				recordState(type, 0);
			}

			// changed types are scanned now, or deferred when their switch is off
			if (contactDirty) {
				// A dirty type's job is deferred only when its switch is off and a list was given;
				// otherwise it starts now on audioExecutor. A clean type is recorded as done.
				Runnable contactTask = new CloudContactsScanJob(this);
				if (!BackupSwitches.isSwitchEnabled(1) && errors != null) {
					errors.add(contactTask);
				} else {
					submitSecondary(contactTask);
				}
			} else {
				recordState(1, 1);
			}

			// Messages count as dirty when either SMS or MMS differs, and both share one job.
			if (!smsDirty && !mmsDirty) {
				recordState(2, 1);
			} else {
				Runnable smsTask = new CloudSmsScanJob(this);
				if (!BackupSwitches.isSwitchEnabled(2) && errors != null) {
					errors.add(smsTask);
				} else {
					submitSecondary(smsTask);
				}
			}

			if (callDirty) {
				Runnable callTask = new CloudCallLogScanJob(this);
				if (!BackupSwitches.isSwitchEnabled(3) && errors != null) {
					errors.add(callTask);
				} else {
					submitSecondary(callTask);
				}
			} else {
				recordState(3, 1);
			}

			if (eventDirty) {
				Runnable eventTask = new CloudCalendarScanJob(this);
				if (!BackupSwitches.isSwitchEnabled(4) && errors != null) {
					errors.add(eventTask);
				} else {
					submitSecondary(eventTask);
				}
			} else {
				recordState(4, 1);
			}

			if (alarmDirty) {
				Runnable clockTask = new CloudAlarmScanJob(this);
				if (!BackupSwitches.isSwitchEnabled(9) && errors != null) {
					errors.add(clockTask);
				} else {
					submitSecondary(clockTask);
				}
			} else {
				recordState(9, 1);
			}

			if (bookmarkDirty) {
				Runnable bookmarkTask = new CloudBookmarkScanJob(this);
				if (!BackupSwitches.isSwitchEnabled(10) && errors != null) {
					errors.add(bookmarkTask);
				} else {
					submitSecondary(bookmarkTask);
				}
			} else {
				recordState(10, 1);
			}

			if (dictDirty) {
				Runnable dictionaryTask = new CloudDictionaryScanJob(this);
				if (!BackupSwitches.isSwitchEnabled(7) && errors != null) {
					errors.add(dictionaryTask);
				} else {
					submitSecondary(dictionaryTask);
				}
			} else {
				recordState(7, 1);
			}

			if (photoDirty) {
				Runnable photoTask = new CloudPictureScanJob(this);
				if (!BackupSwitches.isSwitchEnabled(12) && errors != null) {
					errors.add(photoTask);
				} else {
					submitSecondary(photoTask);
				}
			} else {
				recordState(12, 1);
			}

			if (musicDirty) {
				Runnable audioTask = new CloudMusicScanJob(this);
				if (!BackupSwitches.isSwitchEnabled(14) && errors != null) {
					errors.add(audioTask);
				} else {
					submitSecondary(audioTask);
				}
			} else {
				recordState(14, 1);
			}

			// The video job is submitted at once only when there is no deferral list; with a list
			// it is always deferred, whatever the switches.
			Runnable finishTask = new CloudVideoScanJob(this);
			if (errors == null) {
				submitSecondary(finishTask);
			} else {
				errors.add(finishTask);
			}

			// Waits for every job on audioExecutor, including the ones started above, before
			// releasing the plan.
			drainTasksC();
			isCheckingStorage = false;
			planLock.unlock();
		}
	}

	/**
	 * True while the cloud scan sequence has not finished; runBackup, doRestore, countByType and
	 * startVideoBackup then return 1024. Each call runs getCurrentState and its side effects.
	 */
	private boolean isRunnable() {
		return getCurrentState() != -3;
	}

	/**
	 * Returns false only when the scan sequence is done and all ten counters are exactly 0, and
	 * returns true while a failed update check is pending. planTasks leaves the counters at -1, so
	 * the false result needs all of them set back to 0.
	 */
	public final boolean isIdle() {
		planLock.lock();
		if (isCheckingMedia) {
			planLock.unlock();
		} else {
			planLock.unlock();
			// Waits for the batch jobs on contactsPool so their counters are final before they are
			// compared.
			drainTasksB();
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
	 * Submits under the engine monitor so awaitFutures, which swaps the same list under that
	 * monitor, never sees a half-added future.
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
	 * Jobs run on audioExecutor, and their futures go to docFutures for drainTasksC.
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
		// Example: after recordState(3, 1), recordState(3, 0) leaves 1; only clear() in
		// startCloudScan or resetState2 resets it.
		if (pendingSteps.indexOfKey(type) >= 0 && pendingSteps.get(type) == 1) {
			stateLock.unlock();
		} else {
			pendingSteps.put(type, state);
			stateLock.unlock();
		}
	}

	/**
	 * Same sticky rule as recordState, applied to the local scan map.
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

	@Override
	public final void loadState() throws RemoteException {
		submitTask(new EngineStartupJob(this));
	}

	/**
	 * Queues a download of the cloud contact photos when the queue is non-empty; an empty or null
	 * queue leaves concurrency and batchFuture unchanged.
	 */
	public final void startBatchTransfer() {

		List pendingItems = dataManager.getCloudPhotoQueue();

		if (pendingItems != null && pendingItems.size() > 0) {
			fileListLock.lock();
			concurrencyLevel = 2;
			fileListLock.unlock();
			batchFuture = submitTask(new ContactPhotoDownloadJob(this, pendingItems));
		}

	}

	/**
	 * Jobs run on docExecutor, and their futures go to appFutures.
	 */
	private Future<?> submitTertiary(Runnable r) {
		Future<?> fu = docExecutor.submit(r);
		synchronized (this) {
			appFutures.add(fu);
		}
		return fu;
	}

	/**
	 * Returns the first enabled type still missing from pendingSteps, or -3 once all are in.
	 * Finishing latches allDone and sends the count report once.
	 */
	@Override
	public final int getCurrentState() {

		if (allDone) {
			// After the scan, when at most three contacts are pending backup or deletion and some
			// are backed up, the client gets stopById(1) once per round.
			if (!isUserInfoUpdating && (dataManager.countPendingBackup() + dataManager.countDeleted()) <= 3
					&& dataManager.getBackupCount() > 0) {
				try {
					if (remoteCallback != null) {
						remoteCallback.stopById(1);
						isUserInfoUpdating = true;
					}
				} catch (RemoteException e) {
				}
			}
			return -3;
		}

		// contacts stay current until their state is 1, then the first enabled type not yet recorded
		if (BackupSwitches.isSwitchEnabled(1) && (pendingSteps.indexOfKey(1) < 0 || pendingSteps.get(1) != 1)) {
			// Example: switch 1 on with pendingSteps {1:0} returns 1; with {1:1} and switch 2 on
			// but no entry for it, the result is 2.
			return 1;
		}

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

		// Type 15 has no switch check, so it must always be recorded before the sequence can end.
		if (pendingSteps.indexOfKey(15) < 0) {
			return 15;
		}

		allDone = true;

		// The four totals are summed and added as the "other" count before the report is sent.
		int totalItems = bookmarkBackup.getPendingBackupCount() + audioScanner.getRestoreTotal() + calendarBackup.getLocalPendingCount()
				+ appBackup.getItemCount();
		kinfocReporter.addOtherCount(totalItems);
		kinfocReporter.report();

		return -3;
	}

    // Returns the next enabled data type whose scan result is still missing, or -3 once all are in.
    @Override
    public final int getErrorCount() throws RemoteException {
        // Once set, the latch keeps returning -3 until a login or start5 clears it.
        if (finished) {
            return -3;
        }

        // type 1 only counts as done once its recorded result is 1
        if (BackupSwitches.isSwitchEnabled(1)
                && (scanTypeFlags.indexOfKey(1) < 0 || scanTypeFlags.get(1) != 1)) {
            return 1;
        }

        if (BackupSwitches.isSwitchEnabled(2) && scanTypeFlags.indexOfKey(2) < 0) {
            return 2;
        }

        if (BackupSwitches.isSwitchEnabled(3) && scanTypeFlags.indexOfKey(3) < 0) {
            return 3;
        }

        if (BackupSwitches.isSwitchEnabled(4) && scanTypeFlags.indexOfKey(4) < 0) {
            return 4;
        }

        if (BackupSwitches.isSwitchEnabled(9) && scanTypeFlags.indexOfKey(9) < 0) {
            return 9;
        }

        if (BackupSwitches.isSwitchEnabled(10) && scanTypeFlags.indexOfKey(10) < 0) {
            return 10;
        }

        if (BackupSwitches.isSwitchEnabled(7) && scanTypeFlags.indexOfKey(7) < 0) {
            return 7;
        }

        if (BackupSwitches.isSwitchEnabled(13) && scanTypeFlags.indexOfKey(13) < 0) {
            return 13;
        }

        if (BackupSwitches.isSwitchEnabled(12) && scanTypeFlags.indexOfKey(12) < 0) {
            return 12;
        }

        if (BackupSwitches.isSwitchEnabled(14) && scanTypeFlags.indexOfKey(14) < 0) {
            return 14;
        }

        if (scanTypeFlags.indexOfKey(15) < 0) {
            return 15;
        }
        // Latched before the report, so the failure counts are sent once per round.
        finished = true;
        int failCount = bookmarkBackup.getPendingDeleteCount() + audioScanner.getBackupFailCount()
                + calendarBackup.getCloudPendingCount() + appBackup.getLocalCount();
        kinfocReporter.addOtherCount(failCount);
        kinfocReporter.report();
        return -3;
    }

    /**
     * Returns 0 before any cloud state exists, 2 when online, 3 when offline but the user manager
     * reports a login, and 1 otherwise.
     */
    @Override
    public final int getTotalCount() {
        if (pendingSteps.size() == 0) {
            return 0;
        }
        if (!cloudOnline) {
            if (userManager.isLoggedIn()) {
                return 3;
            } else {
                return 1;
            }
        } else {
            return 2;
        }
    }

    @Override
    public final void saveState() throws RemoteException {
        long now = System.currentTimeMillis();
        if (now - lastRefreshTime > 60000) {
            submitTask(new EngineRefreshJob(this));
        }
        lastRefreshTime = now;
    }

    /**
     * The device data is refreshed, and the client receives the whole state only when bit 4 is
     * set.
     */
    final void reportFlags() {
        int stateB = cloudEngine.refreshDeviceData();
        if ((stateB & 4) == 4) {
            if (remoteCallback != null) {
                try {
                    remoteCallback.setStateB(stateB);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Queues a rescan job on mainPool and keeps its future for waitForTask; a rejected submission
     * is ignored and leaves the previous future in place.
     */
    private void scheduleTask(int reason, boolean delayed, boolean entryPoint) {
        try {
            currentFuture = submitTask(new DataChangeRescanJob(this, reason, delayed, entryPoint));
        } catch (Exception e) {
        }
    }

    /**
     * With true, cancelRequested2 is set first so a running rescan stops between categories; in
     * both cases the call blocks until the job ends. The future is cleared only when get() returns
     * normally.
     */
    private void waitForTask(boolean waitForCompletion) {
        if (currentFuture != null) {
            if (waitForCompletion) {
                cancelRequested2 = true;
            }
            try {
                if (!currentFuture.isDone()) {
                    currentFuture.get();
                }
                currentFuture = null;
            } catch (Exception e) {
            }
        }
    }

    /**
     * The future is added under the engine monitor to match the swap in awaitFutures.
     */
    private Future<?> submitTask(Runnable runnable) {
        Future<?> future = mainPool.submit(runnable);
        synchronized (this) {
            futures.add(future);
        }
        return future;
    }

    /**
     * Wires the engine: the callback and user manager first, then the binder stubs, the task
     * manager and dispatcher linked to each other, and every category component from the service
     * locator. Then receivers, the startup job, the notifier callback under key 1 and the cloud
     * parameter updates.
     */
    public final void start5(UpdateCallback updateCallback) {
        this.updateCallback = updateCallback;
        userManager = EngineServiceLocator.getInstance().getUserManager();

        scanListener = new CloudServiceImpl();
        backupState = new EngineServiceStub(context, uiHandler);
        restoreScheduler = new RecordListStub(context);
        listener = new BackupDataStub();
        backupSource = new TaskManager2(context, this);

        EngineServiceLocator management = EngineServiceLocator.getInstance();
        queryTask = management.getConfigManager();
        taskQueue = management.getTaskScheduler();
        // The dispatcher and the task manager are registered with each other, so task state
        // changes reach the dispatcher and back.
        taskQueue.setObserver(backupSource);
        backupSource.setListener(taskQueue);
        cloudTask = management.getNetworkClient();
        cloudEngine = management.getTransferEngine();
        taskQueue = management.getTaskScheduler();
        dataManager = management.getSyncRecordDao();
        contactsReader = management.getSessionStore();
        configStore = ContactsClassifier.getInstance();
        contactBackup = management.getFileDao();
        callLogBackup = management.getPhotoDao();
        calendarBackup = management.getFileStateDao();
        appBackup = management.getContactDao();
        audioScanner = management.getLogDao();
        appBackup2 = management.getRestoreManager();
        bookmarkBackup = management.getSettingsDao();
        appScanner = management.getStorageHelper();
        contactSyncer = management.getHistoryDao();
        appRestorer = management.getSyncService();
        deviceInfoStore = management.getShareManager();
        dataStore = management.getTicketStore();
        batchReporter = management.getMediaDao();

        DirtyFileTracker.getInstance().init(context);

        // Both scan latches are cleared so the new engine reports scan progress again.
        allDone = false;
        finished = false;
        NetWorkBroadcastReceiver.addListener(this);
        IntentFilter netChangeReceiverIntFilter = new IntentFilter();
        netChangeReceiverIntFilter.addAction(ACTION_WIFI_GONO);
        netChangeReceiverIntFilter.addAction(ACTION_NOW_GONO);
        context.registerReceiver(changeReceiver, netChangeReceiverIntFilter);
        BatteryBroadcastReceiver.addListener(this);

        SlimReceiver.setCallback(new SlimFinishedForwarder(this));
        
        // Queued on mainPool like submitTask but without taking the monitor.
        Future<?> future = mainPool.submit(new EngineStartupJob(this));
        futures.add(future);

        try {
            // The notifier takes key 1 in remoteCallbacks, so rescans also reach it.
            queryByFilter(1, new BackupNotifier(context, this, listener));
        } catch (RemoteException e1) {
            e1.printStackTrace();
        }

        KLog.info(KLogFeature.alone, "系统版本:" + android.os.Build.VERSION.RELEASE);
        KLog.info(KLogFeature.alone, "手机型号:" + android.os.Build.MODEL);
        KLog.info(KLogFeature.alone, "ROM信息:" + android.os.Build.DISPLAY);
        String versionName = ChannelUtils.getVersionName(context);
        KLog.info(KLogFeature.alone, "当前APP版本:" + versionName);

        configManager.start2(handler, context, updateCallback);

        // The SDK event flag is cleared before the clean-up job is queued, so the job is queued
        // once per raised flag.
        if (BackupSettings.getInstance(context).isSdkEvent()) {
            BackupSettings.getInstance(context).clearSdkEvent();
            Future<?> genclean = mainPool.submit(new ConversationCleanupJob(this));
            futures.add(genclean);
        }

        BmKInfoc_Calling_Actions.register(context);

        isFirstScan = true;
    }

    /**
     * Shuts the engine down in order: cancel running work, detach observers and receivers, cancel
     * the delayed scan, stop and wait for five of the pools, then drop component references and
     * reset the service locator.
     */
    public final void stop() {

        isFirstScan = false;
        // pauseAll comes first so stages still running see cancelRequested before their pools are
        // interrupted.
        pauseAll();
        unregisterObservers();
        if (changeReceiver != null) {
            context.unregisterReceiver(changeReceiver);
            NetWorkBroadcastReceiver.removeListener(this);
        }
        BatteryBroadcastReceiver.removeListener(this);

        SlimReceiver.clearCallback();
        
        if (scanTimer != null) {
            scanTimer.cancel();
            scanTimer = null;
        }
        try {
            // shutdownNow interrupts workers and awaitTermination then waits without a real limit
            // for each pool to end.
            mainPool.shutdownNow();
            mainPool.awaitTermination(Long.MAX_VALUE, TimeUnit.DAYS);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        try {
            contactsPool.shutdownNow();
            contactsPool.awaitTermination(Long.MAX_VALUE, TimeUnit.DAYS);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        try {
            audioExecutor.shutdownNow();
            audioExecutor.awaitTermination(Long.MAX_VALUE, TimeUnit.DAYS);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        try {
            docExecutor.shutdownNow();
            docExecutor.awaitTermination(Long.MAX_VALUE, TimeUnit.DAYS);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        try {
            appExecutor.shutdownNow();
            appExecutor.awaitTermination(Long.MAX_VALUE, TimeUnit.DAYS);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        DirtyFileTracker.getInstance().shutdown();

        dataManager = null;
        contactBackup = null;
        callLogBackup = null;
        audioScanner = null;
        contactsObserver = null;
        callLogObserver = null;
        restoreConfig = null;
        scanListener = null;
        backupState = null;
        restoreScheduler = null;
        listener = null;
        contactSyncer = null;

        backupSource.getRunningCount();
        configManager.stop();

        EngineServiceLocator.getInstance().reset();

        BmKInfoc_Calling_Actions.unregister(context);
    }

    /**
     * Creates each observer only if missing, points them all at this engine, lets several of them
     * load their baseline before registering, and registers each on its URI with descendant
     * notifications on. The calendar observer is registered only when calendarBackup has an active
     * URI.
     */
    final void registerObservers() {
        if (contactsObserver == null) {
            contactsObserver = new ContactsObserver(context, handler);
        }
        if (restoreConfig == null) {
            restoreConfig = new SmsObserver(context, handler);
        }
        if (callLogObserver == null) {
            callLogObserver = new CallLogObserver(context, handler);
        }
        if (contactCache == null) {
            contactCache = new PictureObserver(context, handler);
            // The picture observer is also handed to the picture component when it is first made.
            if (appBackup2 != null) {
                appBackup2.setMediaObserver(contactCache);
            }
        }
        if (audioObserver == null) {
            audioObserver = new ContactObserver(context, handler);
        }
        if (callLogCache == null) {
            callLogCache = new MediaObserver(context, handler);
        }
        if (calendarCache == null) {
            calendarCache = new SyncTriggerObserver(context, handler);
        }
        if (bookmarkCache == null) {
            bookmarkCache = new BookmarkObserver(context, handler);
        }
        if (dictionaryObserver == null) {
            dictionaryObserver = new CallLogObserver2(context, handler);
        }
        if (fileCache == null) {
            fileCache = new MusicObserver(context, handler);
        }
        if (mediaVideoObserver == null) {
            mediaVideoObserver = new VideoContentObserver(context, handler);
        }
        // Set before registering, so scanLocalData will not call this method again.
        isCancelled = true;
        try {
            contactsObserver.setListener(this);
            callLogObserver.setListener(this);
            restoreConfig.setListener(this);
            contactCache.setListener(this);
            audioObserver.setListener(this);
            callLogCache.setListener(this);
            calendarCache.setListener(this);
            bookmarkCache.setListener(this);
            dictionaryObserver.setListener(this);
            fileCache.setListener(this);
            mediaVideoObserver.setEngine(this);
        } catch (Exception e) {
        }
        if (contactsObserver != null) {
            // Each baseline load runs before registration, so the current rows are not reported as
            // changes.
            contactsObserver.queryContacts();
            try {
                context.getContentResolver().registerContentObserver(
                        Uri.parse("content://com.android.contacts/data"), true, contactsObserver);
            } catch (Exception e) {
            }
        }
        if (callLogObserver != null) {
            callLogObserver.loadLastCall();
            try {
                context.getContentResolver().registerContentObserver(
                        Uri.parse("content://call_log/calls"), true, callLogObserver);
            } catch (Exception e) {
            }
        }
        if (restoreConfig != null) {
            restoreConfig.refreshCount();
            try {
                context.getContentResolver().registerContentObserver(Uri.parse("content://sms/"),
                        true, restoreConfig);
                context.getContentResolver().registerContentObserver(Uri.parse("content://mms-sms"),
                        true, restoreConfig);
            } catch (Exception e) {
            }

        }
        if (contactCache != null) {
            context.getContentResolver().registerContentObserver(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true, contactCache);
        }
        if (audioObserver != null && callLogCache != null) {
            context.getContentResolver().registerContentObserver(CalendarsTable.calendarsUri, true,
                    audioObserver);
            context.getContentResolver().registerContentObserver(EventsTable.eventsUri, true,
                    callLogCache);

        }
        if (fileCache != null) {
            context.getContentResolver().registerContentObserver(
                    MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, true, fileCache);
        }
        if (mediaVideoObserver != null) {
            context.getContentResolver().registerContentObserver(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                    true, mediaVideoObserver);
        }
        if (calendarBackup.getActiveUri() != null && calendarCache != null) {
            try {
                context.getContentResolver().registerContentObserver(calendarBackup.getActiveUri(),
                        true, calendarCache);
            } catch (Exception e) {
            }
        }
        if (bookmarkCache != null) {
            bookmarkCache.refresh();
            context.getContentResolver().registerContentObserver(Browser.BOOKMARKS_URI, true,
                    bookmarkCache);
        }
        if (dictionaryObserver != null) {
            context.getContentResolver().registerContentObserver(UserDictionary.Words.CONTENT_URI,
                    true, dictionaryObserver);
        }
        if (appRestorer != null) {
            appRestorer.startObservers();
        }
        if (appBackup2 != null) {
            appBackup2.startSyncTask();
        }

    }

    /**
     * Unregisters the observers but keeps them, so registerObservers reuses the same objects; the
     * music and picture components stop their own watchers too.
     */
    private void unregisterObservers() {
        if (contactsObserver != null) {
            unregisterObserver(contactsObserver);
        }
        if (callLogObserver != null) {
            unregisterObserver(callLogObserver);
        }
        if (restoreConfig != null) {
            unregisterObserver(restoreConfig);
        }
        if (contactCache != null) {
            unregisterObserver(contactCache);
        }
        if (audioObserver != null) {
            unregisterObserver(audioObserver);
        }
        if (callLogCache != null) {
            unregisterObserver(callLogCache);
        }
        if (calendarBackup.getActiveUri() != null && calendarCache != null) {
            unregisterObserver(calendarCache);
        }
        if (bookmarkCache != null) {
            unregisterObserver(bookmarkCache);
        }
        if (dictionaryObserver != null) {
            unregisterObserver(dictionaryObserver);
        }
        if (fileCache != null) {
            unregisterObserver(fileCache);
        }
        if (mediaVideoObserver != null) {
            unregisterObserver(mediaVideoObserver);
        }
        if (appRestorer != null) {
            appRestorer.stopObservers();
        }
        if (appBackup2 != null) {
            appBackup2.stopSyncTask();
        }
    }

    private void unregisterObserver(ContentObserver observer) {
        if (observer != null) {
            context.getContentResolver().unregisterContentObserver(observer);
        }
    }

    /**
     * Manual backup with cause 1 and control type 0; an exception is printed and 0 is returned.
     */
    public final int executeTask(boolean reason) {
        int result = 0;
        try {
            result = runBackup(1, 0, reason);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    // Maps a result code to a status flag; for type 1 some local failures are also reported.
    private static int combineStatus(int code, int type) {
        // Example: combineStatus(-20, 0) gives 4, -16009 gives 0x40, an unknown code such as 32
        // gives 2, and -16006 with type 1 keeps 8 and sets restore result 7. Callers skip the
        // value 32 themselves because of that default.
        int result = 8;
        switch (code) {
            case -16009:
                result = 0x40;
                break;
            case -16006:
                if (type == 1) {
                    RestoreEndReport.getInstance().setRestoreResult((byte) 7);
                }
                break;
            case -16005:
                if (type == 1) {
                    RestoreEndReport.getInstance().setRestoreResult((byte) 6);
                }
                break;
            case -22:
            case -21:
            case -20:
            case -19:
                result = 4;
                break;
            case 0:
                result = 0;
                break;
            default:
                result = 2;
                break;
        }
        return result;
    }

    /**
     * Example: a status of 4 (a stage failed) lets the next stage run, while 8 or 0x40 stops the
     * rest, as does a cancel request.
     */
    private boolean shouldDefer(int state) {
        return cancelRequested || (state & 8) == 8
                || (state & 0x40) == 0x40;
    }

	// Runs each enabled category stage in turn, stopping early once shouldDefer reports so.
	private int runStages(int code) {
		// Stage order is 1, 2, 3, 9, 10, 7, then the pack commit, then 4, 12, 14 and 15. A stage
		// that throws reports its category and adds 4, and shouldDefer is checked again after each
		// stage.
		int status = 0;
		if (!this.shouldDefer(0)) {
			if (this.photoEnabled) {
				long startTime = System.currentTimeMillis();

				try {
					status = combineStatus(this.dataManager.backupContacts(code, this.batchReporter), 0) | 0;
				} catch (Exception e) {
					BackupCategoryReport report = BackupCategoryReport.getInstance(1);
					report.setCategory(1);
					report.setEngineStringOnError(e.getMessage());
					report.reportBackupCategory();
					this.sessionReporter.setBackupFailContacts((byte) 4);
					status = 4;
				}

				long costTime = System.currentTimeMillis() - startTime;
				BackupEndStats.getInstance().setContactsBackupTime(costTime);
				// Phone info is synced after the contacts stage whether it succeeded or not.
				ContactsRestorer.syncPhoneInfo(this.context);
			}

			if (!this.shouldDefer(status)) {
				if (this.contactEnabled) {
					long startTime = System.currentTimeMillis();

					try {
						status |= combineStatus(this.contactBackup.backup(code, this.batchReporter), 0);
					} catch (Exception e) {
						BackupCategoryReport report = BackupCategoryReport.getInstance(2);
						report.setCategory(2);
						report.setEngineStringOnError(e.getMessage());
						report.reportBackupCategory();
						status |= 4;
						this.sessionReporter.setBackupFailSms((byte) 4);
					}

					long costTime = System.currentTimeMillis() - startTime;
					BackupEndStats.getInstance().setSmsBackupTime(costTime);
				}

				if (!this.shouldDefer(status)) {
					if (this.contactsEnabled) {
						try {
							status |= combineStatus(this.callLogBackup.backup(code, this.batchReporter), 0);
						} catch (Exception e) {
							BackupCategoryReport report = BackupCategoryReport.getInstance(3);
							report.setCategory(3);
							report.setEngineStringOnError(e.getMessage());
							report.reportBackupCategory();
							status |= 4;
							this.sessionReporter.setBackupFailCallLog((byte) 4);
						}
					}

					if (!this.shouldDefer(status)) {
						if (this.dbEnabled) {
							try {
								status |= combineStatus(this.calendarBackup.backupAlarms(this.batchReporter), 0);
							} catch (Exception e) {
								BackupCategoryReport report = BackupCategoryReport.getInstance(9);
								report.setCategory(9);
								report.setEngineStringOnError(e.getMessage());
								report.reportBackupCategory();
								status |= 4;
								this.sessionReporter.setBackupFailAlarms((byte) 4);
							}
						}

						if (!this.shouldDefer(status)) {
							if (this.callLogEnabled) {
								try {
									status |= combineStatus(this.audioScanner.backup(this.batchReporter), 0);
								} catch (Exception e) {
									BackupCategoryReport report = BackupCategoryReport.getInstance(10);
									report.setCategory(10);
									report.setEngineStringOnError(e.getMessage());
									report.reportBackupCategory();
									status |= 4;
									this.sessionReporter.setBackupFailBookmark((byte) 4);
								}
							}

							if (!this.shouldDefer(status)) {
								if (this.bookmarkEnabled) {
									try {
										status |= combineStatus(this.bookmarkBackup.backup(this.batchReporter), 0);
									} catch (Exception e) {
										BackupCategoryReport report = BackupCategoryReport.getInstance(7);
										report.setCategory(7);
										report.setEngineStringOnError(e.getMessage());
										report.reportBackupCategory();
										status |= 4;
										this.sessionReporter.setBackupFailDictionary((byte) 4);
									}
								}

								// Reached after the dictionary stage whether or not that stage
								// ran, so the pack commit runs whenever stages up to that point
								// were not deferred.
								if (this.encryptedMode) {
									try {
										status |= combineStatus(this.batchReporter.commit(this.cancelRequested), 0);
									} catch (Exception e) {
										KLog.error(KLog.KLogFeature.backup, "SendInfoToCloudLast 异常信息:" + e.getMessage());
										status |= 4;
									}
								}

								if (!this.shouldDefer(status)) {
									if (this.calendarEnabled) {
										try {
											int result = this.appBackup.backup();
											// 32 is left out of the status; combineStatus would
											// turn it into 2.
											if (result != 32) {
												status |= combineStatus(result, 0);
											}
										} catch (Exception e) {
											BackupCategoryReport report = BackupCategoryReport.getInstance(4);
											report.setCategory(4);
											report.setEngineStringOnError(e.getMessage());
											report.reportBackupCategory();
											status |= 4;
											this.sessionReporter.setBackupFailCalendar((byte) 4);
										}
									}

									if (!this.shouldDefer(status)) {
										if (this.audioEnabled) {
											long startTime = System.currentTimeMillis();

											try {
												this.isTimerActive = true;
												int result = this.appBackup2.backupPictures(code, this.errorCodeCounts);
												this.isTimerActive = false;
												if (result != 32) {
													status |= combineStatus(result, 0);
												}
											} catch (Exception e) {
												status |= 4;
												this.sessionReporter.setBackupFailPicture((byte) 4);
											}

											BackupEndStats.getInstance()
													.setPictureBackupTime(System.currentTimeMillis() - startTime);
										}

										if (!this.shouldDefer(status)) {
											if (this.appEnabled) {
												try {
													Map musicErrors = new HashMap<>();
													int errorCode = this.appRestorer.backupMusic(musicErrors);
													// The map is reported and logged only when it holds
													// a code other than "0"; a map holding only "0" is
													// skipped.
													if (musicErrors.size() > 1 || musicErrors.size() == 1 && !musicErrors.containsKey("0")) {
														MusicBackupStats.getInstance().reportMusicMap(musicErrors);
														KLog.info(KLog.KLogFeature.backup, "===备份音乐错误信息统计开始===");
														for (String err : (Set<String>) musicErrors.keySet()) {
															if (!err.equals("0")) {
																KLog.info(KLog.KLogFeature.backup, "音乐错误信息 错误码:" + err + " 音乐数:" + musicErrors.get(err));
															}
														}
														KLog.info(KLog.KLogFeature.backup, "===备份音乐错误信息统计结束===");
													}

													status |= combineStatus(errorCode, 0);
												} catch (Exception e) {
													status |= 4;
													this.sessionReporter.setBackupFailMusic((byte) 4);
												}
											}

											// Videos run last and only when type 15 has data.
											if (!this.shouldDefer(status) && this.hasCategoryData) {
												status = this.runSpecialStage(code) | status;
											}
										}
									}
								}
							}
						}
					}
				}
			}
		}
		return status;
	}

	/**
	 * Returns 512 without touching videos when a pause was requested; otherwise the video result
	 * goes through combineStatus, with 32 treated as 0 and an exception as 4.
	 */
	private int runSpecialStage(int code) {
		int status = 0;
		if (this.pauseRequested) {
			status = 512;
		} else {
			try {
				new HashMap<>();
				int result = this.deviceInfoStore.backupVideos(code);
				if (result != 32) {
					status = combineStatus(result, 0) | 0;
				}
			} catch (Exception e) {
				status = 4;
			}
		}
		return status;
	}

	// Returns {sum of element 1, sum of element 0} over the per-category stats.
	private long[] collectStats(boolean selected) {
		// Also pushes each category's figures into its component. Type 14 is only counted and type
		// 15 resets VideoManager. Example: type 1 {3, 2048} and type 2 {5, 100} give {2148, 8}.
		long[] result = new long[2];
		long[] stats = this.backupSource.getTaskSizes(selected, 1);
		long sizeSum;
		long countSum;
		if (stats != null && stats[0] > 0L) {
			this.dataManager.setLimits(stats);
			sizeSum = stats[1] + 0L;
			countSum = stats[0] + 0L;
		} else {
			countSum = 0L;
			sizeSum = 0L;
		}

		stats = this.backupSource.getTaskSizes(selected, 2);
		if (stats != null && stats[0] > 0L) {
			this.contactBackup.setSizes(stats);
			sizeSum += stats[1];
			countSum += stats[0];
		}

		stats = this.backupSource.getTaskSizes(selected, 3);
		if (stats != null && stats[0] > 0L) {
			this.callLogBackup.setSizes(stats);
			sizeSum += stats[1];
			countSum += stats[0];
		}

		stats = this.backupSource.getTaskSizes(selected, 12);
		if (stats != null && stats[0] > 0L) {
			this.appBackup2.setSelectedIds(stats);
			sizeSum += stats[1];
			countSum += stats[0];
		}

		stats = this.backupSource.getTaskSizes(selected, 10);
		if (stats != null && stats[0] > 0L) {
			this.audioScanner.setBookmarkIds(stats);
			sizeSum += stats[1];
			countSum += stats[0];
		}

		stats = this.backupSource.getTaskSizes(selected, 4);
		if (stats != null && stats[0] > 0L) {
			this.appBackup.setSizes(stats);
			sizeSum += stats[1];
			countSum += stats[0];
		}

		stats = this.backupSource.getTaskSizes(selected, 9);
		if (stats != null && stats[0] > 0L) {
			this.calendarBackup.setAlarmIds(stats);
			sizeSum += stats[1];
			countSum += stats[0];
		}

		stats = this.backupSource.getTaskSizes(selected, 7);
		if (stats != null && stats[0] > 0L) {
			this.bookmarkBackup.setSizes(stats);
			sizeSum += stats[1];
			countSum += stats[0];
		}

		stats = this.backupSource.getTaskSizes(selected, 14);
		if (stats != null && stats[0] > 0L) {
			sizeSum += stats[1];
			countSum += stats[0];
		}

		stats = this.backupSource.getTaskSizes(selected, 15);
		if (stats != null && stats[0] > 0L) {
			VideoManager.reset();
			sizeSum += stats[1];
			countSum += stats[0];
		}

		result[0] = sizeSum;
		result[1] = countSum;
		return result;
	}

	/**
	 * Same as collectStats but with the figures for all tasks of each type rather than a
	 * selection.
	 */
	private long[] collectTotalStats() {
		long[] result = new long[2];
		long[] stats = this.backupSource.getTaskSizesByType(1);
		long sizeSum;
		long countSum;
		if (stats != null && stats[0] > 0L) {
			this.dataManager.setLimits(stats);
			sizeSum = stats[1] + 0L;
			countSum = stats[0] + 0L;
		} else {
			countSum = 0L;
			sizeSum = 0L;
		}

		stats = this.backupSource.getTaskSizesByType(2);
		if (stats != null && stats[0] > 0L) {
			this.contactBackup.setSizes(stats);
			sizeSum += stats[1];
			countSum += stats[0];
		}

		stats = this.backupSource.getTaskSizesByType(3);
		if (stats != null && stats[0] > 0L) {
			this.callLogBackup.setSizes(stats);
			sizeSum += stats[1];
			countSum += stats[0];
		}

		stats = this.backupSource.getTaskSizesByType(12);
		if (stats != null && stats[0] > 0L) {
			this.appBackup2.setSelectedIds(stats);
			sizeSum += stats[1];
			countSum += stats[0];
		}

		stats = this.backupSource.getTaskSizesByType(10);
		if (stats != null && stats[0] > 0L) {
			this.audioScanner.setBookmarkIds(stats);
			sizeSum += stats[1];
			countSum += stats[0];
		}

		stats = this.backupSource.getTaskSizesByType(4);
		if (stats != null && stats[0] > 0L) {
			this.appBackup.setSizes(stats);
			sizeSum += stats[1];
			countSum += stats[0];
		}

		stats = this.backupSource.getTaskSizesByType(9);
		if (stats != null && stats[0] > 0L) {
			this.calendarBackup.setAlarmIds(stats);
			sizeSum += stats[1];
			countSum += stats[0];
		}

		stats = this.backupSource.getTaskSizesByType(7);
		if (stats != null && stats[0] > 0L) {
			this.bookmarkBackup.setSizes(stats);
			sizeSum += stats[1];
			countSum += stats[0];
		}

		stats = this.backupSource.getTaskSizesByType(14);
		if (stats != null && stats[0] > 0L) {
			sizeSum += stats[1];
			countSum += stats[0];
		}

		stats = this.backupSource.getTaskSizesByType(15);
		if (stats != null && stats[0] > 0L) {
			VideoManager.reset();
			sizeSum += stats[1];
			countSum += stats[0];
		}

		result[0] = sizeSum;
		result[1] = countSum;
		return result;
	}

	/**
	 * Picks the video task names from the selection or from all tasks; with both choices false the
	 * list is null. The video list job runs on executor and awaitTasks waits on it.
	 */
	private void submitRetryTask(boolean useSelection, boolean selected, boolean useAll) {
		String[] items = null;
		if (useSelection) {
			items = this.backupSource.getTaskNames(selected, 15);
		} else if (useAll) {
			items = this.backupSource.getTaskNamesByType(15);
		}

		Future future = this.executor.submit(new VideoBackupListJob(this, items));
		this.cleanupFutures.add(future);
	}

	private void awaitTasks() {
		this.awaitFutures(this.cleanupFutures);
	}

	/**
	 * Clears the cancel and pause flags, the dispatcher's states and the ten per-category flags
	 * before a run chooses them again; the auto flags from refreshTaskFlags are kept.
	 */
	private void resetFlags() {
		this.resumeAll();
		this.taskQueue.clearStates();
		this.photoEnabled = false;
		this.contactEnabled = false;
		this.contactsEnabled = false;
		this.calendarEnabled = false;
		this.dbEnabled = false;
		this.callLogEnabled = false;
		this.audioEnabled = false;
		this.bookmarkEnabled = false;
		this.isBookmarkScanning = false;
		this.appEnabled = false;
		this.hasCategoryData = false;
		this.isCancelled2 = false;
	}

	/**
	 * Not charging selects control type 2; charging selects 1 and may first show a notice with the
	 * video count. The run then goes to backup or restore with cause 1.
	 */
	public final int showChargeNotification(boolean charging, boolean backup, boolean silent) {
		int status;
		if (!charging) {
			status = 2;
		} else {
			long[] configs = this.backupSource.getTaskSizes(charging, 15);
			if (configs != null && configs[0] > 0L) {
				int videoCount = (int) configs[0];
				KLog.debug(KLog.KLogFeature.backup, "showChargePowerNotification : video count " + videoCount);
				BackupSettings settings = BackupSettings.getInstance(KBackupApplication.mContext);
				if (!settings.isAsyncDetailActivity() && !settings.isVideoResultPage()) {
					BackupNotifier.showChargeNotification(videoCount);
				}
			}
			status = 1;
		}

		return backup ? this.runBackup(1, status, silent) : this.doRestore(1, status, silent);
	}

	/**
	 * Returns 0 unless the task manager holds only error items, in which case its finished count
	 * is returned.
	 */
	public final int retryErrorItems() {
		int count;
		if (!this.backupSource.hasOnlyErrorItems()) {
			count = 0;
		} else {
			KLog.debug(KLog.KLogFeature.alone, "retryErrorItems: start to retry.");
			count = this.backupSource.getFinishedCount();
		}
		return count;
	}

	/**
	 * Control type 3 or 4 selects the full per-type sizing in both runBackup and doRestore.
	 */
	public final int notifyPending(boolean stage, boolean backup, boolean password) {
		int status = 3;
		if (!stage) {
			status = 4;
		}
		return backup ? this.runBackup(1, status, password) : this.doRestore(1, status, password);
	}

    /**
     * Backup entry point: cause 1 is manual and 2 is auto; control types 1 and 2 use the task
     * selection (type 1 selected), 3 and 4 use all tasks by type, and 0 uses the auto flags or the
     * switches. The result is a bitmask; 32 means nothing to do, 64 no space, 512 a mobile-data
     * hold and 1024 busy.
     */
    private int runBackup(int cause, int controlType, boolean allowCellularWarning) {
            // Busy while the cloud scan sequence has not finished; nothing is locked or changed
            // yet.
            if (this.isRunnable()) {
                return 1024;
            }
            int resultCode;
            DomainIpHelper.clearDomainIpCache(this.context);
            BackupEndStats mStats = BackupEndStats.getInstance();
            if (BackupSettings.getInstance(this.context).isFirstTimeBackup()) {
                BackupSettings.getInstance(this.context).markFirstTimeBackupDone();
                mStats.markNotFirstTime();
                this.sessionReporter.markNotFirstTime();
            }

            final boolean isOneKeyBackup = (controlType == 1 || controlType == 2);
            final boolean isOnekeyBackup = (controlType == 1);
            final boolean isFullBackup = (controlType == 3 || controlType == 4);
            // Held until the single return at the end, so no other backup, restore or delete runs
            // meanwhile.
            this.lock.lock();
            // Only a 240 result leads to the event being removed at the end of the run.
            final int eventStatus = EventFenceRouter.createEvent(KBackupApplication.mContext,
                    "backupdoing_4AC84DB293DD4737A039F4F8BE7B6B99");
            this.resetFlags();

            currentBackupType = cause;
            this.isBackingUp = true;
            this.busy = true;
            this.finished2 = false;
            this.lastBackupType = cause;

            this.taskQueue.setSilent(false);

            // The cloud pack size is shared by the batch reporter and the two reports.
            final int mobileSize = this.configManager.getPackSize();
            this.batchReporter.setBatchLimit(mobileSize);
            this.batchReporter.reset();
            this.sessionReporter.setCloudSize(mobileSize);
            mStats.setCloudSize(mobileSize);
            this.encryptedMode = this.configManager.isPackModeEnabled();
            if (this.encryptedMode) {
                this.sessionReporter.setIsPackage((byte) 0);
            } else {
                this.sessionReporter.setIsPackage((byte) 1);
            }

            final long currentTimeMillis = System.currentTimeMillis();
            final byte usedMobilePolicy = NetworkUtils.getNetworkType(this.context);
            // The start time in milliseconds becomes the backup key for four reports so their
            // records can be joined.
            this.sessionReporter.setBackupKey("" + currentTimeMillis);
            PackageUploadInfoc.getInstance().setBackupKey("" + currentTimeMillis);
            BackupCategoryReport.getDefaultInstance().setBackupKey("" + currentTimeMillis);
            mStats.setBackupKey("" + currentTimeMillis);
            PictureErrorReport.getInstance().markError();

            // 统计各分类待备份的总大小和总个数
            long totalSize = 0, totalFiles = 0;
            // In every branch a category is enabled only when its count ([0]) is above 0, and its
            // bytes ([1]) and count are added to the totals.
            if (isFullBackup) {
                totalFiles = 0;
                totalSize = 0;

                final long[] _tempSize = backupSource.getTaskSizesByType(1);
                if (_tempSize != null && _tempSize[0] > 0) {
                    this.photoEnabled = true;
                    dataManager.setLimits(_tempSize);
                    totalSize += _tempSize[1];
                    totalFiles += _tempSize[0];
                }
                long[] _tempSize2 = backupSource.getTaskSizesByType(2);
                if (_tempSize2 != null && _tempSize2[0] > 0) {
                    this.contactEnabled = true;
                    contactBackup.setSizes(_tempSize2);
                    totalSize += _tempSize2[1];
                    totalFiles += _tempSize2[0];
                }
                _tempSize2 = backupSource.getTaskSizesByType(3);
                if (_tempSize2 != null && _tempSize2[0] > 0) {
                    this.contactsEnabled = true;
                    callLogBackup.setSizes(_tempSize2);
                    totalSize += _tempSize2[1];
                    totalFiles += _tempSize2[0];
                }
                _tempSize2 = backupSource.getTaskSizesByType(12);
                if (_tempSize2 != null && _tempSize2[0] > 0) {
                    this.audioEnabled = true;
                    appBackup2.setSelectedIds(_tempSize2);
                    totalSize += _tempSize2[1];
                    totalFiles += _tempSize2[0];
                }
                _tempSize2 = backupSource.getTaskSizesByType(10);
                if (_tempSize2 != null && _tempSize2[0] > 0) {
                    this.callLogEnabled = true;
                    audioScanner.setBookmarkIds(_tempSize2);
                    totalSize += _tempSize2[1];
                    totalFiles += _tempSize2[0];
                }
                _tempSize2 = backupSource.getTaskSizesByType(4);
                if (_tempSize2 != null && _tempSize2[0] > 0) {
                    this.calendarEnabled = true;
                    appBackup.setSizes(_tempSize2);
                    totalSize += _tempSize2[1];
                    totalFiles += _tempSize2[0];
                }
                _tempSize2 = backupSource.getTaskSizesByType(9);
                if (_tempSize2 != null && _tempSize2[0] > 0) {
                    this.dbEnabled = true;
                    calendarBackup.setAlarmIds(_tempSize2);
                    totalSize += _tempSize2[1];
                    totalFiles += _tempSize2[0];
                }
                _tempSize2 = backupSource.getTaskSizesByType(7);
                if (_tempSize2 != null && _tempSize2[0] > 0) {
                    this.bookmarkEnabled = true;
                    bookmarkBackup.setSizes(_tempSize2);
                    totalSize += _tempSize2[1];
                    totalFiles += _tempSize2[0];
                }
                _tempSize2 = backupSource.getTaskSizesByType(14);
                if (_tempSize2 != null && _tempSize2[0] > 0) {
                    this.appEnabled = true;
                    totalSize += _tempSize2[1];
                    totalFiles += _tempSize2[0];
                }
                _tempSize2 = backupSource.getTaskSizesByType(15);
                if (_tempSize2 != null && _tempSize2[0] > 0) {
                    this.hasCategoryData = true;
                    totalSize += _tempSize2[1];
                    totalFiles += _tempSize2[0];
                }
            } else if (isOneKeyBackup) {
                totalFiles = 0;
                totalSize = 0;

                long[] datas = this.backupSource.getTaskSizes(isOnekeyBackup, 1);
                if (datas != null && datas[0] > 0) {
                    this.photoEnabled = true;

                    this.dataManager.setLimits(datas);
                    totalSize = totalSize + datas[1];
                    totalFiles = totalFiles + datas[0];
                }
                datas = this.backupSource.getTaskSizes(isOnekeyBackup, 2);
                if (datas != null && datas[0] > 0) {
                    this.contactEnabled = true;

                    this.contactBackup.setSizes(datas);
                    totalSize = totalSize + datas[1];
                    totalFiles = totalFiles + datas[0];
                }
                datas = this.backupSource.getTaskSizes(isOnekeyBackup, 3);
                if (datas != null && datas[0] > 0) {
                    this.contactsEnabled = true;

                    this.callLogBackup.setSizes(datas);
                    totalSize = totalSize + datas[1];
                    totalFiles = totalFiles + datas[0];
                }
                datas = this.backupSource.getTaskSizes(isOnekeyBackup, 12);
                if (datas != null && datas[0] > 0) {
                    this.audioEnabled = true;

                    this.appBackup2.setSelectedIds(datas);
                    totalSize = totalSize + datas[1];
                    totalFiles = totalFiles + datas[0];
                }
                datas = this.backupSource.getTaskSizes(isOnekeyBackup, 10);
                if (datas != null && datas[0] > 0) {
                    this.callLogEnabled = true;

                    this.audioScanner.setBookmarkIds(datas);
                    totalSize = totalSize + datas[1];
                    totalFiles = totalFiles + datas[0];
                }
                datas = this.backupSource.getTaskSizes(isOnekeyBackup, 4);
                if (datas != null && datas[0] > 0) {
                    this.calendarEnabled = true;

                    this.appBackup.setSizes(datas);
                    totalSize = totalSize + datas[1];
                    totalFiles = totalFiles + datas[0];
                }
                datas = this.backupSource.getTaskSizes(isOnekeyBackup, 9);
                if (datas != null && datas[0] > 0) {
                    this.dbEnabled = true;

                    this.calendarBackup.setAlarmIds(datas);
                    totalSize = totalSize + datas[1];
                    totalFiles = totalFiles + datas[0];
                }
                datas = this.backupSource.getTaskSizes(isOnekeyBackup, 7);
                if (datas != null && datas[0] > 0) {
                    this.bookmarkEnabled = true;

                    this.bookmarkBackup.setSizes(datas);
                    totalSize = totalSize + datas[1];
                    totalFiles = totalFiles + datas[0];
                }
                datas = this.backupSource.getTaskSizes(isOnekeyBackup, 14);
                if (datas != null && datas[0] > 0) {
                    this.appEnabled = true;

                    totalSize = totalSize + datas[1];
                    totalFiles = totalFiles + datas[0];
                }
                datas = this.backupSource.getTaskSizes(isOnekeyBackup, 15);
                if (datas != null && datas[0] > 0) {
                    this.hasCategoryData = true;

                    totalSize = totalSize + datas[1];
                    totalFiles = totalFiles + datas[0];
                }
            } else if (cause == 2) {
                totalFiles = 0;
                totalSize = 0;

                // Auto backup needs both the flag from refreshTaskFlags and the category's switch.
                if (isSyncPending && BackupSwitches.isSwitchEnabled(1)) {
                    final long[] datas = this.dataManager.getBackupLimits();
                    if (datas != null && datas[0] > 0) {
                        this.photoEnabled = true;

                        totalSize = totalSize + datas[1];
                        totalFiles = totalFiles + datas[0];
                    }
                }
                if (isUploadPending && BackupSwitches.isSwitchEnabled(2)) {
                    final long[] tempSize = this.contactBackup.getBackupSizes();
                    if (tempSize != null && tempSize[0] > 0) {
                        this.contactEnabled = true;

                        totalSize = totalSize + tempSize[1];
                        totalFiles = totalFiles + tempSize[0];
                    }
                }
                if (backgroundFlag && BackupSwitches.isSwitchEnabled(3)) {
                    final long[] tempSize = this.callLogBackup.getBackupSizes();
                    if (tempSize != null && tempSize[0] > 0) {
                        this.contactsEnabled = true;
                        totalSize = totalSize + tempSize[1];
                        totalFiles = totalFiles + tempSize[0];
                    }
                }
                if (appEnabled2 && BackupSwitches.isSwitchEnabled(12)) {
                    final long[] tempSize = this.appBackup2.getLocalUsage();
                    if (tempSize != null && tempSize[0] > 0) {
                        this.audioEnabled = true;
                        totalSize = totalSize + tempSize[1];
                        totalFiles = totalFiles + tempSize[0];
                    }
                }
                // Bookmarks in auto mode also need the component to report bookmarks.
                if (contactsFlag && this.audioScanner.hasBookmarks() && BackupSwitches.isSwitchEnabled(10)) {
                    final long[] tempSize = this.audioScanner.getBackupStats();
                    if (tempSize != null && tempSize[0] > 0) {
                        this.callLogEnabled = true;
                        totalSize = totalSize + tempSize[1];
                        totalFiles = totalFiles + tempSize[0];
                    }
                }
                if (calendarFlag && BackupSwitches.isSwitchEnabled(4)) {
                    final long[] tempSize = this.appBackup.getBackupSizes();
                    if (tempSize != null && tempSize[0] > 0) {
                        this.calendarEnabled = true;
                        totalSize = totalSize + tempSize[1];
                        totalFiles = totalFiles + tempSize[0];
                    }
                }
                if (calendarEnabled2 && BackupSwitches.isSwitchEnabled(9)) {
                    final long[] tempSize = this.calendarBackup.getLocalStats();
                    if (tempSize != null && tempSize[0] > 0) {
                        this.dbEnabled = true;
                        totalSize = totalSize + tempSize[1];
                        totalFiles = totalFiles + tempSize[0];
                    }
                }
                if (bookmarkEnabled2 && BackupSwitches.isSwitchEnabled(7)) {
                    final long[] tempSize = this.bookmarkBackup.getBackupSizes();
                    if (tempSize != null && tempSize[0] > 0) {
                        this.bookmarkEnabled = true;
                        totalSize = totalSize + tempSize[1];
                        totalFiles = totalFiles + tempSize[0];
                    }
                }
                // Music size and count come from the component's cloud figures rather than an
                // array.
                if (cloudFlagB && BackupSwitches.isSwitchEnabled(14)) {
                    final long mSize = this.appRestorer.getCloudSize();
                    final long mCount = this.appRestorer.getCloudCount();
                    if (mCount > 0) {
                        this.appEnabled = true;
                        totalSize += mSize;
                        totalFiles += mCount;
                    }
                }
            } else {
                totalFiles = 0;
                totalSize = 0;

                if (BackupSwitches.isSwitchEnabled(1)) {
                    final long[] datas = this.dataManager.getBackupLimits();
                    if (datas != null && datas[0] > 0) {
                        this.photoEnabled = true;

                        totalSize = totalSize + datas[1];
                        totalFiles = totalFiles + datas[0];
                    }
                }
                if (BackupSwitches.isSwitchEnabled(2)) {
                    final long[] tempSize = this.contactBackup.getBackupSizes();
                    if (tempSize != null && tempSize[0] > 0) {
                        this.contactEnabled = true;

                        totalSize = totalSize + tempSize[1];
                        totalFiles = totalFiles + tempSize[0];
                    }
                }
                if (BackupSwitches.isSwitchEnabled(3)) {
                    final long[] tempSize = this.callLogBackup.getBackupSizes();
                    if (tempSize != null && tempSize[0] > 0) {
                        this.contactsEnabled = true;
                        totalSize = totalSize + tempSize[1];
                        totalFiles = totalFiles + tempSize[0];
                    }
                }
                if (BackupSwitches.isSwitchEnabled(12)) {
                    final long[] tempSize = this.appBackup2.getLocalUsage();
                    if (tempSize != null && tempSize[0] > 0) {
                        this.audioEnabled = true;
                        totalSize = totalSize + tempSize[1];
                        totalFiles = totalFiles + tempSize[0];
                    }
                }
                if (BackupSwitches.isSwitchEnabled(10)) {
                    final long[] tempSize = this.audioScanner.getBackupStats();
                    if (tempSize != null && tempSize[0] > 0) {
                        this.callLogEnabled = true;
                        totalSize = totalSize + tempSize[1];
                        totalFiles = totalFiles + tempSize[0];
                    }
                }
                if (BackupSwitches.isSwitchEnabled(4)) {
                    final long[] tempSize = this.appBackup.getBackupSizes();
                    if (tempSize != null && tempSize[0] > 0) {
                        this.calendarEnabled = true;
                        totalSize = totalSize + tempSize[1];
                        totalFiles = totalFiles + tempSize[0];
                    }
                }
                if (BackupSwitches.isSwitchEnabled(9)) {
                    final long[] tempSize = this.calendarBackup.getLocalStats();
                    if (tempSize != null && tempSize[0] > 0) {
                        this.dbEnabled = true;
                        totalSize = totalSize + tempSize[1];
                        totalFiles = totalFiles + tempSize[0];
                    }
                }
                if (BackupSwitches.isSwitchEnabled(7)) {
                    final long[] tempSize = this.bookmarkBackup.getBackupSizes();
                    if (tempSize != null && tempSize[0] > 0) {
                        this.bookmarkEnabled = true;
                        totalSize = totalSize + tempSize[1];
                        totalFiles = totalFiles + tempSize[0];
                    }
                }
                if (BackupSwitches.isSwitchEnabled(14)) {
                    final long mSize = this.appRestorer.getCloudSize();
                    final long mCount = this.appRestorer.getCloudCount();
                    if (mCount > 0) {
                        this.appEnabled = true;
                        totalSize += mSize;
                        totalFiles += mCount;
                    }
                }
            }

            final int totalFilesInt = (int) totalFiles;
            // Example: auto run with 0 bytes returns 32; 2 GB against 1 GB of space returns 64 and
            // shows a notice in auto mode, while a manual run returns 0 without running any stage.
            if (totalSize == 0 && cause == 2) {
                resultCode = 32;
            } else if (totalSize > this.cloudEngine.accountPrefs.getSpaceLeftSize()) {
                if (cause == 2) {
                    BackupNotifier.showTaskResult(64, 22, totalFilesInt, 0);
                    resultCode = 64;
                } else {
                    resultCode = 0;
                }
            } else if (allowCellularWarning && totalSize > 3145728
                    && (2 == usedMobilePolicy || 3 == usedMobilePolicy || 4 == usedMobilePolicy)) {
                // 移动网络下待备份数据超过3MB时暂停备份
                this.cancelRequested = true;
                // A run held on mobile data for more than 3 MB (3,145,728 bytes) leaves cancel and
                // pause set; resetFlags at the next run clears them. The client is told the size.
                pauseRequested = true;
                if (this.remoteCallback != null) {
                    try {
                        this.remoteCallback.setPairLongA(1, 0, totalSize);
                    } catch (final RemoteException e) {
                        e.printStackTrace();
                    }
                }
                resultCode = 512;
            } else {
                if (cause == 2) {
                    // Auto runs get a foreground notice, session 22 and a progress notifier unless
                    // the battery flag is set or auto notices are off.
                    BackupNotifier.startForegroundNotification();
                    this.taskQueue.setSessionId(22);
                    if (!this.batteryLow && BackupSettings.getInstance(KBackupApplication.mContext).isAutoBackupNotify()) {
                        this.taskQueue.setNotificationHelper(new BackupNotifier());
                    }
                    this.pendingEventCount = 3;
                }

                // Control type 1 without video uses session 20.
                if (isOnekeyBackup && !this.hasCategoryData) {
                    this.taskQueue.setSessionId(20);
                    if (!this.batteryLow) {
                        this.taskQueue.setNotificationHelper(new BackupNotifier());
                    }
                }

                KLog.info(KLog.KLogFeature.backup, "================备份开始, cause:" + cause + "controlType:" + controlType + "================");

                if (this.hasCategoryData) {
                    this.backupRunning = true;
                    // Video counters are seeded only when no restore count is stored for type 15.
                    if (this.deviceInfoStore.getRestoreCount(15) == 0) {
                        this.setVideoCount(totalFilesInt);
                        this.clearVideoCount();
                        this.clearVideoSize();
                        this.setVideoSize(totalSize);
                    }
                }
                this.taskQueue.onBackupBegin(isFullBackup, totalSize, totalFilesInt, this.backupRunning);

                // 向UI层发送进度
                this.sendProgress(this.getRestoreMode(isOneKeyBackup, isFullBackup), isOnekeyBackup ? 1 : 0, 0);

                // Waits for a pending rescan so it does not run alongside the preparation below.
                this.waitForTask(false);

                ReportSwitch.getInstance().enable();
                // startAll and stopAll bracket the preparation of each category's task list.
                this.backupSource.startAll();
                // These calls are made for their effect and their results are dropped; a disabled
                // category is reported with fail state 3.
                if (this.photoEnabled) {
                    this.dataManager.getBackupCount();
                } else {
                    this.sessionReporter.setBackupFailContacts((byte) 3);
                }
                if (this.contactEnabled) {
                    this.contactBackup.reportBackupCount();
                } else {
                    this.sessionReporter.setBackupFailSms((byte) 3);
                }

                if (this.contactsEnabled) {
                    this.callLogBackup.countBackupItems();
                } else {
                    this.sessionReporter.setBackupFailCallLog((byte) 3);
                }
                if (this.dbEnabled) {
                    this.calendarBackup.countLocalAlarms();
                } else {
                    this.sessionReporter.setBackupFailAlarms((byte) 3);
                }
                if (this.callLogEnabled) {
                    this.audioScanner.countPendingBackup();
                } else {
                    this.sessionReporter.setBackupFailBookmark((byte) 3);
                }
                if (this.bookmarkEnabled) {
                    this.bookmarkBackup.syncLocal();
                } else {
                    this.sessionReporter.setBackupFailDictionary((byte) 3);
                }
                if (this.calendarEnabled) {
                    this.appBackup.startBackup();
                } else {
                    this.sessionReporter.setBackupFailCalendar((byte) 3);
                }
                if (this.audioEnabled) {
                    String[] _tempTask = null;
                    if (isOneKeyBackup) {
                        _tempTask = this.backupSource.getTaskNames(isOnekeyBackup, 12);
                    } else if (isFullBackup) {
                        _tempTask = this.backupSource.getTaskNamesByType(12);
                    }
                    final String[] tasks = _tempTask;
                    // Picture and music lists are prepared on executor in parallel with the other
                    // categories, and awaitTasks waits for both before the stats are collected.
                    final Future<?> uploadFuture = this.executor.submit(new Runnable() {
                        @Override
                        public void run() {
                            BackupEngine.this.appBackup2.loadBackupList(tasks);
                        }
                    });
                    this.cleanupFutures.add(uploadFuture);
                } else {
                    this.sessionReporter.setBackupFailPicture((byte) 3);
                }

                if (this.appEnabled) {
                    String[] _tempTask = null;
                    if (isOneKeyBackup) {
                        _tempTask = this.backupSource.getTaskNames(isOnekeyBackup, 14);
                    } else if (isFullBackup) {
                        _tempTask = this.backupSource.getTaskNamesByType(14);
                    }
                    final String[] tasks = _tempTask;
                    final Future<?> uploadFuture = this.executor.submit(new Runnable() {
                        @Override
                        public void run() {
                            BackupEngine.this.appRestorer.prepareDelete(tasks);
                        }
                    });
                    this.cleanupFutures.add(uploadFuture);
                } else {
                    this.sessionReporter.setBackupFailMusic((byte) 3);
                }
                if (this.hasCategoryData) {
                    this.submitRetryTask(isOneKeyBackup, isOnekeyBackup, isFullBackup);
                }
                this.backupSource.stopAll();

                // The same variable is reused across categories; for control types 0 it stays
                // null, so components are prepared with null.
                String[] taskNames = null;
                if (this.photoEnabled) {
                    if (isOneKeyBackup) {
                        taskNames = this.backupSource.getTaskNames(isOnekeyBackup, 1);
                    } else if (isFullBackup) {
                        taskNames = this.backupSource.getTaskNamesByType(1);
                    }
                    this.dataManager.prepareBackup(taskNames);
                }
                if (this.contactEnabled) {
                    if (isOneKeyBackup) {
                        taskNames = this.backupSource.getTaskNames(isOnekeyBackup, 2);
                    } else if (isFullBackup) {
                        taskNames = this.backupSource.getTaskNamesByType(2);
                    }
                    this.contactBackup.prepareBackup(taskNames);
                }
                if (this.contactsEnabled) {
                    if (isOneKeyBackup) {
                        taskNames = this.backupSource.getTaskNames(isOnekeyBackup, 3);
                    } else if (isFullBackup) {
                        taskNames = this.backupSource.getTaskNamesByType(3);
                    }
                    this.callLogBackup.loadPendingBackup(taskNames);
                }
                if (this.dbEnabled) {
                    if (isOneKeyBackup) {
                        taskNames = this.backupSource.getTaskNames(isOnekeyBackup, 9);
                    } else if (isFullBackup) {
                        taskNames = this.backupSource.getTaskNamesByType(9);
                    }
                    this.calendarBackup.prepareLocalRestore(taskNames);
                }
                if (this.callLogEnabled) {
                    if (isOneKeyBackup) {
                        taskNames = this.backupSource.getTaskNames(isOnekeyBackup, 10);
                    } else if (isFullBackup) {
                        taskNames = this.backupSource.getTaskNamesByType(10);
                    }
                    this.audioScanner.loadPendingBackup(taskNames);
                }
                if (this.bookmarkEnabled) {
                    if (isOneKeyBackup) {
                        taskNames = this.backupSource.getTaskNames(isOnekeyBackup, 7);
                    } else if (isFullBackup) {
                        taskNames = this.backupSource.getTaskNamesByType(7);
                    }
                    this.bookmarkBackup.prepareBackup(taskNames);
                }
                if (this.calendarEnabled) {
                    if (isOneKeyBackup) {
                        taskNames = this.backupSource.getTaskNames(isOnekeyBackup, 4);
                    } else if (isFullBackup) {
                        taskNames = this.backupSource.getTaskNamesByType(4);
                    }
                    this.appBackup.prepareBackup(taskNames);
                }
                this.awaitTasks();
                if (isOneKeyBackup) {
                    this.collectStats(isOnekeyBackup);
                } else if (isFullBackup) {
                    this.collectTotalStats();
                }
                // The stages get the cause as their code.
                resultCode = this.runStages(cause);
                ReportSwitch.getInstance().disable();
                if (this.encryptedMode) {
                    try {
                        this.batchReporter.finish(this.cancelRequested);
                    } catch (Exception e) {
                        // 上报失败不影响备份结果
                    }
                }
                this.cloudEngine.syncAccount();
                // 云空间剩余不足512MB时附加标志
                if ((resultCode & 0x40) != 64 && this.cloudEngine.accountPrefs.getSpaceLeftSize() < 536870912L) {
                    // 536,870,912 bytes is 512 MB; example: 400 MB left adds 0x80, unless 0x40 (no
                    // space) is already set.
                    resultCode |= 0x80;
                }
                if (this.cancelRequested) {
                    this.sessionReporter.setAllFailStatus((byte) 2);
                    if (this.pauseRequested) {
                        resultCode |= 0x200;
                        KLog.info(KLog.KLogFeature.backup, "本次备份有暂停操作");
                    } else {
                        resultCode |= 1;
                        KLog.info(KLog.KLogFeature.backup, "本次备份有停止操作");
                    }
                    // The task state is kept only when bit 2 (a stage error) is set.
                    if ((resultCode & 2) != 2) {
                        this.resetTaskState();
                    }
                }
                this.isBackingUp = false;
                if (this.hasCategoryData) {
                    if (!this.pauseRequested) {
                        CategoryInfo info = new CategoryInfo();
                        this.taskQueue.fillTotalCategoryInfo(info);
                        if (info.getSuccessCount() > 0L || info.getFailedCount() > 0L) {
                            BackupNotifier.showVideoBackupResult(info.getTotalCount(), (int) info.getSuccessCount(), (int) info.getFailedCount());
                        }
                    }
                    BackupNotifier.cancelVideoMoveNotification();
                }
                this.taskQueue.onBackupEnd(resultCode, this.hasCategoryData);
                if (this.hasCategoryData) {
                    this.backupRunning = false;
                }
                if (resultCode == 0) {
                    this.resetTaskState();
                }
                this.sendProgress(this.getBackupMode(isOneKeyBackup, isFullBackup), isOnekeyBackup ? 1 : 0, 0);
                if (this.errorCodeCounts.size() > 1 || this.errorCodeCounts.size() == 1 && !this.errorCodeCounts.containsKey("0")) {
                    PictureBackupStats.getInstance().setTaskStatus(this.backupSource.getErrorCount());
                    PictureBackupStats.getInstance().reportPictureMap(this.errorCodeCounts);
                    KLog.info(KLog.KLogFeature.backup, "===备份图片错误信息统计开始===");
                    for (String code : this.errorCodeCounts.keySet()) {
                        if (!code.equals("0")) {
                            KLog.info(KLog.KLogFeature.backup,
                                    "图片错误信息 错误码:" + code + " 图片张数:" + String.valueOf(this.errorCodeCounts.get(code)));
                        }
                    }
                    KLog.info(KLog.KLogFeature.backup, "===备份图片错误信息统计结束===");
                }
                this.errorCodeCounts.clear();
                // Report results: 1 success, 3 failure, then 2 for a stop and 4 for a pause
                // override them.
                if (resultCode == 0) {
                    mStats.setBackupResult((byte) 1);
                    this.sessionReporter.setBackupResult(1);
                } else {
                    mStats.setBackupResult((byte) 3);
                    this.sessionReporter.setBackupResult(3);
                }
                if (this.cancelRequested) {
                    if (this.pauseRequested) {
                        mStats.setBackupResult((byte) 4);
                        this.sessionReporter.setBackupResult(4);
                    } else {
                        mStats.setBackupResult((byte) 2);
                        this.sessionReporter.setBackupResult(2);
                    }
                }
                // Auto runs start as type 3, replaced by 1 or 2 when getMaxRetry or
                // countByCategory ran last.
                if (cause == 2) {
                    mStats.setBeginBackupType((byte) 3);
                }
                if (this.pendingEventCount == 1) {
                    mStats.setBeginBackupType((byte) 1);
                } else if (this.pendingEventCount == 2) {
                    mStats.setBeginBackupType((byte) 2);
                }
                // End type per control type: 0 gives 2 for auto and 1 for manual, 1 gives 4, 2
                // gives 5, 3 gives 6 and 4 gives 3.
                switch (controlType) {
                    case 0:
                        mStats.setEndBackupType(cause == 2 ? (byte) 2 : (byte) 1);
                        break;
                    case 1:
                        mStats.setEndBackupType((byte) 4);
                        break;
                    case 2:
                        mStats.setEndBackupType((byte) 5);
                        break;
                    case 3:
                        mStats.setEndBackupType((byte) 6);
                        break;
                    case 4:
                        mStats.setEndBackupType((byte) 3);
                        break;
                    default:
                        break;
                }
                mStats.setBackupTime(System.currentTimeMillis() - currentTimeMillis);
                mStats.reportBackupEnd();
                this.sessionReporter.setTaskStatus(this.backupSource.getErrorCount());
                this.sessionReporter.reportBackupFail();
                KLog.info(KLog.KLogFeature.backup, "================备份完成, 返回值:" + resultCode + "================");
            }
            // Reached on every branch, including the early 32, 64 and 512 results.
            this.isBackingUp = false;
            currentBackupType = 0;
            if (cause == 2) {
                this.taskQueue.setNotificationHelper((BackupNotifier) null);
            }
            if (eventStatus == 240) {
                EventFenceRouter.removeEvent(KBackupApplication.mContext, "backupdoing_4AC84DB293DD4737A039F4F8BE7B6B99");
            }
            this.lock.unlock();
            // The foreground notice is stopped only for auto runs with auto notices off.
            if (cause == 2 && !BackupSettings.getInstance(this.context).isAutoBackupNotify()) {
                BackupNotifier.stopForegroundNotification();
            }
            return resultCode;
    }

	
	// 按开关依次还原各类数据，返回错误标志位
	private int runRestoreTasks()
	{
		// Contacts, SMS and call logs are restored in parallel on executor2 and awaited in that
		// order; the later categories run one by one on this thread, each skipped once
		// cancelRequested is set. State codes are 1 success, 4 failure, 2 cancelled and 5 for SMS
		// error 500.
		int result = 0;

		// A null future means the category is off; get() below is only reached when the matching
		// flag is set.
		final Future<Integer> contactResult = photoEnabled ? executor2.submit(new ContactsRestoreJob(this)) : null;
		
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
		
		if (photoEnabled) // 联系人恢复
		{
			long l = System.currentTimeMillis();
			try {
				int contactStatus = contactResult.get().intValue();
				
				if (contactStatus != 0) {
					result = result | 4;
					errorReporter.setContactsState((byte) 4);
				} else {
					errorReporter.setContactsState((byte) 1);
				}
				if (cancelRequested) {
					errorReporter.setContactsState((byte) 2);
				}
				
			} catch (Exception e) {
				FirstRestoreCategoryReport.readModel().setEngineException(e);
				FirstRestoreCategoryReport.readModel().computeEngineCount();
				result = result | 4;
				errorReporter.setContactsState((byte) 4);
				
			} finally {
				// The act count is reported in finally, so it goes out even after an exception.
				FirstRestoreCategoryReport.readModel()
						.setActCount(dataManager.getRestoreCount());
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
				// before the refresh runs. The observer takes the restored messages as its new
				// baseline, so they start no backup scan.
				executor2.submit(new Callable() { // 刷新短信对话框数据
			           public Object call()
			           {
			        	   restoreConfig.refreshCount();
			             return null;
			           }
			        });
				// The 500 code first sets state 4, then replaces it with 5.
				if (smsStatus != 0) {
					errorReporter.setSmsState((byte) 4);
					if (smsStatus == 500) {
						errorReporter.setSmsState((byte) 5);
					}
					result = result | 4;
				} else {
					errorReporter.setSmsState((byte) 1);
				}
				
				if (cancelRequested) {
					errorReporter.setSmsState((byte) 2);
				}
				
			} catch (Exception e1) {
				
				SecondRestoreCategoryReport.readModel().setEngineException(e1);
				SecondRestoreCategoryReport.readModel().computeEngineCount();
				result = result | 4;
				errorReporter.setSmsState((byte) 4);
				
			} finally {
				SecondRestoreCategoryReport.readModel()
						.setActCount(contactBackup.reportRestoreCount());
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
					errorReporter.setCallLogsState((byte) 1);
				} else {
					result = result | 4;
					errorReporter.setCallLogsState((byte) 4);
				}
				
				if (cancelRequested) {
					errorReporter.setCallLogsState((byte) 2);
				}
				
			} catch (Exception e2) {
				ThirdRestoreCategoryReport.readModel().setEngineException(e2);
				ThirdRestoreCategoryReport.readModel().computeEngineCount();
				result = result | 4;
				errorReporter.setCallLogsState((byte) 4);
			} finally {
				ThirdRestoreCategoryReport.readModel()
						.setActCount(callLogBackup.getRestoreCount());
				ThirdRestoreCategoryReport.readModel().report();
			}
			
			eventReporter
					.setCallLogTime((int) (System.currentTimeMillis() - l));
			RestoreEndReport.getInstance().setCallLogTime(
					(int) (System.currentTimeMillis() - l));
			long endTime = System.currentTimeMillis();
			eventReporter.setCallLogTime(endTime - l); // 通话记录恢复耗时
		}
		
		if (dbEnabled && !cancelRequested) {
			long l = System.currentTimeMillis();

			try {
				if (calendarBackup.restoreAlarms() == 0) {
					errorReporter.setAlarmsState((byte) 1);
				} else {
					result = result | 4;
					errorReporter.setAlarmsState((byte) 4);
				}
				if (cancelRequested) {
					errorReporter.setAlarmsState((byte) 2);
				}
			} catch (Exception e) {

				RestoreCategoryReport.getInstance().setEngineException(e);
				RestoreCategoryReport.getInstance().computeEngineCount();

				result = result | 4;
				errorReporter.setAlarmsState((byte) 4);
			} finally {
				RestoreCategoryReport.getInstance().setActCount(
						calendarBackup.getCloudPendingCount());
				RestoreCategoryReport.getInstance().report();
			}

			long l2 = System.currentTimeMillis();
			RestoreEndReport.getInstance().setCalendarTime((int) (l2 - l));
		}

		// 恢复闹钟备份
		if (callLogEnabled && !cancelRequested) {
			// This stage restores through audioScanner, the component behind type 10.
			long l = System.currentTimeMillis();

			try {
				if (audioScanner.restore() == 0) {
					errorReporter.setBookmarksState((byte) 1);
				} else {
					result = result
							| 4;
					errorReporter.setBookmarksState((byte) 4);
				}

				if (cancelRequested) {
					errorReporter.setBookmarksState((byte) 2);
				}

			} catch (Exception e) {
				RestoreCategoryReport.getInstance().setEngineException(e);
				errorReporter.setBookmarksState((byte) 4);
				RestoreCategoryReport.getInstance().computeEngineCount();

				result = result
						| 4;
			} finally {
				RestoreCategoryReport.getInstance().setActCount(
						audioScanner.getRestoreTotal());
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
					errorReporter.setCalendarState((byte) 4);
				} else {
					errorReporter.setCalendarState((byte) 1);
				}
				
				if (cancelRequested) {
					errorReporter.setCalendarState((byte) 2);
				}
				
			} catch (Exception e7) {
				RestoreCategoryReport.getInstance().setEngineException(e7);
				errorReporter.setCalendarState((byte) 4);
				RestoreCategoryReport.getInstance().computeEngineCount();
				result = result | 4;
			} finally {
				RestoreCategoryReport.getInstance().setActCount(appBackup.getRestoreCount());
				RestoreCategoryReport.getInstance().report();
			}
			RestoreEndReport.getInstance().setCalendarTime(
					(int) (System.currentTimeMillis() - l));
		}
		
		if (audioEnabled && !cancelRequested) // 多媒体恢复
		{
			long l = System.currentTimeMillis();
			isListening = true;
			try {
				Map<String, Integer> errorMap = new HashMap<String, Integer>();

				int photoErrorCounts = appBackup2.restorePictures(errorMap);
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
				errorMap.clear();

				isListening = false;

				// 32 is not folded in, and the picture result sets the restore state separately.
				if (photoErrorCounts != 32) {
					result |= combineStatus(photoErrorCounts,
							1);
				}

				RestoreEndReport.getInstance().setPictureTime(
						(int) (System.currentTimeMillis() - l));

				if (photoErrorCounts == 0) {
					errorReporter
							.setPictureState((byte) 1);
				} else {
					errorReporter.setPictureState((byte) 4);
				}

				if (cancelRequested) {
					errorReporter.setPictureState((byte) 2);
				}

				// A set flag on the picture component adds 0x800 to the result and is reset, so
				// the next restore starts clean.
				if (appBackup2 != null && appBackup2.isEnabledFlag()) {
					result |= 0x800;
					appBackup2.resetEnabledFlag();
				}

			} catch (Exception e) {

				result |= 4;
				errorReporter.setPictureState((byte) 4);
			}

		}
		
		if (bookmarkEnabled && !cancelRequested) // 书签恢复
		{
			long l = System.currentTimeMillis();
			try {
				if (bookmarkBackup.restore() != 0) {
					result = result | 4;
					
					errorReporter.setDictionaryState((byte) 4);
				} else {
					errorReporter.setDictionaryState((byte) 1);
				}
				
				if (cancelRequested) {
					errorReporter.setDictionaryState((byte) 2);
				}
				
			} catch (Exception e7) {
				RestoreCategoryReport.getInstance().setEngineException(e7);
				errorReporter.setDictionaryState((byte) 4);
				RestoreCategoryReport.getInstance().computeEngineCount();
				result = result | 4;
			} finally {
				RestoreCategoryReport.getInstance().setActCount(
						bookmarkBackup.getSyncedRestoreCount());
				RestoreCategoryReport.getInstance().report();
			}
			
			long l2 = System.currentTimeMillis();
			RestoreEndReport.getInstance().setBookmarkTime(l2 - l);
		}
		
		if (appEnabled && !cancelRequested) // 音乐恢复
		{
			long l = System.currentTimeMillis();
			try {
				int musicErrorCode = this.appRestorer.restoreMusic();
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
			RestoreEndReport.getInstance().setAudioTime(l2 - l);
		}
		
		// 视频恢复
		if (hasCategoryData && !cancelRequested) {
			// The video result goes through combineStatus with type 1, so -16006 and -16005 also
			// set the restore end result.
			try {
				new HashMap<String, Integer>();
				int videoCount = deviceInfoStore.restoreVideos();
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
        // '\001' is the char 1, widened to int, so this is doRestore(1, 0, flag).
        n = doRestore('\001', 0, paramBoolean);
      }
      catch (Exception localException)
      {
        localException.printStackTrace();
      }
    return n;
	}

	/**
	 * 还原操作
	 */
	private int doRestore(int option, int mode, boolean isReportFirstResotre) {		

		// Restore entry point: modes 1 and 2 use the task selection (mode 1 selected), 3 and 4 all
		// tasks by type, others the switch counts. It returns 1 success, 2 cancelled, 4 failed or
		// 512 held, not a bitmask.
		RestoreEndReport mRestoreEndReport = RestoreEndReport.getInstance();
		if (BackupSettings.getInstance(context).isFirstTimeBackup()) {			
			BackupSettings.getInstance(context).markFirstTimeBackupDone();
			mRestoreEndReport.markFirstTime();
		}

		boolean isCloud = (mode == 1 || mode == 2);
		boolean isFull = (mode == 1);
		boolean isLocal = (mode == 3 || mode == 4);

		// Held to the end, including the early 512 return.
		lock.lock();
		isRunning = true;
		finished2 = true;
		busy = false;
		taskQueue.setSilent(false);
		int nEvent = EventFenceRouter.createEvent(
				KBackupApplication.mContext,
				BACKUPDOING);

		resetFlags();
		
		long startRestoreTime = System.currentTimeMillis();
		String restoreKey = String.valueOf(startRestoreTime);
		mRestoreEndReport.setRestoreKey(restoreKey);
		errorReporter.setRestoreKey(restoreKey);
		PictureRestoreReport.getInstance().setRestoreKey(restoreKey);
		
		// 统计待恢复的大小和数量
		long[] totalAlotStat;
		// Only pictures add bytes here, so the mobile-data check below depends on picture size
		// alone.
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
			// In the switch-count branch the video value replaces the picture bytes when there are
			// videos.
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
		long fileSize = totalAlotStat[0];
		int post_sum = (int) totalAlotStat[1];
		// 待恢复数据超过3M且网络类型为2、3、4时中止还原并回调
		if (isReportFirstResotre && fileSize > 3 * 1024 * 1024) {
			// Example: 5 MB to restore on network type 3 returns 512, releases the lock and event,
			// and tells the client the size with setPairLongA(1, 1, size).
			byte networkType = NetworkUtils.getNetworkType(context);
			if (2 == networkType || 3 == networkType || 4 == networkType) {
				cancelRequested = true;
				pauseRequested = true;
				isRunning = false;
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
		// Observers are detached during the restore so restored rows do not start rescans; they
		// are registered again at the end.
		unregisterObservers();		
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
		// Passing true sets cancelRequested2, so a running rescan stops between categories.
		waitForTask(true);
		KLog.info(KLog.KLogFeature.restore,
				"================还原操作开始, type:1controlType:" + mode + "================");
		int restoreMode = getRestoreMode(isCloud, isLocal);
		sendProgress(restoreMode, isFull ? 1 : 0, 1);


		// Same bracket as in runBackup: counts first, task lists second, then stats.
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
			contactBackup.prepareRestore(taskNames);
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
		// Queues a data-change rescan on mainPool once the restore has finished.
		scheduleTask(BACKUPSCHEDULEDELAY, false, true);
		eventReporter.setTotalTime((int) (System.currentTimeMillis() - startRestoreTime));
		eventReporter.report();
		
		// Later checks override this: 2 for a cancel, then 3, 4 and 5 in order for bits 2, 4 and
		// 0x40, so the last matching bit wins. Example: result 6 gives 4.
		mRestoreEndReport.setRestoreResult(isRegistered ? (byte) 1 : (byte) 0);
		if (cancelRequested) {
			mRestoreEndReport.setRestoreResult((byte) 2);
			if (pauseRequested) {
				result |= 0x200;
				KLog.info(KLog.KLogFeature.restore, "本次还原有暂停操作");
			} else {
				result |= 1;
				KLog.info(KLog.KLogFeature.restore, "本次还原有停止操作");
			}
			// A paused restore keeps its task state.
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
		// Observers come back only after the end reports, so the restored data is already in
		// place.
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
	public final int countByType(int option) throws RemoteException {
		// Deletes one category's cloud data: each case counts first, then deletes, folding the
		// delete code through combineStatus. An unknown option returns 0.
		if (isRunnable()) {
			return 1024;
		}
		lock.lock();
		isDownloadRunning = true;
		// Clears any earlier cancel so the delete is not skipped by component pause flags.
		resumeAll();
		int result = 0;
		KLog.info(KLog.KLogFeature.delete, "================删除云端数据开始, 项目id:"
				+ option + "================");
		int nEvent = EventFenceRouter.createEvent(
				KBackupApplication.mContext,
				BACKUPDOING);
		int subResult = 0;
		taskQueue.onCloudDeleteBegin();
		switch (option) {
		case 1:
			dataManager.getDeletedCount();
			subResult = dataManager.deleteContacts();
			result |= combineStatus(subResult, 2);
			break;
		case 2:
			contactBackup.reportDeleteCount();
			subResult = contactBackup.delete();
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
			// For type 4 the delete runs first and its count becomes the result code.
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
			subResult = audioScanner.deleteFromCloud();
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
		// The failure report is sent after the lock is released; type 1 means code 0, type 2 any
		// other code.
		DeleteFailInfoc deleteFailInfoc = new DeleteFailInfoc();
		int deleteType = subResult == 0 ? 1 : 2;
		deleteFailInfoc.reportDelFail(option, deleteType, subResult);
		return result;
	}

	/**
	 * 取消正在执行任务
	 */
	public final int controlOperation(int option) {
		// Pause or cancel request: options 1 and 2 are pauses. The status sent is 0 during a
		// backup, 1 during a restore, and otherwise taken from the task manager. It returns 0 only
		// when a backup or restore was running and pauseAll ran, else -1 after sending progress 7.
		boolean hasError = true;
		boolean isPause = option == 1 || option == 2 ? true : false;
		isCancelled2 = isPause;
		// Set for every option, so a following stop is still reported as a pause.
		pauseRequested = true;
		if (isPause) {			
			BackupEndStats.getInstance().setEndBackupType((byte) 5);
		} else {
			BackupEndStats.getInstance().setEndBackupType((byte) 6);
		}
		sessionReporter.setAllFailStatus((byte) 5);
		boolean hasPredicate;
		int backupStatus;
		if (isBackingUp) {
			backupStatus = 0;
			hasPredicate = true;
		} else if (!isRunning) {
			if (!backupSource.hasFailedItems()) {
				backupStatus = -1;
				hasPredicate = false;
			} else if (backupSource.isTaskRunning()) {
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
		// Stops the running backup or restore and resets task state. It does not set
		// pauseRequested, so a run without an earlier pause ends with bit 1 (stop). When nothing
		// runs, progress 9 is sent and -1 returned.
		int result = -1;
		int backupStatus = 1;
		boolean hasPredicate;
		if (isBackingUp) {
			hasPredicate = true;
			backupStatus = 0;
		} else if (!isRunning) {
			if (backupSource.hasFailedItems()) {
				if (backupSource.isTaskRunning()) {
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
				if (getTaskEngine() != null && getTaskEngine().isRunning()) {
					BackupSettings.getInstance(context).setEnabled(true);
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

	/**
	 * Runs once per cancel: cancelRequested blocks repeats until resumeAll clears it. Every
	 * component is paused, the picture rules are reassigned on mainPool, and a stop job with id -1
	 * is sent, which cancels no pending download.
	 */
	private void pauseAll() {
		if (!cancelRequested) {
			sessionReporter.setAllFailStatus((byte) 2);
			cancelRequested = true;
			dataManager.pause();
			contactBackup.cancel();
			callLogBackup.pause();
			cloudEngine.setCancelled(true);
			appBackup2.pause();
			audioScanner.pause();
			appBackup.pause();
			cloudTask.pause();
			bookmarkBackup.cancel();
			contactSyncer.pause();
			appRestorer.cancel();
			deviceInfoStore.pauseBackup();
			submitTask(new PictureRulesReassignJob(this));
			cancelTaskWithId(new SourcePictureStopJob(this, -1L), -1L);
		}
	}

	/**
	 * Undoes pauseAll on every component; resetFlags and countByType call it before starting work.
	 */
	private void resumeAll() {
		cancelRequested = false;
		pauseRequested = false;
		dataManager.resume();
		contactBackup.reset();
		callLogBackup.resume();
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
	public final int getPriority() throws RemoteException {
		// Queues a reset job on mainPool and always returns 0.
		submitTask(new TaskResetJob(this));
		return 0;
	}

	/**
	 * 判断是否正在执行任务
	 */
	@Override
	public final boolean isRunning() throws RemoteException {
		// Answers with the logged-in flag.
		return cloudOnline;
	}

	/**
	 * Sign-out reset: an account session is started, video tasks cancelled, the engine goes
	 * offline, then the cloud state map is cleared and type 1 reset to 0 so the scan sequence
	 * starts over. The client gets stop() under stateLock.
	 */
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
			stateLock.lock();
			try {
				remoteCallback.stop();
			} catch (Exception e) {
				// ignored
			}

			stateLock.unlock();
		}
	}

	/**
	 * Registers an account with the user manager; on success it proceeds as for an id-based login.
	 * Exceptions return -1.
	 */
	@Override
	public final int addBackupTaskWithOptions(String username, String password, String email, String phone, String tag,
			int flags) throws RemoteException {
		int result;
		StatusHolder statusHolder = new StatusHolder();
		SessionInfo sessionInfo = new SessionInfo();
		try {
			result = userManager.registerAccountWithExtra(sessionInfo, statusHolder, username, password, email);
			if (result == 0) {
				result = onLoginSuccessWithId(sessionInfo, statusHolder.getValue());
			}
		} catch (Exception e) {
			String errorMsg = e.getMessage();
			KLog.info(KLog.KLogFeature.regist, "注册异常, 异常信息:" + errorMsg);
			result = -1;
		}
		return result;
	}

	/**
	 * flags 6, 1 and 2 pick the three login calls; any other value leaves result at -1. Both the
	 * login report and the call report are sent whatever the outcome.
	 */
	@Override
	public final int addBackupTask(String account, String password, String displayName, String loginType, int flags)
			throws RemoteException {
		int result = -1;
		long startTime = System.currentTimeMillis();
		NetCallStatReport report = NetCallStatReport.getInstance();
		StatusHolder statusHolder = new StatusHolder();
		try {
			SessionInfo sessionInfo = new SessionInfo();
			LoginResultReport loginReport = LoginResultReport.getInstance();
			loginReport.setAccountName(account);
			loginReport.setAccountType((byte) flags);
			KLog.info(KLog.KLogFeature.login, "================登录操作开始, 登录类型:" + flags + "================");

			long reqStart = System.currentTimeMillis();
			if (flags == 6) {
				report.setFunctionName("KBackupEngine:kingSoftLogin");
				result = userManager.registerAccount(sessionInfo, statusHolder, account, password);
			}
			if (flags == 1) {
				report.setFunctionName("KBackupEngine:googleLogin");
				result = userManager.modifyAccount(sessionInfo, statusHolder, account, password);
			}
			if (flags == 2) {
				report.setFunctionName("KBackupEngine:facebookLogin");
				result = userManager.modifyAccountWithExtra(sessionInfo, statusHolder, account, password, displayName);
			}

			loginReport.setLoginTime((int) (System.currentTimeMillis() - reqStart));
			loginReport.setRetCode(result);
			loginReport.report();

			if (result == 0) {
				if (flags == 6 || flags == 1 || flags == 2) {
					result = onLoginSuccessWithId(sessionInfo, statusHolder.getValue());
				} else {
					result = onLoginSuccess(sessionInfo);
				}
			} else {
				KLog.info(KLog.KLogFeature.login, "登录失败, 返回值:" + result);
			}
		} catch (Exception e) {
			String errorMsg = e.getMessage();
			KLog.info(KLog.KLogFeature.login, "登录异常, 异常信息:" + errorMsg);
		}

		// Log result
		report.setRetCode(result);
		report.setRunTime(System.currentTimeMillis() - startTime);
		report.report();
		KLog.info(KLog.KLogFeature.login, "================登录操作完成, 返回值:" + result + "================");
		return result;
	}

	/**
	 * An empty face URL deletes the local avatar file. Otherwise the avatar is downloaded to a
	 * fixed path, and on success the path is stored and the client told; on failure the stored
	 * path is cleared.
	 */
	private void saveUserFace() {
		UserInfo userInfo = UserInfo.getInstance(this.context);
		String faceUrl = userInfo.getUserFace();
		KLog.debug(KLog.KLogFeature.userother, "userFace url : " + faceUrl);
		if (TextUtils.isEmpty(faceUrl)) {
			KLog.info(KLog.KLogFeature.userother, "userFace is null!");
			FileOps.deleteFile(FacePhotoPath.facePhotoPath);
		} else {
			String facePath = FacePhotoPath.facePhotoPath;
			NetCallStatReport.getInstance().setFunctionName("UserManagerImpl:saveUserFace()");
			long startTime = System.currentTimeMillis();
			int resultCode = this.userManager.saveUserFace(facePath, faceUrl);
			NetCallStatReport.getInstance().setRetCode(resultCode);
			NetCallStatReport.getInstance().setRunTime(System.currentTimeMillis() - startTime);
			NetCallStatReport.getInstance().report();
			KLog.info(KLog.KLogFeature.userother, "resultCode : " + resultCode);
			if (resultCode == 0) {
				userInfo.setUserFacePath(facePath);
				if (this.remoteCallback != null) {
					try {
						this.remoteCallback.resume();
					} catch (RemoteException e) {
						e.printStackTrace();
					}
				}
			} else {
				userInfo.setUserFacePath(null);
			}
		}
	}

	/**
	 * The one callback is shared with the SMS, picture, dispatcher, compress tracker and transfer
	 * components; it always returns 1.
	 */
	@Override
	public final int addItem(IEngineService callback) throws RemoteException {
		this.remoteCallback = callback;
		this.contactBackup.setCallback(callback);
		this.appBackup2.setServiceCallback(callback);
		this.taskQueue.setRemoteListener(callback);
		this.queryTask.setListener(callback);
		this.cloudEngine.registerListener(callback);
		return 1;
	}

	/**
	 * Called by the content observers through ResultListener; the rescan is queued with notify set
	 * and no full scan.
	 */
	@Override
	public final void onResultCode(int categoryId) {
		scheduleTask(categoryId, true, false);
	}

	/**
	 * Delegates to countByType, so it runs the cloud delete for that category.
	 */
	@Override
	public final int getCategoryState(int categoryId) throws RemoteException {
		return countByType(categoryId);
	}

	@Override
	public final int queryByFilter(int key, DataChangeCallback callback) throws RemoteException {
		// A second registration with the same key replaces the first callback.
		this.remoteCallbacks.put(key, callback);
		return 0;
	}

	@Override
	public final int getItemStatus(int key) throws RemoteException {
		if (this.remoteCallbacks.indexOfKey(key) >= 0) {
			this.remoteCallbacks.remove(key);
		}
		return 0;
	}

	/**
	 * When the preference store reports a cloud rule, pictures and music are re-ruled and the
	 * client paused, and the source is saved. Both image and audio reports are sent either way.
	 */
	public final void applyPictureRule() {
		boolean fromCloud = EngineServiceLocator.getInstance().getPreferenceStore().checkForUpdates();
		SharedPreferences sharedPreferences = this.context.getSharedPreferences("kinfoc", 0);
		if (fromCloud) {
			this.appBackup2.reassignPictureRules();
			this.appRestorer.refreshRules();
			this.appRestorer.reloadAll();
			if (this.cloudOnline && this.remoteCallback != null) {
				try {
					this.remoteCallback.pause();
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
			sharedPreferences.edit().putBoolean("picturerule_from_cloud", fromCloud).commit();
		}
		// 2 marks a rule delivered from the cloud, 0 the local one
		byte ruleSource = (byte) (fromCloud ? 2 : 0);
		ImageInfoc.getInstance().reportImages(ruleSource);
		AudioInfoc.getInstance().reportAudioStats(this);
	}

	/**
	 * After saving the account, a change of account name clears the stored cloud versions; when
	 * the transfer engine's reset flag was set, every component cache is cleared too. A valid
	 * session then restarts both scan latches and queues the cloud scan and task list jobs.
	 */
	private int onLoginSuccessWithId(SessionInfo sessionInfo, String uid) {
		UserInfo userInfo = UserInfo.getInstance(this.context);
		if (sessionInfo != null) {
			userInfo.saveAccountInfo(sessionInfo);
		}
		if (userInfo.getAccountName() != null && !StringUtils.isEmpty(userInfo.getPreAccountName())
				&& !userInfo.getAccountName().equalsIgnoreCase(userInfo.getPreAccountName())) {
			new CloudVersion(this.context).clearAll();
			userInfo.setAccountChange(1);
		}
		if (this.cloudEngine.resetFlagIfSet()) {
			this.dataManager.clearCache();
			this.contactBackup.clearAll();
			this.callLogBackup.clearCache();
			this.audioScanner.resetStore();
			this.calendarBackup.clearPending();
			this.appBackup.reset();
			this.appBackup2.clearPendingBackups();
			this.bookmarkBackup.resetCache();
			this.appRestorer.reloadAll();
			this.deviceInfoStore.clearCache();
			this.backupSource.clearFinished();
			BackupSettings.getInstance(this.context).setNeedUploadUserAvatar(false);
		}
		KLog.debug(KLog.KLogFeature.login, "KBackupEngine.onLoginedSuccess() before checkUserData");
		int resultCode = this.cloudEngine.checkSession(uid);
		if (resultCode == 0) {
			KLog.debug(KLog.KLogFeature.login, "KBackupEngine.onLoginedSuccess() resultCode = " + resultCode);
			saveUserFace();
			// Clearing the latches lets getCurrentState and getErrorCount walk the types again for
			// the new account.
			this.allDone = false;
			this.finished = false;
			this.cloudOnline = true;
			this.submitTask(new UidLoginCloudScanJob(this));
			// As at an engine start when signed in: the task list is loaded and the client told.
			this.submitTertiary(new TaskListLoadJob(this));
			try {
				int query_count = this.backupState.queryTotal();
				this.backupState.queryCount(query_count);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		} else {
			KLog.error(KLog.KLogFeature.login, "KBackupEngine.onLoginedSuccess() resultCode = " + resultCode);
		}
		return resultCode;
	}

	/**
	 * Same as onLoginSuccessWithId but checks the session without an id and queues only the cloud
	 * scan job.
	 */
	private int onLoginSuccess(SessionInfo sessionInfo) {
		UserInfo userInfo = UserInfo.getInstance(this.context);
		if (sessionInfo != null) {
			userInfo.saveAccountInfo(sessionInfo);
		}
		if (userInfo.getAccountName() != null && !StringUtils.isEmpty(userInfo.getPreAccountName())
				&& !userInfo.getAccountName().equalsIgnoreCase(userInfo.getPreAccountName())) {
			new CloudVersion(this.context).clearAll();
			userInfo.setAccountChange(1);
		}
		if (this.cloudEngine.resetFlagIfSet()) {
			this.dataManager.clearCache();
			this.contactBackup.clearAll();
			this.callLogBackup.clearCache();
			this.audioScanner.resetStore();
			this.calendarBackup.clearPending();
			this.appBackup.reset();
			this.appBackup2.clearPendingBackups();
			this.bookmarkBackup.resetCache();
			this.appRestorer.reloadAll();
			this.deviceInfoStore.clearCache();
			this.backupSource.clearFinished();
			BackupSettings.getInstance(this.context).setNeedUploadUserAvatar(false);
		}
		KLog.debug(KLog.KLogFeature.login, "KBackupEngine.onLoginedSuccess() before checkUserData");
		int resultCode = this.cloudEngine.getSessionStatus();
		if (resultCode == 0) {
			KLog.debug(KLog.KLogFeature.login, "KBackupEngine.onLoginedSuccess() resultCode = " + resultCode);
			saveUserFace();
			this.allDone = false;
			this.finished = false;
			this.cloudOnline = true;
			this.submitTask(new LoginCloudScanJob(this));
			try {
				int query_count = this.backupState.queryTotal();
				this.backupState.queryCount(query_count);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		} else {
			KLog.error(KLog.KLogFeature.login, "KBackupEngine.onLoginedSuccess() resultCode = " + resultCode);
		}
		return resultCode;
	}

	@Override
	public final boolean isCompleted() throws RemoteException {
		// Reports whether a backup is in progress.
		return this.isBackingUp;
	}

	/**
	 * True once a pause was requested for the running operation.
	 */
	@Override
	public final boolean isPaused() throws RemoteException {
		return this.pauseRequested && (this.isBackingUp || this.isRunning);
	}

	@Override
	public final boolean isNotifyEnabled() throws RemoteException {
		return this.isRunning;
	}

	@Override
	public final int addCategory(int categoryId, CategoryInfo info) throws RemoteException {
		if (this.taskQueue != null) {
			return this.taskQueue.fillCategoryInfo(categoryId, info);
		}
		return -1;
	}

	@Override
	public final int updateCategory(int categoryId, CategoryInfo info) throws RemoteException {
		if (this.taskQueue != null) {
			return this.taskQueue.fillCategoryInfoFor(categoryId, info);
		}
		return -1;
	}

	@Override
	public final int countByCategory(int a, int b) throws RemoteException {
		// Notifier visibility on: the battery flag is cleared and the event count set to 2.
		this.isRegistered = true;
		this.pendingEventCount = 2;
		this.batteryLow = false;
		// Parsed as (no video and backing up) or restoring.
		if (!this.hasCategoryData && this.isCompleted() || this.isNotifyEnabled()) {
			// a is the notice's type, as the screens pass it: 20 backup, 21 restore. Its counts stay
			// the round's own, not the page's progress (b).
			this.taskQueue.setSessionId(a);
			BackupNotifier notifier = new BackupNotifier();
			this.taskQueue.setNotificationHelper(notifier);
			this.taskQueue.notifyProgress();
		}
		return 0;
	}

	@Override
	public final int getMaxRetry() throws RemoteException {
		// Notifier visibility off: the dispatcher's notifier is removed, and later runs skip
		// attaching one while batteryLow is set.
		this.batteryLow = true;
		this.isRegistered = false;
		this.pendingEventCount = 1;
		if (this.taskQueue != null) {
			this.taskQueue.setNotificationHelper(null);
		}
		return 0;
	}

	@Override
	public final int getNetworkType() {
		return this.taskQueue.getEngineState();
	}

	@Override
	public final int getQueueLength() {
		return this.taskQueue.getProgress();
	}

	@Override
	public final boolean isTypeEnabled(int featureId) throws RemoteException {
		// 7 asks the dictionary component, 9 needs a usable alarm URI, 1024 needs bookmarks; every
		// other id is available.
		boolean available = true;
		switch (featureId) {
			case 7: {
				return this.bookmarkBackup.isDictionaryAvailable();
			}
			case 9: {
				if (this.calendarBackup.hasUsableUri()) {
					return available;
				}
				available = false;
				return available;
			}
			case 1024: {
				if (this.audioScanner.hasBookmarks()) {
					return available;
				}
				available = false;
				return available;
			}
			default: {
				return available;
			}
		}
	}

	@Override
	public final boolean isItemSelected(int featureId) throws RemoteException {
		// Like isTypeEnabled, with type 4 asking the calendar component and type 10 also false on
		// the ROM RomUtils flags.
		boolean enabled = true;
		switch (featureId) {
			case 4: {
				return this.appBackup.isEnabled();
			}
			case 7: {
				return this.bookmarkBackup.isDictionaryAvailable();
			}
			case 9: {
				if (this.calendarBackup.hasUsableUri()) {
					return enabled;
				}
				enabled = false;
				return enabled;
			}
			case 10: {
				if (RomUtils.isMiui() || !this.audioScanner.hasBookmarks()) {
					enabled = false;
					return enabled;
				}
				return enabled;
			}
			default: {
				return enabled;
			}
		}
	}

	@Override
	public final boolean isWifiOnly() throws RemoteException {
		return true;
	}

	/**
	 * 注销当前账号: the server drops the session's token, off the caller's thread, and the engine is
	 * left signed out; the quota check after it fails, so the cloud session is no longer valid.
	 */
	@Override
	public final void refresh() throws RemoteException {
		// User and token are read before logout runs, so the queued job still has them for the
		// server call.
		final String user = AccountManager3.getInstance().getUser();
		final String token = AccountManager3.getInstance().getToken();
		AccountUtils.logout();
		cloudOnline = false;
		submitTask(new Runnable() {
			@Override
			public void run() {
				UserManager.getInstance(context).bindAccount(user, token);
				cloudEngine.syncAccount();
			}
		});
	}

	@Override
	public final boolean isChargingOnly() throws RemoteException {
		return this.isTimerActive;
	}

	@Override
	public final boolean isAutoStart() throws RemoteException {
		return this.isListening;
	}

	@Override
	public final int getWaitingCount() {
		return this.pendingEventCount;
	}

	@Override
	public final int removeCategory(int categoryId, CategoryInfo info) throws RemoteException {
		if (this.taskQueue != null) {
			return this.taskQueue.fillCategoryInfo(categoryId, info);
		}
		return -1;
	}

	public final boolean isChanged() {
		return isChanged;
	}

	public static long getStoredSpaceSize() throws RemoteException {
		return UserInfo.getInstance(KBackupApplication.mContext).getSpaceQuota();
	}

	/**
	 * End-of-run mode: 7 paused, 9 stopped, else 5 for the second flag, 3 for the first, and 1
	 * otherwise. Example: a full backup sends 4 at the start through getRestoreMode and 5 at the
	 * end.
	 */
	private int getBackupMode(boolean shouldReset, boolean isResume) {
		int mode = 1;
		if (this.cancelRequested) {
			mode = this.pauseRequested ? 7 : 9;
		} else {
			if (isResume) {
				mode = 5;
			} else {
				if (shouldReset) {
					mode = 3;
				}
			}
		}
		return mode;
	}

	@Override
	public final void backupFiles(String serializedPaths, boolean isFullBackup, long[] pictureIds)
			throws RemoteException {
		// Compresses pictures: the picture observer is detached so compressed files do not trigger
		// rescans, then count, free space, compression and result are reported through the
		// compress tracker.
		appBackup2.clearStopRequest();
		int startTime = EventFenceRouter.createEvent(KBackupApplication.mContext, "backupdoing_4AC84DB293DD4737A039F4F8BE7B6B99");
		unregisterObserver(this.contactCache);
		long startTimeMs = appBackup2.countPicturesToCompress(serializedPaths, isFullBackup, pictureIds);
		long endTimeMs = appBackup2.computeFreeSpace(serializedPaths, isFullBackup, pictureIds, startTimeMs);
		this.queryTask.startCompress(startTimeMs, endTimeMs);
		int pictureCount = appBackup2.compressPictures(serializedPaths, isFullBackup, pictureIds);
		long threshold = appBackup2.getCompressedSize();
		this.queryTask.endCompress(pictureCount, threshold);
		if (this.contactCache != null) {
			this.context.getContentResolver().registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true,
					this.contactCache);
		}
		if (startTime == 240) {
			EventFenceRouter.removeEvent(KBackupApplication.mContext, "backupdoing_4AC84DB293DD4737A039F4F8BE7B6B99");
		}
	}

	@Override
	public final int getRunningCount() throws RemoteException {
		return (int) this.queryTask.getProgress();
	}

	@Override
	public final int getFinishedCount() throws RemoteException {
		// Asks the picture component to stop compressing; it always returns 0.
		appBackup2.requestStop();
		return 0;
	}

	@Override
	public final void compressFile(String filePath, CompressInfo info) throws RemoteException {
		appBackup2.fillCompressInfo(filePath, info);
	}

	@Override
	public final long queryTotalSize() throws RemoteException {
		return appBackup2.getCompressThreshold();
	}

	/**
	 * The future is keyed by task id so cancelTaskWithId can find it.
	 */
	private Future<?> submitTaskWithId(Runnable task, long taskId) {
		Future<?> future = this.appExecutor.submit(task);
		synchronized(this) {
			this.pendingTasks.put(taskId, future);
		}
		return future;
	}

	/**
	 * The stop job always runs. For a real id, a download that is not done is cancelled without
	 * interrupting and forgotten; with -1 only the stop job runs.
	 */
	private void cancelTaskWithId(Runnable cancelTask, long taskId) {
		this.appExecutor.submit(cancelTask);
		if (taskId != -1L) {
			synchronized(this) {
				Future<?> pendingFuture = this.pendingTasks.get(taskId);
				if (pendingFuture != null && !pendingFuture.isDone()) {
					pendingFuture.cancel(false);
					this.pendingTasks.remove(taskId);
				}
			}
		}
	}

	@Override
	public final void setLastBackupTime(long taskId) throws RemoteException {
		// Each picture download job runs on appExecutor under its id.
		this.submitTaskWithId(new SourcePictureDownloadJob(this, taskId), taskId);
	}

	@Override
	public final void setLastTime(long taskId) throws RemoteException {
		this.cancelTaskWithId(new SourcePictureStopJob(this, taskId), taskId);
	}

	@Override
	public final int deleteItem(long pictureId, int restoreMode) throws RemoteException {
		RestoreEndReport report = RestoreEndReport.getInstance();
		if (!BackupSettings.getInstance(this.context).isFirstTimeBackup()) {
		} else {
			BackupSettings.getInstance(this.context).markFirstTimeBackupDone();
			report.report();
		}
		this.isRunning = true;
		KLog.info(KLog.KLogFeature.restore, "还原单张图片操作开始");
		int fenceHandle = EventFenceRouter.createEvent(KBackupApplication.mContext, "backupdoing_4AC84DB293DD4737A039F4F8BE7B6B99");
		this.resetFlags();
		long startTime = System.currentTimeMillis();
		Picture picture = this.appScanner.getById(pictureId);
		long slotId = picture == null ? 0L : picture.getSize();
		this.taskQueue.onRestoreBegin(slotId, 1);
		long restoreStart = System.currentTimeMillis();
		this.isListening = true;
		int restoreResult = appBackup2.restoreSinglePicture(pictureId, restoreMode);
		this.isListening = false;
		RestoreEndReport.getInstance().setPictureTimeAlt((int) (System.currentTimeMillis() - restoreStart));
		this.eventReporter.setTotalTime(System.currentTimeMillis() - startTime);
		this.eventReporter.report();
		if (this.cancelRequested) {
			restoreResult = 1;
		}
		this.taskQueue.onRestoreEnd(restoreResult);
		if (fenceHandle == 240) {
			EventFenceRouter.removeEvent(KBackupApplication.mContext, "backupdoing_4AC84DB293DD4737A039F4F8BE7B6B99");
		}
		this.isRunning = false;
		KLog.info(KLog.KLogFeature.restore, "还原单张图片操作完成, 返回值:" + restoreResult);
		return 0;
	}

	@Override
	public final int addPicture(Picture picture, int thumbnailType) throws RemoteException {
		return appBackup2.getThumbnail(picture, KPictureDef.ThumbnailType.fromCode(thumbnailType));
	}

	@Override
	public final int addVideo(Video video) throws RemoteException {
		return deviceInfoStore.processVideo(video);
	}

	@Override
	public final void startBackup() throws RemoteException {
		BackupNotifier.cancelNotification(10);
	}

	@Override
	public final IBinder getServiceBinder() {
		return scanListener;
	}

	@Override
	public final IBinder getCallbackBinder() {
		return backupState;
	}

	@Override
	public final IBinder getNotifyBinder() {
		return restoreScheduler;
	}

	@Override
	public final IBinder getMonitorBinder() {
		return listener;
	}

	/**
	 * Null before start5 or after the task manager is cleared.
	 */
	@Override
	public final IBinder getDataBinder() {
		return this.backupSource == null ? null : this.backupSource.getBinder();
	}

	public final TaskManager getTaskEngine() {
		return this.backupSource == null ? null : this.backupSource.getTaskEngine();
	}

	@Override
	public final int deleteItemsByPath(String[] paths) throws RemoteException {
		// The picture flag follows what the component reports after storing the paths.
		this.audioEnabled = appBackup2.setPendingDeletePaths(paths);
		return 0;
	}

	@Override
	public final int deleteItemsById(long[] ids) throws RemoteException {
		List<Long> idList = new ArrayList<>();
		for (long id : ids) {
			idList.add(Long.valueOf(id));
		}
		this.audioEnabled = appBackup2.setPendingDeleteIds(idList);
		return 0;
	}

	@Override
	public final Map<String, List<Picture>> getStatusMap() throws RemoteException {
		return appBackup2.getCompressedPictures();
	}

	@Override
	public final void setAutoBackup(boolean enabled) throws RemoteException {
		// true clears the logs and false clears all logs.
		if (enabled) {
			KLog.clearLogs();
		} else {
			KLog.clearAllLogs();
		}
	}

	public final int getUnsyncedCount() {
		return this.appRestorer.getUnsyncedCount();
	}

	public final long getTotalSize() {
		return this.appRestorer.getTotalSize();
	}

	public final int getMissingCount() {
		return this.appRestorer.getMissingCount();
	}

	public final long getTotalBytes() {
		return this.appRestorer.getTotalBytes();
	}

	public final int getSkippedCount() {
		return this.appRestorer.getSkippedCount();
	}

	public final long getLastSyncTime() {
		return this.appRestorer.getLastSyncTime();
	}

	@Override
	public final int getItemState(int mode) throws RemoteException {
		return this.dataStore.syncSettings(mode);
	}

	@Override
	public final int login(SSOLoginInfoItem ssoLoginInfo) throws RemoteException {
		// On success the stored user info keys are cleared before the login handling.
		SessionInfo sessionInfo = new SessionInfo();
		NetCallStatReport reporter = NetCallStatReport.getInstance();
		reporter.setFunctionName("KBAckupEngine:quickLogin");
		long loginStartTime = System.currentTimeMillis();
		int result = this.userManager.loginWithSsoItem(ssoLoginInfo, sessionInfo);
		reporter.setRetCode(result);
		reporter.setRunTime(System.currentTimeMillis() - loginStartTime);
		reporter.report();
		if (result == 0) {
			UserInfo.getInstance(KBackupApplication.mContext).clearUserInfoKeys();
			result = this.onLoginSuccess(sessionInfo);
		} else {
			KLog.info(KLog.KLogFeature.login, "quickLogin resultCode = " + result);
		}
		return result;
	}

	/**
	 * Start-of-run mode: 4 for the second flag, 2 for the first, 0 otherwise.
	 */
	private static int getRestoreMode(boolean isManual, boolean isResume) {
		int mode = 0;
		if (isResume) {
			mode = 4;
		} else {
			if (isManual) {
				mode = 2;
			}
		}
		return mode;
	}

	
	/**
	 * Remote errors are ignored so progress reporting never stops a run.
	 */
	private void sendProgress(int mode, int progress, int extra) {
		if (remoteCallback != null) {
			try {
				remoteCallback.setTripleA(mode, progress, extra);
			} catch (RemoteException ex) {
			}
		}
	}
	
	final void resetTaskState() {
		busy = false;
		finished2 = false;
		this.lastBackupType = 0;
	}
	
	/**
	 * 1 only after a restore that did not reset state (busy false, finished2 true); a backup sets
	 * busy and gives 0.
	 */
	public final int getPauseFlag() {
		int i;
		if (!busy && finished2)
			i = 1;
		else
			i = 0;
		return i;
	}

	@Override
	public final void resumeHeldBackup() throws RemoteException {
		BackupNotifier.cancelNotification(10);
		backupSource.getPendingCount();
	}

	@Override
	public final void holdBackupForWifi() throws RemoteException {
		// The notice uses the last backup type and pause flag before resetTaskState clears them.
		BackupNotifier.cancelNotification(10);
		BackupNotifier.showNetworkChangeNotice(lastBackupType, getPauseFlag());
		resetTaskState();
	}

	/**
	 * 网络状态变化
	 */
	@Override
	public final void onNetworkTypeChanged(int networkType) {
		// Loss of network marks the engine offline; a connection while offline posts a refresh on
		// the handler. The resume check, retry, quota and client notice follow, and a network
		// check is queued for two seconds later.
		boolean connected = NetworkUtils.isNetworkAvailable(context);
		if (!connected) {
			this.cloudOnline = false;
		} else if (connected && !this.cloudOnline) {
			this.handler.post(cloudOnlineRefreshTask);
		}
		// When all tasks are finished and one is running, a resume is considered only while
		// charging; otherwise the network alone decides.
		if (backupSource.isAllFinished()
				&& backupSource.isTaskRunning()) {
			if (BatteryBroadcastReceiver.charging) {
				onNetworkChanged(connected, networkType, true);
			}
		} else {
			onNetworkChanged(connected, networkType, false);
		}
		if (connected && (networkType == 1)) {
			submitTask(new ErrorItemsRetryJob(this));
		}
		if (connected) {
			submitTask(new NetworkStatusTask(this));
		}
		if (remoteCallback != null) {
			try {
				remoteCallback.setEnabledWithIdA(connected, networkType);
			} catch (RemoteException ex) {
				ex.printStackTrace();
			}
		}
		byte currentNetworkType = NetworkUtils.getNetworkType(context);
		// The type is read now, so the delayed task compares against the type at this moment.
		handler.postDelayed(new NetworkChangeTask(this, currentNetworkType), 2000);
		if (connected) {
			GcmRegistrar.getInstance().register(context);
		}
	}

	/**
	 * 电池电量的变化
	 */
	@Override
	public final void onBatteryLevelChanged(int level) {
		KLog.debug(KLog.KLogFeature.alone, "notifyBatteryPercentChange "
				+ level);
	}

	/**
	 * 电池充电状态变化
	 */
	@Override	
	public final void onPowerStateChanged(boolean plugged) {
		// Acts only when all tasks are finished. Plugging in may resume a running task, while
		// unplugging during a backup goes silent and makes the same task manager call
		// startVideoBackup makes when not charging.
		boolean isVideo = backupSource.isAllFinished();
		KLog.debug(KLog.KLogFeature.alone, "notifyBatteryStatusChange : plug "
				+ plugged + " , isVideo " + isVideo);
		if (isVideo) {
			boolean connected = NetworkUtils.isNetworkAvailable(context);
			int networkType = NetworkUtils.getNetworkType(context);
			if (plugged) {
				if (backupSource.isTaskRunning()) {
					onNetworkChanged(connected, networkType, true);
				}
			} else if (isBackingUp) {
				if (!batteryLow) {
					taskQueue.setSilent(true);
				}
				KLog.info(KLog.KLogFeature.backup,
						"充电状态变化触发任务暂停");
				backupSource.getTaskCountByType(2);
			}
		}
	}

    @Override
    public final boolean isBackupRunning() throws RemoteException {
    	// With external storage mounted, the event marker is checked directly; otherwise the
    	// provider's answer must be 241.
    	Context context = KBackupApplication.mContext;
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			return EventFence.isEventActive(context, "backupdoing_4AC84DB293DD4737A039F4F8BE7B6B99");
		} else {
			return EventProvider.queryEvent(context, "backupdoing_4AC84DB293DD4737A039F4F8BE7B6B99") == 241;
		}
    }
    
    @Override
    public final boolean checkBackupFiles(final String folder, boolean isMoving, long[] ids) throws RemoteException {
		boolean flag = false;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			StoragePathFinder pathFinder = new StoragePathFinder();
			ArrayList<String> list = pathFinder.getStoragePaths();
			//只有当有且超过一个外部存储的时候才检查
			if (list != null && list.size() > 1) {
				List<Picture> pictureLists = null;
				if (isMoving) {
					pictureLists = appScanner.queryLargeByIds(folder, ids);
				} else {
					pictureLists = appScanner.queryPicturesByIds(ids);
				}
				if (pictureLists != null && pictureLists.size() > 0) {
					String internalStorage = Environment
							.getExternalStorageDirectory().getAbsolutePath();
					flag = false;
					//如果有一个图片路径不包含第一个外部存储的路径，则判定为不在第一存储位置
					for (int i = 0; i < pictureLists.size(); i++) {
						Picture picture = pictureLists.get(i);
						if (!picture.getHashValue().contains(internalStorage)) {
							flag = true;
						}
					}
				}
			}
		}
		return flag;
    }

    @Override
    public final long getLastBackupTime() throws RemoteException {
    	// Returns free bytes at the card root. Example: 1000 available blocks of 4096 bytes give
    	// 4,096,000.
    	String path = BackupPicture.getSdCardRoot();
    	KLog.debug(KLog.KLogFeature.alone, "pic restore path = " + path);
    	StatFs localStatFs = new StatFs(path);
		long blocksize = localStatFs.getBlockSize();
		localStatFs.getBlockCount();
		long availableBlocks = localStatFs.getAvailableBlocks();
		return availableBlocks * blocksize;
    }
   
    /**
     * This method and the ones below pass the contact classifier's counts and lists straight
     * through.
     */
    @Override
    public final int getBackupState() throws RemoteException {
    	return configStore.getTotalCount();
    }

    @Override
    public final int getProgress() throws RemoteException {
    	return configStore.countNonEmptyCategories();
    }

    @Override
    public final int getPendingCount() throws RemoteException {
    	return configStore.getType1Count();
    }

    @Override
    public final int getSuccessCount() throws RemoteException {
    	return configStore.getType1MatchCount();
    }

    @Override
    public final int getFailCount() throws RemoteException {
    	return configStore.getType23Count();
    }

    @Override
    public final int getVideoCount() throws RemoteException {
    	return configStore.getType23MatchCount();
    }

    @Override
    public final int getPictureCount() throws RemoteException {
    	return configStore.getType45Count();
    }

    @Override
    public final int getGroupCount() throws RemoteException {
    	return configStore.getType45MatchCount();
    }
    
	@Override
	public final int getTaskCount() throws RemoteException {
		return configStore.getType6Count();
	}

    @Override
    public final List<ContactsItem> getVideoGroups()
    		throws RemoteException {
    	return configStore.getType1Items();
    }

    @Override
    public final List<ContactsItem> getPictures()
    		throws RemoteException {
    	return configStore.getType1Matches();
    }
    
	@Override
	public final List<ContactsItem> getItemList()
			throws RemoteException {
		return this.configStore.getType23Items();
	}
    
	@Override
	public final List<ContactsItem> getSubItemDetails()
			throws RemoteException {
    	return configStore.getType23Matches();
    }
	
    @Override
    public final List<ContactsItem> getCategories()
    		throws RemoteException {
    	return configStore.getType45Items();
    }

    @Override
    public final List<ContactsItem> getCompressedFiles()
    		throws RemoteException {
    	return configStore.getType45Matches();
    }

    @Override
    public final List<ContactsItem> getPendingItems()
    		throws RemoteException {
    	return configStore.getType6Items();
    }
    
    @Override
    public final void clearCache() {
    	configStore.reset();
    }
    
	@Override
	public final void resetState() {
    	// Replaces the local raw contacts with the server list: the local ones are deleted in
    	// batches of 200, then the server records are inserted.
    	List<ContactRecord> serverData = contactsReader
				.loadAppItems();
		List<TypedItem> localData = contactsReader
				.loadContactItems();
		
		ArrayList<ContentProviderOperation> batch = new ArrayList<ContentProviderOperation>();
		ContentResolver resolver = context
				.getContentResolver();
		// Pass 1
		int dataSize = localData.size();
		// Items are cast to ContactRecord for their raw id. Example: 450 items are deleted in
		// batches of 200, 200 and 50.
		for (int i = 0; i < dataSize; i++) {
			ContactRecord record = (ContactRecord) localData.get(i);
			long contactId = record.getRawId();
			// Build the ContentProviderOperation to delete the Contact and its
			// Data
			ContentProviderOperation.Builder builder = ContentProviderOperation
					.newDelete(ContactsContract.RawContacts.CONTENT_URI);
			builder.withSelection(
					ContactsContract.RawContacts._ID + "="
							+ contactId, null);
			batch.add(builder.build());

			// Once we have 200 operations in the batch, submit them and
			// reset the array list
			if (batch.size() >= 200) {
				applyContactBatch(resolver, batch);
				batch.clear();
			}
		}

		// Flush any remaining operations
		applyContactBatch(resolver, batch);
		
		insertRawContacts(serverData);
    }
	
	/**
	 * Returns -1 when the insert fails, including a null result URI; callers skip such entries.
	 */
	private static long insertRawContact(ContentResolver resolver, ContentValues oneRawContactValues) {
		long rawContactId2 = -1;
		try {
			rawContactId2 = ContentUris.parseId(
					resolver.insert(ContactsContract.RawContacts.CONTENT_URI, oneRawContactValues));
		} catch (Exception ex) {
			// 容错
		}
		return rawContactId2;
	}

	private static void addContactField(ArrayList<ContentProviderOperation> operationList, String dataType, String columnName, String field, long rawContactId2){
		operationList.add(ContentProviderOperation
				.newInsert(ContactsContract.Data.CONTENT_URI)
				.withValue(ContactsContract.Data.RAW_CONTACT_ID, rawContactId2)
				.withValue(ContactsContract.Data.MIMETYPE, dataType)
				.withValue(columnName, field)
				.build());
	}
	
	private static void addContactDetails(ArrayList<ContentProviderOperation> operationList,
			ContactRecord entry, long rawContactId2) {
		// Add name
		operationList.add(ContentProviderOperation
				.newInsert(ContactsContract.Data.CONTENT_URI)
				.withValue(ContactsContract.Data.RAW_CONTACT_ID, rawContactId2)
				.withValue(ContactsContract.Data.MIMETYPE,
						ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
				.withValue(ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME, entry.getFamilyName())
				.withValue(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME, entry.getGivenName())
				.withValue(ContactsContract.CommonDataKinds.StructuredName.MIDDLE_NAME, entry.getPhoneticMiddle())
				.withValue(ContactsContract.CommonDataKinds.StructuredName.PREFIX, entry.getPhoneticGiven())
                .withValue(ContactsContract.CommonDataKinds.StructuredName.SUFFIX, entry.getPhoneticFamily())
                .withYieldAllowed(true)
				.withValue(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, entry.getDisplayName())
				.build());
		
		// Add phone numbers
		List<TripleRecord> phoneNo = entry.getPhones();
		// A label made only of backslashes becomes empty; a non-empty label with no type gets the
		// custom type. Example: label "Work" with type "" is stored with type TYPE_CUSTOM.
		String type = null;
		String label = null;
		for (int j = 0; j < phoneNo.size(); j++) {
			TripleRecord rawPhoneNo = (TripleRecord) phoneNo.get(j);
			label = rawPhoneNo.getHash();
			if (label.replace("\\", "").length() == 0)
				label = "";
			type = rawPhoneNo.getPath();
			if (!TextUtils.isEmpty(label) && TextUtils.isEmpty(type)) {
				type = String.valueOf(ContactsContract.CommonDataKinds.Phone.TYPE_CUSTOM);
			}
			operationList
					.add(ContentProviderOperation
							.newInsert(ContactsContract.Data.CONTENT_URI)
							.withValue(ContactsContract.Data.RAW_CONTACT_ID,
									rawContactId2)
							.withValue(
									ContactsContract.Data.MIMETYPE,
									ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
							.withValue(
									ContactsContract.CommonDataKinds.Phone.TYPE,
									type)
							.withValue(
									ContactsContract.CommonDataKinds.Phone.LABEL,
									label)
							.withValue(
									ContactsContract.CommonDataKinds.Phone.NUMBER,
									rawPhoneNo.getName()).build());
		}

		// Add email addresses
		List<TenFieldRecord> emailAddr = entry.getEmails();
		for (int j = 0; j < emailAddr.size(); j++) {
			TenFieldRecord rawEmailAddr = (TenFieldRecord) emailAddr.get(j);
			label = rawEmailAddr.getHash();
			if (label.replace("\\", "").length() == 0)
				label = "";
			type = rawEmailAddr.getPath();
			if (!TextUtils.isEmpty(label) && TextUtils.isEmpty(type)) {
				type = String.valueOf(ContactsContract.CommonDataKinds.Email.TYPE_CUSTOM);
			}
			operationList
					.add(ContentProviderOperation
							.newInsert(ContactsContract.Data.CONTENT_URI)
							.withValue(ContactsContract.Data.RAW_CONTACT_ID,
									rawContactId2)
							.withValue(
									ContactsContract.Data.MIMETYPE,
									ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE)
							.withValue(
									ContactsContract.CommonDataKinds.Email.TYPE,
									type)
							.withValue(
									ContactsContract.CommonDataKinds.Email.LABEL,
									label)
							.withValue(
									ContactsContract.CommonDataKinds.Email.DATA,
									rawEmailAddr.getName()).build());
		}
		
		// Add Event
		List<PairRecord> event = entry.getEvents();
		for (int j = 0; j < event.size(); j++) {
			PairRecord rawEvent = (PairRecord) event.get(j);
			operationList
					.add(ContentProviderOperation
							.newInsert(ContactsContract.Data.CONTENT_URI)
							.withValue(ContactsContract.Data.RAW_CONTACT_ID,
									rawContactId2)
							.withValue(
									ContactsContract.Data.MIMETYPE,
									ContactsContract.CommonDataKinds.Event.CONTENT_ITEM_TYPE)
							.withValue(
									ContactsContract.CommonDataKinds.Event.START_DATE,
									rawEvent.getName())
							.withValue(
									ContactsContract.CommonDataKinds.Event.TYPE,
									rawEvent.getPath()).build());
		}
		
		// Add IM
		List<TenFieldRecord> imItem = entry.getIms();
		for (int j = 0; j < imItem.size(); j++) {
			TenFieldRecord rawIMItem = (TenFieldRecord) imItem.get(j);
			label = rawIMItem.getSize();
			String proto = rawIMItem.getHash();
			// IM rows take the label from getSize and the custom protocol from getHash; a custom
			// protocol without a label gets PROTOCOL_CUSTOM.
			if (!TextUtils.isEmpty(proto) && TextUtils.isEmpty(label)) {
				label = String.valueOf(ContactsContract.CommonDataKinds.Im.PROTOCOL_CUSTOM);
			}
			operationList
					.add(ContentProviderOperation
							.newInsert(ContactsContract.Data.CONTENT_URI)
							.withValue(ContactsContract.Data.RAW_CONTACT_ID,
									rawContactId2)
							.withValue(
									ContactsContract.Data.MIMETYPE,
									ContactsContract.CommonDataKinds.Im.CONTENT_ITEM_TYPE)
							.withValue(
									ContactsContract.CommonDataKinds.Im.DATA,
									rawIMItem.getName())
							.withValue(
									ContactsContract.CommonDataKinds.Im.PROTOCOL,
									label)
							.withValue(
									ContactsContract.CommonDataKinds.Im.TYPE,
									rawIMItem.getPath())
							.withValue(
									ContactsContract.CommonDataKinds.Im.CUSTOM_PROTOCOL,
									proto).build());
		}

		// Add organization
		operationList
				.add(ContentProviderOperation
						.newInsert(ContactsContract.Data.CONTENT_URI)
						.withValue(ContactsContract.Data.RAW_CONTACT_ID,
								rawContactId2)
						.withValue(
								ContactsContract.Data.MIMETYPE,
								ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE)
						.withValue(
								ContactsContract.CommonDataKinds.Organization.COMPANY,
								entry.getCompany())
						.withValue(ContactsContract.CommonDataKinds.Organization.TITLE,
								entry.getTitle()).withYieldAllowed(true).build());
		
		// Add note field
		addContactField(operationList, ContactsContract.CommonDataKinds.Note.CONTENT_ITEM_TYPE, ContactsContract.CommonDataKinds.Note.NOTE, entry.getNote(), rawContactId2);

		// add website field
		addContactField(operationList, ContactsContract.CommonDataKinds.Website.CONTENT_ITEM_TYPE, ContactsContract.CommonDataKinds.Website.URL, entry.getWebsite(), rawContactId2);
		
		// add nickname field
		addContactField(operationList, ContactsContract.CommonDataKinds.Nickname.CONTENT_ITEM_TYPE, ContactsContract.CommonDataKinds.Nickname.NAME, entry.getNickname(), rawContactId2);
		
		// Add postal address
		List<TenFieldRecord> postalAddr = entry.getAddresses();
		for (int j = 0; j < postalAddr.size(); j++) {
			TenFieldRecord rawPostalAddr = (TenFieldRecord) postalAddr.get(j);
			label = rawPostalAddr.getState();
			if (label.replace("\\", "").length() == 0)
				label = "";
			type = rawPostalAddr.getIconValue();
			if (!TextUtils.isEmpty(label) && TextUtils.isEmpty(type)) {
				type = String.valueOf(ContactsContract.CommonDataKinds.StructuredPostal.TYPE_CUSTOM);
			}
			operationList
					.add(ContentProviderOperation
							.newInsert(ContactsContract.Data.CONTENT_URI)
							.withValue(ContactsContract.Data.RAW_CONTACT_ID,
									rawContactId2)
							.withValue(
									ContactsContract.Data.MIMETYPE,
									ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE)
							.withValue(
									ContactsContract.CommonDataKinds.StructuredPostal.CITY,
									rawPostalAddr.getTime())
							.withValue(
									ContactsContract.CommonDataKinds.StructuredPostal.COUNTRY,
									rawPostalAddr.getExtra())
							.withValue(
									ContactsContract.CommonDataKinds.StructuredPostal.FORMATTED_ADDRESS,
									rawPostalAddr.getName())
							.withValue(
									ContactsContract.CommonDataKinds.StructuredPostal.NEIGHBORHOOD,
									rawPostalAddr.getSize())
							.withValue(
									ContactsContract.CommonDataKinds.StructuredPostal.POBOX,
									rawPostalAddr.getHash())
							.withValue(
									ContactsContract.CommonDataKinds.StructuredPostal.POSTCODE,
									rawPostalAddr.getFlag())
							.withValue(
									ContactsContract.CommonDataKinds.StructuredPostal.REGION,
									rawPostalAddr.getType())
							.withValue(
									ContactsContract.CommonDataKinds.StructuredPostal.TYPE,
									type)
							.withValue(
									ContactsContract.CommonDataKinds.StructuredPostal.LABEL,
									label)
							.withValue(
									ContactsContract.CommonDataKinds.StructuredPostal.STREET,
									rawPostalAddr.getPath()).build());
		}

	}
	
	
	private void insertRawContacts(List<ContactRecord> serverData)
	{
		// ---------------------------------------------------------------
		// Two-pass approach: the first pass inserts one raw contact per
		// entry and remembers its id, the second pass adds the data rows
		// of the inserted raw contacts in one batch.
		// ---------------------------------------------------------------
		long[] rawContactIds = new long[serverData.size()];
		// One ContentValues object is cleared and reused for each entry.
		ContentValues oneRawContactValues = new ContentValues();
		ContentResolver resolver = this.context.getContentResolver();
		for (int i = 0; i < serverData.size(); i++) {
			oneRawContactValues.clear();
			ContactRecord entry = serverData.get(i);
	            oneRawContactValues.put(RawContacts.STARRED, entry.getStarred());
	            // On the ROMs RomUtils flags here, the account name and type are left out.
	            if (!RomUtils.isHtc() && !RomUtils.isCoolpad() && !RomUtils.isMeizu() && !RomUtils.isOppo()) {
	            	oneRawContactValues.put(RawContacts.ACCOUNT_NAME, entry.getAccountName());
	            	oneRawContactValues.put(RawContacts.ACCOUNT_TYPE, entry.getAccountType());
	            }
	            
	            // 合并账号
	            oneRawContactValues.put(RawContacts.AGGREGATION_MODE, entry.getAggregationMode());
	            
	            // 多扩展字段
	            oneRawContactValues.put(RawContacts.SOURCE_ID, entry.getSourceId());
	            oneRawContactValues.put(RawContacts.SYNC1, entry.getSync1());
                oneRawContactValues.put(RawContacts.SYNC2, entry.getSync2());
                oneRawContactValues.put(RawContacts.SYNC3, entry.getSync3());
                oneRawContactValues.put(RawContacts.SYNC4, entry.getSync4());
				rawContactIds[i] = insertRawContact(resolver,
						oneRawContactValues);
		}

		// ---------------------------------------------------------------
		// In the second pass, we add all the data rows associated with the
		// raw contacts we added in the first pass.
		// ---------------------------------------------------------------
		ArrayList<ContentProviderOperation> operationList = new ArrayList<ContentProviderOperation>();
		// Entries whose insert returned -1 get no data rows; all rows go in one batch, and a batch
		// failure is printed.
		for (int i = 0; i < serverData.size(); i++) {
			if (rawContactIds[i] != -1) {
				ContactRecord entry = (ContactRecord) serverData.get(i);
				addContactDetails(operationList, entry, rawContactIds[i]);
			}
		}
		if (operationList.size() > 0) {
			ContentResolver resolver2 = context
					.getContentResolver();
			try {
				resolver2.applyBatch(ContactsContract.AUTHORITY, operationList);
			} catch (RemoteException e) {
				e.printStackTrace();
			} catch (OperationApplicationException e) {
				e.printStackTrace();
			}
		}
	
	}
	
	/**
	 * Empty batches are skipped and errors printed, so the delete loop continues.
	 */
	private static void applyContactBatch(ContentResolver resolver, ArrayList<ContentProviderOperation> batch) {
		if (batch.size() > 0) {
			try {
				resolver.applyBatch(ContactsContract.AUTHORITY, batch);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Backs up only videos under the shared lock. With mobileData false only the given ids are
	 * used. A run with data may be paused for network or battery, and the progress value sent at
	 * the end is 2 battery, 1 network or 0.
	 */
	public final int startVideoBackup(long[] ids, boolean mobileData, boolean charging, boolean busyState) {
		int result;
		if (isRunnable()) {
			result = 1024;
		} else {
			lock.lock();
			int triggerState = EventFenceRouter.createEvent(KBackupApplication.mContext,
					"backupdoing_4AC84DB293DD4737A039F4F8BE7B6B99");
			resetFlags();
			currentBackupType = 1;
			isBackingUp = true;
			busy = true;
			finished2 = false;
			this.lastBackupType = 1;
			taskQueue.setSilent(false);
			if (mobileData) {
				this.deviceInfoStore.setWifiOnly(true);
			} else {
				this.deviceInfoStore.setWifiOnly(false);
				// 只备份指定id的视频
				this.deviceInfoStore.setLocalKeys(ids);
			}
			// [0] 总大小, [1] 总数量
			long[] queryIds = new long[2];
			long totalSize = 0L;
			long totalCount = 0L;
			long[] totals = this.deviceInfoStore.getBackupTotals();
			// Example: totals {3, 600 MB} set the count 3 and size 600 MB; a count of 0 leaves
			// both 0, and the run returns 32.
			if (totals != null && totals[0] > 0L) {
				hasCategoryData = true;
				totalSize = totals[1];
				totalCount = totals[0];
			}
			queryIds[0] = totalSize;
			queryIds[1] = totalCount;
			long targetSize = queryIds[0];
			int targetCount = (int) queryIds[1];
			if (targetSize == 0L) {
				result = 32;
			} else if (targetSize > cloudEngine.accountPrefs.getSpaceLeftSize()) {
				// 云空间不足
				result = 64;
			} else {
				KLog.info(KLog.KLogFeature.backup, "================视频备份开始================");
				backupRunning = true;
				taskQueue.onBackupBegin(false, targetSize, targetCount, backupRunning);
				sendProgress(getRestoreMode(false, false), 0, 0);
				waitForTask(false);
				backupSource.startAll();
				submitRetryTask(false, false, false);
				backupSource.stopAll();
				awaitTasks();

				// 非wifi网络下暂停
				boolean pausedByNetwork;
				// Not on Wi-Fi and not told otherwise, the task manager is asked to hold for the
				// network.
				if (!busyState && NetworkUtils.getNetworkType(context) != 1) {
					backupSource.getTaskCountByType(1);
					pausedByNetwork = true;
				} else {
					pausedByNetwork = false;
				}
				// 未充电时暂停
				boolean pausedByBattery = false;
				if (!charging && !BatteryBroadcastReceiver.charging) {
					backupSource.getTaskCountByType(2);
					pausedByBattery = true;
				}
				setVideoCount(targetCount);
				clearVideoCount();
				clearVideoSize();
				setVideoSize(targetSize);
				result = runSpecialStage(1);
				cloudEngine.syncAccount();
				if ((result & 0x40) != 64) {
					// 剩余云空间小于512M
					if (cloudEngine.accountPrefs.getSpaceLeftSize() < 536870912L)
						result |= 0x80;
				}
				int progress;
				if (cancelRequested) {
					if (pauseRequested) {
						result |= 0x200; // 备份暂停
						if (pausedByBattery)
							progress = 2;
						else if (pausedByNetwork)
							progress = 1;
						else
							progress = 0;

						KLog.info(KLog.KLogFeature.backup, "本次备份有暂停操作");
					} else {
						result |= 1;  // 备份停止
						KLog.info(KLog.KLogFeature.backup, "本次备份有停止操作");
						progress = 0;
					}
					if ((result & 2) != 2)
						resetTaskState();
				} else {
					progress = 0;
				}
				isBackingUp = false;
				// 生成通知
				if (hasCategoryData) {
					if (!pauseRequested) {
						CategoryInfo categoryInfo = new CategoryInfo();
						this.taskQueue.fillTotalCategoryInfo(categoryInfo);
						if ((categoryInfo.getSucceedCount() > 0L)
								|| (categoryInfo.getFailedCount() > 0L)) {
							BackupNotifier.showVideoBackupResult(categoryInfo.getTotalCount(),
									(int) categoryInfo.getSucceedCount(),
									(int) categoryInfo.getFailedCount());
						}
					}
					BackupNotifier.cancelVideoMoveNotification();
				}
				taskQueue.onBackupEnd(result, true);
				backupRunning = false;
				if (result == 0)
					resetTaskState();
				sendProgress(getBackupMode(false, false), progress, 0);
				KLog.info(KLog.KLogFeature.backup, "================视频备份完成, 返回值:"+result+"================");
			}
			isBackingUp = false;
			currentBackupType = 0;

			if (triggerState == 240) {
				EventFenceRouter.removeEvent(KBackupApplication.mContext, "backupdoing_4AC84DB293DD4737A039F4F8BE7B6B99");
			}
			// 解除同步锁
			lock.unlock();
		}
		return result;
	}
	
	@Override
	public final int getRetryCount(int type) throws RemoteException {
		// Only type 15 has these figures; other types return 0.
		return type == 15 ? deviceInfoStore.getRestoreCount(type) : 0;
	}
	
	@Override
	public final int getTypeCount(int type) throws RemoteException {
		return type == 15 ? deviceInfoStore.getBackupCount(type) : 0;
	}
	
	@Override
	public final long getSizeOfItem(int type) throws RemoteException {
		return type == 15 ? deviceInfoStore.getRestoreSize(type) : 0;
	}
	
    @Override
    public final long getTimeOfItem(int type) throws RemoteException {
   	 return type == 15 ? deviceInfoStore.getBackupSize(type) : 0;
    }
    
    public final long getVideoBackupSize() {
    	long[] idsByCode = null;
    	long backupSize = 0L;

    	if (listener != null) {
    		try {
    			// Code 15 returns an array whose second element is the video size; a shorter array
    			// or an exception gives 0.
    			idsByCode = listener.getIdsByCode(15);
                if ((idsByCode != null) && (idsByCode.length > 1)) {
                	backupSize = idsByCode[1];
                }
    		} catch (Exception e) {
    		}
    	}
    	return backupSize;
    }
    
    private void setVideoCount(int videoCount) {
		// These four helpers write the restore and backup counters of type 15 in the video
		// component.
		this.deviceInfoStore.setRestoreCount(15, videoCount);
	}

	private void clearVideoCount() {
		this.deviceInfoStore.resetBackupCount(15, 0);
	}

	private void clearVideoSize() {
		this.deviceInfoStore.resetBackupSize(15, 0L);
	}

	private void setVideoSize(long videoSize) {
		this.deviceInfoStore.setRestoreSize(15, videoSize);
	}

	// Music matcher figures read by AudioInfoc.reportAudioStats (the music twin of ImageInfoc):
	// all local music, music matched to an app package, and music of unknown source ("other").
	public final int getFileAll() {
		return MusicDao.getInstance(context).countBit1Set();
	}

	public final long getSizeAll() {
		return MusicDao.getInstance(context).sumBit1SetSize();
	}

	public final int getFileMatch() {
		return MusicDao.getInstance(context).countNonOtherPackage();
	}

	public final long getSizeMatch() {
		// The SQL sum is clamped to at least 0.
		return Math.max(0L, MusicDao.getInstance(context).queryForLong("SUM(size)",
				"status & 1>0 AND package_name!='other'", null));
	}

	public final int getFileUnknown() {
		return MusicDao.getInstance(context).countOtherPackage();
	}

	public final long getSizeUnknown() {
		return Math.max(0L, MusicDao.getInstance(context).queryForLong("SUM(size)",
				"status & 1>0 AND package_name='other'", null));
	}
}
