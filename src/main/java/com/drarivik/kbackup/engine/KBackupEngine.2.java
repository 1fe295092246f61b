package com.drarivik.kbackup.engine;
import android.content.Context;
import android.os.Handler;
import android.os.RemoteException;
import android.util.SparseIntArray;

import com.drarivik.common.utils.Log.KLog;
import com.drarivik.kbackup.BmKInfoc.BackupReport;
import com.drarivik.kbackup.BmKInfoc.ScanTimeReport;
import com.drarivik.kbackup.BmKInfoc.SyncModeReport;
import com.drarivik.kbackup.KBackupApplication;
import com.drarivik.kbackup.aidl.IBackupEngine;
import com.drarivik.kbackup.aidl.IEngineCallback;
import com.drarivik.kbackup.config.ConfigManager;
import com.drarivik.kbackup.data.AppDataStore;
import com.drarivik.kbackup.data.AudioScanner;
import com.drarivik.kbackup.data.BookmarkStore;
import com.drarivik.kbackup.data.CalendarStore;
import com.drarivik.kbackup.data.ContactStore;
import com.drarivik.kbackup.data.DocScanner;
import com.drarivik.kbackup.data.FileBackupManager;
import com.drarivik.kbackup.data.FileManager;
import com.drarivik.kbackup.data.SmsManager;
import com.drarivik.kbackup.data.VideoManager;
import com.drarivik.kbackup.define.BackupTypes;
import com.drarivik.kbackup.define.SelectedTypes;
import com.drarivik.kbackup.net.CloudTransferEngine;
import com.drarivik.kbackup.net.model.CloudTypeEntry;
import com.drarivik.kbackup.net.model.CloudTypeItem;
import com.drarivik.kbackup.observer.BookmarkObserver;
import com.drarivik.kbackup.observer.ContactsObserver;
import com.drarivik.kbackup.receiver.BootCompleteListener;
import com.drarivik.kbackup.receiver.ChargingStateListener;
import com.drarivik.kbackup.utils.ImageUtils;
import com.drarivik.kbackup.utils.StorageUtils;
import com.drarivik.user.core.sdk.usermanager.IUserManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Implements the AIDL stub, so the overridden interface methods run on Binder threads alongside
 * the engine's own executors.
 */
public class KBackupEngine extends IBackupEngine.Stub implements
		BackupEngineListener, ChargingStateListener, BootCompleteListener {
	Context appContext = KBackupApplication.appContext;

	private Handler handler = KBackupApplication.getInstance().getHandler();

	IEngineCallback engineCallback = null;
	SmsManager fileScanner = null;
	ContactStore contactStore = null;
	CalendarStore calendarStore = null;
	BookmarkStore bookmarkStore = null;
	AppDataStore appDataStore = null;
	FileManager appScanner = null;
	FileBackupManager appBackup = null;
	CloudTransferEngine cloudEngine = null;

	/**
	 * Guards the writes to callbackIds and actionStates.
	 */
	private Lock pauseLock = new ReentrantLock();
	private Lock lock = new ReentrantLock();
	Lock statusLock = new ReentrantLock();

	private ContactsObserver contactsObserver = null;
	private BookmarkObserver bookmarkObserver = null;
	DocScanner docScanner = null;
	AudioScanner audioScanner = null;
	VideoManager appHandler = null;
	private long lastScanTime = 0L;
	BackupTaskQueue taskQueue = null;
	private boolean backupActive = false;

	boolean syncActive = false;
	private boolean hasBookmarks = false;
	private boolean documentSyncing = false;
	private boolean allStepsDone = false;
	private boolean allActionsDone = false;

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
	private long lastAvatarUpdateTime = 0L;

	ScanTimeReport calling = ScanTimeReport.getInstance();
	private List<Future<?>> pendingFutures = null;
	private ThreadPoolExecutor callLogExecutor = null;
	private List<Future<?>> contactFutures = null;
	private ThreadPoolExecutor actionExecutor = null;
	private List<Future<?>> actionFutures = null;
	private ThreadPoolExecutor taskExecutor = null;
	private List<Future<?>> futures = null;
	private Future<?> refreshFuture = null;
	private SparseIntArray callbackIds = new SparseIntArray();
	private SparseIntArray actionStates = new SparseIntArray();
	private ReentrantLock stateLock = new ReentrantLock();
	private boolean hasScanError = false;
	private boolean preparing = false;
	private boolean scanRunning = false;
	private Timer scanTimer = null;
	private Object syncMonitor = new Object();

	// Checks each cloud category; tasks of types that are not selected go into the given list when there is one.
	private void prepareScanTasks(List<Runnable> tasks) {
		if (!preparing) {
			// stateLock stays held through the cloud fetch and the wait below, so hasPendingWork
			// blocks until preparation ends.
			stateLock.lock();
			preparing = true;
			hasScanError = false;
			allStepsDone = false;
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
			// -1 marks a count as not yet known; hasPendingWork reports no work only when every
			// count is 0.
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
			int result = cloudEngine.fetchCategoryList(cloudFiles);

			String addresses = null;
			boolean needRemove = false;
			// 0 means the category list was fetched; any other result leaves every type unsynced
			// and records a scan error.
			if (result == 0) {
				for (CloudTypeEntry file : cloudFiles) {
					List<CloudTypeItem> items = file.getItems();
					if (file.getType().equals(
							CloudTypeEntry.TYPE_CONTACT)) {
						syncContacts = contactStore.applyCloudItems(items);
						if (!syncContacts) {
							cloudEngine.invalidateContact(file.getKey());
							cloudEngine.resetContact(file.getKey());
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
			// The index key may arrive before or after the contact entry in the list, so the index
			// is handled only after the loop has seen every entry.
			if (needRemove) {
				cloudEngine.invalidateIndex(addresses);
				cloudEngine.resetIndex(addresses);
			}

			for (int step : BackupTypes.ALL) {
				markScanState(step, 0);
			}

			if (syncContacts) {
				Runnable contactTask = new KBackupEngine$11(this);
				// Selected types, or all types when no list is given, run now on the action
				// executor; the rest are deferred for runLocalScan to start after the selected
				// scans.
				if ((SelectedTypes.isSelected(1) || tasks == null)) {
					submitActionTask(contactTask);
				} else {
					tasks.add(contactTask);
				}
			} else {
				markScanState(1, 1);
			}

			if (syncInbox || syncSms) {
				Runnable smsTask = new KBackupEngine$13(this);
				if ((SelectedTypes.isSelected(2) || tasks == null)) {
					submitActionTask(smsTask);
				} else {
					tasks.add(smsTask);
				}
			} else {
				markScanState(2, 1);
			}

			if (syncCalendar) {
				Runnable calendarTask = new KBackupEngine$14(this);
				if ((SelectedTypes.isSelected(3) || tasks == null)) {
					submitActionTask(calendarTask);
				} else {
					tasks.add(calendarTask);
				}
			} else {
				markScanState(3, 1);
			}

			if (syncAppData) {
				Runnable appDataTask = new KBackupEngine$15(this);
				if ((SelectedTypes.isSelected(4) || tasks == null)) {
					submitActionTask(appDataTask);
				} else {
					tasks.add(appDataTask);
				}
			} else {
				markScanState(4, 1);
			}

			if (syncDocs) {
				Runnable docTask = new KBackupEngine$16(this);
				if ((SelectedTypes.isSelected(9) || tasks == null)) {
					submitActionTask(docTask);
				} else {
					tasks.add(docTask);
				}
			} else {
				markScanState(9, 1);
			}

			if (syncBookmarks) {
				Runnable bookmarkTask = new KBackupEngine$17(this);
				if ((SelectedTypes.isSelected(10) || tasks == null)) {
					submitActionTask(bookmarkTask);
				} else {
					tasks.add(bookmarkTask);
				}
			} else {
				markScanState(10, 1);
			}

			if (syncAudio) {
				Runnable audioTask = new KBackupEngine$18(this);
				if ((SelectedTypes.isSelected(7) || tasks == null)) {
					submitActionTask(audioTask);
				} else {
					tasks.add(audioTask);
				}
			} else {
				markScanState(7, 1);
			}

			if (syncAppList) {
				Runnable appListTask = new KBackupEngine$19(this);
				if ((SelectedTypes.isSelected(12) || tasks == null)) {
					submitActionTask(appListTask);
				} else {
					tasks.add(appListTask);
				}
			} else {
				markScanState(12, 1);
			}

			if (syncApps) {
				Runnable appTask = new KBackupEngine$20(this);
				if ((SelectedTypes.isSelected(14) || tasks == null)) {
					submitActionTask(appTask);
				} else {
					tasks.add(appTask);
				}
			} else {
				markScanState(14, 1);
			}

			// The finishing task always goes last, behind every task added above.
			Runnable doneTask = new KBackupEngine$21(this);
			if (tasks == null) {
				submitActionTask(doneTask);
			} else {
				tasks.add(doneTask);
			}

			awaitPendingTasks();
			preparing = false;
			stateLock.unlock();
		}
	}

	/**
	 * Not side-effect free: getNextScanStep may set allStepsDone, send the scan notice and report
	 * scan statistics.
	 */
	public boolean canStart() {
		return getNextScanStep() != -3;
	}

	public boolean hasPendingWork() {
		boolean running = true;
		stateLock.lock();
		if (hasScanError) {
			stateLock.unlock();
		} else {
			stateLock.unlock();
			awaitScanTasks();
			// Counts are reset to -1 during preparation, so any count not yet filled in keeps this
			// returning true.
			if (!canStart() && contactCount == 0 && callLogCount == 0
					&& smsCount == 0 && bookmarkCount == 0 && appStep == 0
					&& appCount == 0 && photoCount == 0 && docStep == 0
					&& documentCount == 0 && otherStep == 0) {
				running = false;
			}
		}
		return running;
	}

	final void awaitScanTasks() {
		awaitFutures(contactFutures);
	}

	private void submitScanTasks(List<Runnable> tasks) {
		for (Runnable task : tasks) {
			// The futures list is shared with other threads, so each add is made under the
			// engine's monitor.
			synchronized (this) {
				Future<?> future = callLogExecutor.submit(task);
				contactFutures.add(future);
			}
		}
	}

	private Future<?> submitActionTask(Runnable task) {
		Future<?> future = actionExecutor.submit(task);
		// Submission happens outside the monitor; only the shared list update needs it.
		synchronized (this) {
			actionFutures.add(future);
		}
		return future;

	}

	// A type already marked 1 keeps that state.
	private void markScanState(int type, int state) {
		// State 1 is sticky until the arrays are cleared, so the reset to 0 in prepareScanTasks
		// cannot undo a type already reported as 1.
		pauseLock.lock();
		if (callbackIds.indexOfKey(type) < 0
				|| callbackIds.get(type) != 1) {
			callbackIds.put(type, state);
		}
		pauseLock.unlock();
	}

	private void markActionState(int type, int state) {
		pauseLock.lock();
		if (actionStates.indexOfKey(type) < 0
				|| actionStates.get(type) != 1) {
			actionStates.put(type, state);
		}
		pauseLock.unlock();
	}

	final void runBackupCycle() {
		// Clearing both state maps restarts the step sequence from type 1 for this cycle.
		callbackIds.clear();
		actionStates.clear();

		try {
			long startTime = System.currentTimeMillis();
			cloudEngine.refreshState();
			runPeriodicSync();
			if (syncActive)
				submitTask(new KBackupEngine$22(this));

			submitTask(new KBackupEngine$24(this));
			// The start time is taken again so the recorded time covers only taskQueue.process().
			startTime = System.currentTimeMillis();
			taskQueue.process();
			int scanTime = (int) (System.currentTimeMillis() - startTime);

			calling.setTaskQueueTime(scanTime);
		} catch (Exception e) {
		}

		long delayNext = ConfigManager.getInstance(appContext).getScanDelay();
		scanTimer = new Timer();

		KLog.debug(KLog.KLogFeature.alone,
				"==========set task DelayTime in "
						+ delayNext);
		scanTimer.schedule(new KBackupEngine$25(this), delayNext);
	}

	public void scheduleTask() {
		submitRefreshTask(new KBackupEngine$26(this));
	}

	public void startRescan() {
		List recoverList = contactStore.getRecoverList();
		// Rescan mode changes only when there is something to recover.
		if (recoverList != null && recoverList.size() > 0) {
			statusLock.lock();
			rescanMode = 2;
			statusLock.unlock();

			Runnable recoverTask = new KBackupEngine$27(this, recoverList);
			refreshFuture = submitRefreshTask(recoverTask);
		}
	}

	final void runLocalScan() {
		// Cancelling the pending timer keeps a scheduled cycle from starting while this scan runs;
		// scanRunning makes a second concurrent call return at once.
		synchronized (syncMonitor) {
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
		ConfigManager.getInstance(appContext).setLocalScanStarted(Boolean.valueOf(true));
		scheduleBackupTasks(taskList);
		List<Runnable> extraTasks = null;
		if (syncActive) {
			extraTasks = new ArrayList<Runnable>();
			SyncModeReport.getInstance()
					.setMode((byte) 3);
			runFullSync(extraTasks);
		} else {
			// With sync off, every type is marked done so the step sequence can finish.
			for (int type : BackupTypes.ALL) {
				markScanState(type, 1);
			}
		}

		int timeCost = (int) (System.currentTimeMillis() - startTime);
		calling.setLocalScanTime(timeCost);
		lastScanTime = System.currentTimeMillis();
		if (!backupActive && lastScanTime != 0L) {
			registerObservers();
		}

		// The deferred tasks for unselected types start only after the selected scans have
		// finished.
		awaitScanTasks();
		KLog.debug(KLog.KLogFeature.scan, "扫描本地结束");

		KLog.debug(KLog.KLogFeature.scan, "扫描非选择中开始");
		submitScanTasks(taskList);
		awaitScanTasks();
		reportScanStats();
		// Extra sync tasks are submitted last and not awaited here.
		if (extraTasks != null)
			submitScanTasks(extraTasks);
		KLog.debug(KLog.KLogFeature.scan, "扫描非选择中结束");
	}

	private void reportScanStats() {
		// Sent at most once, guarded by a stored flag; sizes are bytes divided by 1024 with
		// truncation, so 5,242,880 bytes gives 5120 KB and 1023 bytes gives 0.
		if (!ConfigManager.getInstance(appContext).isSpaceReported()) {
			BackupReport stats = new BackupReport();
			stats.setContactStoreKb(contactStore.getDataSize() / 1024L);
			stats.setFileKb(appScanner.getDataSize() / 1024L);
			stats.setFileBackupKb(appBackup.getDataSize() / 1024L);
			stats.setVideoKb(appHandler.getDataSize() / 1024L);
			stats.setImageKb(ImageUtils.getImageSize(appContext)
					/ 1024L);
			long[] sysMem = StorageUtils.getStorageInfo();
			// Index 1 is the total and index 0 is subtracted from it to get the used space; any
			// other array shape skips both storage fields.
			if (sysMem != null && sysMem.length == 2) {
				long totalMem = sysMem[1];
				stats.setUsedStorageKb((totalMem - sysMem[0]) / 1024L);
				stats.setTotalStorageKb(totalMem / 1024L);
			}

			stats.report();
			ConfigManager.getInstance(appContext).setSpaceReported(true);
		}
	}

	public Future<?> submitTask(Runnable task) {
		Future<?> future = taskExecutor.submit(task);
		synchronized (this) {
			futures.add(future);
		}
		return future;
	}

	// Returns the first selected type without a scan state yet, or -3 once every type has one.
	@Override
	public int getNextScanStep() {
		if (allStepsDone) {
			notifyCallback();
			return -3;
		}

		// Type 1 stays pending while its state is anything but 1, whereas the other types count as
		// done as soon as any state is stored.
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
			// Stays set until prepareScanTasks clears it, so the item count is reported once per
			// preparation.
			allStepsDone = true;
			int totalScans = audioScanner.getItemCount() + bookmarkStore.getItemCount()
					+ docScanner.getItemCount() + appDataStore.getItemCount();
			calling.setItemCount(totalScans);
			calling.report();
			return -3;
		}
	}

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

	private void notifyCallback() {
		// A failed or missing callback leaves callbackSent false, so the notice is tried again on
		// a later call.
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

	@Override
	public int getRunState() {
		// 0 until a scan state is recorded; then 2 while syncing, 3 while logging in, otherwise 1.
		return callbackIds.size() == 0 ? 0
				: (syncActive ? 2
						: (userManager.isLoggingIn() ? 3
								: 1));
	}

	@Override
	public void refresh() throws RemoteException {
		long now = System.currentTimeMillis();
		// The stamp moves on every call, not only when a refresh is submitted, so calls spaced
		// under 60 s apart never trigger one; a call at 0 s submits, but further calls at 30 s, 60
		// s and 90 s do not.
		if (now - lastAvatarUpdateTime > 60000L) {
			submitRefreshTask(new KBackupEngine$28(
					this));
		}
		lastAvatarUpdateTime = now;
	}

	final void notifyEvents() {
		int events = cloudEngine.getStateFlags();
		// Only bit value 4 triggers the callback, but the full flag set is passed on.
		if ((events & 4) == 4) {
			if (engineCallback != null)
				try {
					engineCallback.onCloudStateChanged(events);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
		}
	}

	final void onRunComplete() {
		try {
			runPeriodicSync();
			notifyEvents();
			refreshUserAvatar();
		} catch (Exception e) {
		}
	}
}
