/*
 * Scans the device SMS and MMS content providers into local sms, mms and attachment stores keyed
 * by MD5 hashes, merges record batches fetched from the cloud into those stores, and then backs
 * up, restores or deletes the records the user has flagged. Backup and restore run in two steps:
 * prepareBackup or prepareRestore loads the flagged records into pending lists, and backup or
 * restore takes those lists and sets the fields back to null, so each prepared set is processed
 * once. Uploads go either straight through the cloud engine in pages of 200 messages or, in pack
 * mode, through a BackupBatchReporter. The cancelled flag is checked between items.
 */
package com.drarivik.kbackup.backup;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.SystemClock;
import android.telephony.PhoneNumberUtils;

import com.drarivik.common.kinfoc.Md5Utils;
import com.drarivik.common.utils.Log.KLog;
import com.drarivik.common.utils.Log.KLog.KLogFeature;
import com.drarivik.kbackup.BmKInfoc.BackupCategoryReport;
import com.drarivik.kbackup.BmKInfoc.BackupResultReport;
import com.drarivik.kbackup.BmKInfoc.DeleteResultReport;
import com.drarivik.kbackup.BmKInfoc.RestoreResultReport;
import com.drarivik.kbackup.BmKInfoc.SecondRestoreCategoryReport;
import com.drarivik.kbackup.aidl.IEngineService;
import com.drarivik.kbackup.aidl.SmsItem;
import com.drarivik.kbackup.config.CloudParams;
import com.drarivik.kbackup.define.PathConstants;
import com.drarivik.kbackup.engine.TaskListener;
import com.drarivik.kbackup.net.UserInfo;
import com.drarivik.kbackup.net.CloudTransferEngine;
import com.drarivik.kbackup.net.request.ItemList;
import com.drarivik.kbackup.net.request.LabeledCount;
import com.drarivik.kbackup.net.request.Property;
import com.drarivik.kbackup.net.request.PropertyBag;
import com.drarivik.kbackup.net.request.RequestInfo;
import com.drarivik.kbackup.database.MmsPartDao;
import com.drarivik.kbackup.database.MmsTable;
import com.drarivik.kbackup.database.PhoneNumberDao;
import com.drarivik.kbackup.database.SmsDao;
import com.drarivik.kbackup.utils.AesFileCrypto;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 短信(彩信)的扫描、备份、还原与删除.
 */
public final class SmsBackupTask extends BaseBackupTask {
	public static final String[] blockedPackages = { "com.google.android.talk", "com.android.mms" };

	/**
	 * Every callback this class makes on the listener passes 2 as its first argument, for SMS and
	 * MMS alike.
	 */
	private TaskListener reporter;// 进度条监听接口

	/**
	 * Package-private, and the static merge helpers reach it through the task they are given.
	 */
	CloudTransferEngine cloudEngine;

	/**
	 * Set by cancel and cleared only by reset, so once cancelled the task returns early from
	 * restore and the count reports and stops running loops until reset is called.
	 */
	private boolean cancelled;// 是否取消

	private IEngineService callback;// 回调接口service

	/**
	 * Filled by prepareBackup and taken by backup, which calls size() on it without a null check,
	 * so backup needs a preceding prepareBackup.
	 */
	private List<FileEntry> pendingSmsBackup;// 准备备份的短信列表

	private List<MediaRecord> pendingMmsBackup;// 准备备份的彩信列表

	/**
	 * Filled by prepareRestore and taken by restoreSms; unlike the backup lists, a null here is
	 * treated as an empty list.
	 */
	private List<FileEntry> pendingSmsRestore;

	private List<MediaRecord> pendingMmsRestore;

	/**
	 * Maps a provider row _id to the record key computed for it; scanSmsProvider only adds
	 * entries, while scanSmsChanges adds new rows and drops the ids it collects as removed.
	 */
	private Map<Long, String> idToHash;// 系统短信_id到记录key的映射

	/**
	 * Turns true once a restore write fails with a message containing TransactionTooLarge, after
	 * which later messages are inserted one per call; nothing in this class sets it back to false,
	 * so it also holds for later restores on the same task.
	 */
	private boolean singleInsert;

	/**
	 * Optional pair of item count and byte total from setSizes; backup falls back to
	 * getBackupSizes when it is null and passes the pair on only in pack mode.
	 */
	private long[] sizes;

	private DeleteResultReport deleteStats;

	private BackupResultReport backupStats;

	/**
	 * Reused for the timing and return code of both cloud fetches in scan, with restore type 3 for
	 * SMS and 7 for MMS.
	 */
	private RestoreResultReport scanStats;

	/**
	 * Fills the map that scanMmsProvider uses, keyed by caller-ID min-match, to replace a resolved
	 * name with a stored one.
	 */
	protected PhoneNumberDao mmsAddressResolver;

	final List<Property<FileEntry>> smsTasks;
	final List<Property<MediaRecord>> mmsTasks;

	/**
	 * Opens the sms, mms and attachment stores and the address resolver on the given context; no
	 * scan or network call happens here.
	 */
	public SmsBackupTask(Context context, CloudTransferEngine cloudEngine,
			TaskListener reporter) {
		this.reporter = null;
		this.cloudEngine = null;
		this.cancelled = false;
		this.callback = null;
		this.idToHash = new HashMap<Long, String>();
		this.singleInsert = false;

		this.deleteStats = DeleteResultReport.getInstance();
		this.backupStats = BackupResultReport.getInstance();
		this.scanStats = RestoreResultReport.getInstance();

		this.smsTasks = new ArrayList<Property<FileEntry>>();
		this.mmsTasks = new ArrayList<Property<MediaRecord>>();

		this.context = context;
		this.cloudEngine = cloudEngine;
		this.reporter = reporter;

		smsStore = new SmsDao(context);
		mmsStore = new MmsTable(context);
		attachmentStore = new MmsPartDao(context);
		mmsAddressResolver = new PhoneNumberDao(
				this.context);
	}

	/**
	 * Applies one batch of cloud SMS records: items with priority 1 have their keys dropped from
	 * the restore set, and every other item is marked state 2 with error code 1 and merged into
	 * the sms store under its own key. Merging runs before removal. For example priorities 0, 1, 0
	 * give two merged entries and one removed key.
	 */
	static void applyCloudSmsProperties(SmsBackupTask task,
			List<Property<FileEntry>> properties) {
		List<String> removedKeys = new ArrayList<String>();
		List<FileEntry> entries = new ArrayList<FileEntry>();
		List<String> keys = new ArrayList<String>();
		KLog.info(KLogFeature.alone, "获取云端短信个数:" + properties.size());
		for (Property<FileEntry> property : properties) {
			if (property.getPriority() == 1) {
				removedKeys.add(property.getValue().getKey());
				continue;
			}
			FileEntry entry = property.getValue();
			entry.setState(2);
			entry.setErrorCode(1);
			entries.add(entry);
			keys.add(entry.getKey());
		}
		// Empties the list the caller passed in once its items are copied out, so the caller gets
		// it back empty.
		properties.clear();
		if (entries.size() > 0) {
			task.smsStore.mergeItems(entries, keys);
			entries.clear();
		}
		if (removedKeys.size() > 0) {
			task.smsStore.removeFromRestore(removedKeys);
			removedKeys.clear();
		}
	}

	/**
	 * Applies one batch of cloud MMS records. Priority 1 keys leave the restore set. For the rest,
	 * a non-null property name is passed as a URL with the shared temp path to uploadFileWithRetry
	 * for version 0 records, or to uploadFileWithRetryAndMd5 with the user's secure key otherwise.
	 * A record is ready only when that call returns 0 or when it has no URL; records that are not
	 * ready are neither merged nor removed. Removals are written first, then records, then new
	 * parts.
	 */
	static void applyCloudMmsProperties(SmsBackupTask task,
			List<Property<MediaRecord>> properties) {
		List<String> removedKeys = new ArrayList<String>();
		List<MediaRecord> records = new ArrayList<MediaRecord>();
		List<MediaEntry> parts = new ArrayList<MediaEntry>();
		List<String> recordKeys = new ArrayList<String>();
		List<String> partKeys = new ArrayList<String>();
		KLog.info(KLogFeature.scan, "获取到云端彩信个数:" + properties.size());
		// Loaded once before the loop; a part whose computed key is already in this list is not
		// written again.
		List<String> existingPartKeys = task.attachmentStore.keysBackupable();
		for (Property<MediaRecord> property : properties) {
			MediaRecord record = property.getValue();
			if (property.getPriority() == 1) {
				removedKeys.add(record.getKey());
				continue;
			}
			String url = property.getName();
			boolean ready;
			if (url != null) {
				ready = false;
				String tempPath = PathConstants.MMS_TEMP_FILE;
				// Stays -1 when no secure key is available, so a versioned record without a key is
				// logged as failed and skipped.
				int code = -1;
				if (record.getVersion() == 0) {
					code = task.cloudEngine.uploadFileWithRetry(7, url, tempPath);
				} else {
					String key = UserInfo.getInstance(task.context).getSecureKey();
					if (key != null) {
						code = task.cloudEngine.uploadFileWithRetryAndMd5(7, url, key, tempPath);
					}
				}
				if (code == 0) {
					ready = true;
					// Every record shares one temp path, so its attachments are extracted before
					// the next record reuses the file; the file length is then kept via
					// setTimestamp, the same field backupAll tests for a positive value.
					extractAttachments(tempPath, record.getKey());
					record.setTimestamp(new File(tempPath).length());
				} else {
					KLog.error(KLogFeature.scan, "彩信附件下载失败, 错误码:" + code);
				}
			} else {
				ready = true;
			}
			if (ready) {
				record.setState(2);
				record.setErrorCode(1);
				records.add(record);
				recordKeys.add(record.getKey());
				// setPduKey runs before computeEntryKey, the same order scanMmsProvider uses when
				// it keys parts.
				for (MediaEntry part : record.getItems()) {
					part.setPduKey(record.getKey());
					String partKey = computeEntryKey(part);
					if (!existingPartKeys.contains(partKey)) {
						part.setKey(partKey);
						parts.add(part);
						partKeys.add(partKey);
					}
				}
			}
		}
		properties.clear();
		if (removedKeys.size() > 0) {
			task.mmsStore.removeFromRestore(removedKeys);
			removedKeys.clear();
		}
		if (records.size() > 0) {
			task.mmsStore.mergeItems(records, recordKeys);
			records.clear();
		}
		if (parts.size() > 0) {
			task.attachmentStore.mergeItems(parts, partKeys);
			parts.clear();
		}
	}

	public void reset() {
		this.cancelled = false;
	}

	/**
	 * Only raises the flag; a page, batch or record already handed to the cloud engine or provider
	 * still completes, and the loops stop at their next check.
	 */
	public void cancel() {
		this.cancelled = true;
	}

	@Override
	public void setCallback(IEngineService callback) {
		this.callback = callback;
	}

	public Map<String, SmsItem> getSmsItems(int type, boolean includeCloud) {
		return loadSmsItems(type, includeCloud);
	}

	/**
	 * Bit value 2 of type scans the local providers, and bit value 16, only with includeCloud,
	 * fetches cloud records. When the cloud branch runs the result is 0, or -1 if either fetch
	 * failed, and the local count is dropped; otherwise it is the local count. For example type 18
	 * with includeCloud true and 120 local items returns 0 or -1, type 2 returns 120, and type 16
	 * with includeCloud false returns 0.
	 */
	public int scan(int type, boolean includeCloud) {
		int result = 0;
		int localCount;
		if ((type & 2) == 2) {
			KLog.debug(KLogFeature.scan, "扫描本地短信开始");
			localCount = scanSmsProvider() + scanMmsProvider();
			KLog.debug(KLogFeature.scan, "扫描本地短信完成");
		} else {
			localCount = 0;
		}
		if (includeCloud && (type & 16) == 16) {
			KLog.debug(KLogFeature.scan, "扫描云端短信开始");
			int smsResult;
			// When the engine reports no SMS update, no request is made and smsResult is 0, which
			// counts as success below.
			if (!cloudEngine.isUpdateAvailable()) {
				KLog.debug(KLogFeature.alone, "不需要更新云端短信");
				smsResult = 0;
			} else {
				// 只有在需要更新云端短信数据的时候才获取
				String smsVersion = cloudEngine.getSdkVersion();
				PropertyBag<FileEntry> propertyBag = new PropertyBag<FileEntry>();

				scanStats.setAccountName(cloudEngine.accountPrefs
						.getAccountName());
				scanStats.setRestoreType((byte) 3);
				long start = System.currentTimeMillis();
				// Time and return code are reported even when the fetch fails.
				smsResult = cloudEngine.querySms(smsVersion,
						new SmsBatchCallback(this), propertyBag);
				scanStats.setBaseinfoTime((int) (System.currentTimeMillis() - start));
				scanStats.setBaseinfoRetcode(smsResult);
				scanStats.report();
				if (smsResult != 0) {
					KLog.error(KLogFeature.scan, "获取云端短信数据失败, 返回值:"
							+ smsResult);
				} else { // 成功拿到服务返回的属性
					// Only on success is the marker returned with the property bag written to both
					// stamps; a failed fetch leaves them as they were.
					cloudEngine.setPatchStamp(propertyBag.getMarker());
					cloudEngine.setBuildStamp(propertyBag.getMarker());
				}
			}

			int mmsResult;
			if (!cloudEngine.isPatchUpgradeNeeded()) {
				KLog.debug(KLogFeature.alone, "不要更新云端彩信数据");
				mmsResult = 0;
			} else {
				String mmsVersion = cloudEngine.getUpgradeVersion();
				PropertyBag<MediaRecord> propertyBag = new PropertyBag<MediaRecord>();
				scanStats.setAccountName(cloudEngine.accountPrefs
						.getAccountName());
				scanStats.setRestoreType((byte) 7);
				long start = System.currentTimeMillis();
				mmsResult = cloudEngine.queryMms(mmsVersion,
						new MmsBatchCallback(this), propertyBag);
				scanStats.setBaseinfoTime((int) (System.currentTimeMillis() - start));
				scanStats.setBaseinfoRetcode(mmsResult);
				scanStats.report();
				if (mmsResult != 0) {
					KLog.error(KLogFeature.scan, "获取云端彩信数据失败, 返回值:"
							+ mmsResult);
				} else {
					// As for SMS, both values get the bag's marker only on success.
					cloudEngine.setRemoteVersion(propertyBag.getMarker());
					cloudEngine.setAppVersion(propertyBag.getMarker());
				}
			}

			// One failed fetch is enough to turn the whole result into -1.
			if (smsResult != 0 || mmsResult != 0) {
				result = -1;
			}
			KLog.debug(KLogFeature.scan, "扫描云端短信完成");
		} else {
			result = localCount;
		}
		return result;
	}

	/**
	 * The array stays in place for every later backup until it is replaced; passing null brings
	 * back the fallback to getBackupSizes.
	 */
	public void setSizes(long[] sizes) {
		this.sizes = sizes;
	}

	/**
	 * Collects labels in order until an item with count 1 is met; that item sets synced and ends
	 * the walk, so later labels are never checked. The result is true when fewer collected labels
	 * are restorable in the sms store than were collected, and otherwise the synced flag. For
	 * example labels a and b with count 0, both restorable, give false; a count-1 item right after
	 * a gives true whether or not a is restorable.
	 */
	public boolean isSmsSynced(List<LabeledCount> list) {
		boolean synced = false;
		List<String> mdList = new ArrayList<String>();
		// 获取短信的md5列表
		for (LabeledCount item : list) {
			if (item.count == 1) {
				synced = true;
				break;
			}
			mdList.add(item.label);
		}
		int count = smsStore.countRestorable(mdList);
		return (count == mdList.size()) ? synced : true;
	}

	/**
	 * Same rule as isSmsSynced, checked against the mms store.
	 */
	public boolean isMmsSynced(List<LabeledCount> list) {
		boolean synced = false;
		List<String> mdList = new ArrayList<String>();
		// 获取彩信的md5列表
		for (LabeledCount item : list) {
			if (item.count == 1) {
				synced = true;
				break;
			}
			mdList.add(item.label);
		}
		int count = mmsStore.countRestorable(mdList);
		return (count == mdList.size()) ? synced : true;
	}

	/**
	 * Takes the prepared lists and nulls the fields before any work, so repeated calls never send
	 * the same set twice. With nothing pending it returns 0 without touching the listener;
	 * otherwise pack mode, read from CloudParams, selects backupSmsAndUpload and any other setting
	 * selects backupAll.
	 */
	public int backup(int uploadMode, BackupBatchReporter batchReporter) {
		int result;
		List<FileEntry> smsToBackup = this.pendingSmsBackup;
		List<MediaRecord> mmsToBackup = this.pendingMmsBackup;

		this.pendingSmsBackup = null;
		this.pendingMmsBackup = null;

		int totalCount = smsToBackup.size() + mmsToBackup.size();
		KLog.info(KLogFeature.backup, "本次需要备份的短信个数:" + smsToBackup.size()
				+ " 彩信个数:" + mmsToBackup.size() + ",备份类型:" + uploadMode);

		if (totalCount == 0) {
			result = 0;
		} else {
			long sizes[] = this.sizes;
			if (sizes == null) {
				sizes = this.getBackupSizes();
			}
			if (CloudParams.getInstance().isPackModeEnabled()) {
				result = this.backupSmsAndUpload(batchReporter, smsToBackup,
						mmsToBackup, sizes);
			} else {
				result = this.backupAll(smsToBackup, mmsToBackup);
			}
		}
		return result;
	}

	/**
	 * Sends SMS through the cloud engine in pages of 200, then all MMS in one request after their
	 * attachment files are uploaded. Each SMS page and the MMS request are reported to the
	 * category stats and to onBatchDetail, and one onBatchItem call gives the totals. The result
	 * is the last nonzero page or MMS code, or 0 when no item failed; a cancel during the SMS loop
	 * skips MMS and the totals and returns the code of the last SMS page.
	 */
	private int backupAll(List<FileEntry> smsToBackup,
			List<MediaRecord> mmsToBackup) {
		int errorCode = 0;
		int lastError = 0;
		int total = smsToBackup.size() + mmsToBackup.size();
		BackupCategoryReport categoryStats = BackupCategoryReport
				.getDefaultInstance();
		// Announces the combined SMS and MMS count before anything is sent.
		reporter.onBatchComplete(2, total);
		List<String> successKeys = new ArrayList<String>();
		List<String> tryKeys = new ArrayList<String>();
		Map<String, FileEntry> smsMap = new HashMap<String, FileEntry>();
		long smsItemSize = smsStore.getTables();// 单条短信大小
		long mmsItemSize = mmsStore.getTables();// 单条彩信大小
		int okCount = 0;
		int smsPageSize = 200;// 默认一次200条短信

		for (FileEntry entry : smsToBackup) {
			if (cancelled) {
				break;
			}
			// Every key starts in tryKeys; backupSmsBatch moves accepted keys from there to
			// successKeys, so after a page tryKeys holds exactly the failures.
			smsMap.put(entry.getKey(), entry);// 短信加入到短信发送列表中
			tryKeys.add(entry.getKey());
			// With 450 messages this sends pages of 200 and 200 here and the remaining 50 after
			// the loop.
			if (smsMap.size() >= smsPageSize) {
				try {
					errorCode = backupSmsBatch(smsMap, tryKeys, successKeys);
					categoryStats.setNetworkCode(errorCode);
					if (errorCode == 0) {
						categoryStats.setSuccessCount((long) successKeys.size());
					} else {
						lastError = errorCode;
						categoryStats.setNetworkCount(tryKeys.size());
					}
				} catch (Exception ex) {
					String message = ex.getMessage();
					KLog.error(KLogFeature.backup, "备份短信异常, 异常信息:" + message);
					categoryStats.setEngineCode(10086);
					categoryStats.setEngineCount((long) smsMap.size());
					categoryStats.setEngineString(message);
				}

				categoryStats.setTotalCount((long) smsMap.size());
				categoryStats.setCategory(2);
				categoryStats.reportBackupCategory();

				int successSize = successKeys.size();
				int failSize = tryKeys.size();
				// Byte figures are estimates, count times the per-item size from the sms store:
				// 180 accepted and 20 failed at 100 bytes give 18000 and 2000.
				reporter.onBatchDetail(2, successSize, failSize,
						successSize * smsItemSize, failSize * smsItemSize,
						successKeys, tryKeys);

				okCount += successKeys.size();

				smsMap.clear();
				successKeys.clear();
				tryKeys.clear();
			}

			// These two codes end the SMS loop after the page that returned them, and the
			// condition below also skips the tail page; any other failure lets the loop go on.
			if (errorCode == -16006 || errorCode == -16005) {
				break;
			}
		}

		// Sends the last partial page unless cancelled or one of the two stopping codes was seen.
		if (!cancelled && smsMap.size() > 0 && errorCode != -16006
				&& errorCode != -16005) {
			try {
				errorCode = backupSmsBatch(smsMap, tryKeys, successKeys);
				categoryStats.setNetworkCode(errorCode);
				if (errorCode == 0) {
					categoryStats.setSuccessCount((long) successKeys.size());
				} else {
					lastError = errorCode;
					categoryStats.setNetworkCount(tryKeys.size());
				}
			} catch (Exception ex) {
				String message = ex.getMessage();
				KLog.error(KLogFeature.backup, "[last]备份短信异常, 异常信息:" + message);
				categoryStats.setEngineCode(10087);
				categoryStats.setEngineCount((long) smsMap.size());
				categoryStats.setEngineString(message);
			}

			categoryStats.setTotalCount((long) smsMap.size());
			categoryStats.setCategory(2);
			categoryStats.reportBackupCategory();

			int successSize = successKeys.size();
			int failSize = tryKeys.size();
			reporter.onBatchDetail(2, successSize, failSize,
					successSize * smsItemSize, failSize * smsItemSize,
					successKeys, tryKeys);

			okCount += successKeys.size();

			smsMap.clear();
			successKeys.clear();
			tryKeys.clear();
		}

		// On cancel MMS are skipped and no totals are reported.
		if (cancelled) {
			KLog.info(KLogFeature.backup, "短信备份被中止了.");
		} else {
			List<String> partKeys = new ArrayList<String>();
			Map<String, MediaRecord> mmsMap = new HashMap<String, MediaRecord>();
			List<String> mmsWithFiles = new ArrayList<String>();

			// Each record gets its stored parts attached before it is sent; a positive timestamp
			// marks a record whose attachment file must be uploaded first.
			for (MediaRecord record : mmsToBackup) {
				String key = record.getKey();
				record.addItems(attachmentStore.findByPduKey(key));
				mmsMap.put(key, record);
				if (record.getTimestamp() > 0L) {
					mmsWithFiles.add(key);
				}
				tryKeys.add(record.getKey());
			}

			int size = mmsToBackup.size();
			long failBytes;
			long okBytes;

			if (mmsMap.size() > 0) {
				RequestInfo requestInfo = new RequestInfo();
				ItemList itemList = new ItemList();

				backupStats.setAccountName(cloudEngine.accountPrefs.getAccountName());
				backupStats.setBackupType((byte) 7);

				long time = System.currentTimeMillis();

				if (mmsWithFiles.size() > 0) {
					// Asks the engine for upload targets for the records with files; the returned
					// headers map each record key to its target URL.
					int code = cloudEngine.submitStringList(mmsWithFiles, requestInfo);
					backupStats.setGeturlTime((int) (System.currentTimeMillis() - time));
					backupStats.setGeturlRetcode(code);

					if (requestInfo.getHeaders() != null) {
						long uploadTime = 0L;
						long uploadBytes = 0L;
						for (String key : requestInfo.getHeaders().keySet()) {
							int uploadCode = -1;
							String file = getAttachmentPath(key);
							long uploadStart = System.currentTimeMillis();
							// The file is encrypted with the request's URL value as first
							// argument, and only a successful encryption leads to an upload of the
							// .encrypt copy, which is deleted after a successful upload.
							if (AesFileCrypto.encryptFile(requestInfo.getUrl(), file)) {
								uploadCode = cloudEngine.uploadFileSimple(
										(String) requestInfo.getHeaders().get(key),
										file + ".encrypt");
							}
							// Counts the plain file length for every attempt, failed ones
							// included.
							uploadBytes += new File(file).length();
							uploadTime += System.currentTimeMillis() - uploadStart;

							// A failed upload drops the record from mmsMap so its base record is
							// not submitted; its key stays in tryKeys and ends up counted as
							// failed.
							if (uploadCode != 0) {
								mmsMap.remove(key);
								KLog.error(KLogFeature.backup,
										"彩信附件上传失败, 错误码:" + uploadCode);
								continue;
							}
							new File(file + ".encrypt").delete();
						}

						backupStats.setAttachSize(uploadBytes);
						backupStats.setU2s3Time((int) uploadTime);
					}
				}
				backupStats.setBaseinfoSize(mmsMap.size());
				long baseStart = System.currentTimeMillis();

				int code = cloudEngine.submitMms(mmsMap, itemList);

				categoryStats.setNetworkCode(code);
				if (code != 0) {
					categoryStats.setNetworkCount(mmsMap.size());
					lastError = code;
				} else {
					categoryStats.setSuccessCount((long) mmsMap.size());
				}

				// Counts records dropped for attachment failures: 10 records with 2 failed uploads
				// give engine count 2 with code 10089.
				if (mmsMap.size() != size) {
					categoryStats.setEngineCode(10089);
					categoryStats.setEngineCount((long) (size - mmsMap.size()));
					categoryStats.setEngineString("有彩信附件上传失败");
				}
				categoryStats.setTotalCount((long) size);
				categoryStats.setCategory(2);
				categoryStats.reportBackupCategory();

				backupStats.setBaseinfoTime((int) (System.currentTimeMillis() - baseStart));
				backupStats.setBaseinfoRetcode(code);
				backupStats.report();

				// Keys returned in itemList are the accepted records; they move from tryKeys to
				// successKeys, their attachment sizes add to okBytes, and they and their parts get
				// location 3 in the stores.
				if (code == 0) {
					int failAttachmentBytes = 0;
					List<String> backedUpKeys = new ArrayList<String>();
					int okAttachmentBytes = 0;
					for (String key : itemList.getItems()) {
						backedUpKeys.add(key);
						successKeys.add(key);
						tryKeys.remove(key);
						okAttachmentBytes = (int) (okAttachmentBytes + mmsMap.get(key).getTimestamp());
						for (MediaEntry entry : mmsMap.get(key).getItems()) {
							partKeys.add(entry.getKey());
						}
					}

					okCount += successKeys.size();

					// 附件上传失败的彩信已从mmsMap中移除
					for (String key : tryKeys) {
						MediaRecord failed = mmsMap.get(key);
						if (failed != null) {
							failAttachmentBytes = (int) (failAttachmentBytes + failed.getTimestamp());
						}
					}
					okBytes = 0L + okAttachmentBytes;
					failBytes = 0L + failAttachmentBytes;

					mmsStore.updateLocationByKeys(backedUpKeys, 3, false);
					attachmentStore.updateLocationByKeys(partKeys, 3, false);

					int successSize = successKeys.size();
					int failSize = tryKeys.size();
					reporter.onBatchDetail(2, successSize, failSize,
							successSize * mmsItemSize, failSize * mmsItemSize,
							successKeys, tryKeys);
					// The request id is stored as the new remote and app version only when at
					// least one record was accepted.
					if (itemList.getItems().size() > 0) {
						cloudEngine.setRemoteVersion(itemList.getRequestId());
						cloudEngine.setAppVersion(itemList.getRequestId());
					}
				} else {
					KLog.error(KLogFeature.backup, "彩信基本信息备份失败, 错误码:" + code
							+ " 失败数量:" + size);
					failBytes = 0L;
					okBytes = 0L;
				}
			} else {
				failBytes = 0L;
				okBytes = 0L;
			}

			// Every accepted item, SMS included, is valued at the mms store's per-item size, plus
			// attachment bytes: 250 accepted items at 100 bytes with 5000 attachment bytes give
			// 30000.
			long okTotalBytes = okBytes + okCount * mmsItemSize;
			int failCount = total - okCount;
			long failTotalBytes = failCount * mmsItemSize + failBytes;
			// With no failures lastError is cleared, so an earlier nonzero code does not reach the
			// caller.
			if (failCount <= 0) {
				lastError = 0;
			}

			reporter.onBatchItem(2, okCount, failCount, okTotalBytes,
					failTotalBytes, lastError);

			KLog.info(KLogFeature.backup, "本次短信备份完成, 返回值:" + lastError
					+ "成功数:" + okCount + "失败数:" + failCount);
			errorCode = lastError;
		}
		return errorCode;
	}

	/**
	 * Submits one page and, only when the engine returns 0, moves each key listed in itemList from
	 * pendingSms to uploadedSms and gives those keys location 3 in the sms store; on any other
	 * code both lists are left as they were. Returns the engine's code.
	 */
	private int backupSmsBatch(Map<String, FileEntry> smsToBackup,
			List<String> pendingSms, List<String> uploadedSms) {
		List<String> backedupKeys = new ArrayList<String>();
		ItemList itemList = new ItemList();

		backupStats.setAccountName(this.cloudEngine.accountPrefs.getAccountName());
		backupStats.setBackupType((byte) 3);
		backupStats.setBaseinfoSize(smsToBackup.size());

		long time = System.currentTimeMillis();

		int code = cloudEngine.submitSms(smsToBackup, itemList);
		backupStats.setBaseinfoTime((int) (System.currentTimeMillis() - time));
		backupStats.setBaseinfoRetcode(code);
		backupStats.report();

		if (code == 0) {
			for (String key : itemList.getItems()) {
				backedupKeys.add(key);
				uploadedSms.add(key);
				pendingSms.remove(key);
			}
			this.smsStore.updateLocationByKeys(backedupKeys, 3, false);
		} else {
			KLog.error(KLogFeature.backup, "短信备份失败错误码:" + code);
		}

		return code;
	}

	/**
	 * Pack-mode backup: SMS and MMS are handed to the batch reporter, which gets the sms store
	 * under 2 and the mms store under 16, instead of being submitted here. SMS go in groups of
	 * 200, and unlike backupAll an error does not end the loop. MMS attachments are uploaded as in
	 * backupAll, and the surviving records go to the reporter in one call. The result is the code
	 * of the last reporter call, so when MMS run their result replaces the SMS one.
	 */
	private int backupSmsAndUpload(BackupBatchReporter batchReporter,
			List<FileEntry> smsToBackup, List<MediaRecord> mmsToBackup,
			long[] sizes) {
		batchReporter.registerSink(2, smsStore, sizes);
		batchReporter.registerSink(16, mmsStore, sizes);

		BackupCategoryReport categoryStats = BackupCategoryReport
				.getInstance(2);
		int errorCode = 0;
		int totalCount = smsToBackup.size() + mmsToBackup.size();

		reporter.onBatchComplete(2, totalCount);

		Map<String, FileEntry> smsWaiting = new HashMap<String, FileEntry>();
		int smsBatchSize = 200;
		for (FileEntry entry : smsToBackup) {
			if (cancelled) {
				break;
			}

			// 把FileEntry类型数据放在Map里，key为FileEntry的key
			smsWaiting.put(entry.getKey(), entry);

			if (smsWaiting.size() >= smsBatchSize) {
				try {
					errorCode = uploadSmsBatch(smsWaiting, batchReporter);
				} catch (Exception ex) {
					String message = ex.getMessage();
					KLog.error(KLogFeature.backup, "[sms]备份短信信息错误:" + ex.getMessage());
					categoryStats.setEngineCode(10087);
					categoryStats.setEngineCount((long) smsWaiting.size());
					categoryStats.setEngineString(message);
				}
				smsWaiting.clear();
			}
		}

		// The tail group goes only if the last full group returned 0: with 450 messages and a
		// failed second group of 200, the last 50 are not handed over.
		if (!cancelled && smsWaiting.size() > 0 && errorCode == 0) {
			try {
				errorCode = uploadSmsBatch(smsWaiting, batchReporter);
			} catch (Exception ex) {
				String message = ex.getMessage();
				KLog.error(KLogFeature.backup, "[sms]备份短信信息错误:" + ex.getMessage());
				categoryStats.setEngineCode(10087);
				categoryStats.setEngineCount((long) smsWaiting.size());
				categoryStats.setEngineString(message);
			}
			smsWaiting.clear();
		}

		if (!cancelled) {
			Map<String, MediaRecord> mmsMap = new HashMap<String, MediaRecord>();
			List<String> itemKeys = new ArrayList<String>();
			for (MediaRecord record : mmsToBackup) {
				String key = record.getKey();
				record.addItems(attachmentStore.findByPduKey(key));
				mmsMap.put(key, record);
				if (record.getTimestamp() > 0L) {
					itemKeys.add(key);
				}
			}
			int mmsCount = mmsToBackup.size();
			// Empties the caller's list once its records are copied into mmsMap.
			mmsToBackup.clear();
			if (mmsMap.size() > 0) {
				RequestInfo requestInfo = new RequestInfo();
				new ItemList();
				backupStats.setAccountName(this.cloudEngine.accountPrefs.getAccountName());
				backupStats.setBackupType((byte) 7);

				long time = System.currentTimeMillis();
				long bytesPut;
				if (itemKeys.size() > 0) {
					int code = this.cloudEngine.submitStringList(itemKeys,
							requestInfo);
					backupStats.setGeturlTime((int) (System.currentTimeMillis() - time));
					backupStats.setGeturlRetcode(code);

					if (requestInfo.getHeaders() != null) {
						long uploadTime = 0L;
						long bytes = 0L;
						for (String key : requestInfo.getHeaders().keySet()) {
							int uploadCode = -1;
							String file = getAttachmentPath(key);
							long uploadStart = System.currentTimeMillis();
							if (AesFileCrypto.encryptFile(requestInfo.getUrl(), file)) {
								uploadCode = cloudEngine.uploadFileSimple(
										(String) requestInfo.getHeaders().get(key),
										file + ".encrypt");
							}
							bytes += new File(file).length();
							uploadTime += System.currentTimeMillis() - uploadStart;

							if (uploadCode != 0) {
								mmsMap.remove(key);
								KLog.error(KLogFeature.backup,
										"[SMS]彩信附件上传失败错误码:" + uploadCode);
								continue;
							}
							new File(file + ".encrypt").delete();
						}
						backupStats.setAttachSize(bytes);
						backupStats.setU2s3Time((int) uploadTime);
						// Holds the length of every attachment attempted, failed uploads included.
						bytesPut = 0L + bytes;
					} else {
						bytesPut = 0L;
					}
				} else {
					bytesPut = 0L;
				}

				if (mmsMap.size() != mmsCount) {
					categoryStats.setEngineCode(10089);
					categoryStats.setEngineCount((long) (mmsCount - mmsMap.size()));
					categoryStats.setEngineString("有彩信附件上传失败");
				}
				List<String> metas = new ArrayList<String>();
				long mmsRecordsLength = 0L;
				// Only records still in mmsMap, those without a failed attachment upload, are
				// counted and handed over.
				for (String key : mmsMap.keySet()) {
					metas.add(key);
					mmsRecordsLength += (long) mmsMap.get(key).getEncodedLength();
				}

				// The byte estimate is attachment bytes plus count times the per-record size: 3
				// records, 4000 attachment bytes and 100 per record give 4300.
				errorCode = batchReporter.addItems(mmsMap, 16, mmsRecordsLength,
						bytesPut + metas.size() * mmsStore.getTables(), metas);

				backupStats.report();
			}
		}

		return errorCode;
	}

	/**
	 * Hands one SMS group to the batch reporter; the length is the summed toString length of the
	 * entries and the byte estimate is the group size times the sms store's per-item size, so 200
	 * entries at 150 give 30000. Returns the reporter's code.
	 */
	private int uploadSmsBatch(Map<String, FileEntry> smsWaiting,
			BackupBatchReporter batchReporter) {
		List<String> itemRefKeys = new ArrayList<String>();
		long smsLength = 0L;
		long count = smsWaiting.size();
		long smsByte = smsStore.getTables() * count;
		for (String key : smsWaiting.keySet()) {
			itemRefKeys.add(key);
			smsLength += (long) smsWaiting.get(key).toString().length();
		}
		return batchReporter.addItems(smsWaiting, 2, smsLength, smsByte,
				itemRefKeys);
	}

	/**
	 * Returns 0 at once when the task is already cancelled. On API level 19 and above it only logs
	 * a line before going on. A cancel during restoreSms with a 0 result records the stop count
	 * and returns 0; any other result is returned as is.
	 */
	public int restore() {
		int returnCode = 0;
		if (!cancelled) {
			if (Build.VERSION.SDK_INT >= 19) {
				KLog.error(KLogFeature.restore, "[SMS]当前系统是4.4");
			}
			int code = restoreSms();
			if (cancelled && code == 0) {
				SecondRestoreCategoryReport.readModel().computeStopCount();
			} else {
				returnCode = code;
			}
		}
		return returnCode;
	}

	/**
	 * Writes pending SMS into the system provider, in batches of 50 through applyBatch or one at a
	 * time once singleInsert is set, then restores each MMS through restoreMms. The result is 500
	 * if any SMS error message contained App op not allowed, else 4 if any SMS write failed, else
	 * 0; MMS failures show in the reports but do not change it.
	 */
	private int restoreSms() {
		int returnCode = 0;
		List<FileEntry> smsToRestore = pendingSmsRestore;
		List<MediaRecord> mmsToRestore = pendingMmsRestore;
		pendingSmsRestore = null;
		pendingMmsRestore = null;
		if (mmsToRestore == null) {
			mmsToRestore = new ArrayList<MediaRecord>();
		}
		if (smsToRestore == null) {
			smsToRestore = new ArrayList<FileEntry>();
		}
		int failureCode = 0;
		int totalCount = smsToRestore.size() + mmsToRestore.size();
		KLog.info(KLogFeature.restore, "本次需要还原的短信个数：" + smsToRestore.size()
				+ " 还原的彩信个数:" + mmsToRestore.size()
				+ "是否是单个插入模式:" + singleInsert);
		if (totalCount == 0) {
			return 0;
		}

		// The estimate is the count of SMS already present plus everything to be restored.
		SecondRestoreCategoryReport.readModel().setTotalCount(totalCount);
		reporter.onProgress(2, totalCount);
		SecondRestoreCategoryReport.readModel().setEstCount(countExistingSms() + totalCount);

		int okCount = 0;
		List<String> pendingKeys = new ArrayList<String>();
		List<String> doneKeys = new ArrayList<String>();
		long smsByteCount = smsStore.getTables();
		long mmsByteCount = mmsStore.getTables();

		ContentResolver resolver = context.getContentResolver();
		ArrayList<ContentProviderOperation> smsOperations = new ArrayList<ContentProviderOperation>();
		int smsLimitPerCall = 50;

		for (FileEntry entry : smsToRestore) {
			if (cancelled) {
				SecondRestoreCategoryReport.readModel().computeStopCount();
				break;
			}
			// Each key goes into both lists; a successful write clears pendingKeys and a failed
			// one clears doneKeys, so the report that follows lists successes in doneKeys and
			// failures in pendingKeys.
			pendingKeys.add(entry.getKey());
			doneKeys.add(entry.getKey());

			// Only batch mode queues an operation; singleInsert can turn true later in this same
			// pass, after which new messages take the single-insert branch.
			if (!singleInsert) {
				smsOperations.add(ContentProviderOperation
						.newInsert(smsBatchUri)
						.withValue("address", entry.getAddress().replace(" ", ""))
						.withValue("date", entry.getDate())
						.withValue("type", entry.getType())
						.withValue("body", entry.getBody())
						.withValue("read", entry.getRead())
						.withYieldAllowed(true).build());
			}
			if (singleInsert) {
				try {
					ContentValues contentValue = new ContentValues();
					contentValue.put("address", entry.getAddress().replace(" ", ""));
					contentValue.put("date", entry.getDate());
					contentValue.put("type", entry.getType());
					contentValue.put("body", entry.getBody());
					contentValue.put("read", entry.getRead());
					resolver.insert(smsUri, contentValue);
					pendingKeys.clear();
				} catch (Exception ex) {
					// Stack traces are cut to at most six lines joined with semicolons, so a
					// 20-line trace keeps its first six; the engine code gets the length of the
					// full trace, measured before the cut.
					String message = KLog.stackTraceToString(ex);
					int messageLen = message.length();
					String[] msgLines = new String[0];
					try {
						msgLines = message.split("\n");
						message = "";
					} catch (Exception ex2) {
					}
					// 只保留前几行堆栈信息
					for (int messageIndex = 0; messageIndex < msgLines.length; messageIndex++) {
						message = message + msgLines[messageIndex] + ";";
						if (messageIndex >= 5) {
							break;
						}
					}
					SecondRestoreCategoryReport.readModel().setEngineMsg(message);
					// The message that failed is not retried; only messages after it go through
					// single inserts.
					if (message.contains("TransactionTooLarge")) {
						singleInsert = true;
					}
					// This code outranks the generic failure code 4 when the method returns.
					if (message.contains("App op not allowed")) {
						failureCode = 500;
					}
					SecondRestoreCategoryReport.readModel().setEngineCode(messageLen);
					SecondRestoreCategoryReport.readModel().addEngineCount(doneKeys.size());
					doneKeys.clear();
					KLog.error(KLogFeature.restore, "单条模式 短信还原异常, 异常信息:" + message);
					returnCode = 4;
				}
				okCount += doneKeys.size();
				int successSize = doneKeys.size();
				int failSize = pendingKeys.size();
				reporter.onItemDetail(2, successSize, failSize, successSize
						* smsByteCount, failSize * smsByteCount,
						doneKeys, pendingKeys);
				doneKeys.clear();
				pendingKeys.clear();
			}

			// Fires on every 50th queued operation; 120 messages give batches of 50 and 50 here
			// and 20 after the loop. In single-insert mode nothing is queued, so this never runs.
			if (smsOperations.size() >= smsLimitPerCall) {
				try {
					resolver.applyBatch(smsBatchUri.getAuthority(), smsOperations);
					// Restored keys get location 3 before the lists are cleared.
					smsStore.updateLocationByKeys(doneKeys, 3, false);
					smsOperations.clear();
					SecondRestoreCategoryReport.readModel().addSuccessCount(pendingKeys.size());
					pendingKeys.clear();
				} catch (Exception ex) {
					String message = KLog.stackTraceToString(ex);
					int messageLen = message.length();
					String[] msgLines = new String[0];
					try {
						msgLines = message.split("\n");
						message = "";
					} catch (Exception e) {
					}
					for (int j = 0; j < msgLines.length; j++) {
						message = message + msgLines[j] + ";";
						if (j >= 5) {
							break;
						}
					}
					SecondRestoreCategoryReport.readModel().setEngineMsg(message);
					if (message.contains("TransactionTooLarge")) {
						singleInsert = true;
					}
					if (message.contains("App op not allowed")) {
						failureCode = 500;
					}
					returnCode = 4;
					SecondRestoreCategoryReport.readModel().setEngineCode(messageLen);
					SecondRestoreCategoryReport.readModel().addEngineCount(doneKeys.size());
					// Clearing the queue drops the failed batch, so its messages are reported as
					// failed and not sent again.
					doneKeys.clear();
					smsOperations.clear();
					KLog.error(KLogFeature.restore, "短信还原异常, 异常信息:" + message);
				}
				okCount += doneKeys.size();
				int successSize = doneKeys.size();
				int failSize = pendingKeys.size();
				reporter.onItemDetail(2, successSize, failSize, successSize
						* smsByteCount, failSize * smsByteCount,
						doneKeys, pendingKeys);
				doneKeys.clear();
				pendingKeys.clear();
			}
		}

		// Writes the last partial batch unless the restore was cancelled.
		if (!cancelled && smsOperations.size() > 0) {
			try {
				resolver.applyBatch(smsBatchUri.getAuthority(), smsOperations);
				smsOperations.clear();
				SecondRestoreCategoryReport.readModel().addSuccessCount(pendingKeys.size());
				pendingKeys.clear();
				smsStore.updateLocationByKeys(doneKeys, 3, false);
			} catch (Exception ex) {
				String message = KLog.stackTraceToString(ex);
				int messageLen = message.length();
				String[] msgLines = new String[0];
				try {
					msgLines = message.split("\n");
					message = "";
				} catch (Exception e) {
				}
				for (int j = 0; j < msgLines.length; j++) {
					message = message + msgLines[j] + ";";
					if (j >= 5) {
						break;
					}
				}
				SecondRestoreCategoryReport.readModel().setEngineMsg(message);
				if (message.contains("TransactionTooLarge")) {
					singleInsert = true;
				}
				failureCode = message.contains("App op not allowed") ? 500 : failureCode;
				SecondRestoreCategoryReport.readModel().setEngineCode(messageLen);
				SecondRestoreCategoryReport.readModel().addEngineCount(doneKeys.size());
				KLog.error(KLogFeature.restore, "[last]短信恢复异常, 异常信息:" + message);
				doneKeys.clear();
				returnCode = 4;
			}
			okCount += doneKeys.size();
			int successSize = doneKeys.size();
			int failSize = pendingKeys.size();
			reporter.onItemDetail(2, successSize, failSize, successSize
					* smsByteCount, failSize * smsByteCount,
					doneKeys, pendingKeys);
			doneKeys.clear();
			pendingKeys.clear();
		}

		// 短信还原完成之后就开始彩信还原了
		for (MediaRecord record : mmsToRestore) {
			if (cancelled) {
				SecondRestoreCategoryReport.readModel().computeStopCount();
				break;
			}

			// Lists are cleared per record, so each onItemDetail call reports exactly one MMS.
			doneKeys.clear();
			pendingKeys.clear();

			record.addItems(attachmentStore.findByPduKey(record.getKey()));

			// Parts are attached before restoreMms runs; a true result counts the record as
			// restored and gives it location 3.
			if (restoreMms(record)) {
				okCount++;
				SecondRestoreCategoryReport.readModel().addSuccessCount(1);
				doneKeys.add(record.getKey());
				mmsStore.updateLocationByKeys(doneKeys, 3, false);
			} else {
				SecondRestoreCategoryReport.readModel().addEngineCount(1);
				pendingKeys.add(record.getKey());
			}
			int successSize = doneKeys.size();
			int failSize = pendingKeys.size();
			reporter.onItemDetail(2, successSize, failSize, successSize
					* mmsByteCount, failSize * mmsByteCount,
					doneKeys, pendingKeys);
		}
		// Final totals use the sms store's per-item size for every item: 10 restored and 2 failed
		// at 100 give 1000 and 200.
		int failCount = totalCount - okCount;
		reporter.onItemStatus(2, okCount, failCount, okCount * smsByteCount,
				failCount * smsByteCount, returnCode);

		KLog.info(KLogFeature.restore, "本次短信还原完成, 返回值:" + returnCode
				+ "成功数:" + okCount + "失败数:" + failCount);
		// App op not allowed, when seen, wins over the generic code; otherwise the generic code is
		// returned.
		if (failureCode == 0) {
			failureCode = returnCode;
		}
		return failureCode;
	}

	/**
	 * Deletes from the cloud every record flagged with kind 3, SMS first, then MMS. Keys the
	 * engine lists as deleted are dropped from the local restore set and reported through
	 * onPathsChanged. The return value is the code of the last cloud call made, so an MMS result
	 * replaces the SMS one. For example 5 SMS and 3 MMS with 4 and 3 accepted give 7 successes and
	 * 1 failure.
	 */
	public int delete() {
		int okCount = 0;
		List smsToDelete = smsStore.listByChecked(3);
		List mmsToDelete = mmsStore.listByChecked(3);
		int smsCount = smsToDelete.size();
		int totalCount = mmsToDelete.size() + smsCount;
		KLog.info(KLogFeature.delete, "本次需要删除的短信个数:" + smsToDelete.size()
				+ " 彩信个数:" + mmsToDelete.size());
		if (totalCount == 0) {
			return 0;
		}
		reporter.onStop(2, totalCount);
		List<String> failedKeys = new ArrayList<String>();
		List<String> deletedKeys = new ArrayList<String>();
		List<String> l1 = new ArrayList<String>();
		List<String> l2 = new ArrayList<String>();

		for (FileEntry fileEntry : (List<FileEntry>) smsToDelete) {
			l1.add(fileEntry.getKey());
			failedKeys.add(fileEntry.getKey());
		}
		int returnCode;
		if (l1.size() > 0) {
			ItemList itemList = new ItemList();

			deleteStats.setAccountName(cloudEngine.accountPrefs.getAccountName());
			deleteStats.setDelType((byte) 3);
			deleteStats.setTotal(l1.size());
			long time = System.currentTimeMillis();

			returnCode = cloudEngine.deleteSms(l1, itemList);
			deleteStats.setNetTime((int) (System.currentTimeMillis() - time));
			deleteStats.setRetCode(returnCode);
			// Success and fail counts come from itemList even when the call returned an error.
			deleteStats.setSuccessCount(itemList.getItems().size());
			deleteStats.setFailCount(l1.size() - itemList.getItems().size());
			deleteStats.report();
			if (returnCode == 0) {
				for (String key : itemList.getItems()) {
					l2.add(key);
					deletedKeys.add(key);
					failedKeys.remove(key);
				}

				smsStore.removeFromRestore(l2);
				// The listener gets the combined SMS and MMS total with each partial result.
				reporter.onPathsChanged(2, totalCount, failedKeys, deletedKeys);
				okCount = l2.size();
			} else {
				KLog.error(KLogFeature.delete, "短信删除失败, 错误码:" + returnCode);
				okCount = 0;
			}
			// The working lists are reset so the MMS pass starts empty.
			deletedKeys.clear();
			failedKeys.clear();
			l1.clear();
			l2.clear();
		} else {
			returnCode = 0;
		}

		for (MediaRecord mediaRecord : (List<MediaRecord>) mmsToDelete) {
			l1.add(mediaRecord.getKey());
			failedKeys.add(mediaRecord.getKey());
		}

		if (l1.size() > 0) {
			ItemList itemList = new ItemList();

			deleteStats.setAccountName(cloudEngine.accountPrefs.getAccountName());
			deleteStats.setDelType((byte) 7);
			deleteStats.setTotal(l1.size());
			long time = System.currentTimeMillis();

			returnCode = cloudEngine.deleteMms(l1, itemList);

			deleteStats.setNetTime((int) (System.currentTimeMillis() - time));
			deleteStats.setRetCode(returnCode);
			deleteStats.setSuccessCount(itemList.getItems().size());
			deleteStats.setFailCount(l1.size() - itemList.getItems().size());
			deleteStats.report();
			if (returnCode == 0) {
				for (String key : itemList.getItems()) {
					l2.add(key);
					deletedKeys.add(key);
					failedKeys.remove(key);
				}
				mmsStore.removeFromRestore(l2);
				reporter.onPathsChanged(2, totalCount, failedKeys, deletedKeys);
				okCount += l2.size();
			} else {
				KLog.error(KLogFeature.delete, "彩信删除失败, 错误码:" + returnCode);
			}
		}
		int failCount = totalCount - okCount;
		// Failures come first in this call, then successes.
		reporter.onCount(2, failCount, okCount);

		KLog.info(KLogFeature.delete, "本次短信删除完成, 返回值:" + returnCode
				+ "成功数:" + okCount + "失败数:" + failCount);
		return returnCode;
	}

	/**
	 * Sets or clears flag 1 in both stores for the given keys; checked keys are applied first, so
	 * a key in both arrays ends up cleared. A null array is skipped.
	 */
	public void setBackupState(String[] checkedKeys, String[] uncheckedKeys) {
		if (checkedKeys != null) {
			smsStore.updateFlagsByKeys(checkedKeys, 1, true);
			mmsStore.updateFlagsByKeys(checkedKeys, 1, true);
		}
		if (uncheckedKeys != null) {
			smsStore.updateFlagsByKeys(uncheckedKeys, 1, false);
			mmsStore.updateFlagsByKeys(uncheckedKeys, 1, false);
		}
	}

	/**
	 * Same as setBackupState but with flag 2.
	 */
	public void setRestoreState(String[] checkedKeys, String[] uncheckedKeys) {
		if (checkedKeys != null) {
			smsStore.updateFlagsByKeys(checkedKeys, 2, true);
			mmsStore.updateFlagsByKeys(checkedKeys, 2, true);
		}
		if (uncheckedKeys != null) {
			smsStore.updateFlagsByKeys(uncheckedKeys, 2, false);
			mmsStore.updateFlagsByKeys(uncheckedKeys, 2, false);
		}
	}

	/**
	 * Clears the delete flags in both stores, then sets flag 4 on the given keys; a null array
	 * leaves every flag as it was.
	 */
	public void markSelected(String[] keys) {
		if (keys != null) {
			mmsStore.clearDeleteFlags();
			smsStore.clearDeleteFlags();
			smsStore.updateFlagsByKeys(keys, 4, true);
			mmsStore.updateFlagsByKeys(keys, 4, true);
		}
	}

	/**
	 * Each of these three counts adds the SMS and MMS store results for one location value: 1, 2
	 * or 3.
	 */
	public int countAddedSms() {
		return smsStore.countByLocation(1) + mmsStore.countByLocation(1);
	}

	public int countModifiedSms() {
		return smsStore.countByLocation(2) + mmsStore.countByLocation(2);
	}

	public int countDeletedSms() {
		return smsStore.countByLocation(3) + mmsStore.countByLocation(3);
	}

	/**
	 * Counts records checked for kind 2 in both stores.
	 */
	public int countRemovedSms() {
		return smsStore.countCheckedKind(2) + mmsStore.countCheckedKind(2);
	}

	/**
	 * The MMS keys are appended to the list the sms store returned, SMS keys first.
	 */
	public List<String> getUploadedSmsIds() {
		List<String> keys = smsStore.keysChecked(1);
		keys.addAll(mmsStore.keysChecked(1));
		return keys;
	}

	public List<String> getRestoredSmsIds() {
		List<String> keys = smsStore.keysChecked(2);
		keys.addAll(mmsStore.keysChecked(2));
		return keys;
	}

	/**
	 * Type 1 clears backup checks and type 2 restore checks in both stores; any other value does
	 * nothing.
	 */
	public void clearState(int type) {
		if (type == 1) {
			smsStore.setBackupChecked(false);
			mmsStore.setBackupChecked(false);
		}
		if (type == 2) {
			smsStore.setRestoreChecked(false);
			mmsStore.setRestoreChecked(false);
		}
	}

	/**
	 * Wipes all three stores; the next scan rebuilds them from the providers.
	 */
	public void clearAll() {
		smsStore.deleteAll();
		mmsStore.deleteAll();
		attachmentStore.deleteAll();
	}

	public void enableSync(boolean enabled) {
		smsStore.setBackupChecked(enabled);
		mmsStore.setBackupChecked(enabled);
	}

	/**
	 * Index 0 holds the count of records checked for backup in both stores and index 1 their
	 * summed size: 30 SMS and 5 MMS totalling 3000 and 9000 bytes give {35, 12000}.
	 */
	public long[] getBackupSizes() {
		long[] sizes = new long[2];
		sizes[0] = smsStore.countCheckedKind(1);
		sizes[0] += (long) mmsStore.countCheckedKind(1);
		sizes[1] = smsStore.sumSizeChecked(1) + mmsStore.sumSizeChecked(1);
		return sizes;
	}

	/**
	 * Same pair for restore, built from kind 2.
	 */
	public long[] getRestoreSizes() {
		long[] sizes = new long[2];
		sizes[0] = smsStore.countCheckedKind(2);
		sizes[0] += (long) mmsStore.countCheckedKind(2);
		sizes[1] = smsStore.sumSizeChecked(2) + mmsStore.sumSizeChecked(2);
		return sizes;
	}

	/**
	 * Reports and returns the count of backup-checked records, or returns 0 without reporting when
	 * cancelled.
	 */
	public int reportBackupCount() {
		int result = 0;
		long size = 0;
		if (cancelled)
			return result;
		result = smsStore.countChecked(1) + mmsStore.countChecked(1);
		size = smsStore.sumSizeChecked(1) + mmsStore.sumSizeChecked(1);
		reporter.onBatchSize(2, result, size);
		return result;
	}

	/**
	 * Given keys, each store returns its matches; with null, every record checked for backup is
	 * taken. Null results become empty lists, the listener gets the combined list with SMS first,
	 * and the method always returns 0.
	 */
	public int prepareBackup(String[] keys) {
		pendingSmsBackup = null;
		pendingMmsBackup = null;

		if (keys != null) {
			pendingSmsBackup = smsStore.queryByKeys(keys);
			pendingMmsBackup = mmsStore.queryByKeys(keys);
		} else {
			pendingSmsBackup = smsStore.listByChecked(1);
			pendingMmsBackup = mmsStore.listByChecked(1);
		}
		if (pendingSmsBackup == null)
			pendingSmsBackup = new ArrayList<FileEntry>();
		if (pendingMmsBackup == null)
			pendingMmsBackup = new ArrayList<MediaRecord>();

		int totalCount = pendingSmsBackup.size() + pendingMmsBackup.size();
		List allItems = new ArrayList();
		allItems.addAll(pendingSmsBackup);
		allItems.addAll(pendingMmsBackup);

		reporter.onBatchItems(2, totalCount, allItems);
		return 0;
	}

	/**
	 * Same as reportBackupCount, for restore-checked records.
	 */
	public int reportRestoreCount() {
		int result = 0;
		long size = 0;
		if (cancelled)
			return result;
		result = smsStore.countChecked(2) + mmsStore.countChecked(2);
		size = smsStore.sumSizeChecked(2) + mmsStore.sumSizeChecked(2);
		reporter.onSizeUpdate(2, result, size);
		return result;
	}

	/**
	 * Mirrors prepareBackup for restore: null keys take every restore-checked record.
	 */
	public int prepareRestore(String[] keys) {
		pendingSmsRestore = null;
		pendingMmsRestore = null;

		if (keys == null) {
			pendingSmsRestore = smsStore.listByChecked(2);
			pendingMmsRestore = mmsStore.listByChecked(2);
		} else {
			pendingSmsRestore = smsStore.queryByKeys(keys);
			pendingMmsRestore = mmsStore.queryByKeys(keys);
		}
		if (pendingSmsRestore == null)
			pendingSmsRestore = new ArrayList<FileEntry>();
		if (pendingMmsRestore == null)
			pendingMmsRestore = new ArrayList<MediaRecord>();

		int totalCount = pendingSmsRestore.size() + pendingMmsRestore.size();
		List allItems = new ArrayList();
		allItems.addAll(pendingSmsRestore);
		allItems.addAll(pendingMmsRestore);

		reporter.onItemsAdded(2, totalCount, allItems);
		return 0;
	}

	/**
	 * Unlike the backup and restore counts, this one is reported even when cancelled.
	 */
	public int reportDeleteCount() {
		int totalCount = smsStore.countChecked(3) + mmsStore.countChecked(3);
		reporter.onRetry(2, totalCount);
		return totalCount;
	}

	/**
	 * 根据系统短信的_id增量同步本地记录, fastMode为false时在各步之间短暂休眠.
	 */
	public int scanSmsChanges(boolean fastMode) {
		// Collects every provider _id first; a null cursor ends the scan with 0 before any store
		// or map change.
		List<Long> ids = new ArrayList<Long>();
		Map<String, Long> removed = new HashMap<String, Long>();
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(smsUri,
					new String[] { "_id" }, null, null, null);
			if (cursor == null) {
				return 0;
			}
			while (cursor.moveToNext()) {
				try {
					ids.add(Long.valueOf(cursor.getLong(cursor.getColumnIndex("_id"))));
				} catch (Exception ex) {
					String message = ex.getMessage();
					KLog.error(KLogFeature.scan, "获取系统短信子项id异常, 异常信息:" + message);
				}
			}
		} catch (Exception ex) {
			String message = ex.getMessage();
			KLog.error(KLogFeature.scan, "获取系统短信id异常, 异常信息:" + message);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		// Strikes every mapped id from ids so only unmapped rows are read below; mapped ids not
		// kept go into removed under their record key, so ids sharing one key collapse into one
		// entry. idToHash is changed only after this loop, which avoids modifying the map while
		// its key set is being iterated.
		for (Long id : idToHash.keySet()) {
			long value = id;
			if (ids.contains(value) && idToHash.size() > 1) {
				ids.remove(Long.valueOf(value));
				continue;
			}
			removed.put(idToHash.get(value), value);
			ids.remove(Long.valueOf(value));
		}
		if (removed.size() > 0) {
			List<String> removedKeys = new ArrayList<String>();
			for (String key : removed.keySet()) {
				removedKeys.add(key);
				idToHash.remove(removed.get(key));
			}
			// Removed keys leave the backup set of the sms store.
			smsStore.removeFromBackup(removedKeys);
			removedKeys.clear();
		}
		if (!fastMode) {
			SystemClock.sleep(50L);
		}

		List<FileEntry> entries = new ArrayList<FileEntry>();
		List<String> keys = new ArrayList<String>();
		Map<Integer, String> addrMap = loadThreadAddresses();
		int counter = 0;
		// Each remaining id is read with its own query; rows that parseSmsCursor rejects, such as
		// deleted rows or rows with a non-numeric date, are skipped and not mapped.
		for (Long id : ids) {
			long value = id;
			try {
				cursor = context.getContentResolver().query(smsUri, null,
						"_id = " + value, null, null);
				if (cursor == null) {
					continue;
				}
				cursor.moveToFirst();
				FileEntry sms = parseSmsCursor(cursor, addrMap);
				if (sms == null) {
					continue;
				}
				keys.add(sms.getKey());
				entries.add(sms);
				idToHash.put(value, sms.getKey());
			} catch (Exception ex) {
				String message = ex.getMessage();
				KLog.error(KLogFeature.scan, "获取系统单个短信内容异常, 异常信息:" + message);
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
			// Outside fast mode it pauses 5 ms after every 100 rows, so 250 new rows give two
			// pauses.
			if (!fastMode) {
				counter++;
				if (counter >= 100) {
					counter = 0;
					SystemClock.sleep(5L);
				}
			}
		}
		addrMap.clear();

		// The return value counts new SMS only; the MMS rescan below is not included.
		int size = keys.size();
		if (size > 0) {
			smsStore.mergeItems(entries, keys);
			entries.clear();
			keys.clear();
		}
		if (!fastMode) {
			SystemClock.sleep(50L);
		}
		// MMS have no incremental path here and are rescanned in full on every call.
		scanMmsProvider();
		if (!fastMode) {
			SystemClock.sleep(50L);
		}
		return size;
	}

	/**
	 * Full SMS scan: parses every provider row that has a thread id, records each _id to key
	 * mapping, and compares the keys with those already stored. New keys are merged into the sms
	 * store, and stored keys no longer present leave its backup set. The return value is the
	 * number of parsed rows, taken before the comparison, so rows sharing one key are each
	 * counted.
	 */
	private int scanSmsProvider() {
		Map<String, FileEntry> smsMap = new HashMap<String, FileEntry>();
		List<String> beta = new ArrayList<String>();
		Map<Integer, String> addrMap = loadThreadAddresses();
		Cursor cursor = null;

		try {
			cursor = context.getContentResolver().query(smsUri, null,
					"thread_id is not null", null, " thread_id asc ");
			if (cursor == null) {
				return 0;
			}

			while (cursor.moveToNext()) {
				try {
					long id = cursor.getLong(cursor.getColumnIndex("_id"));

					FileEntry sms = parseSmsCursor(cursor, addrMap);
					if (sms != null) {
						smsMap.put(sms.getKey(), sms);
						beta.add(sms.getKey());
						idToHash.put(id, sms.getKey());
					}
				} catch (Exception ex) {
					String message = ex.getMessage();
					KLog.error(KLogFeature.scan, "获取本地单个短信异常, 异常信息:" + message);
				}
			}
		} catch (Exception ex) {
			String message = ex.getMessage();
			KLog.error(KLogFeature.scan, "获取本地短信信息异常, 异常信息:" + message);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		addrMap.clear();

		int size = beta.size();
		KLog.debug(KLogFeature.alone, "本地短信数据个数:" + size);

		try {
			List<String> delta = new ArrayList<String>();

			List<String> hashes = smsStore.keysBackupable();

			for (String hash : hashes) {
				// List.remove drops only the first occurrence, so a key parsed twice but stored
				// once still has one copy left to merge.
				if (beta.contains(hash)) {
					beta.remove(hash);
					continue;
				}
				delta.add(hash);
			}

			if (beta.size() > 0) {
				List<FileEntry> allEntries = new ArrayList<FileEntry>();
				for (String hash : beta) {
					allEntries.add(smsMap.get(hash));
				}
				smsStore.mergeItems(allEntries, beta);

				smsMap.clear();
				beta.clear();
			}

			if (delta.size() > 0) {
				smsStore.removeFromBackup(delta);
				delta.clear();
			}
			hashes.clear();
		} catch (Exception ex) {
			String message = ex.getMessage();
			KLog.error(KLogFeature.scan, "写入本地短信信息异常, 异常信息:" + message);
		} catch (OutOfMemoryError ex) {
			KLog.error(KLogFeature.scan, "写入本地短信信息异常, 内存不足");
		}
		return size;
	}

	/**
	 * Turns the current provider row into an SMS entry, or returns null for rows marked deleted,
	 * rows whose thread_id column is not a parseable long, and rows whose date is missing or not
	 * numeric. The key is the MD5 of address plus date with all whitespace removed, the address
	 * first cut to 2048 characters, so two messages with the same address and date share a key
	 * whatever their bodies. For example address 12 34 and date 999 hash the text 1234999.
	 */
	private static FileEntry parseSmsCursor(Cursor cursor,
			Map<Integer, String> addrMap) {

		String value = "";
		FileEntry sms = null;
		if (cursor.getColumnIndex("deleted") != -1
				&& cursor.getInt(cursor.getColumnIndex("deleted")) == 1)// 这条记录已被删除
		{
			return sms;
		}
		if (cursor.getColumnIndex("thread_id") != -1) {
			String threadId = cursor.getString(cursor
					.getColumnIndex("thread_id"));

			try {
				Long.parseLong(threadId);
			} catch (Exception ex) {
				return sms;
			}
		}

		sms = new FileEntry();

		// 获取address信息
		if (cursor.getColumnIndex("address") != -1)
			value = cursor.getString(cursor.getColumnIndex("address"));
		if (value == null)
			value = "";
		sms.setAddress(value);

		// 获取date
		value = "";
		if (cursor.getColumnIndex("date") != -1)
			value = cursor.getString(cursor.getColumnIndex("date"));
		try {
			Long.parseLong(value);
		} catch (Exception ex) {
			return null;
		}
		sms.setDate(value);

		value = "";
		if (cursor.getColumnIndex("type") != -1)
			value = cursor.getString(cursor.getColumnIndex("type"));
		if (value == null)
			value = "";
		sms.setType(value);

		value = "";
		// Read defaults to 1 when missing, null or empty, and true or false map to 1 or 0; other
		// text is kept as it is.
		if (cursor.getColumnIndex("read") != -1)
			value = cursor.getString(cursor.getColumnIndex("read"));
		if (value == null)
			value = "1";
		if (value.isEmpty())
			value = "1";
		if (value.equals("true"))
			value = "1";
		if (value.equals("false"))
			value = "0";
		sms.setRead(value);

		value = "";
		if (cursor.getColumnIndex("body") != -1)
			value = cursor.getString(cursor.getColumnIndex("body"));
		sms.setBody(value);

		// 草稿没有地址时从会话中取
		if (sms.getAddress().equals("") && sms.getType().equals("3")) {
			int threadId = cursor.getInt(cursor.getColumnIndex("thread_id"));
			if (addrMap.containsKey(threadId))
				sms.setAddress(addrMap.get(Integer.valueOf(threadId)));
		}

		// Local entries start with done 1 and state 1, while cloud entries merged by
		// applyCloudSmsProperties get state 2.
		sms.setDone(1);
		sms.setState(1);
		String keyAddress = sms.getAddress();
		String keyDate = sms.getDate();
		int splitLen = 2048;
		String entryForFilter = (keyAddress != null
				&& keyAddress.length() > splitLen ? keyAddress.substring(0,
				splitLen) + keyDate : keyAddress + keyDate).replaceAll("\\s*",
				"");
		sms.setKey(Md5Utils.md5Hex(entryForFilter));

		return sms;
	}

	/**
	 * Full MMS scan: reads 27 columns per message plus its address rows and its parts, builds a
	 * record keyed by an MD5 hash and parts keyed by computeEntryKey, and then diffs both against
	 * the stored keys the way scanSmsProvider does. A message whose address query returns null is
	 * skipped. Failures while writing to the stores are ignored, and the return value is the
	 * number of messages that received a key.
	 */
	private int scanMmsProvider() {
		Cursor cursor = null;
		Map<String, MediaRecord> mmsMap = new HashMap<String, MediaRecord>();
		Map<String, MediaEntry> mmsPartMap = new HashMap<String, MediaEntry>();
		List<String> beta = new ArrayList<String>();
		List<String> delta = new ArrayList<String>();
		try {
			ContentResolver resolver = context.getContentResolver();
			String[] col = { "_id", "msg_box", "read", "retr_txt", "sub",
					"ct_l", "ct_t", "m_cls", "m_id", "resp_txt", "tr_id",
					"ct_cls", "d_rpt", "m_type", "v", "pri", "rr",
					"read_status", "rpt_a", "retr_st", "st", "date", "d_tm",
					"exp", "m_size", "sub_cs", "retr_txt_cs" };

			cursor = resolver.query(mmsUri, col, null, null, " thread_id asc");
			if (cursor == null) {
				return 0;
			}
			Map<String, String> addressName = new HashMap<String, String>();
			// Loaded once per scan and used for every address row below.
			this.mmsAddressResolver.loadNames(addressName);
			String[] addrCol = { "address", "type", "charset" };
			String[] partCol = { "_id", "_data", "chset", "cd", "cid", "cl",
					"ct", "fn", "name", "text" };
			while (cursor.moveToNext()) {
				Cursor cursorAddr = null;
				Cursor cursorMmsParts = null;
				try {
					MediaRecord record = new MediaRecord();
					String mmsId = cursor.getString(cursor
							.getColumnIndex("_id"));

					cursorAddr = resolver.query(
							Uri.parse("content://mms/" + mmsId + "/addr"),
							addrCol, "msg_id = " + mmsId, null, null);
					if (cursorAddr == null) {
						continue;
					}
					while (cursorAddr.moveToNext()) {
						String type = cursorAddr.getString(cursorAddr
								.getColumnIndex("type"));
						if (type == null)
							type = "";
						String address = cursorAddr.getString(cursorAddr
								.getColumnIndex("address"));
						if (address == null)
							address = "";
						String charset = cursorAddr.getString(cursorAddr
								.getColumnIndex("charset"));
						if (charset == null)
							charset = "";
						String name;
						// Names resolve in two steps: the address's caller-ID min-match is looked
						// up in ContactsSyncManager.phoneNames, falling back to the address, and
						// the min-match of that result is then looked up in addressName, whose
						// entry wins when present.
						if (!address.isEmpty()) {
							String minMatch = PhoneNumberUtils
									.toCallerIDMinMatch(address);
							if (ContactsSyncManager.phoneNames.containsKey(minMatch)) {
								name = ContactsSyncManager.phoneNames.get(minMatch);
							} else {
								name = address;
							}
						} else {
							name = address;
						}

						if (name.length() != 0) {
							String minMatch = PhoneNumberUtils
									.toCallerIDMinMatch(name);
							if (addressName.containsKey(minMatch)) {
								name = addressName.get(minMatch);
							}
						}

						// 137: 发件人, 151: 收件人
						if (type != null && type.equals("137")) {
							record.setTitle(address);
							record.setCategory(type);
							record.setComment(charset);
							record.setAlias(name);
						}
						if (type != null && type.equals("151")) {
							record.setKeywords(address);
							record.setRevision(type);
							record.setUuid(charset);
							record.setRating(name);
						}
					}

					String value = cursor.getString(cursor
							.getColumnIndex("msg_box"));
					if (value == null)
						value = "";
					record.setName6(value);

					value = cursor.getString(cursor.getColumnIndex("read"));
					if (value == null)
						value = "";
					record.setPath(value);

					value = cursor
							.getString(cursor.getColumnIndex("retr_txt"));
					if (value == null)
						value = "";
					record.setHash(value);

					value = cursor.getString(cursor.getColumnIndex("sub"));
					if (value == null)
						value = "";
					record.setOwner(value);

					value = cursor.getString(cursor.getColumnIndex("sub_cs"));
					if (value == null)
						value = "";
					record.setLanguage(value);

					value = cursor.getString(cursor.getColumnIndex("ct_l"));
					if (value == null)
						value = "";
					record.setMode(value);

					value = cursor.getString(cursor.getColumnIndex("ct_t"));
					if (value == null)
						value = "";
					record.setTime(value);

					value = cursor.getString(cursor.getColumnIndex("m_cls"));
					if (value == null)
						value = "";
					record.setNote(value);

					value = cursor.getString(cursor.getColumnIndex("m_id"));
					if (value == null)
						value = "";
					record.setMime(value);

					value = cursor
							.getString(cursor.getColumnIndex("resp_txt"));
					if (value == null)
						value = "";
					record.setThumb(value);

					value = cursor.getString(cursor.getColumnIndex("tr_id"));
					if (value == null)
						value = "";
					record.setTag(value);

					value = cursor.getString(cursor.getColumnIndex("ct_cls"));
					if (value == null)
						value = "";
					record.setNote(value);

					value = cursor.getString(cursor.getColumnIndex("d_rpt"));
					if (value == null)
						value = "";
					record.setLabel(value);

					value = cursor.getString(cursor.getColumnIndex("m_type"));
					if (value == null)
						value = "";
					record.setAuthor(value);

					value = cursor.getString(cursor.getColumnIndex("v"));
					if (value == null)
						value = "";
					record.setSource(value);

					value = cursor.getString(cursor.getColumnIndex("pri"));
					if (value == null)
						value = "";
					record.setTarget(value);

					value = cursor.getString(cursor.getColumnIndex("rr"));
					if (value == null)
						value = "";
					record.setFormat(value);

					value = cursor.getString(cursor
							.getColumnIndex("read_status"));
					if (value == null)
						value = "";
					record.setEncoding(value);

					value = cursor.getString(cursor.getColumnIndex("rpt_a"));
					if (value == null)
						value = "";
					record.setChecksum(value);

					value = cursor.getString(cursor.getColumnIndex("retr_st"));
					if (value == null)
						value = "";
					record.setRegion(value);

					value = cursor.getString(cursor.getColumnIndex("st"));
					if (value == null)
						value = "";
					record.setLocale(value);

					value = cursor.getString(cursor.getColumnIndex("date"));
					if (value == null)
						value = "";
					record.setDevice(value);

					value = cursor.getString(cursor.getColumnIndex("d_tm"));
					if (value == null)
						value = "";
					record.setModel(value);

					value = cursor.getString(cursor.getColumnIndex("exp"));
					if (value == null)
						value = "";
					record.setOs(value);

					value = cursor.getString(cursor.getColumnIndex("m_size"));
					if (value == null)
						value = "";
					record.setCarrier(value);

					value = cursor.getString(cursor
							.getColumnIndex("retr_txt_cs"));
					if (value == null)
						value = "";
					record.setCodec(value);

					record.setState(1);
					record.setDone(1);
					// The key is the MD5 of subject and retrieve text, each cut to 1024
					// characters, plus the type-137 address; subject Hi, text Yo and address 55
					// hash the text HiYo55.
					String title = record.getOwner();
					String content = record.getHash();
					int splitLen = 1024;

					if (title != null && title.length() > splitLen) {
						title = title.substring(0, splitLen);
					}

					if (content != null && content.length() > splitLen) {
						content = content.substring(0, splitLen);
					}
					String hash = Md5Utils.md5Hex(title + content
							+ record.getTitle());
					record.setKey(hash);

					// The key and record are queued before the parts are read, so a failure while
					// reading parts still counts and merges the message, with only the parts read
					// before the failure.
					beta.add(hash);

					mmsMap.put(hash, record);

					cursorMmsParts = resolver.query(mmsPartUri, partCol,
							"mid = " + mmsId, null, null);

					if (cursorMmsParts != null) {
						while (cursorMmsParts.moveToNext()) {
							MediaEntry entry = new MediaEntry();

							entry.setNote(cursorMmsParts.getString(cursorMmsParts
									.getColumnIndex("_id")));
							String ct = cursorMmsParts.getString(cursorMmsParts
									.getColumnIndex("ct"));
							// Plain text gets .txt only when the part has a _data value; jpeg,
							// jpg, bmp and png all get .jpg, gif gets .gif, midi gets .midi, and
							// any other type gets no tag.
							if ("text/plain".equals(ct)) {
								if (cursorMmsParts.getString(cursorMmsParts
										.getColumnIndex("_data")) != null)
									entry.setTag(".txt");
							} else if ("image/jpeg".equals(ct)
									|| "image/bmp".equals(ct)
									|| "image/jpg".equals(ct)
									|| "image/png".equals(ct)) {
								entry.setTag(".jpg");
							} else if ("image/gif".equals(ct)) {
								entry.setTag(".gif");
							} else if ("audio/midi".equals(ct)) {
								entry.setTag(".midi");
							}

							value = cursorMmsParts.getString(cursorMmsParts
									.getColumnIndex("cd"));
							if (value == null)
								value = "";
							entry.setOwner(value);

							value = cursorMmsParts.getString(cursorMmsParts
									.getColumnIndex("chset"));
							if (value == null)
								value = "";
							entry.setPath(value);

							value = cursorMmsParts.getString(cursorMmsParts
									.getColumnIndex("cid"));
							if (value == null)
								value = "";
							entry.setMode(value);

							value = cursorMmsParts.getString(cursorMmsParts
									.getColumnIndex("cl"));
							if (value == null)
								value = "";
							entry.setTime(value);

							value = cursorMmsParts.getString(cursorMmsParts
									.getColumnIndex("ct"));
							if (value == null)
								value = "";
							entry.setSize(value);

							value = cursorMmsParts.getString(cursorMmsParts
									.getColumnIndex("fn"));
							if (value == null)
								value = "";
							entry.setMime(value);

							value = cursorMmsParts.getString(cursorMmsParts
									.getColumnIndex("name"));
							if (value == null)
								value = "";
							entry.setHash(value);

							value = cursorMmsParts.getString(cursorMmsParts
									.getColumnIndex("text"));
							if (value == null)
								value = "";
							entry.setThumb(value);
							// Each part is tied to its record key before its own key is computed.
							entry.setPduKey(hash);
							entry.setState(1);
							entry.setKey(computeEntryKey(entry));
							delta.add(entry.getKey());
							mmsPartMap.put(entry.getKey(), entry);
							record.addItem(entry);
						}
					}
					scanPartsDone(record, record.getKey());
				} catch (Exception ex) {
					String message = ex.getMessage();
					KLog.error(KLogFeature.scan, "获取彩信附件信息异常, 异常信息:" + message);
				} finally {
					if (cursorAddr != null) {
						cursorAddr.close();
					}
					if (cursorMmsParts != null) {
						cursorMmsParts.close();
					}
				}
			}

		} catch (Exception ex) {
			String message = ex.getMessage();
			KLog.error(KLogFeature.scan, "获取本地彩信信息异常, 异常信息:" + message);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		int size = beta.size();
		KLog.debug(KLogFeature.alone, "本地彩信数据个数:" + size);

		try {
			List<String> removedKeys = new ArrayList<String>();
			List<String> hashes = mmsStore.keysBackupable();
			for (String hash : hashes) {
				if (beta.contains(hash)) {
					beta.remove(hash);
					continue;
				}
				removedKeys.add(hash);
			}

			if (beta.size() > 0) {
				List<MediaRecord> allEntries = new ArrayList<MediaRecord>();
				for (String hash : beta) {
					allEntries.add(mmsMap.get(hash));
				}
				mmsStore.mergeItems(allEntries, beta);
			}

			if (removedKeys.size() > 0) {
				mmsStore.removeFromBackup(removedKeys);
				removedKeys.clear();
			}

			hashes.clear();
			beta.clear();

			// Parts already stored are dropped from delta, so only new part keys are merged.
			for (String hash : (List<String>) attachmentStore.keysBackupable()) {
				if (delta.contains(hash))
					delta.remove(hash);
			}
			if (delta.size() > 0) {
				List<MediaEntry> allParts = new ArrayList<MediaEntry>();
				for (String hash : delta) {
					allParts.add(mmsPartMap.get(hash));
				}
				attachmentStore.mergeItems(allParts, delta);
				delta.clear();
			}

			if (removedKeys.size() > 0) {
				attachmentStore.removeFromBackup(removedKeys);
				removedKeys.clear();
			}
		} catch (Exception ex) {
			// 写入失败时忽略
		} catch (OutOfMemoryError ex) {
			// 写入失败时忽略
		}
		return size;
	}
}
