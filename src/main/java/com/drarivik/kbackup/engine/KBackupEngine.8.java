package com.drarivik.kbackup.engine;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.os.StatFs;
import android.provider.MediaStore;
import android.support.v4.util.LongSparseArray;
import android.util.SparseArray;
import android.util.SparseIntArray;

import com.drarivik.assist.core.AssistHelper;
import com.drarivik.common.utils.BusyFlag;
import com.drarivik.common.utils.DeviceUtils;
import com.drarivik.common.utils.Log.KLog;
import com.drarivik.common.utils.NetworkUtils;
import com.drarivik.gcm.GcmRegistrar;
import com.drarivik.kbackup.BmKInfoc.BackupStatsReport;
import com.drarivik.kbackup.BmKInfoc.EventStats;
import com.drarivik.kbackup.BmKInfoc.InfocReporter;
import com.drarivik.kbackup.BmKInfoc.RestoreReport;
import com.drarivik.kbackup.BmKInfoc.StatsReporter;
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
import com.drarivik.kbackup.config.AppSettings;
import com.drarivik.kbackup.define.KPictureDef;
import com.drarivik.kbackup.manager.AppDataManager;
import com.drarivik.kbackup.manager.AudioDataManager;
import com.drarivik.kbackup.manager.BookmarkDataManager;
import com.drarivik.kbackup.manager.CalendarDataManager;
import com.drarivik.kbackup.manager.CallLogDataManager;
import com.drarivik.kbackup.manager.ContactsDataManager;
import com.drarivik.kbackup.manager.ContactsManager2;
import com.drarivik.kbackup.manager.DocumentDataManager;
import com.drarivik.kbackup.manager.ExtraDataManager;
import com.drarivik.kbackup.manager.FileBackupManager;
import com.drarivik.kbackup.manager.FileManager;
import com.drarivik.kbackup.manager.RestoreHelper;
import com.drarivik.kbackup.manager.SmsManager;
import com.drarivik.kbackup.manager.VideoManager;
import com.drarivik.kbackup.media.PictureRepository;
import com.drarivik.kbackup.net.AccountStore;
import com.drarivik.kbackup.net.CloudTransferEngine;
import com.drarivik.kbackup.net.CloudVersion;
import com.drarivik.kbackup.notification.BackupNotification;
import com.drarivik.kbackup.observer.AppObserver;
import com.drarivik.kbackup.observer.AudioObserver;
import com.drarivik.kbackup.observer.BookmarkObserver;
import com.drarivik.kbackup.observer.CallLogObserver;
import com.drarivik.kbackup.observer.ContactsObserver;
import com.drarivik.kbackup.observer.DocumentObserver;
import com.drarivik.kbackup.observer.ImageObserver;
import com.drarivik.kbackup.observer.SmsObserver;
import com.drarivik.kbackup.observer.VideoObserver;
import com.drarivik.kbackup.receiver.BootCompleteListener;
import com.drarivik.kbackup.receiver.ChargingStateListener;
import com.drarivik.kbackup.utils.StorageVolumes;
import com.drarivik.kbackup.utils.StringUtils;
import com.drarivik.user.core.net.data.UserSession;
import com.drarivik.user.core.sdk.ssologin.SSOLoginInfoItem;
import com.drarivik.user.core.sdk.usermanager.IUserManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Binder implementation of IBackupEngine that also receives engine, charging and boot events. The
 * flags below are shared state that the binder getters read.
 */
public class KBackupEngine extends IBackupEngine.Stub implements BackupEngineListener, ChargingStateListener, BootCompleteListener {
    Context appContext = KBackupApplication.context;
    private Handler handler = KBackupApplication.getInstance().getHandler();
    IEngineCallback engineCallback = null;
    SmsManager fileScanner = null;
    ContactsDataManager contactStore = null;
    private ContactsManager2 contactsManager = null;
    CalendarDataManager calendarStore = null;
    BookmarkDataManager bookmarkStore = null;
    AppDataManager appDataStore = null;
    PictureRepository pictureRepository = null;
    FileManager appScanner = null;
    FileBackupManager appBackup = null;
    private RestoreHelper restoreHelper = null;
    CloudTransferEngine cloudEngine = null;
    private Lock operationLock = new ReentrantLock();
    private Lock dataLock = new ReentrantLock();
    private ContactsObserver contactsObserver = null;
    private ImageObserver calendarObserver = null;
    private SmsObserver smsObserver = null;
    private CallLogObserver callLogObserver = null;
    private AudioObserver audioObserver = null;
    private BookmarkObserver bookmarkObserver = null;
    private VideoObserver videoObserver = null;
    private DocumentObserver documentObserver = null;
    private AppObserver appObserver = null;
    BackupTaskNotifier backupTask = null;
    private PictureStats callbackHelper = null;
    DocumentDataManager docScanner = null;
    AudioDataManager audioScanner = null;
    private CallLogDataManager callLogSync = null;
    VideoManager appHandler = null;
    private long lastActionTime = 0L;
    KUserInfoManager userInfoManager = null;
    private KEngineConfig engineConfig = null;
    private KIgonreManager ignoreManager = null;
    private KDataManager dataManager = null;
    BackupTaskQueue taskQueue = null;
    private ExtraDataManager extraDataManager = null;
    boolean loginSucceeded = false;
    private boolean cancelled = false;
    private boolean cancelledByUser = false;
    private boolean calendarSyncing = false;
    private boolean suspended = false;
    private boolean loginExpired = false;
    // Backup was stopped because the cloud space ran out
    private boolean cloudSpaceFull = false;
    boolean initialized = false;
    private boolean autoBackupPending = false;
    private boolean contactsChanged = false;
    private boolean picturesChanged = false;
    private boolean videosChanged = false;
    private IUserManager userManager = null;
    private BackupStatsReport statsReport = BackupStatsReport.getInstance();
    private EventStats eventStats = EventStats.getInstance();
    private ThreadPoolExecutor musicExecutor = null;
    private LongSparseArray<Future<?>> futureSet = null;
    private SparseArray<IOnDataChangeCallback> dataChangeCallbacks = new SparseArray<>();
    private SparseIntArray categoryStates = new SparseIntArray();
    private boolean appStatusActive = false;
    boolean backupRunning = false;
    private boolean backingUp = false;
    boolean taskCompleted = false;
    boolean taskAborted = false;
    int batteryLevel = 0;
    private boolean wifiConnected = false;
    private boolean inImageStats = false;
    private boolean roamingNow = false;
    /**
     * Only 1 and 2 are ever assigned here, by hideProgressNotification and
     * showProgressNotification. fillReport reads it for the report condition.
     */
    private int networkType = 0;
    boolean taskSettingsChanged = false;
    boolean notificationShown = false;

    /**
     * Runs after any successful login and returns the result of checkUserData, so a login can
     * still end with a non-zero code.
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
        // After a user switch, every local store and the task queue are cleared and data is marked
        // not ready. This happens before checkUserData, so nothing from the previous account is
        // kept.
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
            saveUserFace();
            loginExpired = false;
            cloudSpaceFull = false;
            loginSucceeded = true;
            // Network handling runs as a background task, so this binder call returns without
            // waiting for it.
            submitBackgroundTask(new Runnable() {
                @Override
                public void run() {
                    handleNetworkChange(NetworkUtils.isConnected(appContext),
                            NetworkUtils.getNetworkType(appContext), false);
                }
            });
            try {
                // Writes the current login state back unchanged. A RemoteException here is only
                // printed and does not change the result code.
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
    public boolean isBackupRunning() throws RemoteException {
        return backupRunning;
    }

    @Override
    public boolean isBackingUp() throws RemoteException {
        return backingUp;
    }

    /**
     * Returns -1 when no backup task exists, without touching info. getRestoreCategoryInfo and
     * getCategoryInfo follow the same rule.
     */
    @Override
    public int getBackupCategoryInfo(int category, CategoryInfo info) throws RemoteException {
        return backupTask != null ? backupTask.fillBackupInfo(category, info) : -1;
    }

    @Override
    public int getRestoreCategoryInfo(int category, CategoryInfo info) throws RemoteException {
        return backupTask != null ? backupTask.fillRestoreInfo(category, info) : -1;
    }

    /**
     * Sets networkType to 2 and clears notificationShown. hideProgressNotification sets them back
     * to 1 and true. fillReport turns networkType 1 or 2 into report condition 1 or 2, and
     * onBatteryStatusChanged reads notificationShown.
     */
    @Override
    public int showProgressNotification(int current, int total) throws RemoteException {
        roamingNow = true;
        networkType = 2;
        notificationShown = false;
        // Java evaluates this as (!suspended && isBackupRunning()) || isBackingUp(), so a restore
        // in progress shows the notification even while suspended.
        if (!suspended && isBackupRunning() || isBackingUp()) {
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
     * Categories with no case here always count as available.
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

    /**
     * Category 10 is enabled only when the device is not restricted and bookmarks are supported.
     * Categories with no case here count as enabled.
     */
    @Override
    public boolean isCategoryEnabled(int category) throws RemoteException {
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
     * The field named calendarObserver holds the image observer. It is unregistered while totals
     * and selection are computed and registered again afterwards.
     */
    @Override
    public void loadPictureStats(String folder, boolean inFolder, long[] ids) throws RemoteException {
        appScanner.beginScan();
        int flagState = BusyFlag.acquire(KBackupApplication.context, "backupdoing_4AC84DB293DD4737A039F4F8BE7B6B99");
        unregisterObserver(calendarObserver);
        long totalSize = appScanner.getTotalSize(folder, inFolder, ids);
        // The count is computed from the total size found just above, so these two calls must stay
        // in this order.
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

    /**
     * Registers only when the observer exists, and watches every URI under external images because
     * notifyForDescendants is true.
     */
    private void registerImageObserver() {
        if (calendarObserver != null) {
            appContext.getContentResolver().registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    true, calendarObserver);
        }
    }

    @Override
    public int getPictureCount() throws RemoteException {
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
        Future<?> future = musicExecutor.submit(runnable);
        synchronized (this) {
            futureSet.put(id, future);
            return future;
        }
    }

    /**
     * Submits the stop runnable, then cancels the restore future stored under the same id.
     * cancel(false) never interrupts a restore already running; it only keeps a queued one from
     * starting. An id of -1 skips the cancel.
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

    @Override
    public int restorePicture(long pictureId, int mode) throws RemoteException {
        RestoreReport restoreReport = RestoreReport.getInstance();
        if (AppSettings.getInstance(appContext).isFirstPictureRestore()) {
            AppSettings.getInstance(appContext).clearFirstPictureRestore();
            restoreReport.setFirstRestore(true);
        }
        // backingUp stays true for the whole restore. isBackingUp and showProgressNotification
        // read it.
        backingUp = true;
        KLog.info(KLog.KLogFeature.restore, "\u8fd8\u539f\u5355\u5f20\u56fe\u7247\u64cd\u4f5c\u5f00\u59cb");
        int flagState = BusyFlag.acquire(KBackupApplication.context, "backupdoing_4AC84DB293DD4737A039F4F8BE7B6B99");
        pauseBackgroundTasks();
        long startTime = System.currentTimeMillis();
        Picture picture = pictureRepository.getPicture(pictureId);
        // A picture missing from the repository is counted as size 0, so the restore still starts
        // with a total of one item.
        long size = picture == null ? 0L : picture.getSize();
        backupTask.onRestoreStart(size, 1);
        long restoreStartTime = System.currentTimeMillis();
        // inImageStats is true only while appScanner restores the picture.
        inImageStats = true;
        int result = appScanner.restorePicture(pictureId, mode);
        inImageStats = false;
        RestoreReport.getInstance().setRestoreTime((int) (System.currentTimeMillis() - restoreStartTime));
        statsReport.setTotalTime((int) (System.currentTimeMillis() - startTime));
        statsReport.report();
        // A cancel is folded into the result by setting its lowest bit, whatever appScanner
        // returned.
        if (cancelled) {
            result |= 1;
        }
        backupTask.onRestoreFinish(result);
        // The busy flag is released only when acquire returned 240. Any other return leaves the
        // flag as it was. loadPictureStats follows the same rule.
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
        return taskQueue == null ? null : taskQueue.getBinder();
    }

    public KTaskManager getTaskManager() {
        return taskQueue == null ? null : taskQueue.getTaskManager();
    }

    /**
     * The flag returned by the delete is kept in calendarSyncing, and the call always returns 0.
     */
    @Override
    public int deletePictures(String[] paths) throws RemoteException {
        calendarSyncing = appScanner.deletePictures(paths);
        return 0;
    }

    /**
     * Boxes the ids into a list. An empty array gives an empty list. The returned flag is kept in
     * calendarSyncing.
     */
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
     * Mode is 1 when opcode is 0 and 3 otherwise. A cancel overrides it: 4 if the user cancelled,
     * 2 if not. Both reporter and eventStats get the same mode.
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
            if (cancelledByUser) {
                reporter.setMode((byte) 4);
                eventStats.setMode(4);
            } else {
                reporter.setMode((byte) 2);
                eventStats.setMode(2);
            }
        }
        // Condition 3 for trigger 2 holds only while networkType is neither 1 nor 2, because the
        // next check overwrites it. For example, trigger 2 with networkType 1 reports condition 1.
        if (trigger == 2) {
            reporter.setCondition((byte) 3);
        }
        if (networkType == 1) {
            reporter.setCondition((byte) 1);
        } else if (networkType == 2) {
            reporter.setCondition((byte) 2);
        }
        // Reason codes map 0→1 (or 2 when trigger is 2), 1→4, 2→5, 3→6 and 4→3. Any other reason
        // leaves the reporter's reason unchanged.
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
        return restoreHelper.getState(category);
    }

    /**
     * The login stats are reported whatever the outcome. On success the quick-login flag is stored
     * before onLoginSuccess, and its code becomes the return value.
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
     * An error wins over a warning: 4 for errors, 2 for warnings only, 0 for neither.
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
     * A cancel wins over errors and warnings, and an error wins over a warning. For example, a
     * user cancel with errors gives 7, a non-user cancel gives 9, errors alone give 5, warnings
     * alone give 3 and a clean run gives 1.
     */
    private int getResultFlag(boolean hasWarning, boolean hasError) {
        int flag = 1;
        if (cancelled) {
            flag = cancelledByUser ? 7 : 9;
        } else if (hasError) {
            flag = 5;
        } else if (hasWarning) {
            flag = 3;
        }
        return flag;
    }

    /**
     * Does nothing when no client callback is set.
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
     * The network type is read now and logged two seconds later, so the log shows the type at the
     * moment of the change, not the type at logging time.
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
     * Returns 1 only when the task was aborted and did not complete. Every other combination gives
     * 0.
     */
    public int getTaskResult() {
        return !taskCompleted && taskAborted ? 1 : 0;
    }

    final void resetBackupState() {
        taskCompleted = false;
        taskAborted = false;
        batteryLevel = 0;
    }

    /**
     * Also turns off further notifications from the task queue.
     */
    @Override
    public void dismissResultNotification() throws RemoteException {
        BackupNotification.cancel(10);
        taskQueue.setNotifyEnabled(false);
    }

    /**
     * The previous result notification (id 10) is cancelled before the new one is shown.
     * batteryLevel and the task result are read before resetBackupState clears them, so the reset
     * must come last.
     */
    @Override
    public void showResultNotification() throws RemoteException {
        BackupNotification.cancel(10);
        BackupNotification.showTaskResult(batteryLevel, getTaskResult());
        resetBackupState();
    }

    /**
     * A null intent leaves the trigger report untouched. A missing "backupOrRestory" extra counts
     * as operation 1, and only an "autoOrUiBackup" value of 2 gives trigger 2.
     */
    private void readIntentExtras(Intent intent) {
        int uiBackup = 2;
        if (intent != null) {
            int operation = intent.getBooleanExtra("backupOrRestory", true) ? 1 : 2;
            int trigger = intent.getIntExtra("autoOrUiBackup", 0) != 2 ? 1 : uiBackup;
            TriggerReport.getInstance().setOperation((byte) operation);
            TriggerReport.getInstance().setTrigger((byte) trigger);
        }
    }

    /**
     * GCM registration is attempted only when a connection is present.
     */
    @Override
    public void onNetworkChanged(int speed) {
        boolean isNetConnected = NetworkUtils.isConnected(appContext);
        onConnectivityChanged(isNetConnected, speed);
        scheduleNetworkCheck();
        if (isNetConnected) {
            GcmRegistrar.getInstance().register(appContext);
        }
    }

    @Override
    public void onBatteryPercentChanged(int percent) {
        KLog.debug(KLog.KLogFeature.alone, "notifyBatteryPercentChange " + percent);
    }

    /**
     * Does nothing unless a video task is pending. Plugging in resumes through handleNetworkChange
     * only if the queue can resume. Unplugging while a backup runs pauses the tasks with reason 2.
     */
    @Override
    public void onBatteryStatusChanged(boolean plugged) {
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
                // The backup task is marked paused only while notificationShown is false, which is
                // the state left by showProgressNotification.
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

    /**
     * True only on API 19 or later, with more than one mounted volume, and when at least one
     * selected picture's path does not contain the primary external storage path. An empty or null
     * query gives false.
     */
    @Override
    public boolean hasPicturesOnSecondaryStorage(String folder, boolean inFolder, long[] ids) throws RemoteException {
        boolean result = false;
        if (Build.VERSION.SDK_INT >= 19) {
            ArrayList<String> paths = new StorageVolumes().getMountedPaths();
            if (paths != null && paths.size() > 1) {
                List<Picture> pictures;
                if (inFolder) {
                    pictures = pictureRepository.queryByFolder(folder, ids);
                } else {
                    pictures = pictureRepository.queryByIds(ids);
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

    /**
     * Free space is available blocks times block size. For example, 1,000 blocks of 4,096 bytes
     * give 4,096,000 bytes.
     */
    @Override
    public long getRestoreFreeSpace() throws RemoteException {
        String path = FileManager.getRestorePath();
        KLog.debug(KLog.KLogFeature.alone, "pic restore path = " + path);
        StatFs statFs = new StatFs(path);
        long blockSize = statFs.getBlockSize();
        long blockCount = statFs.getBlockCount();
        return statFs.getAvailableBlocks() * blockSize;
    }

    @Override
    public int getContactsLocalCount() throws RemoteException {
        return contactsManager.getLocalCount();
    }

    @Override
    public int getContactsCloudCount() throws RemoteException {
        return contactsManager.getCloudCount();
    }

    @Override
    public int getContactsAddedCount() throws RemoteException {
        return contactsManager.getAddedCount();
    }

    @Override
    public int getContactsDeletedCount() throws RemoteException {
        return contactsManager.getDeletedCount();
    }

    @Override
    public int getContactsModifiedCount() throws RemoteException {
        return contactsManager.getModifiedCount();
    }

    @Override
    public int getContactsDuplicateCount() throws RemoteException {
        return contactsManager.getDuplicateCount();
    }

    @Override
    public int getContactsMergedCount() throws RemoteException {
        return contactsManager.getMergedCount();
    }

    @Override
    public int getContactsInvalidCount() throws RemoteException {
        return contactsManager.getInvalidCount();
    }

    @Override
    public int getContactsConflictCount() throws RemoteException {
        return contactsManager.getConflictCount();
    }

    @Override
    public List<ContactsItem> getAddedContacts() throws RemoteException {
        return contactsManager.getAddedContacts();
    }

    @Override
    public List<ContactsItem> getDeletedContacts() throws RemoteException {
        return contactsManager.getDeletedContacts();
    }

    @Override
    public List<ContactsItem> getModifiedContacts() throws RemoteException {
        return contactsManager.getModifiedContacts();
    }
}
