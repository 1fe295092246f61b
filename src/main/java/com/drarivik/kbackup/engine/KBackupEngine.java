/*
 * Serves the IBackupEngine binder interface: it takes scan, backup, restore, cloud-delete, login
 * and picture or video requests from a client and drives a set of per-category managers that
 * initialize pulls from KBackupEngine2. Work is spread over several thread pools, each paired with
 * a list or map of futures that awaitFutures drains, and scan progress is kept per category type
 * in two SparseIntArray maps that getNextScanStep and getNextActionStep walk in a fixed type
 * order. Backup, restore, delete and video runs hold lock, reset the per-category work flags, let
 * a counting method mark the categories that have work, then run the marked ones in a fixed order
 * and OR their result bits together. It also registers content observers that call back into the
 * engine, plus network and battery listeners that resume or pause queued work. initialize must run
 * before any other call, and release detaches the listeners and stops the pools.
 */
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
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.os.StatFs;
import android.provider.Browser;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.provider.UserDictionary;
import android.support.v4.util.LongSparseArray;
import android.text.TextUtils;
import android.util.SparseArray;
import android.util.SparseIntArray;

import com.drarivik.assist.core.AssistHelper;
import com.drarivik.common.kinfoc.AppInfo;
import com.drarivik.common.kinfoc.KFileUtil;
import com.drarivik.common.utils.BatteryUtils;
import com.drarivik.common.utils.BusyFlag;
import com.drarivik.common.utils.DeviceUtils;
import com.drarivik.common.utils.FileUtil;
import com.drarivik.common.utils.Log.KLog;
import com.drarivik.common.utils.NetworkUtils;
import com.drarivik.common.utils.ProcessFlags;
import com.drarivik.common.utils.ProcessLockUtil;
import com.drarivik.gcm.GcmRegistrar;
import com.drarivik.kbackup.BmKInfoc.BackupEventReporter;
import com.drarivik.kbackup.BmKInfoc.BackupIdReporter;
import com.drarivik.kbackup.BmKInfoc.BackupReport;
import com.drarivik.kbackup.BmKInfoc.BackupStatsLogger;
import com.drarivik.kbackup.BmKInfoc.BackupStatsReport;
import com.drarivik.kbackup.BmKInfoc.BackupTimingLogger;
import com.drarivik.kbackup.BmKInfoc.BmKInfoc_Calling_Actions;
import com.drarivik.kbackup.BmKInfoc.CallLogRestoreStats;
import com.drarivik.kbackup.BmKInfoc.ContactsRestoreStats;
import com.drarivik.kbackup.BmKInfoc.DeleteReport;
import com.drarivik.kbackup.BmKInfoc.ErrorInfocReporter;
import com.drarivik.kbackup.BmKInfoc.ErrorStatsReporter;
import com.drarivik.kbackup.BmKInfoc.InfocReporter;
import com.drarivik.kbackup.BmKInfoc.LoginStatsReport;
import com.drarivik.kbackup.BmKInfoc.OtherRestoreStats;
import com.drarivik.kbackup.BmKInfoc.PictureErrorStatsReporter;
import com.drarivik.kbackup.BmKInfoc.ReportListener;
import com.drarivik.kbackup.BmKInfoc.ReportQueue;
import com.drarivik.kbackup.BmKInfoc.ReportStats;
import com.drarivik.kbackup.BmKInfoc.RestoreReport;
import com.drarivik.kbackup.BmKInfoc.ScanTimeReport;
import com.drarivik.kbackup.BmKInfoc.SmsRestoreStats;
import com.drarivik.kbackup.BmKInfoc.StatsReporter;
import com.drarivik.kbackup.BmKInfoc.SyncDurationReport;
import com.drarivik.kbackup.BmKInfoc.SyncModeReport;
import com.drarivik.kbackup.BmKInfoc.TimingReport;
import com.drarivik.kbackup.BmKInfoc.TriggerReport;
import com.drarivik.kbackup.KBackupApplication;
import com.drarivik.kbackup.aidl.CategoryInfo;
import com.drarivik.kbackup.aidl.CompressInfo;
import com.drarivik.kbackup.aidl.ContactsItem;
import com.drarivik.kbackup.aidl.IBackupEngine;
import com.drarivik.kbackup.aidl.IEngineCallback;
import com.drarivik.kbackup.aidl.IOnDataChangeCallback;
import com.drarivik.kbackup.aidl.Picture;
import com.drarivik.kbackup.aidl.Video;
import com.drarivik.kbackup.backup.ContactRecord;
import com.drarivik.kbackup.backup.VideoManager;
import com.drarivik.kbackup.c.BackupSettingsStore;
import com.drarivik.kbackup.c.TaskEvent;
import com.drarivik.kbackup.config.AppSettings;
import com.drarivik.kbackup.config.ConfigManager;
import com.drarivik.kbackup.d.BackupStatsReporter;
import com.drarivik.kbackup.d.CalendarEventsTable;
import com.drarivik.kbackup.d.CalendarRemindersTable;
import com.drarivik.kbackup.data.ContactEventRecord;
import com.drarivik.kbackup.data.DataSyncTask;
import com.drarivik.kbackup.data.EmailRecord;
import com.drarivik.kbackup.data.MediaTask;
import com.drarivik.kbackup.data.PostalAddressRecord;
import com.drarivik.kbackup.data.SettingsBackupTask;
import com.drarivik.kbackup.define.BackupItemDefine;
import com.drarivik.kbackup.define.BackupTypes;
import com.drarivik.kbackup.define.CloudSelectionStore;
import com.drarivik.kbackup.define.DefineConstants;
import com.drarivik.kbackup.define.KPictureDef;
import com.drarivik.kbackup.define.SelectedTypes;
import com.drarivik.kbackup.e.PictureRepository;
import com.drarivik.kbackup.manager.AlarmClockManager;
import com.drarivik.kbackup.manager.AppsManager;
import com.drarivik.kbackup.manager.BackupProgressTracker;
import com.drarivik.kbackup.manager.BrowserManager;
import com.drarivik.kbackup.manager.CalendarManager;
import com.drarivik.kbackup.manager.CallLogBackupTask;
import com.drarivik.kbackup.manager.CallLogManager;
import com.drarivik.kbackup.manager.ContactsManager;
import com.drarivik.kbackup.manager.ContactsManager2;
import com.drarivik.kbackup.manager.DictionaryManager;
import com.drarivik.kbackup.manager.FileBackupManager;
import com.drarivik.kbackup.manager.FileManager;
import com.drarivik.kbackup.manager.RestoreHelper;
import com.drarivik.kbackup.manager.SmsManager;
import com.drarivik.kbackup.net.AccountStore;
import com.drarivik.kbackup.net.CloudAccount;
import com.drarivik.kbackup.net.CloudTransferEngine;
import com.drarivik.kbackup.net.CloudVersion;
import com.drarivik.kbackup.net.model.CloudTypeEntry;
import com.drarivik.kbackup.net.model.CloudTypeItem;
import com.drarivik.kbackup.notification.BackupNotification;
import com.drarivik.kbackup.notification.helper.PendingVideoNotifier;
import com.drarivik.kbackup.observer.AlarmClockObserver;
import com.drarivik.kbackup.observer.AudioObserver;
import com.drarivik.kbackup.observer.BookmarkObserver;
import com.drarivik.kbackup.observer.CalendarEventsObserver;
import com.drarivik.kbackup.observer.CalendarRemindersObserver;
import com.drarivik.kbackup.observer.CallLogObserver;
import com.drarivik.kbackup.observer.ContactsObserver;
import com.drarivik.kbackup.observer.ImageObserver;
import com.drarivik.kbackup.observer.SmsObserver;
import com.drarivik.kbackup.observer.UserDictionaryObserver;
import com.drarivik.kbackup.observer.VideoObserver;
import com.drarivik.kbackup.receiver.BatteryBroadcastReceiver;
import com.drarivik.kbackup.receiver.BatteryListener;
import com.drarivik.kbackup.receiver.NetWorkBroadcastReceiver;
import com.drarivik.kbackup.receiver.NetworkListener;
import com.drarivik.kbackup.receiver.SlimReceiver;
import com.drarivik.kbackup.utils.AvatarUtils;
import com.drarivik.kbackup.utils.BackupScheduler;
import com.drarivik.kbackup.utils.BackupStorageUtils;
import com.drarivik.kbackup.utils.ExecutorFactory;
import com.drarivik.kbackup.utils.ImageUtils;
import com.drarivik.kbackup.utils.StorageUtils;
import com.drarivik.kbackup.utils.StorageVolumes;
import com.drarivik.kbackup.utils.StringUtils;
import com.drarivik.user.core.net.account.LoginResponse;
import com.drarivik.user.core.net.data.UserSession;
import com.drarivik.user.core.sdk.ssologin.SSOLoginInfoItem;
import com.drarivik.user.core.sdk.usermanager.IUserManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class KBackupEngine extends IBackupEngine.Stub implements BackupEngineListener, BatteryListener,
        NetworkListener {
    /**
     * Refresh window for runPeriodicSync: 8 × 60 × 60 × 1000 = 28,800,000 ms. While logged in,
     * login state and account info are refetched only when the last stored refresh is older than
     * this.
     */
    private static final long PERIOD_REFRESH_INFO_TIME = 8 * 60 * 60 * 1000; // 8 h
    /**
     * Static, so it is shared by every engine instance; it is set while the thread from
     * startBackgroundThread runs, which keeps a second call from starting another thread during
     * that time.
     */
    static boolean avatarRefreshing = false;

    /**
     * Holds the backupType of the run in progress (runBackup stores its argument, backupVideo
     * stores 1) and goes back to 0 when the run ends.
     */
    private static int backupStage = 0;

    /**
     * Both come from the application object when the engine is built; handler runs
     * avatarUpdateTask, the content observers and the delayed log in scheduleNetworkCheck.
     */
    Context appContext = KBackupApplication.appContext;
    Handler handler = KBackupApplication.getInstance().getHandler();
    /**
     * Client callback set by registerCallback; each use in this class checks it for null first and
     * prints or swallows RemoteException, so a missing or dead client does not stop engine work.
     */
    IEngineCallback engineCallback = null;
    /**
     * The manager fields below stay null until initialize fills them from KBackupEngine2
     * (callLogStore comes from ContactsManager2.getInstance()). Most public methods use them
     * without a null check, so they must not be called before initialize. Go by each field's
     * declared type rather than its name.
     */
    SmsManager fileScanner = null;
    ContactsManager contactStore = null;
    private BackupStatsReporter contactSource = null;
    private ContactsManager2 callLogStore = null;
    CallLogManager calendarStore = null;
    BrowserManager bookmarkStore = null;
    CalendarManager appDataStore = null;
    PictureRepository documentStore = null;
    FileManager appScanner = null;
    FileBackupManager appBackup = null;
    private RestoreHelper cloudManager = null;
    private CloudAccount cloudAccount = null;
    CloudTransferEngine cloudEngine = null;

    /**
     * Guards writes to callbackIds and actionStates in markScanState and markActionState, and is
     * also held around the onDataRefresh call in logout.
     */
    private Lock pauseLock = new ReentrantLock();
    /**
     * Held for the whole of runBackup, startRestore, deleteCloudData and backupVideo, so only one
     * of these runs at a time; a second caller waits on it unless its own busy check returns
     * first.
     */
    private Lock lock = new ReentrantLock();

    /**
     * Only startRescan takes it, around the write of rescanMode.
     */
    Lock statusLock = new ReentrantLock();

    /**
     * Observers are created on the first registerObservers call and reused afterwards; each is
     * registered against the content URI that matches its declared type, not its field name.
     */
    private ContactsObserver contactsObserver = null;
    private SmsObserver photoObserver = null;
    private CallLogObserver callLogObserver = null;
    private ImageObserver calendarObserver = null;
    private CalendarEventsObserver calendarObserver2 = null;
    private CalendarRemindersObserver bookmarkObserver = null;
    private AlarmClockObserver appObserver = null;
    private BookmarkObserver bookmarksObserver = null;
    private UserDictionaryObserver dictionaryObserver = null;
    private AudioObserver audioObserver = null;
    private VideoObserver settingsObserver = null;
    /**
     * Progress and notification controller shared with KBackupEngine2; initialize links it to
     * taskQueue in both directions, and every run reports its start, progress and result through
     * it.
     */
    BackupNotificationController backupTask = null;
    /**
     * Receives the client callback in registerCallback and the picture totals and selection from
     * loadPictureStats.
     */
    private CallbackHelper callbackHelper = null;
    AlarmClockManager docScanner = null;
    DictionaryManager audioScanner = null;

    private AppsManager callLogSync = null;
    VideoManager appHandler = null;

    /**
     * Set at the end of each runLocalScan and cleared by logout.
     */
    private long lastScanTime = 0;

    /**
     * These binders are created in initialize and handed to the client through getUserInfoManager,
     * getEngineConfig, getIgnoreManager and getDataManager.
     */
    KUserInfoManager userInfoManager = null;

    KEngineConfig engineConfig = null;
    private KIgonreManager ignoreManager = null;
    private KDataManager dataManager = null;

    /**
     * Task queue created in initialize with a reference to this engine; the counting methods read
     * per-type totals and path lists from it, and runBackupCycle processes it.
     */
    BackupTaskQueue taskQueue = null;
    /**
     * Progress tracker from KBackupEngine2; runBackup sets its total and resets it, then passes it
     * to several category backups.
     */
    private BackupProgressTracker progressTracker = null;

    /**
     * Settings singleton: runBackup reads the schedule type and login state from it, initialize
     * starts it and release stops it.
     */
    private BackupSettingsStore config = BackupSettingsStore.getInstance();

    /**
     * Set to true by registerObservers; runLocalScan registers observers only while it is false,
     * so the first scan registers them and later scans do not.
     */
    private boolean backupActive = false;
    /**
     * Logged-in flag: set by refreshSyncState and a successful login, cleared by logout and by
     * setBackupActive(false). isLogined returns it, and it gates cloud scans, the verify task, the
     * background status thread and data-change notices.
     */
    boolean backupActive2 = false;
    /**
     * Set by pauseAll and by the mobile-network size checks in runBackup and startRestore; only
     * resumeAll clears it. Long runs check it between categories to stop early.
     */
    boolean cancelled = false;
    /**
     * Tells a pause from a stop once cancelled is set: runs then add 0x200 for a pause and 1 for a
     * stop. Set by pauseOrResume and the mobile-network checks, cleared by resumeAll.
     */
    private boolean paused = false;

    /**
     * Per-category work flags, set by the counting methods and read by the run methods; resetFlags
     * clears them all. Pairing: callLogSyncing with contactStore (type 1), hasContacts with
     * fileScanner (2), hasSms with calendarStore (3), hasBookmarks with appDataStore (4),
     * documentSyncing with docScanner (9), hasCalendar with bookmarkStore (10), calendarSyncing
     * with appScanner (12), hasDocuments with audioScanner (7), chargingOnlyFlag with appBackup
     * (14) and hasApps with appHandler (15).
     */
    private boolean callLogSyncing = false;
    private boolean calendarSyncing = false;
    private boolean hasContacts = false;
    private boolean hasSms = false;
    private boolean hasCalendar = false;
    private boolean hasBookmarks = false;
    private boolean documentSyncing = false;
    private boolean hasDocuments = false;
    private boolean hasPendingCategory = false;
    private boolean chargingOnlyFlag = false;
    private boolean hasApps = false;
    /**
     * Latched by getNextScanStep and getNextActionStep once no type is left; initialize and a
     * successful login clear them so the walks start over.
     */
    private boolean allStepsDone = false;
    private boolean allActionsDone = false;
    /**
     * When true, scanForChanges returns at its next check between managers; stopScan(true) sets it
     * and clears it once the scan has ended.
     */
    boolean avatarUpdating = false;

    /**
     * Pending flags set by refreshTaskFlags from the getEnabledScanTypes bits; countLocalPending
     * counts a category only while its flag is set. The bit for each flag is fixed in
     * refreshTaskFlags, for example bookmarkTaskPending follows bit 0x40 and is counted against
     * type 12.
     */
    private boolean contactTaskPending = false;
    private boolean callLogTaskPending = false;
    private boolean smsTaskPending = false;
    private boolean bookmarkTaskPending = false;
    private boolean calendarTaskPending = false;
    private boolean appTaskPending = false;
    private boolean photoTaskPending = false;
    private boolean musicTaskPending = false;
    private boolean documentTaskPending = false;

    private boolean settingsTaskPending = false;
    /**
     * Scan counters: prepareScanTasks sets each to -1, and hasPendingWork reports no work only
     * once every one of them is 0, so -1 counts as work still pending.
     */
    int contactCount = 0;
    int callLogCount = 0;
    int smsCount = 0;
    int bookmarkCount = 0;
    int appStep = 0;
    int appCount = 0;
    int photoCount = 0;
    int docStep = 0;
    private int documentCount = 0;
    int otherStep = 0;
    /**
     * startRescan sets it to 2 under statusLock before queueing the contacts recover task.
     */
    int rescanMode = 1;
    int retryLimit = 1;
    /**
     * Set to true at the end of initialize and to false at the start of release.
     */
    boolean forceSync = false;

    private IUserManager userManager = null;

    /**
     * Makes notifyCallback send its scan notice at most once per runFullSync, which resets it.
     */
    private boolean callbackSent = false;
    /**
     * Time of the last refresh() call, used for its 60-second throttle.
     */
    private long lastAvatarUpdateTime = 0;
    /**
     * Report singletons: statsLogger gets the runPeriodicSync duration, actionLogger the restore
     * timings, errorStats the restore status per category and eventStats the backup status per
     * category.
     */
    private SyncDurationReport statsLogger = SyncDurationReport
            .getInstance();
    private BackupStatsReport actionLogger = BackupStatsReport
            .getInstance();
    private ReportStats errorStats = ReportStats
            .getInstance();
    private BackupStatsLogger eventStats = BackupStatsLogger
            .getInstance();
    /**
     * Scan-time report: collects the local scan time, the queue processing time, the no-data flag
     * and the item count sent when a step walk finishes.
     */
    ScanTimeReport calling = ScanTimeReport.getInstance();
    /**
     * Each pool below is paired with the collection holding its futures, and the constructor
     * builds them: executor with pendingFutures and callLogFutures, callLogExecutor with
     * contactFutures, actionExecutor with actionFutures, executor2 with futures, musicExecutor
     * with futureSet keyed by id, and documentExecutor with pendingFutures2.
     */
    private List<Future<?>> pendingFutures = null;
    private ThreadPoolExecutor executor = null;
    private List<Future<?>> callLogFutures = null;
    private ThreadPoolExecutor callLogExecutor = null;
    private List<Future<?>> contactFutures = null;
    private ThreadPoolExecutor actionExecutor = null;
    private List<Future<?>> actionFutures = null;
    private ThreadPoolExecutor executor2 = null;
    private List<Future<?>> futures = null;
    private ThreadPoolExecutor musicExecutor = null;
    private android.support.v4.util.LongSparseArray<Future<?>> futureSet = null;
    private ThreadPoolExecutor documentExecutor = null;
    private List<Future<?>> pendingFutures2 = null;
    /**
     * Future of the latest change scan queued by scheduleScan; stopScan waits on it.
     */
    private Future<?> avatarFuture = null;
    /**
     * Future of the contacts recover task queued by startRescan.
     */
    private Future<?> refreshFuture = null;
    /**
     * Three-thread pool used by runParallelTasks to run the ContactsManager, SmsManager and
     * CallLogManager restores at the same time; it is created with the field, not in the
     * constructor.
     */
    private ThreadPoolExecutor backgroundExecutor = (ThreadPoolExecutor) ExecutorFactory
            .newFixedExecutor(3);
    /**
     * Client listeners keyed by the type passed to registerDataChangeCallback; a new registration
     * under the same key replaces the old one, and scanForChanges calls each of them.
     */
    private SparseArray<IOnDataChangeCallback> dataChangeCallbacks = new SparseArray();
    /**
     * Scan state per category type, written by markScanState and read by getNextScanStep and
     * getRunState; state 1 sticks until the map is cleared by runBackupCycle or logout.
     */
    private SparseIntArray callbackIds = new SparseIntArray();
    /**
     * Action state per category type, the counterpart of callbackIds for getNextActionStep;
     * runBackupCycle is the only place that clears it.
     */
    private SparseIntArray actionStates = new SparseIntArray();
    /**
     * Handler given to the constructor; initialize passes it to KEngineConfig.
     */
    Handler callbackHandler = null;

    /**
     * True while the video category (15) is part of a run in runBackup or backupVideo;
     * isAppStatusActive returns it.
     */
    private boolean appStatusActive = false;
    /**
     * True while runBackup or backupVideo runs; both return 1024 at once when it is already set,
     * and isBackupRunning exposes it.
     */
    boolean backupRunning = false;
    /**
     * True while startRestore or restorePicture runs; pauseOrResume and stopTask use it to decide
     * whether there is a restore to interrupt.
     */
    boolean backingUp = false;
    /**
     * True while deleteCloudData runs.
     */
    private boolean deleting = false;
    private boolean shutdownRequested = false;
    /**
     * Result pair read by getTaskResult: runBackup and backupVideo set backupActive3 true and
     * aborted false, startRestore sets them the other way round, and resetBackupState clears both.
     */
    boolean backupActive3 = false;
    boolean aborted = false;

    /**
     * Stores the run's backupType (1 in backupVideo); showResultNotification passes it to
     * showTaskResult, and resetBackupState sets it to 0.
     */
    int batteryLevel = 0;
    /**
     * Set to true only around the appScanner.backup call in runBackupSteps; isWifiConnected
     * returns it.
     */
    private boolean wifiConnected = false;
    /**
     * Set to true around picture restores in runParallelTasks and restorePicture; isInImageStats
     * returns it.
     */
    private boolean inImageStats = false;
    /**
     * Set by showProgressNotification and cleared by hideProgressNotification; startRestore writes
     * it into the restore report state as 1 or 0.
     */
    private boolean roamingNow = false;

    /**
     * Condition source for fillReport: showProgressNotification sets 2, hideProgressNotification
     * 1, an auto backup run (backupType 2) 3; getNetworkType returns it.
     */
    private int networkType = 0;

    boolean taskSettingsChanged = false;
    /**
     * Copy of config.isLoggedIn() taken at the start of runBackup; it decides whether
     * runBackupSteps sends the final progress info to the cloud.
     */
    private boolean userLoggedIn = false;

    /**
     * Set by hideProgressNotification and cleared by showProgressNotification; while it is true,
     * runs do not attach a new BackupNotification and unplugging does not pause the controller.
     */
    boolean notificationShown = false;

    /**
     * Set by pauseOrResume for operations 1 and 2; while set, a cancelled restore keeps its result
     * state for getTaskResult. resetFlags clears it.
     */
    private boolean pendingRetry = false;

    /**
     * Posted to handler by setBackupActive so the avatar check runs on the handler's thread.
     */
    private Runnable avatarUpdateTask = new Runnable() {
        @Override
        public void run() {
            refreshUserAvatar();
        }
    };

    /**
     * Held for the whole of prepareScanTasks and briefly by hasPendingWork to read hasScanError.
     */
    private ReentrantLock stateLock = new ReentrantLock();

    /**
     * Set when fetchCategoryList fails; hasPendingWork then reports work without waiting on the
     * scan tasks.
     */
    private boolean hasScanError = false;

    /**
     * Keeps a second prepareScanTasks call from redoing the cloud scan while one is in progress.
     */
    private boolean preparing = false;

    /**
     * True while runLocalScan runs; read and written only under syncMonitor.
     */
    private boolean scanRunning = false;

    /**
     * One-shot timer that runBackupCycle creates to run KEngineDelayedScanTask after the
     * configured delay; runLocalScan and release cancel it.
     */
    private Timer scanTimer = null;

    private Object syncMonitor = new Object();

    /**
     * Error code counts from the picture backup, keyed by code with "0" for successes; runBackup
     * reports them when any other key is present and then clears the map.
     */
    Map<String, Integer> errorCodeCounts = new ConcurrentHashMap();
    /**
     * Set on the first logContentProviders call so the provider list is logged once per engine.
     */
    private boolean connectionReady = false;

    /**
     * Registered in registerReceivers for the two custom actions and unregistered in
     * unregisterReceivers.
     */
    private BroadcastReceiver connectivityReceiver = new KEngineContinueActionReceiver(this);

    /**
     * Builds the pools with ExecutorFactory: executor and documentExecutor get one thread each, so
     * tasks on them run in submission order; executor2 and musicExecutor get three;
     * callLogExecutor and actionExecutor use the factory default.
     */
    public KBackupEngine(Handler callbackHandler) {
        executor = (ThreadPoolExecutor) ExecutorFactory.newFixedExecutor(1);
        callLogFutures = new ArrayList();
        callLogExecutor = (ThreadPoolExecutor) ExecutorFactory.newDefaultExecutor();
        contactFutures = new ArrayList();
        actionExecutor = (ThreadPoolExecutor) ExecutorFactory.newDefaultExecutor();
        actionFutures = new ArrayList();
        executor2 = (ThreadPoolExecutor) ExecutorFactory.newFixedExecutor(3);
        futures = new ArrayList();
        musicExecutor = (ThreadPoolExecutor) ExecutorFactory.newFixedExecutor(3);
        futureSet = new android.support.v4.util.LongSparseArray<>();
        pendingFutures = new ArrayList();
        documentExecutor = (ThreadPoolExecutor) ExecutorFactory.newFixedExecutor(1);
        pendingFutures2 = new ArrayList();
        this.callbackHandler = callbackHandler;
    }

    /**
     * Recomputes which categories are pending from getEnabledScanTypes and pushes the result to
     * dataManager. It returns without touching the flags when no type is enabled or the
     * low-battery rule applies. Example: enabledTypes 0x1005 = 0x1000 | 0x4 | 0x1 sets
     * contactTaskPending, smsTaskPending and photoTaskPending and clears the other seven.
     */
    public void refreshTaskFlags() {
        int enabledTypes = getEnabledScanTypes();
        if (enabledTypes == 0) {
            return;
        }
        // Skip when the battery policy asks for it and the battery is below 10%
        try {
            if (engineConfig.getBatteryPolicy() == 1
                    && BatteryUtils.getBatteryLevel(KBackupApplication.appContext) < 0.1F) {
                return;
            }
        } catch (RemoteException e) {
            // A failed battery-policy read is only printed; the flags are then rebuilt as if the
            // check had passed.
            e.printStackTrace();
        }
        // All ten flags are cleared first so a type switched off since the last call ends up
        // false.
        contactTaskPending = false;
        callLogTaskPending = false;
        smsTaskPending = false;
        bookmarkTaskPending = false;
        appTaskPending = false;
        calendarTaskPending = false;
        photoTaskPending = false;
        musicTaskPending = false;
        documentTaskPending = false;
        settingsTaskPending = false;

        // 根据开关使能情况设定扫描列表
        if ((enabledTypes & 0x1) != 0) {
            contactTaskPending = true;
        }
        if ((enabledTypes & 0x2) != 0) {
            callLogTaskPending = true;
        }
        if ((enabledTypes & 0x4) != 0) {
            smsTaskPending = true;
        }
        if ((enabledTypes & 0x1000) != 0) {
            photoTaskPending = true;
        }
        if ((enabledTypes & 0x400) != 0) {
            calendarTaskPending = true;
        }
        if ((enabledTypes & 0x4000) != 0) {
            appTaskPending = true;
        }
        if ((enabledTypes & 0x40) != 0) {
            bookmarkTaskPending = true;
        }
        if ((enabledTypes & 0x100) != 0) {
            musicTaskPending = true;
        }
        if ((enabledTypes & 0x80000) != 0) {
            documentTaskPending = true;
        }
        if ((enabledTypes & 0x200000) != 0) {
            settingsTaskPending = true;
        }
        // The dataManager updates run on the single-thread executor, after anything already queued
        // there. Scan enable is pushed only for bits 0x100, 0x80000 and 0x200000, while backup
        // enable is pushed for all ten bits.
        submitTask2(new Runnable() {
            @Override
            public void run() {
                dataManager.setScanEnabled(0x100, musicTaskPending);
                dataManager.setScanEnabled(0x80000, documentTaskPending);
                dataManager.setScanEnabled(0x200000, settingsTaskPending);

                dataManager.setBackupEnabled(0x1, contactTaskPending);
                dataManager.setBackupEnabled(0x2, callLogTaskPending);
                dataManager.setBackupEnabled(0x4, smsTaskPending);
                dataManager.setBackupEnabled(0x1000, photoTaskPending);
                dataManager.setBackupEnabled(0x400, calendarTaskPending);
                dataManager.setBackupEnabled(0x4000, appTaskPending);
                dataManager.setBackupEnabled(0x40, bookmarkTaskPending);
                dataManager.setBackupEnabled(0x100, musicTaskPending);
                dataManager.setBackupEnabled(0x80000, documentTaskPending);
                dataManager.setBackupEnabled(0x200000, settingsTaskPending);
            }
        });
    }

    /**
     * Submits to the single-thread executor and records the future in pendingFutures under the
     * engine's monitor, the same monitor awaitFutures takes when it drains a list.
     */
    private Future<?> submitTask2(Runnable task) {
        Future future = executor.submit(task);
        synchronized (this) {
            pendingFutures.add(future);
        }
        return future;
    }

    /**
     * Stops executor, callLogExecutor, actionExecutor, executor2 and musicExecutor: shutdownNow
     * interrupts running tasks and drops queued ones, and awaitTermination with Long.MAX_VALUE
     * days blocks until each pool's threads have ended. An interrupt while waiting is printed and
     * the next pool is still handled.
     */
    private void shutdownExecutors() {
        try {
            executor.shutdownNow();
            executor.awaitTermination(Long.MAX_VALUE, TimeUnit.DAYS);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        try {
            callLogExecutor.shutdownNow();
            callLogExecutor.awaitTermination(Long.MAX_VALUE, TimeUnit.DAYS);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        try {
            actionExecutor.shutdownNow();
            actionExecutor.awaitTermination(Long.MAX_VALUE, TimeUnit.DAYS);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        try {
            executor2.shutdownNow();
            executor2.awaitTermination(Long.MAX_VALUE, TimeUnit.DAYS);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        try {
            musicExecutor.shutdownNow();
            musicExecutor.awaitTermination(Long.MAX_VALUE, TimeUnit.DAYS);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Network callback path: updates the logged-in flag through setBackupActive, lets
     * handleNetworkChange decide whether to resume queued work, resumes paused data-manager tasks
     * on Wi-Fi, starts a cloud sync on any connection unless a restore is needed, and finally
     * tells the client the new state.
     */
    public void onConnectivityChanged(boolean connected, int networkType) {
        setBackupActive(connected);
        // With auto backup set to charging-only, a network change is acted on only while charging;
        // otherwise it is handled with chargingOnly false.
        if (taskQueue.isAutoBackupEnabled() && taskQueue.isChargingOnly()) {
            if (BatteryBroadcastReceiver.isCharging)
                handleNetworkChange(connected, networkType, true);
        } else {
            handleNetworkChange(connected, networkType, false);
        }
        // networkType 1 is ConnectivityManager.TYPE_WIFI; this resume runs on executor2, apart
        // from the queue work started by handleNetworkChange.
        if (connected && networkType == 1) {
            submitTask(new Runnable() {
                @Override
                public void run() {
                    dataManager.resumePausedTasks();
                }
            });
        }
        // The sync is skipped while checkNeedRestore reports that a restore is needed.
        if (connected) {
            this.submitTask(new Runnable() {
                @Override
                public void run() {
                    if (!cloudManager.checkNeedRestore()) {
                        cloudManager.startSync(false);
                    }
                }
            });
        }
        // The client is told the connection state and type even when nothing was resumed.
        if (engineCallback != null) {
            try {
                engineCallback.setPausedWithReason(connected, networkType);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 更新用户头像信息
     */
    final void refreshUserAvatar() {
        // Runs on the handler through avatarUpdateTask and from onRunComplete; the download in
        // saveUserFace2 happens only when shouldUpdateAvatar allows it.
        boolean shouldUpdate = shouldUpdateAvatar();
        KLog.debug(KLog.KLogFeature.userother, "updateUserAvatar() shouldUpdate : " + shouldUpdate);
        if (shouldUpdate) {
            saveUserFace2();
        }
    }

    /**
     * 是否需要更新头像
     */
    private boolean shouldUpdateAvatar() {
        // Needs a stored user name; then it returns true when the stored avatar path is the
        // default one, or when it is not default and no file exists at it. Example: a path to a
        // deleted custom image gives true, a path to an existing custom image gives false.
        boolean shouldUpdate = false;
        AccountStore ac = AccountStore.getInstance(this.appContext);
        String userName = ac.getUserName();
        if (!TextUtils.isEmpty(userName)) {
            String userFace = ac.getAvatarPath();
            if (AccountStore.isDefaultAvatar(userFace)) {
                shouldUpdate = true;
            } else if (!(AccountStore.isDefaultAvatar(userFace)
                    || FileUtil.exists(userFace))) {
                shouldUpdate = true;
            }
        }
        return shouldUpdate;
    }

    /**
     * A lost connection clears backupActive2, the logged-in flag; a connection while that flag is
     * false posts the avatar task. Nothing here sets the flag back to true; refreshSyncState or a
     * login does that.
     */
    public void setBackupActive(boolean active) {
        if (!active) {
            this.backupActive2 = false;
        } else if (active && !this.backupActive2) {
            handler.post(this.avatarUpdateTask);
        }
    }

    /**
     * Resumes queued work only when connected over Wi-Fi, no backup or restore is running and the
     * task queue allows an auto backup for the given charging mode; notification 10 is then
     * cancelled, and the resume plus a cloud sync run on the single-thread executor.
     */
    public void handleNetworkChange(boolean status, int networktype, boolean chargingOnly) {
        boolean backupAllowedChangeRalateWifi = taskQueue.canAutoBackup(chargingOnly);
        KLog.info(
                KLog.KLogFeature.alone, "状态变化触发任务状态修改,网络是否通畅:" + status + ",当前网络类型:" + networktype);
        if (status && networktype == ConnectivityManager.TYPE_WIFI
                && !backupRunning && !backingUp && backupAllowedChangeRalateWifi) {
            BackupNotification.cancel(10);
            submitTask3(new Runnable() {
                @Override
                public void run() {
                    dataManager.resumePausedTasks();
                    cloudManager.startSync(false);
                }
            });
        }
    }

    /**
     * Refreshes login state and account info when logged out or when the last refresh is older
     * than PERIOD_REFRESH_INFO_TIME, then starts the background status check and gives type 1
     * state 0 in both step maps. Example: a refresh 9 h ago gives 32,400,000 > 28,800,000, so it
     * refreshes even while logged in.
     */
    final void runPeriodicSync() {
        long timeStart = System.currentTimeMillis();
        long timeMillis = AppSettings.getInstance(appContext).getLastRefreshTime();
        if (!backupActive2 || timeStart - timeMillis > PERIOD_REFRESH_INFO_TIME) {
            // The timestamp is saved before the refresh, so the next 8-hour window counts from
            // this attempt whether or not it succeeds.
            AppSettings.getInstance(appContext).setLastRefreshTime(timeStart);

            refreshSyncState();
            cloudEngine.refreshAccountInfo();
        }
        startBackgroundThread();
        // State 0 leaves type 1 pending for the step walks; markScanState keeps an existing 1.
        markScanState(1, 0);
        markActionState(1, 0);

        long timeFinish = System.currentTimeMillis();
        long lastTime = timeFinish - timeStart;
        // Reports the time spent in this method, including a refresh when one ran.
        this.statsLogger.reportDuration(lastTime);
        if (!this.backupActive2) {
        }
    }

    /**
     * Starts a plain thread only when logged in, no earlier thread is still running and the
     * account store does not report the service as finished; the thread checks service status and
     * refreshes the restore helper.
     */
    private void startBackgroundThread() {
        if (backupActive2 && !avatarRefreshing
                && !AccountStore.getInstance(appContext).isServiceFinished()) {
            Thread thread = new Thread(new Runnable() {

                @Override
                public void run() {
                    avatarRefreshing = true;
                    cloudEngine.checkServiceStatus(appContext);
                    cloudManager.refreshState();
                    avatarRefreshing = false;
                }
            });
            thread.start();
        }
    }

    /**
     * The cloud engine's login check becomes the engine's logged-in flag.
     */
    final void refreshSyncState() {
        backupActive2 = cloudEngine.checkLogin();
    }

    /**
     * Queues the local scan task of each category on actionExecutor or defers it into scheduler,
     * then waits for the queued ones. A category runs at once when BackupItemDefine.isImmediate
     * holds for its type or scheduler is null; otherwise its task is appended for runLocalScan to
     * run later. Types are visited in the order 1, 2, 3, 4, 9, 10, 7, 12, 14, and the closing
     * KEngineLocalVideoScanTask depends only on scheduler being null.
     */
    private void scheduleBackupTasks(List<Runnable> scheduler) {
        int contactCount = this.contactStore.getCount();
        int smsCount = this.fileScanner.getCount();
        int calendarCount = this.calendarStore.getCount();
        int app_data_count = this.appScanner.getCount();

        // Only four managers feed the no-data check; when all four counts are 0 the scan report is
        // marked as having no data.
        int sum = contactCount + smsCount + calendarCount + app_data_count;
        if (sum == 0)
            calling.setNoData(true);
        // Types that are not run immediately are deferred to the scheduler list when one is given
        boolean shouldBackup = com.drarivik.kbackup.define.BackupItemDefine
                .isImmediate(1);
        // Each Runnable runs the scan task built inside it; read the task class, not the local
        // variable name, to see which category it covers.
        Runnable backupCallLogs = new Runnable() {
            @Override
            public void run() {
                new KEngineLocalContactsScanTask(KBackupEngine.this).run();
            }
        };
        if (shouldBackup || scheduler == null) {
            submitActionTask(backupCallLogs);
        } else {
            scheduler.add(backupCallLogs);
        }
        shouldBackup = com.drarivik.kbackup.define.BackupItemDefine
                .isImmediate(2);
        Runnable backupMessages = new Runnable() {
            @Override
            public void run() {
                new KEngineLocalSmsScanTask(KBackupEngine.this).run();
            }
        };
        if (shouldBackup || scheduler == null) {
            submitActionTask(backupMessages);
        } else {
            scheduler.add(backupMessages);
        }
        shouldBackup = com.drarivik.kbackup.define.BackupItemDefine
                .isImmediate(3);
        Runnable backupCalendar = new Runnable() {
            @Override
            public void run() {
                new KEngineLocalCallLogScanTask(KBackupEngine.this).run();
            }
        };
        if (shouldBackup || scheduler == null) {
            submitActionTask(backupCalendar);
        } else {
            scheduler.add(backupCalendar);
        }
        shouldBackup = com.drarivik.kbackup.define.BackupItemDefine
                .isImmediate(4);
        Runnable backupBookmarks = new Runnable() {
            @Override
            public void run() {
                new KEngineLocalCalendarScanTask(KBackupEngine.this).run();
            }
        };
        if (shouldBackup || scheduler == null) {
            this.submitActionTask(backupBookmarks);
        } else {
            scheduler.add(backupBookmarks);
        }

        shouldBackup = com.drarivik.kbackup.define.BackupItemDefine
                .isImmediate(9);
        Runnable backupAppDatas = new Runnable() {
            @Override
            public void run() {
                new KEngineLocalAlarmScanTask(KBackupEngine.this).run();
            }
        };
        if (shouldBackup || scheduler == null) {
            this.submitActionTask(backupAppDatas);
        } else {
            scheduler.add(backupAppDatas);
        }

        shouldBackup = com.drarivik.kbackup.define.BackupItemDefine
                .isImmediate(10);
        Runnable backupAlbums = new Runnable() {
            @Override
            public void run() {
                new KEngineLocalBookmarkScanTask(KBackupEngine.this).run();
            }
        };
        if (shouldBackup || scheduler == null) {
            this.submitActionTask(backupAlbums);
        } else {
            scheduler.add(backupAlbums);
        }

        shouldBackup = com.drarivik.kbackup.define.BackupItemDefine
                .isImmediate(7);
        Runnable backupAudios = new Runnable() {
            @Override
            public void run() {
                new KEngineLocalDictionaryScanTask(KBackupEngine.this).run();
            }
        };
        if (shouldBackup || scheduler == null) {
            this.submitActionTask(backupAudios);
        } else {
            scheduler.add(backupAudios);
        }

        shouldBackup = com.drarivik.kbackup.define.BackupItemDefine
                .isImmediate(12);
        Runnable backupWifis = new Runnable() {
            @Override
            public void run() {
                new KEngineLocalPictureScanTask(KBackupEngine.this).run();
            }
        };
        if (shouldBackup || scheduler == null) {
            this.submitActionTask(backupWifis);
        } else {
            scheduler.add(backupWifis);
        }

        shouldBackup = com.drarivik.kbackup.define.BackupItemDefine
                .isImmediate(14);
        Runnable backupDocuments = new Runnable() {
            @Override
            public void run() {
                new KEngineLocalMusicScanTask(KBackupEngine.this).run();
            }
        };

        if (shouldBackup || scheduler == null) {
            this.submitActionTask(backupDocuments);
        } else {
            scheduler.add(backupDocuments);
        }

        // This last task is not gated by isImmediate: it runs now only when no scheduler list is
        // given.
        Runnable backupSettings = new Runnable() {
            @Override
            public void run() {
                new KEngineLocalVideoScanTask(KBackupEngine.this).run();
            }
        };
        if (scheduler == null) {
            this.submitActionTask(backupSettings);
        } else {
            scheduler.add(backupSettings);
        }

        // Blocks until every task queued on actionExecutor up to this point has finished,
        // including ones queued by other callers.
        awaitPendingTasks();
    }

    /**
     * Used by both scan-preparation methods to finish their immediate tasks before they return.
     */
    private void awaitPendingTasks() {
        // 等待所有备份任务完成后才能继续，某个任务失败不影响其他任务

        awaitFutures(this.actionFutures);
    }

    /**
     * Takes a snapshot of the list and empties it under the engine's monitor, then waits on each
     * unfinished future from the end of the snapshot to the start. Exceptions from get, such as a
     * task failure, cancellation or interrupt, are swallowed so one bad task does not stop the
     * wait. Futures added while it waits land in the emptied list and are not awaited by this
     * call.
     */
    private void awaitFutures(List<Future<?>> futureList) {
        List<Future<?>> futures = new ArrayList();
        synchronized (this) {
            futures.addAll(futureList);
            futureList.clear();
        }
        for (int i = futures.size() - 1; i >= 0; i--) {
            Future<?> future = futures.get(i);
            if (future.isDone()) {
                futures.remove(i);
            } else {
                try {
                    future.get();
                } catch (Exception e) {

                }
                futures.remove(i);
            }
        }
    }

    /**
     * Cloud scan entry: allows the low-contacts notice again, refreshes login state, then prepares
     * the cloud scan tasks, deferring unselected ones into scheduler when it is given.
     */
    void runFullSync(List<Runnable> scheduler) {
        this.callbackSent = false;
        runPeriodicSync();
        submitTask(new Runnable() {
            @Override
            public void run() {
            }
        });
        prepareScanTasks(scheduler);
    }

    /**
     * Queues an account refresh on the single-thread executor; it acts only while logged out.
     */
    public void requestSync() {
        submitTask3(new Runnable() {
            @Override
            public void run() {
                if (!backupActive2) {
                    cloudEngine.refreshAccountInfo();
                }

            }
        });
    }

	// Checks each cloud category; tasks of types that are not selected go into the given list when there is one.
	void prepareScanTasks(List<Runnable> tasks) {
		// Skips entirely while another preparation is in progress. Otherwise it fetches the cloud
		// category list, lets each manager accept or reject its items, invalidates and resets the
		// cloud keys of rejected ones, and queues a cloud scan task for each accepted category;
		// categories without usable cloud data are marked scanned (state 1) straight away.
		if (!preparing) {
			stateLock.lock();
			preparing = true;
			hasScanError = false;
			allStepsDone = false;
			// A stored reset flag is cleared once the preparation starts.
			if (ConfigManager.getInstance(appContext).hasResetFlag()) {
				ConfigManager.getInstance(appContext).clearResetFlag();
			}
			boolean syncContacts = false;
			boolean syncInbox = false;
			boolean syncSms = false;
			boolean syncCalendar = false;
			boolean syncBookmarks = false;
			boolean syncAppData = false;
			boolean syncDocs = false;
			boolean syncAudio = false;
			boolean syncAppList = false;
			boolean syncApps = false;
			// Every scan counter starts at -1, so hasPendingWork keeps reporting work until each
			// is set to 0.
			contactCount = -1;
			callLogCount = -1;
			smsCount = -1;
			bookmarkCount = -1;
			appStep = -1;
			appCount = -1;
			photoCount = -1;
			docStep = -1;
			documentCount = -1;
			otherStep = -1;

			List<CloudTypeEntry> cloudFiles = new ArrayList<CloudTypeEntry>();
			// A result other than 0 leaves the list unused and sets hasScanError; every category
			// then counts as having no cloud data.
			int result = cloudEngine.fetchCategoryList(cloudFiles);

			// Key of the index entry if the list has one; it is used only when the contact items
			// are rejected.
			String addresses = null;
			boolean needRemove = false;
			if (result == 0) {
				for (CloudTypeEntry file : cloudFiles) {
					List<CloudTypeItem> items = file.getItems();
					// Each entry type is matched to its manager; applyCloudItems returning false
					// invalidates and resets that entry's key in the cloud engine.
					if (file.getType().equals(
							CloudTypeEntry.TYPE_CONTACT)) {
						syncContacts = contactStore.applyCloudItems(items);
						if (!syncContacts) {
							cloudEngine.invalidateContact(file.getKey());
							cloudEngine.resetContact(file.getKey());
							// Only a rejected contact entry also invalidates the index entry,
							// after the loop.
							needRemove = true;
						}
					} else if (file
							.getType()
							.equals(CloudTypeEntry.TYPE_INDEX)) {
						addresses = file.getKey();
					} else if (file
							.getType()
							.equals(CloudTypeEntry.TYPE_SMS)) {
						syncInbox = fileScanner.applyCloudItems(items);
						if (!syncInbox) {
							cloudEngine.invalidateSms(file.getKey());
							cloudEngine.resetSms(file.getKey());
						}
					} else if (file
							.getType()
							.equals(CloudTypeEntry.TYPE_SMS_EXTRA)) {
						syncSms = fileScanner.applyCloudExtraItems(items);
						if (!syncSms) {
							cloudEngine.invalidateSmsExtra(file.getKey());
							cloudEngine.resetSmsExtra(file.getKey());
						}
					} else if (file
							.getType()
							.equals(CloudTypeEntry.TYPE_CALENDAR)) {
						syncCalendar = calendarStore.applyCloudItems(items);
						if (!syncCalendar) {
							cloudEngine.invalidateCalendar(file.getKey());
							cloudEngine.resetCalendar(file.getKey());
						}
					} else if (file
							.getType()
							.equals(CloudTypeEntry.TYPE_DOC)) {
						syncDocs = docScanner.applyCloudItems(items);
						if (!syncDocs) {
							cloudEngine.invalidateDoc(file.getKey());
							cloudEngine.resetDoc(file.getKey());
						}
					} else if (file
							.getType()
							.equals(CloudTypeEntry.TYPE_BOOKMARK)) {
						syncBookmarks = bookmarkStore.applyCloudItems(items);
						if (!syncBookmarks) {
							cloudEngine.invalidateBookmark(file.getKey());
							cloudEngine.resetBookmark(file.getKey());
						}
					} else if (file
							.getType()
							.equals(CloudTypeEntry.TYPE_APP_DATA)) {
						syncAppData = appDataStore.applyCloudItems(items);
						if (!syncAppData) {
							cloudEngine.invalidateAppData(file.getKey());
							cloudEngine.resetAppData(file.getKey());
						}
					} else if (file
							.getType()
							.equals(CloudTypeEntry.TYPE_FILE_BACKUP)) {
						syncApps = appBackup.applyCloudItems(items);
						if (!syncApps) {
							cloudEngine.invalidateFileBackup(file.getKey());
							cloudEngine.resetFileBackup(file.getKey());
						}
					} else if (file
							.getType()
							.equals(CloudTypeEntry.TYPE_FILE)) {
						syncAppList = appScanner.applyCloudItems(items);
						if (!syncAppList) {
							cloudEngine.invalidateFile(file.getKey());
							cloudEngine.resetFile(file.getKey());
						}
					} else if (file
							.getType()
							.equals(CloudTypeEntry.TYPE_AUDIO)) {
						syncAudio = audioScanner.applyCloudItems(items);
						if (!syncAudio) {
							cloudEngine.invalidateAudio(file.getKey());
							cloudEngine.resetAudio(file.getKey());
						}
					}
				}
			} else {
				hasScanError = true;
			}
			if (needRemove) {
				cloudEngine.invalidateIndex(addresses);
				cloudEngine.resetIndex(addresses);
			}

			// Every type goes back to state 0 except those already at 1, which markScanState
			// keeps.
			for (int step : BackupTypes.ALL) {
				markScanState(step, 0);
			}

			// An accepted category's task runs now when its type is selected or no list was given,
			// and is deferred into tasks otherwise; types 1, 2, 3, 4, 9, 10, 7, 12 and 14 are
			// handled in that order, each with its own cloud scan task class.
			if (syncContacts) {
				Runnable contactTask = new KEngineCloudContactsScanTask(this);
				if ((SelectedTypes.isSelected(1) || tasks == null)) {
					submitActionTask(contactTask);
				} else {
					tasks.add(contactTask);
				}
			} else {
				markScanState(1, 1);
			}

			// Messages are scanned when either the main or the extra SMS entry was accepted.
			if (syncInbox || syncSms) {
				Runnable smsTask = new KEngineCloudSmsScanTask(this);
				if ((SelectedTypes.isSelected(2) || tasks == null)) {
					submitActionTask(smsTask);
				} else {
					tasks.add(smsTask);
				}
			} else {
				markScanState(2, 1);
			}

			if (syncCalendar) {
				Runnable calendarTask = new KEngineCloudCallLogScanTask(this);
				if ((SelectedTypes.isSelected(3) || tasks == null)) {
					submitActionTask(calendarTask);
				} else {
					tasks.add(calendarTask);
				}
			} else {
				markScanState(3, 1);
			}

			if (syncAppData) {
				Runnable appDataTask = new KEngineCloudCalendarScanTask(this);
				if ((SelectedTypes.isSelected(4) || tasks == null)) {
					submitActionTask(appDataTask);
				} else {
					tasks.add(appDataTask);
				}
			} else {
				markScanState(4, 1);
			}

			if (syncDocs) {
				Runnable docTask = new KEngineCloudAlarmScanTask(this);
				if ((SelectedTypes.isSelected(9) || tasks == null)) {
					submitActionTask(docTask);
				} else {
					tasks.add(docTask);
				}
			} else {
				markScanState(9, 1);
			}

			if (syncBookmarks) {
				Runnable bookmarkTask = new KEngineCloudBookmarkScanTask(this);
				if ((SelectedTypes.isSelected(10) || tasks == null)) {
					submitActionTask(bookmarkTask);
				} else {
					tasks.add(bookmarkTask);
				}
			} else {
				markScanState(10, 1);
			}

			if (syncAudio) {
				Runnable audioTask = new KEngineCloudDictionaryScanTask(this);
				if ((SelectedTypes.isSelected(7) || tasks == null)) {
					submitActionTask(audioTask);
				} else {
					tasks.add(audioTask);
				}
			} else {
				markScanState(7, 1);
			}

			if (syncAppList) {
				Runnable appListTask = new KEngineCloudPictureScanTask(this);
				if ((SelectedTypes.isSelected(12) || tasks == null)) {
					submitActionTask(appListTask);
				} else {
					tasks.add(appListTask);
				}
			} else {
				markScanState(12, 1);
			}

			if (syncApps) {
				Runnable appTask = new KEngineCloudMusicScanTask(this);
				if ((SelectedTypes.isSelected(14) || tasks == null)) {
					submitActionTask(appTask);
				} else {
					tasks.add(appTask);
				}
			} else {
				markScanState(14, 1);
			}

			// The closing cloud task is always created and follows only the null-list rule.
			Runnable doneTask = new KEngineCloudVideoScanTask(this);
			if (tasks == null) {
				submitActionTask(doneTask);
			} else {
				tasks.add(doneTask);
			}

			// Waits for the tasks queued now; deferred ones are run by runLocalScan through
			// submitScanTasks. preparing and stateLock are released only after this wait.
			awaitPendingTasks();
			preparing = false;
			stateLock.unlock();
		}
	}

	/**
	 * Calls getNextScanStep, which has side effects: it may send the scan notice and, the first
	 * time no type is left, latch allStepsDone and send the scan report.
	 */
	public boolean canStart() {
		return getNextScanStep() != -3;
	}

	/**
	 * Reports true at once after a failed cloud fetch. Otherwise it waits for the deferred scan
	 * tasks and reports false only when no scan step is left and every scan counter is 0.
	 */
	public boolean hasPendingWork() {
		boolean running = true;
		stateLock.lock();
		if (hasScanError) {
			stateLock.unlock();
		} else {
			stateLock.unlock();
			awaitScanTasks();
			if (!canStart() && contactCount == 0 && callLogCount == 0
					&& smsCount == 0 && bookmarkCount == 0 && appStep == 0
					&& appCount == 0 && photoCount == 0 && docStep == 0
					&& documentCount == 0 && otherStep == 0) {
				running = false;
			}
		}
		return running;
	}

	/**
	 * Waits for the tasks submitted by submitScanTasks.
	 */
	final void awaitScanTasks() {
		awaitFutures(contactFutures);
	}

	/**
	 * Each task gets its own callLogExecutor slot and its future goes into contactFutures for
	 * awaitScanTasks.
	 */
	void submitScanTasks(List<Runnable> tasks) {
		for (Runnable task : tasks) {
			synchronized (this) {
				Future<?> future = callLogExecutor.submit(task);
				contactFutures.add(future);
			}
		}
	}

	/**
	 * Used for the scan tasks that must finish before the scan methods return; awaitPendingTasks
	 * waits on what it records.
	 */
	private Future<?> submitActionTask(Runnable task) {
		Future<?> future = actionExecutor.submit(task);
		synchronized (this) {
			actionFutures.add(future);
		}
		return future;

	}

	// A type already marked 1 keeps that state.
	void markScanState(int type, int state) {
		// Runs under pauseLock. A stored 1 lasts until runBackupCycle or logout clears the map.
		// Example: markScanState(3, 1) then markScanState(3, 0) leaves type 3 at 1, while
		// markScanState(3, 0) then markScanState(3, 1) also ends at 1.
		pauseLock.lock();
		if (callbackIds.indexOfKey(type) < 0
				|| callbackIds.get(type) != 1) {
			callbackIds.put(type, state);
		}
		pauseLock.unlock();
	}

	/**
	 * Same rule as markScanState, applied to actionStates under the same lock.
	 */
	void markActionState(int type, int state) {
		pauseLock.lock();
		if (actionStates.indexOfKey(type) < 0
				|| actionStates.get(type) != 1) {
			actionStates.put(type, state);
		}
		pauseLock.unlock();
	}

	/**
	 * One scheduled cycle: both step maps are emptied, cloud state and login are refreshed, the
	 * verify task (logged in only) and the cycle-end task go to executor2, and the queue is
	 * processed with its time reported. Any exception is swallowed so the next cycle is always
	 * scheduled at the end.
	 */
	final void runBackupCycle() {
		callbackIds.clear();
		actionStates.clear();

		try {
			long startTime = System.currentTimeMillis();
			cloudEngine.refreshState();
			runPeriodicSync();
			if (backupActive2)
				submitTask(new KEngineTaskVerifyTask(this));

			submitTask(new KEngineCycleEndTask(this));
			// Restarted so scanTime covers only taskQueue.process().
			startTime = System.currentTimeMillis();
			taskQueue.process();
			int scanTime = (int) (System.currentTimeMillis() - startTime);

			calling.setTaskQueueTime(scanTime);
		} catch (Exception e) {
		}

		// A new Timer is made on every cycle and fires once; runLocalScan cancels it if a scan
		// starts first.
		long delayNext = ConfigManager.getInstance(appContext).getScanDelay();
		scanTimer = new Timer();

		KLog.debug(KLog.KLogFeature.alone,
				"==========set task DelayTime in "
						+ delayNext);
		scanTimer.schedule(new KEngineDelayedScanTask(this), delayNext);
	}

	/**
	 * The whole cycle runs on the single-thread executor, after any task already queued there.
	 */
	public void scheduleTask() {
		submitTask3(new KEngineBackupCycleTask(this));
	}

	/**
	 * Only a non-empty recover list from contactStore starts anything: rescanMode becomes 2 and
	 * the recover task is queued on the single-thread executor, with its future kept in
	 * refreshFuture.
	 */
	public void startRescan() {
		List recoverList = contactStore.getRecoverList();
		if (recoverList != null && recoverList.size() > 0) {
			statusLock.lock();
			rescanMode = 2;
			statusLock.unlock();

			Runnable recoverTask = new KEngineContactsRecoverTask(this, recoverList);
			refreshFuture = submitTask3(recoverTask);
		}
	}

	/**
	 * Full scan: local tasks first, then cloud tasks when logged in, then the deferred tasks of
	 * both. A second call while one runs returns after cancelling the delayed-scan timer.
	 */
	final void runLocalScan() {
		synchronized (syncMonitor) {
			// Any delayed-scan timer from runBackupCycle is cancelled and dropped before the
			// running check, even when this call then returns.
			if (scanTimer != null) {
				scanTimer.cancel();
				scanTimer.purge();
				scanTimer = null;
			}

			if (scanRunning) {
				return;
			}

			scanRunning = true;
		}

		long startTime = System.currentTimeMillis();
		List<Runnable> taskList = new ArrayList<Runnable>();

		KLog.debug(KLog.KLogFeature.scan, "扫描本地开始");
		// Records that a local scan has started.
		ConfigManager.getInstance(appContext).setLocalScanStarted(Boolean.valueOf(true));
		// Immediate local scans finish inside this call; deferred ones are collected in taskList.
		scheduleBackupTasks(taskList);
		List<Runnable> extraTasks = null;
		// Logged in: the cloud scan runs with its own deferred list and the sync mode report is
		// set to 3. Logged out: every type is marked 1 so the step walks see no cloud work.
		if (backupActive2) {
			extraTasks = new ArrayList<Runnable>();
			SyncModeReport.getInstance()
					.setMode((byte) 3);
			runFullSync(extraTasks);
		} else {
			for (int type : BackupTypes.ALL) {
				markScanState(type, 1);
			}
		}

		int timeCost = (int) (System.currentTimeMillis() - startTime);
		calling.setLocalScanTime(timeCost);
		lastScanTime = System.currentTimeMillis();
		// Observers are registered on the first scan only; registerObservers sets backupActive,
		// which makes later scans skip this.
		if (!backupActive && lastScanTime != 0L) {
			registerObservers();
		}

		// Waits for scan tasks still tracked, then runs the deferred local tasks and waits again
		// before reporting sizes; the deferred cloud tasks are submitted last and are not awaited
		// here.
		awaitScanTasks();
		KLog.debug(KLog.KLogFeature.scan, "扫描本地结束");

		KLog.debug(KLog.KLogFeature.scan, "扫描非选择中开始");
		submitScanTasks(taskList);
		awaitScanTasks();
		reportScanStats();
		if (extraTasks != null)
			submitScanTasks(extraTasks);
		KLog.debug(KLog.KLogFeature.scan, "扫描非选择中结束");
		synchronized (syncMonitor) {
			scanRunning = false;
		}
	}

	/**
	 * Sends the storage report once per install, guarded by a stored flag. Sizes are divided by
	 * 1024, and used storage is the second StorageUtils value minus the first. Example:
	 * {8,589,934,592, 34,359,738,368} gives used 25,165,824 and total 33,554,432.
	 */
	private void reportScanStats() {
		if (!ConfigManager.getInstance(appContext).isSpaceReported()) {
			BackupReport stats = new BackupReport();
			stats.setContactStoreKb(contactStore.getDataSize() / 1024L);
			stats.setFileKb(appScanner.getDataSize() / 1024L);
			stats.setFileBackupKb(appBackup.getDataSize() / 1024L);
			stats.setVideoKb(appHandler.getDataSize() / 1024L);
			stats.setImageKb(ImageUtils.getImageSize(appContext)
					/ 1024L);
			long[] sysMem = StorageUtils.getStorageInfo();
			if (sysMem != null && sysMem.length == 2) {
				long totalMem = sysMem[1];
				stats.setUsedStorageKb((totalMem - sysMem[0]) / 1024L);
				stats.setTotalStorageKb(totalMem / 1024L);
			}

			stats.report();
			ConfigManager.getInstance(appContext).setSpaceReported(true);
		}
	}

	/**
	 * General task path on the three-thread executor2; futures go into futures, and tasks here can
	 * overlap each other.
	 */
	public Future<?> submitTask(Runnable task) {
		Future<?> future = executor2.submit(task);
		synchronized (this) {
			futures.add(future);
		}
		return future;
	}

	// Returns the first selected type without a scan state yet, or -3 once every type has one.
	@Override
	public int getNextScanStep() {
		// Types are checked in the fixed order 1, 2, 3, 4, 9, 10, 7, 13, 12, 14, and 15 is checked
		// whether or not it is selected. Type 1 is returned until its state is 1; the others only
		// until they have any state. Example: selected {1, 2} with states {1: 1, 2: 0} skips both
		// and returns 15 if it has no state yet. When nothing is left, four managers' item counts
		// are summed and reported once; later calls also try the scan notice.
		if (allStepsDone) {
			notifyCallback();
			return -3;
		}

		if (SelectedTypes.isSelected(1)
				&& callbackIds.indexOfKey(1) < 0
				|| SelectedTypes.isSelected(1)
				&& callbackIds.get(1) != 1) {
			return 1;
		} else if (SelectedTypes.isSelected(2)
				&& callbackIds.indexOfKey(2) < 0) {
			return 2;
		} else if (SelectedTypes.isSelected(3)
				&& callbackIds.indexOfKey(3) < 0) {
			return 3;
		} else if (SelectedTypes.isSelected(4)
				&& callbackIds.indexOfKey(4) < 0) {
			return 4;
		} else if (SelectedTypes.isSelected(9)
				&& callbackIds.indexOfKey(9) < 0) {
			return 9;
		} else if (SelectedTypes.isSelected(10)
				&& callbackIds.indexOfKey(10) < 0) {
			return 10;
		} else if (SelectedTypes.isSelected(7)
				&& callbackIds.indexOfKey(7) < 0) {
			return 7;
		} else if (SelectedTypes.isSelected(13)
				&& callbackIds.indexOfKey(13) < 0) {
			return 13;
		} else if (SelectedTypes.isSelected(12)
				&& callbackIds.indexOfKey(12) < 0) {
			return 12;
		} else if (SelectedTypes.isSelected(14)
				&& callbackIds.indexOfKey(14) < 0) {
			return 14;
		} else if (callbackIds.indexOfKey(15) < 0) {
			return 15;
		} else {
			allStepsDone = true;
			int totalScans = audioScanner.getItemCount() + bookmarkStore.getItemCount()
					+ docScanner.getItemCount() + appDataStore.getItemCount();
			calling.setItemCount(totalScans);
			calling.report();
			return -3;
		}
	}

	/**
	 * Same walk as getNextScanStep over actionStates, latching allActionsDone; it does not try the
	 * scan notice, but it sends the scan report again when it finishes.
	 */
	@Override
	public int getNextActionStep() throws RemoteException {
		if (allActionsDone) {
			return -3;
		}

		if (SelectedTypes.isSelected(1)
				&& actionStates.indexOfKey(1) < 0
				|| SelectedTypes.isSelected(1)
				&& actionStates.get(1) != 1) {
			return 1;
		} else if (SelectedTypes.isSelected(2)
				&& actionStates.indexOfKey(2) < 0) {
			return 2;
		} else if (SelectedTypes.isSelected(3)
				&& actionStates.indexOfKey(3) < 0) {
			return 3;
		} else if (SelectedTypes.isSelected(4)
				&& actionStates.indexOfKey(4) < 0) {
			return 4;
		} else if (SelectedTypes.isSelected(9)
				&& actionStates.indexOfKey(9) < 0) {
			return 9;
		} else if (SelectedTypes.isSelected(10)
				&& actionStates.indexOfKey(10) < 0) {
			return 10;
		} else if (SelectedTypes.isSelected(7)
				&& actionStates.indexOfKey(7) < 0) {
			return 7;
		} else if (SelectedTypes.isSelected(13)
				&& actionStates.indexOfKey(13) < 0) {
			return 13;
		} else if (SelectedTypes.isSelected(12)
				&& actionStates.indexOfKey(12) < 0) {
			return 12;
		} else if (SelectedTypes.isSelected(14)
				&& actionStates.indexOfKey(14) < 0) {
			return 14;
		} else if (actionStates.indexOfKey(15) < 0) {
			return 15;
		} else {

			allActionsDone = true;
			int totalScans = audioScanner.getItemCount() + bookmarkStore.getItemCount()
					+ docScanner.getItemCount() + appDataStore.getItemCount();
			calling.setItemCount(totalScans);
			calling.report();
			return -3;
		}
	}

	/**
	 * Sends onScanNotice(1) once per cloud scan when the device holds at most 3 local plus pending
	 * contacts while the cloud holds at least one. Example: 2 local, 0 pending and 150 in the
	 * cloud sends it; 4 local does not. callbackSent is set only after a call made with a client
	 * present.
	 */
	private void notifyCallback() {
		if (!callbackSent && contactStore.getLocalCount() + contactStore.getPendingCount() <= 3
				&& contactStore.getCloudCount() >= 1) {
			try {
				if (engineCallback != null) {
					engineCallback.onScanNotice(1);
					callbackSent = true;
				}

			} catch (RemoteException e) {
			}
		}
	}

	/**
	 * 0 before any scan state exists, 2 when logged in, 3 while the user manager is logging in,
	 * and 1 otherwise.
	 */
	@Override
	public int getRunState() {
		return callbackIds.size() == 0 ? 0
				: (backupActive2 ? 2
						: (userManager.isLoggingIn() ? 3
								: 1));
	}

	/**
	 * Queues the refresh task only when more than 60,000 ms passed since the previous call, and
	 * the timestamp moves on every call, throttled or not. Example: after one call, further calls
	 * 50 s apart never run, because each is within 60 s of the one before.
	 */
	@Override
	public void refresh() throws RemoteException {
		long now = System.currentTimeMillis();
		if (now - lastAvatarUpdateTime > 60000L) {
			submitTask3(new KEngineRefreshTask(
					this));
		}
		lastAvatarUpdateTime = now;
	}

	/**
	 * Only when bit 4 is set in the cloud state flags is the full value passed to the client.
	 */
	final void notifyEvents() {
		int events = cloudEngine.getStateFlags();
		if ((events & 4) == 4) {
			if (engineCallback != null)
				try {
					engineCallback.onCloudStateChanged(events);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
		}
	}

	/**
	 * Post-run refresh; any exception is swallowed so the caller is not affected.
	 */
	final void onRunComplete() {
		try {
			runPeriodicSync();
			notifyEvents();
			refreshUserAvatar();
		} catch (Exception e) {
		}
	}

    /**
     * Builds the enabled-type mask from ten stored settings. A type bit counts when it is set in
     * its own setting together with bit 31 (0x80000000), or together with bit 30 (0x40000000) if
     * local backup is enabled. Example: contactsSetting 0x80000001 yields bit 1 always, 0x40000001
     * yields it only with local backup on, and 0x00000001 never. Without available storage the
     * mask is 0.
     */
    public int getEnabledScanTypes() {
        if (!DeviceUtils.isStorageAvailable(appContext))
            return 0;

        int contactsSetting = AppSettings.getInstance(appContext).getContactsSetting();
        int callLogSetting = AppSettings.getInstance(appContext).getCallLogSetting();
        int docSetting = AppSettings.getInstance(appContext).getDocSetting();
        int bookmarkSetting = AppSettings.getInstance(appContext).getBookmarkSetting();
        int appDataSetting = AppSettings.getInstance(appContext).getAppDataSetting();
        int fileSetting = AppSettings.getInstance(appContext).getFileSetting();
        int appSetting = AppSettings.getInstance(appContext).getAppSetting();
        int localCallLogSetting = AppSettings.getInstance(appContext).getLocalCallLogSetting();
        int calendarSetting = AppSettings.getInstance(appContext).getCalendarSetting();
        int dictionarySetting = AppSettings.getInstance(appContext).getDictionarySetting();
        // types whose setting has bit 31 set
        int validFlag = 0;
        // 0x80000000 is the sign bit, so each of these tests holds exactly when the setting is
        // negative.
        if ((0x80000000 & contactsSetting) != 0 && (contactsSetting & 1) != 0) {
            validFlag |= 1;
        }
        if ((0x80000000 & callLogSetting) != 0 && (callLogSetting & 2) != 0) {
            validFlag |= 2;
        }
        if ((0x80000000 & docSetting) != 0 && (docSetting & 4) != 0) {
            validFlag |= 4;
        }
        if ((0x80000000 & bookmarkSetting) != 0 && (bookmarkSetting & 0x4000) != 0) {
            validFlag |= 0x4000;
        }
        if ((0x80000000 & appDataSetting) != 0 && (appDataSetting & 0x1000) != 0) {
            validFlag |= 0x1000;
        }
        if ((0x80000000 & fileSetting) != 0 && (fileSetting & 0x400) != 0) {
            validFlag |= 0x400;
        }
        if ((0x80000000 & appSetting) != 0 && (appSetting & 0x40) != 0) {
            validFlag |= 0x40;
        }
        if ((0x80000000 & localCallLogSetting) != 0 && (localCallLogSetting & 0x100) != 0) {
            validFlag |= 0x100;
        }
        if ((0x80000000 & dictionarySetting) != 0 && (0x200000 & dictionarySetting) != 0) {
            validFlag |= 0x200000;
        }
        // types whose setting has bit 30 set
        int localFlag = 0;
        if ((0x40000000 & contactsSetting) != 0 && (contactsSetting & 1) != 0) {
            localFlag |= 1;
        }
        if ((0x40000000 & callLogSetting) != 0 && (callLogSetting & 2) != 0) {
            localFlag |= 2;
        }
        if ((0x40000000 & docSetting) != 0 && (docSetting & 4) != 0) {
            localFlag |= 4;
        }
        if ((0x40000000 & bookmarkSetting) != 0 && (bookmarkSetting & 0x4000) != 0) {
            localFlag |= 0x4000;
        }
        if ((0x40000000 & bookmarkSetting) != 0 && (bookmarkSetting & 0x4000) != 0) {
            localFlag |= 0x4000;
        }
        if ((0x40000000 & appDataSetting) != 0 && (appDataSetting & 0x1000) != 0) {
            localFlag |= 0x1000;
        }
        if ((0x40000000 & fileSetting) != 0 && (fileSetting & 0x400) != 0) {
            localFlag |= 0x400;
        }
        if ((0x40000000 & appSetting) != 0 && (appSetting & 0x40) != 0) {
            localFlag |= 0x40;
        }
        if ((0x40000000 & localCallLogSetting) != 0 && (localCallLogSetting & 0x100) != 0) {
            localFlag |= 0x100;
        }
        // calendarSetting has no bit-31 test, so type 0x80000 appears only when local backup is
        // enabled.
        if ((0x40000000 & calendarSetting) != 0 && (calendarSetting & 0x80000) != 0) {
            localFlag |= 0x80000;
        }
        if ((0x40000000 & dictionarySetting) != 0 && (0x200000 & dictionarySetting) != 0) {
            localFlag |= 0x200000;
        }
        // the bit-30 types count only when this check passes
        if (DeviceUtils.isLocalBackupEnabled(appContext)) {
            return localFlag | validFlag;
        } else {
            return validFlag;
        }
    }

    /**
     * Change scan driven by the filter bits: each bit calls one manager's scanChanges and keeps
     * its change count, with exceptions counted as 0. Mapping: 1 contactStore, 2 fileScanner, 4
     * calendarStore, 0x40 or 0x40000 appScanner, 0x400 bookmarkStore, 0x4000 or 0x8000
     * appDataStore, 0x1000 docScanner, 0x100 audioScanner, 0x80000 callLogSync, 0x200000
     * appBackup, 0x2000000 appHandler.
     */
    void scanForChanges(int filter, boolean submitTask, boolean lastCheck) {
        // avatarUpdating is checked before each manager, so stopScan(true) ends the scan between
        // managers but not inside one.
        if (avatarUpdating)
            return;

        KLog.info(KLog.KLogFeature.scan, "监控到有数据变化开始扫描" + ",类型:" + filter);

        int accountCount = 0;
        if ((filter & 1) == 1) {
            try {
                accountCount = contactStore.scanChanges(filter, backupActive2, lastCheck);
            } catch (Exception e) {
            }
        }

        if (avatarUpdating)
            return;

        int fileCount = 0;
        if ((filter & 2) == 2) {
            try {
                fileCount = fileScanner.scanChanges(lastCheck);
            } catch (Exception e) {
            }
        }

        if (avatarUpdating)
            return;

        int scheduleCount = 0;
        if ((filter & 4) == 4) {
            try {
                scheduleCount = calendarStore.scanChanges(lastCheck);
            } catch (Exception e) {
            }
        }

        if (avatarUpdating)
            return;

        int appDataCount = 0;
        if ((filter & 0x40) == 0x40 || (filter & 0x40000) == 0x40000) {
            try {
                appDataCount = appScanner.scanChanges(filter, backupActive2, lastCheck);
            } catch (Exception e) {
            }
        }

        if (avatarUpdating)
            return;

        int bookCount = 0;
        if ((filter & 0x400) == 0x400) {
            try {
                bookCount = bookmarkStore.scanChanges(filter, backupActive2, lastCheck);
            } catch (Exception e) {
            }
        }

        if (avatarUpdating)
            return;

        int fileBackupCount = 0;
        if ((filter & 0x4000) == 0x4000 || (filter & 0x8000) == 0x8000) {
            try {
                fileBackupCount = appDataStore.scanChanges(filter, backupActive2, lastCheck);
            } catch (Exception e) {
            }
        }

        if (avatarUpdating)
            return;

        int docCount = 0;
        if ((filter & 0x1000) == 0x1000) {
            try {
                docCount = docScanner.scanChanges(filter, backupActive2, lastCheck);
            } catch (Exception e) {
            }
        }

        if (avatarUpdating)
            return;

        int audioCount = 0;
        if ((filter & 0x100) == 0x100) {
            try {
                audioCount = audioScanner.scanChanges(filter, backupActive2, lastCheck);
            } catch (Exception e) {
            }
        }

        if (avatarUpdating)
            return;

        int callLogDeltaCount = 0;
        if ((filter & 0x80000) == 0x80000) {
            try {
                callLogDeltaCount = callLogSync.scanChanges(filter, backupActive2, lastCheck);
            } catch (Exception e) {
            }
        }

        if (avatarUpdating)
            return;

        int backupFileCount = 0;
        if ((filter & 0x200000) == 0x200000) {
            try {
                backupFileCount = appBackup.scanChanges(filter, backupActive2, lastCheck);
            } catch (Exception e) {
            }
        }

        if (avatarUpdating)
            return;

        int photoCount = 0;
        try {
            photoCount = (filter & 0x2000000) == 0x2000000 ? appHandler.scanChanges(filter, backupActive2, lastCheck) : 0;
        } catch (Exception e) {
        }

        // Client notices come only with submitTask set: onStart when logged in, and data-change
        // callbacks when logged in and some manager reported a change. Example: filter 0x5 with 3
        // changes from contactStore and none from calendarStore sums to 3, so every listener
        // receives 0x5.
        if (submitTask) {
            if (engineCallback != null && backupActive2) {
                try {
                    engineCallback.onStart();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }

            if ((accountCount + fileCount + scheduleCount + appDataCount + fileBackupCount + docCount
                    + callLogDeltaCount + backupFileCount + bookCount + audioCount + photoCount) > 0
                    && backupActive2) {
                for (int index = 0; index < dataChangeCallbacks.size(); index++) {
                    IOnDataChangeCallback callback = dataChangeCallbacks.valueAt(index);
                    if (callback != null) {
                        try {
                            callback.onDataChanged(filter);
                        } catch (RemoteException e) {

                            e.printStackTrace();
                        }
                    }
                }
            }

            KLog.info(KLog.KLogFeature.scan, "监控到有数据变化结束扫描");
        }
    }

    /**
     * Runs scanForChanges on the single-thread executor and keeps its future for stopScan; a
     * failed submission is swallowed.
     */
    public void scheduleScan(final int filter, final boolean submitTask, final boolean lastCheck) {
        try {
            avatarFuture = submitTask3(new Runnable() {

                @Override
                public void run() {
                    scanForChanges(filter, submitTask, lastCheck);
                }
            });
        } catch (Exception e) {
        }
    }

    /**
     * Waits until the tracked scan finishes. Only when submitTask is true does it first set
     * avatarUpdating so the scan stops early. The flag is cleared once the wait ends, so later
     * scans run normally.
     */
    private void stopScan(boolean submitTask) {
        if (avatarFuture != null) {
            if (submitTask)
                avatarUpdating = true;
            try {
                if (!avatarFuture.isDone())
                    avatarFuture.get();
                avatarFuture = null;
            } catch (Exception e) {
            }
            avatarUpdating = false;
        }
    }

    /**
     * Shares the single-thread executor with submitTask2, so work from both runs one task at a
     * time in submission order; futures go into callLogFutures.
     */
    Future<?> submitTask3(Runnable task) {
        Future<?> future = executor.submit(task);
        synchronized (this) {
            callLogFutures.add(future);
        }
        return future;
    }

    /**
     * Must run before any other engine call. It creates the binders and task queue, links the
     * queue and notification controller both ways, takes every manager from KBackupEngine2, starts
     * the scheduler and listeners, then runs InitTask and waits for it before logging device info
     * and starting the settings store.
     */
    public void initialize(final TaskEvent event) {
        userManager = KBackupEngine2.getInstance().getUserManager();
        userInfoManager = new KUserInfoManager();
        engineConfig = new KEngineConfig(appContext, callbackHandler);
        ignoreManager = new KIgonreManager(appContext);
        dataManager = new KDataManager();
        taskQueue = new BackupTaskQueue(appContext, this);
        KBackupEngine2 parent = KBackupEngine2.getInstance();
        callbackHelper = parent.getCallbackHelper();
        backupTask = parent.getNotificationController();
        // The controller and the queue hold each other, so both setters run before the queue is
        // used.
        backupTask.setTaskQueue(taskQueue);
        taskQueue.setNotificationController(backupTask);
        cloudAccount = parent.getCloudAccount();
        cloudEngine = parent.getCloudTransferEngine();

        backupTask = parent.getNotificationController();
        contactStore = parent.getContactsManager();
        contactSource = parent.getBackupStatsReporter();
        callLogStore = ContactsManager2.getInstance();
        fileScanner = parent.getSmsManager();
        calendarStore = parent.getCallLogManager();
        docScanner = parent.getAlarmClockManager();
        appDataStore = parent.getCalendarManager();
        bookmarkStore = parent.getBrowserManager();
        appScanner = parent.getFileManager();
        audioScanner = parent.getDictionaryManager();
        documentStore = parent.getPictureRepository();
		callLogSync = parent.getAppsManager();
        appBackup = parent.getFileBackupManager();
        appHandler = parent.getVideoManager();
        cloudManager = parent.getRestoreHelper();
        progressTracker = parent.getBackupProgressTracker();

        BackupScheduler.getInstance().start(appContext);

        allStepsDone = false;
        allActionsDone = false;

        registerReceivers();
        registerBatteryReceiver();
        registerSlimReceiver();

        // Waiting on callLogFutures also waits for anything else queued through submitTask3 before
        // this point.
        Future<?> future = executor.submit(new InitTask(this));
        callLogFutures.add(future);
        awaitFutures(callLogFutures);

        KLog.info(KLog.KLogFeature.alone, "系统版本:" + Build.VERSION.RELEASE);
        KLog.info(KLog.KLogFeature.alone, "手机型号:" + Build.MODEL);
        KLog.info(KLog.KLogFeature.alone, "ROM信息:" + Build.DISPLAY);
        KLog.info(KLog.KLogFeature.alone, "当前APP版本:" + AppInfo.getVersion(appContext));
        config.start(handler, appContext, event);
        // The one-time setup runs once per stored flag, which is cleared first; its future is
        // tracked but not awaited here.
        if (AppSettings.getInstance(appContext).needsOneTimeSetup()) {
            AppSettings.getInstance(appContext).clearOneTimeSetup();
            Future<?> setupFuture = executor.submit(new OneTimeSetupTask(this));
            callLogFutures.add(setupFuture);
        }
        BmKInfoc_Calling_Actions.start(appContext);
        // Marks the engine as started; release clears it first.
        forceSync = true;
    }

    /**
     * Calls cloudEngine.updateUserInfo only when shouldUpdateUserInfo2 finds account data missing.
     */
    final void updateUserInfoIfNeeded() {
        boolean shouldUpdate = shouldUpdateUserInfo2();
        KLog.info(KLog.KLogFeature.userother, "shouldUpdateUserInfo() : " + shouldUpdate);

        if (shouldUpdate) {
            cloudEngine.updateUserInfo();
        }
    }

    /**
     * True when the secure key is missing or the quota is 0, when neither avatar URL nor path is
     * stored, or when only the URL is stored and AvatarUtils has no cached copy of it. Example:
     * key set, quota 5 GB, URL set, path empty and not cached gives true.
     */
    private boolean shouldUpdateUserInfo2() {
        AccountStore accountStore = AccountStore.getInstance(appContext);

        String secureKey = accountStore.getSecureKey();
        long spaceQuotaSize = accountStore.getSpaceQuotaSize();
        String userAvatarUrl = accountStore.getUserAvatarUrl();
        String userAvatarPath = accountStore.getUserAvatarPath();
        // The key itself is never logged, only whether it is null.
        KLog.debug(KLog.KLogFeature.userother, "secureKey : " + (secureKey == null ? "null" : "***"));
        KLog.debug(KLog.KLogFeature.userother, "spaceQuotaSize : " + spaceQuotaSize);
        KLog.debug(KLog.KLogFeature.userother, "userAvatarUrl : " + userAvatarUrl);
        KLog.debug(KLog.KLogFeature.userother, "userAvatarPath : " + userAvatarPath);

        if (secureKey == null || spaceQuotaSize == 0) {
            return true;
        }

        if (TextUtils.isEmpty(userAvatarUrl) && TextUtils.isEmpty(userAvatarPath)) {
            return true;
        }

        return TextUtils.isEmpty(userAvatarPath) && !AvatarUtils.isAvatarCached(userAvatarUrl);
    }

    /**
     * The engine listens through NetWorkBroadcastReceiver and also registers connectivityReceiver
     * for the two custom actions.
     */
    private void registerReceivers() {
        NetWorkBroadcastReceiver.addListener(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.drarivik.kbackup.ACTION_WIFI_GONO");
        filter.addAction("com.drarivik.kbackup.ACTION_NOW_GONO");
        appContext.registerReceiver(connectivityReceiver, filter);
    }

    private void unregisterReceivers() {
        if (connectivityReceiver != null) {
            appContext.unregisterReceiver(connectivityReceiver);
            NetWorkBroadcastReceiver.removeListener(this);
        }
    }

    private void registerBatteryReceiver() {
        BatteryBroadcastReceiver.addListener(this);
    }

    private void unregisterBatteryReceiver() {
        BatteryBroadcastReceiver.removeListener(this);
    }

    /**
     * SlimReceiver holds one callback at a time; unregisterSlimReceiver clears it.
     */
    private void registerSlimReceiver() {
        SlimReceiver.setCallback(new SlimCallback(this));
    }

    private void unregisterSlimReceiver() {
        SlimReceiver.clearCallback();
    }

    /**
     * Teardown in a fixed order: pauseAll needs the managers, so it runs before any field is
     * cleared; observers and receivers are detached before the pools are shut down, and
     * KBackupEngine2 is destroyed near the end.
     */
    public void release() {
        forceSync = false;
        pauseAll();
        unregisterObservers();
        unregisterReceivers();
        unregisterBatteryReceiver();
        unregisterSlimReceiver();

        if (scanTimer != null) {
            scanTimer.cancel();
            scanTimer = null;
        }

        shutdownExecutors();

        BackupScheduler.getInstance().stop();

        contactStore = null;
        fileScanner = null;
        calendarStore = null;
        bookmarkStore = null;
        contactsObserver = null;
        callLogObserver = null;
        photoObserver = null;
        userInfoManager = null;
        engineConfig = null;
        ignoreManager = null;
        dataManager = null;
        callLogSync = null;

        taskQueue.release();

        config.stop();

        KBackupEngine2.getInstance().destroy();
        BmKInfoc_Calling_Actions.stop(appContext);
    }

    /**
     * Creates missing observers, points their callbacks at this engine, prepares some, and
     * registers each with notifyForDescendants true. By declared type: ContactsObserver on
     * contacts data, CallLogObserver on call_log/calls, SmsObserver on sms and mms-sms,
     * ImageObserver, AudioObserver and VideoObserver on the external media tables, the two
     * calendar observers on their tables, AlarmClockObserver on docScanner's URI, BookmarkObserver
     * on browser bookmarks and UserDictionaryObserver on the user dictionary. appBackup and
     * appScanner start their own watching.
     */
    private void registerObservers() {
        if (contactsObserver == null) {
            contactsObserver = new ContactsObserver(appContext, handler);
        }

        if (photoObserver == null) {
            photoObserver = new SmsObserver(appContext, handler);
        }

        if (callLogObserver == null) {
            callLogObserver = new CallLogObserver(appContext, handler);
        }

        if (calendarObserver == null) {
            calendarObserver = new ImageObserver(appContext, handler);

            // appScanner is given the image observer when it is first created.
            if (appScanner != null) {
                appScanner.setImageObserver(calendarObserver);
            }
        }

        if (calendarObserver2 == null) {
            calendarObserver2 = new CalendarEventsObserver(appContext, handler);
        }

        if (bookmarkObserver == null) {
            bookmarkObserver = new CalendarRemindersObserver(appContext, handler);
        }

        if (appObserver == null) {
            appObserver = new AlarmClockObserver(appContext, handler);
        }

        if (bookmarksObserver == null) {
            bookmarksObserver = new BookmarkObserver(appContext, handler);
        }

        if (dictionaryObserver == null) {
            dictionaryObserver = new UserDictionaryObserver(appContext, handler);
        }

        if (audioObserver == null) {
            audioObserver = new AudioObserver(appContext, handler);
        }

        if (settingsObserver == null) {
            settingsObserver = new VideoObserver(appContext, handler);
        }

        // Set before registration, so a failure below still keeps runLocalScan from calling this
        // again.
        backupActive = true;

        // A failure while setting callbacks is swallowed; registration below still runs.
        try {
            contactsObserver.setCallback(this);
            callLogObserver.setCallback(this);
            photoObserver.setCallback(this);
            calendarObserver.setCallback(this);
            calendarObserver2.setCallback(this);
            bookmarkObserver.setCallback(this);
            appObserver.setCallback(this);
            bookmarksObserver.setCallback(this);
            dictionaryObserver.setCallback(this);
            audioObserver.setCallback(this);
            settingsObserver.setCallback(this);
        } catch (Exception e) {
        }

        if (contactsObserver != null) {
            contactsObserver.prepare();

            try {
                appContext.getContentResolver().registerContentObserver(Uri.parse("content://com.android.contacts/data"), true, contactsObserver);
            } catch (Exception e) {
            }
        }

        if (callLogObserver != null) {
            callLogObserver.prepare();
            try {
                appContext.getContentResolver().registerContentObserver(
                        Uri.parse("content://call_log/calls"), true,
                        callLogObserver);
            } catch (Exception e) {
            }
        }

        if (photoObserver != null) {
            photoObserver.prepare();
            try {
                appContext.getContentResolver().registerContentObserver(
                        Uri.parse("content://sms/"), true, photoObserver);
                appContext.getContentResolver().registerContentObserver(
                        Uri.parse("content://mms-sms"), true,
                        photoObserver);
            } catch (Exception e) {
            }
        }

        if (calendarObserver != null) {
            appContext.getContentResolver().registerContentObserver(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true,
                    calendarObserver);
        }

        if (calendarObserver2 != null && bookmarkObserver != null) {
            appContext.getContentResolver().registerContentObserver(CalendarEventsTable.CONTENT_URI,
                    true, calendarObserver2);
            appContext.getContentResolver().registerContentObserver(CalendarRemindersTable.CONTENT_URI,
                    true, bookmarkObserver);
        }

        if (audioObserver != null) {
            appContext.getContentResolver().registerContentObserver(
                    MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, true, audioObserver);
        }

        if (settingsObserver != null) {
            appContext.getContentResolver().registerContentObserver(
                    MediaStore.Video.Media.EXTERNAL_CONTENT_URI, true,
                    settingsObserver);
        }

        // docScanner may have no content URI; then AlarmClockObserver is not registered, and
        // unregisterObservers applies the same check.
        if (docScanner.getContentUri() != null && appObserver != null) {
            try {
                appContext.getContentResolver().registerContentObserver(
                        docScanner.getContentUri(), true, appObserver);
            } catch (Exception e) {
            }
        }

        if (bookmarksObserver != null) {
            bookmarksObserver.prepare();
            appContext.getContentResolver().registerContentObserver(
                    Browser.BOOKMARKS_URI, true, bookmarksObserver);
        }

        if (dictionaryObserver != null) {
            appContext.getContentResolver().registerContentObserver(
                    UserDictionary.Words.CONTENT_URI, true,
                    dictionaryObserver);
        }

        if (appBackup != null) {
            appBackup.startWatching();
        }

        if (appScanner != null) {
            appScanner.startWatching();
        }
    }

    /**
     * Mirror of registerObservers; the observers stay allocated, so a later registerObservers
     * reuses them.
     */
    private void unregisterObservers() {
        if (contactsObserver != null) {
            unregisterObserver(contactsObserver);
        }

        if (callLogObserver != null) {
            unregisterObserver(callLogObserver);
        }

        if (photoObserver != null) {
            unregisterObserver(photoObserver);
        }

        if (calendarObserver != null) {
            unregisterObserver(calendarObserver);
        }

        if (calendarObserver2 != null) {
            unregisterObserver(calendarObserver2);
        }

        if (bookmarkObserver != null) {
            unregisterObserver(bookmarkObserver);
        }

        if (docScanner.getContentUri() != null && appObserver != null) {
            unregisterObserver(appObserver);
        }

        if (bookmarksObserver != null) {
            unregisterObserver(bookmarksObserver);
        }

        if (dictionaryObserver != null) {
            unregisterObserver(dictionaryObserver);
        }

        if (audioObserver != null) {
            unregisterObserver(audioObserver);
        }

        if (settingsObserver != null) {
            unregisterObserver(settingsObserver);
        }

        if (appBackup != null) {
            appBackup.stopWatching();
        }

        if (appScanner != null) {
            appScanner.stopWatching();
        }
    }

    /**
     * Null-tolerant wrapper used for single observers, including the image observer in
     * loadPictureStats.
     */
    private void unregisterObserver(ContentObserver observer) {
        if (observer != null) {
            appContext.getContentResolver().unregisterContentObserver(observer);
        }
    }

	/**
	 * Creates a BackupNotification and registers it as the data-change listener under key 1,
	 * replacing any listener already there; a RemoteException is printed.
	 */
	private void showBackupNotification() {
		BackupNotification notification;
		try {
			notification = new BackupNotification(
					KBackupEngine.this.appContext, KBackupEngine.this,
					KBackupEngine.this.dataManager);
			KBackupEngine.this.registerDataChangeCallback(1, notification);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 执行备份的方法
	 */
	public int runSyncBackup(boolean isPause) {
		// Runs a plain backup (type 1, control type 0); any exception is printed and 0 is
		// returned, the same value as success.
		int value = 0;
		try {
			value = runBackup(1, 0, isPause);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return value;
	}

	// Maps a manager's return code to the engine's result flags
	// (0 success, 2 failure, 4 exception or pause, 8 abort, 64 already backed up).
	private int toResultFlag(final int retcode, final int engineType, final int itemType) {
		// Starts at 8, so -16006 and -16005, which only set a restore report result when
		// engineType is 1, also return 8. Example: -16005 with engineType 1 sets report result 6
		// and returns 8; -20 returns 4; 32 is not listed and returns 2, which is why some callers
		// skip 32. itemType does not affect the result.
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

	/**
	 * True when the run was cancelled or the result so far holds bit 8 or 64. Example: 6 (failure
	 * plus exception bits) lets the run go on, while 8 or 0x48 stops it.
	 */
	private boolean shouldAbort(final int opCode) {
		return cancelled
				|| ((opCode & 8) == 8)
				|| ((opCode & 0x40) == 64);
	}

	/**
	 * Runs each category the counting methods marked, in the order types 1, 2, 3, 9, 10, 7, then
	 * the final progress upload, then 4, 12, 14 and 15, ORing each result into returnCode. After
	 * most steps shouldAbort decides whether to return early. Most steps that throw report their
	 * type and message through BackupIdReporter, add 4 and set that category's event state to 4.
	 */
	private int runBackupSteps(final int engineType) {
		int returnCode = 0;
		// Before any step this is true only when the run was already cancelled.
		boolean shouldFinish = shouldAbort(returnCode);
		int resultCode = 0;
		long taskStart = 0L;

		if (!shouldFinish) {
			if (callLogSyncing) {
				taskStart = System.currentTimeMillis();
				try {
					// Several record categories take the progress tracker; appDataStore takes none
					// and the file categories take error maps instead.
					resultCode = contactStore.backup(engineType, progressTracker);
					returnCode |= toResultFlag(resultCode, 0, 1);
				} catch (Exception e) {
					if (e != null) {
						BackupIdReporter idReporter = BackupIdReporter.create(1);
						idReporter.setItemType(1);
						idReporter.setError(4, e.getMessage());
						idReporter.report();
					}
					returnCode |= 4;
					eventStats.setContactResult((byte) 4);
				}
				// Elapsed time of the contacts step, reported even when it threw.
				taskStart = System.currentTimeMillis() - taskStart;
				InfocReporter.getInstance().setContactTime(taskStart);

				// CallLogBackupTask is started after the contacts step whether it succeeded,
				// failed or threw.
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

			// The final progress upload runs only for logged-in runs and receives the current
			// cancelled state.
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
					// 32 from this manager is left out of the result; toResultFlag would turn it
					// into 2.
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
					// wifiConnected is true only while the picture backup call is running.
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
					// Only maps holding an error key are reported: {"0": 12} is not, {"0": 12,
					// "-5": 1} is, and then only key -5 is logged.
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

			// The video step runs last and only when some video work was counted.
			if (shouldAbort(returnCode) || !hasApps) {
				return returnCode;
			}

			resultCode = runAppBackup(engineType);
			returnCode |= resultCode;

		}
		return returnCode;
	}

	/**
	 * Returns 512 at once when paused is set; otherwise runs the video backup, skips 32, maps
	 * other codes with toResultFlag, and returns 4 on an exception.
	 */
	private int runAppBackup(final int engineType) {
		int returnCode = 0;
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
			returnCode = 4;
		}

		return returnCode;
	}

	/**
	 * Chooses the counting method, which also sets the category work flags: fromMemory wins, then
	 * isUrgent, then engineType 2, and otherwise countRemotePending runs. Example from runBackup:
	 * control type 0 with backupType 1 uses countRemotePending, with backupType 2
	 * countLocalPending; control type 1 uses countRemoteSizes(true).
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
	 * Counts a category only when its pending flag from refreshTaskFlags and
	 * BackupItemDefine.isItemEnabled both hold (type 10 also needs bookmarkStore.isSupported).
	 * Each manager returns {count, size}; a count above 0 marks the category and adds to the
	 * totals. Returns {size, count}. Example: contacts {120, 48000} alone returns {48000, 120} and
	 * sets only callLogSyncing. Type 15 is not counted here.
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

		// appBackup reports size and count through separate calls rather than an array.
		if (settingsTaskPending && BackupItemDefine.isItemEnabled(14)) {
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
	 * Same as countLocalPending without the pending flags or the isSupported check: any enabled
	 * category with items is marked and counted.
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
	 * Counts only the video category, for backupVideo; hasApps is set when appHandler reports a
	 * count above 0. Returns {size, count}.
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
	 * Recount from the task queue per type; each non-empty result is pushed to the matching
	 * manager through setPendingCounts and summed, and category flags are not touched. Type 14 is
	 * only summed. Returns {size, count}, and runs after paths were handed to the managers.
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
	 * Like countLocalSizes but also marks each category with queued items; types 14 and 15 are
	 * marked and summed without being handed to a manager.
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

    // Sums the queued totals of each category and marks the categories that have work.
    private long[] sumAndMarkCounts() {

        // Each queryTaskSizes array is tested on its first element; the returned array holds the
        // sum of the second elements at index 0 and the sum of the first elements at index 1, and
        // runBackup reads index 0 as the size.
        long[] stats = new long[2];

        long totalFiles = 0L;
        long totalBytes = 0L;
        long[] totals = taskQueue.queryTaskSizes(true, 1);
        if (totals != null && totals[0] > 0L) {
            callLogSyncing = true;
            contactStore.applyTotals(totals);
            totalFiles += totals[1];
            totalBytes += totals[0];
        }

        totals = taskQueue.queryTaskSizes(true, 2);
        if (totals != null && totals[0] > 0L) {
            hasContacts = true;
            fileScanner.applyTotals(totals);
            totalFiles += totals[1];
            totalBytes += totals[0];
        }

        totals = taskQueue.queryTaskSizes(true, 3);
        if (totals != null && totals[0] > 0L) {
            hasSms = true;
            calendarStore.applyTotals(totals);
            totalFiles += totals[1];
            totalBytes += totals[0];
        }

        totals = taskQueue.queryTaskSizes(true, 12);
        if (totals != null && totals[0] > 0L) {
            calendarSyncing = true;
            appScanner.applyTotals(totals);
            totalFiles += totals[1];
            totalBytes += totals[0];
        }

        totals = taskQueue.queryTaskSizes(true, 10);
        if (totals != null && totals[0] > 0L) {
            hasCalendar = true;
            bookmarkStore.applyTotals(totals);
            totalFiles += totals[1];
            totalBytes += totals[0];
        }

        totals = taskQueue.queryTaskSizes(true, 4);
        if (totals != null && totals[0] > 0L) {
            hasBookmarks = true;
            appDataStore.applyTotals(totals);
            totalFiles += totals[1];
            totalBytes += totals[0];
        }

        totals = taskQueue.queryTaskSizes(true, 9);
        if (totals != null && totals[0] > 0L) {
            documentSyncing = true;
            docScanner.applyTotals(totals);
            totalFiles += totals[1];
            totalBytes += totals[0];
        }

        totals = taskQueue.queryTaskSizes(true, 7);
        if (totals != null && totals[0] > 0L) {
            hasDocuments = true;
            audioScanner.applyTotals(totals);
            totalFiles += totals[1];
            totalBytes += totals[0];
        }

        // Types 14 and 15 are marked and summed but not handed to a manager.
        totals = taskQueue.queryTaskSizes(true, 14);
        if (totals != null && totals[0] > 0L) {
            chargingOnlyFlag = true;
            totalFiles += totals[1];
            totalBytes += totals[0];
        }

        totals = taskQueue.queryTaskSizes(true, 15);
        if (totals != null && totals[0] > 0L) {
            hasApps = true;
            totalFiles += totals[1];
            totalBytes += totals[0];
        }

        stats[0] = totalFiles;
        stats[1] = totalBytes;
        return stats;
    }

    // Sums the queued totals of each category without marking any of them.
    private long[] sumCounts() {
        // Same layout as sumAndMarkCounts, index 0 from the second elements; applyCategoryRequests
        // and dispatchTasks ignore the returned array and call it to push totals to the managers.
        // Type 15 totals do go to appHandler here.
        long totalActual = 0L;
        long numberOfFiles = 0L;
        long[] summary = new long[2];
        long[] totals = taskQueue.queryTaskSizes(true, 1);
        if (totals != null && totals[0] > 0L) {
            contactStore.applyTotals(totals);
            numberOfFiles += totals[1];
            totalActual += totals[0];
        }
        totals = taskQueue.queryTaskSizes(true, 2);
        if (totals != null && totals[0] > 0L) {
            fileScanner.applyTotals(totals);
            numberOfFiles += totals[1];
            totalActual += totals[0];
        }
        totals = taskQueue.queryTaskSizes(true, 3);
        if (totals != null && totals[0] > 0L) {
            calendarStore.applyTotals(totals);
            numberOfFiles += totals[1];
            totalActual += totals[0];
        }
        totals = taskQueue.queryTaskSizes(true, 12);
        if (totals != null && totals[0] > 0L) {
            appScanner.applyTotals(totals);
            numberOfFiles += totals[1];
            totalActual += totals[0];
        }
        totals = taskQueue.queryTaskSizes(true, 10);
        if (totals != null && totals[0] > 0L) {
            bookmarkStore.applyTotals(totals);
            numberOfFiles += totals[1];
            totalActual += totals[0];
        }
        totals = taskQueue.queryTaskSizes(true, 4);
        if (totals != null && totals[0] > 0L) {
            appDataStore.applyTotals(totals);
            numberOfFiles += totals[1];
            totalActual += totals[0];
        }
        totals = taskQueue.queryTaskSizes(true, 9);
        if (totals != null && totals[0] > 0L) {
            docScanner.applyTotals(totals);
            numberOfFiles += totals[1];
            totalActual += totals[0];
        }
        totals = taskQueue.queryTaskSizes(true, 7);
        if (totals != null && totals[0] > 0L) {
            audioScanner.applyTotals(totals);
            numberOfFiles += totals[1];
            totalActual += totals[0];
        }
        totals = taskQueue.queryTaskSizes(true, 14);
        if (totals != null && totals[0] > 0L) {
            numberOfFiles += totals[1];
            totalActual += totals[0];
        }
        totals = taskQueue.queryTaskSizes(true, 15);
        if (totals != null && totals[0] > 0L) {
            appHandler.applyTotals(totals);
            numberOfFiles += totals[1];
            totalActual += totals[0];
        }

        summary[0] = numberOfFiles;
        summary[1] = totalActual;
        return summary;
    }

    /**
     * Starts every marked category; categories without work are reported with state 3.
     * */
    private void finishCategories(boolean callLog, boolean document, boolean calendar) {

        // Runs inside one task-queue batch. For types 12, 14 and 15 the queued paths are fetched
        // (by pending state when callLog is true, all paths when only calendar is true, none
        // otherwise) and handed to a task on the single-thread documentExecutor, so those tasks
        // run one after another; applyCategoryRequests later waits for them. The arguments come
        // from runBackup's isAlternateNetwork, isNonAltPreferred and isAltPreferred.
        taskQueue.beginBatch();

        if (callLogSyncing) {
            contactStore.startBackup();
        } else {
            eventStats.setContactsState((byte) 3);
        }

        if (hasContacts) {
            fileScanner.startBackup();
        } else {
            eventStats.setSmsState((byte) 3);
        }

        if (hasSms) {
            calendarStore.startBackup();
        } else {
            eventStats.setCallLogState((byte) 3);
        }

        if (documentSyncing) {
            docScanner.reset();
        } else {
            eventStats.setAlarmClockState((byte) 3);
        }

        if (hasCalendar) {
            bookmarkStore.reset();
        } else {
            eventStats.setBrowserState((byte) 3);
        }
        if (hasDocuments) {
            audioScanner.reset();
        } else {
            eventStats.setDictionaryState((byte) 3);
        }

        if (hasBookmarks) {
            appDataStore.reset();
        } else {
            eventStats.setCalendarState((byte) 3);
        }
        if (calendarSyncing) {
            String[] pendingPaths = null;
            if (callLog) {
                pendingPaths = taskQueue.getTaskPaths(true, document, 12);
            } else if (calendar) {
                pendingPaths = taskQueue.getTaskPaths(true, 12);
            }
            Future localApkFuture = documentExecutor.submit(new KEnginePictureDeleteTask(this, pendingPaths));
            pendingFutures2.add(localApkFuture);
        } else {
            eventStats.setFileState((byte) 3);
        }

        if (chargingOnlyFlag) {
            String[] currentPaths = null;
            if (callLog) {
                currentPaths = taskQueue.getTaskPaths(true, document, 14);
            } else if (calendar) {
                currentPaths = taskQueue.getTaskPaths(true, 14);
            }
            Future videoFuture = documentExecutor
                    .submit(new KEngineMusicDeleteTask(this, currentPaths));
            pendingFutures2.add(videoFuture);
        } else {
            eventStats.setOtherFileState((byte) 3);
        }

        if (hasApps) {
            submitAppTask(callLog, document, calendar);
        }

        taskQueue.endBatch();
    }

    /**
     * Video-only form of finishCategories, used by backupVideo.
     */
    private void runSessionTask(boolean callLog, boolean document, boolean calendar) {
        taskQueue.beginBatch();
        submitAppTask(callLog, document, calendar);
        taskQueue.endBatch();
    }

    /**
     * Queues the video task with the type-15 paths picked by the same rule as finishCategories.
     */
    private void submitAppTask(boolean callLog, boolean document, boolean calendar) {
        String[] appPaths = null;
        if (callLog) {
            appPaths = taskQueue.getTaskPaths(true, document, 15);
        } else if (calendar) {
            appPaths = taskQueue.getTaskPaths(true, 15);
        }

        Future videoFuture = documentExecutor.submit(new KEngineVideoDeleteTask(this, appPaths));
        pendingFutures2.add(videoFuture);
    }

    /**
     * Hands the queued paths to each marked category, waits for the submitted tasks and recounts the totals.
     * */
    private void applyCategoryRequests(boolean callLog, boolean pending, boolean failed) {
        // pendingPaths is shared across the categories and reassigned only when callLog or failed
        // is true; with both false each manager gets the value left from before, which is null at
        // the start.
        String[] pendingPaths = null;

        if (callLogSyncing) {
            if (callLog) {
                pendingPaths = taskQueue.getTaskPaths(true, pending, 1);
            } else if (failed) {
                pendingPaths = taskQueue.getTaskPaths(true, 1);
            }
            contactStore.applyPaths(pendingPaths);
        }

        if (hasContacts) {
            if (callLog) {
                pendingPaths = taskQueue.getTaskPaths(true, pending, 2);
            } else if (failed) {
                pendingPaths = taskQueue.getTaskPaths(true, 2);
            }
            fileScanner.applyPaths(pendingPaths);
        }

        if (hasSms) {
            if (callLog) {
                pendingPaths = taskQueue.getTaskPaths(true, pending, 3);
            } else if (failed) {
                pendingPaths = taskQueue.getTaskPaths(true, 3);
            }
            calendarStore.applyPaths(pendingPaths);
        }

        if (documentSyncing) {
            if (callLog) {
                pendingPaths = taskQueue.getTaskPaths(true, pending, 9);
            } else if (failed) {
                pendingPaths = taskQueue.getTaskPaths(true, 9);
            }
            docScanner.applyPaths(pendingPaths);
        }

        if (hasCalendar) {
            if (callLog) {
                pendingPaths = taskQueue.getTaskPaths(true, pending, 10);
            } else if (failed) {
                pendingPaths = taskQueue.getTaskPaths(true, 10);
            }
            bookmarkStore.applyPaths(pendingPaths);
        }

        if (hasDocuments) {
            if (callLog) {
                pendingPaths = taskQueue.getTaskPaths(true, pending, 7);
            } else if (failed) {
                pendingPaths = taskQueue.getTaskPaths(true, 7);
            }
            audioScanner.applyPaths(pendingPaths);
        }

        if (hasBookmarks) {
            if (callLog) {
                pendingPaths = taskQueue.getTaskPaths(true, pending, 4);
            } else if (failed) {
                pendingPaths = taskQueue.getTaskPaths(true, 4);
            }
            appDataStore.applyPaths(pendingPaths);
        }

        // Waits for the tasks queued by finishCategories before the totals are counted again.
        waitForTasks();

        if (callLog) {
            countLocalSizes(pending);
        } else if (failed) {
            sumCounts();
        }
    }

    /**
     * Drains pendingFutures2, the documentExecutor tasks.
     */
    private void waitForTasks() {
        awaitFutures(pendingFutures2);
    }

    /**
     * Called at the start of every backup, restore and video run: resumeAll clears cancelled and
     * paused and resumes the managers, and every category flag goes back to false so only this
     * run's counting marks categories.
     */
    private void resetFlags() {
        resumeAll();
        backupTask.reset();
        callLogSyncing = false;
        hasContacts = false;
        hasSms = false;
        hasBookmarks = false;
        documentSyncing = false;
        hasCalendar = false;
        calendarSyncing = false;
        hasDocuments = false;
        hasPendingCategory = false;
        chargingOnlyFlag = false;
        hasApps = false;
        pendingRetry = false;
    }

    /**
     * Maps the request to a control type and dispatches: a non-manual request uses 2; a manual one
     * uses 1 and first tells PendingVideoNotifier how many video items are queued. autoEnabled
     * picks runBackup, otherwise startRestore. Example: manual with autoEnabled gives runBackup(1,
     * 1, originallyPaused).
     */
    public int startBackupRequest(boolean manualTrigger, boolean autoEnabled, boolean originallyPaused) {
        int requestCause = 0;
        if (false == manualTrigger) {
            requestCause = 2;
        } else {
            long[] summary = taskQueue.queryTaskSizes(autoEnabled, manualTrigger, 15);
            if (null != summary && summary[0] > 0) {
                PendingVideoNotifier.setPendingCount((int) summary[0]);
            }
            requestCause = 1;
        }
        if (autoEnabled) {
            return runBackup(1, requestCause, originallyPaused);
        }
        return startRestore(1, requestCause, originallyPaused);
    }

    /**
     * Retries failed queue items only when the queue reports some; returns the queue's result, or
     * 0 when there were none.
     */
    public int retryErrorItems() {
        int result = 0;
        if (taskQueue.hasErrorItems()) {
            KLog.debug(KLog.KLogFeature.alone, "retryErrorItems: start to retry.");
            result = taskQueue.retryFailedItems(false);
        }
        return result;
    }

    // 启动备份
    public int startAltBackup(boolean failedOnly, boolean pendingOnly, boolean autoEnabled) {
        // Control type 3 for failedOnly and 4 otherwise; pendingOnly picks runBackup, else
        // startRestore, and autoEnabled is passed as their last flag.
        int controlType = 3;
        if (false == failedOnly) {
            controlType = 4;
        }
        if (pendingOnly) {
            return runBackup(1, controlType, autoEnabled);
        }
        return startRestore(1, controlType, autoEnabled);
    }

    /**
     * Runs one backup pass and returns its result flags.
     */
    int runBackup(int backupType, int controlType, boolean pendingOnly) {
        int returnCode;
        // 1024 means a backup is already running; this check is made before lock is taken.
        if (!isBackupRunning()) {
            BackupStorageUtils.init(appContext);
            InfocReporter localFeedbackSender = InfocReporter.getInstance();
            // The upgrade feedback mark is consumed once and sets the flag on both reporters for
            // this run.
            if (AppSettings.getInstance(appContext).upgradeFeedbackEnabled()) {
                AppSettings.getInstance(appContext).markFeedbackUpgraded();
                localFeedbackSender.setFlag(true);
                eventStats.setFlag(true);
            }
            // Control type gives three modes: 1 sets isAlternateNetwork and isNonAltPreferred, 2
            // sets only isAlternateNetwork, 3 and 4 set isAltPreferred, and 0 sets none. They pick
            // the counting method, the path rules and the client start and result flags.
            boolean isAlternateNetwork = (1 == controlType || 2 == controlType);
            boolean isNonAltPreferred = controlType == 1;
            boolean isAltPreferred = (controlType == 3 || controlType == 4);

            // Held until the cleanup after the result chain; every branch below falls through to
            // that unlock.
            lock.lock();

            // The process flag read here is cleared at the end only when this call got 0xf0.
            int doingFlag = ProcessFlags.getFlag(
                    KBackupApplication.appContext, "backupdoing_4AC84DB293DD4737A039F4F8BE7B6B99");

            // Flags are cleared before counting so only this run's categories are marked.
            resetFlags();
            backupStage = backupType;
            backupRunning = true;
            backupActive3 = true;
            aborted = false;
            batteryLevel = backupType;
            backupTask.setRunning(false);

            // The schedule type goes to the progress tracker total and to both reports.
            int powerTypeCode = config.getScheduleType();
            progressTracker.setTotal(powerTypeCode);
            progressTracker.reset();
            eventStats.setBatteryLevel(powerTypeCode);
            localFeedbackSender.setBatteryLevel(powerTypeCode);
            userLoggedIn = config.isLoggedIn();
            if (userLoggedIn) {
                eventStats.setLoginState((byte) 0);
            } else {
                eventStats.setLoginState((byte) 1);
            }
            // The start time doubles as the id of this backup run
            long currentTimeSeconds = System.currentTimeMillis();
            byte networkKind = DeviceUtils.getNetworkType(appContext);
            // The same timestamp becomes the run id of four reporters.
            eventStats.setBackupId("" + currentTimeSeconds);
            ErrorInfocReporter.getInstance().reportBackupId(currentTimeSeconds + "");
            BackupIdReporter.getInstance().setBackupId(currentTimeSeconds + "");
            localFeedbackSender.setBackupId("" + currentTimeSeconds);
            BackupEventReporter.getInstance().report((byte) 1);
            // Counting marks the categories with work; stats[0] is then used as the size and
            // stats[1] as the item count.
            long[] stats = getCategoryCounts(backupType, isAlternateNetwork, isNonAltPreferred, isAltPreferred);
            long totalBytes = stats[0];
            int totalCount = (int) stats[1];
            // Result chain: an auto run (type 2) with size 0 returns 32; a size above the
            // available cloud space returns 64 with a notification for type 2 and 0 otherwise; a
            // pendingOnly run over 3,145,728 bytes (3 MB) on network kinds 2, 3 or 4 is marked
            // cancelled and paused and returns 512; anything else runs. Example: pendingOnly,
            // 5,000,000 bytes on kind 3 sends onBytesProgress(1, 0, 5000000) and returns 512.
            if ((totalBytes == 0L) && (backupType == 2)) {
                returnCode = 32;
            } else if (totalBytes > this.cloudEngine.getAvailableSpace()) {
                if (backupType == 2) {
                    BackupNotification.showResultNotification(64, 22, totalCount, 0);
                    returnCode = 64;
                } else {
                    returnCode = 0;
                }

            } else if ((pendingOnly) && (totalBytes > 3145728L) &&
                    (2 == networkKind || 3 == networkKind || 4 == networkKind)) {
                this.cancelled = true;
                this.paused = true;
                if (this.engineCallback != null) {
                    try {
                        this.engineCallback.onBytesProgress(1, 0, totalBytes);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
                returnCode = 512;
            } else {
                // Auto runs show their running notification, use stage 22 and set networkType to 3
                // for the report; a notification is attached only while the client has not hidden
                // progress and notifications are enabled.
                if (backupType == 2) {
                    BackupNotification.showAutoBackupRunning();
                    backupTask.setStage(22);
                    if ((!notificationShown) && (AppSettings.getInstance(KBackupApplication.appContext).isNotifyEnabled())) {
                        backupTask.attachNotification(new BackupNotification());
                    }
                    networkType = 3;
                }
                // Control type 1 without video work uses stage 20.
                if ((isNonAltPreferred) && (!hasApps)) {
                    backupTask.setStage(20);
                    if (!notificationShown) {
                        backupTask.attachNotification(new BackupNotification());
                    }
                }
                KLog.info(KLog.KLogFeature.backup, "================备份开始, cause:" + backupType + "controlType:" + controlType + "================");

                // Video counters are seeded only when the video category's state is 0: the counted
                // items and size become its totals and the done counters start at 0.
                if (hasApps) {
                    appStatusActive = true;
                    if (appHandler.getItemState(15) == 0) {
                        setItemCount(15, totalCount);
                        setItemTotal(15, 0);
                        setItemBytes(15, 0L);
                        setItemSize(15, totalBytes);
                    }
                }
                backupTask.start(isAltPreferred, totalBytes, totalCount, appStatusActive);
                // Start flag 4 for control types 3 and 4, 2 for 1 and 2, 0 for 0; the second
                // argument is 1 only for control type 1.
                notifyCallback(getStartFlag(isAlternateNetwork, isAltPreferred), isNonAltPreferred ? 1 : 0, 0);
                // Waits for a running change scan without asking it to stop early.
                stopScan(false);
                BackupTimingLogger.getInstance().start();

                // The queued paths are handed to the managers and the delete tasks finish before
                // any category backup starts.
                finishCategories(isAlternateNetwork, isNonAltPreferred, isAltPreferred);
                applyCategoryRequests(isAlternateNetwork, isNonAltPreferred, isAltPreferred);
                returnCode = runBackupSteps(backupType);
                BackupTimingLogger.getInstance().stop();
                if (userLoggedIn) {
                    try {
                        this.progressTracker.setCancelled(this.cancelled);
                    } catch (Exception localException1) {
                    }
                }
                this.cloudEngine.flush();
                // 0x80 is added when the run did not already hit the 64 limit and less than
                // 536,870,912 bytes (512 MB) of cloud space remain.
                if (((returnCode & 0x40) != 64) && (this.cloudEngine.getAvailableSpace() < 536870912L)) {
                    returnCode |= 0x80;
                }
                // A cancelled run gets 0x200 for a pause or 1 for a stop; its result state is
                // cleared unless bit 2 (failure) is set.
                if (this.cancelled) {
                    eventStats.setPauseState((byte) 2);
                    if (this.paused) {
                        returnCode |= 0x200;
                        KLog.info(KLog.KLogFeature.backup, "本次备份有暂停操作");
                    } else {
                        returnCode |= 1;
                        KLog.info(KLog.KLogFeature.backup, "本次备份有停止操作");
                    }
                    if ((returnCode & 2) != 2) {
                        resetBackupState();
                    }
                }
                backupRunning = false;
                // A finished or stopped run with video work shows a video summary when any item
                // succeeded or failed; a paused one does not.
                if (hasApps) {
                    if (!this.paused) {
                        CategoryInfo videoInfo = new CategoryInfo();
                        backupTask.collectCategory(15, videoInfo);
                        if ((videoInfo.getSuccessCount() > 0L) || (videoInfo.getFailedCount() > 0L)) {
                            BackupNotification.showVideoBackupResult(videoInfo.getTotalCount(), (int) videoInfo.getSuccessCount(), (int) videoInfo.getFailedCount());
                        }
                    }
                    BackupNotification.cancelChargeNotification();
                }
                backupTask.finish(returnCode, hasApps);
                if (hasApps) {
                    appStatusActive = false;
                }
                // A clean run clears the result state read by getTaskResult.
                if (returnCode == 0) {
                    resetBackupState();
                }
                // Result flag from getResultFlag: 7 paused, 9 stopped, else 5, 3 or 1 by control
                // type.
                notifyCallback(getResultFlag(isAlternateNetwork, isAltPreferred), isNonAltPreferred ? 1 : 0, 0);

                // The picture error map is reported only when it holds a key other than "0"; it is
                // cleared afterwards for the next run.
                if ((errorCodeCounts.size() > 1)
                        || ((errorCodeCounts.size() == 1) && !errorCodeCounts.containsKey("0"))) {
                    PictureErrorStatsReporter
                            .getInstance().report(taskQueue.getFailureCount());
                    PictureErrorStatsReporter.getInstance().report(errorCodeCounts);
                    KLog.info(KLog.KLogFeature.backup, "===备份图片错误信息统计开始===");
                    Iterator<String> iterator = errorCodeCounts
                            .keySet().iterator();
                    while (iterator.hasNext()) {
                        String key = iterator.next();
                        if (!key.equals("0")) {
                            KLog.info(KLog.KLogFeature.backup, "图片错误信息 错误码:" + key + " 图片张数:"
                                    + String.valueOf(errorCodeCounts.get(key)));
                        }
                    }
                    KLog.info(KLog.KLogFeature.backup, "===备份图片错误信息统计结束===");
                }

                errorCodeCounts.clear();

                // The report uses the timestamp taken at the start as its start time.
                fillReport(backupType, returnCode, controlType, localFeedbackSender, currentTimeSeconds);
                this.eventStats.setFailureCount(this.taskQueue.getFailureCount());
                this.eventStats.flush();
                KLog.info(KLog.KLogFeature.backup, "================备份完成, 返回值:" + returnCode + "================");
            }
            // Cleanup that every branch reaches: running flag and stage reset, the auto-run
            // notification detached, the process flag cleared when this call set it, lock
            // released, and the running notification hidden for auto runs when notifications are
            // off.
            backupRunning = false;
            backupStage = 0;
            if (backupType == 2) {
                backupTask.attachNotification(null);
            }
            if (doingFlag == 0xf0) {
                ProcessFlags.clearFlag(KBackupApplication.appContext,
                        "backupdoing_4AC84DB293DD4737A039F4F8BE7B6B99");
            }
            lock.unlock();
            if ((backupType == 2) && !AppSettings.getInstance(appContext).isNotifyEnabled()) {
                BackupNotification.hideAutoBackupRunning();
            }
        } else {
            returnCode = 1024;
        }
        return returnCode;
    }

    /**
     * Restore counting: control types 3 and 4 use getRemoteTotals, 1 and 2 use getRemoteTotalsFor
     * with control type 1 as the flag, and 0 uses getLocalTotals. Each marks the categories it
     * finds items for.
     */
    private long[] getCategoryStats(boolean callLog, boolean pending, boolean failed) {
        return failed ? getRemoteTotals() : (callLog ? getRemoteTotalsFor(pending) : getLocalTotals());
    }

    // Sums the local counts of the selected categories and marks the ones that have items.
    // result[0] holds the total size reported by the file or video category, result[1] the item count.
    private long[] getLocalTotals() {
        // A category counts only when selected in CloudSelectionStore and, for types 4, 9 and 10,
        // when its manager is available (type 10 also needs a device that is not restricted). When
        // types 12 and 15 both have items, result[0] ends with the video total because it is
        // assigned last. Example: 100 contacts and 40 pictures totalling 80,000,000 give
        // {80000000, 140}.
        long[] result = new long[2];
        long imageMasks = 0;
        long srcTotal, size = 0;

        if (CloudSelectionStore.isSelected(1)) {
            srcTotal = contactStore.getCount();
            if (srcTotal > 0) {
                size += srcTotal;
                callLogSyncing = true;
            }
        }

        if (CloudSelectionStore.isSelected(2)) {
            srcTotal = fileScanner.getCount();
            if (srcTotal > 0) {
                size += srcTotal;
                hasContacts = true;
            }
        }
        if (CloudSelectionStore.isSelected(3)) {
            srcTotal = calendarStore.getCount();
            if (srcTotal > 0) {
                size += srcTotal;
                hasSms = true;
            }
        }
        if (appDataStore.isAvailable()) {
            if (CloudSelectionStore
                    .isSelected(4)) {
                srcTotal = appDataStore.getCount();
                if (srcTotal > 0) {
                    hasBookmarks = true;
                    size += srcTotal;
                }
            }
        }

        if (docScanner.isAvailable()) {
            if (CloudSelectionStore.isSelected(9)) {
                srcTotal = docScanner.getCount();
                if (srcTotal > 0) {
                    documentSyncing = true;
                    size += srcTotal;
                }
            }
        }
        if (!DeviceUtils.isRestrictedDevice()) {
            if (bookmarkStore.isAvailable() == true) {
                if (CloudSelectionStore
                        .isSelected(10)) {
                    srcTotal = bookmarkStore.getCount();
                    if (srcTotal > 0) {
                        hasCalendar = true;
                        size += srcTotal;
                    }
                }
            }
        }
        if (CloudSelectionStore
                .isSelected(12)) {
            srcTotal = appScanner.getCount();
            if (srcTotal > 0) {
                imageMasks = appScanner.getTotalSize();
                size += srcTotal;
                calendarSyncing = true;
            }
        }

        if (CloudSelectionStore.isSelected(7)) {
            srcTotal = audioScanner.getCount();
            if (srcTotal > 0) {
                size += srcTotal;
                hasDocuments = true;
            }
        }

        if (CloudSelectionStore
                .isSelected(14)) {
            srcTotal = appBackup.getCount();
            if (srcTotal > 0) {
                size += srcTotal;
                chargingOnlyFlag = true;
            }
        }

        if (CloudSelectionStore
                .isSelected(15)) {
            srcTotal = appHandler.getCount();
            if (srcTotal > 0) {
                imageMasks = appHandler.getTotalSize();
                hasApps = true;
                size += srcTotal;
            }
        }
        result[0] = imageMasks;
        result[1] = size;
        return result;
    }

    // Same as getLocalTotals, but with the totals kept by the task queue.
    private long[] getRemoteTotals() {
        // The first element of each queue array is summed, and only type 12 supplies result[0]
        // from its second element. Example: 30 contact items plus 12 pictures whose second element
        // is 9,000,000 give {9000000, 42}.
        long[] result = new long[2];
        long imageMasks = 0;
        long[] tempVals = null;
        long size = 0;

        tempVals = taskQueue.getTotals(false, 1);
        if (tempVals[0] > 0) {
            size += tempVals[0];
            callLogSyncing = true;
        }

        tempVals = taskQueue.getTotals(false, 2);
        if (tempVals[0] > 0) {
            size += tempVals[0];
            hasContacts = true;
        }
        tempVals = taskQueue.getTotals(false, 3);
        if (tempVals[0] > 0) {
            size += tempVals[0];
            hasSms = true;
        }

        tempVals = taskQueue.getTotals(false, 4);
        if (tempVals[0] > 0) {
            size += tempVals[0];
            hasBookmarks = true;
        }

        tempVals = taskQueue.getTotals(false, 9);
        if (tempVals[0] > 0) {
            size += tempVals[0];
            documentSyncing = true;
        }
        tempVals = taskQueue.getTotals(false,
                10);
        if (tempVals[0] > 0) {
            size += tempVals[0];
            hasCalendar = true;
        }

        tempVals = taskQueue.getTotals(false,
                12);
        if (tempVals[0] > 0) {
            size += tempVals[0];
            imageMasks = tempVals[1];
            calendarSyncing = true;
        }

        tempVals = taskQueue.getTotals(false, 7);
        if (tempVals[0] > 0) {
            size += tempVals[0];
            hasDocuments = true;
        }

        tempVals = taskQueue
                .getTotals(false, 14);
        if (tempVals[0] > 0) {
            size += tempVals[0];
            chargingOnlyFlag = true;
        }

        tempVals = taskQueue.getTotals(false,
                15);
        if (tempVals[0] > 0) {
            size += tempVals[0];
            hasApps = true;
        }

        result[0] = imageMasks;
        result[1] = size;
        return result;
    }

    /**
     * Same as getRemoteTotals, with each lookup narrowed through getTotalsFor by the given flag.
     */
    private long[] getRemoteTotalsFor(boolean type) {
        long[] result = new long[2];
        long imageMasks = 0;
        long[] tempVals = null;
        long size = 0;

        tempVals = taskQueue.getTotalsFor(false, type,
                1);
        if (tempVals[0] > 0) {
            size += tempVals[0];
            callLogSyncing = true;
        }

        tempVals = taskQueue.getTotalsFor(false, type,
                2);
        if (tempVals[0] > 0) {
            size += tempVals[0];
            hasContacts = true;
        }
        tempVals = taskQueue.getTotalsFor(false, type, 3);
        if (tempVals[0] > 0) {
            size += tempVals[0];
            hasSms = true;
        }

        tempVals = taskQueue.getTotalsFor(false, type,
                4);
        if (tempVals[0] > 0) {
            size += tempVals[0];
            hasBookmarks = true;
        }

        tempVals = taskQueue.getTotalsFor(false, type, 9);
        if (tempVals[0] > 0) {
            size += tempVals[0];
            documentSyncing = true;
        }
        tempVals = taskQueue.getTotalsFor(false, type,
                10);
        if (tempVals[0] > 0) {
            size += tempVals[0];
            hasCalendar = true;
        }

        tempVals = taskQueue.getTotalsFor(false, type,
                12);
        if (tempVals[0] > 0) {
            size += tempVals[0];
            imageMasks = tempVals[1];
            calendarSyncing = true;
        }

        tempVals = taskQueue.getTotalsFor(false, type,
                7);
        if (tempVals[0] > 0) {
            size += tempVals[0];
            hasDocuments = true;
        }

        tempVals = taskQueue.getTotalsFor(false, type,
                14);
        if (tempVals[0] > 0) {
            size += tempVals[0];
            chargingOnlyFlag = true;
        }

        tempVals = taskQueue.getTotalsFor(false, type,
                15);
        if (tempVals[0] > 0) {
            size += tempVals[0];
            hasApps = true;
        }

        result[0] = imageMasks;
        result[1] = size;
        return result;
    }

    /**
     * Restore preparation inside one task-queue batch. The seven record categories call
     * prepareRestore; for types 12, 14 and 15 the restore items come from getItemsFor(false,
     * isAutoRestore, type) when isAutoEnabled, from getItems(false, type) when local, and are null
     * otherwise. The arguments come from startRestore's isFullBackup, isFullRestore and
     * isManualForeground.
     */
    private void completeTasks(boolean isAutoEnabled, boolean isAutoRestore,
                               boolean local) {
        taskQueue.beginBatch();

        // status 3: nothing to handle in this category
        if (callLogSyncing == true) {
            contactStore.prepareRestore();
        } else {
            errorStats.setContactsStatus((byte) 3);
        }
        if (hasContacts == true) {
            fileScanner.prepareRestore();
        } else {
            errorStats.setSmsStatus((byte) 3);
        }
        if (hasSms == true) {
            calendarStore.prepareRestore();
        } else {
            errorStats.setCallLogStatus((byte) 3);
        }

        if (documentSyncing == true) {
            docScanner.prepareRestore();
        } else {
            errorStats.setAlarmClockStatus((byte) 3);
        }

        if (hasCalendar == true) {
            bookmarkStore.prepareRestore();
        } else {
            errorStats.setBrowserStatus((byte) 3);
        }

        if (hasDocuments == true) {
            audioScanner.prepareRestore();
        } else {
            errorStats.setDictionaryStatus((byte) 3);
        }

        if (hasBookmarks == true) {
            appDataStore.prepareRestore();
        } else {
            errorStats.setCalendarStatus((byte) 3);
        }

        if (calendarSyncing == true) {

            String[] Infocs = null;

            if (isAutoEnabled) {
                Infocs = taskQueue.getItemsFor(false, isAutoRestore,
                        12);
            } else {
                if (local == true) {
                    Infocs = taskQueue.getItems(false,
                            12);
                }
            }
            appScanner.setRestoreItems(Infocs);
        } else {
            errorStats.setFileStatus((byte) 3);
        }

        if (chargingOnlyFlag == true) {

            String[] Infocs = null;
            if (isAutoEnabled) {
                Infocs = taskQueue.getItemsFor(false, isAutoRestore,
                        14);
            } else {
                if (local == true) {
                    Infocs = taskQueue.getItems(false,
                            14);
                }
            }
            appBackup.setRestoreItems(Infocs);
        }

        if (hasApps == true) {
            String[] Infocs = null;
            if (isAutoEnabled) {
                Infocs = taskQueue.getItemsFor(false, isAutoRestore,
                        15);
            } else {
                if (local == true) {
                    Infocs = taskQueue
                            .getItems(false,
                                    15);
                }
            }
            appHandler.setRestoreItems(Infocs);
        }

        taskQueue.endBatch();

    }

    /**
     * Gives the seven record categories their restore items by the same rule, then recounts:
     * countLocalSizes(isAutoRestore) for control types 1 and 2, sumCounts for 3 and 4. Infocs is
     * shared across categories and reassigned only in those modes.
     */
    private void dispatchTasks(boolean isAutoEnabled, boolean isAutoRestore,
                               boolean local) {
        String[] Infocs = null;
        if (callLogSyncing == true) {
            if (isAutoEnabled) {
                Infocs = taskQueue.getItemsFor(false, isAutoRestore,
                        1);

            } else {
                if (local == true) {
                    Infocs = taskQueue.getItems(false,
                            1);
                }
            }
            contactStore.setRestoreItems(Infocs);
        }
        if (hasContacts == true) {
            if (isAutoEnabled) {
                Infocs = taskQueue.getItemsFor(false, isAutoRestore,
                        2);

            } else {
                if (local == true) {
                    Infocs = taskQueue.getItems(false,
                            2);
                }
            }
            fileScanner.setRestoreItems(Infocs);
        }
        if (hasSms == true) {

            if (isAutoEnabled) {
                Infocs = taskQueue.getItemsFor(false, isAutoRestore,
                        3);
            } else {
                if (local == true) {
                    Infocs = taskQueue.getItems(false, 3);
                }
            }
            calendarStore.setRestoreItems(Infocs);
        }
        if (documentSyncing == true) {
            if (isAutoEnabled) {
                Infocs = taskQueue.getItemsFor(false, isAutoRestore,
                        9);
            } else {
                if (local == true) {
                    Infocs = taskQueue.getItems(false,
                            9);
                }
            }
            docScanner.setRestoreItems(Infocs);
        }
        if (hasCalendar == true) {
            if (isAutoEnabled) {
                Infocs = taskQueue.getItemsFor(false, isAutoRestore,
                        10);
            } else {
                if (local == true) {
                    Infocs = taskQueue.getItems(false,
                            10);
                }
            }
            bookmarkStore.setRestoreItems(Infocs);
        }
        if (hasDocuments == true) {
            if (isAutoEnabled) {
                Infocs = taskQueue.getItemsFor(false, isAutoRestore,
                        7);
            } else {
                if (local == true) {
                    Infocs = taskQueue.getItems(false,
                            7);
                }
            }
            audioScanner.setRestoreItems(Infocs);
        }
        if (hasBookmarks == true) {

            if (isAutoEnabled) {
                Infocs = taskQueue.getItemsFor(false, isAutoRestore,
                        4);
            } else {
                if (local == true) {
                    Infocs = taskQueue.getItems(false,
                            4);
                }
            }
            appDataStore.setRestoreItems(Infocs);
        }
        if (isAutoEnabled) {
            countLocalSizes(isAutoRestore);
        } else if (local == true) {
            sumCounts();
        }

    }

    // Runs the restore of every marked category and returns the combined failure bits.
    private int runParallelTasks() {
        // The ContactsManager, SmsManager and CallLogManager restores run in parallel on
        // backgroundExecutor, and their results are collected in that order. The remaining
        // categories then run one by one on the calling thread. Status bytes: 1 success, 4
        // failure, 5 for an SMS result of 500, and 2 when cancelled, which overrides the others.
        int resultBits = 0;
        int result = 0;
        Future<Integer> future1 = null;
        Future<Integer> future2 = null;
        Future<Integer> future3 = null;
        if (callLogSyncing == true) {
            future1 = backgroundExecutor.submit(new Callable<Integer>() {

                @Override
                public Integer call() {
                    return contactStore.restore(false);
                }
            });
        }

        if (hasContacts == true) {
            future2 = backgroundExecutor.submit(new Callable<Integer>() {

                @Override
                public Integer call() {
                    return fileScanner.restore(false);
                }
            });

        }

        if (hasSms == true) {

            future3 = backgroundExecutor.submit(new Callable<Integer>() {

                @Override
                public Integer call() {
                    return calendarStore.restore(false);
                }
            });
        }

        // get waits for the parallel restore; an exception there counts like a non-zero result,
        // and the restored count is reported either way.
        if (callLogSyncing == true) {

            final long startTime = System.currentTimeMillis();
            try {
                if (future1.get() != 0) {
                    errorStats.setContactsStatus((byte) 4);
                    resultBits |= 4;
                } else {
                    errorStats.setContactsStatus((byte) 1);
                }
                if (cancelled) {
                    errorStats.setContactsStatus((byte) 2);
                }
            } catch (Exception e) {
                if (e != null) {
                    ContactsRestoreStats.getInstance().recordException(e);
                }
                ContactsRestoreStats.getInstance().markFailed();
                resultBits |= 4;
                errorStats.setContactsStatus((byte) 4);
            } finally {
                int count = contactStore.getRestoredCount();
                ContactsRestoreStats.getInstance().setRestoredCount(count);
                ContactsRestoreStats.getInstance().report();
            }

            actionLogger.setContactsTime((int) (System.currentTimeMillis() - startTime));
            RestoreReport.getInstance().setContactsTime(
                    (int) (System.currentTimeMillis() - startTime));
        }

        if (hasContacts == true) {
            final long startTime = System.currentTimeMillis();
            try {
                result = future2.get();
                // The group restore is queued after the messages finish and is not awaited.
                backgroundExecutor.submit(new Runnable() {

                    @Override
                    public void run() {
                        fileScanner.restoreGroups();
                    }
                });
                if (result != 0) {
                    resultBits |= 4;
                    errorStats.setSmsStatus((byte) 4);
                    // Example: result 500 sets bit 4 and status 5.
                    if (result == 500) {
                        errorStats.setSmsStatus((byte) 5);
                    }
                } else {
                    errorStats.setSmsStatus((byte) 1);
                }
                if (cancelled) {
                    errorStats.setSmsStatus((byte) 2);
                }
            } catch (Exception e) {
                if (e != null) {
                    SmsRestoreStats.getInstance().recordException(e);
                }
                SmsRestoreStats.getInstance().markFailed();
                resultBits |= 4;
                errorStats.setSmsStatus((byte) 4);
            } finally {
                int count = fileScanner.getRestoredCount();
                SmsRestoreStats.getInstance().setRestoredCount(count);
                SmsRestoreStats.getInstance().report();
            }

            actionLogger.setSmsTime((int) (System.currentTimeMillis() - startTime));
            RestoreReport.getInstance().setSmsTime(
                    (int) (System.currentTimeMillis() - startTime));
        }

        if (hasSms == true) {
            final long startTime = System.currentTimeMillis();
            try {
                if (future3.get() != 0) {
                    errorStats.setCallLogStatus((byte) 4);
                    resultBits |= 4;
                } else {
                    errorStats.setCallLogStatus((byte) 1);
                }
                if (cancelled) {
                    errorStats.setCallLogStatus((byte) 2);
                }
            } catch (Exception e) {
                if (e != null) {
                    CallLogRestoreStats.getInstance().recordException(e);
                }
                CallLogRestoreStats.getInstance().markFailed();
                resultBits |= 4;
                errorStats.setCallLogStatus((byte) 4);
            } finally {
                int count = calendarStore.getRestoredCount();
                CallLogRestoreStats.getInstance().setRestoredCount(count);
                CallLogRestoreStats.getInstance().report();
            }

            actionLogger.setCallLogTime((int) (System.currentTimeMillis() - startTime));
            RestoreReport.getInstance().setCallLogTime(
                    (int) (System.currentTimeMillis() - startTime));
            actionLogger.setCallLogTimeMillis((long) (System.currentTimeMillis() - startTime));
        }

        // From here on each category is skipped once cancelled is set, so a stop during the
        // parallel part skips all of them.
        if (documentSyncing == true && cancelled == false) {

            long startTime = System.currentTimeMillis();
            try {

                if (docScanner
                        .restore(false) != 0) {
                    resultBits |= 4;
                    errorStats.setAlarmClockStatus((byte) 4);
                } else {
                    errorStats.setAlarmClockStatus((byte) 1);
                }
                if (cancelled) {
                    errorStats.setAlarmClockStatus((byte) 2);
                }
            } catch (Exception e) {
                if (e != null) {
                    OtherRestoreStats.getInstance().recordException(e);
                }
                OtherRestoreStats.getInstance().markFailed();
                resultBits |= 4;
                errorStats.setAlarmClockStatus((byte) 4);
            } finally {
                int count = docScanner.getRestoredCount();
                OtherRestoreStats.getInstance().setRestoredCount(count);
                OtherRestoreStats.getInstance().report();
            }
            RestoreReport.getInstance().setAlarmClockTime(
                    (int) (System.currentTimeMillis() - startTime));
        }

        if (hasCalendar == true && cancelled == false) {
            long startTime = System.currentTimeMillis();
            try {
                if (bookmarkStore
                        .restore(false) != 0) {
                    resultBits |= 4;
                    errorStats.setBrowserStatus((byte) 4);
                } else {
                    errorStats.setBrowserStatus((byte) 1);
                }
                if (cancelled) {
                    errorStats.setBrowserStatus((byte) 2);
                }
            } catch (Exception e) {
                if (e != null) {
                    OtherRestoreStats.getInstance().recordException(e);
                }
                resultBits |= 4;
                errorStats.setBrowserStatus((byte) 4);
                OtherRestoreStats.getInstance().markFailed();
            } finally {
                int count = bookmarkStore.getRestoredCount();

                OtherRestoreStats.getInstance().setRestoredCount(count);
                OtherRestoreStats.getInstance().report();
            }
            RestoreReport.getInstance()
                    .setBrowserTime((int) (System.currentTimeMillis() - startTime));
        }

        if (hasBookmarks == true && cancelled == false) {
            long startTime = System.currentTimeMillis();

            try {

                if (appDataStore.restore() != 0) {
                    resultBits |= 4;
                    errorStats.setCalendarStatus((byte) 4);
                } else {
                    errorStats.setCalendarStatus((byte) 1);
                }
                if (cancelled) {
                    errorStats.setCalendarStatus((byte) 2);
                }
            } catch (Exception e) {
                if (e != null) {
                    OtherRestoreStats.getInstance().recordException(e);
                }
                errorStats.setCalendarStatus((byte) 4);
                OtherRestoreStats.getInstance().markFailed();
                resultBits |= 4;
            } finally {

                int count = appDataStore.getRestoredCount();

                OtherRestoreStats.getInstance().setRestoredCount(count);
                OtherRestoreStats.getInstance().report();
            }
            RestoreReport.getInstance()
                    .setCalendarTime((int) (System.currentTimeMillis() - startTime));
        }

        // Picture restore: 32 is left out, other codes go through toResultFlag with engineType 1,
        // and 0x800 is added when appScanner reports full storage, whose flag is then reset.
        if (calendarSyncing == true && cancelled == false) {
            long startTime = System.currentTimeMillis();

            inImageStats = true;
            try {
                int imgRet;
                final Map<String, Integer> statistics = new HashMap<String, Integer>();
                imgRet = appScanner.restore(statistics);

                if (cancelled) {
                    TimingReport.getInstance().setStatus((byte) 2);
                }

                // key "0" counts the successful items, every other key is an error code
                if (statistics.size() > 1
                        || (statistics.size() == 1 && !statistics
                        .containsKey("0"))) {
                    TimingReport.getInstance().setErrorCounts(statistics);
                    KLog.debug(KLog.KLogFeature.restore,
                            "===还原图片错误信息统计开始===");
                    for (String info : statistics.keySet()) {
                        if (!info.equals("0"))
                            KLog.debug(KLog.KLogFeature.restore,
                                    "Code:" + info + " Count:"
                                            + statistics.get(info));
                    }
                    KLog.debug(KLog.KLogFeature.restore,
                            "===还原图片错误信息统计结束===");
                }
                statistics.clear();

                inImageStats = false;

                if (32 != imgRet) {

                    resultBits = toResultFlag(imgRet, 1,
                            12) | resultBits;
                }
                RestoreReport.getInstance().setFileTime(
                        (int) (System.currentTimeMillis() - startTime));
                if (imgRet == 0) {
                    errorStats.setFileStatus((byte) 1);
                } else {
                    errorStats.setFileStatus((byte) 4);
                }

                if (cancelled) {
                    errorStats.setFileStatus((byte) 2);
                }

                if (appScanner != null
                        && appScanner.isStorageFull()) {
                    resultBits = resultBits
                            | 0x800;
                    appScanner
                            .setStorageFull(false);
                }
            } catch (Exception e) {
                resultBits |= 4;
                errorStats.setFileStatus((byte) 4);
            }
        }

        if (hasDocuments == true && cancelled == false) {
            long startTime = System.currentTimeMillis();
            try {
                if (audioScanner.restore(false) != 0) {
                    resultBits |= 4;
                    errorStats.setDictionaryStatus((byte) 4);
                } else {
                    errorStats.setDictionaryStatus((byte) 1);
                }

                if (cancelled) {
                    errorStats.setDictionaryStatus((byte) 2);
                }
            } catch (Exception e) {
                if (e != null) {
                    OtherRestoreStats.getInstance().recordException(e);
                }
                errorStats.setDictionaryStatus((byte) 4);
                OtherRestoreStats.getInstance().markFailed();
                resultBits |= 4;
            } finally {
                int count = audioScanner.getRestoredCount();
                OtherRestoreStats.getInstance().setRestoredCount(count);
                OtherRestoreStats.getInstance().report();
            }
            RestoreReport.getInstance().setDictionaryTime(
                    (long) (System.currentTimeMillis() - startTime));
        }

        // Types 14 and 15 add only toResultFlag bits for non-zero codes and set no status byte.
        if (chargingOnlyFlag == true && cancelled == false) {
            long startTime = System.currentTimeMillis();

            try {
                int cs_ret = appBackup.restore(false);

                if (cs_ret != 0) {

                    resultBits = resultBits
                            | toResultFlag(cs_ret, 1,
                            14);
                }

            } catch (Exception e) {

                resultBits = resultBits
                        | 4;
            }
            RestoreReport.getInstance().setFileBackupTime(
                    (long) (System.currentTimeMillis() - startTime));
        }

        if (hasApps == true && cancelled == false) {

            try {
                HashMap<String, Integer> succApks = new HashMap<String, Integer>();

                int mgRet = appHandler.restore(succApks);

                if (mgRet != 0) {

                    resultBits = resultBits
                            | toResultFlag(mgRet, 1,
                            15);

                }
            } catch (Exception e) {

                resultBits = resultBits
                        | 4;
            }

        }

        return resultBits;
    }

    /**
     * Restore with control type 0; any exception is printed and 0 is returned.
     */
    public int executeOperation(int result, boolean bFromOverMobile) {
        int res = 0;
        try {
            res = startRestore(result, 0, bFromOverMobile);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return res;
    }

    // 还原操作
    private int startRestore(int lastResult, int method, boolean showProgress) {
        // Serialised by lock like runBackup, but with no busy check before it.
        RestoreReport recovery = RestoreReport.getInstance();

        // The restore mark is consumed once and recorded in the report.
        if (AppSettings.getInstance(appContext).hasRestoreMark()) {
            AppSettings.getInstance(appContext).clearRestoreMark();
            recovery.setMarkCleared(true);
        }

        // Control type gives the restore modes: 1 sets isFullBackup and isFullRestore, 2 only
        // isFullBackup, 3 and 4 isManualForeground, and 0 none.
        boolean isFullBackup = (method == 1) || (method == 2);
        boolean isFullRestore = (method == 1);
        boolean isManualForeground = (method == 3) || (method == 4);

        lock.lock();

        // backingUp marks the restore as running; aborted true with backupActive3 false makes
        // getTaskResult return 1 until reset.
        backingUp = true;
        aborted = true;
        backupActive3 = false;
        backupTask.setStopped(false);
        // The lock call's return is checked against 240 on both exits, and only then is the lock
        // released.
        int doingFlag = ProcessLockUtil.lock(KBackupApplication.appContext, "backupdoing_4AC84DB293DD4737A039F4F8BE7B6B99");

        // Clears pause state and category flags before counting.
        resetFlags();

        // 统计操作开始时间
        long startTime = System.currentTimeMillis();
        // The start time is the session id of all three restore reports.
        String idStr = String.valueOf(startTime);
        recovery.setSessionId(idStr);
        errorStats.setSessionId(idStr);
        TimingReport.getInstance().setSessionId(idStr);

        // 获取还原统计数据
        long[] stats = getCategoryStats(isFullBackup, isFullRestore, isManualForeground);
        long totalSize = stats[0];
        int flags = (int) stats[1];

        // 数据量较大时按网络类型暂停还原
        if (showProgress && (totalSize > 3145728L)) {
            // Example: 10,000,000 bytes on network kind 2 stops here: the client gets
            // onMobileNetworkConfirm(1, 1, 10000000), lock is released and 512 is returned.
            byte mobileFlag = DeviceUtils.getNetworkType(appContext);
            if (2 == mobileFlag || 3 == mobileFlag || 4 == mobileFlag) {
                cancelled = true;
                paused = true;
                backingUp = false;
                if (240 == doingFlag) {
                    ProcessLockUtil.unlock(KBackupApplication.appContext, "backupdoing_4AC84DB293DD4737A039F4F8BE7B6B99");
                }
                if (engineCallback != null) {
                    try {
                        engineCallback.onMobileNetworkConfirm(1, 1, totalSize);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
                lock.unlock();
                return 512;
            }
        }

        // Control type 1 uses controller type 21 and attaches a notification unless progress is
        // hidden.
        if (isFullRestore) {
            backupTask.setType(21);
            if (!notificationShown) {
                backupTask.setNotification(new BackupNotification());
            }
        }

        // Observers stay off while data is written back and are registered again after the result;
        // the scheduleScan call below picks up the changes instead.
        unregisterObservers();
        logContentProviders();  // 打印所有ContentProvider

        backupTask.start(totalSize, flags);
        // A running change scan is asked to stop early and awaited before the restore starts.
        stopScan(true);

        KLog.info(KLog.KLogFeature.restore, "================还原操作开始, type:" + lastResult
                + "controlType:" + method + "================");

        notifyCallback(getStartFlag(isFullBackup, isManualForeground), isFullRestore ? 1 : 0, 1);

        completeTasks(isFullBackup, isFullRestore, isManualForeground);

        dispatchTasks(isFullBackup, isFullRestore, isManualForeground);
        flags = runParallelTasks();

        // 2676039 is 0x28D547; in scanForChanges its bits select every manager except appHandler,
        // and no client notice is sent.
        scheduleScan(2676039, false, true);

        // 统计还原耗时
        actionLogger.setDuration((int) (System.currentTimeMillis() - startTime));
        actionLogger.report();
        // Report state: 1 or 0 from roamingNow, then 2 when cancelled; otherwise 3 for bit 2, 4
        // for bit 4 and 5 for bit 64, with later checks winning. Example: flags 6 ends at state 4.
        recovery.setState(roamingNow ? (byte) 1 : (byte) 0);

        if (cancelled) {
            recovery.setState((byte) 2);

            if (paused) {
                flags |= 0x200;
                KLog.info(KLog.KLogFeature.restore, "本次还原有暂停操作");
            } else {
                flags |= 1;
                KLog.info(KLog.KLogFeature.restore, "本次还原有停止操作");
            }

            // pendingRetry keeps the result state after a pause requested with operation 1 or 2.
            if ((flags & 2) != 2 && !pendingRetry) {
                resetBackupState();
            }
        } else {
            if ((flags & 2) == 2) {
                recovery.setState((byte) 3);
            }
            if ((flags & 4) == 4) {
                recovery.setState((byte) 4);
            }
            if ((flags & 0x40) == 64) {
                recovery.setState((byte) 5);
            }
        }

        recovery.setDuration((int) (System.currentTimeMillis() - startTime));

        backingUp = false;
        backupTask.showResult(flags);
        if (flags == 0) {
            resetBackupState();
        }

        notifyCallback(getResultFlag(isFullBackup, isManualForeground), isFullRestore ? 1 : 0, 1);

        KLog.info(KLog.KLogFeature.restore, "================还原操作完成, 返回值:" + flags + "================");
        registerObservers();
        if (240 == doingFlag) {
            ProcessLockUtil.unlock(KBackupApplication.appContext, "backupdoing_4AC84DB293DD4737A039F4F8BE7B6B99");
        }

        // The return value is a summary, not the flags: 2 cancelled, 4 for any non-zero flags, 1
        // success. Example: flags 0x800 returns 4.
        int error;
        if (cancelled) {
            error = 2;
        } else {
            error = (flags != 0) ? 4 : 1;
        }
        errorStats.setResult((byte) error);
        errorStats.setPendingCount(taskQueue.getPendingCount());
        recovery.report();
        errorStats.report();
        lock.unlock();
        return error;
    }
    /**
     * Logs every content provider authority once per engine, on the first restore; exceptions are
     * ignored.
     */
    private void logContentProviders() {
        if (!connectionReady) {
            connectionReady = true;
            try {
                PackageManager pm = this.appContext.getPackageManager();
                List<ProviderInfo> providers = pm.queryContentProviders(null, 0, 0);
                for (ProviderInfo info : providers) {
                    KLog.info(KLog.KLogFeature.alone, "provides " + info.authority);
                }
            } catch (Exception e) {
            }
        }
    }

    // 删除云端数据
    @Override
    public int deleteCloudData(int type) throws RemoteException {
        // Returns 1024 while canStart() reports scan steps left, which also runs getNextScanStep's
        // side effects. Otherwise it holds lock, clears cancellation, asks one manager to prepare
        // and delete its cloud data by type, maps the code with toResultFlag (engineType 2), adds
        // 1 if cancelled meanwhile, and reports 1 for error 0 or 2 otherwise. An unknown type
        // returns 0 and reports success with error 0.
        int result = 0;
        int errorCode = 1024;
        if (canStart()) {
            result |= errorCode;
            return result;
        }

        lock.lock();
        int error = 0;
        deleting = true;

        // Clears an earlier cancel so the delete can run.
        resumeAll();

        KLog.info(KLog.KLogFeature.delete, "================删除云端数据开始, 项目id:" + type + "================");
        int state = ProcessLockUtil.lock(KBackupApplication.appContext, "backupdoing_4AC84DB293DD4737A039F4F8BE7B6B99");

        backupTask.showDeleting();

        switch (type) {
        case 1:
            contactStore.prepareDelete();
            error = contactStore.deleteCloudData();
            result |= toResultFlag(error, 2, 1);
            break;
        case 2:
            fileScanner.prepareDelete();
            error = fileScanner.deleteCloudData();
            result |= toResultFlag(error, 2, 2);
            break;
        case 3:
            calendarStore.prepareDelete();
            error = calendarStore.deleteCloudData();
            result |= toResultFlag(error, 2, 3);
            break;
        case 4:
            appDataStore.prepareDelete();
            error = appDataStore.deleteCloudData();
            result |= toResultFlag(error, 2, 4);
            break;
        case 7:
            audioScanner.prepareDelete();
            error = audioScanner.deleteCloudData();
            result |= toResultFlag(error, 2, 7);
            break;
        case 9:
            docScanner.prepareDelete();
            error = docScanner.deleteCloudData();
            result |= toResultFlag(error, 2, 9);
            break;
        case 10:
            bookmarkStore.prepareDelete();
            error = bookmarkStore.deleteCloudData();
            result |= toResultFlag(error, 2, 10);
            break;
        case 12:
            appScanner.prepareDelete();
            error = appScanner.deleteCloudData();
            result |= toResultFlag(error, 2, 12);
            break;
        case 14:
            appBackup.prepareDelete();
            error = appBackup.deleteCloudData();
            result |= toResultFlag(error, 2, 14);
            break;
        case 15:
            appHandler.prepareDelete();
            error = appHandler.deleteCloudData();
            result |= toResultFlag(error, 2, 15);
            break;
        default:
            result = 0;
        }

        // Runs for every type, known or not.
        cloudEngine.finishDelete();

        if (cancelled) {
            result |= 1;  // 操作被中断
        }

        backupTask.showDeleteResult(result);

        if (240 == state) {
            ProcessLockUtil.unlock(KBackupApplication.appContext, "backupdoing_4AC84DB293DD4737A039F4F8BE7B6B99");
        }
        deleting = false;
        KLog.info(KLog.KLogFeature.delete, "================删除云端数据完成, 返回值:" + result + "================");

        // lock is released before the delete report is sent.
        lock.unlock();

        new DeleteReport().report(type, error == 0 ? 1 : 2, error);
        return result;
    }


    // 暂停当前操作
    public int pauseOrResume(int operation) {
        // Always marks the engine paused, even when nothing is running; resetFlags clears it at
        // the next run. Operations 1 and 2 also set pendingRetry and stop type 5, others stop type
        // 6. Event 6 carries the operation and the state (0 backup, 1 restore, queue waiting 0 or
        // active 1, -1 idle); a running backup or restore is then cancelled, otherwise event 7
        // follows and -1 is returned.
        int result = 0;
        boolean isExpired = (operation == 1) || (operation == 2);
        pendingRetry = isExpired;
        this.paused = true;
        if (isExpired) {
            InfocReporter.getInstance().setStopType((byte) 5);
        } else {
            InfocReporter.getInstance().setStopType((byte) (6));
        }
        eventStats.setAction((byte) 5);
        boolean running;
        int s;
        if (backupRunning) {
            running = true;
            s = 0;
        } else if (backingUp) {
            running = true;
            s = 1;
        } else if (taskQueue.isActive()) {
            running = false;
            if (taskQueue.isWaiting()) {
                s = 0;
            } else {
                s = 1;
            }
        } else {
            running = false;
            s = -1;
        }
        int i = (operation == 2) ? 2 :
                         (operation == 1) ? 1 : 0;
        notifyCallback(6, i, s);
        if (running) {
            pauseAll();
        } else {
            notifyCallback(7, i, s);
            result = -1;
        }
        return result;
    }

    /**
     * Like pauseOrResume with events 8 and 9, but paused is not set, so a cancelled run reports a
     * stop (bit 1). A running backup or restore also stores a stop request when the task manager
     * is running, is cancelled and has its result state cleared; returns 0 then and -1 otherwise.
     */
    public int stopTask() {
        int result = -1;
        boolean running;
        int s = 1;
        if (backupRunning) {
            running = true;
            s = 0;
        } else if (backingUp) {
            running = true;
        } else if (taskQueue.isActive()) {
            running = false;
            if (taskQueue.isWaiting()) {
                s = 0;
            }
        } else {
            running = false;
            s = -1;
        }

        notifyCallback(8, 0, s);
        if (running) {
            try {
                if (getTaskManager() != null && getTaskManager().isRunning()) {
                    AppSettings.getInstance(appContext).setStopRequested(true);
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            pauseAll();

            resetBackupState();
            result = 0;
        } else {
            notifyCallback(9, 0, s);
        }
        return result;
    }


    // 停止所有操作
    public void pauseAll() {
        // Takes effect once until resumeAll clears cancelled: stops every manager, the cloud
        // engine and the account, then queues the cleanup tasks.
        if (!cancelled) {
            eventStats.setAction((byte) 2);
            cancelled = true;
            contactStore.stop();
            fileScanner.stop();
            calendarStore.stop();
            cloudEngine.setStopped(true);
            appScanner.stop();
            bookmarkStore.stop();
            appDataStore.stop();
            cloudAccount.stop();
            audioScanner.stop();
            callLogSync.stop();
            appBackup.stop();
            appHandler.stop();
            scheduleCallbacks();
        }
    }

    /**
     * The queue cleanup runs on the single-thread executor; the picture reload runs on
     * musicExecutor with id -1, which submitAndCancel treats as nothing to cancel.
     */
    private void scheduleCallbacks() {
        submitTask3(new KEngineTaskQueueCleanupTask(this));
        submitAndCancel(new KEnginePictureReloadTask(this), -1L);
    }

    // 恢复所有操作
    private void resumeAll() {
        // Undoes pauseAll; called by resetFlags and deleteCloudData.
        cancelled = false;
        paused = false;
        contactStore.resume();
        fileScanner.resume();
        calendarStore.resume();
        cloudEngine.setStopped(false);
        appScanner.resume();
        bookmarkStore.resume();
        appDataStore.resume();
        cloudAccount.resume();
        audioScanner.resume();
        callLogSync.resume();
        appBackup.resume();
        appHandler.resume();
    }

    @Override
    public int refreshAll() throws RemoteException {
        // Always returns 0; the refresh runs later on the single-thread executor.
        submitTask3(new KEngineRefreshAllTask(this));
        return 0;
    }

    // 判断当前账号是否登陆
    @Override
    public boolean isLogined() throws RemoteException {
        return backupActive2;
    }

    // 注销当前账号，清空相关标志
    @Override
    public void logout() throws RemoteException {
        // Does nothing while the cloud engine has active tasks. Otherwise it marks the engine
        // logged out, waits for scan tasks, clears the scan states, leaves type 1 at state 0 and
        // lastScanTime at 0, and asks the client to refresh under pauseLock. Example: afterwards
        // getRunState returns 1, or 3 while logging in, because the map holds one entry.
        if (cloudEngine.getActiveTaskCount() == 0) {
            if (appHandler != null) {
                appHandler.onLogout();
            }
            backupActive2 = false;
            awaitScanTasks();
            callbackIds.clear();
            markScanState(1, 0);
            lastScanTime = 0;
            if (engineCallback != null) {
                pauseLock.lock();
                try {
                    engineCallback.onDataRefresh();
                } catch (Exception e) {
                }
                pauseLock.unlock();
            }
        }
    }


    // 注册账号: 出现异常时返回-1
    @Override
    public int registerAccount(String email, String password, String verifyCode, String deviceInfo, String deviceToken, int thirdPartyFlag) throws RemoteException {
        // Registers through the user manager; on 0 the login follow-up runs with the returned user
        // data and its code is returned. Any exception gives -1.
        int loginResult = -1;

        // 注册引擎登陆账号, 返回登陆结果及相关信息
        LoginResponse session = new LoginResponse();
        UserSession s = new UserSession();
        try {
            loginResult = userManager.register(s, session, email, password, verifyCode);
            if (loginResult == 0) {
                // 处理登陆成功的后续操作
                loginResult = onLoginSuccess(s, session.getUserData());
            }
        } catch (Exception e) {
            String des = "";
            if (e != null) {
                des = e.getMessage();
            }
            KLog.info(KLog.KLogFeature.regist, "注册异常, 异常信息:" + des);
            loginResult = -1;
        }
        return loginResult;
    }

    // 登陆账号: 出现异常时返回-1
    @Override
    public int login(String mail, String password, String sessionId, String deviceToken, int thirdPartyFlag) throws RemoteException {
        // thirdPartyFlag 6, 1 and 2 each pick one user-manager login method, and any other flag
        // leaves the result at -1. The login report times only that call, while the stats report
        // covers the whole method including the follow-up. A result of 0 runs onLoginSuccess,
        // whose code is returned.
        int loginResult = -1;

        // 统计开始
        long startTime = System.currentTimeMillis();
        StatsReporter stats = StatsReporter.getInstance();

        // 登陆引擎登陆账号, 返回登陆结果及相关信息
        LoginResponse session = new LoginResponse();
        try {
            UserSession s = new UserSession();
            LoginStatsReport la = LoginStatsReport.getInstance();
            la.setAccount(mail);
            la.setLoginType((byte) thirdPartyFlag);
            
            KLog.info(KLog.KLogFeature.login, "================登录操作开始, 登录类型:" + thirdPartyFlag + "================");
    
            long start = System.currentTimeMillis();
            if (thirdPartyFlag == 6) {
                stats.setAction("KBackupEngine:kingSoftLogin");
                loginResult = userManager.login(s, session, mail, password);
            }
            if (thirdPartyFlag == 1) {
                stats.setAction("KBackupEngine:googleLogin");
                loginResult = userManager.loginWithGoogle(s, session, mail, password);
            }
            if (thirdPartyFlag == 2) {
                stats.setAction("KBackupEngine:facebookLogin");
                loginResult = userManager.loginWithFacebook(s, session, mail, password, sessionId);
            }
            long stop = System.currentTimeMillis();
            la.setDuration((int) (stop - start));
            la.setResult(loginResult);
            la.report();
    
            if (loginResult == 0) {
                if (thirdPartyFlag == 6
                        || thirdPartyFlag == 1
                        || thirdPartyFlag == 2) {
                    loginResult = onLoginSuccess(s, session.getUserData());
                } else {
                    loginResult = onLoginSuccess(s);
                }
            } else {
                KLog.info(KLog.KLogFeature.login, "登录失败, 返回值:" + loginResult);
            }
        } catch (Exception e) {
            String err = "";
            if (e != null) {
                err = e.getMessage();
            }
            KLog.info(KLog.KLogFeature.login, "登录异常, 异常信息:" + err);
        }

        // 统计结束
        long endTime = System.currentTimeMillis();
        stats.setResult(loginResult);
        stats.setDuration(endTime - startTime);
        stats.report();
        
        KLog.info(KLog.KLogFeature.login, "================登录操作完成, 返回值:" + loginResult + "================");
        return loginResult;

    }


    /**
     * Downloads the avatar to the fixed USER_FACE_PATH. With no URL stored, the local file is
     * deleted and nothing else happens. On success the path is stored and the client told; on
     * failure the stored path is set to null. The download time and result go to the stats report.
     */
    private void saveUserFace2() {
        // 获取用户头像url地址
        AccountStore store = AccountStore.getInstance(appContext);
        String face = store.getUserFaceUrl();
        KLog.debug(KLog.KLogFeature.userother, "userFace url : " + face);        
        if (TextUtils.isEmpty(face)) {
            KLog.info(KLog.KLogFeature.userother, "userFace is null!");
            KFileUtil.deleteFile(DefineConstants.USER_FACE_PATH);  // 删除用户头像
            return;
        }

        String userFace = DefineConstants.USER_FACE_PATH;

        // 下载用户头像, 返回操作结果
        StatsReporter.getInstance().setAction("UserManagerImpl:saveUserFace()");
        long starttime = System.currentTimeMillis();
        int resultCode = userManager.downloadUserFace(userFace, face);
        StatsReporter.getInstance().setResult(resultCode);
        long endtime = System.currentTimeMillis();
        StatsReporter.getInstance().setDuration(endtime - starttime);
        StatsReporter.getInstance().report();

        KLog.info(KLog.KLogFeature.userother, "resultCode : " + resultCode);

        if (resultCode == 0) {
            store.setUserFacePath(userFace);  // 保存用户头像路径
            if (engineCallback != null) {
                try {
                    engineCallback.onUserFaceChanged();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        } else {
            store.setUserFacePath(null);
        }
    }

    // 注册AIDL返回句柄
    @Override
    public int registerCallback(IEngineCallback callback) throws RemoteException {
        // The same callback is handed to five collaborators and replaces any earlier one; always
        // returns 1.
        engineCallback = callback;
        fileScanner.setCallback(callback);
        appScanner.setCallback(callback);
        backupTask.setCallback(callback);
        callbackHelper.setCallback(callback);
        cloudEngine.setCallback(callback);
        return 1;
    }

    // 开始按类型扫描
    @Override
    public void startTaskType(int type) {
        // Client-requested scan: submitTask true means the client gets onStart and data-change
        // notices, and lastCheck is false.
        scheduleScan(type, true, false);
    }

    // 根据类型删除云端数据
    @Override
    public int deleteByType(int type) throws RemoteException {
        return deleteCloudData(type);
    }

    // 注册数据改变监听器
    @Override
    public int registerDataChangeCallback(int type, IOnDataChangeCallback callback) throws RemoteException {
        // Replaces any listener already stored under type; always returns 0.
        dataChangeCallbacks.put(type, callback);
        return 0;
    }

    // 注销数据改变监听器
    @Override
    public int unregisterDataChangeCallback(int type) throws RemoteException {
        int index = dataChangeCallbacks.indexOfKey(type);
        if (index >= 0) {
            dataChangeCallbacks.remove(type);
        }
        return 0;
    }

    // 应用云端图片规则
    public void onLoginStateChanged() {
        // Acts only when the picture rule comes from the cloud: both picture managers apply it,
        // appBackup marks it changed, a logged-in client is refreshed, and the flag is committed
        // synchronously to the "kinfoc" preferences. The rule source report gets 2 for a cloud
        // rule and 0 otherwise.
        boolean picbkEnable = EngineSettings.getInstance().getPictureRule().isFromCloud();
        SharedPreferences preferences = this.appContext.getSharedPreferences("kinfoc", 0);

        if (picbkEnable) {
            appScanner.applyPictureRule();
            appBackup.applyPictureRule();
            appBackup.setRuleChanged(true);
            if (backupActive2 && engineCallback != null) {
                try {
                    engineCallback.onDataRefresh();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
            preferences.edit()
                    .putBoolean("picturerule_from_cloud", picbkEnable).commit();
        }

        byte value = picbkEnable ? (byte)2 : 0;
        ReportQueue.getInstance().setRuleSource(value);
        ReportListener.getInstance().setEngine(this);
    }
    
    // 登陆成功回调
    private int onLoginSuccess(UserSession session, String face) {
        // Follow-up of a full login: saves the session, clears the cloud version and marks a
        // change when the last account differs from the current one ignoring case, and clears
        // every manager and the queue when the cloud engine asks for a reset. Only a 0 from the
        // user-data check downloads the avatar, restarts the step walks, marks the engine logged
        // in, queues the login sync task and writes the VIP type back; the check's code is
        // returned.
        AccountStore accountStore = AccountStore.getInstance(appContext);

        // 保存账号登陆session
        if (session != null) {
            accountStore.saveSession(session);
        }
        if (accountStore.getLastAccount() != null && !StringUtils.isEmpty(accountStore.getAccount())
                && !accountStore.getLastAccount().equalsIgnoreCase(accountStore.getAccount())) {
            new CloudVersion(appContext).clear();
            accountStore.setChangeState(1);
        }

        if (cloudEngine.needsReset()) {
            contactStore.clearData();
            fileScanner.clearData();
            calendarStore.clearData();
            bookmarkStore.clearData();
            docScanner.clearData();
            appDataStore.clearData();
            appScanner.clearData();
            audioScanner.clearData();
            callLogSync.clearData();
            appBackup.clearData();
            appHandler.clearData();
            taskQueue.clear();
            AppSettings.getInstance(appContext).setDataLoaded(false);
        }

        // 检查用户数据
        KLog.debug(KLog.KLogFeature.login, "KBackupEngine.onLoginedSuccess() before checkUserData");
        int resultCode = cloudEngine.checkUserData(face);
        if (resultCode == 0) {
            KLog.debug(KLog.KLogFeature.login, "KBackupEngine.onLoginedSuccess() resultCode = " + resultCode);
            saveUserFace2();
            allStepsDone = false;
            allActionsDone = false;
            backupActive2 = true;
            submitTask3(new KEngineLoginSyncTask(this));
            try {
                int vipType = engineConfig.getVipType();
                engineConfig.setVipType(vipType);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            KLog.error(KLog.KLogFeature.login, "KBackupEngine.onLoginedSuccess() resultCode = " + resultCode);
        }
        return resultCode;
    }

    /**
     * Single-argument form used by quickLogin: the same steps with the session update, the
     * user-switch check and setDataReady, and on success it queues handleNetworkChange with the
     * current connection instead of the login sync task.
     */
    private int onLoginSuccess(UserSession userSession) {
        AccountStore accountStore = AccountStore.getInstance(appContext);
        if (userSession != null) {
            accountStore.update(userSession);
        }
        // The logged-in account differs from the stored one
        if (accountStore.getLoginUser() != null && !StringUtils.isEmpty(accountStore.getSavedUser())
                && !accountStore.getLoginUser().equalsIgnoreCase(accountStore.getSavedUser())) {
            new CloudVersion(appContext).reset();
            accountStore.setUserState(1);
        }
        if (cloudEngine.isUserSwitched()) {
            contactStore.clearData();
            fileScanner.clearData();
            calendarStore.clearData();
            bookmarkStore.clearData();
            docScanner.clearData();
            appDataStore.clearData();
            appScanner.clearData();
            audioScanner.clearData();
            callLogSync.clearData();
            appBackup.clearData();
            appHandler.clearData();
            taskQueue.clearData();
            AppSettings.getInstance(appContext).setDataReady(false);
        }
        KLog.debug(KLog.KLogFeature.login, "KBackupEngine.onLoginedSuccess() before checkUserData");
        int resultCode = cloudEngine.checkUserData();
        if (resultCode == 0) {
            KLog.debug(KLog.KLogFeature.login, "KBackupEngine.onLoginedSuccess() resultCode = " + resultCode);
            saveUserFace2();
            allStepsDone = false;
            allActionsDone = false;
            backupActive2 = true;
            submitTask3(new Runnable() {
                @Override
                public void run() {
                    handleNetworkChange(NetworkUtils.isConnected(appContext),
                            NetworkUtils.getNetworkType(appContext), false);
                }
            });
            try {
                int loginState = engineConfig.getLoginState();
                engineConfig.setLoginState(loginState);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            KLog.error(KLog.KLogFeature.login, "KBackupEngine.onLoginedSuccess() resultCode = " + resultCode);
        }
        return resultCode;
    }

    @Override
    public boolean isAppStatusActive() throws RemoteException {
        return appStatusActive;
    }

    @Override
    public boolean isBackupRunning() {
        return backupRunning;
    }

    @Override
    public boolean isBackingUp() throws RemoteException {
        return backingUp;
    }

    @Override
    public int getBackupCategoryInfo(int category, CategoryInfo info) throws RemoteException {
        // -1 when there is no controller yet.
        return backupTask != null ? backupTask.fillBackupInfo(category, info) : -1;
    }

    @Override
    public int getRestoreCategoryInfo(int category, CategoryInfo info) throws RemoteException {
        return backupTask != null ? backupTask.fillRestoreInfo(category, info) : -1;
    }

    /**
     * Sets networkType to 2 and clears notificationShown. hideProgressNotification sets them back
     * to 1 and true. fillReport turns networkType 1 or 2 into report condition 1 or 2, and
     * onPowerStateChanged reads notificationShown.
     */
    @Override
    public int showProgressNotification(int current, int total) throws RemoteException {
        roamingNow = true;
        networkType = 2;
        notificationShown = false;
        // The condition reads as (!hasApps && isBackupRunning()) || isBackingUp(): restores always
        // show the notification, backups only without video work.
        if (!hasApps && isBackupRunning() || isBackingUp()) {
            backupTask.setCurrent(current);
            backupTask.setTotal(total);
            BackupNotification notification = new BackupNotification();
            backupTask.setNotification(notification);
            backupTask.showNotification();
        }
        return 0;
    }

    @Override
    public int hideProgressNotification() throws RemoteException {
        notificationShown = true;
        roamingNow = false;
        networkType = 1;
        if (backupTask != null) {
            backupTask.setNotification((BackupNotification) null);
        }
        return 0;
    }

    @Override
    public int getProgressCurrent() {
        return backupTask.getCurrent();
    }

    @Override
    public int getProgressTotal() {
        return backupTask.getTotal();
    }

    /**
     * Type 7 depends on the audio manager, 9 on a root directory and 1024 on bookmark support;
     * every other value is available.
     */
    @Override
    public boolean isCategoryAvailable(int category) throws RemoteException {
        switch (category) {
            case 7:
                return audioScanner.isAvailable();
            case 9:
                if (docScanner.getRootDirectory() == null) {
                    return false;
                }
                break;
            case 1024:
                if (!bookmarkStore.isSupported()) {
                    return false;
                }
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    public boolean isCategoryEnabled(int category) throws RemoteException {
        // Types 4, 7 and 9 follow their manager's backup setting, and 10 needs a device that is
        // not restricted plus bookmark support; anything else is enabled.
        switch (category) {
            case 4:
                return appDataStore.isBackupEnabled();
            case 7:
                return audioScanner.isBackupEnabled();
            case 9:
                if (!docScanner.isBackupEnabled()) {
                    return false;
                }
                break;
            case 10:
                if (!DeviceUtils.isRestricted() && bookmarkStore.isSupported()) {
                    break;
                }
                return false;
            default:
                break;
        }
        return true;
    }

    @Override
    public boolean isServiceReady() throws RemoteException {
        return true;
    }

    @Override
    public void startAssist() throws RemoteException {
        AssistHelper.start();
    }

    @Override
    public boolean isWifiConnected() throws RemoteException {
        return wifiConnected;
    }

    @Override
    public boolean isInImageStats() throws RemoteException {
        return inImageStats;
    }

    @Override
    public int getNetworkType() {
        return networkType;
    }

    @Override
    public int getCategoryInfo(int category, CategoryInfo info) throws RemoteException {
        return backupTask != null ? backupTask.fillBackupInfo(category, info) : -1;
    }

    public boolean isTaskSettingsChanged() {
        return taskSettingsChanged;
    }

    public long getQuota() throws RemoteException {
        return ServiceLocator.getInstance().getUserConfig().getQuota();
    }

    /**
     * Counts pictures for the client: the image observer is removed while counting and registered
     * again after, totals and selected counts go to callbackHelper, and the busy flag is released
     * only when this call got 240.
     */
    @Override
    public void loadPictureStats(String folder, boolean inFolder, long[] ids) throws RemoteException {
        appScanner.beginScan();
        int flagState = BusyFlag.acquire(KBackupApplication.context, "backupdoing_4AC84DB293DD4737A039F4F8BE7B6B99");
        unregisterObserver(calendarObserver);
        long totalSize = appScanner.getTotalSize(folder, inFolder, ids);
        long totalCount = appScanner.getTotalCount(folder, inFolder, ids, totalSize);
        callbackHelper.setTotal(totalSize, totalCount);
        int selectedCount = appScanner.getSelectedCount(folder, inFolder, ids);
        long selectedSize = appScanner.getSelectedSize();
        callbackHelper.setSelected(selectedCount, selectedSize);
        registerImageObserver();
        if (flagState == 240) {
            BusyFlag.release(KBackupApplication.context, "backupdoing_4AC84DB293DD4737A039F4F8BE7B6B99");
        }
    }

    private void registerImageObserver() {
        if (calendarObserver != null) {
            appContext.getContentResolver().registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    true, calendarObserver);
        }
    }

    @Override
    public int getPictureCount() throws RemoteException {
        // The long total is cast to int.
        return (int) callbackHelper.getTotal();
    }

    @Override
    public int stopPictureTask() throws RemoteException {
        appScanner.stopTask();
        return 0;
    }

    @Override
    public void fillCompressInfo(String path, CompressInfo info) throws RemoteException {
        appScanner.fillCompressInfo(path, info);
    }

    @Override
    public long getCompressedSize() throws RemoteException {
        return appScanner.getCompressedSize();
    }

    // Keeps the future under the id so that a later request for the same id can cancel it
    private Future<?> submitTask(Runnable runnable, long id) {
        // A new future under the same id replaces the stored one without cancelling it.
        Future<?> future = musicExecutor.submit(runnable);
        synchronized (this) {
            futureSet.put(id, future);
            return future;
        }
    }

    /**
     * The new task is submitted untracked; then a previous unfinished task under id is cancelled
     * without interrupting and removed. Example: a restorePictureAsync(42) still queued when
     * stopPictureRestoreAsync(42) arrives is cancelled; one already running is not interrupted,
     * but the stop task tells appScanner to stop.
     */
    private void submitAndCancel(Runnable runnable, long id) {
        musicExecutor.submit(runnable);
        if (id != -1L) {
            synchronized (this) {
                Future<?> previous = futureSet.get(id);
                if (previous != null && !previous.isDone()) {
                    previous.cancel(false);
                    futureSet.delete(id);
                }
            }
        }
    }

    @Override
    public void restorePictureAsync(final long pictureId) throws RemoteException {
        submitTask(new Runnable() {
            @Override
            public void run() {
                try {
                    restorePicture(pictureId, 0);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }, pictureId);
    }

    @Override
    public void stopPictureRestoreAsync(final long pictureId) throws RemoteException {
        submitAndCancel(new Runnable() {
            @Override
            public void run() {
                try {
                    stopPictureTask();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }, pictureId);
    }

    /**
     * Single picture restore: marks a restore running, takes the busy flag, stops any change scan,
     * gives the controller the picture size (0 when not found) and times the restore. A cancel
     * adds 1 to the result given to the controller; the method itself always returns 0.
     */
    @Override
    public int restorePicture(long pictureId, int mode) throws RemoteException {
        RestoreReport restoreReport = RestoreReport.getInstance();
        if (AppSettings.getInstance(appContext).isFirstPictureRestore()) {
            AppSettings.getInstance(appContext).clearFirstPictureRestore();
            restoreReport.setFirstRestore(true);
        }
        backingUp = true;
        KLog.info(KLog.KLogFeature.restore, "\u8fd8\u539f\u5355\u5f20\u56fe\u7247\u64cd\u4f5c\u5f00\u59cb");
        int flagState = BusyFlag.acquire(KBackupApplication.context, "backupdoing_4AC84DB293DD4737A039F4F8BE7B6B99");
        stopScan(true);
        long startTime = System.currentTimeMillis();
        Picture picture = documentStore.getPicture(pictureId);
        long size = picture == null ? 0L : picture.getSize();
        backupTask.onRestoreStart(size, 1);
        long restoreStartTime = System.currentTimeMillis();
        inImageStats = true;
        int result = appScanner.restorePicture(pictureId, mode);
        inImageStats = false;
        RestoreReport.getInstance().setRestoreTime((int) (System.currentTimeMillis() - restoreStartTime));
        actionLogger.setTotalTime((int) (System.currentTimeMillis() - startTime));
        actionLogger.report();
        if (cancelled) {
            result |= 1;
        }
        backupTask.onRestoreFinish(result);
        if (flagState == 240) {
            BusyFlag.release(KBackupApplication.context, "backupdoing_4AC84DB293DD4737A039F4F8BE7B6B99");
        }
        backingUp = false;
        KLog.info(KLog.KLogFeature.restore,
                "\u8fd8\u539f\u5355\u5f20\u56fe\u7247\u64cd\u4f5c\u5b8c\u6210, \u8fd4\u56de\u503c:" + result);
        return 0;
    }

    @Override
    public int loadThumbnail(Picture picture, int thumbnailType) throws RemoteException {
        // The int thumbnail type is turned into the enum before the call.
        return appScanner.loadThumbnail(picture, KPictureDef.ThumbnailType.fromValue(thumbnailType));
    }

    @Override
    public int loadVideoThumbnail(Video video) throws RemoteException {
        return appHandler.loadThumbnail(video);
    }

    @Override
    public void cancelNotifications() throws RemoteException {
        BackupNotification.cancelAll();
    }

    @Override
    public IBinder getUserInfoManager() {
        return userInfoManager;
    }

    @Override
    public IBinder getEngineConfig() {
        return engineConfig;
    }

    @Override
    public IBinder getIgnoreManager() {
        return ignoreManager;
    }

    @Override
    public IBinder getDataManager() {
        return dataManager;
    }

    @Override
    public IBinder getTaskBinder() {
        // null before initialize.
        return taskQueue == null ? null : taskQueue.getBinder();
    }

    public KTaskManager getTaskManager() {
        return taskQueue == null ? null : taskQueue.getTaskManager();
    }

    @Override
    public int deletePictures(String[] paths) throws RemoteException {
        // The returned value becomes calendarSyncing, the picture category flag that backup runs
        // also read.
        calendarSyncing = appScanner.deletePictures(paths);
        return 0;
    }

    @Override
    public int deletePicturesById(long[] ids) throws RemoteException {
        List<Long> idList = new ArrayList<>();
        for (long id : ids) {
            idList.add(Long.valueOf(id));
        }
        calendarSyncing = appScanner.deletePicturesById(idList);
        return 0;
    }

    @Override
    public Map<String, List<Picture>> getPictureGroups() throws RemoteException {
        return appScanner.getPictureGroups();
    }

    /**
     * Report mode is 1 for result 0 and 3 otherwise, replaced by 4 for a pause or 2 for a stop.
     * Condition is 3 for auto runs, replaced by 1 or 2 from networkType. Reason by control type: 0
     * gives 1 (2 for auto runs), 1 gives 4, 2 gives 5, 3 gives 6, 4 gives 3. Example: auto run,
     * control 0, networkType 3 gives condition 3 and reason 2.
     */
    private void fillReport(int trigger, int opcode, int reason, InfocReporter reporter, long startTime) {
        int chargeReason = 2;
        if (opcode == 0) {
            reporter.setMode((byte) 1);
            eventStats.setMode(1);
        } else {
            reporter.setMode((byte) 3);
            eventStats.setMode(3);
        }
        if (cancelled) {
            if (paused) {
                reporter.setMode((byte) 4);
                eventStats.setMode(4);
            } else {
                reporter.setMode((byte) 2);
                eventStats.setMode(2);
            }
        }
        if (trigger == 2) {
            reporter.setCondition((byte) 3);
        }
        if (networkType == 1) {
            reporter.setCondition((byte) 1);
        } else if (networkType == 2) {
            reporter.setCondition((byte) 2);
        }
        switch (reason) {
            case 0:
                reporter.setReason(trigger != 2 ? (byte) 1 : (byte) chargeReason);
                break;
            case 1:
                reporter.setReason((byte) 4);
                break;
            case 2:
                reporter.setReason((byte) 5);
                break;
            case 3:
                reporter.setReason((byte) 6);
                break;
            case 4:
                reporter.setReason((byte) 3);
                break;
            default:
                break;
        }
        reporter.setDuration(System.currentTimeMillis() - startTime);
        reporter.report();
    }

    @Override
    public void setLogEnabled(boolean enabled) throws RemoteException {
        if (enabled) {
            KLog.enable();
        } else {
            KLog.disable();
        }
    }

    /**
     * These six getters forward to appBackup without a null check.
     */
    public int getPendingCount() {
        return appBackup.getPendingCount();
    }

    public long getPendingSize() {
        return appBackup.getPendingSize();
    }

    public int getSuccessCount() {
        return appBackup.getSuccessCount();
    }

    public long getSuccessSize() {
        return appBackup.getSuccessSize();
    }

    public int getFailedCount() {
        return appBackup.getFailedCount();
    }

    public long getFailedSize() {
        return appBackup.getFailedSize();
    }

    @Override
    public int getRestoreState(int category) throws RemoteException {
        return cloudManager.getState(category);
    }

    /**
     * Quick login: the result is reported with its duration, and a 0 marks the account as
     * quick-login before the single-argument follow-up runs.
     */
    @Override
    public int quickLogin(SSOLoginInfoItem item) throws RemoteException {
        UserSession session = new UserSession();
        StatsReporter reporter = StatsReporter.getInstance();
        reporter.setSource("KBAckupEngine:quickLogin");
        long startTime = System.currentTimeMillis();
        int resultCode = userManager.quickLogin(item, session);
        reporter.setResult(resultCode);
        reporter.setDuration(System.currentTimeMillis() - startTime);
        reporter.report();
        if (resultCode == 0) {
            AccountStore.getInstance(KBackupApplication.context).setQuickLogin(true);
            resultCode = onLoginSuccess(session);
        } else {
            KLog.info(KLog.KLogFeature.login, "quickLogin resultCode = " + resultCode);
        }
        return resultCode;
    }

    /**
     * hasError wins over hasWarning: (true, true) gives 4, (true, false) 2, and neither 0.
     */
    private int getStartFlag(boolean hasWarning, boolean hasError) {
        int flag = 0;
        if (hasError) {
            flag = 4;
        } else if (hasWarning) {
            flag = 2;
        }
        return flag;
    }

    /**
     * Cancelled runs give 7 when paused and 9 when stopped; otherwise 5, 3 or 1 by the same
     * precedence as getStartFlag.
     */
    private int getResultFlag(boolean hasWarning, boolean hasError) {
        int flag = 1;
        if (cancelled) {
            flag = paused ? 7 : 9;
        } else if (hasError) {
            flag = 5;
        } else if (hasWarning) {
            flag = 3;
        }
        return flag;
    }

    /**
     * Every engine event goes through onEvent; with no client it is dropped.
     */
    private void notifyCallback(int event, int arg1, int arg2) {
        if (engineCallback != null) {
            try {
                engineCallback.onEvent(event, arg1, arg2);
            } catch (RemoteException e) {
                // The client process may already be gone
            }
        }
    }

    /**
     * The network type is read now and only logged 2 s later on handler, so the log shows the
     * value at call time.
     */
    private void scheduleNetworkCheck() {
        final byte currentNetwork = NetworkUtils.getNetworkType(appContext);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                KLog.debug(KLog.KLogFeature.alone, "network type: " + currentNetwork);
            }
        }, 2000L);
    }

    /**
     * 1 only while the restore pair is set (backupActive3 false, aborted true), 0 otherwise.
     */
    public int getTaskResult() {
        return !backupActive3 && aborted ? 1 : 0;
    }

    /**
     * Clears the result pair and the stored run type.
     */
    final void resetBackupState() {
        backupActive3 = false;
        aborted = false;
        batteryLevel = 0;
    }

    @Override
    public void dismissResultNotification() throws RemoteException {
        // Cancels notification 10 and sets the queue's notify flag to false.
        BackupNotification.cancel(10);
        taskQueue.setNotifyEnabled(false);
    }

    @Override
    public void showResultNotification() throws RemoteException {
        // Shows the result from the stored run type and getTaskResult, then clears them, so a
        // second call shows 0 and 0.
        BackupNotification.cancel(10);
        BackupNotification.showTaskResult(batteryLevel, getTaskResult());
        resetBackupState();
    }

    /**
     * operation is 1 when "backupOrRestory" is true or absent and 2 otherwise; trigger is 2 only
     * when "autoOrUiBackup" is 2 and 1 for any other value.
     */
    void readIntentExtras(Intent intent) {
        int uiBackup = 2;
        if (intent != null) {
            int operation = intent.getBooleanExtra("backupOrRestory", true) ? 1 : 2;
            int trigger = intent.getIntExtra("autoOrUiBackup", 0) != 2 ? 1 : uiBackup;
            TriggerReport.getInstance().setOperation((byte) operation);
            TriggerReport.getInstance().setTrigger((byte) trigger);
        }
    }

    /**
     * speed carries the network type; connectivity is read fresh, and GcmRegistrar registration
     * runs on every connected change.
     */
    @Override
    public void onNetworkTypeChanged(int speed) {
        boolean isNetConnected = NetworkUtils.isConnected(appContext);
        onConnectivityChanged(isNetConnected, speed);
        scheduleNetworkCheck();
        if (isNetConnected) {
            GcmRegistrar.getInstance().register(appContext);
        }
    }

    @Override
    public void onBatteryLevelChanged(int percent) {
        KLog.debug(KLog.KLogFeature.alone, "notifyBatteryPercentChange " + percent);
    }

    /**
     * Acts only when a video task is pending. Plugging in resumes the queue through
     * handleNetworkChange in charging-only mode when the queue can resume; unplugging during a
     * backup pauses the controller (unless progress is hidden) and pauses the queue with reason 2.
     */
    @Override
    public void onPowerStateChanged(boolean plugged) {
        boolean videoPending = taskQueue.isVideoTaskPending();
        KLog.debug(KLog.KLogFeature.alone, "notifyBatteryStatusChange : plug " + plugged + " , isVideo " + videoPending);
        if (videoPending) {
            boolean isConnected = NetworkUtils.isConnected(appContext);
            byte currentNetwork = NetworkUtils.getNetworkType(appContext);
            if (plugged) {
                if (taskQueue.canResume()) {
                    handleNetworkChange(isConnected, currentNetwork, true);
                }
            } else if (backupRunning) {
                if (!notificationShown) {
                    backupTask.setPaused(true);
                }
                KLog.debug(KLog.KLogFeature.backup,
                        "\u5145\u7535\u72b6\u6001\u53d8\u5316\u89e6\u53d1\u4efb\u52a1\u6682\u505c");
                taskQueue.pauseTasks(2);
            }
        }
    }

    @Override
    public boolean isBackupDoing() throws RemoteException {
        return BusyFlag.isSet(KBackupApplication.context, "backupdoing_4AC84DB293DD4737A039F4F8BE7B6B99");
    }

    @Override
    public boolean hasPicturesOnSecondaryStorage(String folder, boolean inFolder, long[] ids) throws RemoteException {
        // Needs API 19 and more than one mounted volume. True when any listed picture's path does
        // not contain the primary external storage path. Example: primary /storage/emulated/0 and
        // a picture under /storage/1234-ABCD gives true.
        boolean result = false;
        if (Build.VERSION.SDK_INT >= 19) {
            ArrayList<String> paths = new StorageVolumes().getMountedPaths();
            if (paths != null && paths.size() > 1) {
                List<Picture> pictures;
                if (inFolder) {
                    pictures = documentStore.queryByFolder(folder, ids);
                } else {
                    pictures = documentStore.queryByIds(ids);
                }
                if (pictures != null && pictures.size() > 0) {
                    String absolutePath = Environment.getExternalStorageDirectory().getAbsolutePath();
                    result = false;
                    for (int i = 0; i < pictures.size(); i++) {
                        if (!pictures.get(i).getPath().contains(absolutePath)) {
                            result = true;
                        }
                    }
                }
            }
        }
        return result;
    }

    @Override
    public long getRestoreFreeSpace() throws RemoteException {
        // Free bytes on the restore path: getAvailableBlocks returns an int, but blockSize is a
        // long, so the product is computed as long. Example: 1,000,000 blocks of 4096 bytes give
        // 4,096,000,000.
        String path = FileManager.getRestorePath();
        KLog.debug(KLog.KLogFeature.alone, "pic restore path = " + path);
        StatFs statFs = new StatFs(path);
        long blockSize = statFs.getBlockSize();
        long blockCount = statFs.getBlockCount();
        return statFs.getAvailableBlocks() * blockSize;
    }

    @Override
    public int getContactsLocalCount() throws RemoteException {
        // The contact counts and lists below are read from callLogStore, the ContactsManager2
        // singleton.
        return callLogStore.getLocalCount();
    }

    @Override
    public int getContactsCloudCount() throws RemoteException {
        return callLogStore.getCloudCount();
    }

    @Override
    public int getContactsAddedCount() throws RemoteException {
        return callLogStore.getAddedCount();
    }

    @Override
    public int getContactsDeletedCount() throws RemoteException {
        return callLogStore.getDeletedCount();
    }

    @Override
    public int getContactsModifiedCount() throws RemoteException {
        return callLogStore.getModifiedCount();
    }

    @Override
    public int getContactsDuplicateCount() throws RemoteException {
        return callLogStore.getDuplicateCount();
    }

    @Override
    public int getContactsMergedCount() throws RemoteException {
        return callLogStore.getMergedCount();
    }

    @Override
    public int getContactsInvalidCount() throws RemoteException {
        return callLogStore.getInvalidCount();
    }

    @Override
    public int getContactsConflictCount() throws RemoteException {
        return callLogStore.getConflictCount();
    }

    @Override
    public List<ContactsItem> getAddedContacts() throws RemoteException {
        return callLogStore.getAddedContacts();
    }

    @Override
    public List<ContactsItem> getDeletedContacts() throws RemoteException {
        return callLogStore.getDeletedContacts();
    }

    @Override
    public List<ContactsItem> getModifiedContacts() throws RemoteException {
        return callLogStore.getModifiedContacts();
    }

	@Override
	public List<ContactsItem> getContactList()
		throws RemoteException
	{
		return callLogStore.getContactList();
	}

	@Override
	public List<ContactsItem> getGroupList()
		throws RemoteException
	{
		return callLogStore.getGroupList();
	}
	
	@Override
	public List<ContactsItem> getSmsList()
		throws RemoteException
	{
		return callLogStore.getSmsList();
	}
	
	@Override
	public List<ContactsItem> getCallLogList()
		throws RemoteException
	{
		return callLogStore.getCallLogList();
	}
	
	@Override
	public void resetContactState()
	{
		callLogStore.reset();
	}

	@Override
	public void restoreContacts()
	{
		// Deletes the contacts on contactSource's delete list before inserting its restore list.
		List<ContactRecord> localList = contactSource.getRestoreList();
		deleteContacts(contactSource.getDeleteList());
		insertContacts(localList);
	}
	
	private long insertRawContact(ContentResolver resolver, ContentValues values)
	{
		// -1 on any failure, including a null Uri from insert, since parseId then throws and the
		// exception is caught.
		long l =-1L;
		try
		{
			Uri uri = resolver.insert(ContactsContract.RawContacts.CONTENT_URI, values);
			l = ContentUris.parseId(uri);
		}
		catch (Exception e)
		{
		}
		return l;
	}
	
	private long[] insertRawContacts(List<ContactRecord> list)
	{
		// The returned ids line up with list by index; one ContentValues is cleared and reused for
		// every row.
		long contactDao[] = new long[list.size()];
		ContentValues contentvalues=new ContentValues();
		ContentResolver contentresolver = appContext.getContentResolver();
		for(int i = 0; i < list.size(); i ++)
		{
			contentvalues.clear();
			ContactRecord contactRecod = list.get(i);
			contentvalues.put(ContactsContract.RawContacts.STARRED, contactRecod.getStarred());
			// Account columns are left out on these ROMs
			if(!com.drarivik.common.utils.DeviceUtils.isCustomRom() && !com.drarivik.common.utils.DeviceUtils.isVendorRom() && 
						!com.drarivik.common.utils.DeviceUtils.isLegacyRom() && !com.drarivik.common.utils.DeviceUtils.isRestrictedRom())
			{
				contentvalues.put(ContactsContract.RawContacts.ACCOUNT_NAME, contactRecod.getAccountName());
				contentvalues.put(ContactsContract.RawContacts.ACCOUNT_TYPE, contactRecod.getAccountType());
			}
			contentvalues.put(ContactsContract.RawContacts.AGGREGATION_MODE, contactRecod.getAggregationMode());
			contentvalues.put(ContactsContract.RawContacts.SOURCE_ID, contactRecod.getSourceId());
			contentvalues.put(ContactsContract.RawContacts.SYNC1, contactRecod.getSync1());
			contentvalues.put(ContactsContract.RawContacts.SYNC2, contactRecod.getSync2());
			contentvalues.put(ContactsContract.RawContacts.SYNC3, contactRecod.getSync3());
			contentvalues.put(ContactsContract.RawContacts.SYNC4, contactRecod.getSync4());
			contactDao[i] = insertRawContact(contentresolver, contentvalues);
		}
		return contactDao;
	}

	private void insertPhoneNumbers(ArrayList<ContentProviderOperation> contentprovideroperation, List<SettingsBackupTask>list, long l)
	{
		for(int i = 0; i < list.size(); i ++)
		{
			SettingsBackupTask phoneRecord = list.get(i);
			// A label made only of backslashes becomes empty; a non-empty label with no type gets
			// type "0", the custom type that uses LABEL. Example: label "Work2" with an empty type
			// is stored with type 0.
			String s = phoneRecord.getLabel();
			if(s.replace("\\", "").length() == 0)
				s = "";
			String s2 = phoneRecord.getType();
			if(!TextUtils.isEmpty(s) && TextUtils.isEmpty(s2))
				s2 = String.valueOf(0);
			contentprovideroperation.add(ContentProviderOperation
						.newInsert(ContactsContract.Data.CONTENT_URI)
						.withValue(ContactsContract.Data.RAW_CONTACT_ID, Long.valueOf(l))
						.withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
						.withValue(ContactsContract.CommonDataKinds.Phone.TYPE, s2)
						.withValue(ContactsContract.CommonDataKinds.Phone.LABEL, s)
						.withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, phoneRecord.getNumber())
						.build());
		}
	}

	private void insertEmailAddresses(ArrayList<ContentProviderOperation> contentprovideroperationss, List<EmailRecord>list, long l)
	{
		for(int i = 0; i < list.size(); i++)
		{
			EmailRecord emailRecord = list.get(i);
			// Same label and type rule as insertPhoneNumbers.
			String s = emailRecord.getLabel();
			if(s.replace("\\", "").length() == 0)
				s = "";
			String s2 = emailRecord.getType();
			if(!TextUtils.isEmpty(s) && TextUtils.isEmpty(s2))
				s2 = String.valueOf(0);
			contentprovideroperationss.add(ContentProviderOperation
						.newInsert(ContactsContract.Data.CONTENT_URI)
						.withValue(ContactsContract.Data.RAW_CONTACT_ID, Long.valueOf(l))
						.withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE)
						.withValue(ContactsContract.CommonDataKinds.Email.TYPE, s2)
						.withValue(ContactsContract.CommonDataKinds.Email.LABEL,s)
						.withValue(ContactsContract.CommonDataKinds.Email.DATA, list.get(i).getAddress())
						.build());
		}
	}

	private void insertContactEvents(ArrayList<ContentProviderOperation> contentprovideroperationss, List<ContactEventRecord> list, long l)
	{
		for(int i=0; i< list.size(); i++)
		{
			ContactEventRecord contactEventRecord = list.get(i);
			// The MIME string is the contacts event item type.
			contentprovideroperationss.add(ContentProviderOperation
						.newInsert(ContactsContract.Data.CONTENT_URI)
						.withValue(ContactsContract.Data.RAW_CONTACT_ID, Long.valueOf(l))
						.withValue(ContactsContract.Data.MIMETYPE, "vnd.android.cursor.item/contact_event")
						.withValue(ContactsContract.CommonDataKinds.Event.START_DATE, contactEventRecord.getStartDate())
						.withValue(ContactsContract.CommonDataKinds.Event.TYPE, contactEventRecord.getType())
						.build());			
		}			
	}
	

	private void insertImData(ArrayList<ContentProviderOperation>contentprovideroperation, List<MediaTask> list, long l)
	{
		for(int i=0; i < list.size(); i++)
		{
			MediaTask mediaTask = list.get(i);
			String s = mediaTask.getProtocol();
			String s2 = mediaTask.getCustomProtocol();
			// A custom protocol name needs the custom protocol id (-1)
			if(!TextUtils.isEmpty(s2) && TextUtils.isEmpty(s))
				s = String.valueOf(-1);
			
			// One IM row per entry, with the protocol set above.
			contentprovideroperation.add(ContentProviderOperation
						.newInsert(ContactsContract.Data.CONTENT_URI)
						.withValue(ContactsContract.Data.RAW_CONTACT_ID, Long.valueOf(l))
						.withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Im.CONTENT_ITEM_TYPE)
						.withValue(ContactsContract.CommonDataKinds.Im.DATA, mediaTask.getData())
						.withValue(ContactsContract.CommonDataKinds.Im.PROTOCOL, s)
						.withValue(ContactsContract.CommonDataKinds.Im.TYPE, mediaTask.getType())
						.withValue(ContactsContract.CommonDataKinds.Im.CUSTOM_PROTOCOL, s2)
						.build());			
		}
	}
	

	private void insertPostalAddresses(ArrayList<ContentProviderOperation>contentprovideroperation, List<PostalAddressRecord> list, long l)
	{
		for(int i=0; i < list.size(); i++)
		{
			PostalAddressRecord postalAddress = list.get(i);
			// Same label and type rule as phone numbers.
			String s = postalAddress.getLabel();
			if(s.replace("\\", "").length() == 0)
				s = "";
			String s2 = postalAddress.getType();
			if(!TextUtils.isEmpty(s) && TextUtils.isEmpty(s2))
				s2 = String.valueOf(0);
			
			contentprovideroperation.add(ContentProviderOperation
						.newInsert(ContactsContract.Data.CONTENT_URI)
						.withValue(ContactsContract.Data.RAW_CONTACT_ID, Long.valueOf(l))
						.withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE)
						.withValue(ContactsContract.CommonDataKinds.StructuredPostal.CITY, postalAddress.getCity())
						.withValue(ContactsContract.CommonDataKinds.StructuredPostal.COUNTRY, postalAddress.getCountry())
						.withValue(ContactsContract.CommonDataKinds.StructuredPostal.FORMATTED_ADDRESS, postalAddress.getFormattedAddress())
						.withValue(ContactsContract.CommonDataKinds.StructuredPostal.NEIGHBORHOOD, postalAddress.getNeighborhood())
						.withValue(ContactsContract.CommonDataKinds.StructuredPostal.POBOX, postalAddress.getPobox())
						.withValue(ContactsContract.CommonDataKinds.StructuredPostal.POSTCODE, postalAddress.getPostcode())
						.withValue(ContactsContract.CommonDataKinds.StructuredPostal.REGION, postalAddress.getRegion())
						.withValue(ContactsContract.CommonDataKinds.StructuredPostal.TYPE, s2)
						.withValue(ContactsContract.CommonDataKinds.StructuredPostal.LABEL, s)
						.withValue(ContactsContract.CommonDataKinds.StructuredPostal.STREET, postalAddress.getStreet())
						.build());			
		}
	}

	private void insertGenericData(ArrayList<ContentProviderOperation>contentprovideroperation, String s, String s2, String s3,long l)
	{
		// One row with a single column; used for note, website and nickname.
		contentprovideroperation.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
					.withValue(ContactsContract.Data.RAW_CONTACT_ID, Long.valueOf(l))
					.withValue(ContactsContract.Data.MIMETYPE,s)
					.withValue(s2,s3)
					.build());
	}
	

	private void insertStructuredName(ArrayList<ContentProviderOperation>contentprovideroperation, ContactRecord contactRecord, long l)
	{
		// withYieldAllowed lets the contacts provider yield the database to other transactions at
		// this operation during applyBatch.
		contentprovideroperation.add(ContentProviderOperation
					.newInsert(ContactsContract.Data.CONTENT_URI)
					.withValue(ContactsContract.Data.RAW_CONTACT_ID,Long.valueOf(l))	
					.withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
					.withValue(ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME, contactRecord.getFamilyName())
					.withValue(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME, contactRecord.getGivenName())
					.withValue(ContactsContract.CommonDataKinds.StructuredName.MIDDLE_NAME, contactRecord.getMiddleName())
					.withValue(ContactsContract.CommonDataKinds.StructuredName.PREFIX, contactRecord.getNamePrefix())
					.withValue(ContactsContract.CommonDataKinds.StructuredName.SUFFIX, contactRecord.getNameSuffix())
					.withYieldAllowed(true)
					.withValue(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, contactRecord.getDisplayName())
					.build());
	}
	
	private void insertOrganization(ArrayList<ContentProviderOperation>contentprovideroperation, ContactRecord contactRecord, long l)
	{
		contentprovideroperation.add(ContentProviderOperation
					.newInsert(ContactsContract.Data.CONTENT_URI)
					.withValue(ContactsContract.Data.RAW_CONTACT_ID,Long.valueOf(l))	
					.withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE)
					.withValue(ContactsContract.CommonDataKinds.Organization.COMPANY, contactRecord.getCompany())
					.withValue(ContactsContract.CommonDataKinds.Organization.TITLE, contactRecord.getTitle())
					.withYieldAllowed(true)
					.build());
	}
	
	private void insertContactDetails(ArrayList<ContentProviderOperation> contentprovideroperation, ContactRecord contactRecord, long l)
	{
		// Row order for one contact; every row carries the same raw contact id.
		insertStructuredName(contentprovideroperation, contactRecord, l);
		insertPhoneNumbers(contentprovideroperation, contactRecord.getPhones(), l);
		insertEmailAddresses(contentprovideroperation, contactRecord.getEmails(), l);
		insertContactEvents(contentprovideroperation, contactRecord.getEvents(), l);
		insertImData(contentprovideroperation, contactRecord.getIms(), l);
		insertOrganization(contentprovideroperation, contactRecord, l);
		insertGenericData(contentprovideroperation, "vnd.android.cursor.item/note", ContactsContract.CommonDataKinds.Note.NOTE, contactRecord.getNote(), l);
		insertGenericData(contentprovideroperation, "vnd.android.cursor.item/website", ContactsContract.CommonDataKinds.Website.URL, contactRecord.getWebsite(), l);
		insertGenericData(contentprovideroperation, "vnd.android.cursor.item/nickname", ContactsContract.CommonDataKinds.Nickname.NAME, contactRecord.getNickname(), l);
		insertPostalAddresses(contentprovideroperation, contactRecord.getPostalAddresses(), l);
	}

	private void insertContacts(List<ContactRecord> list)
	{
		// Raw contacts are inserted one at a time to get their ids; all data rows then go in one
		// batch, and a batch failure is only printed.
		long contactDao[] = insertRawContacts(list);
		ArrayList<ContentProviderOperation> contentprovideroperation = new ArrayList<ContentProviderOperation>();
		for(int i=0; i<list.size(); i++)
		{
			// Skip contacts whose raw contact row could not be inserted
			if(contactDao[i] == -1L)
				continue;
			insertContactDetails(contentprovideroperation, list.get(i), contactDao[i]);
		}
		if(contentprovideroperation.size() > 0)
		{
			ContentResolver contentResolver = appContext.getContentResolver();
			try{
			contentResolver.applyBatch("com.android.contacts", contentprovideroperation);
			}catch(RemoteException remoteException){
			remoteException.printStackTrace();
			}catch(OperationApplicationException operationApplicationException){
			operationApplicationException.printStackTrace();
			}
		}
	}
	

    private void buildDeleteContact(List<ContentProviderOperation> list, ContactRecord contactRecord)
    {
        // Deletes one raw contact by its _id.
        list.add(ContentProviderOperation.newDelete(ContactsContract.RawContacts.CONTENT_URI).withSelection((new StringBuilder()).append("_id=").append(contactRecord.getId()).toString(), null).build());
    }

    private void applyOperations(ContentResolver contentResolver, ArrayList<ContentProviderOperation> contentprovideroperation)
    	{
    	// Empty lists are skipped; any exception is printed.
    	if(contentprovideroperation.size() > 0){

    	try{
    	contentResolver.applyBatch("com.android.contacts",contentprovideroperation);
    	}catch(Exception exception){
    	exception.printStackTrace();
    	}
    	}
    }

    private void deleteContacts(List<DataSyncTask> list)
    {
        ArrayList<ContentProviderOperation> arraylist = new ArrayList<ContentProviderOperation>();
        ContentResolver contentresolver = appContext.getContentResolver();
        for(int i = 0; i < list.size(); i++)
        {
            buildDeleteContact(arraylist, list.get(i));
            // Apply deletions in batches of 200
            if(arraylist.size() >= 200)
            {
                // Example: 450 contacts are deleted in batches of 200 and 200, and the call after
                // the loop applies the last 50.
                applyOperations(contentresolver, arraylist);
                arraylist.clear();
            }
        }
        applyOperations(contentresolver, arraylist);
    }

    /**
     * Runs the video backup, either for all videos or for the given ids, and returns the result flags.
     */
    public int backupVideo(long aid[], boolean backupAll, boolean ignoreBattery, boolean ignoreNetwork)
    {
        // 1024 when a backup already runs. Then under lock: flags reset, stage and result pair
        // set, the selection applied (all videos or the given ids) and the video work counted as
        // {size, count}. Size 0 returns 32 and a size above the free quota returns 64.
        int result = 1024;
        if (isBackupRunning()) {
        	return result;
        }
        lock.lock();
        int occupation = com.drarivik.common.utils.ProcessLockUtils.acquire(KBackupApplication.context, "backupdoing_4AC84DB293DD4737A039F4F8BE7B6B99");
        resetFlags();
		backupStage = 1;
        backupRunning = true;
        backupActive3 = true;
        aborted = false;
        batteryLevel = 1;
        backupTask.prepare(false);
        if (backupAll)
            appHandler.setSelectAll(true);
        else{
            appHandler.setSelectAll(false);
            appHandler.setSelected(aid, true);
        }
        long[] videoTotals = countAppPending();
        long totalBytes = videoTotals[0];
        int videoCount = (int)videoTotals[1];
        
        if (totalBytes == 0L)
            result = 32;
        else if (totalBytes > cloudEngine.getFreeQuota())
            result = 64;
        else{
        KLog.debug(KLog.KLogFeature.backup, "================视频备份开始================");
                appStatusActive = true;
				backupTask.start(false, totalBytes, videoCount, appStatusActive);
            notifyCallback(getStartFlag(false, false), 0, 0);
            // Waits for a change scan, then runs the video delete task and waits for it before
            // backing up.
            stopScan(false);
            runSessionTask(false, false, false);
            waitForTasks();
            // Pause reason 1: network not allowed
            boolean bnetPause = false;
            // Network type 1 is Wi-Fi; on any other type pause reason 1 is set on the queue unless
            // ignoreNetwork.
            if (!ignoreNetwork
                && com.drarivik.common.utils.NetworkUtils.getNetworkType(appContext) != 1){
                taskQueue.setPauseReason(1);
                bnetPause = true;
            }
            else
                bnetPause = false;
            // Pause reason 2: battery not allowed
            boolean bchargePause = false;
            // Pause reason 2 is set when not charging unless ignoreBattery; both reasons may be
            // set.
            if (!ignoreBattery
                    && !BatteryBroadcastReceiver.isCharging) {
                taskQueue.setPauseReason(2);
                bchargePause = true;
            }
			setItemCount(15, videoCount);
			setItemTotal(15, 0);
			setItemBytes(15, 0L);
			setItemSize(15, totalBytes);
            // Same low-space rule as runBackup: 0x80 below 536,870,912 bytes unless 64 is set.
            result = runAppBackup(1);
            cloudEngine.refreshQuota();
            if ((result & 0x40) != 64 && cloudEngine.getFreeQuota() < 536870912L)
                result |= 0x80;
            int resumableTasks = 0;
			// For a pause the client's second event argument tells why: 2 when the charge rule
			// applied, else 1 for the network rule, else 0.
			if(cancelled){
                if (paused) {
                	result |= 0x200;
                    if(bchargePause)
                        resumableTasks = 2;
                    else if(bnetPause)
                        resumableTasks = 1;
                    KLog.debug(KLog.KLogFeature.backup, "本次备份有暂停操作");
                } else {
                    result |= 1;
                    KLog.debug(KLog.KLogFeature.backup, "本次备份有停止操作");
                }
				if((result & 2) != 2)
                	resetBackupState();
            }
            backupRunning = false;
			if(hasApps){
                if(!paused){
	                CategoryInfo categoryinfo = new CategoryInfo();
	                backupTask.fillCategoryInfo(15, categoryinfo);
	                if(categoryinfo.getDoneCount() > 0L || categoryinfo.getFailedCount() > 0L)
	                    BackupNotification.showResult(categoryinfo.getName(), (int)categoryinfo.getDoneCount(), (int)categoryinfo.getFailedCount());
                }
                BackupNotification.clearProgress();
			}
			backupTask.finish(result, true);
            appStatusActive = false;
	            if(result == 0)
	            	resetBackupState();	
            notifyCallback(getResultFlag(false, false), resumableTasks, 0);
            KLog.debug(KLog.KLogFeature.backup, (new StringBuilder()).append("================视频备份完成, 返回值:").append(result).append("================").toString());
        }
		// Reached on every path: stage reset, the process flag released when this call got 240,
		// and lock released.
		backupRunning = false;
		backupStage = 0;
		if(occupation == 240)
			com.drarivik.common.utils.ProcessLockUtils.release(KBackupApplication.context, "backupdoing_4AC84DB293DD4737A039F4F8BE7B6B99");
        lock.unlock();
        return result;
    }

    /**
     * Item count of the video category (15); 0 for other types.
     */
    @Override
    public int getItemCount(int type) throws RemoteException {
        int count = 0;
        if (type == 15) {
            count = appHandler.getCount(type);
        }
        return count;
    }

    /**
     * State of the video category (15); 0 for other types.
     */
    @Override
    public int getItemState(int type) throws RemoteException {
        int state = 0;
        if (type == 15) {
            state = appHandler.getState(type);
        }
        return state;
    }

    /**
     * Size of the video category (15); 0 for other types.
     */
    @Override
    public long getItemSize(int type) throws RemoteException {
        long size = 0;
        if (type == 15) {
            size = appHandler.getSize(type);
        }
        return size;
    }

    /**
     * Transferred size of the video category (15); 0 for other types.
     */
    @Override
    public long getItemBytes(int type) throws RemoteException {
        long bytes = 0;
        if (type == 15) {
            bytes = appHandler.getTransferredSize(type);
        }
        return bytes;
    }

    /**
     * Second stats value stored for the video category, or 0 if unavailable.
     */
    public long getStoredVideoBytes() {
        long ret = 0;
        if (dataManager == null) return 0;
        try {
            long[] stats = dataManager.getStats(15);
            if (stats != null && stats.length > 1) {
                ret = stats[1];
            }
        } catch (Exception e) {
            // Silently return 0
        }
        return ret;
    }

    /**
     * The four setters forward only for type 15 and ignore other types; setItemTotal sets the done
     * count.
     */
    private void setItemCount(int type, int count) {
        if (type == 15) {
            appHandler.setCount(type, count);
        }
    }

    private void setItemTotal(int type, int bytes) {
        if (type == 15) {
            appHandler.setDoneCount(type, bytes);
        }
    }

    private void setItemBytes(int type, long bytes) {
        if (type == 15) {
            appHandler.setDoneSize(type, bytes);
        }
    }

    private void setItemSize(int type, long size) {
        if (type == 15) {
            appHandler.setSize(type, size);
        }
    }
}
