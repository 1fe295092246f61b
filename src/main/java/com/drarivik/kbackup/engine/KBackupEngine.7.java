package com.drarivik.kbackup.engine;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.os.Handler;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.SparseArray;
import android.util.SparseIntArray;

import com.drarivik.common.kinfoc.KFileUtil;
import com.drarivik.common.utils.DeviceUtils;
import com.drarivik.common.utils.ProcessLockUtil;
import com.drarivik.common.utils.Log.KLog;
import com.drarivik.kbackup.BmKInfoc.BackupStatsLogger;
import com.drarivik.kbackup.BmKInfoc.BackupStatsReport;
import com.drarivik.kbackup.BmKInfoc.DeleteReport;
import com.drarivik.kbackup.BmKInfoc.InfocReporter;
import com.drarivik.kbackup.BmKInfoc.LoginStatsReport;
import com.drarivik.kbackup.BmKInfoc.ReportListener;
import com.drarivik.kbackup.BmKInfoc.ReportQueue;
import com.drarivik.kbackup.BmKInfoc.ReportStats;
import com.drarivik.kbackup.BmKInfoc.RestoreReport;
import com.drarivik.kbackup.BmKInfoc.StatsReporter;
import com.drarivik.kbackup.BmKInfoc.TimingReport;
import com.drarivik.kbackup.KBackupApplication;
import com.drarivik.kbackup.aidl.IBackupEngine;
import com.drarivik.kbackup.aidl.IEngineCallback;
import com.drarivik.kbackup.aidl.IOnDataChangeCallback;
import com.drarivik.kbackup.config.AppSettings;
import com.drarivik.kbackup.data.AlarmClockManager;
import com.drarivik.kbackup.data.AppsManager;
import com.drarivik.kbackup.data.BrowserManager;
import com.drarivik.kbackup.data.CalendarManager;
import com.drarivik.kbackup.data.CallLogManager;
import com.drarivik.kbackup.data.ContactsManager;
import com.drarivik.kbackup.data.DictionaryManager;
import com.drarivik.kbackup.data.FileBackupManager;
import com.drarivik.kbackup.data.FileManager;
import com.drarivik.kbackup.data.SmsManager;
import com.drarivik.kbackup.data.VideoManager;
import com.drarivik.kbackup.define.DefineConstants;
import com.drarivik.kbackup.net.AccountStore;
import com.drarivik.kbackup.net.CloudAccount;
import com.drarivik.kbackup.net.CloudTransferEngine;
import com.drarivik.kbackup.net.CloudVersion;
import com.drarivik.kbackup.notification.BackupNotification;
import com.drarivik.kbackup.receiver.BootCompleteListener;
import com.drarivik.kbackup.receiver.ChargingStateListener;
import com.drarivik.kbackup.utils.ExecutorFactory;
import com.drarivik.kbackup.utils.StringUtils;
import com.drarivik.user.core.net.model.LoginResponse;
import com.drarivik.user.core.net.model.UserSession;
import com.drarivik.user.core.sdk.usermanager.IUserManager;
import java.util.List;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class KBackupEngine extends IBackupEngine.Stub implements BackupEngineListener, ChargingStateListener, BootCompleteListener {
    Context appContext = KBackupApplication.appContext;  // 上下文句柄
    private Handler handler = KBackupApplication.getInstance().getHandler();
    IEngineCallback engineCallback = null;  // AIDL返回句柄
    SmsManager fileScanner = null;
    ContactsManager contactStore = null;
    CallLogManager calendarStore = null;
    BrowserManager bookmarkStore = null;
    CalendarManager appDataStore = null;
    FileManager appScanner = null;
    FileBackupManager appBackup = null;
    private CloudAccount cloudAccount = null;
    CloudTransferEngine cloudEngine = null;
    private Lock pauseLock = new ReentrantLock();
    private Lock lock = new ReentrantLock();
    BackupNotificationController backupTask = null;
    private EngineCallbackHelper callbackHelper = null;
    AlarmClockManager docScanner = null;
    DictionaryManager audioScanner = null;
    private AppsManager callLogSync = null;
    VideoManager appHandler = null;
    private long lastScanTime = 0;
    private KEngineConfig engineConfig = null;
    BackupTaskQueue taskQueue = null;
    boolean backupActive2 = false;
    private boolean interrupted = false;
    private boolean paused = false;
    private boolean hasApps = false;
    private boolean allStepsDone = false;
    private boolean allActionsDone = false;
    private boolean callLogTaskPending = false;
    int docStep = 0;
    private IUserManager userManager = null;
    private BackupStatsReport actionLogger = BackupStatsReport.getInstance();
    private ReportStats errorStats = ReportStats.getInstance();
    private BackupStatsLogger eventStats = BackupStatsLogger.getInstance();
    private List<Future<?>> pendingFutures = null;
    private ThreadPoolExecutor executor = null;
    private Future<?> avatarFuture = null;
    private ThreadPoolExecutor backgroundExecutor = (ThreadPoolExecutor) ExecutorFactory.newFixedPool(3);
    private SparseArray<IOnDataChangeCallback> dataChangeCallbacks = new SparseArray<IOnDataChangeCallback>();
    private SparseIntArray callbackIds = new SparseIntArray();
    boolean backupRunning = false;
    private boolean backingUp = false;
    private boolean deleting = false;
    boolean backupActive3 = false;
    boolean aborted = false;
    private boolean roamingNow = false;
    boolean notificationShown = false;
    private boolean pendingRetry = false;
    private boolean connectionReady = false;

    // 还原操作
    private int startRestore(int lastResult, int method, boolean showProgress) {
        // Returns 512 when waiting for mobile-network confirmation, 2 when interrupted, 4 when
        // finished with nonzero flags and 1 on a clean run. The engine lock is held from the lock
        // call until each of the two returns.
        RestoreReport recovery = RestoreReport.getInstance();

        if (AppSettings.getInstance(appContext).hasRestoreMark()) {
            AppSettings.getInstance(appContext).clearRestoreMark();
            recovery.setMarkCleared(true);
        }

        // Methods 1 and 2 are full runs and only 1 is a full restore. Methods 3 and 4 are manual
        // foreground runs. Any other value sets none of the three.
        boolean isFullBackup = (method == 1) || (method == 2);
        boolean isFullRestore = (method == 1);
        boolean isManualForeground = (method == 3) || (method == 4);

        lock.lock();

        backingUp = true;
        aborted = true;
        backupActive3 = false;
        backupTask.setStopped(false);
        // Only a result of 240 is followed by an unlock, on both exit paths, so a lock this call
        // did not take is never released here.
        int doingFlag = ProcessLockUtil.lock(KBackupApplication.appContext, "backupdoing_4AC84DB293DD4737A039F4F8BE7B6B99");

        resetFlags();

        // 统计操作开始时间
        long startTime = System.currentTimeMillis();
        // The start time in milliseconds is shared as one session id so the restore, error and
        // timing reports of this run can be matched.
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
            byte mobileFlag = DeviceUtils.getNetworkType(appContext);
            if (2 == mobileFlag || 3 == mobileFlag || 4 == mobileFlag) {
                // interrupted stays set after this return, so a later pauseAll does nothing until
                // resumeAll clears it.
                interrupted = true;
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
                // 512 is 0x200, the same bit the paused path below adds to flags. This early exit
                // releases the process lock (only if it was taken) and the engine lock itself, and
                // leaves observers untouched.
                return 512;
            }
        }

        if (isFullRestore) {
            backupTask.setType(21);
            if (!notificationShown) {
                backupTask.setNotification(new BackupNotification());
            }
        }

        // Observers stay unregistered for the whole restore and are registered again only after
        // the result is shown.
        unregisterObservers();
        logContentProviders();  // 打印所有ContentProvider

        backupTask.start(totalSize, flags);
        stopScan(true);

        KLog.info(KLog.KLogFeature.restore, "================还原操作开始, type:" + lastResult
                + "controlType:" + method + "================");

        // Start and end codes use the same arguments, so the two reports bracket one run.
        reportOperation(restoreStartCode(isFullBackup, isManualForeground), isFullRestore ? 1 : 0, 1);

        completeTasks(isFullBackup, isFullRestore, isManualForeground);

        dispatchTasks(isFullBackup, isFullRestore, isManualForeground);
        // flags is replaced here. The stats[1] value only sized the notification in
        // backupTask.start.
        flags = runParallelTasks();

        scheduleScan(2676039, false, true);

        // 统计还原耗时
        actionLogger.setDuration((int) (System.currentTimeMillis() - startTime));
        actionLogger.report();
        recovery.setState(roamingNow ? (byte) 1 : (byte) 0);

        // On interruption, 0x200 marks a pause and bit 1 a stop. finishOperation is skipped when
        // bit 2 is set or a retry is pending from pauseOrResume with operation 1 or 2.
        if (interrupted) {
            recovery.setState((byte) 2);

            if (paused) {
                flags |= 0x200;
                KLog.info(KLog.KLogFeature.restore, "本次还原有暂停操作");
            } else {
                flags |= 1;
                KLog.info(KLog.KLogFeature.restore, "本次还原有停止操作");
            }

            if ((flags & 2) != 2 && !pendingRetry) {
                finishOperation();
            }
        } else {
            // The later checks overwrite the earlier ones, so bit 0x40 wins over 4, and 4 wins
            // over 2.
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
        // The interrupted path always leaves flags nonzero, so finishOperation runs at most once
        // per restore.
        if (flags == 0) {
            finishOperation();
        }

        reportOperation(restoreEndCode(isFullBackup, isManualForeground), isFullRestore ? 1 : 0, 1);

        KLog.info(KLog.KLogFeature.restore, "================还原操作完成, 返回值:" + flags + "================");
        registerObservers();
        if (240 == doingFlag) {
            ProcessLockUtil.unlock(KBackupApplication.appContext, "backupdoing_4AC84DB293DD4737A039F4F8BE7B6B99");
        }

        // 2 for interrupted, 4 for finished with any flag set, 1 for a clean run.
        int error;
        if (interrupted) {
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
    private void logContentProviders() {
        // The flag is set before the query, so providers are logged once per engine even if the
        // query throws. Exceptions are ignored.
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
        int result = 0;
        int errorCode = 1024;
        // When canStart() is true, this returns 1024 at once, without taking the lock or the
        // process lock.
        if (canStart()) {
            result |= errorCode;
            return result;
        }

        lock.lock();
        int error = 0;
        deleting = true;

        // Clears interrupted and paused and resumes every manager, so an earlier stop does not cut
        // this deletion short.
        resumeAll();

        KLog.info(KLog.KLogFeature.delete, "================删除云端数据开始, 项目id:" + type + "================");
        int state = ProcessLockUtil.lock(KBackupApplication.appContext, "backupdoing_4AC84DB293DD4737A039F4F8BE7B6B99");

        backupTask.showDeleting();

        // Only these types delete anything. Any other type gives result 0 with error still 0, so
        // DeleteReport records 1.
        switch (type) {
        case 1:
            contactStore.prepareDelete();
            error = contactStore.deleteCloudData();
            result |= toResultFlags(error, 2, 1);
            break;
        case 2:
            fileScanner.prepareDelete();
            error = fileScanner.deleteCloudData();
            result |= toResultFlags(error, 2, 2);
            break;
        case 3:
            calendarStore.prepareDelete();
            error = calendarStore.deleteCloudData();
            result |= toResultFlags(error, 2, 3);
            break;
        case 4:
            appDataStore.prepareDelete();
            error = appDataStore.deleteCloudData();
            result |= toResultFlags(error, 2, 4);
            break;
        case 7:
            audioScanner.prepareDelete();
            error = audioScanner.deleteCloudData();
            result |= toResultFlags(error, 2, 7);
            break;
        case 9:
            docScanner.prepareDelete();
            error = docScanner.deleteCloudData();
            result |= toResultFlags(error, 2, 9);
            break;
        case 10:
            bookmarkStore.prepareDelete();
            error = bookmarkStore.deleteCloudData();
            result |= toResultFlags(error, 2, 10);
            break;
        case 12:
            appScanner.prepareDelete();
            error = appScanner.deleteCloudData();
            result |= toResultFlags(error, 2, 12);
            break;
        case 14:
            appBackup.prepareDelete();
            error = appBackup.deleteCloudData();
            result |= toResultFlags(error, 2, 14);
            break;
        case 15:
            appHandler.prepareDelete();
            error = appHandler.deleteCloudData();
            result |= toResultFlags(error, 2, 15);
            break;
        default:
            result = 0;
        }

        // Runs for every type, including ones that deleted nothing.
        cloudEngine.finishDelete();

        if (interrupted) {
            result |= 1;  // 操作被中断
        }

        backupTask.showDeleteResult(result);

        if (240 == state) {
            ProcessLockUtil.unlock(KBackupApplication.appContext, "backupdoing_4AC84DB293DD4737A039F4F8BE7B6B99");
        }
        deleting = false;
        KLog.info(KLog.KLogFeature.delete, "================删除云端数据完成, 返回值:" + result + "================");

        // The engine lock is released before the report is sent.
        lock.unlock();

        // 1 when the manager returned 0, otherwise 2, with the raw error code attached.
        new DeleteReport().report(type, error == 0 ? 1 : 2, error);
        return result;
    }


    // 暂停当前操作
    public int pauseOrResume(int operation) {
        // Always sets paused. Operations 1 and 2 also set pendingRetry, which keeps startRestore
        // from calling finishOperation. Returns -1 and reports code 7 when nothing is running.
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
        // s is 0 for a running backup, 1 for a restore, 0 or 1 for an active queue that is waiting
        // or not, and -1 when idle. Only the first two states count as running.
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
        reportOperation(6, i, s);
        if (running) {
            pauseAll();
        } else {
            reportOperation(7, i, s);
            result = -1;
        }
        return result;
    }

    public int stopTask() {
        int result = -1;
        boolean running;
        // Defaults to 1, so a restore or an active queue that is not waiting reports 1.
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

        reportOperation(8, 0, s);
        if (running) {
            try {
                // The stop request is persisted only while the task manager reports itself
                // running.
                if (getTaskManager() != null && getTaskManager().isRunning()) {
                    AppSettings.getInstance(appContext).setStopRequested(true);
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            pauseAll();

            finishOperation();
            result = 0;
        } else {
            reportOperation(9, 0, s);
        }
        return result;
    }


    // 停止所有操作
    public void pauseAll() {
        // Guarded by interrupted, so repeated calls stop the managers and schedule callbacks only
        // once until resumeAll clears the flag.
        if (!interrupted) {
            eventStats.setAction((byte) 2);
            interrupted = true;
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

    private void scheduleCallbacks() {
        submitTask3(new KBackupEngine$41(this));
        postRunnable(new KBackupEngine$42(this), -1L);
    }

    // 恢复所有操作
    private void resumeAll() {
        // Clears both flags before resuming, so the next pauseAll acts again.
        interrupted = false;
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
        // The refresh runs asynchronously, and the return value is always 0.
        submitTask3(new KBackupEngine$43(this));
        return 0;
    }

    // 判断当前账号是否登陆
    @Override
    public boolean isLogined() throws RemoteException {
        // backupActive2 becomes true only after checkUserData returns 0 in onLoginSuccess, and
        // logout clears it.
        return backupActive2;
    }

    // 注销当前账号，清空相关标志
    @Override
    public void logout() throws RemoteException {
        // Does nothing while any cloud transfer task is active. The caller gets no sign of this.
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
                // The callback runs under pauseLock. Any exception is swallowed, so the unlock is
                // always reached.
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
        // A nonzero register result is returned unchanged. On 0, the result of onLoginSuccess is
        // returned instead.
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
            // Only flags 6, 1 and 2 call the user manager. Any other flag leaves loginResult at
            // -1.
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
            // This duration covers only the user-manager call. The StatsReporter duration below
            // also covers onLoginSuccess.
            la.setDuration((int) (stop - start));
            la.setResult(loginResult);
            la.report();
    
            if (loginResult == 0) {
                if (thirdPartyFlag == 6
                        || thirdPartyFlag == 1
                        || thirdPartyFlag == 2) {
                    loginResult = onLoginSuccess(s, session.getUserData());
                } else {
                    loginResult = onLoginSuccessBasic(s);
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
        // Reported on every path, including after an exception.
        stats.setResult(loginResult);
        stats.setDuration(endTime - startTime);
        stats.report();
        
        KLog.info(KLog.KLogFeature.login, "================登录操作完成, 返回值:" + loginResult + "================");
        return loginResult;

    }


    private void saveUserFace2() {
        // 获取用户头像url地址
        AccountStore store = AccountStore.getInstance(appContext);
        String face = store.getUserFaceUrl();
        KLog.debug(KLog.KLogFeature.userother, "userFace url : " + face);        
        // An empty URL removes the stored avatar file and skips the download.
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
            // A failed download clears the stored path, so no path to an old avatar is kept.
            store.setUserFacePath(null);
        }
    }

    // 注册AIDL返回句柄
    @Override
    public int registerCallback(IEngineCallback callback) throws RemoteException {
        // Only one callback is kept. A new registration replaces the previous one in each
        // component listed here.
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
        // One listener per type. Registering the same type again replaces the earlier listener.
        dataChangeCallbacks.put(type, callback);
        return 0;
    }

    // 注销数据改变监听器
    @Override
    public int unregisterDataChangeCallback(int type) throws RemoteException {
        // An unknown type is a no-op. The result is always 0.
        int index = dataChangeCallbacks.indexOfKey(type);
        if (index >= 0) {
            dataChangeCallbacks.remove(type);
        }
        return 0;
    }

    // 应用云端图片规则
    public void onLoginStateChanged() {
        boolean picbkEnable = EngineSettings.getInstance().getPictureRule().isFromCloud();
        SharedPreferences preferences = this.appContext.getSharedPreferences("kinfoc", 0);

        // The preference is written only when the rule comes from the cloud, and only as true.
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

        // The rule source is 2 for a cloud rule and 0 otherwise. The engine is handed to
        // ReportListener on every call.
        byte value = picbkEnable ? (byte)2 : 0;
        ReportQueue.getInstance().setRuleSource(value);
        ReportListener.getInstance().setEngine(this);
    }
    
    // 登陆成功回调
    private int onLoginSuccess(UserSession session, String face) {
        AccountStore accountStore = AccountStore.getInstance(appContext);

        // 保存账号登陆session
        if (session != null) {
            accountStore.saveSession(session);
        }
        // A case-insensitive change of account clears the cloud version and marks the change. A
        // null last account or an empty current account skips this.
        if (accountStore.getLastAccount() != null && !StringUtils.isEmpty(accountStore.getAccount())
                && !accountStore.getLastAccount().equalsIgnoreCase(accountStore.getAccount())) {
            new CloudVersion(appContext).clear();
            accountStore.setChangeState(1);
        }

        // All local category data and the task queue are cleared before checkUserData runs.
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
            // The avatar is fetched synchronously before backupActive2 is set, so isLogined stays
            // false during the download.
            saveUserFace2();
            allStepsDone = false;
            allActionsDone = false;
            backupActive2 = true;
            submitTask3(new KBackupEngine$44(this));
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
}
