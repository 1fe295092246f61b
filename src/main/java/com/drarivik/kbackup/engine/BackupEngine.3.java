package com.drarivik.kbackup.engine;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.os.RemoteException;
import android.provider.Browser;
import android.provider.MediaStore;
import android.provider.UserDictionary;
import android.util.SparseIntArray;

import com.drarivik.common.kinfoc.ChannelUtils;
import com.drarivik.common.utils.Log.KLog;
import com.drarivik.common.utils.Log.KLog.KLogFeature;
import com.drarivik.kbackup.BmKInfoc.BmKInfoc_Calling_Actions;
import com.drarivik.kbackup.BmKInfoc.RestoreEndReport;
import com.drarivik.kbackup.BmKInfoc.ScanningCountStats;
import com.drarivik.kbackup.KBackupApplication;
import com.drarivik.kbackup.aidl.BackupEngineStub;
import com.drarivik.kbackup.aidl.IEngineService;
import com.drarivik.kbackup.backup.AlarmBackup;
import com.drarivik.kbackup.backup.AlarmManager2;
import com.drarivik.kbackup.backup.AppDownloadManager;
import com.drarivik.kbackup.backup.BackupBatchReporter;
import com.drarivik.kbackup.backup.BackupPicture;
import com.drarivik.kbackup.backup.BackupSettingsSync;
import com.drarivik.kbackup.backup.BookmarkManager;
import com.drarivik.kbackup.backup.CalendarsTable;
import com.drarivik.kbackup.backup.CallLogSync;
import com.drarivik.kbackup.backup.ContactsClassifier;
import com.drarivik.kbackup.backup.ContactsMergeDbOperator;
import com.drarivik.kbackup.backup.ContactsSyncManager;
import com.drarivik.kbackup.backup.DictionarySyncManager;
import com.drarivik.kbackup.backup.EventsTable;
import com.drarivik.kbackup.backup.MusicBackupManager;
import com.drarivik.kbackup.backup.SmsBackupTask;
import com.drarivik.kbackup.backup.VideoManager;
import com.drarivik.kbackup.BackupSettings;
import com.drarivik.kbackup.CloudParams;
import com.drarivik.kbackup.UpdateCallback;
import com.drarivik.kbackup.PictureDAO;
import com.drarivik.kbackup.define.BackupSwitches;
import com.drarivik.kbackup.net.CalendarCloudTransferEngine;
import com.drarivik.kbackup.net.CloudTransferEngine;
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
import com.drarivik.kbackup.receiver.BatteryBroadcastReceiver;
import com.drarivik.kbackup.receiver.BatteryListener;
import com.drarivik.kbackup.receiver.NetWorkBroadcastReceiver;
import com.drarivik.kbackup.receiver.NetworkListener;
import com.drarivik.kbackup.receiver.SlimReceiver;
import com.drarivik.kbackup.utils.DirtyFileTracker;
import com.drarivik.user.core.sdk.usermanager.IUserManager;
import java.util.List;
import java.util.Timer;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * The engine is an AIDL stub that also receives battery and network callbacks. It owns the worker
 * pools and content observers between start5 and stop.
 */
public final class BackupEngine extends BackupEngineStub implements ResultListener, BatteryListener,
        NetworkListener {
    /**
     * Both actions are received only between start5 and stop.
     */
    private static final String ACTION_WIFI_GONO = "com.drarivik.kbackup.ACTION_WIFI_GONO";
    private static final String ACTION_NOW_GONO = "com.drarivik.kbackup.ACTION_NOW_GONO";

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
    CloudServiceImpl scanListener = null;
    private EngineServiceStub backupState = null;
    private RecordListStub restoreScheduler = null;
    private BackupDataStub listener = null;
    TaskManager2 backupSource = null;
    private BackupBatchReporter batchReporter = null;
    private CloudParams configManager = CloudParams.getInstance();
    boolean isCancelled = false;
    boolean cloudOnline = false;
    private boolean cancelRequested = false;
    private boolean dbEnabled = false;
    private boolean allDone = false;
    private boolean finished = false;
    boolean cancelRequested2 = false;
    int docScanCount = 0;
    int appScanCount = 0;
    int contactScanCount = 0;
    int concurrencyLevel = 1;
    boolean isFirstScan = false;
    private IUserManager userManager = null;
    private long lastRefreshTime = 0L;
    ScanningCountStats kinfocReporter = ScanningCountStats.getInstance();
    private ThreadPoolExecutor mainPool = null;
    private List<Future<?>> futures = null;
    private ThreadPoolExecutor contactsPool = null;
    private ThreadPoolExecutor audioExecutor = null;
    private ThreadPoolExecutor docExecutor = null;
    private ThreadPoolExecutor appExecutor = null;
    private Future<?> currentFuture = null;
    SparseIntArray pendingSteps = new SparseIntArray();
    /**
     * Keyed by data type. getStage counts a type as done once its key is present, whatever the
     * value, except type 1, which needs the value 1.
     */
    SparseIntArray scanTypeFlags = new SparseIntArray();
    Handler uiHandler = null;
    Timer scanTimer = null;
    private BroadcastReceiver changeReceiver = new BackupActionReceiver(this);

    // Returns the next enabled data type whose scan result is still missing, or -3 once all are in.
    @Override
    public final int getStage() throws RemoteException {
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

        // Type 15 has no switch check: it is always waited for, so getStage never returns -3 until
        // an entry for 15 exists.
        if (scanTypeFlags.indexOfKey(15) < 0) {
            return 15;
        }
        // Setting finished first makes later calls return -3 at the top, so the counts below are
        // reported once per start5.
        finished = true;
        // The four counters are summed and reported as one "other" count. All four collaborators
        // must still be set here, because stop nulls only some of them.
        int failCount = bookmarkBackup.getBackupCount() + audioScanner.getFailCount()
                + calendarBackup.getPendingCount() + appBackup.getLocalCount();
        kinfocReporter.addOtherCount(failCount);
        kinfocReporter.report();
        return -3;
    }

    @Override
    public final int getStatus() {
        // Returns 0 with no pending steps. Otherwise offline gives 3 when logged in and 1 when
        // not, and online gives 2.
        if (pendingSteps.size() == 0) {
            return 0;
        }
        if (!cloudOnline) {
            // userManager is assigned only in start5, so this branch must not be reached before
            // start5 has run.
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
    public final void refreshIfStale() throws RemoteException {
        long now = System.currentTimeMillis();
        // lastRefreshTime is overwritten on every call, not only when a refresh is submitted, so a
        // refresh runs only after a 60 s gap between two consecutive calls. It starts at 0, so the
        // first call always refreshes. Calls at 0 s, 50 s and 100 s submit only at 0 s.
        if (now - lastRefreshTime > 60000) {
            submitTask(new RefreshTask(this));
        }
        lastRefreshTime = now;
    }

    final void reportFlags() {
        int stateB = cloudEngine.refreshDeviceData();
        // The device state is forwarded only when bit 4 is set. A failed remote call is logged and
        // dropped.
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

    private void scheduleTask(int reason, boolean delayed, boolean entryPoint) {
        try {
            // If submit throws, for example once the pool is shut down, the exception is swallowed
            // and currentFuture keeps its previous value.
            currentFuture = submitTask(new ScheduleTask(this, reason, delayed, entryPoint));
        } catch (Exception e) {
        }
    }

    private void waitForTask(boolean waitForCompletion) {
        if (currentFuture != null) {
            if (waitForCompletion) {
                // The flag is set before blocking, so the running task can see it while this
                // thread waits in get().
                cancelRequested2 = true;
            }
            try {
                if (!currentFuture.isDone()) {
                    currentFuture.get();
                }
                // currentFuture is cleared only after a successful get. If get throws, the old
                // future stays and is waited on again next time.
                currentFuture = null;
            } catch (Exception e) {
            }
        }
    }

    private Future<?> submitTask(Runnable runnable) {
        Future<?> future = mainPool.submit(runnable);
        // The futures list is shared between threads, so additions here are made under the
        // engine's lock.
        synchronized (this) {
            futures.add(future);
        }
        return future;
    }

    public final void start5(UpdateCallback updateCallback) {
        userManager = EngineServiceLocator.getInstance().getUserManager();

        scanListener = new CloudServiceImpl();
        backupState = new EngineServiceStub(context, uiHandler);
        restoreScheduler = new RecordListStub(context);
        listener = new BackupDataStub();
        backupSource = new TaskManager2(context, this);

        EngineServiceLocator management = EngineServiceLocator.getInstance();
        queryTask = management.getConfigManager();
        taskQueue = management.getTaskScheduler();
        // The task scheduler and TaskManager2 are wired to each other before any task is
        // submitted, so early callbacks reach both.
        taskQueue.setRemoteListener(backupSource);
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
        appScanner = management.getPictureDao();
        contactSyncer = management.getHistoryDao();
        appRestorer = management.getSyncService();
        deviceInfoStore = management.getShareManager();
        dataStore = management.getTicketStore();
        batchReporter = management.getBatchReporter();

        DirtyFileTracker.getInstance().init(context);

        // Resetting finished lets getStage walk the types again after a restart.
        allDone = false;
        finished = false;
        NetWorkBroadcastReceiver.addListener(this);
        IntentFilter netChangeReceiverIntFilter = new IntentFilter();
        netChangeReceiverIntFilter.addAction(ACTION_WIFI_GONO);
        netChangeReceiverIntFilter.addAction(ACTION_NOW_GONO);
        // This receiver registration is undone in stop, which also removes the network listener.
        context.registerReceiver(changeReceiver, netChangeReceiverIntFilter);
        BatteryBroadcastReceiver.addListener(this);

        SlimReceiver.setCallback(new SlimCallback(this));
        
        // StartupTask is submitted only after all listeners and receivers are in place. mainPool
        // and futures must already be set.
        Future<?> future = mainPool.submit(new StartupTask(this));
        futures.add(future);

        try {
            attachNotifier(1, new BackupNotifier(context, this, listener));
        } catch (RemoteException e1) {
            e1.printStackTrace();
        }

        KLog.info(KLogFeature.alone, "系统版本:" + android.os.Build.VERSION.RELEASE);
        KLog.info(KLogFeature.alone, "手机型号:" + android.os.Build.MODEL);
        KLog.info(KLogFeature.alone, "ROM信息:" + android.os.Build.DISPLAY);
        String versionName = ChannelUtils.getVersionName(context);
        KLog.info(KLogFeature.alone, "当前APP版本:" + versionName);

        configManager.start2(handler, context, updateCallback);

        if (BackupSettings.getInstance(context).isSdkEvent()) {
            // The flag is cleared before the task is submitted, so each set flag triggers at most
            // one SdkEventTask.
            BackupSettings.getInstance(context).clearSdkEvent();
            Future<?> genclean = mainPool.submit(new SdkEventTask(this));
            futures.add(genclean);
        }

        BmKInfoc_Calling_Actions.start(context);

        isFirstScan = true;
    }

    public final void stop() {

        isFirstScan = false;
        // Work is paused and observers and receivers are removed before the pools stop, so no new
        // change callbacks arrive while tasks drain.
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
            // Each pool is shut down and waited on in turn, with an effectively unbounded wait. An
            // interrupt is only logged, and shutdown moves on to the next pool.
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

        // These collaborators are cleared only after every pool has terminated, so no pool task
        // still running can read them as null.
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

        BmKInfoc_Calling_Actions.stop(context);
    }

    final void registerObservers() {
        // Each observer is created once and reused, so calling this again after a stop
        // re-registers the same instances.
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
        isCancelled = true;
        // These calls share one try block: a failure in one setter leaves every later observer
        // without the engine attached.
        try {
            contactsObserver.setListener(this);
            callLogObserver.setEngine(this);
            restoreConfig.setListener(this);
            contactCache.setListener(this);
            audioObserver.setEngine(this);
            callLogCache.setEngine(this);
            calendarCache.setEngine(this);
            bookmarkCache.setEngine(this);
            dictionaryObserver.setListener(this);
            fileCache.setListener(this);
            mediaVideoObserver.setEngine(this);
        } catch (Exception e) {
        }
        // Contacts, call log and SMS observers load their current state before registering, so the
        // first change notification has a baseline to compare against.
        if (contactsObserver != null) {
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
        // The two calendar-table observers are registered only as a pair. If either is null,
        // neither is registered.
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
        // The calendar observer depends on a URI that may be null. Without one it is never
        // registered.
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
        // The condition matches the one used when registering, so calendarCache is unregistered
        // only when it was registered under an active URI.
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

    public final int executeTask(boolean reason) {
        // runBackup is called with fixed arguments 1 and 0. Any exception is logged, and the
        // result stays 0.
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
        // Codes -16006 and -16005 keep this default of 8. For type 1 they also record restore
        // result 7 or 6, so combineStatus(-16005, 1) returns 8 and records 6.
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
            // The contiguous codes -22 to -19 all map to 4. Any code not listed maps to 2, and
            // only 0 maps to 0.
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
     * True when a cancel was requested or the state carries the 8 or 0x40 flag that combineStatus
     * produces. For example, 0x48 gives true and 4 gives false.
     */
    private boolean shouldDefer(int state) {
        return cancelRequested || (state & 8) == 8
                || (state & 0x40) == 0x40;
    }

}
