package com.drarivik.kbackup.engine;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.SparseArray;
import android.util.SparseIntArray;

import com.drarivik.common.utils.BatteryUtils;
import com.drarivik.common.utils.FileUtil;
import com.drarivik.common.utils.Log.KLog;
import com.drarivik.kbackup.BmKInfoc.BackupResultReport;
import com.drarivik.kbackup.BmKInfoc.BackupStatsLogger;
import com.drarivik.kbackup.BmKInfoc.BackupStatsReport;
import com.drarivik.kbackup.BmKInfoc.ReportStats;
import com.drarivik.kbackup.BmKInfoc.SyncDurationReport;
import com.drarivik.kbackup.KBackupApplication;
import com.drarivik.kbackup.aidl.IBackupEngine;
import com.drarivik.kbackup.aidl.IEngineCallback;
import com.drarivik.kbackup.aidl.IOnDataChangeCallback;
import com.drarivik.kbackup.c.AppSettings;
import com.drarivik.kbackup.c.BackupSettingsStore;
import com.drarivik.kbackup.d.AudioScanner;
import com.drarivik.kbackup.d.BackupProgressTracker;
import com.drarivik.kbackup.d.BackupStatsReporter;
import com.drarivik.kbackup.d.BrowserManager;
import com.drarivik.kbackup.d.CalendarManager;
import com.drarivik.kbackup.d.CallLogManager;
import com.drarivik.kbackup.d.CallLogWatcher;
import com.drarivik.kbackup.d.ContactsManager;
import com.drarivik.kbackup.d.ContactsManager2;
import com.drarivik.kbackup.d.DocumentScanner;
import com.drarivik.kbackup.d.FileBackupManager;
import com.drarivik.kbackup.d.FileManager;
import com.drarivik.kbackup.d.RestoreHelper;
import com.drarivik.kbackup.d.SmsManager;
import com.drarivik.kbackup.d.VideoManager;
import com.drarivik.kbackup.e.PictureRepository;
import com.drarivik.kbackup.net.AccountStore;
import com.drarivik.kbackup.net.CloudAccount;
import com.drarivik.kbackup.net.CloudTransferEngine;
import com.drarivik.kbackup.notification.BackupNotification;
import com.drarivik.kbackup.observer.AppObserver;
import com.drarivik.kbackup.observer.AudioObserver;
import com.drarivik.kbackup.observer.BookmarkObserver;
import com.drarivik.kbackup.observer.BrowserObserver;
import com.drarivik.kbackup.observer.CalendarChangeObserver;
import com.drarivik.kbackup.observer.CalendarObserver;
import com.drarivik.kbackup.observer.CallLogObserver;
import com.drarivik.kbackup.observer.ContactsObserver;
import com.drarivik.kbackup.observer.DictionaryObserver;
import com.drarivik.kbackup.observer.PhotoObserver;
import com.drarivik.kbackup.observer.SettingsObserver;
import com.drarivik.kbackup.receiver.BatteryBroadcastReceiver;
import com.drarivik.kbackup.receiver.BootCompleteListener;
import com.drarivik.kbackup.receiver.ChargingStateListener;
import com.drarivik.kbackup.utils.ExecutorFactory;
import com.drarivik.user.core.sdk.usermanager.IUserManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class KBackupEngine extends IBackupEngine.Stub implements BackupEngineListener, ChargingStateListener,
        BootCompleteListener {
    /**
     * 8 * 60 * 60 * 1000 = 28,800,000 ms. This fits in int arithmetic before the value is widened
     * to long.
     */
    private static final long PERIOD_REFRESH_INFO_TIME = 8 * 60 * 60 * 1000; // 8 h
    static boolean avatarRefreshing = false;

    private static int backupStage = 0;

    /**
     * Both fields are read from the application singleton when the engine is constructed, so the
     * application must already be set up by then.
     */
    Context appContext = KBackupApplication.appContext;
    private Handler handler = KBackupApplication.getInstance().getHandler();
    IEngineCallback engineCallback = null;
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

    private Lock pauseLock = new ReentrantLock();
    private Lock lock = new ReentrantLock();

    Lock statusLock = new ReentrantLock();

    private ContactsObserver contactsObserver = null;
    private PhotoObserver photoObserver = null;
    private CallLogObserver callLogObserver = null;
    private CalendarObserver calendarObserver = null;
    private CalendarChangeObserver calendarObserver2 = null;
    private BookmarkObserver bookmarkObserver = null;
    private AppObserver appObserver = null;
    private BrowserObserver bookmarksObserver = null;
    private DictionaryObserver dictionaryObserver = null;
    private AudioObserver audioObserver = null;
    private SettingsObserver settingsObserver = null;
    BackupNotificationController backupTask = null;
    private CallbackHelper callbackHelper = null;
    DocumentScanner docScanner = null;
    AudioScanner audioScanner = null;

    private CallLogWatcher callLogSync = null;
    VideoManager appHandler = null;

    private long lastScanTime = 0;

    KUserInfoManager userInfoManager = null;

    private KEngineConfig engineConfig = null;
    private KIgonreManager ignoreManager = null;
    private KDataManager dataManager = null;

    BackupTaskQueue taskQueue = null;
    private BackupProgressTracker progressTracker = null;

    private BackupSettingsStore config = BackupSettingsStore.getInstance();

    private boolean backupActive = false;
    boolean backupActive2 = false;
    private boolean cancelled = false;
    private boolean paused = false;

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
    private boolean allStepsDone = false;
    private boolean allActionsDone = false;
    boolean avatarUpdating = false;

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
    int rescanMode = 1;
    int retryLimit = 1;
    boolean forceSync = false;

    private IUserManager userManager = null;

    private boolean callbackSent = false;
    private long lastAvatarUpdateTime = 0;
    private SyncDurationReport statsLogger = SyncDurationReport
            .getInstance();
    private BackupStatsReport actionLogger = BackupStatsReport
            .getInstance();
    private ReportStats errorStats = ReportStats
            .getInstance();
    private BackupStatsLogger eventStats = BackupStatsLogger
            .getInstance();
    BackupResultReport calling = BackupResultReport.getInstance();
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
    private Future<?> avatarFuture = null;
    private Future<?> refreshFuture = null;
    private ThreadPoolExecutor backgroundExecutor = (ThreadPoolExecutor) ExecutorFactory
            .newFixedExecutor(3);
    private SparseArray<IOnDataChangeCallback> dataChangeCallbacks = new SparseArray();
    private SparseIntArray callbackIds = new SparseIntArray();
    private SparseIntArray actionStates = new SparseIntArray();
    Handler callbackHandler = null;

    private boolean appStatusActive = false;
    boolean backupRunning = false;
    private boolean backingUp = false;
    private boolean deleting = false;
    private boolean shutdownRequested = false;
    boolean backupActive3 = false;
    boolean aborted = false;

    int batteryLevel = 0;
    private boolean wifiConnected = false;
    private boolean inImageStats = false;
    private boolean roamingNow = false;

    private int networkType = 0;

    boolean taskSettingsChanged = false;
    private boolean userLoggedIn = false;

    boolean notificationShown = false;

    private boolean pendingRetry = false;

    private Runnable avatarUpdateTask = new Runnable() {
        @Override
        public void run() {
            refreshUserAvatar();
        }
    };

    private ReentrantLock stateLock = new ReentrantLock();

    private boolean hasScanError = false;

    private boolean preparing = false;

    private boolean scanRunning = false;

    private Timer scanTimer = null;

    private Object syncMonitor = new Object();

    Map<String, Integer> errorCodeCounts = new ConcurrentHashMap();
    private boolean connectionReady = false;

    private BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            handleReceivedIntent(intent);
        }
    };

    /**
     * executor and documentExecutor have one thread each, so their tasks run in the order
     * submitted. The other fixed pools run up to three tasks at once.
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
     * Rebuilds the per-type pending flags from the enabled-type bitmask and pushes them to the
     * data manager on the single-thread executor. For example, a mask of 0x1001 sets only
     * contactTaskPending and photoTaskPending.
     */
    public void refreshTaskFlags() {
        int enabledTypes = getEnabledScanTypes();
        // With no type enabled this returns early, and the pending flags from the previous call
        // stay as they were.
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
            e.printStackTrace();
        }
        // Every flag is cleared before the bitmask is applied, so a type switched off since the
        // last call stops being pending.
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
        // The task reads the pending flags when it runs, not when it is queued. If another refresh
        // changes them first, the data manager gets the newer values. Music, document and settings
        // are set for both scanning and backup; the other types are set for backup only.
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
     * Runs on the single-thread executor, so tasks given here run one at a time in the order they
     * were submitted. The future is recorded while holding this object's monitor, the same lock
     * awaitFutures takes before it copies and clears a list.
     */
    private Future<?> submitTask2(Runnable task) {
        Future future = executor.submit(task);
        synchronized (this) {
            pendingFutures.add(future);
        }
        return future;
    }

    /**
     * shutdownNow interrupts running tasks and drops queued ones. The wait of Long.MAX_VALUE days
     * has no practical limit, so this returns only once each pool has stopped. Each pool has its
     * own try, so an interrupted wait on one pool does not skip shutting down the ones after it.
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
     * With auto backup limited to charging, a network change resumes work only while the device
     * charges. Otherwise it is always passed on. The value 1 matches
     * ConnectivityManager.TYPE_WIFI, so paused tasks resume only on Wi-Fi. Any connection starts a
     * sync, unless a restore is needed first.
     */
    public void onConnectivityChanged(boolean connected, int networkType) {
        setBackupActive(connected);
        if (taskQueue.isAutoBackupEnabled() && taskQueue.isChargingOnly()) {
            if (BatteryBroadcastReceiver.isCharging)
                handleNetworkChange(connected, networkType, true);
        } else {
            handleNetworkChange(connected, networkType, false);
        }
        if (connected && networkType == 1) {
            submitTask(new Runnable() {
                @Override
                public void run() {
                    dataManager.resumePausedTasks();
                }
            });
        }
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
     * Losing the connection clears the login state, so the next refresh checks it again. A
     * connection with no known login posts the avatar update to the main handler.
     */
    public void setBackupActive(boolean active) {
        if (!active) {
            this.backupActive2 = false;
        } else if (active && !this.backupActive2) {
            handler.post(this.avatarUpdateTask);
        }
    }

    /**
     * Resumes paused tasks and starts a sync only on a Wi-Fi connection, when neither
     * backupRunning nor backingUp is set and the task queue allows auto backup under the given
     * charging rule.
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
     * Refreshes the login state and account info when no login is known, or when more than
     * PERIOD_REFRESH_INFO_TIME has passed. For example, with the last refresh 7 h ago, a logged-in
     * engine skips it, since 25,200,000 ms is less than 28,800,000 ms. The timestamp is saved
     * before the refresh, so a refresh that fails is not tried again until the period runs out,
     * unless the engine is still logged out.
     */
    final void runPeriodicSync() {
        long timeStart = System.currentTimeMillis();
        long timeMillis = AppSettings.getInstance(appContext).getLastRefreshTime();
        if (!backupActive2 || timeStart - timeMillis > PERIOD_REFRESH_INFO_TIME) {
            AppSettings.getInstance(appContext).setLastRefreshTime(timeStart);

            refreshSyncState();
            cloudEngine.refreshAccountInfo();
        }
        startBackgroundThread();
        markScanState(1, 0);
        markActionState(1, 0);

        // The reported duration covers the whole method, including any account refresh done above.
        long timeFinish = System.currentTimeMillis();
        long lastTime = timeFinish - timeStart;
        this.statsLogger.reportDuration(lastTime);
        if (!this.backupActive2) {
        }
    }

    /**
     * Starts the status refresh only when logged in, when no refresh is already running, and when
     * the account service is not marked finished. avatarRefreshing is static, so this check covers
     * every engine instance.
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

    final void refreshSyncState() {
        backupActive2 = cloudEngine.checkLogin();
    }

    /**
     * The item counts only set the no-data flag on the result report when all four are zero. Each
     * type is submitted at once when it is marked immediate or when there is no scheduler list.
     * Otherwise it is added to the caller's list to run later. Settings backup depends only on
     * whether a list was given.
     */
    private void scheduleBackupTasks(List<Runnable> scheduler) {
        int contactCount = this.contactStore.getCount();
        int smsCount = this.fileScanner.getCount();
        int calendarCount = this.calendarStore.getCount();
        int app_data_count = this.appScanner.getCount();

        int sum = contactCount + smsCount + calendarCount + app_data_count;
        if (sum == 0)
            calling.setNoData(true);
        // Types that are not run immediately are deferred to the scheduler list when one is given
        boolean shouldBackup = com.drarivik.kbackup.define.BackupItemDefine
                .isImmediate(1);
        Runnable backupCallLogs = new Runnable() {
            @Override
            public void run() {
                backupCallLogs();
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
                backupMessages();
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
                backupCalendars();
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
                backupBookmarks();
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
                backupAppDatas();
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
                backupAlbums();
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
                backupAudios();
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
                backupWifis();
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
                backupDocuments();
            }
        };

        if (shouldBackup || scheduler == null) {
            this.submitActionTask(backupDocuments);
        } else {
            scheduler.add(backupDocuments);
        }

        Runnable backupSettings = new Runnable() {
            @Override
            public void run() {
                backupSettings();
            }
        };
        if (scheduler == null) {
            this.submitActionTask(backupSettings);
        } else {
            scheduler.add(backupSettings);
        }

        // Blocks until the futures recorded in actionFutures are done, so this returns after the
        // immediate tasks finish. Deferred runnables in the scheduler list have not run yet at
        // that point.
        awaitPendingTasks();
    }

    private void awaitPendingTasks() {
        // 等待所有备份任务完成后才能继续，某个任务失败不影响其他任务

        awaitFutures(this.actionFutures);
    }

    /**
     * Copies the list and clears it under the same monitor that submitters lock, so tasks added
     * while this method waits go into the emptied list and are not waited on here. Any exception
     * from get() is dropped, so one failed or cancelled task never stops the wait on the rest. It
     * walks backwards so that remove(i) never shifts an entry not yet visited.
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
     * runPeriodicSync runs first so the login state is current before the scan tasks are prepared.
     * callbackSent is cleared at the start of each run.
     */
    private void runFullSync(List<Runnable> scheduler) {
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
     * The account refresh runs on a worker thread instead of the calling thread, and only when no
     * login is known.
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

}
