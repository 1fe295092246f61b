package com.drarivik.kbackup.engine;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.os.RemoteException;
import android.provider.MediaStore;
import android.support.v4.util.LongSparseArray;
import android.text.TextUtils;
import android.util.SparseArray;

import com.drarivik.account.utils.AccountUtils;
import com.drarivik.common.kinfoc.FileOps;
import com.drarivik.common.utils.EventFenceRouter;
import com.drarivik.common.utils.Log.KLog;
import com.drarivik.common.utils.RomUtils;
import com.drarivik.kbackup.BmKInfoc.EngineStateReport;
import com.drarivik.kbackup.BmKInfoc.ImageInfoc;
import com.drarivik.kbackup.BmKInfoc.LoginResultReport;
import com.drarivik.kbackup.BmKInfoc.NetCallStatReport;
import com.drarivik.kbackup.BmKInfoc.RestoreEndReport;
import com.drarivik.kbackup.BmKInfoc.RestoreTimeReport;
import com.drarivik.kbackup.KBackupApplication;
import com.drarivik.kbackup.aidl.BackupEngineStub;
import com.drarivik.kbackup.aidl.CategoryInfo;
import com.drarivik.kbackup.aidl.CompressInfo;
import com.drarivik.kbackup.aidl.DataChangeCallback;
import com.drarivik.kbackup.aidl.IEngineService;
import com.drarivik.kbackup.aidl.Picture;
import com.drarivik.kbackup.aidl.Video;
import com.drarivik.kbackup.backup.AlarmBackup;
import com.drarivik.kbackup.backup.AlarmManager2;
import com.drarivik.kbackup.backup.AppDownloadManager;
import com.drarivik.kbackup.backup.BackupPicture;
import com.drarivik.kbackup.backup.BackupSettingsSync;
import com.drarivik.kbackup.backup.BookmarkManager;
import com.drarivik.kbackup.backup.CallLogSync;
import com.drarivik.kbackup.backup.ContactsSyncManager;
import com.drarivik.kbackup.backup.DictionarySyncManager;
import com.drarivik.kbackup.backup.MusicBackupManager;
import com.drarivik.kbackup.backup.SmsBackupTask;
import com.drarivik.kbackup.backup.VideoManager;
import com.drarivik.kbackup.BackupSettings;
import com.drarivik.kbackup.PictureDAO;
import com.drarivik.kbackup.define.FacePhotoPath;
import com.drarivik.kbackup.define.KPictureDef;
import com.drarivik.kbackup.net.CloudTransferEngine;
import com.drarivik.kbackup.net.CloudVersion;
import com.drarivik.kbackup.net.UserInfo;
import com.drarivik.kbackup.notification.BackupNotifier;
import com.drarivik.kbackup.observer.BookmarkObserver;
import com.drarivik.kbackup.observer.CallLogObserver;
import com.drarivik.kbackup.observer.MediaObserver;
import com.drarivik.kbackup.observer.PictureObserver;
import com.drarivik.kbackup.observer.SmsObserver;
import com.drarivik.kbackup.observer.SyncTriggerObserver;
import com.drarivik.kbackup.receiver.BatteryListener;
import com.drarivik.kbackup.receiver.NetworkListener;
import com.drarivik.kbackup.utils.StringUtils;
import com.drarivik.user.core.net.account.SessionInfo;
import com.drarivik.user.core.net.account.StatusHolder;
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
 * Binder-side engine that serves the remote interface and also receives result, battery and
 * network callbacks. Most collaborators start null, so every path that touches them assumes they
 * were assigned before the first remote call.
 */
public final class BackupEngine extends BackupEngineStub implements ResultListener, BatteryListener, NetworkListener {
	Context context = KBackupApplication.mContext;
	IEngineService remoteCallback = null;
	private ThreadPoolExecutor appExecutor = null;
	private LongSparseArray<Future<?>> pendingTasks = null;
	SparseArray<DataChangeCallback> remoteCallbacks = new SparseArray<DataChangeCallback>();
	SmsBackupTask contactBackup = null;
	ContactsSyncManager dataManager = null;
	CallLogSync callLogBackup = null;
	BookmarkManager audioScanner = null;
	AlarmManager2 appBackup = null;
	PictureDAO appScanner = null;
	BackupPicture appBackup2 = null;
	MusicBackupManager appRestorer = null;
	private BackupSettingsSync dataStore = null;
	CloudTransferEngine cloudEngine = null;
	private Lock stateLock = new ReentrantLock();
	private Lock lock = new ReentrantLock();
	private SmsObserver contactsObserver = null;
	private CallLogObserver callLogObserver = null;
	private PictureObserver contactCache = null;
	private MediaObserver callLogCache = null;
	private SyncTriggerObserver calendarCache = null;
	private BookmarkObserver bookmarkCache = null;
	BackupEngineEventDispatcher taskQueue = null;
	private CompressProgressTracker queryTask = null;
	AlarmBackup calendarBackup = null;
	DictionarySyncManager bookmarkBackup = null;
	AppDownloadManager contactSyncer = null;
	private boolean backupRunning = false;
	boolean isBackingUp = false;
	private boolean isRunning = false;
	private boolean isTimerActive = false;
	private boolean isListening = false;
	private boolean isRegistered = false;
	private int pendingEventCount = 0;
	boolean isChanged = false;
	boolean batteryLow = false;
	private boolean cancelRequested = false;
	private boolean pauseRequested = false;
	private boolean audioEnabled = false;
	private boolean calendarEnabled = false;
	private boolean appEnabled = false;
	boolean cancelRequested2 = false;
	private boolean hasCategoryData = false;
	VideoManager deviceInfoStore = null;
	CloudServiceImpl scanListener = null;
	private EngineServiceStub backupState = null;
	private RecordListStub restoreScheduler = null;
	private BackupDataStub listener = null;
	boolean isFirstScan = false;
	TaskManager2 backupSource = null;
	boolean cloudOnline = false;
	private boolean isUploadPending = false;
	private boolean backgroundFlag = false;
	private boolean allDone = false;
	private boolean finished = false;
	private boolean appEnabled2 = false;
	private boolean pendingDeleteResult = false;
	private int retryCount = 0;
	private IUserManager userManager = null;
	private RestoreTimeReport eventReporter = RestoreTimeReport.getInstance();

	/**
	 * Any exception from the user manager or the post-login steps is turned into -1. A non-zero
	 * register result is returned as is, without the post-login steps.
	 */
	@Override
	public final int register(String username, String password, String email, String phone, String tag,
			int flags) throws RemoteException {
		int result;
		StatusHolder statusHolder = new StatusHolder();
		SessionInfo sessionInfo = new SessionInfo();
		try {
			result = userManager.register(sessionInfo, statusHolder, username, password, email);
			if (result == 0) {
				result = onLoginSuccessWithId(sessionInfo, statusHolder.getUid());
			}
		} catch (Exception e) {
			String errorMsg = e.getMessage();
			KLog.info(KLog.KLogFeature.regist, "注册异常, 异常信息:" + errorMsg);
			result = -1;
		}
		return result;
	}

	@Override
	public final int login(String account, String password, String displayName, String loginType, int flags)
			throws RemoteException {
		int result = -1;
		long startTime = System.currentTimeMillis();
		NetCallStatReport report = NetCallStatReport.getInstance();
		StatusHolder statusHolder = new StatusHolder();
		try {
			SessionInfo sessionInfo = new SessionInfo();
			LoginResultReport loginReport = LoginResultReport.getInstance();
			loginReport.setAccount(account);
			loginReport.setLoginType((byte) flags);
			KLog.info(KLog.KLogFeature.login, "================登录操作开始, 登录类型:" + flags + "================");

			long reqStart = System.currentTimeMillis();
			// These are independent checks, not else-ifs. A flags value other than 6, 1 or 2 calls
			// no provider and leaves result at -1.
			if (flags == 6) {
				report.setAction("KBackupEngine:kingSoftLogin");
				result = userManager.kingSoftLogin(sessionInfo, statusHolder, account, password);
			}
			if (flags == 1) {
				report.setAction("KBackupEngine:googleLogin");
				result = userManager.googleLogin(sessionInfo, statusHolder, account, password);
			}
			if (flags == 2) {
				report.setAction("KBackupEngine:facebookLogin");
				result = userManager.facebookLogin(sessionInfo, statusHolder, account, password, displayName);
			}

			// This cost covers only the provider call, while startTime above measures the whole
			// login, including the post-login steps.
			loginReport.setCostTime((int) (System.currentTimeMillis() - reqStart));
			loginReport.setResult(result);
			loginReport.report();

			if (result == 0) {
				if (flags == 6 || flags == 1 || flags == 2) {
					result = onLoginSuccessWithId(sessionInfo, statusHolder.getUid());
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
		report.setResult(result);
		report.setCostTime(System.currentTimeMillis() - startTime);
		report.report();
		KLog.info(KLog.KLogFeature.login, "================登录操作完成, 返回值:" + result + "================");
		return result;
	}

	/**
	 * An empty face URL deletes the local face file. A failed download clears the stored path, so
	 * UserInfo never keeps a path that was not written. A RemoteException from the callback is
	 * logged and ignored.
	 */
	private void saveUserFace() {
		UserInfo userInfo = UserInfo.getInstance(this.context);
		String faceUrl = userInfo.getFaceUrl();
		KLog.debug(KLog.KLogFeature.userother, "userFace url : " + faceUrl);
		if (TextUtils.isEmpty(faceUrl)) {
			KLog.info(KLog.KLogFeature.userother, "userFace is null!");
			FileOps.deleteFile(FacePhotoPath.PATH);
		} else {
			String facePath = FacePhotoPath.PATH;
			NetCallStatReport.getInstance().setAction("UserManagerImpl:saveUserFace()");
			long startTime = System.currentTimeMillis();
			int resultCode = this.userManager.saveUserFace(facePath, faceUrl);
			NetCallStatReport.getInstance().setResult(resultCode);
			NetCallStatReport.getInstance().setCostTime(System.currentTimeMillis() - startTime);
			NetCallStatReport.getInstance().report();
			KLog.info(KLog.KLogFeature.userother, "resultCode : " + resultCode);
			if (resultCode == 0) {
				userInfo.setFacePath(facePath);
				if (this.remoteCallback != null) {
					try {
						this.remoteCallback.onUserFaceChanged();
					} catch (RemoteException e) {
						e.printStackTrace();
					}
				}
			} else {
				userInfo.setFacePath(null);
			}
		}
	}

	/**
	 * The same callback is pushed to five collaborators, all of which must already exist. Passing
	 * null clears it everywhere. The return value is always 1.
	 */
	@Override
	public final int setCallback(IEngineService callback) throws RemoteException {
		this.remoteCallback = callback;
		this.contactBackup.setCallback(callback);
		this.appBackup2.setCallback(callback);
		this.taskQueue.setCallback(callback);
		this.queryTask.setCallback(callback);
		this.cloudEngine.setCallback(callback);
		return 1;
	}

	@Override
	public final void startCategory(int categoryId) {
		runCategoryTask(categoryId, true, false);
	}

	@Override
	public final int requestStopCategory(int categoryId) throws RemoteException {
		return stopCategory(categoryId);
	}

	/**
	 * Reusing a key replaces the callback already registered under it.
	 */
	@Override
	public final int registerCallback(int key, DataChangeCallback callback) throws RemoteException {
		this.remoteCallbacks.put(key, callback);
		return 0;
	}

	/**
	 * An unknown key is a no-op, and the result is always 0.
	 */
	@Override
	public final int unregisterCallback(int key) throws RemoteException {
		if (this.remoteCallbacks.indexOfKey(key) >= 0) {
			this.remoteCallbacks.remove(key);
		}
		return 0;
	}

	/**
	 * The rule is applied, the picture data refreshed and marked dirty, the client notified and
	 * the preference stored only when the rule comes from the cloud. This method only ever writes
	 * true to that preference.
	 */
	public final void applyPictureRule() {
		boolean fromCloud = EngineServiceLocator.getInstance().getCloudConfig().isPictureRuleFromCloud();
		SharedPreferences sharedPreferences = this.context.getSharedPreferences("kinfoc", 0);
		if (fromCloud) {
			this.appBackup2.applyCloudRule();
			this.appRestorer.refresh();
			this.appRestorer.setDirty(true);
			// The rule-change notice is sent only while the cloud session is online and a client
			// callback is set.
			if (this.cloudOnline && this.remoteCallback != null) {
				try {
					this.remoteCallback.onPictureRuleChanged();
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
			sharedPreferences.edit().putBoolean("picturerule_from_cloud", fromCloud).commit();
		}
		// 2 marks a rule delivered from the cloud, 0 the local one
		byte ruleSource = (byte) (fromCloud ? 2 : 0);
		ImageInfoc.getInstance().setRuleSource(ruleSource);
		EngineStateReport.getInstance().setEngine(this);
	}

	/**
	 * This runs after a provider login returns 0. The return value is the session check result,
	 * and callers pass it back to the client.
	 */
	private int onLoginSuccessWithId(SessionInfo sessionInfo, String uid) {
		UserInfo userInfo = UserInfo.getInstance(this.context);
		if (sessionInfo != null) {
			userInfo.setSession(sessionInfo);
		}
		// It counts as a user switch only when both ids are present and differ ignoring case. A
		// null current id or an empty last id is treated as the same user, so cloud versions are
		// kept.
		if (userInfo.getUserId() != null && !StringUtils.isEmpty(userInfo.getLastUserId())
				&& !userInfo.getUserId().equalsIgnoreCase(userInfo.getLastUserId())) {
			new CloudVersion(this.context).clearAll();
			userInfo.setCloudVersionState(1);
		}
		// When this returns true, every category cache is cleared before the session check. The
		// session check therefore runs against empty local state.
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
			// These flags are set before submitTask, so the submitted task sees the reset values,
			// not those of an earlier session.
			this.allDone = false;
			this.finished = false;
			this.cloudOnline = true;
			this.submitTask(new BackupEngine$44(this));
			try {
				int query_count = this.backupState.getPendingCount();
				this.backupState.notifyPendingCount(query_count);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		} else {
			KLog.error(KLog.KLogFeature.login, "KBackupEngine.onLoginedSuccess() resultCode = " + resultCode);
		}
		return resultCode;
	}

	/**
	 * This matches onLoginSuccessWithId except that the session check takes no uid and a different
	 * task is submitted. Keep the two in step when changing the reset or cache steps.
	 */
	private int onLoginSuccess(SessionInfo sessionInfo) {
		UserInfo userInfo = UserInfo.getInstance(this.context);
		if (sessionInfo != null) {
			userInfo.setSession(sessionInfo);
		}
		if (userInfo.getUserId() != null && !StringUtils.isEmpty(userInfo.getLastUserId())
				&& !userInfo.getUserId().equalsIgnoreCase(userInfo.getLastUserId())) {
			new CloudVersion(this.context).clearAll();
			userInfo.setCloudVersionState(1);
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
			this.submitTask(new BackupEngine$46(this));
			try {
				int query_count = this.backupState.getPendingCount();
				this.backupState.notifyPendingCount(query_count);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		} else {
			KLog.error(KLog.KLogFeature.login, "KBackupEngine.onLoginedSuccess() resultCode = " + resultCode);
		}
		return resultCode;
	}

	@Override
	public final boolean isBackupRunning() throws RemoteException {
		return this.backupRunning;
	}

	@Override
	public final boolean isBackingUpNow() throws RemoteException {
		return this.isBackingUp;
	}

	@Override
	public final boolean isEngineRunning() throws RemoteException {
		return this.isRunning;
	}

	@Override
	public final int fillCategory(int categoryId, CategoryInfo info) throws RemoteException {
		if (this.taskQueue != null) {
			return this.taskQueue.fillBackupCategory(categoryId, info);
		}
		return -1;
	}

	@Override
	public final int fillCategoryAlt(int categoryId, CategoryInfo info) throws RemoteException {
		if (this.taskQueue != null) {
			return this.taskQueue.fillRestoreCategory(categoryId, info);
		}
		return -1;
	}

	/**
	 * && binds tighter than ||, so a running engine always shows the notification. Otherwise the
	 * notification is shown only while a backup is in progress and no category data is held.
	 */
	@Override
	public final int setPairA(int a, int b) throws RemoteException {
		// These three fields are the mirror of clearListener: true, 2, false here against false,
		// 1, true there.
		this.isRegistered = true;
		this.pendingEventCount = 2;
		this.batteryLow = false;
		if (!this.hasCategoryData && this.isBackingUpNow() || this.isEngineRunning()) {
			this.taskQueue.setNotificationType(a);
			this.taskQueue.setNotificationFlags(b);
			BackupNotifier notifier = new BackupNotifier();
			this.taskQueue.setNotifier(notifier);
			this.taskQueue.showNotification();
		}
		return 0;
	}

	/**
	 * Dropping the notifier stops further notification updates. State that was already shown is
	 * left untouched.
	 */
	@Override
	public final int clearListener() throws RemoteException {
		this.batteryLow = true;
		this.isRegistered = false;
		this.pendingEventCount = 1;
		if (this.taskQueue != null) {
			this.taskQueue.setNotifier(null);
		}
		return 0;
	}

	@Override
	public final int getEngineState() {
		return this.taskQueue.getState();
	}

	@Override
	public final int getProgressValue() {
		return this.taskQueue.getProgress();
	}

	/**
	 * Ids not listed here report available.
	 */
	@Override
	public final boolean isFeatureAvailable(int featureId) throws RemoteException {
		boolean available = true;
		switch (featureId) {
			case 7: {
				return this.bookmarkBackup.isEnabled();
			}
			case 9: {
				if (this.calendarBackup.getAccount() != null) {
					return available;
				}
				available = false;
				return available;
			}
			case 1024: {
				if (this.audioScanner.isAvailable()) {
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

	/**
	 * Ids not listed here report enabled. Id 10 is refused on MIUI whatever the audio state is.
	 */
	@Override
	public final boolean isFeatureEnabled(int featureId) throws RemoteException {
		boolean enabled = true;
		switch (featureId) {
			case 4: {
				return this.appBackup.isEnabled();
			}
			case 7: {
				return this.bookmarkBackup.isEnabled();
			}
			case 9: {
				if (this.calendarBackup.isEnabled()) {
					return enabled;
				}
				enabled = false;
				return enabled;
			}
			case 10: {
				if (RomUtils.isMiui() || !this.audioScanner.isAvailable()) {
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
	public final boolean isReady() throws RemoteException {
		return true;
	}

	@Override
	public final void logout() throws RemoteException {
		AccountUtils.logout();
	}

	@Override
	public final boolean isTimerActive() throws RemoteException {
		return this.isTimerActive;
	}

	@Override
	public final boolean isListening() throws RemoteException {
		return this.isListening;
	}

	@Override
	public final int getPendingEventCount() {
		return this.pendingEventCount;
	}

	@Override
	public final int fillCategoryCompact(int categoryId, CategoryInfo info) throws RemoteException {
		if (this.taskQueue != null) {
			return this.taskQueue.fillBackupCategory(categoryId, info);
		}
		return -1;
	}

	public final boolean isChanged() {
		return isChanged;
	}

	public static long getStoredSpaceSize() throws RemoteException {
		return EngineServiceLocator.getInstance().getCloudConfig().getSpaceSize();
	}

	/**
	 * Precedence is cancel first, then resume, then reset, then the default 1. Within a cancel,
	 * pauseRequested picks 7, otherwise 9. Example: no cancel, isResume=true, shouldReset=true
	 * gives 5, because resume wins over reset.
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

	/**
	 * The picture observer is detached while sizes and counts are computed. It is re-registered on
	 * the external images URI, including descendants, only if it exists.
	 */
	@Override
	public final void startPictureBackup(String serializedPaths, boolean isFullBackup, long[] pictureIds)
			throws RemoteException {
		appBackup2.prepareCompress();
		int startTime = EventFenceRouter.createEvent(KBackupApplication.mContext, "backupdoing_4AC84DB293DD4737A039F4F8BE7B6B99");
		unregisterObserver(this.contactCache);
		long startTimeMs = appBackup2.getRequiredSpace(serializedPaths, isFullBackup, pictureIds);
		// The second value is derived from the first, so these two calls must stay in this order.
		long endTimeMs = appBackup2.getRequiredSpaceWithOffset(serializedPaths, isFullBackup, pictureIds, startTimeMs);
		this.queryTask.setSpaceRange(startTimeMs, endTimeMs);
		int pictureCount = appBackup2.getPictureCount(serializedPaths, isFullBackup, pictureIds);
		long threshold = appBackup2.getCompressedSize();
		this.queryTask.setPictureCount(pictureCount, threshold);
		if (this.contactCache != null) {
			this.context.getContentResolver().registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true,
					this.contactCache);
		}
		// The fence event is removed only when createEvent returned 240. Any other return value
		// leaves it in place.
		if (startTime == 240) {
			EventFenceRouter.removeEvent(KBackupApplication.mContext, "backupdoing_4AC84DB293DD4737A039F4F8BE7B6B99");
		}
	}

	@Override
	public final int getCompressProgress() throws RemoteException {
		return (int) this.queryTask.getProgress();
	}

	@Override
	public final int requestStop() throws RemoteException {
		appBackup2.stopCompress();
		return 0;
	}

	@Override
	public final void fillCompressInfo(String filePath, CompressInfo info) throws RemoteException {
		appBackup2.fillCompressInfo(filePath, info);
	}

	@Override
	public final long getCompressThreshold() throws RemoteException {
		return appBackup2.getCompressThreshold();
	}

	/**
	 * The future is recorded only after submit returns, so a short task may already be done when
	 * it is stored. Reusing an id replaces the earlier future, and that earlier future can no
	 * longer be cancelled through this map.
	 */
	private Future<?> submitTaskWithId(Runnable task, long taskId) {
		Future<?> future = this.appExecutor.submit(task);
		// pendingTasks is reached from several binder threads, so every read and write of it holds
		// the monitor on this.
		synchronized(this) {
			this.pendingTasks.put(taskId, future);
		}
		return future;
	}

	/**
	 * The cancel runnable is always queued, even when no tracked future exists. An id of -1 skips
	 * the map lookup entirely.
	 */
	private void cancelTaskWithId(Runnable cancelTask, long taskId) {
		this.appExecutor.submit(cancelTask);
		if (taskId != -1L) {
			synchronized(this) {
				Future<?> pendingFuture = this.pendingTasks.get(taskId);
				// cancel(false) does not interrupt a task that is already running. Entries whose
				// future is already done stay in the map, because only not-done futures are
				// removed here.
				if (pendingFuture != null && !pendingFuture.isDone()) {
					pendingFuture.cancel(false);
					this.pendingTasks.remove(taskId);
				}
			}
		}
	}

	@Override
	public final void startTaskFor(long taskId) throws RemoteException {
		this.submitTaskWithId(new BackupEngine$47(this, taskId), taskId);
	}

	@Override
	public final void cancelTaskFor(long taskId) throws RemoteException {
		this.cancelTaskWithId(new BackupEngine$48(this, taskId), taskId);
	}

	/**
	 * The result is always 0. The real restore outcome goes to taskQueue.onFinished.
	 */
	@Override
	public final int restoreSinglePicture(long pictureId, int restoreMode) throws RemoteException {
		RestoreEndReport report = RestoreEndReport.getInstance();
		// The end report is sent once, on the first run, and the first-time flag is then cleared.
		if (!BackupSettings.getInstance(this.context).isFirstTimeBackup()) {
		} else {
			BackupSettings.getInstance(this.context).markFirstTimeBackupDone();
			report.report();
		}
		this.isRunning = true;
		KLog.info(KLog.KLogFeature.restore, "还原单张图片操作开始");
		int fenceHandle = EventFenceRouter.createEvent(KBackupApplication.mContext, "backupdoing_4AC84DB293DD4737A039F4F8BE7B6B99");
		this.resetState();
		long startTime = System.currentTimeMillis();
		Picture picture = this.appScanner.getById(pictureId);
		// A missing picture gives a progress total of 0 for the single item.
		long slotId = picture == null ? 0L : picture.getSize();
		this.taskQueue.startProgress(slotId, 1);
		long restoreStart = System.currentTimeMillis();
		// isListening is true only around the restore call itself, while isRunning covers the
		// whole operation.
		this.isListening = true;
		int restoreResult = appBackup2.restoreSinglePicture(pictureId, restoreMode);
		this.isListening = false;
		RestoreEndReport.getInstance().setPictureTimeAlt((int) (System.currentTimeMillis() - restoreStart));
		this.eventReporter.setRestoreTime((int) (System.currentTimeMillis() - startTime));
		this.eventReporter.report();
		// A pending cancel overrides any restore result with 1.
		if (this.cancelRequested) {
			restoreResult = 1;
		}
		this.taskQueue.onFinished(restoreResult);
		if (fenceHandle == 240) {
			EventFenceRouter.removeEvent(KBackupApplication.mContext, "backupdoing_4AC84DB293DD4737A039F4F8BE7B6B99");
		}
		this.isRunning = false;
		KLog.info(KLog.KLogFeature.restore, "还原单张图片操作完成, 返回值:" + restoreResult);
		return 0;
	}

	@Override
	public final int applyPictureThumbnail(Picture picture, int thumbnailType) throws RemoteException {
		return appBackup2.applyThumbnail(picture, KPictureDef.ThumbnailType.fromValue(thumbnailType));
	}

	@Override
	public final int processVideo(Video video) throws RemoteException {
		return deviceInfoStore.handleVideo(video);
	}

	@Override
	public final void stopNotification() throws RemoteException {
		BackupNotifier.cancel();
	}

	@Override
	public final IBinder getScanBinder() {
		return scanListener;
	}

	@Override
	public final IBinder getStateBinder() {
		return backupState;
	}

	@Override
	public final IBinder getRestoreBinder() {
		return restoreScheduler;
	}

	@Override
	public final IBinder getPictureBinder() {
		return listener;
	}

	@Override
	public final IBinder getTaskBinder() {
		return this.backupSource == null ? null : this.backupSource.getBinder();
	}

	public final TaskController getTaskEngine() {
		return this.backupSource == null ? null : this.backupSource.getController();
	}

	/**
	 * The outcome is kept in pendingDeleteResult, and the caller always gets 0.
	 */
	@Override
	public final int setPendingDeletePaths(String[] paths) throws RemoteException {
		this.pendingDeleteResult = appBackup2.setPendingDeletePaths(paths);
		return 0;
	}

	/**
	 * Each id is boxed into a list, and an empty array gives an empty list. A null array throws
	 * NullPointerException in the loop.
	 */
	@Override
	public final int setPendingDeleteIds(long[] ids) throws RemoteException {
		List<Long> idList = new ArrayList<>();
		for (long id : ids) {
			idList.add(Long.valueOf(id));
		}
		this.pendingDeleteResult = appBackup2.setPendingDeleteIds(idList);
		return 0;
	}

	@Override
	public final Map<String, List<Picture>> getCompressedPictures() throws RemoteException {
		return appBackup2.getCompressedPictures();
	}

	@Override
	public final void setDebugLogs(boolean enabled) throws RemoteException {
		if (enabled) {
			KLog.enable();
		} else {
			KLog.disable();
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
	public final int getSettingsStatus(int mode) throws RemoteException {
		return this.dataStore.getStatus(mode);
	}

	/**
	 * Unlike login, this path has no exception handling. Stored login info is cleared before the
	 * post-login steps run.
	 */
	@Override
	public final int quickLogin(SSOLoginInfoItem ssoLoginInfo) throws RemoteException {
		SessionInfo sessionInfo = new SessionInfo();
		NetCallStatReport reporter = NetCallStatReport.getInstance();
		reporter.setAction("KBAckupEngine:quickLogin");
		long loginStartTime = System.currentTimeMillis();
		int result = this.userManager.quickLogin(ssoLoginInfo, sessionInfo);
		reporter.setResult(result);
		reporter.setCostTime(System.currentTimeMillis() - loginStartTime);
		reporter.report();
		if (result == 0) {
			UserInfo.getInstance(KBackupApplication.mContext).clearLoginInfo();
			result = this.onLoginSuccess(sessionInfo);
		} else {
			KLog.info(KLog.KLogFeature.login, "quickLogin resultCode = " + result);
		}
		return result;
	}

	/**
	 * Resume wins over manual, and neither flag gives 0. Example: isManual=true with isResume=true
	 * gives 4; isManual=true alone gives 2.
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
}
