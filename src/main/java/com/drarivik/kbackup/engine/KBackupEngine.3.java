package com.drarivik.kbackup.engine;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.RemoteException;
import android.provider.Browser;
import android.provider.MediaStore;
import android.provider.UserDictionary;
import android.text.TextUtils;
import android.util.SparseArray;

import com.drarivik.common.kinfoc.AppInfo;
import com.drarivik.common.utils.DeviceUtils;
import com.drarivik.common.utils.Log.KLog;
import com.drarivik.kbackup.BmKInfoc.ActionStatsReport;
import com.drarivik.kbackup.BmKInfoc.BackupStatsLogger;
import com.drarivik.kbackup.BmKInfoc.BackupStatsReport;
import com.drarivik.kbackup.BmKInfoc.BmKInfoc_Calling_Actions;
import com.drarivik.kbackup.BmKInfoc.CallingStatsReport;
import com.drarivik.kbackup.BmKInfoc.ReportStats;
import com.drarivik.kbackup.KBackupApplication;
import com.drarivik.kbackup.aidl.IBackupEngine;
import com.drarivik.kbackup.aidl.IEngineCallback;
import com.drarivik.kbackup.aidl.IOnDataChangeCallback;
import com.drarivik.kbackup.c.AppSettings;
import com.drarivik.kbackup.c.BackupSettingsStore;
import com.drarivik.kbackup.c.TaskEvent;
import com.drarivik.kbackup.d.AlarmClockManager;
import com.drarivik.kbackup.d.AppsManager;
import com.drarivik.kbackup.d.BackupProgressTracker;
import com.drarivik.kbackup.d.BackupStatsReporter;
import com.drarivik.kbackup.d.BrowserManager;
import com.drarivik.kbackup.d.CalendarEventsTable;
import com.drarivik.kbackup.d.CalendarManager;
import com.drarivik.kbackup.d.CalendarRemindersTable;
import com.drarivik.kbackup.d.CallLogManager;
import com.drarivik.kbackup.d.ContactsManager;
import com.drarivik.kbackup.d.ContactsManager2;
import com.drarivik.kbackup.d.DictionaryManager;
import com.drarivik.kbackup.d.FileBackupManager;
import com.drarivik.kbackup.d.FileManager;
import com.drarivik.kbackup.d.RestoreHelper;
import com.drarivik.kbackup.d.SmsManager;
import com.drarivik.kbackup.d.VideoManager;
import com.drarivik.kbackup.e.PictureRepository;
import com.drarivik.kbackup.net.AccountStore;
import com.drarivik.kbackup.net.CloudAccount;
import com.drarivik.kbackup.net.CloudTransferEngine;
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
import com.drarivik.kbackup.receiver.BootCompleteListener;
import com.drarivik.kbackup.receiver.ChargingStateListener;
import com.drarivik.kbackup.receiver.NetWorkBroadcastReceiver;
import com.drarivik.kbackup.receiver.SlimReceiver;
import com.drarivik.kbackup.utils.AvatarUtils;
import com.drarivik.kbackup.utils.BackupScheduler;
import com.drarivik.user.core.sdk.usermanager.IUserManager;
import java.util.List;
import java.util.Timer;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * Binder-side backup engine that also listens for engine, charging and boot events. initialize()
 * must run before any other method, and release() undoes it.
 */
public class KBackupEngine extends IBackupEngine.Stub implements BackupEngineListener, ChargingStateListener, BootCompleteListener {
    private static int backupStage = 0;

	Context appContext = KBackupApplication.sContext;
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

    BackupNotificationController backupTask = null;
    private CallbackHelper callbackHelper = null;
    AlarmClockManager docScanner = null;
    DictionaryManager audioScanner = null;
    private AppsManager callLogSync = null;
    VideoManager appHandler = null;
    KUserInfoManager userInfoManager = null;
    private KEngineConfig engineConfig = null;
    private KIgonreManager ignoreManager = null;
    private KDataManager dataManager = null;
    BackupTaskQueue taskQueue = null;
    private BackupProgressTracker progressTracker = null;
    private BackupSettingsStore config = BackupSettingsStore.getInstance();

    // set once the content observers are registered
    private boolean backupActive = false;
    boolean backupActive2 = false;
    @SuppressWarnings("unused")
    private boolean hasDocuments = false;
    private boolean hasPendingCategory = false;
    private boolean allStepsDone = false;
    private boolean allActionsDone = false;
    // when set, a running scan stops before its next section
    boolean avatarUpdating = false;
    int contactCount = 0;
    boolean forceSync = false;
    private IUserManager userManager = null;
    private boolean callbackSent = false;
    private long lastAvatarUpdateTime = 0;

    private ActionStatsReport statsLogger = ActionStatsReport.getInstance();
    private BackupStatsReport actionLogger = BackupStatsReport.getInstance();

    private ReportStats errorStats = ReportStats.getInstance();

    private BackupStatsLogger eventStats = BackupStatsLogger.getInstance();

    CallingStatsReport calling = CallingStatsReport.getInstance();

    private List<Future<?>> pendingFutures = null;
    private ThreadPoolExecutor executor = null;
    private List<Future<?>> callLogFutures = null;
    private Future<?> avatarFuture = null;
    private SparseArray<IOnDataChangeCallback> dataChangeCallbacks = new SparseArray<IOnDataChangeCallback>();

    Handler callbackHandler = null;
    private Timer scanTimer = null;
    private BroadcastReceiver connectivityReceiver = new ActionReceiver(this);

    /**
     * Returns the bitmask of data types to scan, or 0 when storage is unavailable. A type counts
     * only when its setting has both the mode bit (31 or 30) and that type's own bit. For example,
     * contacts 0x80000001 yields bit 1, while 0x00000001 yields nothing.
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
            validFlag |= 0x100;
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
     * Runs each store's scan whose bit is set in filter, in a fixed order, and sums the number of
     * changes found. A store that throws counts as 0 and the later stores still run.
     */
    private void scanForChanges(int filter, boolean submitTask, boolean lastCheck) {
        if (avatarUpdating)
            return;

        KLog.info(KLog.KLogFeature.scan, "监控到有数据变化开始扫描" + ",类型:" + filter);

        int accountCount = 0;
        // Each section re-checks avatarUpdating first, so stopScan can cut the scan short between
        // stores but not inside one.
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
        // Both 0x40 and 0x40000 go to the same scanner, and that scanner is called only once.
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
        // Both 0x4000 and 0x8000 go to appDataStore in a single call.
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
            // No avatarUpdating check follows this section, so once the photo scan is reached the
            // notification stage below always runs.
            photoCount = (filter & 0x2000000) == 0x2000000 ? appHandler.scanChanges(filter, backupActive2, lastCheck) : 0;
        } catch (Exception e) {
        }

        // Callbacks go out only when submitTask is set. onStart is sent first, even when nothing
        // changed.
        if (submitTask) {
            if (engineCallback != null && backupActive2) {
                try {
                    engineCallback.onStart();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }

            // Listeners hear of a change only when at least one store reported a change and
            // backupActive2 is set. For example, counts of 0 and 3 give 3, and listeners are
            // notified.
            if ((accountCount + fileCount + scheduleCount + appDataCount + fileBackupCount + docCount
                    + callLogDeltaCount + backupFileCount + bookCount + audioCount + photoCount) > 0
                    && backupActive2) {
                // Iterates the SparseArray by position, not by key, and skips null entries. A
                // RemoteException from one callback is printed and the remaining callbacks are
                // still called.
                for (int index = 0; index < dataChangeCallbacks.size(); index++) {
                    IOnDataChangeCallback callback = dataChangeCallbacks.valueAt(index);
                    if (callback != null) {
                        try {
                            // The original filter is passed on, not just the bits whose stores
                            // found changes.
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
     * Runs the scan on the executor and keeps only the newest future, so stopScan waits on the
     * latest scan alone. Any exception while submitting is swallowed, and then no scan runs.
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
     * avatarUpdating so the scan stops early. This method never clears the flag, so later scans
     * return at once until something else resets it.
     */
    private void stopScan(boolean submitTask) {
        if (avatarFuture != null) {
            if (submitTask)
                avatarUpdating = true;
            try {
                // get() blocks the caller, so calling this on a thread the scan needs would hang.
                if (!avatarFuture.isDone())
                    avatarFuture.get();
                avatarFuture = null;
            } catch (Exception e) {
            }
        }
    }

    /**
     * The future is recorded in callLogFutures under the engine's lock, because scans are
     * submitted from several threads.
     */
    private Future<?> submitTask3(Runnable task) {
        Future<?> future = executor.submit(task);
        synchronized (this) {
            callLogFutures.add(future);
        }
        return future;
    }

    /**
     * Requires executor and callLogFutures to exist already, since both are used without null
     * checks. The stores are taken from KBackupEngine2 before the receivers and InitTask start, so
     * those callbacks see populated fields.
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
        // Links the notification controller and the task queue in both directions; each needs the
        // other.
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

        Future<?> future = executor.submit(new InitTask(this));
        callLogFutures.add(future);
        resetCallLogFutures();

        KLog.info(KLog.KLogFeature.alone, "系统版本:" + Build.VERSION.RELEASE);
        KLog.info(KLog.KLogFeature.alone, "手机型号:" + Build.MODEL);
        KLog.info(KLog.KLogFeature.alone, "ROM信息:" + Build.DISPLAY);
        KLog.info(KLog.KLogFeature.alone, "当前APP版本:" + AppInfo.getVersion(appContext));
        config.start(handler, appContext, event);
        // The flag is cleared before the task is submitted, so a later initialize does not queue
        // the setup again even if this run fails.
        if (AppSettings.getInstance(appContext).needsOneTimeSetup()) {
            AppSettings.getInstance(appContext).clearOneTimeSetup();
            Future<?> setupFuture = executor.submit(new OneTimeSetupTask(this));
            callLogFutures.add(setupFuture);
        }
        BmKInfoc_Calling_Actions.start(appContext);
        // Set last here and cleared first in release, so it is true only while the engine is fully
        // set up.
        forceSync = true;
    }

    final void updateUserInfoIfNeeded() {
        boolean shouldUpdate = shouldUpdateUserInfo2();
        KLog.info(KLog.KLogFeature.userother, "shouldUpdateUserInfo() : " + shouldUpdate);

        if (shouldUpdate) {
            cloudEngine.updateUserInfo();
        }
    }

    /**
     * Asks for a refresh when there is no secure key, the quota is 0, there is neither an avatar
     * URL nor a path, or there is only a URL whose image is not cached. For example, a key with
     * quota 1024, an empty path and a cached URL returns false.
     */
    private boolean shouldUpdateUserInfo2() {
        AccountStore accountStore = AccountStore.getInstance(appContext);

        String secureKey = accountStore.getSecureKey();
        long spaceQuotaSize = accountStore.getSpaceQuotaSize();
        String userAvatarUrl = accountStore.getUserAvatarUrl();
        String userAvatarPath = accountStore.getUserAvatarPath();
        // The secure key is logged only as present or null, never as its value.
        KLog.debug(KLog.KLogFeature.userother, "secureKey : " + (secureKey == null ? "null" : "***"));
        KLog.debug(KLog.KLogFeature.userother, "spaceQuotaSize : " + spaceQuotaSize);
        KLog.debug(KLog.KLogFeature.userother, "userAvatarUrl : " + userAvatarUrl);
        KLog.debug(KLog.KLogFeature.userother, "userAvatarPath : " + userAvatarPath);

        if (secureKey == null || spaceQuotaSize == 0) {
            return true;
        }

        // TextUtils.isEmpty treats null and "" alike for both avatar fields.
        if (TextUtils.isEmpty(userAvatarUrl) && TextUtils.isEmpty(userAvatarPath)) {
            return true;
        }

        return TextUtils.isEmpty(userAvatarPath) && !AvatarUtils.isAvatarCached(userAvatarUrl);
    }

    /**
     * Joins the network listener list and registers for two app-specific actions.
     * unregisterReceivers reverses both steps.
     */
    private void registerReceivers() {
        NetWorkBroadcastReceiver.addListener(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.drarivik.kbackup.ACTION_WIFI_GONO");
        filter.addAction("com.drarivik.kbackup.ACTION_NOW_GONO");
        appContext.registerReceiver(connectivityReceiver, filter);
    }

    /**
     * connectivityReceiver is set at construction, so this branch runs on every call. Android
     * throws IllegalArgumentException when unregistering a receiver that was never registered, so
     * this requires registerReceivers to have run.
     */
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

    private void registerSlimReceiver() {
        SlimReceiver.setCallback(new SlimCallback(this));
    }

    private void unregisterSlimReceiver() {
        SlimReceiver.clearCallback();
    }

    /**
     * Teardown order: clear forceSync, pause work, then remove observers and receivers before the
     * timer and executors stop. The shared engine is destroyed last. This expects initialize to
     * have run, because taskQueue is used without a null check.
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

        // Only some references are cleared here. The other stores and observers still point at
        // their old instances.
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

        // KBackupEngine2 supplied the shared stores, so it is destroyed only after the task queue
        // and config have stopped.
        KBackupEngine2.getInstance().destroy();
        BmKInfoc_Calling_Actions.stop(appContext);
    }

    /**
     * Creates each observer only on first use and reuses it on later calls. Each is given this
     * engine as its callback, and any prepare() runs before its registration so the first change
     * event sees a prepared observer.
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
            // The image observer is handed to appScanner only when it is first created.
            calendarObserver = new ImageObserver(appContext, handler);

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

        backupActive = true;

        // All callbacks are set in one try block. If one throws, the observers after it are left
        // without a callback.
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
                // One SMS observer watches both the SMS and MMS-SMS URIs, and it is unregistered
                // once for both.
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

        // The two calendar observers are registered only as a pair.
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

        // The alarm observer is registered only when docScanner exposes a content URI.
        // unregisterObservers checks the same condition so the two stay paired. docScanner must be
        // non-null here.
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

        // The file watchers start after every content observer is registered.
        if (appBackup != null) {
            appBackup.startWatching();
        }

        if (appScanner != null) {
            appScanner.startWatching();
        }
    }

    /**
     * Mirrors registerObservers. Observers that were never created are skipped, but docScanner
     * must be non-null.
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
     * The null check lets callers pass an observer that was never created.
     */
    private void unregisterObserver(ContentObserver observer) {
        if (observer != null) {
            appContext.getContentResolver().unregisterContentObserver(observer);
        }
    }
}
