package com.drarivik.kbackup.engine;
import android.content.Context;

import com.drarivik.common.utils.Log.KLog;
import com.drarivik.kbackup.BmKInfoc.BackupCategoryReport;
import com.drarivik.kbackup.BmKInfoc.BackupEndStats;
import com.drarivik.kbackup.BmKInfoc.BackupFailStats;
import com.drarivik.kbackup.BmKInfoc.MusicBackupStats;
import com.drarivik.kbackup.KBackupApplication;
import com.drarivik.kbackup.aidl.BackupEngineStub;
import com.drarivik.kbackup.backup.AppBackup;
import com.drarivik.kbackup.backup.AudioScanner;
import com.drarivik.kbackup.backup.BookmarkBackup;
import com.drarivik.kbackup.backup.CalendarBackup;
import com.drarivik.kbackup.backup.CallLogBackup;
import com.drarivik.kbackup.backup.CloudInfoSender;
import com.drarivik.kbackup.backup.ContactBackup;
import com.drarivik.kbackup.backup.ContactsRestorer;
import com.drarivik.kbackup.backup.DataManager;
import com.drarivik.kbackup.backup.MusicBackup;
import com.drarivik.kbackup.backup.PictureBackup;
import com.drarivik.kbackup.backup.VideoManager;
import com.drarivik.kbackup.BackupSettings;
import com.drarivik.kbackup.net.CloudTransferEngine;
import com.drarivik.kbackup.notification.BackupNotifier;
import com.drarivik.kbackup.receiver.BatteryListener;
import com.drarivik.kbackup.receiver.NetworkListener;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Backup engine behind the service stub; it also gets battery and network callbacks. Each category
 * has its own handler field and enable flag, and a field's name does not always match the handler
 * it holds.
 */
public final class BackupEngine extends BackupEngineStub implements ResultListener, BatteryListener, NetworkListener {
	Context context = KBackupApplication.mContext;
	ContactBackup contactBackup = null;
	DataManager dataManager = null;
	CallLogBackup callLogBackup = null;
	AudioScanner audioScanner = null;
	AppBackup appBackup = null;
	PictureBackup appBackup2 = null;
	MusicBackup appRestorer = null;
	CloudTransferEngine cloudEngine = null;
	private Lock lock = new ReentrantLock();
	TaskQueue taskQueue = null;
	CalendarBackup calendarBackup = null;
	BookmarkBackup bookmarkBackup = null;
	VideoManager deviceInfoStore = null;
	BackupSource backupSource = null;
	private CloudInfoSender cloudInfoSender = null;
	private boolean cancelRequested = false;
	private boolean pauseRequested = false;
	private boolean photoEnabled = false;
	private boolean audioEnabled = false;
	private boolean contactEnabled = false;
	private boolean contactsEnabled = false;
	private boolean callLogEnabled = false;
	private boolean calendarEnabled = false;
	private boolean dbEnabled = false;
	private boolean bookmarkEnabled = false;
	private boolean isBookmarkScanning = false;
	private boolean appEnabled = false;
	private boolean hasCategoryData = false;
	int retryCount = 0;
	int callStatus = 0;
	private int appStatus = 0;
	int taskLimit = 1;
	private BackupFailStats sessionReporter = BackupFailStats.getInstance();
	private ThreadPoolExecutor executor = null;
	private List<Future<?>> cleanupFutures = null;
	private boolean isTimerActive = false;
	private boolean sendCloudInfoEnabled = false;
	private boolean isCancelled2 = false;
	Map<String, Integer> errorCodeCounts = new ConcurrentHashMap<>();

	// Runs each enabled category stage in turn, stopping early once shouldDefer reports so.
	private int runStages(int code) {
		// Status is an OR of every stage's bits. A stage that throws adds 4 and files a category
		// report instead of stopping the run. shouldDefer is checked before each later stage, so
		// once it returns true everything after that point is skipped.
		int status = 0;
		if (!this.shouldDefer(0)) {
			if (this.photoEnabled) {
				long startTime = System.currentTimeMillis();

				try {
					status = combineStatus(this.dataManager.backupContacts(code, this.cloudInfoSender), 0) | 0;
				} catch (Exception e) {
					BackupCategoryReport report = BackupCategoryReport.getInstance(1);
					report.setCategory(1);
					report.setEngineStringOnError(e.getMessage());
					report.reportBackupCategory();
					this.sessionReporter.setBackupFailContacts((byte) 4);
					status = 4;
				}

				long costTime = System.currentTimeMillis() - startTime;
				BackupEndStats.getInstance().setContactsBackupTime(costTime);
				ContactsRestorer.syncPhoneInfo(this.context);
			}

			if (!this.shouldDefer(status)) {
				if (this.contactEnabled) {
					long startTime = System.currentTimeMillis();

					try {
						status |= combineStatus(this.contactBackup.backup(code, this.cloudInfoSender), 0);
					} catch (Exception e) {
						BackupCategoryReport report = BackupCategoryReport.getInstance(2);
						report.setCategory(2);
						report.setEngineStringOnError(e.getMessage());
						report.reportBackupCategory();
						status |= 4;
						this.sessionReporter.setBackupFailSms((byte) 4);
					}

					long costTime = System.currentTimeMillis() - startTime;
					BackupEndStats.getInstance().setSmsBackupTime(costTime);
				}

				if (!this.shouldDefer(status)) {
					if (this.contactsEnabled) {
						try {
							status |= combineStatus(this.callLogBackup.backup(code, this.cloudInfoSender), 0);
						} catch (Exception e) {
							BackupCategoryReport report = BackupCategoryReport.getInstance(3);
							report.setCategory(3);
							report.setEngineStringOnError(e.getMessage());
							report.reportBackupCategory();
							status |= 4;
							this.sessionReporter.setBackupFailCallLog((byte) 4);
						}
					}

					if (!this.shouldDefer(status)) {
						if (this.dbEnabled) {
							try {
								status |= combineStatus(this.calendarBackup.backupAlarms(this.cloudInfoSender), 0);
							} catch (Exception e) {
								BackupCategoryReport report = BackupCategoryReport.getInstance(9);
								report.setCategory(9);
								report.setEngineStringOnError(e.getMessage());
								report.reportBackupCategory();
								status |= 4;
								this.sessionReporter.setBackupFailAlarms((byte) 4);
							}
						}

						if (!this.shouldDefer(status)) {
							if (this.callLogEnabled) {
								try {
									status |= combineStatus(this.audioScanner.backup(this.cloudInfoSender), 0);
								} catch (Exception e) {
									BackupCategoryReport report = BackupCategoryReport.getInstance(10);
									report.setCategory(10);
									report.setEngineStringOnError(e.getMessage());
									report.reportBackupCategory();
									status |= 4;
									this.sessionReporter.setBackupFailBookmark((byte) 4);
								}
							}

							if (!this.shouldDefer(status)) {
								if (this.bookmarkEnabled) {
									try {
										status |= combineStatus(this.bookmarkBackup.backup(this.cloudInfoSender), 0);
									} catch (Exception e) {
										BackupCategoryReport report = BackupCategoryReport.getInstance(7);
										report.setCategory(7);
										report.setEngineStringOnError(e.getMessage());
										report.reportBackupCategory();
										status |= 4;
										this.sessionReporter.setBackupFailDictionary((byte) 4);
									}
								}

								// The commit has no shouldDefer check of its own, so it runs after
								// the bookmark stage even when that stage's status would defer. It
								// is passed cancelRequested.
								if (this.sendCloudInfoEnabled) {
									try {
										status |= combineStatus(this.cloudInfoSender.commit(this.cancelRequested), 0);
									} catch (Exception e) {
										KLog.error(KLog.KLogFeature.backup, "SendInfoToCloudLast 异常信息:" + e.getMessage());
										status |= 4;
									}
								}

								if (!this.shouldDefer(status)) {
									if (this.calendarEnabled) {
										try {
											int result = this.appBackup.backup();
											// A result of 32 from this stage is left out of status
											// rather than combined.
											if (result != 32) {
												status |= combineStatus(result, 0);
											}
										} catch (Exception e) {
											BackupCategoryReport report = BackupCategoryReport.getInstance(4);
											report.setCategory(4);
											report.setEngineStringOnError(e.getMessage());
											report.reportBackupCategory();
											status |= 4;
											this.sessionReporter.setBackupFailCalendar((byte) 4);
										}
									}

									if (!this.shouldDefer(status)) {
										if (this.audioEnabled) {
											long startTime = System.currentTimeMillis();

											try {
												this.isTimerActive = true;
												int result = this.appBackup2.backupPictures(code, this.errorCodeCounts);
												this.isTimerActive = false;
												if (result != 32) {
													status |= combineStatus(result, 0);
												}
											} catch (Exception e) {
												status |= 4;
												this.sessionReporter.setBackupFailPicture((byte) 4);
											}

											BackupEndStats.getInstance()
													.setPictureBackupTime(System.currentTimeMillis() - startTime);
										}

										if (!this.shouldDefer(status)) {
											if (this.appEnabled) {
												try {
													Map musicErrors = new HashMap<>();
													int errorCode = this.appRestorer.backupMusic(musicErrors);
													// Errors are reported and logged only when the map
													// holds some key other than "0". A map with only "0"
													// counts as no errors, and "0" entries are never
													// logged.
													if (musicErrors.size() > 1 || musicErrors.size() == 1 && !musicErrors.containsKey("0")) {
														MusicBackupStats.getInstance().reportMusicMap(musicErrors);
														KLog.info(KLog.KLogFeature.backup, "===备份音乐错误信息统计开始===");
														for (String err : (Set<String>) musicErrors.keySet()) {
															if (!err.equals("0")) {
																KLog.info(KLog.KLogFeature.backup, "音乐错误信息 错误码:" + err + " 音乐数:" + musicErrors.get(err));
															}
														}
														KLog.info(KLog.KLogFeature.backup, "===备份音乐错误信息统计结束===");
													}

													status |= combineStatus(errorCode, 0);
												} catch (Exception e) {
													status |= 4;
													this.sessionReporter.setBackupFailMusic((byte) 4);
												}
											}

											// The video stage runs only when hasCategoryData is
											// set, and its bits are merged with the rest.
											if (!this.shouldDefer(status) && this.hasCategoryData) {
												status = this.runSpecialStage(code) | status;
											}
										}
									}
								}
							}
						}
					}
				}
			}
		}
		return status;
	}

	/**
	 * Returns 512 without running the video backup when a pause was requested. Otherwise it
	 * returns the combined backupVideos result, 4 if that throws, and 0 when the result is 32.
	 */
	private int runSpecialStage(int code) {
		int status = 0;
		if (this.pauseRequested) {
			status = 512;
		} else {
			try {
				new HashMap<>();
				int result = this.deviceInfoStore.backupVideos(code);
				if (result != 32) {
					status = combineStatus(result, 0) | 0;
				}
			} catch (Exception e) {
				status = 4;
			}
		}
		return status;
	}

	// Returns {sum of element 1, sum of element 0} over the per-category stats.
	private long[] collectStats(boolean selected) {
		long[] result = new long[2];
		long[] stats = this.backupSource.getStats(selected, 1);
		long sizeSum;
		long countSum;
		// A category adds to the sums only when its array is non-null and element 0 is positive;
		// otherwise its handler is not given the array either. For example, category 1 giving {3,
		// 1200} and category 2 giving {2, 800} yields {2000, 5}.
		if (stats != null && stats[0] > 0L) {
			this.dataManager.setLimits(stats);
			sizeSum = stats[1] + 0L;
			countSum = stats[0] + 0L;
		} else {
			countSum = 0L;
			sizeSum = 0L;
		}

		stats = this.backupSource.getStats(selected, 2);
		if (stats != null && stats[0] > 0L) {
			this.contactBackup.setSizes(stats);
			sizeSum += stats[1];
			countSum += stats[0];
		}

		stats = this.backupSource.getStats(selected, 3);
		if (stats != null && stats[0] > 0L) {
			this.callLogBackup.setSizes(stats);
			sizeSum += stats[1];
			countSum += stats[0];
		}

		stats = this.backupSource.getStats(selected, 12);
		if (stats != null && stats[0] > 0L) {
			this.appBackup2.setSelectedIds(stats);
			sizeSum += stats[1];
			countSum += stats[0];
		}

		stats = this.backupSource.getStats(selected, 10);
		if (stats != null && stats[0] > 0L) {
			this.audioScanner.setBookmarkIds(stats);
			sizeSum += stats[1];
			countSum += stats[0];
		}

		stats = this.backupSource.getStats(selected, 4);
		if (stats != null && stats[0] > 0L) {
			this.appBackup.setSizes(stats);
			sizeSum += stats[1];
			countSum += stats[0];
		}

		stats = this.backupSource.getStats(selected, 9);
		if (stats != null && stats[0] > 0L) {
			this.calendarBackup.setAlarmIds(stats);
			sizeSum += stats[1];
			countSum += stats[0];
		}

		stats = this.backupSource.getStats(selected, 7);
		if (stats != null && stats[0] > 0L) {
			this.bookmarkBackup.setSizes(stats);
			sizeSum += stats[1];
			countSum += stats[0];
		}

		// Category 14 adds to the totals but has no handler to receive its array.
		stats = this.backupSource.getStats(selected, 14);
		if (stats != null && stats[0] > 0L) {
			sizeSum += stats[1];
			countSum += stats[0];
		}

		// Category 15 calls VideoManager.reset() instead of passing the array on.
		stats = this.backupSource.getStats(selected, 15);
		if (stats != null && stats[0] > 0L) {
			VideoManager.reset();
			sizeSum += stats[1];
			countSum += stats[0];
		}

		result[0] = sizeSum;
		result[1] = countSum;
		return result;
	}

	/**
	 * Same walk and category order as collectStats, but over getAllStats, so no selection flag
	 * plays a part.
	 */
	private long[] collectTotalStats() {
		long[] result = new long[2];
		long[] stats = this.backupSource.getAllStats(1);
		long sizeSum;
		long countSum;
		if (stats != null && stats[0] > 0L) {
			this.dataManager.setLimits(stats);
			sizeSum = stats[1] + 0L;
			countSum = stats[0] + 0L;
		} else {
			countSum = 0L;
			sizeSum = 0L;
		}

		stats = this.backupSource.getAllStats(2);
		if (stats != null && stats[0] > 0L) {
			this.contactBackup.setSizes(stats);
			sizeSum += stats[1];
			countSum += stats[0];
		}

		stats = this.backupSource.getAllStats(3);
		if (stats != null && stats[0] > 0L) {
			this.callLogBackup.setSizes(stats);
			sizeSum += stats[1];
			countSum += stats[0];
		}

		stats = this.backupSource.getAllStats(12);
		if (stats != null && stats[0] > 0L) {
			this.appBackup2.setSelectedIds(stats);
			sizeSum += stats[1];
			countSum += stats[0];
		}

		stats = this.backupSource.getAllStats(10);
		if (stats != null && stats[0] > 0L) {
			this.audioScanner.setBookmarkIds(stats);
			sizeSum += stats[1];
			countSum += stats[0];
		}

		stats = this.backupSource.getAllStats(4);
		if (stats != null && stats[0] > 0L) {
			this.appBackup.setSizes(stats);
			sizeSum += stats[1];
			countSum += stats[0];
		}

		stats = this.backupSource.getAllStats(9);
		if (stats != null && stats[0] > 0L) {
			this.calendarBackup.setAlarmIds(stats);
			sizeSum += stats[1];
			countSum += stats[0];
		}

		stats = this.backupSource.getAllStats(7);
		if (stats != null && stats[0] > 0L) {
			this.bookmarkBackup.setSizes(stats);
			sizeSum += stats[1];
			countSum += stats[0];
		}

		stats = this.backupSource.getAllStats(14);
		if (stats != null && stats[0] > 0L) {
			sizeSum += stats[1];
			countSum += stats[0];
		}

		stats = this.backupSource.getAllStats(15);
		if (stats != null && stats[0] > 0L) {
			VideoManager.reset();
			sizeSum += stats[1];
			countSum += stats[0];
		}

		result[0] = sizeSum;
		result[1] = countSum;
		return result;
	}

	/**
	 * items comes from the selection when useSelection is set, else from all category 15 paths
	 * when useAll is set, else stays null. executor and cleanupFutures must be set before this is
	 * called, as both start out null.
	 */
	private void submitRetryTask(boolean useSelection, boolean selected, boolean useAll) {
		String[] items = null;
		if (useSelection) {
			items = this.backupSource.getItemPaths(selected, 15);
		} else if (useAll) {
			items = this.backupSource.getAllItemPaths(15);
		}

		// Keeping the future lets awaitTasks block until the retry task ends.
		Future future = this.executor.submit(new VideoRetryTask(this, items));
		this.cleanupFutures.add(future);
	}

	private void awaitTasks() {
		this.awaitFutures(this.cleanupFutures);
	}

	/**
	 * resumeAll runs before the queue is cleared. sendCloudInfoEnabled, retryCount and
	 * errorCodeCounts are left as they are.
	 */
	private void resetState() {
		this.resumeAll();
		this.taskQueue.clear();
		this.photoEnabled = false;
		this.contactEnabled = false;
		this.contactsEnabled = false;
		this.calendarEnabled = false;
		this.dbEnabled = false;
		this.callLogEnabled = false;
		this.audioEnabled = false;
		this.bookmarkEnabled = false;
		this.isBookmarkScanning = false;
		this.appEnabled = false;
		this.hasCategoryData = false;
		this.isCancelled2 = false;
	}

	/**
	 * Status is 2 when not charging, else 1. That status then goes to runBackup or doRestore with
	 * a first argument of 1.
	 */
	public final int showChargeNotification(boolean charging, boolean backup, boolean silent) {
		int status;
		if (!charging) {
			status = 2;
		} else {
			long[] configs = this.backupSource.getStats(charging, 15);
			if (configs != null && configs[0] > 0L) {
				// The count is cast to int, so a value above Integer.MAX_VALUE would wrap.
				int videoCount = (int) configs[0];
				KLog.debug(KLog.KLogFeature.backup, "showChargePowerNotification : video count " + videoCount);
				BackupSettings settings = BackupSettings.getInstance(KBackupApplication.mContext);
				// The notification is skipped when either result page setting is on.
				if (!settings.isAsyncDetailActivity() && !settings.isVideoResultPage()) {
					BackupNotifier.showChargeNotification(videoCount);
				}
			}
			status = 1;
		}

		return backup ? this.runBackup(1, status, silent) : this.doRestore(1, status, silent);
	}

	/**
	 * Returns 0 unless the source holds only error items; then it returns getFinishedCount.
	 */
	public final int retryErrorItems() {
		int count;
		if (!this.backupSource.hasOnlyErrorItems()) {
			count = 0;
		} else {
			KLog.debug(KLog.KLogFeature.alone, "retryErrorItems: start to retry.");
			count = this.backupSource.getFinishedCount();
		}
		return count;
	}

	/**
	 * Status is 3 when stage is true and 4 otherwise, passed on with a first argument of 1.
	 */
	public final int notifyPending(boolean stage, boolean backup, boolean password) {
		int status = 3;
		if (!stage) {
			status = 4;
		}
		return backup ? this.runBackup(1, status, password) : this.doRestore(1, status, password);
	}
}
