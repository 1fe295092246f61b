/*
 * Client-side wrapper around a bound backup engine service. A lazily created singleton binds to
 * KBackupCoreService and keeps the remote interfaces engineService, mediaService, userInfoService,
 * cloudService and taskService. Most methods make one remote call and turn it into a plain return
 * value, falling back to a fixed default (-1, 0, false, null or an empty collection) when the
 * interface is absent or the call throws. Longer work such as backup, restore, scanning, login and
 * deletion is wrapped in task objects, queued on one executor and tracked in pendingTasks so that
 * cancelPendingTasks can cancel it. The EngineCallbackStub overrides turn incoming calls into
 * Handler messages, broadcasts, or events handed to a BackupEventNotifier, which shares the UI and
 * mirror handlers set here.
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

import com.drarivik.common.utils.FileUtils2;
import com.drarivik.common.utils.Log.KLog;
import com.drarivik.common.utils.Log.KLog.KLogFeature;
import com.drarivik.kbackup.BmKInfoc.SendSmsStats;
import com.drarivik.kbackup.KBackupApplication;
import com.drarivik.kbackup.activity.MainActivity;
import com.drarivik.kbackup.aidl.BackupService;
import com.drarivik.kbackup.aidl.CategoryInfo;
import com.drarivik.kbackup.aidl.CloudSpaceInfo;
import com.drarivik.kbackup.aidl.CompressInfo;
import com.drarivik.kbackup.aidl.ContactsEmailItem;
import com.drarivik.kbackup.aidl.DeviceCoverInfo;
import com.drarivik.kbackup.aidl.EngineCallbackMethods;
import com.drarivik.kbackup.aidl.EngineCallbackStub;
import com.drarivik.kbackup.aidl.IBackupService;
import com.drarivik.kbackup.aidl.IDataManager;
import com.drarivik.kbackup.aidl.InterfaceFactory;
import com.drarivik.kbackup.aidl.ItemDataBase;
import com.drarivik.kbackup.aidl.Music;
import com.drarivik.kbackup.aidl.PackageRule;
import com.drarivik.kbackup.aidl.Picture;
import com.drarivik.kbackup.aidl.ResultInfo;
import com.drarivik.kbackup.aidl.TaskDetail;
import com.drarivik.kbackup.aidl.TaskHistoryItem;
import com.drarivik.kbackup.aidl.TaskManager;
import com.drarivik.kbackup.aidl.Video;
import com.drarivik.kbackup.aidl.VideoGroup;
import com.drarivik.kbackup.config.BackupSettings;
import com.drarivik.kbackup.engineevent.EngineEventBase;
import com.drarivik.kbackup.net.FacebookLoginHelper;
import com.drarivik.kbackup.net.UserInfo;
import com.drarivik.kbackup.service.KBackupCoreService;
import com.drarivik.kbackup.utils.ExecutorFactory;
import com.drarivik.user.core.sdk.ssologin.SSOLoginInfoItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadPoolExecutor;

public final class BackupEngineClient extends EngineCallbackStub {
    /**
     * The single shared client, created on the first getInstance call; only getInstance assigns
     * it, and only while it is null.
     */
    private static BackupEngineClient instance = null;
    /**
     * Created once in the constructor, so bindService in bindToService and unbindService in
     * release always receive the same connection object.
     */
    private EngineServiceConnection serviceConnection = null;
    /**
     * Package-private, like the remote references below, so other classes in this package can read
     * and assign them; release sets all seven back to null.
     */
    InterfaceFactory remoteCallback = null;
    IBinder binder = null;
    /**
     * Main engine interface; the wrappers that test it return their default whenever it is null,
     * and isServiceBound looks only at this field.
     */
    IBackupService engineService = null;
    /**
     * Typed as ThreadPoolExecutor so that cancelPendingTasks can call purge, which that class
     * declares; every task object submitted by this client goes here.
     */
    private ThreadPoolExecutor executor = null;
    /**
     * Futures of submitted tasks, kept until cancelPendingTasks finds them done.
     */
    private List<Future<?>> pendingTasks = null;
    /**
     * Target of the UI messages from sendMessage, sendToUi and setEnabledA. It is replaced through
     * setUiHandler by the starters that take a Handler, and by startBackup, startRestore and
     * resumeTask, which install MainActivity's handler.
     */
    Handler uiHandler = null;
    /**
     * Second target, used only for the copy of message 40005 in setPairLongA; it is also given to
     * the event notifier as its mirror handler.
     */
    private Handler eventHandler = null;
    /**
     * backingUp is set by startBackup and resumeTask, restoring by startRestore and
     * startRestoreFrom, scanning by startScanning and startScanByType; this class only ever sets
     * them to true.
     */
    boolean backingUp = false;
    boolean restoring = false;
    boolean scanning = false;
    /**
     * Last value pushed through getStateById or startById; zeroed by each backup, restore or
     * resume start and read back by getPendingCount.
     */
    private int progress = 0;
    private int selectedType = 0;
    /**
     * Remote interfaces as typed. Account data such as names, quota and SMS codes goes through
     * userInfoService, per-type media queries through mediaService, cloud settings through
     * cloudService and task lists through taskService.
     */
    BackupService userInfoService = null;
    EngineCallbackMethods cloudService = null;
    IDataManager mediaService = null;
    TaskManager taskService = null;
    /**
     * Holds handlers and registered category data, and receives the events that the callback
     * overrides below hand on.
     */
    private BackupEventNotifier eventDispatcher = null;
    /**
     * Becomes true when setEnabledB(true) is called; nothing in this class clears it, not even
     * release.
     */
    boolean connected = false;
    private boolean uploadFlag = false;
    /**
     * active and finishing mirror the task state for isVideoMoving. updateEventFlags keeps them
     * current from events, and getTaskStateC clears both.
     */
    private boolean active = false;
    private boolean finishing = false;
    /**
     * false until isVideoMoving first loads active and finishing from the task service; after that
     * they are reloaded only when refresh is passed.
     */
    private boolean initialized = false;

    private BackupEngineClient() {
        // The connection receives a reference to this client.
        this.serviceConnection = new EngineServiceConnection(this, (byte) 0);
        // The executor and the pending-task list start empty; nothing runs until one of the
        // queueing methods submits a task.
        this.executor = (ThreadPoolExecutor) ExecutorFactory.newSingleThreadExecutor();
        this.pendingTasks = new ArrayList<Future<?>>();
        this.eventDispatcher = new BackupEventNotifier();
    }

    /**
     * synchronized on the class, so two threads racing on the first call still end up sharing one
     * instance.
     */
    public static synchronized BackupEngineClient getInstance() {
        if (instance == null) {
            instance = new BackupEngineClient();
        }
        return instance;
    }

    /**
     * Cancels queued and running tasks without interrupting them, and drops finished ones from
     * pendingTasks. A cancelled future reports isDone, so it stays in the list until the next call
     * removes it.
     */
    public final void cancelPendingTasks() {
        synchronized (this) {
            // Walks from the end so that remove(index) shifts only entries already visited.
            // Example: with futures [done, running, done], index 2 is removed, index 1 is
            // cancelled and index 0 is removed, leaving [cancelled].
            for (int index = this.pendingTasks.size() - 1; index >= 0; index--) {
                Future<?> future = this.pendingTasks.get(index);
                if (future.isDone()) {
                    this.pendingTasks.remove(index);
                } else {
                    // false keeps a running task's thread from being interrupted; a task still
                    // queued will no longer start.
                    future.cancel(false);
                }
            }
        }
        // Runs outside the lock; purge drops the cancelled tasks still waiting in the executor's
        // queue at once, instead of when they would reach the head.
        this.executor.purge();
    }

    /**
     * attachHandler and attachUiHandler are interchangeable: each replaces the UI handler of this
     * client and of the event notifier.
     */
    public final void attachHandler(Handler handler) {
        setUiHandler(handler);
    }

    /**
     * The event handler receives only mirrored copies and does not replace the UI handler.
     */
    public final void setEventHandler(Handler handler) {
        this.eventHandler = handler;
        this.eventDispatcher.setMirrorHandler(this.eventHandler);
    }

    /**
     * uiHandler is assigned nowhere else, which keeps this client and the event notifier pointing
     * at the same handler.
     */
    private void setUiHandler(Handler handler) {
        this.uiHandler = handler;
        this.eventDispatcher.setUiHandler(this.uiHandler);
    }

    public final void attachUiHandler(Handler handler) {
        setUiHandler(handler);
    }

    public final void bindToService(Handler handler) {
        setUiHandler(handler);
        Intent intent = new Intent(KBackupApplication.mContext, KBackupCoreService.class);
        try {
            // 1 is Context.BIND_AUTO_CREATE, which creates the service if it is not running.
            // Exceptions from bindService are dropped, so a failed bind leaves the remote
            // references null and the wrappers at their defaults.
            KBackupApplication.mContext.bindService(intent, this.serviceConnection, 1);
        } catch (Exception e) {
        }
    }

    /**
     * Looks only at engineService and not at the other remote references.
     */
    public final boolean isServiceBound() {
        if (this.engineService != null) {
            return true;
        }
        return false;
    }

    /**
     * Unbinding comes after the addItem call because that call needs the live binder; an unbind
     * failure is ignored, and the references are cleared either way.
     */
    public final void release() {
        if (this.engineService != null) {
            try {
                this.engineService.addItem(null);
            } catch (RemoteException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (this.serviceConnection != null) {
            try {
                KBackupApplication.mContext.unbindService(this.serviceConnection);
            } catch (Exception e) {
            }
        }
        // With these cleared, isServiceBound turns false and the wrappers that test their service
        // take the default branch until the references are set again.
        this.remoteCallback = null;
        this.binder = null;
        this.engineService = null;
        this.userInfoService = null;
        this.cloudService = null;
        this.mediaService = null;
        this.taskService = null;
    }

    /**
     * Also installs the given handler as the UI handler; returns -1 when no engine is bound or the
     * call fails.
     */
    public final int queryNetworkType(Handler handler) {
        setUiHandler(handler);
        int result = -1;
        if (this.engineService != null) {
            try {
                result = this.engineService.getNetworkType();
            } catch (RemoteException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Loads every item of one type into a single map keyed by id. Only types 1, 2, 3, 4, 7, 9, 10
     * and 13 have a query, and any other type gets an empty map. Never returns null.
     */
    public final Map<Long, ? extends ItemDataBase> getAllItems(int type, int total) {
        System.currentTimeMillis();
        Map<Long, ? extends ItemDataBase> items = null;
        if (this.engineService != null) {
            // The first page is read at offset 0; total is passed unchanged as the second argument
            // of every page query.
            items = queryItems(type, total, 0);
            if (items != null) {
                // a full first page means more pages follow; collect them page by page
                if (500 <= items.size()) {
                    // Example: if the service answers 500, 500 and 200 entries and then an empty
                    // map, the pages at offsets 0, 500 and 1000 are merged and the query at offset
                    // 1500 ends the loop, giving 1200 items.
                    Map<Long, ? extends ItemDataBase> page = items;
                    Map<Long, ItemDataBase> merged = null;
                    int pageIndex = 1;
                    // Each pass merges the current page before fetching the next, so the last
                    // non-empty page is merged while the empty or null page that stops the loop is
                    // not. Keys are Long ids, so an id repeated on a later page keeps the later
                    // value.
                    do {
                        switch (type) {
                            case 1:
                            case 2:
                            case 3:
                            case 4:
                            case 7:
                            case 9:
                            case 10:
                            case 13:
                                if (merged == null) {
                                    merged = new HashMap<Long, ItemDataBase>();
                                }
                                merged.putAll(page);
                                break;
                            default:
                                break;
                        }
                        page = queryItems(type, total, pageIndex * 500);
                        pageIndex++;
                    } while (page != null && !page.isEmpty());
                    items = merged;
                } else {
                    queryItems(type, total, 500);
                }
            }
        }
        // A missing engine, an unknown type or a failed first query all end here with an empty
        // map.
        if (items == null) {
            items = new HashMap<Long, ItemDataBase>();
        }
        return items;
    }

    /**
     * Falls back to 0 rather than -1, so callers cannot tell an absent service from a zero count.
     */
    public final int getBackupProgress() {
        int result = 0;
        if (this.mediaService != null) {
            try {
                result = this.mediaService.getCount();
            } catch (RemoteException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Returns -1 when the data manager is absent or the call throws; getStatusE, getItemCount,
     * getOtherItemCount and getSyncedCount share this fallback.
     */
    public final int getCountById(int id) {
        int result = -1;
        if (this.mediaService != null) {
            try {
                result = this.mediaService.getCountById(id);
            } catch (RemoteException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    public final int getStatusE(int type) {
        int result = -1;
        if (this.mediaService != null) {
            try {
                result = this.mediaService.getStatusE(type);
            } catch (RemoteException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * The items of a type on the phone: those to back up plus those also in the cloud.
     */
    public final int getItemCount(int type) {
        int result = -1;
        if (this.mediaService != null) {
            try {
                result = this.mediaService.getStatusK(type);
            } catch (RemoteException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * The items of a type to restore.
     */
    public final int getOtherItemCount(int type) {
        int result = -1;
        if (this.mediaService != null) {
            try {
                result = this.mediaService.getStatusL(type);
            } catch (RemoteException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Only type 12 is accepted: any other type throws IllegalStateException before the service is
     * touched, even when the service is not bound.
     */
    public final long getTotalSize(int type) {
        if (type != 12) {
            throw new IllegalStateException("type : only PICTURE is supported for now");
        }
        if (this.mediaService != null) {
            try {
                return this.mediaService.getTotalSize();
            } catch (RemoteException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // -1 when the service is absent or the call failed.
        return -1L;
    }

    public final int getSyncedCount(int type) {
        int result = -1;
        if (this.mediaService != null) {
            try {
                result = this.mediaService.getStatusD(type);
            } catch (RemoteException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Reads element 0 of getIdsByType, which always has at least two elements, and narrows the
     * long to int, keeping only its low 32 bits.
     */
    public final int getFirstIdByType(int type) {
        return (int) getIdsByType(type)[0];
    }

    /**
     * Never returns null or fewer than two elements.
     */
    public final long[] getIdsByType(int type) {
        long[] ids = null;
        if (this.mediaService != null) {
            try {
                ids = this.mediaService.getIdsByType(type);
            } catch (RemoteException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // An array of length 0 or 1 counts as missing too, so callers may read indexes 0 and 1
        // without a bounds check.
        if ((ids == null) || (ids.length < 2)) {
            ids = new long[]{
                0L, 0L
            };
        }
        return ids;
    }

    /**
     * true while items of the category are selected for restore.
     */
    public final boolean hasRestoreTask(int category) {
        // Relies on getIdsByKind always giving at least two elements; with no engine the {0, 0}
        // fallback gives false.
        return getIdsByKind(category)[0] > 0;
    }

    public final long[] getIdsByKind(int kind) {
        long[] ids = null;
        if (this.mediaService != null) {
            try {
                ids = this.mediaService.getIdsByKind(kind);
            } catch (RemoteException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Same padding rule as getIdsByType; the {0, 0} pair makes hasRestoreTask return false.
        if ((ids == null) || (ids.length < 2)) {
            ids = new long[]{
                0L, 0L
            };
        }
        return ids;
    }

    /**
     * Maps a type number to the data manager query for it. An unlisted type or an absent service
     * gives null, and getAllItems treats null as the end of the data.
     */
    private Map<Long, ? extends ItemDataBase> queryItems(int type, int total, int offset) {
        Map<Long, ? extends ItemDataBase> items = null;
        if (this.mediaService != null) {
            try {
                // In every branch offset is the first argument and total the second.
                switch (type) {
                    case 1:
                        return this.mediaService.getMapByRange(offset, total);
                    case 2:
                        return this.mediaService.getMapByRangeB(offset, total);
                    case 3:
                        return this.mediaService.getMapByPairC(offset, total);
                    case 4:
                        return this.mediaService.getMapByPairD(offset, total);
                    case 7:
                        return this.mediaService.getMapByPairG(offset, total);
                    case 9:
                        return this.mediaService.getMapByPairE(offset, total);
                    case 10:
                        return this.mediaService.getMapByPairF(offset, total);
                    case 13:
                        return this.mediaService.getMapByPairH(offset, total);
                    default:
                        return items;
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return items;
    }

    /**
     * Resets the per-run counters, marks a backup in progress and routes messages to
     * MainActivity's handler before queueing, so messages sent after this point go to that
     * handler. The returned 0 means only that the task was queued.
     */
    public final int startBackup(boolean fullBackup) {
        this.progress = 0;
        this.selectedType = 0;
        this.backingUp = true;
        setUiHandler(MainActivity.getMainHandler());
        // Keeping the future lets cancelPendingTasks stop this run.
        Future future = this.executor.submit(new StartBackupCall(this, fullBackup));
        this.pendingTasks.add(future);
        return 0;
    }

    /**
     * Logs and returns -1 when the task service is absent; otherwise returns its getProgress
     * value.
     */
    public final int getTaskManagerState() {
        int result = -1;
        if (this.taskService == null) {
            KLog.debug(KLogFeature.alone, "mTaskManager is null");
        } else {
            try {
                result = this.taskService.getProgress();
            } catch (RemoteException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Like startBackup but marks a restore; forceScan reaches the task unchanged.
     */
    public final int startRestore(boolean forceScan) {
        this.progress = 0;
        this.selectedType = 0;
        this.restoring = true;
        setUiHandler(MainActivity.getMainHandler());
        Future future = this.executor.submit(new StartRestoreCall(this, forceScan));
        this.pendingTasks.add(future);
        return 0;
    }

    /**
     * Unlike startRestore, the caller supplies the handler instead of MainActivity's.
     */
    public final int startRestoreFrom(Handler handler, long uri, int count) {
        this.progress = 0;
        this.selectedType = 0;
        this.restoring = true;
        setUiHandler(handler);
        Future future = this.executor.submit(new StartRestoreFromCall(this, uri, count));
        this.pendingTasks.add(future);
        return 0;
    }

    /**
     * -1 with no engine or on failure; otherwise the engine's result code.
     */
    public final int deletePictures(long[] ids) {
        int result = -1;
        if (this.engineService != null) {
            try {
                result = this.engineService.deleteItemsById(ids);
            } catch (RemoteException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Sets scanning and the handler, then queues the scan; always returns 0 once the task is
     * queued.
     */
    public final int startScanning(Handler handler, int type) {
        this.scanning = true;
        setUiHandler(handler);
        Future future = this.executor.submit(new StartScanningCall(this, type));
        this.pendingTasks.add(future);
        return 0;
    }

    /**
     * Downloads the full image of one cloud picture. Progress and result come as the engine's
     * download events (27001, 27003, 27002) to the handler.
     */
    public final int downloadSourcePicture(Handler handler, long pictureId) {
        int result = -1;
        setUiHandler(handler);
        if (this.engineService != null) {
            try {
                this.engineService.setLastBackupTime(pictureId);
                result = 0;
            } catch (RemoteException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    public final void setLastTime(long timestamp) {
        if (this.engineService != null) {
            try {
                this.engineService.setLastTime(timestamp);
            } catch (RemoteException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same as startScanning except for the task class that is queued.
     */
    public final int startScanByType(Handler handler, int type) {
        this.scanning = true;
        setUiHandler(handler);
        Future future = this.executor.submit(new StartScanByTypeCall(this, type));
        this.pendingTasks.add(future);
        return 0;
    }

    /**
     * Reads values held by the event notifier rather than the engine, so it works without a
     * binding; getSettingFlag does the same.
     */
    public final int getSettingValue(int typeId) {
        return this.eventDispatcher.getCategoryPercent(typeId);
    }

    /**
     * Stored in selectedType and read only by countByCategory. The next startBackup, startRestore,
     * startRestoreFrom or resumeTask puts it back to 0.
     */
    public final void setPageOffset(int pageOffset) {
        this.selectedType = pageOffset;
    }

    /**
     * Stores the category in the event notifier under type, where getSettingValue and
     * getSettingFlag later read it.
     */
    public final void saveCategoryInfo(int type, CategoryInfo category) {
        this.eventDispatcher.registerCategory(type, category);
    }

    public final int getSettingFlag(int uri) {
        return this.eventDispatcher.getRemainingCount(uri);
    }

    /**
     * false both when the engine is idle and when it is absent or the call throws.
     */
    public final boolean isBusy() {
        boolean isExecuting = false;
        if (this.engineService != null) {
            try {
                isExecuting = this.engineService.isRunning();
            } catch (RemoteException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return isExecuting;
    }

    /**
     * Installs the handler first, then queues the login with the four strings and the int
     * unchanged; returns 0 once queued.
     */
    public final int login(String param1, String param2, String param3, String param4, int param5, Handler param6Handler) {
        setUiHandler(param6Handler);
        Future future = this.executor.submit(new LoginTask(this, param1, param2, param3, param4, param5));
        KLog.debug(KLogFeature.login, "after submit loginRunable");
        this.pendingTasks.add(future);
        return 0;
    }

    /**
     * Takes no handler, so messages go to whatever UI handler is current; setEnabledWithIdA also
     * starts this.
     */
    public final int startAvatarUpload() {
        Future future = this.executor.submit(new AvatarUploadCall(this));
        this.pendingTasks.add(future);
        return 0;
    }

    /**
     * Signs out through the Facebook helper first, then asks the engine to refresh; returns 0 even
     * when no engine is bound.
     */
    public final int logout() {
        FacebookLoginHelper.logout();
        if (this.engineService != null) {
            try {
                this.engineService.refresh();
            } catch (RemoteException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return 0;
    }

    /**
     * Returns the userInfoService getVersion value. The empty string stands for no service or a
     * failed call, and getInitStatus reads it as no earlier account.
     */
    public final String getUserName() {
        String str = "";
        if (this.userInfoService != null) {
            try {
                str = this.userInfoService.getVersion();
            } catch (RemoteException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return str;
    }

    /**
     * Same pattern as login, with three strings.
     */
    public final int register(String param1, String param2, String param3, Handler param6Handler) {
        setUiHandler(param6Handler);
        Future future = this.executor.submit(new RegisterTask(this, param1, param2, param3));
        KLog.debug(KLogFeature.regist, "after submit registRunable");
        this.pendingTasks.add(future);
        return 0;
    }

    /**
     * Queues the reset; no result is returned here.
     */
    public final void resetPassword(String param1, Handler param6Handler) {
        setUiHandler(param6Handler);
        Future future = this.executor.submit(new ResetPasswordCall(this, param1));
        this.pendingTasks.add(future);
    }

    /**
     * The cloud setters share one rule: 0 once the cloudService call returns, -1 when cloudService
     * is absent or the call throws. Any value the remote call returns is dropped.
     */
    public final int setCloudState(int offset) {
        int result = -1;
        if (this.cloudService != null) {
            try {
                this.cloudService.queryCount(offset);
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
     * The cloud getters return the remote value, or -1 when cloudService is absent or throws, so a
     * remote -1 cannot be told apart from a failure.
     */
    public final int getCloudState() {
        int result = -1;
        if (this.cloudService != null) {
            try {
                result = this.cloudService.queryTotal();
            } catch (RemoteException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    public final int setCloudStatus(int paramMode) {
        int result = -1;
        if (this.cloudService != null) {
            try {
                this.cloudService.queryMode(paramMode);
                result = 0;
            } catch (RemoteException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    public final int getCloudStatus() {
        int result = -1;
        if (this.cloudService != null) {
            try {
                result = this.cloudService.queryStatus();
            } catch (RemoteException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    public final int setContactsMask(int value) {
        int result = -1;
        if (this.cloudService != null) {
            try {
                this.cloudService.setLimit(value);
                result = 0;
            } catch (RemoteException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    public final int getCloudSpaceState() {
        int result = -1;
        if (this.cloudService != null) {
            try {
                result = this.cloudService.cancelAll();
            } catch (RemoteException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    public final int setSmsMask(int value) {
        int result = -1;
        if (this.cloudService != null) {
            try {
                this.cloudService.getProgressAt(value);
                result = 0;
            } catch (RemoteException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    public final int getCloudSpaceUsed() {
        int result = -1;
        if (this.cloudService != null) {
            try {
                result = this.cloudService.getError();
            } catch (RemoteException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    public final int setCalllogMask(int paramInt) {
        int result = -1;
        if (this.cloudService != null) {
            try {
                this.cloudService.setRetryCount(paramInt);
                result = 0;
            } catch (RemoteException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    public final int getCloudSpaceTotal() {
        int result = -1;
        if (this.cloudService != null) {
            try {
                result = this.cloudService.resetState();
            } catch (RemoteException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    public final int setBookmarksMask(int paramInt) {
        int result = -1;
        if (this.cloudService != null) {
            try {
                this.cloudService.setTimeout(paramInt);
                result = 0;
            } catch (RemoteException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    public final int getCloudUploadState() {
        int result = -1;
        if (this.cloudService != null) {
            try {
                result = this.cloudService.getDetails();
            } catch (RemoteException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    public final int setPictureMask(int value) {
        int result = -1;
        if (this.cloudService != null) {
            try {
                this.cloudService.setChunk(value);
                result = 0;
            } catch (RemoteException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    public final int getCloudDownloadState() {
        int result = -1;
        if (this.cloudService != null) {
            try {
                result = this.cloudService.getSize();
            } catch (RemoteException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    public final int setCalendarMask(int value) {
        int result = -1;
        if (this.cloudService != null) {
            try {
                this.cloudService.setOffset(value);
                result = 0;
            } catch (RemoteException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    public final int getCloudSyncState() {
        int result = -1;
        if (this.cloudService != null) {
            try {
                result = this.cloudService.getOffset();
            } catch (RemoteException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    public final int setAlarmsMask(int value) {
        int result = -1;
        if (this.cloudService != null) {
            try {
                this.cloudService.setLength(value);
                result = 0;
            } catch (RemoteException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    public final int getCloudBackupState() {
        int result = -1;
        if (this.cloudService != null) {
            try {
                result = this.cloudService.getLength();
            } catch (RemoteException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    public final int setDictionaryMask(int value) {
        int result = -1;
        if (this.cloudService != null) {
            try {
                this.cloudService.setCount(value);
                result = 0;
            } catch (RemoteException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    public final int getCloudRestoreState() {
        int result = -1;
        if (this.cloudService != null) {
            try {
                result = this.cloudService.getCount();
            } catch (RemoteException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    public final int setMusicMask(int value) {
        int result = -1;
        if (this.cloudService != null) {
            try {
                this.cloudService.setIndex(value);
                result = 0;
            } catch (RemoteException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    public final int getCloudQuotaState() {
        int result = -1;
        if (this.cloudService != null) {
            try {
                result = this.cloudService.getIndex();
            } catch (RemoteException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * hour and minute go to queryRange in that order; no range check happens here.
     */
    public final int setAutoBackupTime(int hour, int minute) {
        int result = -1;
        if (this.cloudService != null) {
            try {
                this.cloudService.queryRange(hour, minute);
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
     * Stores the apps mask, the one auto backup mask the item list has no row for.
     */
    public final int setSwitchesReset(int mask) {
        int result = -1;
        if (this.cloudService != null) {
            try {
                this.cloudService.setFlags(mask);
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
     * Forwards the four strings to userInfoService. Nothing happens without the service, and
     * failures are only printed.
     */
    public final void setConfigValue(String param1, String param2, String param3, String param4) {
        if (this.userInfoService != null) {
            try {
                this.userInfoService.notifyChange(param1, param2, param3, param4);
            } catch (RemoteException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The null test sits inside the try, so the same catch blocks cover both paths; nothing is
     * returned.
     */
    public final void refreshDeviceState() {
        try {
            if (this.engineService != null) {
                this.engineService.saveState();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Callback override: ignores the int and sends a broadcast with action
     * action_name_device_photo_change through the application instance.
     */
    @Override
    public final void setStateB(int paramInt)
            throws RemoteException {
        Intent intent = new Intent();
        intent.setAction("action_name_device_photo_change");
        KBackupApplication.getInstance().sendBroadcast(intent);
    }

    /**
     * Callback override: stores the value for getPendingCount and always answers 0.
     */
    @Override
    public final int getStateById(int paramInt)
            throws RemoteException {
        this.progress = paramInt;
        return 0;
    }

    /**
     * Callback override: posts 7001 to the UI handler, and drops it if none is set.
     */
    @Override
    public final void stop()
            throws RemoteException {
        sendMessage(7001);
    }

    /**
     * These result and state overrides answer 0 without reading their arguments or any state.
     */
    @Override
    public final int getResultById(int index, ResultInfo resultInfo)
            throws RemoteException {
        return 0;
    }

    @Override
    public final int getResultByIdB(int index, ResultInfo resultInfo)
            throws RemoteException {
        return 0;
    }

    @Override
    public final int getResultByIdC(int index, ResultInfo resultInfo)
            throws RemoteException {
        return 0;
    }

    @Override
    public final int getStateByName(String resultInfo)
            throws RemoteException {
        return 0;
    }

    @Override
    public final int getProgress()
            throws RemoteException {
        return 0;
    }

    @Override
    public final int getState()
            throws RemoteException {
        return 0;
    }

    /**
     * The lock makes reading uiHandler and sending one step relative to the other synchronized
     * blocks on this client. false when no handler is set or Handler.sendEmptyMessage reports
     * failure.
     */
    final boolean sendMessage(int what) {
        boolean bool = false;
        synchronized (this) {
            if (this.uiHandler != null) {
                bool = this.uiHandler.sendEmptyMessage(what);
            }
        }
        return bool;
    }

    /**
     * Like sendMessage but for a prepared Message, which must not be sent anywhere else, since one
     * Message can be queued only once.
     */
    private boolean sendToUi(Message message) {
        boolean bool = false;
        synchronized (this) {
            if (this.uiHandler != null) {
                bool = this.uiHandler.sendMessage(message);
            }
        }
        return bool;
    }

    /**
     * Targets the event handler instead; false when none is set.
     */
    private boolean sendToEvent(Message message) {
        boolean bool = false;
        synchronized (this) {
            if (this.eventHandler != null) {
                bool = this.eventHandler.sendMessage(message);
            }
        }
        return bool;
    }

    /**
     * Callback override that stores the same progress value as getStateById.
     */
    @Override
    public final void startById(int id)
            throws RemoteException {
        this.progress = id;
    }

    /**
     * The progress the engine reported last through getStateById or startById.
     */
    public final int getPendingCount() {
        return this.progress;
    }

    /**
     * Falls back to 0 instead of -1, as getRunState also does.
     */
    public final int getFailedCount() {
        int result = 0;
        try {
            if (this.engineService != null) {
                result = this.engineService.getQueueLength();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Returns the engine's getMaxRetry value, or 0 when absent or failing.
     */
    public final int getRunState() {
        int result = 0;
        try {
            if (this.engineService != null) {
                result = this.engineService.getMaxRetry();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Cancels the engine's notification of a running backup.
     */
    public final void resetState() {
        if (this.engineService != null) {
            try {
                this.engineService.startBackup();
            } catch (RemoteException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Confirms the network change prompt: the paused tasks go on.
     */
    public final void continueTasks() {
        if (this.engineService != null) {
            try {
                this.engineService.resumeHeldBackup();
            } catch (RemoteException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Declines the network change prompt: the tasks stay stopped and the engine notifies it.
     */
    public final void stopTasks() {
        if (this.engineService != null) {
            try {
                this.engineService.holdBackupForWifi();
            } catch (RemoteException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * true once the engine was asked to pause or stop the running operation.
     */
    public final boolean isStopping() {
        boolean stopping = false;
        if (this.engineService != null) {
            try {
                stopping = this.engineService.isPaused();
            } catch (RemoteException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return stopping;
    }

    /**
     * The flags are updated before the event is handed on, so they already reflect it when the
     * notifier's backup path receives it.
     */
    @Override
    public final void addListener(EngineEventBase paramBase)
            throws RemoteException {
        updateEventFlags(paramBase);
        this.eventDispatcher.onBackupEvent(paramBase);
    }

    /**
     * Same flag update, then the event goes to the notifier's restore path.
     */
    @Override
    public final void removeListener(EngineEventBase paramBase)
            throws RemoteException {
        updateEventFlags(paramBase);
        this.eventDispatcher.onRestoreEvent(paramBase);
    }

    /**
     * Keeps active and finishing in step with engine events, since isVideoMoving reads them. Event
     * type 1 sets active, and also sets finishing when its state is 15. Types 1001 and 1002 clear
     * both flags. Type 2 clears both, except when its state is 15 and tasks are still counted;
     * then the flags keep their values. A null event changes nothing.
     */
    private void updateEventFlags(EngineEventBase baseEvent) {
        if (baseEvent != null) {
            switch (baseEvent.getEventType()) {
                case 1:
                    this.active = true;
                    if (baseEvent.getState() == 15) {
                        this.finishing = true;
                    }
                    break;
                case 1002:
                case 1001:
                    this.active = false;
                    this.finishing = false;
                    break;
                case 2:
                    // a finished state 15 keeps the flags while tasks are still queued
                    if (baseEvent.getState() == 15) {
                        // getTaskCount returns 0 when the task service is absent or fails, so in
                        // that case a state-15 type-2 event clears the flags as well.
                        if (getTaskCount() != 0) {
                            break;
                        }
                    }
                    this.finishing = false;
                    this.active = false;
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * true when the engine reports isChargingOnly, or when active and finishing are both set.
     * Example: active true and finishing false with no isChargingOnly gives false, and the same
     * flags with isChargingOnly true give true. getInstance() returns this same object, since the
     * constructor is private.
     */
    public final boolean isVideoMoving(boolean refresh) {
        if (!this.initialized || refresh) {
            // isTaskRunning and isTaskCompleted both give false without a task service, so an
            // early first call leaves both flags false and still marks them loaded.
            this.active = getInstance().isTaskRunning();
            this.finishing = getInstance().isTaskCompleted();
            this.initialized = true;
        }
        if ((!getInstance().isUploadPaused()) && ((!this.active) || (!this.finishing))) {
            return false;
        }
        return true;
    }

    /**
     * false when the engine is absent or fails, which leaves isVideoMoving to decide from the flags
     * alone.
     */
    private boolean isUploadPaused() {
        boolean flag = false;
        if (engineService != null) {
            try {
                flag = engineService.isChargingOnly();
            } catch (RemoteException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return flag;
    }

    /**
     * Callback override forwarded to the notifier's cloud-delete path; the flags are not touched.
     */
    @Override
    public final void addCallbackC(EngineEventBase event) throws RemoteException {
        eventDispatcher.onCloudDeleteEvent(event);
    }

    /**
     * A fresh empty list is returned when the service is absent or throws; a null from the service
     * itself is returned as is.
     */
    public final List<PackageRule> getPackageRules() {
        if (mediaService == null) {
            return new ArrayList<PackageRule>();
        }
        List<PackageRule> list;
        try {
            list = mediaService.getPackageRules();
        } catch (RemoteException e) {
            e.printStackTrace();
            return new ArrayList<PackageRule>();
        } catch (Exception e) {
            e.printStackTrace();
            return new ArrayList<PackageRule>();
        }
        return list;
    }

    /**
     * The rules of the picture folders, which is what its callers list and name (the music rules
     * are the data manager's getPackageRulesB).
     */
    public final List<PackageRule> getAllPackageRules() {
        if (mediaService == null) {
            return new ArrayList<PackageRule>();
        }
        List<PackageRule> list;
        try {
            list = mediaService.getPackageRules();
        } catch (RemoteException e) {
            e.printStackTrace();
            return new ArrayList<PackageRule>();
        } catch (Exception e) {
            e.printStackTrace();
            return new ArrayList<PackageRule>();
        }
        return list;
    }

    /**
     * One name per rule, in the order getAllPackageRules returns them, and empty when that list
     * is. The increment part of the for statement does the add, after each next().
     */
    public final List<String> getPackageNames() {
        List<String> list = new ArrayList<String>();
        List<PackageRule> rules = getAllPackageRules();
        PackageRule packageRule;
        for (Iterator<PackageRule> iterator = rules.iterator(); iterator.hasNext(); list.add(packageRule.getPackageName()))
            packageRule = iterator.next();

        return list;
    }

    /**
     * Joins the device id and the account name from userInfoService. When the account name already
     * starts with the device id, ignoring case, only the account name is used: device "Tab" with
     * account "tab-home" gives "tab-home", while account "home" gives "Tab home". A null part is
     * written as "null" by string concatenation.
     */
    public final String getUserDisplayName() {
        String s = "";
        if (userInfoService != null) {
            try {
                String s1 = userInfoService.getDeviceId();
                String s2 = userInfoService.getAccountName();
                if (s1 == null || s2 == null || !s2.toLowerCase().startsWith(s1.toLowerCase())) {
                    s = s1 + " " + s2;
                } else {
                    s = s2;
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return s;
    }

    /**
     * keyword and the two ints go to the service unchanged, and a null result becomes an empty
     * list.
     */
    public final List<Picture> getPictures(boolean flag, String keyword, int i, int j) {
        List<Picture> list = null;
        if (mediaService != null) {
            try {
                list = mediaService.getPictureListFiltered(false, false, keyword, i, j);
            } catch (RemoteException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (list == null) {
            list = new ArrayList<Picture>();
        }
        return list;
    }

    /**
     * false doubles as the failure value, so a failed call reads the same as a negative answer.
     */
    public final boolean checkIds(boolean flag, long[] ids, boolean flag1) {
        boolean cursor = false;
        if (mediaService != null) {
            try {
                cursor = mediaService.checkIds(flag, ids, flag1);
            } catch (RemoteException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return cursor;
    }

    /**
     * true means only that the remote call returned, not that any path changed. setCategoryEnabled
     * reports the same way.
     */
    public final boolean setPackagesSelected(String[] paths, boolean flag, boolean flag1) {
        boolean success = false;
        if (mediaService != null) {
            try {
                mediaService.setPathFlags(paths, flag, flag1);
                success = true;
            } catch (RemoteException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return success;
    }

    /**
     * Hands the picture and type to the engine and returns the int it gives back, or -1 when the
     * engine is absent or the call fails; addVideo works the same way.
     */
    public final int downloadThumbnail(Picture picture, int type) {
        int newId = -1;
        if (engineService != null) {
            try {
                newId = engineService.addPicture(picture, type);
            } catch (RemoteException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return newId;
    }


    public final int addVideo(Video video) {
        int newId = -1;
        if (engineService != null) {
            try {
                newId = engineService.addVideo(video);
            } catch (RemoteException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return newId;
    }


    /**
     * The zero-filled two-element default survives only when mediaService is absent or the call
     * throws. The service result is returned as is. getStatsByPackages, getPackageCounts and
     * getPictureSizesRaw follow the same rule.
     */
    public final long[] getStatsByPackage(String path, int index) {
        long[] paths = new long[2];
        if (mediaService != null) {
            try {
                paths = mediaService.getIdsByPath(path, index);
            } catch (RemoteException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return paths;
    }

    public final long[] getStatsByPackages(String[] paths, int index) {
        long[] pathArr = new long[2];
        if (mediaService != null) {
            try {
                pathArr = mediaService.getIdsByPaths(paths, index);
            } catch (RemoteException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return pathArr;
    }

    /**
     * path and count go first and 200 is the fixed third argument. Unlike getPictureListPaged, a
     * null from the service is returned as is, while absence or failure gives an empty list.
     */
    public final List<Picture> getPictures(String path, int count) {
        List<Picture> picList = new ArrayList<Picture>();
        if (mediaService != null) {
            try {
                picList = mediaService.getPictureListB(path, count, 200);
            } catch (RemoteException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return picList;
    }


    /**
     * Never null: a missing service, a failure or a null answer all become an empty list.
     */
    public final List<Picture> getPictureListPaged(String path, int i, int j, int k) {
        List<Picture> result = null;
        if (mediaService != null) {
            try {
                result = mediaService.getPictureListPaged(path, i, j, k);
            } catch (RemoteException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (result == null) {
            result = new ArrayList<Picture>();
        }
        return result;
    }


    public final long[] getPackageCounts(String name) {
        long[] name2Arr = new long[2];
        if (mediaService != null) {
            try {
                name2Arr = mediaService.getIdsByName(name);
            } catch (RemoteException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return name2Arr;
    }

    /**
     * The caller's CloudSpaceInfo goes to updateCloudSpace, and the returned code is passed back;
     * -1 when the service is absent or the call fails.
     */
    public final int fillCloudSpaceInfo(CloudSpaceInfo cloudSpaceInfo) {
        int result = -1;
        if (userInfoService != null) {
            try {
                result = userInfoService.updateCloudSpace(cloudSpaceInfo);
            } catch (RemoteException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * getCloudQuotaA, B and C each return one userInfoService value, or -1.
     */
    public final int getCloudQuotaB() {
        int count = -1;
        if (userInfoService != null) {
            try {
                count = userInfoService.getTotalCount();
            } catch (RemoteException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return count;
    }

    public final int getCloudQuotaC() {
        int status = -1;
        if (userInfoService != null) {
            try {
                status = userInfoService.getStatus();
            } catch (RemoteException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return status;
    }

    public final int getCloudQuotaA() {
        int code = -1;
        if (userInfoService != null) {
            try {
                code = userInfoService.getErrorCode();
            } catch (RemoteException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return code;
    }

    /**
     * Same engine call as the first test in getBackupMode.
     */
    public final boolean isBackupRunning() {
        boolean flag = false;
        if (engineService != null) {
            try {
                flag = engineService.isBackupRunning();
            } catch (RemoteException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return flag;
    }

    /**
     * Returns the engine's isNotifyEnabled answer, the second test in getBackupMode.
     */
    public final boolean isSyncing() {
        boolean flag = false;
        if (engineService != null) {
            try {
                flag = engineService.isNotifyEnabled();
            } catch (RemoteException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return flag;
    }

    /**
     * -1 with no engine or on failure; both category fillers pass the id and the caller's object
     * unchanged.
     */
    public final int fillCategoryInfo(int id, CategoryInfo categoryInfo) {
        int success = -1;
        if (engineService != null) {
            try {
                success = engineService.addCategory(id, categoryInfo);
            } catch (RemoteException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return success;
    }

    public final int fillErrorCategoryInfo(int id, CategoryInfo categoryInfo) {
        int success = -1;
        if (engineService != null) {
            try {
                success = engineService.updateCategory(id, categoryInfo);
            } catch (RemoteException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return success;
    }

    /**
     * Both path arrays and the id go unchanged to getCountByPathPairs; -1 on absence or failure.
     */
    public final int applyListSelection(String[] paths1, String[] paths2, int id) {
        int count = -1;
        if (mediaService != null) {
            try {
                count = mediaService.getCountByPathPairs(paths1, paths2, id);
            } catch (RemoteException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return count;
    }

    public final int getCountByPathPairsB(String[] paths1, String[] paths2, int id) {
        int count = -1;
        if (mediaService != null) {
            try {
                count = mediaService.getCountByPathPairsB(paths1, paths2, id);
            } catch (RemoteException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return count;
    }

    /**
     * Backed by getCountByPathsB; -1 on absence or failure.
     */
    public final int deleteCloudFiles(String[] paths, int index) {
        int count = -1;
        if (mediaService != null) {
            try {
                count = mediaService.getCountByPathsB(paths, index);
            } catch (RemoteException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return count;
    }

    /**
     * Falls back to 0, not -1; the second argument to getCountByPairI is always 1.
     */
    public final int notifyChanged(int index) {
        int count = 0;
        try {
            if (mediaService != null) {
                count = mediaService.getCountByPairI(index, 1);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return count;
    }

    /**
     * Sets the handler and queues the task; unlike the start methods it returns nothing and leaves
     * the run flags alone.
     */
    public final void startBackupState(Handler handler) {
        setUiHandler(handler);
        Future future = executor.submit(new BackupStateTask(this, (byte) 0));
        pendingTasks.add(future);
    }

    /**
     * The SSO item is handed to the task as given.
     */
    public final void loginWithSso(SSOLoginInfoItem ssoInfo, Handler handler) {
        setUiHandler(handler);
        Future future = executor.submit(new SsoLoginTask(this, ssoInfo));
        pendingTasks.add(future);
    }

    public final void startPathArgTask(String arg, Handler handler) {
        setUiHandler(handler);
        Future future = executor.submit(new PathArgTask(this, arg));
        pendingTasks.add(future);
    }

    public final void startTripleTask(String first, String second, String third, Handler handler) {
        setUiHandler(handler);
        Future future = executor.submit(new TripleArgTask(this, first, second, third));
        pendingTasks.add(future);
    }

    public final void startPathQuery(String path, Handler handler) {
        setUiHandler(handler);
        Future future = executor.submit(new PathQueryTask(this, path));
        pendingTasks.add(future);
    }

    public final void startBackupCount(Handler handler) {
        setUiHandler(handler);
        Future future = executor.submit(new BackupCountTask(this, (byte) 0));
        pendingTasks.add(future);
    }

    /**
     * Sends the category together with the value last stored by setPageOffset, which is 0 after a
     * start method reset it.
     */
    public final int countByCategory(int category) {
        int count = -1;
        if (engineService != null) {
            try {
                count = engineService.countByCategory(category, selectedType);
            } catch (RemoteException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return count;
    }

    public final int getPriority() {
        int priority = -1;
        if (engineService != null) {
            try {
                priority = engineService.getPriority();
            } catch (RemoteException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return priority;
    }

    /**
     * unselectAllInPackage and selectAllInPackage differ only in the data manager call,
     * setEnabledForPath here and setEnabledForPathB below; enabled is passed as the caller gives
     * it.
     */
    public final void unselectAllInPackage(boolean enabled, String path) {
        if (mediaService != null) {
            try {
                mediaService.setEnabledForPath(enabled, path);
            } catch (RemoteException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public final void selectAllInPackage(boolean enabled, String path) {
        if (mediaService != null) {
            try {
                mediaService.setEnabledForPathB(enabled, path);
            } catch (RemoteException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Both dictionary lists query code 7 and return null, not an empty list, on absence or
     * failure.
     */
    public final List<String> getBackupSelectedDictionaries() {
        List<String> list = null;
        if (mediaService != null) {
            try {
                list = mediaService.getListByType(7);
            } catch (RemoteException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return list;
    }

    public final List<String> getRestoreSelectedDictionaries() {
        List<String> list = null;
        if (mediaService != null) {
            try {
                list = mediaService.getListByKind(7);
            } catch (RemoteException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return list;
    }

    /**
     * getLoginState and getRunningStatus make the same getCurrentState call; isLoginAvailable and
     * isRegistAvailable build on them.
     */
    public final int getLoginState() {
        int state = -1;
        if (engineService != null) {
            try {
                state = engineService.getCurrentState();
            } catch (RemoteException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return state;
    }

    public final int getRunningStatus() {
        int id = -1;
        if (engineService != null) {
            try {
                id = engineService.getCurrentState();
            } catch (RemoteException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return id;
    }

    /**
     * A RemoteException is logged with its message through KLog instead of a stack trace. Both
     * this -1 fallback and 0 make getInitStatus stop early.
     */
    public final int getServiceState() {
        int state = -1;
        if (engineService != null) {
            try {
                state = engineService.getTotalCount();
            } catch (RemoteException e) {
                KLog.error(KLogFeature.alone, "e=" + e.getMessage());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return state;
    }

    /**
     * The start screen's route. 0 or -1 while the engine is not up yet (getServiceState), then 1
     * when the session of a signed-in user is valid, 4 when an account signed in before (its mail
     * is kept), 3 when accounts of other apps can sign in with one tap, and 2 otherwise.
     */
    public final int getInitStatus() {
        int state = getServiceState();
        if (state == 0 || state == -1) {
            return state;
        }
        if (isEnabled()) {
            return 1;
        }
        // getUserName returns an empty string without a service, so in that case this check falls
        // through to the account list.
        String lastAccount = getUserName();
        if (lastAccount != null && lastAccount.length() > 0) {
            return 4;
        }
        // getContactsAccounts gives an empty list when userInfoService is absent, which leads to
        // 2.
        if (!getContactsAccounts().isEmpty()) {
            return 3;
        }
        return 2;
    }

    /**
     * The scan step the engine waits for while idle, -3 once every step is in.
     */
    public final int getIdleStatus() {
        int state = -1;
        if (engineService != null) {
            try {
                state = engineService.getErrorCount();
            } catch (RemoteException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return state;
    }

    /**
     * true while the signed-in user's session is valid.
     */
    public final boolean isEnabled() {
        boolean enabled = false;
        if (userInfoService != null) {
            try {
                enabled = userInfoService.isEnabled();
            } catch (RemoteException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return enabled;
    }

    /**
     * Only -3 blocks; the -1 fallback of getLoginState counts as available.
     */
    public final boolean isLoginAvailable() {
        if (-3 != getLoginState()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Same rule on getRunningStatus: only -3 means unavailable, and the -1 fallback reports true.
     */
    public final boolean isRegistAvailable() {
        if (-3 != getRunningStatus()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Defaults to true, so a missing or failing engine reports every type as supported;
     * isItemEnabled uses the same default.
     */
    public final boolean isTypeSupported(int index) {
        boolean allowed = true;
        if (engineService != null) {
            try {
                allowed = engineService.isTypeEnabled(index);
            } catch (RemoteException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return allowed;
    }

    public final boolean isItemEnabled(int index) {
        boolean selected = true;
        if (engineService != null) {
            try {
                selected = engineService.isItemSelected(index);
            } catch (RemoteException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return selected;
    }

    /**
     * -1 on absence or failure, otherwise the engine's code.
     */
    public final int deleteCloudDirs(String[] paths) {
        int code = -1;
        if (engineService != null) {
            try {
                code = engineService.deleteItemsByPath(paths);
            } catch (RemoteException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return code;
    }

    /**
     * Calls the engine's loadState; the start override runs this too.
     */
    public final void clearCache() {
        if (engineService != null) {
            try {
                engineService.loadState();
            } catch (RemoteException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Passes the flag on to setAutoBackup; nothing happens without an engine.
     */
    public final void setNetworkFlag(boolean network) {
        if (engineService != null) {
            try {
                engineService.setAutoBackup(network);
            } catch (RemoteException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Callback override: code 1 posts 23003 to the UI handler, and other codes are ignored.
     */
    @Override
    public final void stopById(int code) throws RemoteException {
        switch (code) {
            case 1:
                sendMessage(23003);
                break;
            default:
                break;
        }
    }

    /**
     * 0 when the engine is absent or failing.
     */
    public final int getUnreadCount() {
        int count = 0;
        if (engineService != null) {
            try {
                count = engineService.getWaitingCount();
            } catch (RemoteException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return count;
    }

    /**
     * Sends category 12 with the caller's object; fillSecondCategory sends 14.
     */
    public final int fillFirstCategory(CategoryInfo info) {
        int success = -1;
        if (engineService != null) {
            try {
                success = engineService.removeCategory(12, info);
            } catch (RemoteException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return success;
    }

    public final int fillSecondCategory(CategoryInfo info) {
        int code = -1;
        if (engineService != null) {
            try {
                code = engineService.removeCategory(14, info);
            } catch (RemoteException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return code;
    }

    /**
     * Asks the engine to fill info for path, then adjusts the compressed size. true means only
     * that the call returned, even when info is null or its original size is 0.
     */
    public final boolean queryCompressInfo(String path, CompressInfo info) {
        boolean success = false;
        if (engineService != null) {
            try {
                engineService.compressFile(path, info);
                if (info != null && info.getOriginalSize() > 0L) {
                    // a positive compressed size is reported as at least 10486 bytes
                    long threshold = info.getCompressedSize();
                    // Example: 5000 becomes 10486, 20000 stays 20000, and 0 or a negative size is
                    // left unchanged.
                    info.setCompressedSize(threshold < 10486L && threshold > 0L ? 10486L : threshold);
                }
                success = true;
            } catch (RemoteException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return success;
    }

    /**
     * Returns the engine's isWifiOnly answer; false on absence or failure.
     */
    public final boolean flushLogs() {
        if (engineService != null) {
            try {
                return engineService.isWifiOnly();
            } catch (RemoteException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    public final boolean setCategoryEnabled(int id, boolean flag) {
        boolean success = false;
        if (mediaService != null) {
            try {
                mediaService.setFlagById(id, flag);
                success = true;
            } catch (RemoteException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return success;
    }

    /**
     * -1 only when no engine is bound. Otherwise 0, whether or not getFinishedCount succeeded, and
     * its value is dropped.
     */
    public final int stopService() {
        if (engineService == null) {
            return -1;
        }
        try {
            engineService.getFinishedCount();
        } catch (RemoteException e) {
            e.printStackTrace();
            return 0;
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
        return 0;
    }

    /**
     * Returns false without queueing when no engine is bound; true means only that the task was
     * queued.
     */
    public final boolean compressPictures(String backupPath, boolean isFull, long[] sdSizes) {
        if (engineService == null) {
            return false;
        } else {
            Future future = executor.submit(new CompressPicturesCall(this, backupPath, isFull, sdSizes));
            pendingTasks.add(future);
            return true;
        }
    }

    /**
     * Callback override forwarded to the notifier's compress path.
     */
    @Override
    public final void removeCallbackD(EngineEventBase event)
            throws RemoteException {
        eventDispatcher.onCompressEvent(event);
    }

    public final long getFreeSpace() {
        long result = 0L;
        try {
            result = engineService.queryTotalSize();
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        return result;
    }

    /**
     * Callback override forwarded to the notifier's download path.
     */
    @Override
    public final void addCallbackE(EngineEventBase baseEvent) throws RemoteException {
        eventDispatcher.onDownloadEvent(baseEvent);
    }

    /**
     * true only when a task service is present and reports not running; an absent service gives
     * false, not idle.
     */
    public final boolean isTaskIdle() {
        boolean idle = false;
        if (taskService == null) {
            KLog.debug(KLogFeature.alone, "mTaskManager is null");
        } else {
            try {
                if (!taskService.isRunning()) {
                    idle = true;
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return idle;
    }

    /**
     * Returns the task service's isPaused answer, or false when it is absent or failing;
     * isVideoMoving loads active from here.
     */
    public final boolean isTaskRunning() {
        boolean running = false;
        if (taskService == null) {
            KLog.debug(KLogFeature.alone, "mTaskManager is null");
        } else {
            try {
                running = taskService.isPaused();
            } catch (RemoteException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return running;
    }

    /**
     * The value of startTask(false); 0 when the service is absent or failing, which also lets
     * updateEventFlags clear its flags.
     */
    public final int getTaskCount() {
        int count = 0;
        if (taskService == null) {
            KLog.debug(KLogFeature.alone, "mTaskManager is null");
        } else {
            try {
                count = taskService.startTask(false);
            } catch (RemoteException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return count;
    }

    /**
     * startTask(true) minus startTask(false). Example: 12 and 9 give 3. If either call fails the
     * result stays 0, and the failure is logged under the tag KEngineWrapper.
     */
    public final int getTaskDelta() {
        int delta = 0;
        if (taskService == null) {
            KLog.debug(KLogFeature.alone, "mTaskManager is null");
        } else {
            try {
                int a = taskService.startTask(false);
                int b = taskService.startTask(true);
                delta = b - a;
            } catch (RemoteException e) {
                KLog.logThrowable("KEngineWrapper", e);
            } catch (Exception e) {
                KLog.logThrowable("KEngineWrapper", e);
            }
        }
        return delta;
    }

    public final void cleanContacts() {
        if (engineService != null) {
            try {
                engineService.resetState();
            } catch (RemoteException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns getStatusJ for the index; -1 on absence or failure.
     */
    public final int getCountByType(int index) {
        int mode = -1;
        if (mediaService != null) {
            try {
                mode = mediaService.getStatusJ(index);
            } catch (RemoteException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return mode;
    }

    public final int getPictureCount() {
        int code = -1;
        if (mediaService != null) {
            try {
                code = mediaService.getStatusM(12);
            } catch (RemoteException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return code;
    }

    public final long[] getPictureSizesRaw() {
        long[] sizes = {0L, 0L};
        if (mediaService != null) {
            try {
                sizes = mediaService.getIdsByCode(15);
            } catch (RemoteException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return sizes;
    }

    public final int getVideoCount() {
        int code = -1;
        if (mediaService != null) {
            try {
                code = mediaService.getStatusL(12);
            } catch (RemoteException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return code;
    }

    /**
     * The handler goes to the task itself rather than through setUiHandler, so the shared UI
     * handler stays as it was. Always true, since the task is only queued.
     */
    public final boolean clearFileCache(Handler handler) {
        Future task = executor.submit(new ClearFileCacheTask(this, handler));
        pendingTasks.add(task);
        return true;
    }

    /**
     * The path lookups below return -1 when the data manager is absent or fails; getPictureList
     * instead returns an empty list.
     */
    public final int addCountByPath(String path) {
        int count = -1;
        if (mediaService != null) {
            try {
                count = mediaService.getCountByPath(path);
            } catch (RemoteException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return count;
    }

    public final long getLongByPath(String path) {
        long size = -1;
        if (mediaService != null) {
            try {
                size = mediaService.getLongByPath(path);
            } catch (RemoteException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return size;
    }

    public final List<Picture> getPictureList(String path, int i, int j) {
        List<Picture> list = null;
        if (mediaService != null) {
            try {
                list = mediaService.getPictureList(path, i, j);
            } catch (RemoteException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (list == null) {
            list = new ArrayList<Picture>();
        }
        return list;
    }

    public final long getSizeByPath(String path) {
        long size = -1;
        if (mediaService != null) {
            try {
                size = mediaService.getSizeByPath(path);
            } catch (RemoteException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return size;
    }

    public final long getSizeByName(String fileName) {
        long size = -1;
        if (mediaService != null) {
            try {
                size = mediaService.getSizeByName(fileName);
            } catch (RemoteException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return size;
    }

    /**
     * Also catches Throwable, so even errors from the call give null.
     */
    public final DeviceCoverInfo getDeviceCover() {
        DeviceCoverInfo ret = null;
        if (userInfoService != null) {
            try {
                ret = userInfoService.getDeviceCover();
            } catch (RemoteException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        }
        return ret;
    }

    public final Map<String, List<Picture>> getPictureGroups() {
        Map<String, List<Picture>> groups = new HashMap<String, List<Picture>>();
        try {
            groups = engineService.getStatusMap();
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return groups;
    }

    /**
     * The three music maps differ only in the group type passed to loadMusicGroups: 0, 1 and 2.
     */
    public final Map<String, List<Music>> getLocalMusicMap() {
        return loadMusicGroups(0);
    }

    public final Map<String, List<Music>> getRestoreMusicMap() {
        return loadMusicGroups(1);
    }

    public final Map<String, List<Music>> getCloudMusicMap() {
        return loadMusicGroups(2);
    }

    /**
     * Reads music in pages of 500 and groups it. loadMusicPage turns failures and null into an
     * empty list, which ends the loop. Example: pages of 500, 500 and 120 items and then an empty
     * page take four calls, at offsets 0, 500, 1000 and 1500.
     */
    private Map<String, List<Music>> loadMusicGroups(int groupType) {
        Map<String, List<Music>> groups = new HashMap<String, List<Music>>();
        if (mediaService == null) {
            return groups;
        } else {
            int page = 0;
            List<Music> musics = loadMusicPage(0, groupType);
            while (musics != null && !musics.isEmpty()) {
                groupMusic(musics, groups);
                page++;
                musics = loadMusicPage(page * 500, groupType);
            }
            return groups;
        }
    }

    /**
     * Groups by getPackageName and keeps each bucket in arrival order; a null name is a valid
     * HashMap key and forms its own bucket.
     */
    private static void groupMusic(List<Music> musics, Map<String, List<Music>> groups) {
        if (musics != null && !musics.isEmpty()) {
            for (Music music : musics) {
                String key = music.getPackageName();
                List<Music> bucket = groups.get(key);
                if (bucket == null) {
                    bucket = new ArrayList<Music>();
                    groups.put(key, bucket);
                }
                bucket.add(music);
            }

        }
    }

    /**
     * Called only after loadMusicGroups has checked mediaService.
     */
    private List<Music> loadMusicPage(int offset, int groupType) {
        List<Music> musics = null;
        try {
            musics = mediaService.getMusicList(offset, 500, groupType);
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (musics == null) {
            musics = new ArrayList<Music>();
        }
        return musics;
    }


    /**
     * -1 only when mediaService is absent. A failed call still returns 0, as in setRestoreSelection.
     */
    public final int setBackupSelection(List<Long> ids, List<Long> ids2) {
        if (mediaService == null) {
            return -1;
        }
        try {
            mediaService.getCountByItemPairs(ids, ids2);
        } catch (RemoteException e) {
            e.printStackTrace();
            return 0;
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
        return 0;
    }


    public final int setRestoreSelection(List<Long> ids, List<Long> ids2) {
        if (mediaService == null) {
            return -1;
        }
        try {
            mediaService.getCountByListPairB(ids, ids2);
        } catch (RemoteException e) {
            e.printStackTrace();
            return 0;
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
        return 0;
    }


    public final int deleteCloudItems(List<Long> ids) {
        int code = -1;
        try {
            code = mediaService.getCountByItems(ids);
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return code;
    }


    public final int getCountByListB(List<Long> ids) {
        int count = -1;
        try {
            count = mediaService.getCountByListB(ids);
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return count;
    }


    /**
     * Posts the same 7001 as stop.
     */
    @Override
    public final void setEnabledA(boolean flag) throws RemoteException {
        if (uiHandler != null) {
            try {
                uiHandler.sendEmptyMessage(7001);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Callback override: only true has an effect, and nothing here resets connected to false.
     */
    @Override
    public final void setEnabledB(boolean success)
            throws RemoteException {
        if (success) {
            connected = true;
        }
    }

    public final void setUploadFlag(boolean uploadFlag) {
        this.uploadFlag = uploadFlag;
    }

    /**
     * true once the engine has reported its task list loaded through setEnabledB.
     */
    public final boolean isReady() {
        return connected;
    }


    /**
     * Collects all task details in pages of 500 until a page comes back empty. getTaskDetails
     * answers an empty list on failure, so a failing page ends the collection with what was
     * gathered so far.
     */
    public final List<TaskDetail> getTaskData() {
        List<TaskDetail> list = new ArrayList<TaskDetail>();
        if (taskService == null) {
            KLog.debug(KLogFeature.alone, "mTaskManager is null");
            return list;
        }
        int offset = 0;
        List<TaskDetail> subList = getTaskDetails(0);
        while (subList != null && !subList.isEmpty()) {
            list.addAll(subList);
            offset++;
            subList = getTaskDetails(offset * 500);
        }
        if (subList == null || subList.size() == 0) {
            KLog.debug(KLogFeature.alone, "getTaskData empty");
        } else {
            KLog.debug(KLogFeature.alone, "getTaskData list_size=" + subList.size());
        }
        return list;
    }

    /**
     * Same paging as getTaskData, for the history list.
     */
    public final List<TaskHistoryItem> getTaskHistoryData() {
        List<TaskHistoryItem> list = new ArrayList<TaskHistoryItem>();
        if (taskService == null) {
            KLog.debug(KLogFeature.alone, "mTaskManager is null");
            return list;
        }
        int offset = 0;
        List<TaskHistoryItem> subList = getTaskHistory(0);
        while (subList != null && !subList.isEmpty()) {
            list.addAll(subList);
            offset++;
            subList = getTaskHistory(offset * 500);
        }
        if (subList == null || subList.size() == 0) {
            KLog.debug(KLogFeature.alone, "getTaskHistoryData empty");
        } else {
            KLog.debug(KLogFeature.alone, "getTaskHistoryData list_size=" + subList.size());
        }
        return list;
    }

    public final void deleteItems(long[] ids) {
        submitDeleteItems(ids, false);
    }

    /**
     * Queues the deletion; this method does not copy the ids array.
     */
    public final void submitDeleteItems(long[] ids, boolean force) {
        Future task = executor.submit(new SubmitDeleteItemsCall(this, ids, false, false, false));
        pendingTasks.add(task);
    }

    public final void startAll(boolean param1, boolean param2) {
        Future task = executor.submit(new StartAllCall(this, param1, param2));
        pendingTasks.add(task);
    }

    /**
     * Resets the run state and routes messages to MainActivity's handler just as startBackup does,
     * then queues the resume.
     */
    public final void resumeTask(boolean param1) {
        progress = 0;
        selectedType = 0;
        backingUp = true;
        setUiHandler(MainActivity.getMainHandler());
        Future task = executor.submit(new ResumeTaskCall(this, param1));
        pendingTasks.add(task);
    }

    /**
     * Queues the pause and leaves the run flags unchanged.
     */
    public final void pauseTasks(boolean param1) {
        Future task = executor.submit(new PauseTasksCall(this, param1));
        pendingTasks.add(task);
    }

    /**
     * Catches Throwable as well, so the -1 default also covers errors.
     */
    public final int getTaskStateA() {
        int state = -1;
        try {
            if (taskService != null) {
                state = taskService.getTaskState();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        return state;
    }

    public final int getTaskStateB() {
        int state = -1;
        try {
            if (taskService != null) {
                state = taskService.getErrorCode();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return state;
    }

    /**
     * Besides reading getProgress, clears active and finishing once that call returns, so the next
     * isVideoMoving without refresh returns false unless the engine reports isChargingOnly. If the
     * call throws, the flags keep their values.
     */
    public final int getTaskStateC() {
        int state = -1;
        try {
            if (taskService != null) {
                state = taskService.getProgress();
                active = false;
                finishing = false;
            }
        } catch (RemoteException e) {
            KLog.error(KLogFeature.alone, e.getMessage());
        } catch (Exception e) {
            KLog.error(KLogFeature.alone, e.getMessage());
        }
        return state;
    }

    /**
     * false on absence or failure as well as when the service answers false.
     */
    public final boolean addTasks(List<Long> ids) {
        boolean flag = false;
        try {
            if (taskService != null) {
                flag = taskService.addTasks(ids);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return flag;
    }

    /**
     * An empty list rather than null when the service is absent or throws; a null from the service
     * is passed on, and getTaskHistoryData treats it as the end too.
     */
    private List<TaskHistoryItem> getTaskHistory(int offset) {
        List<TaskHistoryItem> list = new ArrayList<TaskHistoryItem>();
        try {
            if (taskService != null) {
                list = taskService.getTaskHistory(offset, 500);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Same fallback as getTaskHistory, for task details.
     */
    private List<TaskDetail> getTaskDetails(int offset) {
        List<TaskDetail> details = new ArrayList<TaskDetail>();
        try {
            if (taskService != null) {
                details = taskService.getTaskDetails(offset, 500);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return details;
    }

    /**
     * Queues the setting and returns 0 whatever the outcome.
     */
    public final int setUploadSetting(int take) {
        Future job = executor.submit(new UploadSettingCall(this, take));
        pendingTasks.add(job);
        return 0;
    }

    /**
     * Empty list when the service is absent or throws; otherwise the service's own list.
     */
    public final List<SSOLoginInfoItem> getContactsAccounts() {
        List<SSOLoginInfoItem> list = new ArrayList<SSOLoginInfoItem>();
        if (userInfoService == null) {
            return list;
        }
        try {
            return userInfoService.listBackups();
        } catch (RemoteException e) {
            e.printStackTrace();
            return list;
        } catch (Exception e) {
            e.printStackTrace();
            return list;
        }
    }

    /**
     * Callback override forwarded to the notifier's task-update path.
     */
    @Override
    public final void removeCallbackF(EngineEventBase eventBase)
            throws RemoteException {
        eventDispatcher.onTaskUpdate(eventBase);
    }

    /**
     * Callback override passing the three values to the notifier unchanged.
     */
    @Override
    public final void setTripleA(int remainCount, int progress, int code) throws RemoteException {
        eventDispatcher.notifyTaskStatusChanged(remainCount, progress, code);
    }

    /**
     * Never null: absence, failure or a null answer give an empty map. getMapByIdsB and
     * getMapByIdsC follow the same rule.
     */
    private Map<Long, Picture> getMapByIds(long[] ids) {
        Map<Long, Picture> pictures = null;
        if (mediaService != null) {
            try {
                pictures = mediaService.getMapByIds(ids);
            } catch (RemoteException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (pictures == null) {
            pictures = new HashMap<Long, Picture>();
        }
        return pictures;
    }

    private Map<Long, Music> getMapByIdsB(List<Long> ids) {
        Map<Long, Music> music = null;
        if (mediaService != null) {
            // The conversion runs before the try block, so a null element in ids is not caught
            // here.
            long[] idArray = toLongArray(ids);
            try {
                music = mediaService.getMapByIdsB(idArray);
            } catch (RemoteException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (music == null) {
            music = new HashMap<Long, Music>();
        }
        return music;
    }

    private Map<Long, Video> getMapByIdsC(List<Long> ids) {
        Map<Long, Video> video = null;
        if (mediaService != null) {
            long[] idArray = toLongArray(ids);
            try {
                video = mediaService.getMapByIdsC(idArray);
            } catch (RemoteException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (video == null) {
            video = new HashMap<Long, Video>();
        }
        return video;
    }

    /**
     * Unboxes each Long in iteration order; a null element throws NullPointerException.
     */
    private static long[] toLongArray(List<Long> list) {
        long hold[] = new long[list.size()];
        int i = 0;
        Long pos;
        for (Iterator<Long> iterator = list.iterator(); iterator.hasNext(); i++) {
            pos = iterator.next();
            hold[i] = pos.longValue();
        }

        return hold;
    }


    /**
     * Ids are sent in batches of 300 and the results merged, while fewer than 300 go in one call.
     * Example: 650 ids make calls of 300, 300 and 50, and exactly 300 make one full batch with no
     * tail. null gives an empty map.
     */
    public final Map<Long, Picture> getPicturesByIds(long[] ids) {
        Map<Long, Picture> pictures;
        if (ids == null) {
            pictures = new HashMap<Long, Picture>();
        } else if (ids.length < 300) {
            pictures = getMapByIds(ids);
        } else {
            // query the service in batches of 300 ids
            pictures = new HashMap<Long, Picture>();
            List<Long> temp = new ArrayList<Long>();
            int i = 0;
            for (long id : ids) {
                temp.add(id);
                i++;
                if (i == 300) {
                    long[] ids2 = toLongArray(temp);
                    temp = new ArrayList<Long>();
                    i = 0;
                    pictures.putAll(getMapByIds(ids2));
                }
            }

            if (temp.size() > 0) {
                long[] ids2 = toLongArray(temp);
                pictures.putAll(getMapByIds(ids2));
            }
        }
        return pictures;
    }

    /**
     * Same batching as getPicturesByIds, for a list of ids; each full batch list is handed on and
     * a new one started, so no batch is reused.
     */
    public final Map<Long, Music> getMusicsByIds(List<Long> ids) {
        Map<Long, Music> musics;
        if (ids == null) {
            musics = new HashMap<Long, Music>();
        } else if (ids.size() < 300) {
            musics = getMapByIdsB(ids);
        } else {
            List<Long> temp = new ArrayList<Long>();
            musics = new HashMap<Long, Music>();
            int j = 0;
            List<Long> ids2;
            for (Long id : ids) {
                temp.add(id);
                if (++j == 300) {
                    ids2 = temp;
                    j = 0;
                    temp = new ArrayList<Long>();
                    musics.putAll(getMapByIdsB(ids2));
                }
            }

            if (temp.size() > 0) {
                musics.putAll(getMapByIdsB(temp));
            }
        }
        return musics;
    }

    /**
     * Same batching again; each batch is handed on before the list is replaced.
     */
    public final Map<Long, Video> getVideosByIds(List<Long> ids) {
        Map<Long, Video> videos;
        if (ids == null) {
            videos = new HashMap<Long, Video>();
        } else if (ids.size() < 300) {
            videos = getMapByIdsC(ids);
        } else {
            List<Long> temp = new ArrayList<Long>();
            videos = new HashMap<Long, Video>();
            int i = 0;
            for (Long id : ids) {
                temp.add(id);
                i++;
                if (i == 300) {
                    videos.putAll(getMapByIdsC(temp));
                    temp = new ArrayList<Long>();
                    i = 0;
                }
            }
            if (temp.size() > 0) {
                videos.putAll(getMapByIdsC(temp));
            }
        }
        return videos;
    }

    /**
     * Callback override that runs clearCache, which calls the engine's loadState.
     */
    @Override
    public final void start()
            throws RemoteException {
        clearCache();
    }

    /**
     * param1 picks the message: 0 sends 40004 to the UI handler only, 1 sends 40005 to both the UI
     * and the event handler, and anything else is ignored. In both cases backupOrRestory is true
     * when param2 is 0, and backupSize carries param3.
     */
    @Override
    public final void setPairLongA(int param1, int param2, long param3) throws RemoteException {
        switch (param1) {
            case 0:
                Message message = Message.obtain();
                message.what = 40004;
                Bundle bundle = new Bundle();
                bundle.putBoolean("backupOrRestory", param2 == 0);
                bundle.putLong("backupSize", param3);
                message.setData(bundle);
                sendToUi(message);
                break;

            case 1:
                Message msg = Message.obtain();
                msg.what = 40005;
                Bundle bundle1 = new Bundle();
                bundle1.putBoolean("backupOrRestory", param2 == 0);
                bundle1.putLong("backupSize", param3);
                msg.setData(bundle1);
                // A separate copy for the event handler: one Message object can sit in only one
                // queue, so each handler needs its own.
                Message msg2 = Message.obtain(msg);
                sendToUi(msg);
                sendToEvent(msg2);
                break;

            default:
                break;
        }
    }

    /**
     * Queues the sync task with the flag unchanged; no handler or run flag changes.
     */
    public final void startSyncTask(boolean flag) {
        Future future = executor.submit(new StartSyncTaskCall(this, flag));
        pendingTasks.add(future);
    }

    public final void startRestoreTask() {
        Future future = executor.submit(new StartRestoreTaskCall(this));
        pendingTasks.add(future);
    }

    /**
     * Checks in a fixed order and returns at the first hit: 1 for isBackupRunning, 2 for
     * isNotifyEnabled, 3 for isCompleted, else 0. A failure partway, or no engine, also gives 0,
     * even if a later check would have matched.
     */
    public final int getBackupMode() {
        if (this.engineService != null) {
            try {
                if (this.engineService.isBackupRunning()) {
                    return 1;
                }
                if (this.engineService.isNotifyEnabled()) {
                    return 2;
                }
                if (this.engineService.isCompleted()) {
                    return 3;
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return 0;
    }

    /**
     * Callback override: posts 80001 to the UI handler, then broadcasts
     * ACTION_PICTURE_DATA_CHANGED with extra_package_name set to camera.
     */
    @Override
    public final void pause()
            throws RemoteException {
        Message message = Message.obtain();
        message.what = 80001;
        sendToUi(message);
        Context context = KBackupApplication.mContext;
        Intent intent = new Intent("com.drarivik.kbackup.ACTION_PICTURE_DATA_CHANGED");
        intent.putExtra("extra_package_name", "camera");
        try {
            // Limits delivery to receivers in this app's package; if setting the package throws,
            // the broadcast is still sent, without that limit.
            intent.setPackage(context.getPackageName());
        } catch (Exception e) {
            e.printStackTrace();
        }
        context.sendBroadcast(intent);
    }

    /**
     * Callback override that only broadcasts action_user_user_avatar_download_success.
     */
    @Override
    public final void resume()
            throws RemoteException {
        Intent intent = new Intent();
        intent.setAction("action_user_user_avatar_download_success");
        KBackupApplication.getInstance().sendBroadcast(intent);
    }

    /**
     * Acts only when flag is true and i is 1. The avatar upload starts when the stored face path
     * is not the default avatar, the file exists and the settings still ask for an upload; any
     * failing test skips it.
     */
    @Override
    public final void setEnabledWithIdA(boolean flag, int i) throws RemoteException {
        if ((flag) && ((i == 1))) {
            String s = UserInfo.getInstance(KBackupApplication.mContext).getUserFacePath();
            boolean flag1;
            if ((UserInfo.isDefaultAvatar(s)) || (!FileUtils2.exists2(s)) || (!BackupSettings.getInstance(KBackupApplication.mContext).isNeedUploadUserAvatar())) {
                flag1 = false;
            } else {
                flag1 = true;
            }
            if (flag1) {
                KLog.info(KLogFeature.userother, "NetworkChange, should upload avatar.");
                startAvatarUpload();
            }
        }
    }

    /**
     * null, not an empty array, when the service is absent or fails.
     */
    public final int[] getCodes(String s) {
        int codes[] = null;
        if (userInfoService != null) {
            try {
                codes = userInfoService.getCodes(s);
            } catch (RemoteException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return codes;
    }

    /**
     * Passes type and a fixed 100 to getMapByPairJ; null on absence or failure.
     */
    public final Map<String, ContactsEmailItem> loadContactEmails(int type) {
        if (mediaService != null) {
            try {
                return mediaService.getMapByPairJ(type, 100);
            } catch (RemoteException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Example: an engine value of 15,000,000 gives 15,000,000 minus 10,485,760, which is
     * 4,514,240, while 8,000,000 drops below zero and becomes 0. Zero, negative values and the -1
     * default are returned unchanged.
     */
    public final long getStorageQuota() {
        long size = -1L;
        try {
            if (engineService != null) {
                size = engineService.getLastBackupTime();
                // keep 10 MB in reserve
                if (size > 0) {
                    size = size - (long) 10485760;
                    if (size < 0) {
                        size = 0;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return size;
    }

    /**
     * Runs deleteEntry and reports the outcome through SendSmsStats, with a new CloudServiceImpl
     * handling the call when userInfoService is absent. Before each report a code for the path and
     * outcome is recorded, then the result: SMS_CODE_15 or SMS_CODE_11 without the service,
     * SMS_CODE_12 or SMS_CODE_13 with it. The result stays -1 when the call throws.
     */
    public final int getBindState(String nickName, String newPassword) {
        int SendSmsResult = -1;

        if (userInfoService == null) {
            try {
                SendSmsResult = new CloudServiceImpl().deleteEntry(nickName, newPassword);
                KLog.info(KLogFeature.alone, "mUserInfo is null and try to run sendVerifySMSReal result : " + SendSmsResult);
                SendSmsStats.getInstance().setRecode(SendSmsStats.SMS_CODE_15);
            } catch (RemoteException e) {
                KLog.info(KLogFeature.alone, "mUserInfo is null run sendVerifySMSReal catch wrong result : " + SendSmsResult);
                SendSmsStats.getInstance().setRecode(SendSmsStats.SMS_CODE_11);
                e.printStackTrace();
            }
            // Runs after both outcomes of the fallback path, so a report is made either way.
            SendSmsStats.getInstance().setRecode(SendSmsResult);
            SendSmsStats.getInstance().report();
        } else {
            try {
                SendSmsResult = userInfoService.deleteEntry(nickName, newPassword);
                KLog.info(KLogFeature.alone, "sendVerifySMS mmUserInfo.sendVerifySMS result code : " + SendSmsResult);
                SendSmsStats.getInstance().setRecode(SendSmsStats.SMS_CODE_12);
                SendSmsStats.getInstance().setRecode(SendSmsResult);
                SendSmsStats.getInstance().report();
            } catch (RemoteException e) {
                KLog.info(KLogFeature.alone, "sendVerifySMS mmUserInfo.sendVerifySMS catch wrong result code : " + SendSmsResult);
                SendSmsStats.getInstance().setRecode(SendSmsStats.SMS_CODE_13);
                SendSmsStats.getInstance().setRecode(SendSmsResult);
                SendSmsStats.getInstance().report();
                e.printStackTrace();
            }
        }
        return SendSmsResult;
    }

    /**
     * Same reporting flow for compareVersion, with fixed failure results: -34001 when the fallback
     * CloudServiceImpl throws and -34004 when userInfoService throws. SMS_CODE_16 and SMS_CODE_17
     * mark the fallback path, SMS_CODE_18 and SMS_CODE_19 the service path.
     */
    public final int sendVerifySms(String nickName, String newPassword) {
        int SendSmsResult = -1;
        if (userInfoService == null) {
            try {
                SendSmsResult = new CloudServiceImpl().compareVersion(nickName, newPassword);
                KLog.info(KLogFeature.alone, "mUserInfo is null and try to run bindSMSReal result : " + SendSmsResult);
                SendSmsStats.getInstance().setRecode(SendSmsStats.SMS_CODE_16);
            } catch (RemoteException e) {
                SendSmsResult = -34001;
                KLog.info(KLogFeature.alone, "mUserInfo is null run bindSMSReal catch wrong result : " + SendSmsResult);
                SendSmsStats.getInstance().setRecode(SendSmsStats.SMS_CODE_17);
                e.printStackTrace();
            }
            SendSmsStats.getInstance().setRecode(SendSmsResult);
            SendSmsStats.getInstance().report();
        } else {
            try {
                SendSmsResult = userInfoService.compareVersion(nickName, newPassword);
                KLog.info(KLogFeature.alone, "bindSMS mmUserInfo.bindSMS result code : " + SendSmsResult);
                SendSmsStats.getInstance().setRecode(SendSmsStats.SMS_CODE_18);
                SendSmsStats.getInstance().setRecode(SendSmsResult);
            } catch (RemoteException e) {
                SendSmsResult = -34004;
                KLog.info(KLogFeature.alone, "bindSMS mmUserInfo.bindSMS catch wrong result code : " + SendSmsResult);
                SendSmsStats.getInstance().setRecode(SendSmsStats.SMS_CODE_19);
                SendSmsStats.getInstance().setRecode(SendSmsResult);
                e.printStackTrace();
            }
            SendSmsStats.getInstance().setRecode(SendSmsResult);
            SendSmsStats.getInstance().report();
        }
        return SendSmsResult;
    }

    /**
     * The engine queries from here on return 0 when the engine is absent or failing; a non-remote
     * exception is dropped without a stack trace.
     */
    public final int getSmsState() {
        if (this.engineService != null) {
            try {
                return this.engineService.getPictureCount();
            } catch (RemoteException e) {
                e.printStackTrace();
            } catch (Exception e) {
            }
        }
        return 0;
    }

    public final int getDupEmailCount() {
        if (this.engineService != null) {
            try {
                return this.engineService.getFailCount();
            } catch (RemoteException e) {
                e.printStackTrace();
            } catch (Exception e) {
            }
        }
        return 0;
    }

    public final int getVerifyState() {
        if (this.engineService != null) {
            try {
                return this.engineService.getBackupState();
            } catch (RemoteException e) {
                e.printStackTrace();
            } catch (Exception e) {
            }
        }
        return 0;
    }

    public final int getBindState() {
        if (this.engineService != null) {
            try {
                return this.engineService.getPendingCount();
            } catch (RemoteException e) {
                e.printStackTrace();
            } catch (Exception e) {
            }
        }
        return 0;
    }

    /**
     * Makes the same getPictureCount call as getSmsState.
     */
    public final int getPictureCountAll() {
        if (this.engineService != null) {
            try {
                return this.engineService.getPictureCount();
            } catch (RemoteException e) {
                e.printStackTrace();
            } catch (Exception e) {
            }
        }
        return 0;
    }

    public final int getInvalidCount() {
        if (this.engineService != null) {
            try {
                return this.engineService.getTaskCount();
            } catch (RemoteException e) {
                e.printStackTrace();
            } catch (Exception e) {
            }
        }
        return 0;
    }

    /**
     * The list getters here return raw lists, and null on absence or failure.
     */
    public final List getNameDuplicateContacts() {
        if (this.engineService != null) {
            try {
                return this.engineService.getVideoGroups();
            } catch (RemoteException e) {
                e.printStackTrace();
            } catch (Exception e) {
            }
        }
        return null;
    }

    public final List getNameOptimizedContacts() {
        if (this.engineService != null) {
            try {
                return this.engineService.getPictures();
            } catch (RemoteException e) {
                e.printStackTrace();
            } catch (Exception e) {
            }
        }
        return null;
    }

    public final List getEmailDuplicateContacts() {
        if (this.engineService != null) {
            try {
                return this.engineService.getItemList();
            } catch (RemoteException e) {
                e.printStackTrace();
            } catch (Exception e) {
            }
        }
        return null;
    }

    public final List getEmailOptimizedContacts() {
        if (this.engineService != null) {
            try {
                return this.engineService.getSubItemDetails();
            } catch (RemoteException e) {
                e.printStackTrace();
            } catch (Exception e) {
            }
        }
        return null;
    }

    public final List getPhoneDuplicateContacts() {
        if (this.engineService != null) {
            try {
                return this.engineService.getCategories();
            } catch (RemoteException e) {
                e.printStackTrace();
            } catch (Exception e) {
            }
        }
        return null;
    }

    public final List getPhoneOptimizedContacts() {
        if (this.engineService != null) {
            try {
                return this.engineService.getCompressedFiles();
            } catch (RemoteException e) {
                e.printStackTrace();
            } catch (Exception e) {
            }
        }
        return null;
    }

    public final List getCombinedContacts() {
        if (this.engineService != null) {
            try {
                return this.engineService.getPendingItems();
            } catch (RemoteException e) {
                e.printStackTrace();
            } catch (Exception e) {
            }
        }
        return null;
    }

    /**
     * Calls the engine's clearCache; failures other than RemoteException are dropped silently.
     */
    public final void resetContactsClean() {
        if (this.engineService != null) {
            try {
                this.engineService.clearCache();
            } catch (RemoteException e) {
                e.printStackTrace();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Same loadState call as clearCache, without a stack trace for non-remote failures.
     */
    public final void resetStateAsync() {
        if (this.engineService != null) {
            try {
                this.engineService.loadState();
            } catch (RemoteException e) {
                e.printStackTrace();
            } catch (Exception e) {
            }
        }
    }

    /**
     * The three video loaders take their counts from getStatusL, getStatusJ and getStatusK with
     * 15, and pass different mode and flag values. Only RemoteException is caught, so other
     * exceptions from the count query or the loading reach the caller.
     */
    public final List<VideoGroup> loadVideoGroupsA() {
        try {
            if (this.mediaService != null) {
                return loadVideoGroups(this.mediaService.getStatusL(15), 2, false);
            }
        } catch (RemoteException e) {
        }
        return new ArrayList<VideoGroup>();
    }

    public final List<VideoGroup> loadVideoGroupsB() {
        try {
            if (this.mediaService != null) {
                return loadVideoGroups(this.mediaService.getStatusJ(15), 1, true);
            }
        } catch (RemoteException e) {
        }
        return new ArrayList<VideoGroup>();
    }

    public final List<VideoGroup> loadVideoGroupsC() {
        try {
            if (this.mediaService != null) {
                return loadVideoGroups(this.mediaService.getStatusK(15), 2, true);
            }
        } catch (RemoteException e) {
        }
        return new ArrayList<VideoGroup>();
    }

    /**
     * Same queue-and-return-0 pattern as login; the Uri reaches the task unchanged.
     */
    public final int sendMoment(String param1, String param2, Uri paramUri, Handler param6Handler) {
        setUiHandler(param6Handler);
        Future future = this.executor.submit(new SendMomentCall(this, param1, param2, paramUri));
        this.pendingTasks.add(future);
        return 0;
    }

    /**
     * Fetches videoCount videos in fixed pages of 200, then groups them. Example: 450 gives three
     * pages, reading 200 at offset 0, 200 at offset 200 and 50 at offset 400; 400 gives a third
     * page with remainder 0, which is skipped; 0 fetches nothing and groups an empty list. A
     * RemoteException on any page drops what was read and returns an empty list.
     */
    private List<VideoGroup> loadVideoGroups(int videoCount, int mode, boolean flag) {
        List<VideoGroup> groups = new ArrayList<VideoGroup>();
        if (this.mediaService != null) {
            try {
                // fetch the videos in pages of 200, the last page holds the remainder
                int pageCount = videoCount / 200 + 1;
                int remainder = videoCount % 200;
                List<Video> videos = new ArrayList<Video>();
                for (int page = 0; page < pageCount; page++) {
                    List<Video> pageVideos = null;
                    if (page != pageCount - 1) {
                        pageVideos = this.mediaService.getVideoList(mode, flag, page * 200, 200);
                    } else if (remainder > 0) {
                        pageVideos = this.mediaService.getVideoList(mode, flag, page * 200, remainder);
                    }
                    if (pageVideos != null) {
                        videos.addAll(pageVideos);
                    }
                }
                groups = VideoGrouper.groupVideosByAge(videos);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return groups;
    }

    /**
     * A RemoteException is dropped silently, so false also covers an unknown answer.
     */
    public final boolean isTaskCompleted() {
        boolean completed = false;
        if (this.taskService != null) {
            try {
                completed = this.taskService.isCompleted();
            } catch (RemoteException e) {
            }
        }
        return completed;
    }

    /**
     * Callback overrides passing type and status to the notifier's started and stopped paths.
     */
    @Override
    public final void setPairA(int paramType, int paramActionStatus)
            throws RemoteException {
        this.eventDispatcher.notifyStarted(paramType, paramActionStatus);
    }

    @Override
    public final void setPairB(int paramType, int paramActionStatus)
            throws RemoteException {
        this.eventDispatcher.notifyStopped(paramType, paramActionStatus);
    }


    /**
     * getRetryCountFor, getTypeCountFor and getFreeStorage all query item 15 and give 0 on absence
     * or a RemoteException; other exceptions reach the caller.
     */
    public final int getRetryCountFor() {
        if (this.engineService != null) {
            try {
                return this.engineService.getRetryCount(15);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return 0;
    }

    public final int getTypeCountFor() {
        if (this.engineService != null) {
            try {
                return this.engineService.getTypeCount(15);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return 0;
    }

    public final long getFreeStorage() {
        if (this.engineService != null) {
            try {
                return this.engineService.getSizeOfItem(15);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return 0L;
    }

    /**
     * Returns the task service's hasFailed answer, or false on absence or a RemoteException.
     */
    public final boolean isSyncEnabled() {
        boolean enabled = false;
        if (this.taskService != null) {
            try {
                enabled = this.taskService.hasFailed();
            } catch (RemoteException e) {
            }
        }
        return enabled;
    }


}
