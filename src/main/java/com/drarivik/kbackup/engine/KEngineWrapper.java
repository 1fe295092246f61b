/*
 * Wraps a remote backup engine behind one process-wide object that apps code calls directly. Its
 * callers first attach a Handler and bind to KBackupCoreService. Until the engine, data-manager,
 * user-info, config and task-manager proxies are filled in, the synchronous wrappers return
 * fallback values such as -1, 0, false, null or empty collections. Longer jobs are queued on a
 * ThreadPoolExecutor and their Futures kept in pendingTasks so cancelPendingTasks can stop them.
 * As the engine's IEngineCallback, it receives progress and state callbacks, turning them into
 * Handler messages, broadcasts, flag updates or calls on EngineEventDispatcher.
 */
package com.drarivik.kbackup.engine;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;

import com.drarivik.common.utils.FileUtils;
import com.drarivik.common.utils.Log.KLog;
import com.drarivik.kbackup.BmKInfoc.SmsVerifyReporter;
import com.drarivik.kbackup.KBackupApplication;
import com.drarivik.kbackup.activity.MainActivity;
import com.drarivik.kbackup.aidl.CategoryInfo;
import com.drarivik.kbackup.aidl.CloudSpaceInfo;
import com.drarivik.kbackup.aidl.CompressInfo;
import com.drarivik.kbackup.aidl.ContactsEmailItem;
import com.drarivik.kbackup.aidl.DeviceCoverInfo;
import com.drarivik.kbackup.aidl.IBackupEngine;
import com.drarivik.kbackup.aidl.IDataManager;
import com.drarivik.kbackup.aidl.IEngineCallback;
import com.drarivik.kbackup.aidl.IEngineConfig;
import com.drarivik.kbackup.aidl.IInterfaceFactory;
import com.drarivik.kbackup.aidl.ITaskManager;
import com.drarivik.kbackup.aidl.IUserInfo;
import com.drarivik.kbackup.aidl.ItemDataBase;
import com.drarivik.kbackup.aidl.Music;
import com.drarivik.kbackup.aidl.PackageRule;
import com.drarivik.kbackup.aidl.Picture;
import com.drarivik.kbackup.aidl.ResultInfo;
import com.drarivik.kbackup.aidl.TaskDetail;
import com.drarivik.kbackup.aidl.TaskHistoryItem;
import com.drarivik.kbackup.aidl.Video;
import com.drarivik.kbackup.aidl.VideoGroup;
import com.drarivik.kbackup.config.AppSettings;
import com.drarivik.kbackup.engineevent.EngineEventBase;
import com.drarivik.kbackup.net.AccountStore;
import com.drarivik.kbackup.service.KBackupCoreService;
import com.drarivik.user.core.sdk.ssologin.SSOLoginInfoItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * Extends the generated AIDL Stub, so this object is itself a Binder the engine can call back
 * into. When the engine runs in another process, these callback methods execute on binder threads
 * rather than the main thread, which is why UI-bound work is handed to Handlers or the event
 * dispatcher instead of being done inline.
 */
public class KEngineWrapper extends IEngineCallback.Stub {
    /**
     * Lazily created by getInstance; there is no reset, so the wrapper and its executor live for
     * the rest of the process.
     */
    private static KEngineWrapper instance = null;
    /**
     * Created once in the constructor with this wrapper as argument and reused for both
     * bindService and unbindService, so unbinding matches the binding.
     */
    private EngineServiceConnection engineConnection = null;
    /**
     * The three proxy fields are package-private and are only cleared in this class, by
     * clearServices; a null backupEngine is what isEngineBound and most wrappers test.
     */
    IInterfaceFactory interfaceFactory = null;
    IBinder engineBinder = null;
    IBackupEngine backupEngine = null;
    /**
     * Receives every asynchronous job submitted by the start, login, sync and user-task methods;
     * purged in cancelPendingTasks.
     */
    private ThreadPoolExecutor executor = null;
    /**
     * Futures of the queued jobs; entries are appended on each submit and pruned only by
     * cancelPendingTasks, which drops the ones that are done.
     */
    private List<Future<?>> pendingTasks = null;
    /**
     * Target of sendEmptyMessageToUi and sendToUi; replaced by applyHandler from many entry
     * points, so whichever caller set it last receives subsequent engine messages.
     */
    Handler uiHandler = null;
    /**
     * Only read by sendToSecondary, which onBytesProgress uses for type-1 progress.
     */
    private Handler secondaryHandler = null;
    /**
     * Set to true by startBackup and startTaskFlag; nothing in this class resets it, so once set
     * it stays true for the process.
     */
    boolean backupStarted = false;
    /**
     * Set by startRestore and startTaskById; scanStarted below is set by startScan and startSync;
     * neither is cleared here.
     */
    boolean restoreStarted = false;
    boolean scanStarted = false;
    /**
     * Zeroed by the start methods and overwritten by the getTaskStatus(int) and onError callbacks
     * with whatever number the engine sends.
     */
    private int progressValue = 0;
    /**
     * Zeroed when a backup, restore or task starts, updated by setProgress, and handed to the
     * engine by startBackupByMode.
     */
    private int progress = 0;
    /**
     * Like backupEngine, these proxies are null until set from outside this class and are nulled
     * again by clearServices.
     */
    IUserInfo userInfo = null;
    IEngineConfig engineConfig = null;
    IDataManager dataManager = null;
    ITaskManager taskManager = null;
    /**
     * Holds both Handlers and receives most event callbacks, so it must get the handlers through
     * applyHandler and attachSecondaryHandler to stay in step with the fields here.
     */
    private EngineEventDispatcher eventDispatcher = null;
    /**
     * Latched to true by setCancelled(true); a false callback does not clear it.
     */
    boolean remoteFlag = false;
    /**
     * Written only through setEngineFlagU.
     */
    private boolean engineFlagU = false;
    /**
     * engineFlagV and engineFlagW are maintained by updateEventFlags from engine events, cleared
     * by stopTaskAndReset, seeded by refreshStateFlags, and combined in isSyncActive.
     */
    private boolean engineFlagV = false;
    private boolean engineFlagW = false;
    /**
     * Makes refreshStateFlags seed the two flags from the task manager only on first use unless a
     * refresh is forced.
     */
    private boolean stateLoaded = false;

    /**
     * Private so getInstance is the only way to obtain the wrapper.
     */
    private KEngineWrapper() {
        this.engineConnection = new EngineServiceConnection(this);
        // The factory result is cast, so construction throws ClassCastException if it is not a
        // ThreadPoolExecutor; the concrete type is needed for purge().
        this.executor = (ThreadPoolExecutor) com.drarivik.kbackup.utils.ThreadPoolFactory.create(1);
        this.pendingTasks = new ArrayList<>();
        this.eventDispatcher = new EngineEventDispatcher();
    }

    /**
     * Synchronized on the class so two threads racing on the first call cannot create two wrappers
     * with two executors.
     */
    public static synchronized KEngineWrapper getInstance() {
        if (instance == null) {
            instance = new KEngineWrapper();
        }
        return instance;
    }

    /**
     * Walks the list backwards so removing index i does not shift entries that have not been
     * visited yet. Finished futures are dropped; unfinished ones get cancel(false), which stops
     * queued jobs from starting but lets a running job finish. A cancelled future reports isDone,
     * so it is removed on the next call. Example: [done, running, queued] leaves [running, queued]
     * with both cancelled.
     */
    public void cancelPendingTasks() {
        synchronized (this) {
            for (int index = this.pendingTasks.size() - 1; index >= 0; index--) {
                Future<?> future = this.pendingTasks.get(index);
                if (future.isDone()) {
                    this.pendingTasks.remove(index);
                } else {
                    future.cancel(false);
                }
            }
        }
        // Runs outside the lock and removes cancelled Future tasks from the executor's queue so
        // they do not wait there until their turn.
        this.executor.purge();
    }

    /**
     * Same effect as bindHandler and applyHandler: the handler replaces the current UI target for
     * all later messages.
     */
    public void attachHandler(Handler handler) {
        applyHandler(handler);
    }

    /**
     * Kept separate from the UI handler; only type-1 byte progress is copied to it, and the
     * dispatcher gets the same handler.
     */
    public void attachSecondaryHandler(Handler handler) {
        this.secondaryHandler = handler;
        this.eventDispatcher.setSecondaryHandler(this.secondaryHandler);
    }

    /**
     * Updates the field and the dispatcher together so messages sent directly from this class and
     * those sent by the dispatcher reach the same Handler.
     */
    private void applyHandler(Handler handler) {
        this.uiHandler = handler;
        this.eventDispatcher.setHandler(this.uiHandler);
    }

    public void bindHandler(Handler handler) {
        applyHandler(handler);
    }

    /**
     * Stores the handler before binding starts, so it is already in place when the connection
     * reports back.
     */
    public void bindHandlerAndConnect(Handler handler) {
        applyHandler(handler);
        bindEngineService();
    }

    public boolean isEngineBound() {
        return this.backupEngine != null;
    }

    /**
     * The flag 1 is Context.BIND_AUTO_CREATE, so the service is created if needed. The boolean
     * result and any exception are dropped; if binding fails the proxies stay null and the
     * wrappers keep returning fallbacks.
     */
    private void bindEngineService() {
        Intent intent = new Intent(KBackupApplication.appContext, KBackupCoreService.class);
        try {
            KBackupApplication.appContext.bindService(intent, this.engineConnection, 1);
        } catch (Exception e) {
        }
    }

    /**
     * Unregisters the callback while the engine proxy still exists, then unbinds, then nulls the
     * proxies; clearing first would skip the unregister because clearServices nulls backupEngine.
     */
    public void releaseEngine() {
        if (this.backupEngine != null) {
            try {
                this.backupEngine.registerCallback((IEngineCallback) null);
            } catch (RemoteException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        unbindEngineService();
        clearServices();
    }

    /**
     * unbindService throws IllegalArgumentException for a connection that is not bound; swallowing
     * it lets releaseEngine run twice or before any bind without failing.
     */
    private void unbindEngineService() {
        if (this.engineConnection != null) {
            try {
                KBackupApplication.appContext.unbindService(this.engineConnection);
            } catch (Exception e) {
            }
        }
    }

    /**
     * After this, isEngineBound is false and the wrappers fall back to their defaults; handlers,
     * executor and pending jobs are left untouched.
     */
    private void clearServices() {
        this.interfaceFactory = null;
        this.engineBinder = null;
        this.backupEngine = null;
        this.userInfo = null;
        this.engineConfig = null;
        this.dataManager = null;
        this.taskManager = null;
    }

    /**
     * Replaces the UI handler even when the engine is not bound; -1 covers both the unbound and
     * the failed-call case.
     */
    public int queryEngineStatus(Handler handler) {
        applyHandler(handler);
        if (this.backupEngine == null) {
            return -1;
        }
        int statusCode = -1;
        try {
            return this.backupEngine.getEngineStatus();
        } catch (RemoteException e) {
            e.printStackTrace();
            return statusCode;
        } catch (Exception e) {
            e.printStackTrace();
            return statusCode;
        }
    }

    /**
     * Never returns null: a null from loadAllItems, for an unbound engine, an unsupported category
     * or a failed first page, becomes an empty HashMap.
     */
    public Map<Long, ? extends ItemDataBase> getItemDataMap(int categoryType, int pageSize) {
        System.currentTimeMillis();
        Map<Long, ? extends ItemDataBase> map = loadAllItems(categoryType, pageSize);
        return map == null ? new HashMap() : map;
    }

    /**
     * Falls back to 0 rather than -1, so callers cannot tell an unbound engine from an empty data
     * set.
     */
    public int getDataCount() {
        if (this.dataManager == null) {
            return 0;
        }
        try {
            return this.dataManager.getDataCount();
        } catch (RemoteException e) {
            e.printStackTrace();
            return 0;
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Returns -1 when unbound or on failure, which the sibling getDataSizeByType and
     * getTypeItemCount also use.
     */
    public int getDataCountByType(int type) {
        if (this.dataManager == null) {
            return -1;
        }
        try {
            return this.dataManager.getDataCountByType(type);
        } catch (RemoteException e) {
            e.printStackTrace();
            return -1;
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    public int getDataSizeByType(int type) {
        if (this.dataManager == null) {
            return -1;
        }
        try {
            return this.dataManager.getDataSizeByType(type);
        } catch (RemoteException e) {
            e.printStackTrace();
            return -1;
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * The type check runs before the binding check, so passing anything other than 12 throws even
     * when no engine is connected; with type 12 it returns -1L for unbound or failing calls.
     */
    public long getPictureTotalSize(int type) {
        if (type != 12) {
            throw new IllegalStateException("type : only PICTURE is supported for now");
        }
        if (this.dataManager == null) {
            return -1L;
        }
        try {
            return this.dataManager.getPictureTotalSize();
        } catch (RemoteException e) {
            e.printStackTrace();
            return -1L;
        } catch (Exception e) {
            e.printStackTrace();
            return -1L;
        }
    }

    public int getTypeItemCount(int categoryId) {
        if (this.dataManager == null) {
            return -1;
        }
        try {
            return this.dataManager.getTypeItemCount(categoryId);
        } catch (RemoteException e) {
            e.printStackTrace();
            return -1;
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * Takes the first element of the pair and narrows it to int; getStatsPair guarantees at least
     * two elements, so the index is always valid. Narrowing keeps the low 32 bits, e.g.
     * 4294967297L becomes 1.
     */
    public int getStatCount(int statType) {
        return (int) getStatsPair(statType)[0];
    }

    /**
     * Normalizes a null or short reply to {0, 0}, so callers may read indexes 0 and 1 without
     * checks; replies with two or more elements pass through unchanged.
     */
    public long[] getStatsPair(int statType) {
        long[] stats = null;
        if (this.dataManager != null) {
            try {
                stats = this.dataManager.getStatsPair(statType);
            } catch (RemoteException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (stats == null || stats.length < 2) {
            return new long[]{0, 0};
        }
        return stats;
    }

    /**
     * Same normalization as getStatsPair, applied to the data manager's alternate statistics call.
     */
    public long[] getStatsPairAlt(int statType) {
        long[] stats = null;
        if (this.dataManager != null) {
            try {
                stats = this.dataManager.getStatsPairAlt(statType);
            } catch (RemoteException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (stats == null || stats.length < 2) {
            return new long[]{0, 0};
        }
        return stats;
    }

    /**
     * Builds the full item map page by page. Example: a category with 1200 items and pageSize 500
     * fetches offsets 0 (500 items), 500 (500), 1000 (200) and 1500 (empty), merging 1200 entries.
     * Because keys are ids, an id appearing on two pages keeps the later value. A first page with
     * fewer than 500 entries is returned as it is.
     */
    private Map<Long, ? extends ItemDataBase> loadAllItems(int categoryType, int pageSize) {
        if (this.backupEngine == null) {
            return null;
        }
        // Returns null here when the category is unsupported or the first remote call fails, which
        // getItemDataMap turns into an empty map.
        Map<Long, ? extends ItemDataBase> itemsPage = fetchItemPage(categoryType, pageSize, 0);
        if (itemsPage == null) {
            return null;
        }
        Map<Long, ? extends ItemDataBase> mergedItems = null;
        // A full first page of 500 entries is taken as a sign that more pages follow; offsets
        // advance in steps of 500 regardless of pageSize.
        if (500 <= itemsPage.size()) {
            int page = 1;
            // Each pass merges the page already in hand and then fetches the next, so the last
            // non-empty page is merged on the following pass before the empty or null page ends
            // the loop; a failure mid-way returns what was merged so far.
            do {
                mergedItems = mergeItems(categoryType, mergedItems, itemsPage);
                itemsPage = fetchItemPage(categoryType, pageSize, page * 500);
                page++;
            } while (itemsPage != null && !itemsPage.isEmpty());
        } else {
            fetchItemPage(categoryType, pageSize, 500);
            mergedItems = itemsPage;
        }
        return mergedItems;
    }

    /**
     * Routes to the data manager call for categories 1, 2, 3, 4, 7, 9, 10 and 13; other
     * categories, an unbound data manager and failed calls all yield null.
     */
    private Map<Long, ? extends ItemDataBase> fetchItemPage(int categoryType, int pageSize, int offset) {
        if (this.dataManager == null) {
            return null;
        }
        Map<Long, ? extends ItemDataBase> page = null;
        // Case 1 stores into page and breaks, while the other cases return directly; on an
        // exception every case falls through to return page, which is still null.
        switch (categoryType) {
            case 1:
                try {
                    page = this.dataManager.getItemsOfType1(offset, pageSize);
                } catch (RemoteException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 2:
                try {
                    return this.dataManager.getItemsOfType2(offset, pageSize);
                } catch (RemoteException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 3:
                try {
                    return this.dataManager.getItemsOfType3(offset, pageSize);
                } catch (RemoteException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 4:
                try {
                    return this.dataManager.getItemsOfType4(offset, pageSize);
                } catch (RemoteException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 7:
                try {
                    return this.dataManager.getItemsOfType7(offset, pageSize);
                } catch (RemoteException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 9:
                try {
                    return this.dataManager.getItemsOfType9(offset, pageSize);
                } catch (RemoteException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 10:
                try {
                    return this.dataManager.getItemsOfType10(offset, pageSize);
                } catch (RemoteException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 13:
                try {
                    return this.dataManager.getItemsOfType13(offset, pageSize);
                } catch (RemoteException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
        return page;
    }

    /**
     * Creates the accumulator lazily as a fresh HashMap for the supported categories and copies
     * the page into it, so the maps returned by the data manager are not modified. For other
     * categories the page is dropped and map returned unchanged.
     */
    private Map<Long, ? extends ItemDataBase> mergeItems(int categoryType, Map<Long, ? extends ItemDataBase> map, Map<Long, ? extends ItemDataBase> page) {
        switch (categoryType) {
            case 1:
                if (map == null) {
                    map = new HashMap<>();
                }
                break;
            case 2:
                if (map == null) {
                    map = new HashMap<>();
                }
                break;
            case 3:
                if (map == null) {
                    map = new HashMap<>();
                }
                break;
            case 4:
                if (map == null) {
                    map = new HashMap<>();
                }
                break;
            case 7:
                if (map == null) {
                    map = new HashMap<>();
                }
                break;
            case 9:
            case 10:
                if (map == null) {
                    map = new HashMap<>();
                }
                break;
            case 13:
                if (map == null) {
                    map = new HashMap<>();
                }
                break;
            default:
                return map;
        }
        ((Map) map).putAll(page);
        return map;
    }

    /**
     * Resets both progress counters, marks a backup as started and points UI messages at the main
     * activity's handler before queueing the job. The 0 returned only means the job was queued,
     * not that the backup ran or succeeded.
     */
    public int startBackup(boolean sync) {
        this.progressValue = 0;
        this.progress = 0;
        this.backupStarted = true;
        applyHandler(MainActivity.getMainHandler());
        // The job receives this wrapper and the sync flag; its Future is tracked so
        // cancelPendingTasks can cancel it.
        Future<?> future = this.executor.submit(new KEngineWrapper$1(this, sync));
        this.pendingTasks.add(future);
        return 0;
    }

    /**
     * The no-argument overload asks the task manager; the one-argument getTaskStatus further down
     * is the engine callback and only records its argument.
     */
    public int getTaskStatus() {
        if (this.taskManager == null) {
            KLog.debug(KLog.KLogFeature.alone, "mTaskManager is null");
            return -1;
        }
        try {
            return this.taskManager.getTaskStatus();
        } catch (RemoteException e) {
            e.printStackTrace();
            return -1;
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * Mirrors startBackup but sets restoreStarted; it too reports 0 as soon as the job is queued.
     */
    public int startRestore(boolean sync) {
        this.progressValue = 0;
        this.progress = 0;
        this.restoreStarted = true;
        applyHandler(MainActivity.getMainHandler());
        Future<?> future = this.executor.submit(new KEngineWrapper$10(this, sync));
        this.pendingTasks.add(future);
        return 0;
    }

    /**
     * Unlike startRestore it routes messages to the caller's handler, yet it also marks
     * restoreStarted and resets progress.
     */
    public int startTaskById(Handler handler, long taskId, int emitType) {
        this.progressValue = 0;
        this.progress = 0;
        this.restoreStarted = true;
        applyHandler(handler);
        Future<?> future = this.executor.submit(new KEngineWrapper$11(this, taskId, emitType));
        this.pendingTasks.add(future);
        return 0;
    }

    /**
     * Returns the engine's own result; -1 for an unbound engine or a failed call.
     */
    public int deleteItems(long[] itemIds) {
        if (this.backupEngine == null) {
            return -1;
        }
        try {
            return this.backupEngine.deleteItems(itemIds);
        } catch (RemoteException e) {
            e.printStackTrace();
            return -1;
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * Marks scanStarted and swaps the UI handler before queueing, so scan messages reach the given
     * handler.
     */
    public int startScan(Handler handler, int statType) {
        this.scanStarted = true;
        applyHandler(handler);
        Future<?> future = this.executor.submit(new KEngineWrapper$12(this, statType));
        this.pendingTasks.add(future);
        return 0;
    }

    /**
     * Swaps the handler first, then reports 0 once the remote call returns without throwing and -1
     * otherwise.
     */
    public int removeTask(Handler handler, long taskId) {
        applyHandler(handler);
        if (this.backupEngine == null) {
            return -1;
        }
        try {
            this.backupEngine.removeTask(taskId);
            return 0;
        } catch (RemoteException e) {
            e.printStackTrace();
            return -1;
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * Fire-and-forget: no result is reported and failures are only logged.
     */
    public void cancelTask(Handler handler, long taskId) {
        if (this.backupEngine != null) {
            try {
                this.backupEngine.cancelTask(taskId);
            } catch (RemoteException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Shares scanStarted with startScan, so that flag does not distinguish a scan from a sync.
     */
    public int startSync(Handler handler, int taskType) {
        this.scanStarted = true;
        applyHandler(handler);
        Future<?> future = this.executor.submit(new KEngineWrapper$13(this, taskType));
        this.pendingTasks.add(future);
        return 0;
    }

    /**
     * Answered by the event dispatcher, not by the engine config proxy.
     */
    public int getConfigFlagOrNegative(int val) {
        return this.eventDispatcher.getConfigFlagOrNegative(val);
    }

    /**
     * Local value only; startBackupByMode later sends it to the engine.
     */
    public void setProgress(int progress) {
        this.progress = progress;
    }

    public int getProgress() {
        return this.progress;
    }

    /**
     * Category state lives in the event dispatcher; this wrapper only forwards.
     */
    public void setCategoryInfo(int tag, CategoryInfo info) {
        this.eventDispatcher.setCategoryInfo(tag, info);
    }

    public int getCategoryState(int tag) {
        return this.eventDispatcher.getCategoryState(tag);
    }

    /**
     * False both when the engine is unbound and when the remote call fails.
     */
    public boolean isBackupRunning() {
        if (this.backupEngine == null) {
            return false;
        }
        try {
            return this.backupEngine.isBackupRunning();
        } catch (RemoteException e) {
            e.printStackTrace();
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Queues a LoginRunnable carrying the credentials and mode and returns 0 at once; the login
     * outcome comes from the queued job, not this return value.
     */
    public int startAsyncHandler(String user, String pwd, String sms, String dev, int mode, Handler handler) {
        applyHandler(handler);
        LoginRunnable loginRunable = new LoginRunnable(this, user, pwd, sms, dev, mode);
        Future<?> future = this.executor.submit(loginRunable);
        KLog.debug(KLog.KLogFeature.login, "after submit loginRunable");
        this.pendingTasks.add(future);
        return 0;
    }

    /**
     * Leaves the UI handler unchanged; setPausedWithReason also calls this when an avatar upload
     * is pending.
     */
    public int startAutoBackup() {
        Future<?> future = this.executor.submit(new KEngineWrapper$14(this));
        this.pendingTasks.add(future);
        return 0;
    }

    /**
     * The network session is cleared even when no engine is bound; the result is 0 in every
     * branch.
     */
    public int resetEngine() {
        com.drarivik.kbackup.net.NetSession.clear();
        if (this.backupEngine == null) {
            return 0;
        }
        try {
            this.backupEngine.resetEngine();
            return 0;
        } catch (RemoteException e) {
            e.printStackTrace();
            return 0;
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Yields "" for an unbound engine or a failed call, so an empty name does not prove the user
     * has none.
     */
    public String getUserName() {
        String userName;
        if (this.userInfo == null) {
            return "";
        }
        try {
            userName = this.userInfo.getUserName();
        } catch (RemoteException e) {
            e.printStackTrace();
            userName = "";
        } catch (Exception e) {
            e.printStackTrace();
            userName = "";
        }
        return userName;
    }

    /**
     * Queues registration and returns 0 immediately, like startAsyncHandler for login.
     */
    public int registerAsync(String user, String pwd, String sms, Handler handler) {
        applyHandler(handler);
        RegisterRunnable registRunable = new RegisterRunnable(this, user, pwd, sms);
        Future<?> future = this.executor.submit(registRunable);
        KLog.debug(KLog.KLogFeature.regist, "after submit registRunable");
        this.pendingTasks.add(future);
        return 0;
    }

    /**
     * Swaps the handler and queues a job carrying the user name; there is no return value to
     * check.
     */
    public void submitTask(String userName, Handler handler) {
        applyHandler(handler);
        Future<?> future = this.executor.submit(new KEngineWrapper$15(this, userName));
        this.pendingTasks.add(future);
    }

    /**
     * Setter pattern shared by the config methods below: 0 once the remote call returns, -1 when
     * the config proxy is null or the call throws.
     */
    public int setConfigFlag(int val) {
        if (this.engineConfig == null) {
            return -1;
        }
        try {
            this.engineConfig.setConfigFlag(val);
            return 0;
        } catch (RemoteException e) {
            e.printStackTrace();
            return -1;
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * Getter pattern shared by the config getters: the stored value, or -1 when unbound or
     * failing, which cannot be told apart from a stored -1.
     */
    public int getConfigFlag() {
        if (this.engineConfig == null) {
            return -1;
        }
        try {
            return this.engineConfig.getConfigFlag();
        } catch (RemoteException e) {
            e.printStackTrace();
            return -1;
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * Same setter contract as setConfigFlag; paired with getConfigOption.
     */
    public int setConfigOption(int val) {
        if (this.engineConfig == null) {
            return -1;
        }
        try {
            this.engineConfig.setConfigOption(val);
            return 0;
        } catch (RemoteException e) {
            e.printStackTrace();
            return -1;
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    public int getConfigOption() {
        if (this.engineConfig == null) {
            return -1;
        }
        try {
            return this.engineConfig.getConfigOption();
        } catch (RemoteException e) {
            e.printStackTrace();
            return -1;
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * Paired with getConfigNumber; 0 means only that the remote call did not throw.
     */
    public int setConfigNumber(int val) {
        if (this.engineConfig == null) {
            return -1;
        }
        try {
            this.engineConfig.setConfigNumber(val);
            return 0;
        } catch (RemoteException e) {
            e.printStackTrace();
            return -1;
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    public int getConfigNumber() {
        if (this.engineConfig == null) {
            return -1;
        }
        try {
            return this.engineConfig.getConfigNumber();
        } catch (RemoteException e) {
            e.printStackTrace();
            return -1;
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * Paired with getBufferSize; no range check is made here, the value is passed as given.
     */
    public int setBufferSize(int val) {
        if (this.engineConfig == null) {
            return -1;
        }
        try {
            this.engineConfig.setBufferSize(val);
            return 0;
        } catch (RemoteException e) {
            e.printStackTrace();
            return -1;
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * Paired with getTimeout; values are forwarded without validation.
     */
    public int setTimeout(int val) {
        if (this.engineConfig == null) {
            return -1;
        }
        try {
            this.engineConfig.setTimeout(val);
            return 0;
        } catch (RemoteException e) {
            e.printStackTrace();
            return -1;
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * Paired with getMaxFileSize.
     */
    public int setMaxFileSize(int val) {
        if (this.engineConfig == null) {
            return -1;
        }
        try {
            this.engineConfig.setMaxFileSize(val);
            return 0;
        } catch (RemoteException e) {
            e.printStackTrace();
            return -1;
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * Paired with getCompressLevel.
     */
    public int setCompressLevel(int val) {
        if (this.engineConfig == null) {
            return -1;
        }
        try {
            this.engineConfig.setCompressLevel(val);
            return 0;
        } catch (RemoteException e) {
            e.printStackTrace();
            return -1;
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * Paired with getNetworkType.
     */
    public int setNetworkType(int val) {
        if (this.engineConfig == null) {
            return -1;
        }
        try {
            this.engineConfig.setNetworkType(val);
            return 0;
        } catch (RemoteException e) {
            e.printStackTrace();
            return -1;
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * Paired with getSyncInterval.
     */
    public int setSyncInterval(int val) {
        if (this.engineConfig == null) {
            return -1;
        }
        try {
            this.engineConfig.setSyncInterval(val);
            return 0;
        } catch (RemoteException e) {
            e.printStackTrace();
            return -1;
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * Forwards to the config's setRetention, so getRetention reads back what this sets.
     */
    public int setConfigJ(int val) {
        if (this.engineConfig == null) {
            return -1;
        }
        try {
            this.engineConfig.setRetention(val);
            return 0;
        } catch (RemoteException e) {
            e.printStackTrace();
            return -1;
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * Paired with getChunkSize.
     */
    public int setChunkSize(int val) {
        if (this.engineConfig == null) {
            return -1;
        }
        try {
            this.engineConfig.setChunkSize(val);
            return 0;
        } catch (RemoteException e) {
            e.printStackTrace();
            return -1;
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    public int getRetention() {
        if (this.engineConfig == null) {
            return -1;
        }
        try {
            return this.engineConfig.getRetention();
        } catch (RemoteException e) {
            e.printStackTrace();
            return -1;
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    public int getChunkSize() {
        if (this.engineConfig == null) {
            return -1;
        }
        try {
            return this.engineConfig.getChunkSize();
        } catch (RemoteException e) {
            e.printStackTrace();
            return -1;
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    public int getBufferSize() {
        if (this.engineConfig == null) {
            return -1;
        }
        try {
            return this.engineConfig.getBufferSize();
        } catch (RemoteException e) {
            e.printStackTrace();
            return -1;
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    public int getTimeout() {
        if (this.engineConfig == null) {
            return -1;
        }
        try {
            return this.engineConfig.getTimeout();
        } catch (RemoteException e) {
            e.printStackTrace();
            return -1;
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    public int getMaxFileSize() {
        if (this.engineConfig == null) {
            return -1;
        }
        try {
            return this.engineConfig.getMaxFileSize();
        } catch (RemoteException e) {
            e.printStackTrace();
            return -1;
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    public int getCompressLevel() {
        if (this.engineConfig == null) {
            return -1;
        }
        try {
            return this.engineConfig.getCompressLevel();
        } catch (RemoteException e) {
            e.printStackTrace();
            return -1;
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    public int getNetworkType() {
        if (this.engineConfig == null) {
            return -1;
        }
        try {
            return this.engineConfig.getNetworkType();
        } catch (RemoteException e) {
            e.printStackTrace();
            return -1;
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    public int getSyncInterval() {
        if (this.engineConfig == null) {
            return -1;
        }
        try {
            return this.engineConfig.getSyncInterval();
        } catch (RemoteException e) {
            e.printStackTrace();
            return -1;
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * Generic keyed setter: 0 when the call returns, -1 when unbound or failing.
     */
    public int setConfigValue(int key, int value) {
        int result = -1;
        if (this.engineConfig != null) {
            try {
                this.engineConfig.setConfigValue(key, value);
                result = 0;
            } catch (RemoteException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Silently does nothing when the user-info proxy is null; failures are only logged.
     */
    public void updateUserInfo(String email, String mobile, String pwd, String ssotoken) {
        if (this.userInfo != null) {
            try {
                this.userInfo.updateUserInfo(email, mobile, pwd, ssotoken);
            } catch (RemoteException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override // com.drarivik.kbackup.aidl.IEngineCallback
    public int getTaskStatus(int categoryType) throws RemoteException {
        this.progressValue = categoryType;
        return 0;
    }

    @Override // com.drarivik.kbackup.aidl.IEngineCallback
    public void onStart() throws RemoteException {
        sendEmptyMessageToUi(7001);
    }

    /**
     * Null check sits inside the try, so an unbound engine just does nothing.
     */
    public void resetBackupEngine() {
        try {
            if (this.backupEngine != null) {
                this.backupEngine.resetBackup();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override // com.drarivik.kbackup.aidl.IEngineCallback
    public void onStateChanged(int categoryType) throws RemoteException {
        Intent intent = new Intent();
        intent.setAction("action_name_device_photo_change");
        KBackupApplication.getContext().sendBroadcast(intent);
    }

    @Override // com.drarivik.kbackup.aidl.IEngineCallback
    public int handleResult(int resultType, ResultInfo info) throws RemoteException {
        return 0;
    }

    @Override // com.drarivik.kbackup.aidl.IEngineCallback
    public int retryResult(int resultType, ResultInfo info) throws RemoteException {
        return 0;
    }

    @Override // com.drarivik.kbackup.aidl.IEngineCallback
    public int finishResult(int resultType, ResultInfo info) throws RemoteException {
        return 0;
    }

    @Override // com.drarivik.kbackup.aidl.IEngineCallback
    public int getResultCode(String resultKey) throws RemoteException {
        return 0;
    }

    @Override // com.drarivik.kbackup.aidl.IEngineCallback
    public int getStatus() throws RemoteException {
        return 0;
    }

    @Override // com.drarivik.kbackup.aidl.IEngineCallback
    public int getErrorCode() throws RemoteException {
        return 0;
    }

    /**
     * Returns false when no UI handler is attached; otherwise the Handler's own result, which is
     * false when its looper is quitting.
     */
    final boolean sendEmptyMessageToUi(int message) {
        synchronized (this) {
            if (this.uiHandler == null) {
                return false;
            }
            return this.uiHandler.sendEmptyMessage(message);
        }
    }

    /**
     * Used for messages that carry a Bundle; same null handling as sendEmptyMessageToUi.
     */
    private boolean sendToUi(Message message) {
        synchronized (this) {
            if (this.uiHandler == null) {
                return false;
            }
            return this.uiHandler.sendMessage(message);
        }
    }

    /**
     * False when no secondary handler has been attached.
     */
    private boolean sendToSecondary(Message message) {
        synchronized (this) {
            if (this.secondaryHandler == null) {
                return false;
            }
            return this.secondaryHandler.sendMessage(message);
        }
    }

    @Override // com.drarivik.kbackup.aidl.IEngineCallback
    public void onError(int error) throws RemoteException {
        this.progressValue = error;
    }

    /**
     * Falls back to 0 for an unbound engine or a failed call.
     */
    public int getCountT() {
        int count = 0;
        try {
            if (this.backupEngine != null) {
                count = this.backupEngine.getTotalCount();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return count;
    }

    public int getStatusB() {
        int status = 0;
        try {
            if (this.backupEngine != null) {
                status = this.backupEngine.getStatus();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return status;
    }

    @Override // com.drarivik.kbackup.aidl.IEngineCallback
    public void onEngineEvent(EngineEventBase event) throws RemoteException {
        updateEventFlags(event);
        this.eventDispatcher.onEngineEvent(event);
    }

    @Override // com.drarivik.kbackup.aidl.IEngineCallback
    public void postEngineEvent(EngineEventBase event) throws RemoteException {
        updateEventFlags(event);
        this.eventDispatcher.postEngineEvent(event);
    }

    /**
     * Keeps engineFlagV and engineFlagW in step with engine events. State 1 sets V, and also W
     * when the category is 15. State 2 clears both unless the category is 15 and the task manager
     * still reports a nonzero count. States 1001 and 1002 clear both; other states and null events
     * leave the flags unchanged.
     */
    private void updateEventFlags(EngineEventBase event) {
        if (event == null) {
            return;
        }
        switch (event.getState()) {
            case 1:
                this.engineFlagV = true;
                if (event.getCategoryType() == 15) {
                    this.engineFlagW = true;
                }
                break;
            case 2:
                // Example: a state-2 event for category 15 with getTaskFlag() returning 3 keeps
                // the flags; with 0, or an unbound task manager which also yields 0, both are
                // cleared. This performs a remote call inside the callback.
                if (event.getCategoryType() != 15 || getTaskFlag() == 0) {
                    this.engineFlagW = false;
                    this.engineFlagV = false;
                    break;
                }
                break;
            case 1001:
            case 1002:
                this.engineFlagV = false;
                this.engineFlagW = false;
                break;
        }
    }

    @Override // com.drarivik.kbackup.aidl.IEngineCallback
    public void dispatchEngineEvent(EngineEventBase event) throws RemoteException {
        this.eventDispatcher.dispatchEngineEvent(event);
    }

    /**
     * Returns a fresh empty list when unbound or failing; otherwise the remote list is passed
     * through unchanged.
     */
    public List<PackageRule> getPackageRules() {
        if (this.dataManager == null) {
            return new ArrayList();
        }
        try {
            return this.dataManager.getPackageRules();
        } catch (RemoteException e) {
            e.printStackTrace();
            return new ArrayList();
        } catch (Exception e) {
            e.printStackTrace();
            return new ArrayList();
        }
    }

    public List<PackageRule> getPackageRulesAlt() {
        if (this.dataManager == null) {
            return new ArrayList();
        }
        try {
            return this.dataManager.getPackageRulesAlt();
        } catch (RemoteException e) {
            e.printStackTrace();
            return new ArrayList();
        } catch (Exception e) {
            e.printStackTrace();
            return new ArrayList();
        }
    }

    /**
     * Keeps the order of the alternate rule list and does not remove duplicate package names.
     */
    public List<String> getPackageNames() {
        List<String> packageNames = new ArrayList<>();
        Iterator<PackageRule> iterator = getPackageRulesAlt().iterator();
        while (iterator.hasNext()) {
            packageNames.add(iterator.next().getPackageName());
        }
        return packageNames;
    }

    /**
     * Example: first "Ann" and last "ann lee" give "ann lee" because the comparison ignores case;
     * first "Ann" and last "Lee" give "Ann Lee". Returns "" when unbound or when a remote call
     * throws.
     */
    public String getUserDisplayName() {
        String displayName = "";
        if (this.userInfo == null) {
            return displayName;
        }
        try {
            String firstName = this.userInfo.getFirstName();
            String lastName = this.userInfo.getLastName();
            // avoid repeating the first part when the second already starts with it
            displayName = firstName != null && lastName != null && lastName.toLowerCase().startsWith(firstName.toLowerCase())
                    ? lastName : firstName + " " + lastName;
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return displayName;
    }

    /**
     * Never returns null; an unbound manager, a failure or a null reply all become an empty list.
     */
    public List<Picture> getPictureList(boolean backup, boolean hidden, String bucketName, int offset, int limit) {
        List<Picture> list = null;
        if (this.dataManager != null) {
            try {
                list = this.dataManager.getPictureList(backup, hidden, bucketName, offset, limit);
            } catch (RemoteException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return list == null ? new ArrayList<>() : list;
    }

    /**
     * false covers an unbound manager and a failed call as well as a false reply.
     */
    public boolean syncItemsFlagged(boolean backup, long[] itemIds, boolean hidden) {
        boolean synced = false;
        if (this.dataManager != null) {
            try {
                synced = this.dataManager.syncItemsFlagged(backup, itemIds, hidden);
            } catch (RemoteException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return synced;
    }

    /**
     * true means only that the remote call returned; the two flags are forwarded unchanged.
     */
    public boolean syncPaths(String[] paths, boolean flagA, boolean flagB) {
        boolean synced = false;
        if (this.dataManager != null) {
            try {
                this.dataManager.syncPaths(paths, flagA, flagB);
                synced = true;
            } catch (RemoteException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return synced;
    }

    /**
     * Passes the engine's result back; -1 for an unbound engine or a failed call.
     */
    public int setPictureFlag(Picture picture, int state) {
        if (this.backupEngine == null) {
            return -1;
        }
        try {
            return this.backupEngine.setPictureFlag(picture, state);
        } catch (RemoteException e) {
            e.printStackTrace();
            return -1;
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    public int addVideo(Video video) {
        if (this.backupEngine == null) {
            return -1;
        }
        try {
            return this.backupEngine.addVideo(video);
        } catch (RemoteException e) {
            e.printStackTrace();
            return -1;
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * Starts with a two-element zero array, which is kept when unbound or the call throws;
     * otherwise the remote array is returned as received.
     */
    public long[] getLongsFromPath(String path, int mode) {
        long[] dataSize = new long[2];
        if (this.dataManager != null) {
            try {
                dataSize = this.dataManager.getLongsFromPath(path, mode);
            } catch (RemoteException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return dataSize;
    }

    /**
     * Same fallback as getLongsFromPath, for several paths at once.
     */
    public long[] getLongsFromPaths(String[] paths, int mode) {
        long[] dataSize = new long[2];
        if (this.dataManager != null) {
            try {
                dataSize = this.dataManager.getLongsFromPaths(paths, mode);
            } catch (RemoteException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return dataSize;
    }

    /**
     * Starts from an empty list but, unlike getPicturesByPathRange, returns the remote reply
     * without replacing a null.
     */
    public List<Picture> getPicturesByPath(String path, int offset, int limit) {
        List<Picture> list = new ArrayList<>();
        if (this.dataManager != null) {
            try {
                list = this.dataManager.getPicturesByPath(path, offset, limit);
            } catch (RemoteException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return list;
    }

    /**
     * Null replies are replaced with an empty list.
     */
    public List<Picture> getPicturesByPathRange(String path, int offset, int limit, int mode) {
        List<Picture> list = null;
        if (this.dataManager != null) {
            try {
                list = this.dataManager.getPicturesByPathRange(path, offset, limit, mode);
            } catch (RemoteException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return list == null ? new ArrayList<>() : list;
    }

    /**
     * Same {0, 0} fallback as the path-based variants.
     */
    public long[] getLongsFromName(String filename) {
        long[] dataSize = new long[2];
        if (this.dataManager != null) {
            try {
                dataSize = this.dataManager.getLongsFromName(filename);
            } catch (RemoteException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return dataSize;
    }

    /**
     * Calls the user-info getCloudSpace with the given object and returns its int; -1 when unbound
     * or failing.
     */
    public int setCloudSpace(CloudSpaceInfo cloudSpace) {
        int value = -1;
        if (this.userInfo != null) {
            try {
                return this.userInfo.getCloudSpace(cloudSpace);
            } catch (RemoteException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return value;
    }

    /**
     * The three cloud-usage getters share the -1 fallback for an unbound or failing user-info
     * proxy.
     */
    public int getCloudUsedA() {
        int cloudUsed = -1;
        if (this.userInfo != null) {
            try {
                cloudUsed = this.userInfo.getCloudUsedA();
            } catch (RemoteException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return cloudUsed;
    }

    public int getCloudUsedB() {
        int cloudUsed = -1;
        if (this.userInfo != null) {
            try {
                cloudUsed = this.userInfo.getCloudUsedB();
            } catch (RemoteException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return cloudUsed;
    }

    public int getCloudUsedC() {
        int cloudUsed = -1;
        if (this.userInfo != null) {
            try {
                cloudUsed = this.userInfo.getCloudUsedC();
            } catch (RemoteException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return cloudUsed;
    }

    /**
     * The A, B and C variants ask the engine about backup, restore and sync activity respectively;
     * false when unbound or failing.
     */
    public boolean isBackupActiveA() {
        boolean activeA = false;
        if (this.backupEngine != null) {
            try {
                activeA = this.backupEngine.isBackupActive();
            } catch (RemoteException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return activeA;
    }

    public boolean isBackupActiveB() {
        boolean activeB = false;
        if (this.backupEngine != null) {
            try {
                activeB = this.backupEngine.isRestoreActive();
            } catch (RemoteException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return activeB;
    }

    public boolean isBackupActiveC() {
        boolean activeC = false;
        if (this.backupEngine != null) {
            try {
                activeC = this.backupEngine.isSyncActive();
            } catch (RemoteException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return activeC;
    }

    /**
     * Returns the engine's int, or -1 when unbound or failing.
     */
    public int getCategoryConfigB(int configType, CategoryInfo categoryInfo) {
        int categoryConfig = -1;
        if (this.backupEngine != null) {
            try {
                categoryConfig = this.backupEngine.getCategoryConfig(configType, categoryInfo);
            } catch (RemoteException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return categoryConfig;
    }

    public int setCategoryInfoC(int configType, CategoryInfo categoryInfo) {
        int result = -1;
        if (this.backupEngine != null) {
            try {
                result = this.backupEngine.setCategoryInfo(configType, categoryInfo);
            } catch (RemoteException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Counting helpers below share the -1 fallback for an unbound or failing data manager.
     */
    public int countByPaths(String[] pathsA, String[] pathsB, int count) {
        int result = -1;
        if (this.dataManager != null) {
            try {
                result = this.dataManager.countByPaths(pathsA, pathsB, count);
            } catch (RemoteException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    public int countByPathsAlt(String[] pathsA, String[] pathsB, int count) {
        int result = -1;
        if (this.dataManager != null) {
            try {
                result = this.dataManager.countByPathsAlt(pathsA, pathsB, count);
            } catch (RemoteException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    public int countByPath(String[] paths, int count) {
        int result = -1;
        if (this.dataManager != null) {
            try {
                result = this.dataManager.countByPath(paths, count);
            } catch (RemoteException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Unlike the counting helpers above, the fallback here is 0.
     */
    public int getRangeCount(int emitType, int state) {
        int count = 0;
        try {
            if (this.dataManager != null) {
                count = this.dataManager.getRangeCount(emitType, state);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return count;
    }

    /**
     * The user-account helpers below all swap the UI handler before queueing their job and return
     * nothing, so outcomes can only arrive through the handler or the job itself.
     */
    public void submitUserTask(Handler handler) {
        applyHandler(handler);
        Future<?> future = this.executor.submit(new UserTaskRunnable(this));
        this.pendingTasks.add(future);
    }

    public void loginTask(SSOLoginInfoItem loginItem, Handler handler) {
        applyHandler(handler);
        Future<?> future = this.executor.submit(new SsoLoginRunnable(this, loginItem));
        this.pendingTasks.add(future);
    }

    public void fetchUserData(String id, Handler handler) {
        applyHandler(handler);
        Future<?> future = this.executor.submit(new FetchUserDataRunnable(this, id));
        this.pendingTasks.add(future);
    }

    public void bindSmsTask(String id, String phone, String code, Handler handler) {
        applyHandler(handler);
        Future<?> future = this.executor.submit(new BindSmsRunnable(this, id, phone, code));
        this.pendingTasks.add(future);
    }

    public void fetchSmsCode(String phone, Handler handler) {
        applyHandler(handler);
        Future<?> future = this.executor.submit(new FetchSmsCodeRunnable(this, phone));
        this.pendingTasks.add(future);
    }

    public void scheduleRefresh(Handler handler) {
        applyHandler(handler);
        Future<?> future = this.executor.submit(new RefreshRunnable(this));
        this.pendingTasks.add(future);
    }

    /**
     * Sends the locally stored progress value along with the mode.
     */
    public int startBackupByMode(int emitTypeTasks) {
        if (this.backupEngine == null) {
            return -1;
        }
        try {
            int currentProgress = getProgress();
            return this.backupEngine.startBackupByMode(emitTypeTasks, currentProgress);
        } catch (RemoteException e) {
            e.printStackTrace();
            return -1;
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * -1 for unbound or failing; isLoggedInState and isRegisteredState use the sibling getters
     * with the same fallback.
     */
    public int getStateP() {
        if (this.backupEngine == null) {
            return -1;
        }
        try {
            return this.backupEngine.getState();
        } catch (RemoteException e) {
            e.printStackTrace();
            return -1;
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    public void setPathFlag(boolean keepPaths, String label) {
        if (this.dataManager != null) {
            try {
                this.dataManager.setPathFlag(keepPaths, label);
            } catch (RemoteException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void clearPathFlag(boolean updateTs, String info) {
        if (this.dataManager != null) {
            try {
                this.dataManager.clearPathFlag(updateTs, info);
            } catch (RemoteException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public List<String> getNamesA(int emitData) {
        List<String> names = null;
        if (this.dataManager != null) {
            try {
                names = this.dataManager.getNamesA(emitData);
            } catch (RemoteException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return names;
    }

    public List<String> getNamesB(int type) {
        List<String> list = null;
        if (this.dataManager != null) {
            try {
                list = this.dataManager.getNamesB(type);
            } catch (RemoteException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return list;
    }

    public int getStateQ() {
        if (this.backupEngine == null) {
            return -1;
        }
        try {
            return this.backupEngine.getLoginState();
        } catch (RemoteException e) {
            e.printStackTrace();
            return -1;
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    public int getStateR() {
        if (this.backupEngine == null) {
            return -1;
        }
        try {
            return this.backupEngine.getRegisterState();
        } catch (RemoteException e) {
            e.printStackTrace();
            return -1;
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * Logs the RemoteException message instead of a stack trace; other exceptions still print one.
     */
    public int getSyncState() {
        if (this.backupEngine == null) {
            return -1;
        }
        try {
            return this.backupEngine.getSyncState();
        } catch (RemoteException e) {
            KLog.error(KLog.KLogFeature.alone, "e=" + e.getMessage());
            return -1;
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * Any state other than -3 counts as logged in, including the -1 fallback: with no engine
     * bound, getStateQ returns -1 and this returns true.
     */
    public boolean isLoggedInState() {
        return -3 != getStateQ();
    }

    /**
     * Same rule for registration: only -3 yields false.
     */
    public boolean isRegisteredState() {
        return -3 != getStateR();
    }

    /**
     * Falls back to true, the opposite of most boolean wrappers here, so an unbound engine reports
     * every type as ready.
     */
    public boolean isTypeReady(int type) {
        if (this.backupEngine == null) {
            return true;
        }
        try {
            return this.backupEngine.isTypeReady(type);
        } catch (RemoteException e) {
            e.printStackTrace();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return true;
        }
    }

    /**
     * Also falls back to true when unbound or failing.
     */
    public boolean isTypeDone(int type) {
        if (this.backupEngine == null) {
            return true;
        }
        try {
            return this.backupEngine.isTypeDone(type);
        } catch (RemoteException e) {
            e.printStackTrace();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return true;
        }
    }

    public int deleteSelected(String[] paths) {
        if (this.backupEngine == null) {
            return -1;
        }
        try {
            return this.backupEngine.deleteSelected(paths);
        } catch (RemoteException e) {
            e.printStackTrace();
            return -1;
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * Also called by onComplete, so a completion callback makes the engine clear its task data.
     */
    public void clearTaskData() {
        if (this.backupEngine != null) {
            try {
                this.backupEngine.clearTaskData();
            } catch (RemoteException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void setEngineFlag(boolean flag) {
        if (this.backupEngine != null) {
            try {
                this.backupEngine.setEngineFlag(flag);
            } catch (RemoteException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override // com.drarivik.kbackup.aidl.IEngineCallback
    public void onWarning(int code) throws RemoteException {
        switch (code) {
            case 1:
                sendEmptyMessageToUi(23003);
                break;
        }
    }

    /**
     * Falls back to 0 rather than -1.
     */
    public int getStatusA() {
        if (this.backupEngine == null) {
            return 0;
        }
        try {
            return this.backupEngine.getStatusCode();
        } catch (RemoteException e) {
            e.printStackTrace();
            return 0;
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Loads category info for type 12, the same type getPictureTotalSize accepts; setCategoryInfoE
     * does the same for 14.
     */
    public int setCategoryInfoD(CategoryInfo categoryInfo) {
        int result = -1;
        if (this.backupEngine != null) {
            try {
                result = this.backupEngine.loadCategoryInfo(12, categoryInfo);
            } catch (RemoteException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    public int setCategoryInfoE(CategoryInfo categoryInfo) {
        int result = -1;
        if (this.backupEngine != null) {
            try {
                result = this.backupEngine.loadCategoryInfo(14, categoryInfo);
            } catch (RemoteException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Calls the engine to compress, then adjusts the reported size when the original size is
     * positive. Example: compressed 5000 becomes 10486, 20000 and 0 stay as they are. true means
     * the remote call did not throw.
     */
    public boolean compressAndSend(String data, CompressInfo compressInfo) {
        if (this.backupEngine == null) {
            return false;
        }
        try {
            this.backupEngine.compress(data, compressInfo);
            if (compressInfo != null && compressInfo.getOriginalSize() > 0L) {
                long compressedSize = compressInfo.getCompressedSize();
                // positive values below 10486 are raised to 10486
                compressInfo.setCompressedSize(compressedSize >= 10486L || compressedSize <= 0L ? compressedSize : 10486L);
            }
            return true;
        } catch (RemoteException e) {
            e.printStackTrace();
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * false for an unbound engine as well as for a failing call.
     */
    public boolean isEngineOk() {
        if (this.backupEngine == null) {
            return false;
        }
        try {
            return this.backupEngine.isEngineOk();
        } catch (RemoteException e) {
            e.printStackTrace();
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * true means only that the remote call returned.
     */
    public boolean setFlagByType(int type, boolean enabled) {
        if (this.dataManager == null) {
            return false;
        }
        try {
            this.dataManager.setFlagByType(type, enabled);
            return true;
        } catch (RemoteException e) {
            e.printStackTrace();
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Returns -1 only when unbound; once the call is attempted the result is 0 whether or not it
     * threw.
     */
    public int startEngine() {
        if (this.backupEngine == null) {
            return -1;
        }
        try {
            this.backupEngine.start();
            return 0;
        } catch (RemoteException e) {
            e.printStackTrace();
            return 0;
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Unlike the other queuing methods, this one refuses to queue when no engine is bound and
     * reports that with false.
     */
    public boolean startAsyncOp(String permission, boolean flag, long[] itemIds) {
        if (this.backupEngine == null) {
            return false;
        }
        Future<?> future = this.executor.submit(new KEngineWrapper$16(this, permission, flag, itemIds));
        this.pendingTasks.add(future);
        return true;
    }

    @Override // com.drarivik.kbackup.aidl.IEngineCallback
    public void notifyEngineEvent(EngineEventBase event) throws RemoteException {
        this.eventDispatcher.notifyEngineEvent(event);
    }

    /**
     * Has no null check; with no engine bound the NullPointerException is caught by the generic
     * handler and 0 is returned.
     */
    public long getEngineSize() {
        long size = 0;
        try {
            return this.backupEngine.getEngineSize();
        } catch (RemoteException e) {
            e.printStackTrace();
            return size;
        } catch (Exception e) {
            e.printStackTrace();
            return size;
        }
    }

    @Override // com.drarivik.kbackup.aidl.IEngineCallback
    public void handleEngineEvent(EngineEventBase event) throws RemoteException {
        this.eventDispatcher.handleEngineEvent(event);
    }

    /**
     * No result; failures are only logged.
     */
    public void stopEngineTasks() {
        if (this.backupEngine != null) {
            try {
                this.backupEngine.stopTasks();
            } catch (RemoteException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns the data manager's int value for the mode, or -1; getVideoGroupsB uses the same
     * remote call as a count.
     */
    public int getEngineLongValue(int mode) {
        int value = -1;
        if (this.dataManager != null) {
            try {
                value = this.dataManager.getEngineValue(mode);
            } catch (RemoteException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return value;
    }

    public int getCountF(int mode) {
        int count = -1;
        if (this.dataManager != null) {
            try {
                count = this.dataManager.getCountF(mode);
            } catch (RemoteException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return count;
    }

    /**
     * Starts with {0, 0} and returns the remote array as received when the call succeeds.
     */
    public long[] getCountG(int emitType) {
        long[] dataSize = {0, 0};
        if (this.dataManager != null) {
            try {
                dataSize = this.dataManager.getCountG(emitType);
            } catch (RemoteException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return dataSize;
    }

    /**
     * getVideoGroupsA uses the same remote call directly as its video count.
     */
    public int getCountH(int val) {
        int count = -1;
        if (this.dataManager != null) {
            try {
                count = this.dataManager.getCountH(val);
            } catch (RemoteException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return count;
    }

    /**
     * Overload of the login entry point that does not swap the UI handler; the handler is given to
     * the queued job instead.
     */
    public boolean startAsyncHandler(Handler handler) {
        Future<?> future = this.executor.submit(new KEngineWrapper$17(this, handler));
        this.pendingTasks.add(future);
        return true;
    }

    /**
     * The path helpers below share the -1 fallback for an unbound or failing data manager.
     */
    public int getIntForPath(String bucketName) {
        if (this.dataManager == null) {
            return -1;
        }
        try {
            return this.dataManager.getIntForPath(bucketName);
        } catch (RemoteException e) {
            e.printStackTrace();
            return -1;
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    public long getLongForPath(String path) {
        long value = -1;
        if (this.dataManager != null) {
            try {
                value = this.dataManager.getLongForPath(path);
            } catch (RemoteException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return value;
    }

    /**
     * Null replies are replaced with an empty list.
     */
    public List<Picture> getPicturesByName(String path, int offset, int limit) {
        List<Picture> list = null;
        if (this.dataManager != null) {
            try {
                list = this.dataManager.getPicturesByName(path, offset, limit);
            } catch (RemoteException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return list == null ? new ArrayList<>() : list;
    }

    public long getSizeForPath(String path) {
        long size = -1;
        if (this.dataManager != null) {
            try {
                size = this.dataManager.getSizeForPath(path);
            } catch (RemoteException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return size;
    }

    public long getTimeForPath(String bucketName) {
        long time = -1;
        if (this.dataManager != null) {
            try {
                time = this.dataManager.getTimeForPath(bucketName);
            } catch (RemoteException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return time;
    }

    /**
     * Also catches Throwable, so even Errors from the call are logged and turned into a null
     * result.
     */
    public DeviceCoverInfo getDeviceCoverInfo() {
        DeviceCoverInfo deviceCoverInfo = null;
        if (this.userInfo != null) {
            try {
                deviceCoverInfo = this.userInfo.getDeviceCoverInfo();
            } catch (RemoteException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            } catch (Throwable th) {
                th.printStackTrace();
            }
        }
        return deviceCoverInfo;
    }

    /**
     * Has no null check; with no engine bound the NullPointerException is caught and the initial
     * empty map is returned.
     */
    public Map<String, List<Picture>> getPictureGroups() {
        Map<String, List<Picture>> groups = new HashMap<>();
        try {
            groups = this.backupEngine.getPictureGroups();
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return groups;
    }

    /**
     * The A, B and C variants differ only in the group flag passed to getMusicByGroup: 0, 1 and 2.
     */
    public Map<String, List<Music>> getMusicGroupsA() {
        return getMusicByGroup(0);
    }

    public Map<String, List<Music>> getMusicGroupsB() {
        return getMusicByGroup(1);
    }

    public Map<String, List<Music>> getMusicGroupsC() {
        return getMusicByGroup(2);
    }

    /**
     * Reads pages of 500 and groups each one as it arrives until an empty page. Example: 1100
     * tracks take offsets 0, 500, 1000 and 1500, four calls. A failing call yields an empty page,
     * which ends the loop with the groups built so far.
     */
    private Map<String, List<Music>> getMusicByGroup(int flag) {
        HashMap<String, List<Music>> map = new HashMap<>();
        if (this.dataManager == null) {
            return map;
        }
        int offset = 0;
        List<Music> list = fetchMusicPage(0, 500, flag);
        while (list != null && !list.isEmpty()) {
            groupMusicByKey(list, map);
            offset++;
            list = fetchMusicPage(offset * 500, 500, flag);
        }
        return map;
    }

    /**
     * Tracks keep fetch order within their group; a null group key is accepted by HashMap and
     * collects its tracks under null.
     */
    private void groupMusicByKey(List<Music> list, Map<String, List<Music>> map) {
        if (list == null || list.isEmpty()) {
            return;
        }
        for (Music music : list) {
            String key = music.getGroupKey();
            List<Music> group = map.get(key);
            if (group == null) {
                group = new ArrayList<>();
                map.put(key, group);
            }
            group.add(music);
        }
    }

    /**
     * Reads dataManager without a null check; getMusicByGroup checks it before calling. Never
     * returns null.
     */
    private List<Music> fetchMusicPage(int offset, int limit, int flag) {
        List<Music> list = null;
        try {
            list = this.dataManager.getMusicPage(offset, limit, flag);
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list == null ? new ArrayList<>() : list;
    }

    /**
     * -1 only when unbound; once the call is attempted, 0 is returned even if it threw.
     * removeItemsFromGroups below behaves the same.
     */
    public int addItemsToGroups(List<Long> ids, List<Long> groups) {
        if (this.dataManager == null) {
            return -1;
        }
        try {
            this.dataManager.addItemsToGroups(ids, groups);
            return 0;
        } catch (RemoteException e) {
            e.printStackTrace();
            return 0;
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    public int removeItemsFromGroups(List<Long> ids, List<Long> groups) {
        int result;
        if (this.dataManager == null) {
            return -1;
        }
        try {
            this.dataManager.removeItemsFromGroups(ids, groups);
            result = 0;
        } catch (RemoteException e) {
            e.printStackTrace();
            result = 0;
        } catch (Exception e) {
            e.printStackTrace();
            result = 0;
        }
        return result;
    }

    /**
     * No null check; with no data manager the NullPointerException is caught and -1 is returned.
     */
    public int addItemIds(List<Long> ids) {
        int result = -1;
        try {
            result = this.dataManager.addItemIds(ids);
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public int removeItemIds(List<Long> ids) {
        int result = -1;
        try {
            result = this.dataManager.removeItemIds(ids);
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override // com.drarivik.kbackup.aidl.IEngineCallback
    public void setPaused(boolean paused) throws RemoteException {
        if (this.uiHandler != null) {
            try {
                this.uiHandler.sendEmptyMessage(7001);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override // com.drarivik.kbackup.aidl.IEngineCallback
    public void setCancelled(boolean cancelled) throws RemoteException {
        if (cancelled) {
            this.remoteFlag = true;
        }
    }

    public void setEngineFlagU(boolean flag) {
        this.engineFlagU = flag;
    }

    /**
     * Collects task details 500 at a time until a page comes back empty or null. Example: 1200
     * details take offsets 0, 500, 1000 and 1500 and return 1200 entries. An unbound task manager
     * returns an empty list.
     */
    public List<TaskDetail> getTaskDetails() {
        List<TaskDetail> page = null;
        List<TaskDetail> details = new ArrayList<>();
        if (this.taskManager == null) {
            KLog.debug(KLog.KLogFeature.alone, "mTaskManager is null");
        } else {
            int pageIndex = 0;
            while (true) {
                page = fetchTaskDetails(pageIndex * 500, 500);
                if (page != null) {
                    if (!page.isEmpty()) {
                        details.addAll(page);
                        pageIndex++;
                    } else {
                        break;
                    }
                } else {
                    break;
                }
            }
            if (page == null || page.size() == 0) {
                KLog.debug(KLog.KLogFeature.alone, "getTaskData empty");
            } else {
                KLog.debug(KLog.KLogFeature.alone, "getTaskData list_size=" + page.size());
            }
        }
        return details;
    }

    /**
     * Same paging as getTaskDetails, applied to task history.
     */
    public List<TaskHistoryItem> getTaskHistory() {
        List<TaskHistoryItem> page = null;
        List<TaskHistoryItem> history = new ArrayList<>();
        if (this.taskManager == null) {
            KLog.debug(KLog.KLogFeature.alone, "mTaskManager is null");
        } else {
            int pageIndex = 0;
            while (true) {
                page = fetchTaskHistory(pageIndex * 500, 500);
                if (page != null) {
                    if (!page.isEmpty()) {
                        history.addAll(page);
                        pageIndex++;
                    } else {
                        break;
                    }
                } else {
                    break;
                }
            }
            if (page == null || page.size() == 0) {
                KLog.debug(KLog.KLogFeature.alone, "getTaskHistoryData empty");
            } else {
                KLog.debug(KLog.KLogFeature.alone, "getTaskHistoryData list_size=" + page.size());
            }
        }
        return history;
    }

    /**
     * Shorthand for syncItemsEx with isPhoto and isClear false.
     */
    public void syncItems(long[] itemIds, boolean flagA) {
        syncItemsEx(itemIds, flagA, false, false);
    }

    /**
     * Queued job; there is no return value, and the arrays are passed to the job as given.
     */
    public void syncItemsEx(long[] guids, boolean isVideo, boolean isPhoto, boolean isClear) {
        Future<?> future = this.executor.submit(new KEngineWrapper$2(this, guids, isVideo, isPhoto, isClear));
        this.pendingTasks.add(future);
    }

    public void startSyncFlags(boolean flags, boolean async) {
        Future<?> future = this.executor.submit(new KEngineWrapper$3(this, flags, async));
        this.pendingTasks.add(future);
    }

    /**
     * Same preparation as startBackup, including switching to the main activity's handler, but
     * returns nothing.
     */
    public void startTaskFlag(boolean sync) {
        this.progressValue = 0;
        this.progress = 0;
        this.backupStarted = true;
        applyHandler(MainActivity.getMainHandler());
        Future<?> future = this.executor.submit(new KEngineWrapper$4(this, sync));
        this.pendingTasks.add(future);
    }

    public void startPhotoSync(boolean sync) {
        Future<?> future = this.executor.submit(new KEngineWrapper$5(this, sync));
        this.pendingTasks.add(future);
    }

    /**
     * Also catches Throwable; -1 when unbound or failing.
     */
    public int getTaskCountA() {
        int count = -1;
        try {
            if (this.taskManager != null) {
                count = this.taskManager.getTaskCountA();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Throwable th) {
            th.printStackTrace();
        }
        return count;
    }

    public int getTaskCountB() {
        int count = -1;
        try {
            if (this.taskManager != null) {
                count = this.taskManager.getTaskCountB();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return count;
    }

    /**
     * Reads the task status and clears engineFlagV and engineFlagW only if that call returns; on
     * an exception the flags stay as they were and -1 is returned.
     */
    public int stopTaskAndReset() {
        int result = -1;
        try {
            if (this.taskManager != null) {
                result = this.taskManager.getTaskStatus();
                this.engineFlagV = false;
                this.engineFlagW = false;
            }
        } catch (RemoteException e) {
            KLog.error(KLog.KLogFeature.alone, e.getMessage());
        } catch (Exception e) {
            KLog.error(KLog.KLogFeature.alone, e.getMessage());
        }
        return result;
    }

    /**
     * false covers an unbound task manager and a failed call.
     */
    public boolean deleteTaskIds(List<Long> ids) {
        boolean deleted = false;
        try {
            if (this.taskManager != null) {
                deleted = this.taskManager.deleteTaskIds(ids);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return deleted;
    }

    /**
     * Starts with an empty list and returns the remote reply as received when the call succeeds.
     */
    private List<TaskHistoryItem> fetchTaskHistory(int offset, int limit) {
        List<TaskHistoryItem> list = new ArrayList<>();
        try {
            if (this.taskManager != null) {
                list = this.taskManager.getTaskHistory(offset, limit);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Same contract as fetchTaskHistory; the callers stop paging on a null or empty reply.
     */
    private List<TaskDetail> fetchTaskDetails(int offset, int limit) {
        List<TaskDetail> list = new ArrayList<>();
        try {
            if (this.taskManager != null) {
                list = this.taskManager.getTaskDetails(offset, limit);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Queued job; returns 0 as soon as it is queued.
     */
    public int startTaskByType(int type) {
        Future<?> future = this.executor.submit(new KEngineWrapper$6(this, type));
        this.pendingTasks.add(future);
        return 0;
    }

    /**
     * Returns an empty list when unbound or failing, otherwise the remote list as received.
     */
    public List<SSOLoginInfoItem> getSsoLoginItems() {
        List<SSOLoginInfoItem> list = new ArrayList<>();
        if (this.userInfo != null) {
            try {
                list = this.userInfo.getSsoLoginItems();
            } catch (RemoteException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return list;
    }

    /**
     * true only when the task manager answers that it is not busy; an unbound manager or a failure
     * counts as not idle.
     */
    public boolean isTaskIdle() {
        boolean idle = false;
        if (this.taskManager == null) {
            KLog.debug(KLog.KLogFeature.alone, "mTaskManager is null");
            return idle;
        }
        try {
            if (!this.taskManager.isBusy()) {
                idle = true;
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return idle;
    }

    /**
     * The count of tasks with the false flag; updateEventFlags relies on its 0 fallback to clear
     * the flags.
     */
    public int getTaskFlag() {
        if (this.taskManager != null) {
            try {
                return this.taskManager.getTaskCount(false);
            } catch (RemoteException e) {
                e.printStackTrace();
                return 0;
            } catch (Exception e) {
                e.printStackTrace();
                return 0;
            }
        }
        KLog.debug(KLog.KLogFeature.alone, "mTaskManager is null");
        return 0;
    }

    /**
     * false when unbound or failing.
     */
    public boolean isTaskPaused() {
        if (this.taskManager != null) {
            try {
                return this.taskManager.isTaskPaused();
            } catch (RemoteException e) {
                e.printStackTrace();
                return false;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }
        KLog.debug(KLog.KLogFeature.alone, "mTaskManager is null");
        return false;
    }

    /**
     * Difference between the two counts. Example: 12 with the true flag and 9 with the false flag
     * give 3. They are two separate remote calls, so the counts can change between them.
     */
    public int getTaskDelta() {
        if (this.taskManager != null) {
            try {
                int countWithoutFlag = this.taskManager.getTaskCount(false);
                return this.taskManager.getTaskCount(true) - countWithoutFlag;
            } catch (RemoteException e) {
                KLog.logException("KEngineWrapper", e);
                return 0;
            } catch (Exception e) {
                KLog.logException("KEngineWrapper", e);
                return 0;
            }
        }
        KLog.debug(KLog.KLogFeature.alone, "mTaskManager is null");
        return 0;
    }

    @Override // com.drarivik.kbackup.aidl.IEngineCallback
    public void onBytesProgressOrFile(int emitType, int tag, int value) throws RemoteException {
        this.eventDispatcher.onBytesProgressOrFile(emitType, tag, value);
    }

    /**
     * Never returns null; a null reply, failure or unbound manager gives an empty map.
     */
    private Map<Long, Picture> fetchPictureMap(long[] ids) {
        Map<Long, Picture> map = null;
        if (this.dataManager != null) {
            try {
                map = this.dataManager.getPicturesByIds(ids);
            } catch (RemoteException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return map == null ? new HashMap<>() : map;
    }

    /**
     * Converts the ids to a primitive array before the remote call; the Video variant below
     * follows the same steps.
     */
    private Map<Long, Music> fetchMusicMap(List<Long> guids) {
        Map<Long, Music> map = null;
        if (this.dataManager != null) {
            long[] guidArray = toLongArray(guids);
            try {
                map = this.dataManager.getMusicByIds(guidArray);
            } catch (RemoteException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return map == null ? new HashMap<>() : map;
    }

    private Map<Long, Video> fetchVideoMap(List<Long> guids) {
        Map<Long, Video> map = null;
        if (this.dataManager != null) {
            long[] guidArray = toLongArray(guids);
            try {
                map = this.dataManager.getVideosByIds(guidArray);
            } catch (RemoteException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return map == null ? new HashMap<>() : map;
    }

    /**
     * Unboxes each element in iteration order; a null element throws NullPointerException.
     */
    private long[] toLongArray(List<Long> list) {
        long[] values = new long[list.size()];
        Iterator<Long> iterator = list.iterator();
        int index = 0;
        while (iterator.hasNext()) {
            values[index] = iterator.next().longValue();
            index++;
        }
        return values;
    }

    // ids are requested in batches of 300
    public Map<Long, Picture> getPicturesByIds(long[] ids) {
        if (ids == null) {
            return new HashMap<>();
        }
        if (ids.length < 300) {
            return fetchPictureMap(ids);
        }
        Map<Long, Picture> pictures = new HashMap<>();
        int count = 0;
        List<Long> batch = new ArrayList<>();
        for (long id : ids) {
            batch.add(Long.valueOf(id));
            // Resetting count and starting a new list after each full batch keeps every remote
            // request at 300 ids or fewer.
            if (++count == 300) {
                pictures.putAll(fetchPictureMap(toLongArray(batch)));
                batch = new ArrayList<>();
                count = 0;
            }
        }
        if (batch.size() > 0) {
            pictures.putAll(fetchPictureMap(toLongArray(batch)));
        }
        return pictures;
    }

    /**
     * Same batching as getPicturesByIds; ids repeated across batches collapse to one map entry.
     */
    public Map<Long, Music> getMusicByIds(List<Long> ids) {
        if (ids == null) {
            return new HashMap<>();
        }
        if (ids.size() < 300) {
            return fetchMusicMap(ids);
        }
        Map<Long, Music> music = new HashMap<>();
        int count = 0;
        List<Long> batch = new ArrayList<>();
        for (Long id : ids) {
            batch.add(Long.valueOf(id.longValue()));
            count++;
            if (count == 300) {
                music.putAll(fetchMusicMap(batch));
                batch = new ArrayList<>();
                count = 0;
            }
        }
        if (batch.size() > 0) {
            music.putAll(fetchMusicMap(batch));
        }
        return music;
    }

    /**
     * Same batching as getMusicByIds, for videos.
     */
    public Map<Long, Video> getVideoByIds(List<Long> ids) {
        if (ids == null) {
            return new HashMap<>();
        }
        if (ids.size() < 300) {
            return fetchVideoMap(ids);
        }
        Map<Long, Video> videos = new HashMap<>();
        int count = 0;
        List<Long> batch = new ArrayList<>();
        for (Long id : ids) {
            batch.add(Long.valueOf(id.longValue()));
            count++;
            if (count == 300) {
                videos.putAll(fetchVideoMap(batch));
                batch = new ArrayList<>();
                count = 0;
            }
        }
        if (batch.size() > 0) {
            videos.putAll(fetchVideoMap(batch));
        }
        return videos;
    }

    @Override // com.drarivik.kbackup.aidl.IEngineCallback
    public void onComplete() throws RemoteException {
        clearTaskData();
    }

    @Override // com.drarivik.kbackup.aidl.IEngineCallback
    public void onBytesProgress(int type, int tag, long size) throws RemoteException {
        switch (type) {
            case 0:
                Message message = Message.obtain();
                message.what = 40004;
                Bundle bundle = new Bundle();
                bundle.putBoolean("backupOrRestory", tag == 0);
                bundle.putLong("backupSize", size);
                message.setData(bundle);
                sendToUi(message);
                break;
            case 1:
                Message uiMessage = Message.obtain();
                uiMessage.what = 40005;
                Bundle uiBundle = new Bundle();
                uiBundle.putBoolean("backupOrRestory", tag == 0);
                uiBundle.putLong("backupSize", size);
                uiMessage.setData(uiBundle);
                // A Message may be enqueued only once, so a copy is made for the second handler;
                // Message.obtain(Message) copies the fields and the data Bundle.
                Message secondaryMessage = Message.obtain(uiMessage);
                sendToUi(uiMessage);
                sendToSecondary(secondaryMessage);
                break;
        }
    }

    /**
     * Queued job with no handler change or return value; startDownload below is the same shape.
     */
    public void startAutoSyncTask() {
        Future<?> future = this.executor.submit(new KEngineWrapper$7(this));
        this.pendingTasks.add(future);
    }

    public void startDownload() {
        Future<?> future = this.executor.submit(new KEngineWrapper$8(this));
        this.pendingTasks.add(future);
    }

    @Override // com.drarivik.kbackup.aidl.IEngineCallback
    public void publishEngineEvent(EngineEventBase event) throws RemoteException {
        this.eventDispatcher.publishEngineEvent(event);
    }

    /**
     * Checks in priority order: restore gives 1, else sync gives 2, else transfer gives 3, else 0.
     * Example: restore and sync both active still yield 1. Failures and an unbound engine yield 0.
     */
    public int getEngineMode() {
        if (this.backupEngine == null) {
            return 0;
        }
        try {
            if (this.backupEngine.isRestoreActive()) {
                return 1;
            }
            return this.backupEngine.isSyncActive() ? 2 : this.backupEngine.isTransferActive() ? 3 : 0;
        } catch (RemoteException e) {
            e.printStackTrace();
            return 0;
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    @Override // com.drarivik.kbackup.aidl.IEngineCallback
    public void onFinish() throws RemoteException {
        Message message = Message.obtain();
        message.what = 80001;
        sendToUi(message);
        Context context = KBackupApplication.appContext;
        Intent intent = new Intent("com.drarivik.kbackup.ACTION_PICTURE_DATA_CHANGED");
        intent.putExtra("extra_package_name", "camera");
        try {
            // If setting the package fails, the broadcast is still sent, without a package
            // restriction.
            intent.setPackage(context.getPackageName());
        } catch (Exception e) {
            e.printStackTrace();
        }
        context.sendBroadcast(intent);
    }

    @Override // com.drarivik.kbackup.aidl.IEngineCallback
    public void onStop() throws RemoteException {
        Intent intent = new Intent();
        intent.setAction("action_user_user_avatar_download_success");
        KBackupApplication.getContext().sendBroadcast(intent);
    }

    @Override // com.drarivik.kbackup.aidl.IEngineCallback
    public void setPausedWithReason(boolean isPaused, int network) throws RemoteException {
        if (isPaused && network == 1 && shouldUploadAvatar()) {
            KLog.info(KLog.KLogFeature.userother, "NetworkChange, should upload avatar.");
            startAutoBackup();
        }
    }

    /**
     * Checks that the stored avatar path is not empty, that the file exists, and that the settings
     * still mark an upload as pending; the empty check comes first, so no file lookup happens for
     * an empty path.
     */
    private boolean shouldUploadAvatar() {
        String avatarPath = AccountStore.getInstance(KBackupApplication.appContext).getAvatarPath();
        return !AccountStore.isEmpty(avatarPath) && FileUtils.exists(avatarPath)
                && AppSettings.getInstance(KBackupApplication.appContext).isAvatarUploadPending();
    }

    /**
     * null when unbound or failing, so callers must check.
     */
    public int[] getIntArray(String guid) {
        int[] values = null;
        if (this.userInfo != null) {
            try {
                values = this.userInfo.getIntArray(guid);
            } catch (RemoteException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return values;
    }

    /**
     * null for both the unbound and the failing case.
     */
    public Map<String, ContactsEmailItem> getContactsByRange(int eventType, int start) {
        if (this.dataManager == null) {
            return null;
        }
        try {
            return this.dataManager.getContactsByRange(eventType, start);
        } catch (RemoteException e) {
            e.printStackTrace();
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Example: 50000000 bytes free gives 39514240; 5000000 gives 0 because the result would be
     * negative. Zero or negative replies pass through unchanged, and -1 remains when no engine is
     * bound.
     */
    public long getFreeSpace() {
        long freeSpace = -1L;
        try {
            if (this.backupEngine != null) {
                freeSpace = this.backupEngine.getFreeSpace();
                if (freeSpace > 0L) {
                    // keep 10 MB in reserve
                    freeSpace -= 10485760L;
                    if (freeSpace < 0L) {
                        return 0L;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return freeSpace;
    }

    /**
     * Without a user-info proxy, a local KUserInfoManager sends the SMS; otherwise the remote
     * proxy does. Each path records success or failure plus the result code with SmsVerifyReporter
     * and reports. On failure the result stays -1. Only RemoteException is caught.
     */
    public int sendVerifySms(String phone, String sessionKey) {
        int result = -1;
        if (this.userInfo == null) {
            try {
                result = new KUserInfoManager().sendVerifySMSReal(phone, sessionKey);
                KLog.info(KLog.KLogFeature.alone, "mUserInfo is null and try to run sendVerifySMSReal result : " + result);
                SmsVerifyReporter.getInstance().record(SmsVerifyReporter.SEND_LOCAL_OK);
            } catch (RemoteException e) {
                KLog.info(KLog.KLogFeature.alone, "mUserInfo is null run sendVerifySMSReal catch wrong result : " + result);
                SmsVerifyReporter.getInstance().record(SmsVerifyReporter.SEND_LOCAL_FAIL);
                e.printStackTrace();
            }
            SmsVerifyReporter.getInstance().record(result);
            SmsVerifyReporter.getInstance().report();
        } else {
            result = -1;
            try {
                result = this.userInfo.sendVerifySMS(phone, sessionKey);
                KLog.info(KLog.KLogFeature.alone, "sendVerifySMS mmUserInfo.sendVerifySMS result code : " + result);
                SmsVerifyReporter.getInstance().record(SmsVerifyReporter.SEND_REMOTE_OK);
                SmsVerifyReporter.getInstance().record(result);
                SmsVerifyReporter.getInstance().report();
            } catch (RemoteException e) {
                KLog.info(KLog.KLogFeature.alone, "sendVerifySMS mmUserInfo.sendVerifySMS catch wrong result code : " + result);
                SmsVerifyReporter.getInstance().record(SmsVerifyReporter.SEND_REMOTE_FAIL);
                SmsVerifyReporter.getInstance().record(result);
                SmsVerifyReporter.getInstance().report();
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Same local-or-remote split as sendVerifySms; a local failure yields -34001 and a remote
     * failure -34004 as the returned code.
     */
    public int bindSms(String phone, String code) {
        int result;
        if (this.userInfo == null) {
            try {
                result = new KUserInfoManager().bindSMSReal(phone, code);
                KLog.info(KLog.KLogFeature.alone, "mUserInfo is null and try to run bindSMSReal result : " + result);
                SmsVerifyReporter.getInstance().record(SmsVerifyReporter.BIND_LOCAL_OK);
            } catch (RemoteException e) {
                result = -34001;
                KLog.info(KLog.KLogFeature.alone, "mUserInfo is null run bindSMSReal catch wrong result : -34001");
                SmsVerifyReporter.getInstance().record(SmsVerifyReporter.BIND_LOCAL_FAIL);
                e.printStackTrace();
            }
            SmsVerifyReporter.getInstance().record(result);
            SmsVerifyReporter.getInstance().report();
        } else {
            try {
                result = this.userInfo.bindSMS(phone, code);
                KLog.info(KLog.KLogFeature.alone, "bindSMS mmUserInfo.bindSMS result code : " + result);
                SmsVerifyReporter.getInstance().record(SmsVerifyReporter.BIND_REMOTE_OK);
                SmsVerifyReporter.getInstance().record(result);
            } catch (RemoteException e) {
                result = -34004;
                KLog.info(KLog.KLogFeature.alone, "bindSMS mmUserInfo.bindSMS catch wrong result code : -34004");
                SmsVerifyReporter.getInstance().record(SmsVerifyReporter.BIND_REMOTE_FAIL);
                SmsVerifyReporter.getInstance().record(-34004);
                e.printStackTrace();
            }
            SmsVerifyReporter.getInstance().record(result);
            SmsVerifyReporter.getInstance().report();
        }
        return result;
    }

    /**
     * The A to E counters share this shape: 0 when unbound or failing; non-remote exceptions are
     * swallowed without logging.
     */
    public int getBackupCountA() {
        if (this.backupEngine != null) {
            try {
                return this.backupEngine.getBackupCountA();
            } catch (RemoteException e) {
                e.printStackTrace();
            } catch (Exception e) {
            }
        }
        return 0;
    }

    public int getBackupCountB() {
        if (this.backupEngine != null) {
            try {
                return this.backupEngine.getBackupCountB();
            } catch (RemoteException e) {
                e.printStackTrace();
            } catch (Exception e) {
            }
        }
        return 0;
    }

    public int getBackupCountC() {
        if (this.backupEngine != null) {
            try {
                return this.backupEngine.getBackupCountC();
            } catch (RemoteException e) {
                e.printStackTrace();
            } catch (Exception e) {
            }
        }
        return 0;
    }

    public int getBackupCountD() {
        if (this.backupEngine != null) {
            try {
                return this.backupEngine.getBackupCountD();
            } catch (RemoteException e) {
                e.printStackTrace();
            } catch (Exception e) {
            }
        }
        return 0;
    }

    public int getBackupCountE() {
        if (this.backupEngine != null) {
            try {
                return this.backupEngine.getBackupCountE();
            } catch (RemoteException e) {
                e.printStackTrace();
            } catch (Exception e) {
            }
        }
        return 0;
    }

    /**
     * The A to G lists return the engine's raw list, or null when unbound or failing, so callers
     * must check for null.
     */
    public List getCategoryListA() {
        if (this.backupEngine != null) {
            try {
                return this.backupEngine.getCategoryListA();
            } catch (RemoteException e) {
                e.printStackTrace();
            } catch (Exception e) {
            }
        }
        return null;
    }

    public List getCategoryListB() {
        if (this.backupEngine != null) {
            try {
                return this.backupEngine.getCategoryListB();
            } catch (RemoteException e) {
                e.printStackTrace();
            } catch (Exception e) {
            }
        }
        return null;
    }

    public List getCategoryListC() {
        if (this.backupEngine != null) {
            try {
                return this.backupEngine.getCategoryListC();
            } catch (RemoteException e) {
                e.printStackTrace();
            } catch (Exception e) {
            }
        }
        return null;
    }

    public List getCategoryListD() {
        if (this.backupEngine != null) {
            try {
                return this.backupEngine.getCategoryListD();
            } catch (RemoteException e) {
                e.printStackTrace();
            } catch (Exception e) {
            }
        }
        return null;
    }

    public List getCategoryListE() {
        if (this.backupEngine != null) {
            try {
                return this.backupEngine.getCategoryListE();
            } catch (RemoteException e) {
                e.printStackTrace();
            } catch (Exception e) {
            }
        }
        return null;
    }

    public List getCategoryListF() {
        if (this.backupEngine != null) {
            try {
                return this.backupEngine.getCategoryListF();
            } catch (RemoteException e) {
                e.printStackTrace();
            } catch (Exception e) {
            }
        }
        return null;
    }

    public List getCategoryListG() {
        if (this.backupEngine != null) {
            try {
                return this.backupEngine.getCategoryListG();
            } catch (RemoteException e) {
                e.printStackTrace();
            } catch (Exception e) {
            }
        }
        return null;
    }

    /**
     * No result; failures in either clear call are only logged or swallowed.
     */
    public void clearCategoryA() {
        if (this.backupEngine != null) {
            try {
                this.backupEngine.clearCategoryA();
            } catch (RemoteException e) {
                e.printStackTrace();
            } catch (Exception e) {
            }
        }
    }

    public void clearCategoryB() {
        if (this.backupEngine != null) {
            try {
                this.backupEngine.clearCategoryB();
            } catch (RemoteException e) {
                e.printStackTrace();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Uses getCountH(15) as the count and reads pool 2 in forward order. B uses
     * getEngineValue(15), pool 1, reversed; C uses getGroupedCount(15), pool 2, reversed. Only
     * RemoteException is caught.
     */
    public List<VideoGroup> getVideoGroupsA() {
        try {
            if (this.dataManager != null) {
                return fetchVideoGroups(this.dataManager.getCountH(15), 2, false);
            }
        } catch (RemoteException e) {
        }
        return new ArrayList();
    }

    public List<VideoGroup> getVideoGroupsB() {
        try {
            if (this.dataManager != null) {
                return fetchVideoGroups(this.dataManager.getEngineValue(15), 1, true);
            }
        } catch (RemoteException e) {
        }
        return new ArrayList();
    }

    public List<VideoGroup> getVideoGroupsC() {
        try {
            if (this.dataManager != null) {
                return fetchVideoGroups(this.dataManager.getGroupedCount(15), 2, true);
            }
        } catch (RemoteException e) {
        }
        return new ArrayList();
    }

    /**
     * Swaps the handler and queues a job with the task type, user and Uri; returns 0 once queued.
     */
    public int startUriTask(String taskType, String user, Uri locationUri, Handler handler) {
        applyHandler(handler);
        Future<?> future = this.executor.submit(new KEngineWrapper$9(this, taskType, user, locationUri));
        this.pendingTasks.add(future);
        return 0;
    }

    // videos are fetched in pages of 200 before grouping
    private List<VideoGroup> fetchVideoGroups(int count, int pool, boolean reverse) {
        List<VideoGroup> groups = new ArrayList<>();
        if (this.dataManager == null) {
            return groups;
        }
        try {
            int fullPages = count / 200;
            int remainder = count % 200;
            List<Video> allVideos = new ArrayList<>();
            for (int page = 0; page < fullPages + 1; page++) {
                List<Video> videos = null;
                // The extra pass for page == fullPages fetches only the remainder, and nothing
                // when the count is an exact multiple of 200.
                if (page != fullPages) {
                    videos = this.dataManager.getVideos(pool, reverse, page * 200, 200);
                } else if (remainder > 0) {
                    videos = this.dataManager.getVideos(pool, reverse, page * 200, remainder);
                }
                if (videos != null) {
                    allVideos.addAll(videos);
                }
            }
            return VideoGroupHelper.groupVideos(allVideos);
        } catch (RemoteException e) {
            e.printStackTrace();
            return groups;
        }
    }

    /**
     * false when unbound or failing; refreshStateFlags uses it to seed engineFlagW.
     */
    public boolean isNetworkReady() {
        if (this.taskManager != null) {
            try {
                return this.taskManager.isNetworkReady();
            } catch (RemoteException e) {
            }
        }
        return false;
    }

    @Override // com.drarivik.kbackup.aidl.IEngineCallback
    public void onProgressChanged(int type, int time) throws RemoteException {
        this.eventDispatcher.onProgressChanged(type, time);
    }

    @Override // com.drarivik.kbackup.aidl.IEngineCallback
    public void onItemChanged(int type, int filename) throws RemoteException {
        this.eventDispatcher.onItemChanged(type, filename);
    }

    /**
     * The J, K and long event getters return 0 when unbound or when the remote call throws
     * RemoteException.
     */
    public int getEventCountJ(int type) {
        if (this.backupEngine != null) {
            try {
                return this.backupEngine.getEventCountJ(type);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return 0;
    }

    public int getEventCountK(int type) {
        if (this.backupEngine != null) {
            try {
                return this.backupEngine.getEventCountK(type);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return 0;
    }

    public long getEventLong(int type) {
        if (this.backupEngine != null) {
            try {
                return this.backupEngine.getEventLong(type);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return 0;
    }

    /**
     * Seeds V from isTaskPaused and W from isNetworkReady on first use or when forced; afterwards
     * updateEventFlags keeps them current. getInstance() returns this same singleton.
     */
    private void refreshStateFlags(boolean force) {
        if (!this.stateLoaded || force) {
            this.engineFlagV = getInstance().isTaskPaused();
            this.engineFlagW = getInstance().isNetworkReady();
            this.stateLoaded = true;
        }
    }

    /**
     * true when the engine reports an active backup, or when both flags are set. Example: no
     * active backup, V true and W false gives false.
     */
    public boolean isSyncActive(boolean force) {
        refreshStateFlags(force);
        return getInstance().isBackupActiveA() || (this.engineFlagV && this.engineFlagW);
    }

    /**
     * false when the task manager is unbound or the call fails.
     */
    public boolean isTaskDone() {
        if (this.taskManager != null) {
            try {
                return this.taskManager.isTaskDone();
            } catch (RemoteException e) {
            }
        }
        return false;
    }
}
