/*
 * Keeps the phone's contacts and contact groups in step with a cloud copy, using ContactsTable and
 * ContactsGroupTable as the record of what was scanned, checked, backed up or restored. A scan
 * reads the Android Contacts, RawContacts, Data and Groups tables into ContactRecord and
 * ArchiveHeader objects keyed by ContactsTable.buildDedupKey. Cloud lists are written into the
 * same tables through the static apply methods. prepareBackup or prepareRestore must run before
 * backupContacts or restoreContacts, because those take the pending list and set the field to
 * null. Backup either uploads batches through CloudTransferEngine or hands them to a
 * BackupBatchReporter; restore writes batched ContentProviderOperations and reports progress
 * through TaskListener.
 */
package com.drarivik.kbackup.backup;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.provider.ContactsContract.Groups;
import android.provider.ContactsContract.RawContacts;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;

import com.drarivik.common.kinfoc.Md5Utils;
import com.drarivik.common.utils.NumberUtils;
import com.drarivik.common.utils.PathUtils;
import com.drarivik.common.utils.RomUtils;
import com.drarivik.common.utils.Log.KLog;
import com.drarivik.common.utils.Log.KLog.KLogFeature;
import com.drarivik.kbackup.BmKInfoc.BackupCategoryReport;
import com.drarivik.kbackup.BmKInfoc.BackupResultReport;
import com.drarivik.kbackup.BmKInfoc.BmKInfoc_Calling_Actions;
import com.drarivik.kbackup.BmKInfoc.DeleteResultReport;
import com.drarivik.kbackup.BmKInfoc.FirstRestoreCategoryReport;
import com.drarivik.kbackup.BmKInfoc.RestoreCategoryReport;
import com.drarivik.kbackup.BmKInfoc.RestoreResultReport;
import com.drarivik.kbackup.aidl.ContactsEmailItem;
import com.drarivik.kbackup.aidl.ContactsItem;
import com.drarivik.kbackup.config.CloudParams;
import com.drarivik.kbackup.config.BackupSettings;
import com.drarivik.kbackup.database.ContactsGroupTable;
import com.drarivik.kbackup.database.ContactsTable;
import com.drarivik.kbackup.database.PhoneNumberDao;
import com.drarivik.kbackup.engine.EngineServiceLocator;
import com.drarivik.kbackup.engine.TaskListener;
import com.drarivik.kbackup.net.CloudTransferEngine;
import com.drarivik.kbackup.net.UserInfo;
import com.drarivik.kbackup.net.request.ItemList;
import com.drarivik.kbackup.net.request.LabeledCount;
import com.drarivik.kbackup.net.request.Property;
import com.drarivik.kbackup.net.request.PropertyBag;
import com.drarivik.kbackup.net.request.RequestInfo;
import com.drarivik.kbackup.utils.AesFileCrypto;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.CRC32;

/**
 * An instance holds stateful fields: pendingBackup, pendingRestore, singleInsertMode and paused.
 * Keep to one instance per run, and call its prepare and run methods in pairs.
 */
public final class ContactsSyncManager {
	/**
	 * Static and shared by every instance. scanLocalContacts fills it, keyed by the caller-ID
	 * min-match form of each phone number, with the contact's display name as the value. A later
	 * contact with the same min-match overwrites the earlier entry, and nothing in this class
	 * clears the map.
	 */
	public static Map<String, String> phoneNames = new HashMap<String, String>();
	/**
	 * Uses the same key as phoneNames. The value is the contact's photo path when the photo file
	 * exists, and an empty string otherwise. getPhonePhotoMap returns this live map, not a copy.
	 */
	public static Map<String, String> phonePhotos = new HashMap<String, String>();
	/** 联系人分组表. */
	protected ContactsGroupTable groupStore = null;
	/** 联系人信息表. */
	protected ContactsTable contactStore = null;
	/** 号码与联系人名字、头像的映射存储. */
	protected PhoneNumberDao phoneDao;
	/** 进度信息接口. */
	private TaskListener progressReporter = null;
	/** 云端传输引擎. */
	private CloudTransferEngine cloudEngine = null;
	/** 上下文. */
	Context context = null;
	/** 暂停标志. */
	private boolean paused = false;
	/** 单个插入模式标记. */
	private boolean singleInsertMode = false;
	/** 是否是特殊机型. */
	boolean specialDevice = false;
	/** 联系人头像存储器. */
	private ContactsRestorer photoStorage = new ContactsRestorer();
	/** 待备份的联系人. */
	private List<ContactRecord> pendingBackup = null;
	/** 待还原联系人记录. */
	private List<ContactRecord> pendingRestore = null;
	/** 头像下载任务列表. */
	List<PhotoTask> photoDownloads = null;
	/** 预设的备份数量和容量限制. */
	private long[] limits;

	/** 删除情况统计. */
	private DeleteResultReport deleteStats = DeleteResultReport.getInstance();
	/** 备份情况统计. */
	private BackupResultReport backupStats = BackupResultReport.getInstance();
	/** 云端扫描情况统计. */
	private RestoreResultReport scanStats = RestoreResultReport.getInstance();
	/** 云端联系人列表. */
	final List<Property<ContactRecord>> scannedCloudContacts = new ArrayList<Property<ContactRecord>>();
	/** 云端联系人分组列表. */
	final List<Property<ArchiveHeader>> scannedCloudGroups = new ArrayList<Property<ArchiveHeader>>();

	/**
	 * 保存云端扫描到的联系人信息.
	 * 
	 * @param manager
	 *            联系人处理管理器
	 * @param cloudContacts
	 *            云端联系人列表
	 */
	static void applyCloudContacts(ContactsSyncManager manager,
			List<Property<ContactRecord>> cloudContacts) {
		// Makes one pass over the cloud list and collects keys to merge, keys to drop, and
		// phone-to-name and phone-to-photo maps. All table writes happen after the loop. The
		// cloudContacts list passed in is emptied by this method.
		List<String> keys = new ArrayList<String>();
		List<String> deletedKeys = new ArrayList<String>();
		List<String> hashes = new ArrayList<String>();
		List<ContactRecord> records = new ArrayList<ContactRecord>();
		Map<String, String> phones = new HashMap<String, String>();
		Map<String, String> photos = new HashMap<String, String>();
		KLog.info(KLogFeature.scan, "获取到云端联系人个数:" + cloudContacts.size());
		for (Property<ContactRecord> property : cloudContacts) {
			String photoUrl = property.getName();
			// Entries with priority 1 contribute only their key, which is later passed to
			// contactStore.removeFromRestore. No other field of those entries is read.
			if (property.getPriority() == 1) {
				deletedKeys.add(property.getValue().getKey());
				continue;
			}
			ContactRecord contact = property.getValue();
			// Each kept contact is reset for the local tables: its photo path is cleared, its
			// error code becomes 1 and its state becomes 2. Its hash is built with contentOnly
			// true, so account and display name are left out, and this happens before the key is
			// rebuilt below.
			contact.setPhotoPath("");
			contact.setErrorCode(1);
			contact.setContactHash(buildContactHash(contact, true));
			contact.setState(2);
			hashes.add(contact.getContactHash());
			// The property name carries the photo URL. The local photo file is named after the key
			// as it arrived from the cloud, because the key is only replaced by the dedup key
			// further down.
			if (photoUrl != null) {
				String photoPath = ContactsRestorer.getPhotoDir(manager.context)
						+ "/" + contact.getKey();
				File photoFile = new File(photoPath);
				// When no file exists yet, a PhotoTask is queued with the contact's visibility as
				// its type. downloadPhotos uses that type to choose a plain download (type 0) or
				// one that needs the user's secure key.
				if (!photoFile.exists()) {
					PhotoTask task = new PhotoTask(manager,
							contact.getVisibility(), photoUrl, photoPath);
					manager.photoDownloads.add(task);
				}
				// A non-empty file already on disk makes the contact restorable with a photo.
				// Setting photoUrl to Long.MAX_VALUE as a string passes the parseLong > 0 test in
				// restoreAllPhotos. rawId carries the file size in bytes, which the backup code
				// sums as photo sizes.
				if (photoFile.exists() && photoFile.length() > 0L) {
					contact.setPhotoUrl(String.valueOf(Long.MAX_VALUE));
					contact.setRawId(photoFile.length());
					contact.setPhotoPath(photoPath);
				}
			}
			// The key is rebuilt from the contact's content, so the cloud copy and the local copy
			// of the same contact land under one key in contactStore. The keys list records this
			// new key, not the one the cloud sent.
			contact.setKey(ContactsTable.buildDedupKey(contact));
			records.add(contact);
			keys.add(contact.getKey());
			if (contact.getPhones() != null) {
				for (TripleRecord phone : contact.getPhones()) {
					if (!TextUtils.isEmpty(phone.getName())) {
						// Normalises the number to its caller-ID min-match form, so numbers
						// written with different prefixes or spacing share one map entry.
						String phoneNumber = PhoneNumberUtils
								.toCallerIDMinMatch(phone.getName());
						String display = contact.getDisplayName();
						// When the display name is empty, the raw number stands in as the name. If
						// two contacts share a number, the later one wins.
						phones.put(phoneNumber,
								TextUtils.isEmpty(display) ? phone.getName()
										: display);
						// A photo is only mapped when the path was set at the file check above, so
						// contacts whose photo is still queued for download get no entry.
						if (!TextUtils.isEmpty(contact.getPhotoPath())) {
							photos.put(phoneNumber, contact.getPhotoPath());
						}
					}
				}
			}
		}
		cloudContacts.clear();
		// Merges with the flag true; scanLocalContacts makes the same call with false.
		manager.phoneDao.mergeContacts(phones, photos, true);
		phones.clear();
		photos.clear();
		if (records.size() > 0) {
			// Special devices take the updateLocations path. All others merge the records with
			// their rebuilt keys.
			if (manager.specialDevice) {
				manager.contactStore.updateLocations(records);
			} else {
				manager.contactStore.mergeItems(records, keys);
			}
			records.clear();
		}
		// Removals run after the merge, so a key that appears both deleted and kept in one batch
		// ends up removed.
		if (deletedKeys.size() > 0) {
			manager.contactStore.removeFromRestore(deletedKeys);
			deletedKeys.clear();
		}
	}

	/**
	 * 保存云端扫描到的联系人分组信息.
	 * 
	 * @param manager
	 *            联系人处理管理器
	 * @param cloudGroups
	 *            云端分组列表
	 */
	static void applyCloudGroups(ContactsSyncManager manager,
			List<Property<ArchiveHeader>> cloudGroups) {
		// Works like applyCloudContacts but for groups. Priority 1 entries are removed from the
		// restore side, and every other group is merged with state 2 under the key it arrived
		// with. The cloudGroups list is cleared here.
		List<String> deletedKeys = new ArrayList<String>();
		List<ArchiveHeader> groups = new ArrayList<ArchiveHeader>();
		List<String> keys = new ArrayList<String>();
		for (Property<ArchiveHeader> property : cloudGroups) {
			if (property.getPriority() == 1) {
				deletedKeys.add(property.getValue().getKey());
				continue;
			}
			ArchiveHeader group = property.getValue();
			group.setState(2);
			groups.add(group);
			keys.add(group.getKey());
		}
		cloudGroups.clear();
		if (groups.size() > 0) {
			manager.groupStore.mergeItems(groups, keys);
			groups.clear();
		}
		if (deletedKeys.size() > 0) {
			manager.groupStore.removeFromRestore(deletedKeys);
			deletedKeys.clear();
		}
	}

	/**
	 * 初始化联系人处理管理器.
	 * 
	 * @param context
	 *            上下文
	 * @param engine
	 *            云端传输引擎
	 * @param reporter
	 *            进度信息接口
	 */
	public ContactsSyncManager(Context context, CloudTransferEngine engine,
			TaskListener reporter) {
		// specialDevice is computed once here. uploadBatch calls isSpecialDevice() again instead
		// of reading this field. Each manager gets its own table helpers bound to the given
		// context.
		this.context = context;
		this.cloudEngine = engine;
		this.progressReporter = reporter;
		contactStore = new ContactsTable(this.context);
		groupStore = new ContactsGroupTable(this.context);
		specialDevice = isSpecialDevice();
		phoneDao = new PhoneNumberDao(this.context);
	}

	/** 恢复处理. */
	public final void resume() {
		// Clears the flag read by the per-contact loops, so that a later backup or restore call
		// runs normally.
		this.paused = false;
	}

	/** 暂停处理. */
	public final void pause() {
		// Sets the flag that the backup, pack and restore loops check at the start of each
		// contact. A batch already being sent or applied is not interrupted; the loop stops at the
		// next contact, and leftover keys are neither sent nor counted.
		this.paused = true;
	}

	/**
	 * 获取本地扫描结果.
	 * 
	 * @param kind
	 *            备份类型
	 * @param excludeSpecial
	 *            是否排除特殊项目
	 * 
	 * @return 本地联系人信息
	 */
	public final Map<String, ContactsItem> getLocalContacts(int kind,
			boolean excludeSpecial) {
		// Reads straight from contactStore; it does not scan. Results reflect the last
		// scanContacts or apply call.
		return contactStore.getContactItems(kind, excludeSpecial);
	}

	/**
	 * 获取邮件联系人列表.
	 * 
	 * @return 邮件联系人列表
	 */
	public final Map<String, ContactsEmailItem> getLocalEmailContacts() {
		// Uses fixed arguments 1 and true for the email listing.
		return contactStore.getEmailItems(1, true);
	}

	/**
	 * 扫描联系人信息.
	 * 
	 * @param scanKind
	 *            扫描项目
	 * @param includeCloud
	 *            是否扫描云端联系人
	 * @param fastScan
	 *            扫描过程是否不做间歇休眠
	 * 
	 * @return 本地联系人个数或云端扫描错误码
	 */
	public final int scanContacts(int scanKind, boolean includeCloud,
			boolean fastScan) {
		// scanKind is a bit set: bit 1 scans local contacts and bit 8 scans the cloud, and the
		// cloud scan also needs includeCloud. With both bits set the cloud result overwrites the
		// local count. For example, scanKind 9 with includeCloud true returns the cloud error
		// code, not the number of local contacts.
		int errCode;

		// 扫描本地联系人
		if ((scanKind & 1) == 1) {
			KLog.debug(KLogFeature.scan, "扫描本地联系人开始");

			// At this point errCode holds the number of local contacts found, not an error code.
			errCode = scanLocalContacts(fastScan);
			Map<String, ArchiveHeader> groupMap = new HashMap<String, ArchiveHeader>();
			List<String> groupKeys = new ArrayList<String>();
			Cursor cursor = null;
			boolean noGroupCursor = false;
			try {
				cursor = context.getContentResolver().query(
						ContactsContract.Groups.CONTENT_URI, null, null, null,
						null);
				// A null cursor sets noGroupCursor, and the stored-group diff below is then
				// skipped, so stored groups are not dropped when the provider returns nothing.
				if (cursor == null) {
					noGroupCursor = true;
				} else {
					while (cursor.moveToNext()) {
						try {
							String groupName = cursor.getString(cursor
									.getColumnIndex("title"));
							String groupId = cursor.getString(cursor
									.getColumnIndex("_id"));
							// A null title becomes empty, so the title never turns into the text
							// null inside the key hash below.
							if (groupName == null) {
								groupName = "";
							}
							// ArchiveHeader fields hold group columns under other names. Path is
							// the title, hash is notes, owner is system_id, version is
							// group_visible, count is should_sync, time is account_name, mode is
							// account_type, size is sourceid, and mime, thumb, tag and note are
							// sync1 to sync4. getGroupMapping writes them back with the same
							// mapping.
							ArchiveHeader group = new ArchiveHeader();
							group.setGroupId(groupId);
							group.setPath(groupName);
							group.setHash(getStringColumn(cursor, "notes"));
							group.setOwner(getStringColumn(cursor, "system_id"));
							group.setVersion(getIntColumn(cursor,
									"group_visible"));
							group.setCount(getIntColumn(cursor, "should_sync"));
							group.setTime(getStringColumn(cursor,
									"account_name"));
							group.setMode(getStringColumn(cursor,
									"account_type"));
							group.setSize(getStringColumn(cursor, "sourceid"));
							group.setMime(getStringColumn(cursor, "sync1"));
							group.setThumb(getStringColumn(cursor, "sync2"));
							group.setTag(getStringColumn(cursor, "sync3"));
							group.setNote(getStringColumn(cursor, "sync4"));

							// The key is the MD5 of title, notes, visibility, account name and
							// account type. Two groups that match in all five share a key: the
							// later one replaces the map entry, but the key list holds the key
							// twice.
							group.setKey(Md5Utils.md5Hex(group.getPath()
									+ group.getHash() + group.getVersion()
									+ group.getTime() + group.getMode()));
							group.setState(1);
							groupMap.put(group.getKey(), group);
							groupKeys.add(group.getKey());
						} catch (Exception e) {
							String errMsg = e.getMessage();
							KLog.error(KLogFeature.scan, "获取联系人分组子项信息异常, 异常信息:"
									+ errMsg);
						}
					}
				}
			} catch (Exception e) {
				String errMsg = e.getMessage();
				KLog.error(KLogFeature.scan, "获取联系人分组信息异常, 异常信息:" + errMsg);
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
			// Diffs the provider against the table. Stored backupable keys missing from the scan
			// are removed, and keys that are found are dropped from groupKeys, leaving only the
			// new groups. For example, stored {A, B} and scanned {B, C} removes A and merges C.
			if (!noGroupCursor) {
				List<String> delGroupKeys = new ArrayList<String>();
				List<String> delList = groupStore.keysBackupable();
				for (String key : delList) {
					if (!groupKeys.contains(key)) {
						delGroupKeys.add(key);
					} else {
						groupKeys.remove(key);
					}
				}
				if (groupKeys.size() > 0) {
					List<ArchiveHeader> groups = new ArrayList<ArchiveHeader>();
					for (String key : groupKeys) {
						groups.add(groupMap.get(key));
					}
					// Only groups not yet stored are merged. groupMap and groupKeys are cleared
					// only on this branch.
					groupStore.mergeItems(groups, groupKeys);
					groupMap.clear();
					groupKeys.clear();
				}

				if (delGroupKeys.size() > 0) {
					groupStore.removeFromBackup(delGroupKeys);
					delGroupKeys.clear();
				}
				delList.clear();
			}
			KLog.debug(KLogFeature.scan, "扫描本地联系人完成");

		} else {
			errCode = 0;
		}

		// 获取云端联系人列表
		if (includeCloud && (scanKind & 8) == 8) {
			KLog.debug(KLogFeature.scan, "扫描云端联系人开始");

			// The saved token is passed as the page key, and the elapsed time and return code go
			// into the scan report whatever the outcome.
			String pageKey = cloudEngine.getToken();
			scanStats.setAccountName(cloudEngine.accountPrefs.getAccountName());
			scanStats.setRestoreType((byte) 2);
			long scanBegin = System.currentTimeMillis();
			PropertyBag<ContactRecord> bag = new PropertyBag<ContactRecord>();
			// The manager is handed to a ListBatchListener. Afterwards the PropertyBag is only
			// read for its marker.
			errCode = cloudEngine.queryContacts(pageKey, new ListBatchListener(
					this, (byte) 0), bag);
			scanStats.setBaseinfoTime((int) (System.currentTimeMillis() - scanBegin));
			scanStats.setBaseinfoRetcode(errCode);
			scanStats.report();
			if (errCode != 0) {
				KLog.error(KLogFeature.scan, "获取云端数据失败, 错误码:" + errCode);

			} else {
				// On success the same marker is stored twice, as the token stamp and as the SDK
				// update value.
				cloudEngine.setTokenStamp(bag.getMarker());
				cloudEngine.setSdkUpdate(bag.getMarker());
			}
			// The group query runs whenever an upgrade is flagged, even if the contact query
			// failed. Its result never changes the returned errCode.
			if (cloudEngine.isDataUpgradeNeeded()) {
				String token = cloudEngine.getPatchVersion();
				PropertyBag<ArchiveHeader> groups = new PropertyBag<ArchiveHeader>();
				if (0 == cloudEngine.queryContactGroups(token, new UploadBatchListener(
						this, (byte) 0), groups)) {
					cloudEngine.setLatestVersion(groups.getMarker());
					cloudEngine.setUpgradeStamp(groups.getMarker());
				}
			}
			KLog.debug(KLogFeature.scan, "扫描云端联系人完成");
		}
		// Runs after either branch, so the stored count is refreshed even when scanKind selected
		// nothing.
		BackupSettings.getInstance(context).setLocalContactsCount(
				contactStore.keysRemote());
		return errCode;
	}

	/**
	 * 设置联系人备份数量/容量限制.
	 * @param limits 备份数量容量限制
	 */
	public final void setLimits(long[] limits) {
		// Index 0 is the contact count and index 1 the size, matching getBackupLimits. The array
		// stays set for later backups on this instance; while it is null, backupContacts computes
		// fresh limits.
		this.limits = limits;
	}

	/**
	 * 备份联系人信息.
	 * 
	 * @param backupKind
	 *            备份类型
	 * @param reporter
	 *            打包备份提交接口
	 * @return 错误码
	 */
	public final int backupContacts(int backupKind, BackupBatchReporter reporter) {
		// Takes the list from prepareBackup and nulls the field, so prepareBackup must run again
		// before each backup call.
		List<ContactRecord> contactsToBackup = pendingBackup;
		pendingBackup = null;
		int retCode = 0;
		int currentCount = contactsToBackup.size();
		KLog.info(KLogFeature.backup, "本次需要备份的联系人个数:" + currentCount + ",备份类型:"
				+ backupKind);
		// An empty list returns 0 before any progress callback or limit lookup.
		if (0 == currentCount) {
			return retCode;
		}
		long[] dataLimits = this.limits;
		if (this.limits == null) {
			dataLimits = getBackupLimits();
		}
		// The CloudParams pack-mode flag chooses between handing batches to the reporter and
		// uploading them directly.
		if (CloudParams.getInstance().isPackModeEnabled()) {
			retCode = packageContacts(reporter, contactsToBackup, dataLimits);
		} else {
			retCode = uploadContacts(contactsToBackup, dataLimits);
		}
		return retCode;
	}

	/**
	 * 获取云端分组ID信息.
	 * 
	 * @return 云端分组ID信息
	 */
	private Map<String, String> getCloudGroupIds() {
		// Inverts placeholders(3): each group's local id maps to the group's table key.
		// uploadBatch uses this map to give each contact the key of its already uploaded group.
		Map<String, String> ids = new HashMap<String, String>();
		Map<String, ArchiveHeader> groups = groupStore.placeholders(3);
		for (String key : groups.keySet()) {
			ids.put(groups.get(key).getGroupId(), key);
		}
		return ids;
	}

	/**
	 * 上传联系人基本信息.
	 * 
	 * @param itemMap
	 *            待备份联系人
	 * @param dataLimits
	 *            备份流量和数量
	 * @return 错误码
	 */
	private int uploadContacts(List<ContactRecord> itemMap, long[] dataLimits) {
		// The expected count from the limits, not the list size. It seeds the progress start and
		// the failed count on an early stop.
		int maxCount = (int) dataLimits[0];// 要处理的联系人个数
		BackupCategoryReport report = BackupCategoryReport.getDefaultInstance();

		List<String> doneItems = new ArrayList<String>();
		List<String> batchKeys = new ArrayList<String>();
		List<String> uploadedKeys = new ArrayList<String>();
		List<String> completedKeys = new ArrayList<String>();
		progressReporter.onBatchComplete(1, maxCount);
		try {
			// Groups are submitted before any contact. A confirmed group is marked with location
			// 3, so getCloudGroupIds, called just after, can map contacts to it; reversing the
			// order would leave new groups unmapped.
			Map<String, ArchiveHeader> groups = groupStore.placeholders(1);
			if (groups.size() != 0 && !paused) {
				ItemList saved = new ItemList();
				int groupCode = cloudEngine.submitContactGroups(groups, saved);
				List<String> savedIds = saved.getItems();
				if (0 == groupCode && savedIds.size() > 0) {
					// Groups are only marked when the call returned 0 and the server confirmed at
					// least one id.
					groupStore.updateLocationByKeys(savedIds, 3, false);
				}
			}
		} catch (Exception e) {
			String errMsg = e.getMessage();
			KLog.error(KLogFeature.backup, "备份联系人分组信息异常, 异常信息:" + errMsg);
		}
		Map<String, String> groupQueue = getCloudGroupIds();
		// The table's fixed per-contact size. Every count is multiplied by it to report bytes, for
		// example 200 contacts times step.
		long step = contactStore.getTables();
		Map<String, ContactRecord> indexMap = new HashMap<String, ContactRecord>();
		int failedCount = 0;
		int backedUpCount = 0;
		// 最近一次失败批次的错误码
		int lastErrCode = 0;
		// 最近一次批次的返回值
		int lastCode = 0;
		long processedSize = 0;
		long skippedSize = 0;
		// Keys build up in indexMap and uploadedKeys; a batch is sent whenever 200 contacts have
		// gathered.
		for (ContactRecord contact : itemMap) {
			if (paused) {
				break;
			}
			indexMap.put(contact.getKey(), contact);
			uploadedKeys.add(contact.getKey());

			// Starts from the previous result, so an iteration that sends nothing carries the last
			// code into the stop check below.
			int batchCode = lastCode;
			// uploadBatch moves each confirmed key from uploadedKeys into batchKeys and
			// completedKeys. After the call uploadedKeys holds only the keys the server did not
			// confirm, which is why its size is reported as the network failure count.
			if (indexMap.size() >= 200) {
				completedKeys.clear();
				try {
					batchCode = uploadBatch(indexMap, completedKeys, uploadedKeys,
							batchKeys, groupQueue);
					report.setNetworkCode(batchCode);
					if (batchCode == 0) {
						report.setSuccessCount((long) batchKeys.size());
					} else {
						lastErrCode = batchCode;
						report.setNetworkCount(uploadedKeys.size());
					}
				} catch (Exception e) {
					String errMsg = e.getMessage();
					KLog.error(KLogFeature.backup,
							"备份联系人信息异常, 异常信息:" + e.getMessage());
					// An exception is reported with this engine code and the count of every key
					// still pending. The batch is then handled as if nothing had been confirmed.
					report.setEngineCode(10086);
					report.setEngineCount((long) uploadedKeys.size());
					report.setEngineString(errMsg);
				}
				report.setTotalCount((long) indexMap.size());
				report.setCategory(1);
				report.reportBackupCategory();
				// rawId carries each contact's photo file size, so these sums are photo bytes.
				// batchedSize counts confirmed photos and uploadSize counts unconfirmed ones.
				int batchedSize = 0;
				for (String key : completedKeys) {
					if (indexMap.containsKey(key)) {
						batchedSize += indexMap.get(key).getRawId();
					}
				}
				processedSize += batchedSize;
				int uploadSize = 0;
				for (String key : uploadedKeys) {
					if (indexMap.containsKey(key)) {
						uploadSize += indexMap.get(key).getRawId();
					}
				}

				int confirmedCount = batchKeys.size();
				int uploadedCount = uploadedKeys.size();
				progressReporter.onBatchDetail(1,
						confirmedCount, uploadedCount, confirmedCount * step,
						uploadedCount * step, batchKeys, uploadedKeys);
				// Confirmed keys are kept for the final table count, unconfirmed ones add to
				// failedCount, and all per-batch lists are cleared before the next 200.
				doneItems.addAll(batchKeys);
				backedUpCount += batchKeys.size();
				failedCount += uploadedKeys.size();
				indexMap.clear();
				batchKeys.clear();
				uploadedKeys.clear();
				skippedSize += uploadSize;
			}
			// Either of these two codes ends the whole backup. Everything not yet confirmed counts
			// as failed; for example, maxCount 1000 with 400 confirmed sets failedCount to 600.
			if (batchCode == -16006 || batchCode == -16005) {
				failedCount = maxCount - backedUpCount;
				lastCode = batchCode;
				break;
			}
			lastCode = batchCode;
		}
		int errCode;
		// The last partial batch is sent only when not paused, when keys remain, and when no stop
		// code ended the loop. Keys left behind by a pause are neither sent nor counted.
		if (!paused && indexMap.size() > 0 && lastCode != -16006
				&& lastCode != -16005) {
			completedKeys.clear();
			try {
				errCode = uploadBatch(indexMap, completedKeys, uploadedKeys,
						batchKeys, groupQueue);
				report.setNetworkCode(errCode);
				if (errCode == 0) {
					report.setSuccessCount((long) batchKeys.size());
					// When the last batch succeeds, the method still returns the most recent
					// earlier batch error, so a failure in the middle is not hidden by a good
					// final batch.
					errCode = lastErrCode;
				} else {
					lastErrCode = errCode;
					report.setNetworkCount(uploadedKeys.size());
				}
			} catch (Exception e) {
				String errMsg = e.getMessage();
				KLog.error(KLogFeature.backup,
						"[last]备份联系人信息异常, 异常信息:" + errMsg);
				report.setEngineCode(10087);
				report.setEngineCount((long) uploadedKeys.size());
				report.setEngineString(errMsg);
				// After an exception the return value falls back to the last batch error, which
				// stays 0 if every earlier batch succeeded.
				errCode = lastErrCode;
			}
			report.setTotalCount((long) indexMap.size());
			report.setCategory(1);
			report.reportBackupCategory();
			int backupSize = 0;
			for (String key : completedKeys) {
				if (indexMap.containsKey(key)) {
					backupSize += indexMap.get(key).getRawId();
				}
			}
			processedSize += backupSize;
			int uploadSize = 0;
			for (String key : uploadedKeys) {
				if (indexMap.containsKey(key)) {
					uploadSize += indexMap.get(key).getRawId();
				}
			}

			int confirmedCount = batchKeys.size();
			int uploadedCount = uploadedKeys.size();
			progressReporter.onBatchDetail(1,
					batchKeys.size(), uploadedKeys.size(), confirmedCount
							* step, uploadedCount * step, batchKeys,
					uploadedKeys);
			doneItems.addAll(batchKeys);
			backedUpCount += batchKeys.size();
			failedCount += uploadedKeys.size();
			indexMap.clear();
			batchKeys.clear();
			uploadedKeys.clear();
			skippedSize += uploadSize;
		} else {
			// When no final batch is sent, the last batch error is returned. A run stopped by a
			// stop code returns that code, because it was recorded as the last error.
			errCode = lastErrCode;
		}
		// Adds the per-contact table size to the photo bytes gathered per batch, so the totals
		// combine record size and photo size.
		processedSize += backedUpCount * step;
		skippedSize += failedCount * step;
		int finalBackedUp = 0;
		// The success count comes from the table for the confirmed keys, not from the number of
		// keys the server returned.
		if (doneItems.size() > 0) {
			finalBackedUp = contactStore.countByKeys(doneItems);
		}
		// On overall success the expected count is replaced by the confirmed count, so the
		// reported failure count is 0. For example, 1000 expected and 998 found gives 998
		// succeeded and 0 failed.
		if (errCode == 0) {
			maxCount = finalBackedUp;
		}
		progressReporter.onBatchItem(1, finalBackedUp, maxCount
				- finalBackedUp, processedSize, skippedSize, errCode);
		KLog.info(KLogFeature.backup, "本次需要备份的联系人完成, 返回值:" + errCode + ",成功数:"
				+ finalBackedUp + "失败数:" + (maxCount - finalBackedUp));
		return errCode;
	}

	/**
	 * 上传联系人信息.
	 * 
	 * @param uploadItemMap
	 *            待上传联系人信息
	 * @param completedKeys
	 *            本批次上传成功的key
	 * @param pendingKeys
	 *            本批次待上传的key, 上传成功的会被移除
	 * @param doneKeys
	 *            已完成上传的key
	 * @param groupQueue
	 *            本地分组ID与云端分组ID的对应
	 * @return 错误码
	 */
	private int uploadBatch(Map<String, ContactRecord> uploadItemMap,
			List<String> completedKeys, List<String> pendingKeys,
			List<String> doneKeys, Map<String, String> groupQueue) {
		// Prepares photos, uploads them, submits the contact records, and marks the confirmed
		// ones. The three key lists passed in are changed in place for the caller.
		Map<String, Long> photoCrcs = new HashMap<String, Long>();
		List<String> uploadKeys = new ArrayList<String>();
		for (String key : uploadItemMap.keySet()) {
			// Contacts whose local group has a confirmed cloud entry get that group's key; the
			// others keep their group field unchanged.
			String groupId = groupQueue.get(uploadItemMap.get(key).getGroupId());
			if (groupId != null) {
				uploadItemMap.get(key).setGroups(groupId);
			}
			// Photo files are named after the contact key inside the photo directory, the same
			// naming used by scan and restore.
			String photoPath = ContactsRestorer.getPhotoDir(context) + "/" + key;
			File photoFile = new File(photoPath);
			// An existing non-empty file is used as it is. Otherwise the photo is fetched through
			// ContactsRestorer.savePhotoFile, unless photoUrl is null, empty or 0. The value 0 is
			// the marker this method sets after a failed photo upload.
			if (photoFile.exists() && photoFile.length() > 0) {
				photoCrcs.put(key, crc32Of(photoPath));
				continue;
			}
			String photoUrl = uploadItemMap.get(key).getPhotoUrl();
			if (photoUrl != null && !TextUtils.isEmpty(photoUrl)
					&& !photoUrl.equals("0")) {
				ContactsRestorer.savePhotoFile(context, photoPath, photoUrl,
						uploadItemMap.get(key).getLastUpdated());
				// photoFile is checked again after the save, because savePhotoFile writes to the
				// same path.
				if (photoFile.exists() && photoFile.length() > 0) {
					photoCrcs.put(key, crc32Of(photoPath));
				}
			}
		}
		backupStats.setAccountName(cloudEngine.accountPrefs.getAccountName());
		backupStats.setBackupType((byte) 2);
		long beginTime = System.currentTimeMillis();
		if (photoCrcs.size() > 0) {
			RequestInfo result = new RequestInfo();
			// Sends each key with its photo CRC32. On success the result headers map keys to
			// upload targets, and result.getUrl() is passed to AesFileCrypto.encryptFile.
			int urlCode = cloudEngine.submitLongMap(photoCrcs, result);
			long afterGetUrlTime = System.currentTimeMillis();
			backupStats.setGeturlTime((int) (afterGetUrlTime - beginTime));
			backupStats.setGeturlRetcode(urlCode);
			if (urlCode == 0 && result.getHeaders() != null) {
				Map<String, String> headers = result.getHeaders();
				long completeTime = 0L;
				long fileSize = 0L;
				for (String key : photoCrcs.keySet()) {
					// A key the server gave no target for gets photoUrl 0, and its contact is
					// still submitted below without a photo.
					if (!headers.containsKey(key)) {
						KLog.error(KLogFeature.backup, "上传联系人头像失败, 没有获取到上传url");
						uploadItemMap.get(key).setPhotoUrl("0");
						continue;
					}

					String filePath = ContactsRestorer.getPhotoDir(context) + "/" + key;
					// ret starts at -1, so a failed encryption counts as a failed upload and marks
					// the photo the same way.
					int ret = -1;
					if (AesFileCrypto.encryptFile(result.getUrl(), filePath)) {
						long startTime = System.currentTimeMillis();
						ret = cloudEngine.uploadFileSimple(
								result.getHeaders().get(key), filePath
										+ ".encrypt");
						// The size counted is the plain photo file, not the .encrypt file that was
						// uploaded.
						fileSize += new File(filePath).length();
						completeTime += (System.currentTimeMillis() - startTime);
					}
					if (ret != 0) {
						uploadItemMap.get(key).setPhotoUrl("0");
						KLog.error(KLogFeature.backup, "上传联系人头像失败, 错误码:"
								+ ret);
						continue;
					}
					// The encrypted copy is deleted only after a successful upload; on failure the
					// loop continues before this line.
					new File(filePath + ".encrypt").delete();
				}
				backupStats.setAttachSize(fileSize);
				backupStats.setU2s3Time((int) completeTime);
			}
		}
		ItemList saved = new ItemList();
		backupStats.setBaseinfoSize(uploadItemMap.size());
		beginTime = System.currentTimeMillis();
		// All contacts in the batch are submitted, whatever happened to their photos.
		int errCode = cloudEngine.submitContacts(uploadItemMap, saved);
		backupStats.setBaseinfoTime((int) (System.currentTimeMillis() - beginTime));
		backupStats.setBaseinfoRetcode(errCode);
		backupStats.report();
		if (errCode == 0) {
			// Each confirmed key is added to completedKeys and doneKeys and removed from
			// pendingKeys, so pendingKeys ends up holding only unconfirmed keys.
			for (String key : saved.getItems()) {
				completedKeys.add(key);
				uploadKeys.add(uploadItemMap.get(key).getContactHash());
				doneKeys.add(key);
				pendingKeys.remove(key);
			}
			// Special devices mark confirmed rows by content hash with the flag true; other
			// devices mark them by key with false. Both set location 3, which getSyncedCount
			// counts.
			if (isSpecialDevice()) {
				contactStore.updateLocationByKeys(uploadKeys, 3, true);
			} else {
				contactStore.updateLocationByKeys(completedKeys, 3, false);
			}
		} else {
			KLog.error(KLogFeature.backup,
					"上传联系人基本信息失败, 错误码:" + errCode + "失败数量:"
							+ uploadItemMap.size());
		}
		uploadKeys.clear();
		return errCode;
	}

	/**
	 * 打包联系人数据.
	 * 
	 * @param reporter
	 *            打包备份提交接口
	 * @param itemMap
	 *            待备份联系人列表
	 * @param dataLimits
	 *            备份流量和数量
	 * @return 错误码
	 */
	private int packageContacts(BackupBatchReporter reporter,
			List<ContactRecord> itemMap, long[] dataLimits) {
		// Both sinks are registered before anything is added: kind 1 for contacts and kind 17 for
		// groups, each with the same limits.
		reporter.registerContactSink(1, contactStore, dataLimits);
		reporter.registerGroupSink(17, groupStore, dataLimits);
		BackupCategoryReport report = BackupCategoryReport.getInstance(1);
		int maxCount = (int) dataLimits[0];// 要处理的联系人个数
		progressReporter.onBatchComplete(1, maxCount);
		try {
			Map<String, ArchiveHeader> groups = groupStore.placeholders(1);
			if (groups.size() != 0 && !paused) {
				List<String> keys = new ArrayList<String>();
				long totalSize = 0;
				// Groups are counted as group count times the per-contact table size. Their byte
				// size is the sum of each header's encoded length.
				long totalCount = groups.size() * contactStore.getTables();
				for (String key : groups.keySet()) {
					keys.add(key);
					totalSize += groups.get(key).getEncodedLength();
				}
				reporter.addItems(groups, 17, totalSize,
						totalCount, keys);
			}
		} catch (Exception e) {
			String errMsg = e.getMessage();
			KLog.error(KLogFeature.backup, "打包备份联系人分组信息异常, 异常信息:" + errMsg);
		}
		// A batch is flushed only at a contact whose display name is null or differs from the
		// previous contact's, once 200 or more are gathered. A long run of equal names therefore
		// makes one batch larger than 200.
		String lastDisplayName = "";
		Map<String, ContactRecord> indexMap = new HashMap<String, ContactRecord>();
		int errCode = 0;
		for (ContactRecord contact : itemMap) {
			if (paused) {
				break;
			}
			indexMap.put(contact.getKey(), contact);
			String displayName = contact.getDisplayName();
			// 同名联系人放在同一批次提交
			if (displayName == null || !lastDisplayName.equals(displayName)) {
				// A null name keeps the previous name as the run marker, so a null does not start
				// a new run, though it always allows a flush.
				if (displayName == null) {
					displayName = lastDisplayName;
				}
				if (indexMap.size() >= 200) {
					try {
						// Each flush overwrites errCode. After an exception, errCode keeps its old
						// value and the batch is still cleared, so those contacts are not packed
						// in this call.
						errCode = packBatch(indexMap, reporter);
					} catch (Exception e) {
						String errorMsg = e.getMessage();
						KLog.error(KLogFeature.backup,
								"打包备份联系人信息异常, 异常信息:" + e.getMessage());
						report.setEngineCode(10087);
						report.setEngineCount((long) indexMap.size());
						report.setEngineString(errorMsg);
					}
					indexMap.clear();
				}
				lastDisplayName = displayName;
			}
		}
		// The remainder is packed only if the last flushed batch returned 0. A failing middle
		// batch that was followed by a good one does not block it.
		if (!paused && indexMap.size() > 0 && errCode == 0) {
			try {
				errCode = packBatch(indexMap, reporter);
			} catch (Exception e) {
				String errMsg = e.getMessage();
				KLog.error(KLogFeature.backup, "[last]打包备份联系人信息错误:" + errMsg);
				report.setEngineCode(10088);
				report.setEngineCount((long) indexMap.size());
				report.setEngineString(errMsg);
			}
			indexMap.clear();
		}
		return errCode;
	}

	/**
	 * Reads the whole file into memory before computing the checksum. Callers check that the file
	 * exists and is not empty first, because readFileBytes returns null for a missing file.
	 */
	private static long crc32Of(String path) {
		CRC32 algo = new CRC32();
		byte[] buf = readFileBytes(path);
		algo.update(buf);
		return algo.getValue();
	}

	/**
	 * 打包备份联系人信息.
	 * 
	 * @param indexMap
	 *            本批次联系人信息
	 * @param reporter
	 *            打包备份提交接口
	 * @return 错误码
	 */
	private int packBatch(Map<String, ContactRecord> indexMap,
			BackupBatchReporter reporter) {
		// Same photo preparation and upload steps as uploadBatch. The records are not submitted
		// here; the batch goes to reporter.commit.
		Map<String, Long> uploadKeyMap = new HashMap<String, Long>();
		for (String key : indexMap.keySet()) {
			String photoPath = ContactsRestorer.getPhotoDir(context) + "/" + key;
			File photoFile = new File(photoPath);
			if (photoFile.exists() && photoFile.length() > 0) {
				uploadKeyMap.put(key, crc32Of(photoPath));
				continue;
			}
			String photoUrl = indexMap.get(key).getPhotoUrl();
			if (photoUrl != null && !TextUtils.isEmpty(photoUrl)
					&& !photoUrl.equals("0")) {
				ContactsRestorer.savePhotoFile(context, photoPath, photoUrl,
						indexMap.get(key).getLastUpdated());
				if (photoFile.exists() && photoFile.length() > 0) {
					uploadKeyMap.put(key, crc32Of(photoPath));
				}
			}
		}
		long photoSize = 0L;
		backupStats.setAccountName(cloudEngine.accountPrefs.getAccountName());
		backupStats.setBackupType((byte) 2);
		long beginTime = System.currentTimeMillis();
		if (uploadKeyMap.size() > 0) {
			RequestInfo result = new RequestInfo();
			int urlCode = cloudEngine.submitLongMap(uploadKeyMap, result);
			long afterGetUrlTime = System.currentTimeMillis();
			backupStats.setGeturlTime((int) (afterGetUrlTime - beginTime));
			backupStats.setGeturlRetcode(urlCode);
			if (urlCode == 0 && result.getHeaders() != null) {
				Map<String, String> headers = result.getHeaders();
				long completeTime = 0L;
				long fileSize = 0L;
				for (String key : uploadKeyMap.keySet()) {
					if (!headers.containsKey(key)) {
						indexMap.get(key).setPhotoUrl("0");
						KLog.error(KLogFeature.backup, "上传联系人头像失败, 没有获取到上传url");
						continue;
					}
					String filePath = ContactsRestorer.getPhotoDir(context) + "/" + key;
					int ret = -1;
					if (AesFileCrypto.encryptFile(result.getUrl(), filePath)) {
						long startTime = System.currentTimeMillis();
						ret = cloudEngine.uploadFileSimple(
								result.getHeaders().get(key), filePath
										+ ".encrypt");
						fileSize += new File(filePath).length();
						completeTime += (System.currentTimeMillis() - startTime);
					}
					if (ret != 0) {
						indexMap.get(key).setPhotoUrl("0");
						KLog.error(KLogFeature.backup, "上传联系人头像失败, 错误码:"
								+ ret);
						continue;
					}
					new File(filePath + ".encrypt").delete();
				}
				// photoSize is only set when the URL request succeeded. It then counts the plain
				// bytes of every photo whose upload was attempted.
				photoSize = fileSize;
				backupStats.setAttachSize(fileSize);
				backupStats.setU2s3Time((int) completeTime);
			}
		}
		// totalSize sums rawId, which is each contact's photo file size in bytes.
		List<String> uploadKeys = new ArrayList<String>();
		long totalSize = 0;
		for (String key : indexMap.keySet()) {
			uploadKeys.add(key);
			totalSize += indexMap.get(key).getRawId();
		}
		// Commits as kind 1. The last size argument is the number of keys found in the table times
		// the per-contact size, plus the uploaded photo bytes. The reporter's return value becomes
		// the result.
		int errCode = reporter.commit(indexMap, 1,
				totalSize, contactStore.countByKeys(uploadKeys)
						* contactStore.getTables() + photoSize, uploadKeys);
		backupStats.report();
		return errCode;
	}

	/**
	 * 批量还原联系人.
	 * 
	 * @param needPhotos
	 *            是否立即还原头像
	 * @return 错误码
	 */
	public final int restoreContacts(boolean needPhotos) {
		// Takes the list from prepareRestore and nulls the field. getGroupMapping runs first and
		// creates missing groups, so even an empty restore can add groups to the provider.
		List<ContactRecord> currentItems = pendingRestore;
		pendingRestore = null;
		List<String> savedItems = new ArrayList<String>();
		List<String> processedUuids = new ArrayList<String>();
		Map<String, String> groupMap = getGroupMapping();
		KLog.info(KLogFeature.restore, "本次需要还原联系人的个数:" + currentItems.size() + "是否是单个插入模式:"
				+ singleInsertMode);
		int totalCount = currentItems.size();
		if (totalCount == 0) {
			return 0;
		}
		ContentResolver cr = context.getContentResolver();
		ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
		// simpleMap records, for each contact, the index of its RawContacts insert in ops.
		// backRefs collects contact key to new raw contact id from the batch results.
		ArrayList<TimestampedName> simpleMap = new ArrayList<TimestampedName>();
		Map<String, Long> backRefs = new HashMap<String, Long>();
		if (specialDevice) {
			KLog.info(KLogFeature.restore, "[contacts]是特殊机型");
		}

		// Progress and the final lost count use the number of checked restorable rows in the
		// table, not the size of currentItems.
		int localMaxCount = contactStore.countCheckedKind(2);
		FirstRestoreCategoryReport.readModel().setTotalCount(totalCount);
		progressReporter.onProgress(1, localMaxCount);
		// The estimate adds the restore count to the raw contacts already on the phone.
		FirstRestoreCategoryReport.readModel().setEstCount(
				countSystemContacts() + localMaxCount);
		List<String> processedKeys = new ArrayList<String>();
		List<String> importedUuids = new ArrayList<String>();
		long step = contactStore.getTables();
		int errCode = 0;
		for (ContactRecord contact : currentItems) {
			if (paused) {
				FirstRestoreCategoryReport.readModel().computeStopCount();
				break;
			}
			try {
				// The index this contact's RawContacts insert will take in ops. Every data row
				// below back-references it to get the new raw id.
				int rowIndex = ops.size();

				// Once set, singleInsertMode stays true for the rest of this call and for later
				// calls on this instance; nothing in this class resets it. Each contact then goes
				// through ContactsRestorer.insertRawContact alone. On success the key is reported
				// as finished; on failure processedKeys is cleared, so the key is reported as not
				// imported.
				if (singleInsertMode) {
					processedUuids.add(contact.getContactHash());
					processedKeys.add(contact.getKey());
					importedUuids.add(contact.getKey());
					// 之前已经批量导入失败，后续的都需要单个导入
					if (ContactsRestorer.insertRawContact(context, contact, groupMap,
							specialDevice)) {
						if (specialDevice) {
							contactStore.updateLocationByKeys(processedUuids,
									3, true);
						} else {
							contactStore
									.updateLocationByKeys(processedKeys, 3, false);
						}
						savedItems.addAll(processedKeys);
						importedUuids.clear();
					} else {
						processedKeys.clear();
						errCode = 4;
					}
					// 报告进度
					progressReporter.onItemDetail(1,
							processedKeys.size(), importedUuids.size(),
							processedKeys.size() * step, importedUuids.size()
									* step, processedKeys, importedUuids);
					ops.clear();
					processedKeys.clear();
					importedUuids.clear();
					processedUuids.clear();
					continue;
				}
				// The flush is triggered by operation count, not contact count, and the check runs
				// before the current contact's rows are added. For example, 275 pending rows plus
				// a contact with 10 rows makes a batch of 285, which is applied when the next
				// contact arrives.
				if (rowIndex >= 280) {
					try {
						recordRawIds(cr.applyBatch(
								ContactsContract.AUTHORITY, ops), simpleMap,
								backRefs);

						// After a successful apply, importedUuids is cleared. From here
						// processedKeys means done and importedUuids means not imported.
						RestoreCategoryReport model = FirstRestoreCategoryReport.readModel();
						model.addSuccessCount(importedUuids.size());
						importedUuids.clear();
						if (specialDevice) {
							contactStore.updateLocationByKeys(processedUuids,
									3, true);
						} else {
							contactStore.updateLocationByKeys(processedKeys, 3,
									false);
						}

					} catch (Exception e) {
						singleInsertMode = true;
						String info = KLog.stackTraceToString(e);
						int fullLength = info.length();
						String[] items = new String[0];
						try {
							// The report keeps the first six lines of the stack trace joined with
							// semicolons, and the engine code holds the trace's full length.
							items = info.split("\n");
							info = "";
						} catch (Exception ignored) {
						}
						for (int i = 0; i < items.length; i++) {
							info += (items[i] + ";");
							if (i >= 5) {
								break;
							}
						}
						FirstRestoreCategoryReport.readModel().setEngineMsg(info);
						FirstRestoreCategoryReport.readModel().setEngineCode(
								fullLength);

						KLog.error(KLogFeature.restore, "还原时插入联系人信息异常, 异常信息:"
								+ info);
						FirstRestoreCategoryReport.readModel().addEngineCount(
								processedKeys.size());

						processedKeys.clear();
						errCode = 4;
					}
					savedItems.addAll(processedKeys);
					int finishedCount = processedKeys.size();
					int importedCount = importedUuids.size();
					progressReporter.onItemDetail(1, finishedCount,
							importedCount, finishedCount * step, importedCount
									* step, processedKeys, importedUuids);
					ops.clear();
					simpleMap.clear();
					processedKeys.clear();
					importedUuids.clear();
					processedUuids.clear();
					// ops was just cleared, so this contact's raw insert becomes index 0 of the
					// new batch.
					rowIndex = 0;
				}
				processedUuids.add(contact.getContactHash());
				processedKeys.add(contact.getKey());
				importedUuids.add(contact.getKey());

				// The timestamp field holds the operation index that recordRawIds later reads from
				// the results array.
				TimestampedName si = new TimestampedName();
				si.setTimestamp(rowIndex);
				si.setName(contact.getKey());
				simpleMap.add(si);
				Uri rawUri = RawContacts.CONTENT_URI;
				// Special devices insert the raw contact with no account (a null name and no
				// type); other devices restore the saved account name and type. Both copy the
				// starred flag, aggregation mode, source id and sync1 to sync4.
				ops.add(specialDevice ? ContentProviderOperation
						.newInsert(rawUri)
						.withValue(RawContacts.STARRED,
								contact.getStarred())
						.withValue(RawContacts.ACCOUNT_NAME,
								null)
						.withValue(
								RawContacts.AGGREGATION_MODE,
								contact.getAggregationMode())
						.withValue(RawContacts.SOURCE_ID,
								contact.getSourceId())
						.withValue(RawContacts.SYNC1,
								contact.getSync1())
						.withValue(RawContacts.SYNC2,
								contact.getSync2())
						.withValue(RawContacts.SYNC3,
								contact.getSync3())
						.withValue(RawContacts.SYNC4,
								contact.getSync4())
						.withYieldAllowed(true).build() : ContentProviderOperation
						.newInsert(rawUri)
						.withValue(RawContacts.STARRED,
								contact.getStarred())
						.withValue(RawContacts.ACCOUNT_NAME,
								contact.getAccountName())
						.withValue(RawContacts.ACCOUNT_TYPE,
								contact.getAccountType())
						.withValue(
								RawContacts.AGGREGATION_MODE,
								contact.getAggregationMode())
						.withValue(RawContacts.SOURCE_ID,
								contact.getSourceId())
						.withValue(RawContacts.SYNC1,
								contact.getSync1())
						.withValue(RawContacts.SYNC2,
								contact.getSync2())
						.withValue(RawContacts.SYNC3,
								contact.getSync3())
						.withValue(RawContacts.SYNC4,
								contact.getSync4()).withYieldAllowed(true)
						.build());

				// 该联系人的各数据行都引用上面插入的RawContact
				Uri dataUri = ContactsContract.Data.CONTENT_URI
						.buildUpon()
						.appendQueryParameter(
								ContactsContract.CALLER_IS_SYNCADAPTER, "true")
						.build();

				// The structured name row mirrors readDataRow: data1 holds the display name, data2
				// the given name, data3 the family name and data4 to data6 the phonetic parts.
				if (contact.getDisplayName().length() > 0) {
					ops.add(ContentProviderOperation
							.newInsert(dataUri)
							.withValueBackReference(
									ContactsContract.Data.RAW_CONTACT_ID,
									rowIndex)
							.withValue(
									ContactsContract.Data.MIMETYPE,
									ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
							.withValue("data1", contact.getDisplayName())
							.withValue("data3", contact.getFamilyName())
							.withValue("data2", contact.getGivenName())
							.withValue("data5", contact.getPhoneticMiddle())
							.withValue("data4", contact.getPhoneticGiven())
							.withValue("data6", contact.getPhoneticFamily())
							.withYieldAllowed(true).build());
				}
				// A membership row is written only when the contact's group id maps to a local
				// group. data1 then holds the local group row id that getGroupMapping found or
				// created.
				if (contact.getGroupId().length() > 0
						&& groupMap.containsKey(contact.getGroupId())) {
					ops.add(ContentProviderOperation
							.newInsert(dataUri)
							.withValueBackReference(
									ContactsContract.Data.RAW_CONTACT_ID,
									rowIndex)
							.withValue(
									ContactsContract.Data.MIMETYPE,
									ContactsContract.CommonDataKinds.GroupMembership.CONTENT_ITEM_TYPE)
							.withValue("data1",
									groupMap.get(contact.getGroupId()))
							.withYieldAllowed(true).build());
				}

				if (contact.getEmails().size() > 0) {
					for (int i = 0; i < contact.getEmails().size(); i++) {
						// Entries from getEmails() are TenFieldRecord values and are written as
						// Email rows: name to data1, type to data2 and label to data3.
						TenFieldRecord email = contact.getEmails().get(i);
						String emailLabel = email.getHash();
						// Example: a label made only of backslashes becomes empty and the type is
						// left as stored. A label such as Work with an empty type gets type 0,
						// which is TYPE_CUSTOM in ContactsContract.
						if (emailLabel.replace("\\", "").length() == 0) {
							emailLabel = "";
						}
						String emailType = email.getPath();
						if (!TextUtils.isEmpty(emailLabel)
								&& TextUtils.isEmpty(emailType)) {
							emailType = String.valueOf(0);
						}

						ops.add(ContentProviderOperation
								.newInsert(dataUri)
								.withValueBackReference(
										ContactsContract.Data.RAW_CONTACT_ID,
										rowIndex)
								.withValue(
										ContactsContract.Data.MIMETYPE,
										ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE)
								.withValue("data1", email.getName())
								.withValue("data2", emailType)
								.withValue("data3", emailLabel)
								.withYieldAllowed(true).build());
					}
				}
				if (contact.getAddresses().size() > 0) {
					for (int i = 0; i < contact.getAddresses().size(); i++) {
						// Entries from getAddresses() are TenFieldRecord values and are written as
						// StructuredPostal rows. The same rules apply: backslash-only values count
						// as empty, and a missing type becomes 0.
						TenFieldRecord address = contact.getAddresses().get(i);

						// At scan time readDataRow stored data3 with setState and data2 with
						// setIcon. Here they are read back through getState and getIconValue.
						String address_data = address.getState();
						if (address_data.replace("\\", "").length() == 0) {
							address_data = "";
						}
						String address_type = address.getIconValue();
						if (!TextUtils.isEmpty(address_data)
								&& TextUtils.isEmpty(address_type)) {
							address_type = String.valueOf(0);
						}

						ops.add(ContentProviderOperation
								.newInsert(dataUri)
								.withValueBackReference(
										ContactsContract.Data.RAW_CONTACT_ID,
										rowIndex)
								.withValue(
										ContactsContract.Data.MIMETYPE,
										ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE)
								.withValue("data1", address.getName())
								.withValue("data4", address.getPath())
								.withValue("data5", address.getHash())
								.withValue("data6", address.getSize())
								.withValue("data7", address.getTime())
								.withValue("data8", address.getType())
								.withValue("data9", address.getFlag())
								.withValue("data10", address.getExtra())
								.withValue("data2", address_type)
								.withValue("data3", address_data)
								.withYieldAllowed(true).build());
					}
				}
				// Nickname, organization, website and note each produce one row, and only when the
				// value is not empty.
				if (contact.getNickname().length() > 0) {
					ops.add(ContentProviderOperation
							.newInsert(dataUri)
							.withValueBackReference(
									ContactsContract.Data.RAW_CONTACT_ID,
									rowIndex)
							.withValue(
									ContactsContract.Data.MIMETYPE,
									ContactsContract.CommonDataKinds.Nickname.CONTENT_ITEM_TYPE)
							.withValue("data1", contact.getNickname())
							.withYieldAllowed(true).build());
				}

				if (contact.getOrganization().length() > 0) {
					ops.add(ContentProviderOperation
							.newInsert(dataUri)
							.withValueBackReference(
									ContactsContract.Data.RAW_CONTACT_ID,
									rowIndex)
							.withValue(
									ContactsContract.Data.MIMETYPE,
									ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE)
							.withValue("data1", contact.getOrganization())
							.withValue("data4", contact.getDepartment())
							.withYieldAllowed(true).build());
				}
				if (contact.getWebsite().length() > 0) {
					ops.add(ContentProviderOperation
							.newInsert(dataUri)
							.withValueBackReference(
									ContactsContract.Data.RAW_CONTACT_ID,
									rowIndex)
							.withValue(
									ContactsContract.Data.MIMETYPE,
									ContactsContract.CommonDataKinds.Website.CONTENT_ITEM_TYPE)
							.withValue("data1", contact.getWebsite())
							.withYieldAllowed(true).build());
				}
				if (contact.getIms().size() > 0) {
					for (int i = 0; i < contact.getIms().size(); i++) {
						// Entries from getIms() are TenFieldRecord values and are written
						// as Im rows. When a custom protocol name (data6) is set but the protocol
						// (data5) is empty, the protocol becomes -1, which is PROTOCOL_CUSTOM.
						TenFieldRecord im = contact.getIms().get(i);
						String im_data = im.getSize();
						String im_type = im.getHash();
						if (!TextUtils.isEmpty(im_type)
								&& TextUtils.isEmpty(im_data)) {
							im_data = String.valueOf(-1);
						}
						ops.add(ContentProviderOperation
								.newInsert(dataUri)
								.withValueBackReference(
										ContactsContract.Data.RAW_CONTACT_ID,
										rowIndex)
								.withValue(
										ContactsContract.Data.MIMETYPE,
										ContactsContract.CommonDataKinds.Im.CONTENT_ITEM_TYPE)
								.withValue("data1", im.getName())
								.withValue("data2", im.getPath())
								.withValue("data5", im_data)
								.withValue("data6", im_type)
								.withYieldAllowed(true).build());
					}
				}
				// A photo row is written only when the contact has a photo path and
				// ContactsRestorer.supportsContactPhoto() is false. data15 then receives the whole
				// file. Otherwise photos are written later through display_photo by
				// restoreAllPhotos.
				if (contact.getPhotoPath() != null
						&& contact.getPhotoPath().length() > 0
						&& !ContactsRestorer.supportsContactPhoto()) {
					ops.add(ContentProviderOperation
							.newInsert(dataUri)
							.withValueBackReference(
									ContactsContract.Data.RAW_CONTACT_ID,
									rowIndex)
							.withValue(
									ContactsContract.Data.MIMETYPE,
									ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE)
							.withValue("data15",
									readFileBytesNio(contact.getPhotoPath()))
							.withYieldAllowed(true).build());
				}
				if (contact.getNote().length() > 0) {
					ops.add(ContentProviderOperation
							.newInsert(dataUri)
							.withValueBackReference(
									ContactsContract.Data.RAW_CONTACT_ID,
									rowIndex)
							.withValue(
									ContactsContract.Data.MIMETYPE,
									ContactsContract.CommonDataKinds.Note.CONTENT_ITEM_TYPE)
							.withValue("data1", contact.getNote())
							.withYieldAllowed(true).build());
				}
				// Phone rows follow the same label and type rules as email rows, using the number
				// that readDataRow stripped of spaces and commas.
				if (contact.getPhones().size() > 0) {
					for (int i = 0; i < contact.getPhones().size(); i++) {
						TripleRecord phone = contact.getPhones().get(i);

						String phone_data = phone.getHash();
						if (phone_data.replace("\\", "").length() == 0) {
							phone_data = "";
						}
						String phone_type = phone.getPath();
						if (!TextUtils.isEmpty(phone_data)
								&& TextUtils.isEmpty(phone_type)) {
							phone_type = String.valueOf(0);
						}

						ops.add(ContentProviderOperation
								.newInsert(dataUri)
								.withValueBackReference(
										ContactsContract.Data.RAW_CONTACT_ID,
										rowIndex)
								.withValue(
										ContactsContract.Data.MIMETYPE,
										ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
								.withValue("data1", phone.getName())
								.withValue("data2", phone_type)
								.withValue("data3", phone_data)
								.withYieldAllowed(true).build());
					}
				}
				if (contact.getEvents().size() > 0) {
					for (int i = 0; i < contact.getEvents().size(); i++) {
						PairRecord event = contact.getEvents().get(i);
						ops.add(ContentProviderOperation
								.newInsert(dataUri)
								.withValueBackReference(
										ContactsContract.Data.RAW_CONTACT_ID,
										rowIndex)
								.withValue(
										ContactsContract.Data.MIMETYPE,
										ContactsContract.CommonDataKinds.Event.CONTENT_ITEM_TYPE)
								.withValue("data1", event.getName())
								.withValue("data2", event.getPath())
								.withYieldAllowed(true).build());
					}
				}
			} catch (Exception e) {
				String errorMsg = e.getMessage();
				FirstRestoreCategoryReport.readModel()
						.setEngineException(e);
				KLog.error(KLogFeature.restore, "还原联系人拼接基本信息时异常, 异常信息:"
						+ errorMsg);
				errCode = 4;
			}
		}
		// Applies whatever is left after the loop, using the same success and failure handling as
		// a mid-loop flush.
		try {
			if (ops.size() > 0) {
				recordRawIds(cr.applyBatch(ContactsContract.AUTHORITY, ops),
						simpleMap, backRefs);
			}
			// The new raw contact id is stored in lastUpdated, which this class uses as the raw id
			// field. restoreAllPhotos then passes it to writePhotoStream.
			for (int i = 0; i < currentItems.size(); i++) {
				String rawKey = currentItems.get(i).getKey();
				if (backRefs.containsKey(rawKey)) {
					currentItems.get(i).setLastUpdated(
							backRefs.get(rawKey).longValue());
				}
			}
			FirstRestoreCategoryReport.readModel().addSuccessCount(
					importedUuids.size());
			importedUuids.clear();
			if (specialDevice) {
				contactStore.updateLocationByKeys(processedUuids, 3, true);
			} else {
				contactStore.updateLocationByKeys(processedKeys, 3, false);
			}
		} catch (Exception e) {
			singleInsertMode = true;
			String info = KLog.stackTraceToString(e);
			int fullLength = info.length();
			String[] items = new String[0];
			try {
				items = info.split("\n");
				info = "";
			} catch (Exception ignored) {
			}
			for (int i = 0; i < items.length; i++) {
				info += (items[i] + ";");
				if (i >= 5) {
					break;
				}
			}
			FirstRestoreCategoryReport.readModel().setEngineMsg(info);
			errCode = 4;
			FirstRestoreCategoryReport.readModel().setEngineCode(fullLength);

			FirstRestoreCategoryReport.readModel().addEngineCount(
					processedKeys.size());

			processedKeys.clear();

			KLog.error(KLogFeature.restore, "[last]还原时插入联系人信息异常, 异常信息:"
					+ info);
		}
		savedItems.addAll(processedKeys);
		// With needPhotos false, the list is kept in pendingRestore so that restorePhotos can
		// write the photos later.
		if (needPhotos) {
			restoreAllPhotos(currentItems);
		} else {
			pendingRestore = currentItems;
		}
		int finishedCount = processedKeys.size();
		int importedCount = importedUuids.size();
		progressReporter.onItemDetail(1,
				finishedCount, importedCount, finishedCount
						* step, importedCount * step, processedKeys,
				importedUuids);

		// Successes are counted in the table for the finished keys. For example, 50 checked rows
		// with 45 found gives 5 lost.
		int gotCount = 0;
		if (savedItems.size() > 0) {
			gotCount = contactStore.countByKeys(savedItems);
		}
		int lostCount = localMaxCount - gotCount;

		progressReporter.onItemStatus(1, gotCount, lostCount, gotCount
				* step, lostCount * step, errCode);

		importedUuids.clear();
		processedKeys.clear();
		processedUuids.clear();
		KLog.info(KLogFeature.restore, "本次需要还原联系人完成, 返回值:" + errCode + "成功数:"
				+ gotCount + "失败数:" + lostCount);
		return errCode;
	}

	/**
	 * 删除联系人.
	 * 
	 * @return 错误码
	 */
	public final int deleteContacts() {
		int errCode = 0;
		// Reads the rows checked for deletion straight from the table; no prepare call is needed.
		List<ContactRecord> contacts = contactStore.listByChecked(3);
		int currentCount = contacts.size();
		KLog.info(KLogFeature.delete, "本次需要删除的联系人个数:" + currentCount);

		if (0 == currentCount) {
			return 0;
		}
		List<String> sourceKeys = new ArrayList<String>();
		List<String> deletedKeys = new ArrayList<String>();
		List<String> removedKeys = new ArrayList<String>();
		List<String> finalKeys = new ArrayList<String>();
		// Both lists start with every key. sourceKeys is then reduced to the keys the cloud did
		// not confirm.
		for (ContactRecord record : contacts) {
			removedKeys.add(record.getKey());
			sourceKeys.add(record.getKey());
		}
		progressReporter.onStop(1, currentCount);
		if (removedKeys.size() > 0) {
			ItemList deleted = new ItemList();
			deleteStats.setAccountName(cloudEngine.accountPrefs.getAccountName());
			deleteStats.setDelType((byte) 2);
			deleteStats.setTotal(removedKeys.size());
			long beforeDeleteTime = System.currentTimeMillis();
			errCode = cloudEngine.deleteContacts(removedKeys, deleted);
			long afterDeleteTime = System.currentTimeMillis();
			deleteStats
					.setNetTime((int) (afterDeleteTime - beforeDeleteTime));
			deleteStats.setRetCode(errCode);
			deleteStats.setSuccessCount(deleted.getItems().size());
			deleteStats.setFailCount(removedKeys.size()
					- deleted.getItems().size());
			deleteStats.report();
			// Only on success are confirmed keys sent to progress and removed from the restore
			// side. On an error no key is removed, and every contact counts as lost.
			if (errCode == 0) {
				for (String key : deleted.getItems()) {
					finalKeys.add(key);
					deletedKeys.add(key);
					sourceKeys.remove(key);
				}
				progressReporter.onPathsChanged(1, currentCount,
						sourceKeys, deletedKeys);
				contactStore.removeFromRestore(finalKeys);
			} else {
				KLog.error(KLogFeature.delete, "联系人删除失败, 错误码:" + errCode);
			}
		}
		contactStore.getTables();
		int recNum = finalKeys.size();
		int lostNum = currentCount - recNum;
		progressReporter.onCount(1, lostNum, recNum);

		KLog.info(KLogFeature.delete, "本次删除的联系人完成, 返回值:" + errCode + "成功数:"
				+ recNum + "失败数:" + lostNum);
		return errCode;
	}

	/**
	 * 获取联系人备份数量.
	 * 
	 * @return 备份数量
	 */
	public final int getBackupCount() {
		// While paused it returns 0 and reports nothing, without reading the table.
		if (!paused) {
			long[] limits = getBackupLimits();
			progressReporter.onBatchSize(1, (int) limits[0],
					limits[1]);
			return (int) limits[0];
		}
		return 0;
	}

	/**
	 * 准备需要备份的联系人.
	 * 
	 * @param keys
	 *            联系人key
	 * @return 错误码
	 */
	public final int prepareBackup(String[] keys) {
		// With null keys, every row checked for backup is taken and the count comes from the
		// limits. Otherwise only the given keys are queried and counted. A null result becomes an
		// empty list, so backupContacts can read its size.
		pendingBackup = null;
		int localMaxCount = 0;
		if (keys == null) {
			pendingBackup = contactStore.listByChecked(1);
			localMaxCount = (int) getBackupLimits()[0];
		} else {
			pendingBackup = contactStore.queryByKeys(keys);
			localMaxCount = contactStore.countByKeyArray(keys);
		}
		if (pendingBackup == null) {
			pendingBackup = new ArrayList<ContactRecord>();
		}
		progressReporter.onRetryItems(1, localMaxCount,
				pendingBackup);
		return 0;
	}

	/**
	 * 获取待还原联系人个数.
	 * 
	 * @return 待还原个数
	 */
	public final int getRestoreCount() {
		// Same as getBackupCount, but for the restore side.
		if (!paused) {
			long[] limits = getRestoreLimits();
			progressReporter.onSizeUpdate(1, (int) limits[0],
					limits[1]);
			return (int) limits[0];
		}
		return 0;
	}

	/**
	 * 准备需要还原的联系人信息.
	 * 
	 * @param keys
	 *            联系人key
	 * @return 错误码
	 */
	public final int prepareRestore(String[] keys) {
		// Unlike prepareBackup, the reported count always comes from getRestoreLimits, even when
		// specific keys are given.
		pendingRestore = null;
		if (keys == null) {
			pendingRestore = contactStore.listByChecked(2);
		} else {
			pendingRestore = contactStore.queryByKeys(keys);
		}
		if (pendingRestore == null) {
			pendingRestore = new ArrayList<ContactRecord>();
		}
		int currentCount = (int) getRestoreLimits()[0];
		progressReporter.onItemsAdded(1, currentCount,
				pendingRestore);
		return 0;
	}

	/**
	 * 获取待删除联系人个数.
	 * 
	 * @return 待删除个数
	 */
	public final int getDeletedCount() {
		// Reports the count to the listener as well as returning it.
		int count = contactStore.countChecked(3);
		progressReporter.onRetry(1, count);
		return count;
	}

	/**
	 * 获取云端和本地都有的联系人个数.
	 * 
	 * @return 已同步个数
	 */
	public final int getSyncedCount() {
		// Counts rows at location 3, the value set after a confirmed upload or restore.
		return contactStore.countByLocation(3);
	}

	/**
	 * 获取待备份联系人Keys.
	 * 
	 * @return 待备份联系人Keys
	 */
	public final List<String> getPendingBackupIds() {
		return contactStore.keysChecked(1);
	}

	/**
	 * 获取待还原联系人Keys.
	 * 
	 * @return 待还原联系人Keys
	 */
	public final List<String> getPendingRestoreIds() {
		return contactStore.keysChecked(2);
	}

	/**
	 * 修改待备份标识.
	 * 
	 * @param checkedAdd
	 *            勾选之前未勾选的
	 * @param uncheckedAdd
	 *            取消勾选之前勾选的
	 */
	public final void updateBackupFlags(String[] checkedAdd,
			String[] uncheckedAdd) {
		// Either array may be null; only the non-null ones change flag 1.
		if (checkedAdd != null) {
			contactStore.updateFlagsByKeys(checkedAdd, 1, true);
		}
		if (uncheckedAdd != null) {
			contactStore.updateFlagsByKeys(uncheckedAdd, 1, false);
		}
	}

	/**
	 * 修改待还原标识.
	 * 
	 * @param checkedAdd
	 *            勾选之前未勾选的
	 * @param uncheckedAdd
	 *            取消勾选之前勾选的
	 */
	public final void updateRestoreFlags(String[] checkedAdd,
			String[] uncheckedAdd) {
		// Same as updateBackupFlags, but for flag 2.
		if (checkedAdd != null) {
			contactStore.updateFlagsByKeys(checkedAdd, 2, true);
		}
		if (uncheckedAdd != null) {
			contactStore.updateFlagsByKeys(uncheckedAdd, 2, false);
		}
	}

	/**
	 * 重置待删除标识.
	 * 
	 * @param itemKeys
	 *            待勾选的联系人
	 */
	public final void resetDeletedFlags(String[] itemKeys) {
		// Delete marks are cleared only when keys are given; then exactly those keys get flag 4. A
		// null array leaves every mark unchanged.
		if (itemKeys != null) {
			contactStore.clearDeleteFlags();
			contactStore.updateFlagsByKeys(itemKeys, 4, true);
		}
	}

	/**
	 * 清除状态标记.
	 * 
	 * @param kind
	 *            清除的项目
	 */
	public final void clearLocalState(int kind) {
		// Kind 1 calls checkAllRemote and kind 2 calls checkAllLocal; any other value does
		// nothing.
		if (kind == 1) {
			contactStore.checkAllRemote();
		}
		if (kind == 2) {
			contactStore.checkAllLocal();
		}
	}

	/**
	 * 获取待备份联系人数.
	 * 
	 * @return 待备份联系人数
	 */
	public final int countPendingBackup() {
		return contactStore.countChecked(1);
	}

	/**
	 * 获取待还原联系人数.
	 * 
	 * @return 待还原联系人数
	 */
	public final int countPendingRestore() {
		return contactStore.countChecked(2);
	}

	/**
	 * 获取待删除联系人个数.
	 * 
	 * @return 待删除联系人个数
	 */
	public final int countDeleted() {
		return contactStore.countChecked(3);
	}

	/**
	 * 计算联系人可以还原的项目.
	 * 
	 * @return 可还原数量
	 */
	public final int countRestorable() {
		return contactStore.countCheckedKind(2);
	}

	/**
	 * 清空扫描数据.
	 */
	public final void clearCache() {
		contactStore.resetChecks();
	}

	/**
	 * Bytes of the local contacts: each record counts its table's per-row size.
	 */
	public final long getDataSize() {
		// Takes index 0 of countAndSizeBackupable as the row count.
		return contactStore.countAndSizeBackupable()[0] * contactStore.getTables();
	}

	/**
	 * 获取待备份联系人数据限制.
	 * 
	 * @return 联系人个数，大小限制
	 */
	public final long[] getBackupLimits() {
		// Index 0 holds the count of rows checked for backup and index 1 their summed size.
		// setLimits and prepareBackup use the same layout.
		long[] limits = new long[2];
		limits[0] = contactStore.countCheckedKind(1);
		limits[1] = contactStore.sumSizeChecked(1);
		return limits;
	}

	/**
	 * 获取待还原联系人数据限制.
	 * 
	 * @return 待还原联系人个数，大小限制
	 */
	public final long[] getRestoreLimits() {
		// Same layout as getBackupLimits, for rows checked for restore.
		long[] limits = new long[2];
		limits[0] = contactStore.countCheckedKind(2);
		limits[1] = contactStore.sumSizeChecked(2);
		return limits;
	}

	/**
	 * 重置联系人还原标志.
	 * 
	 * @param allChecked
	 *            是否全部选中
	 */
	public final void setSyncFlag(boolean allChecked) {
		contactStore.setRestoreChecked(allChecked);
	}

	// ----------------------------下载头像---------------------------------

	/**
	 * 获取联系人下载头像队列.
	 * 
	 * @return 头像下载队列
	 */
	public final List<PhotoTask> getCloudPhotoQueue() {
		// Returns the live list filled by applyCloudContacts, not a copy.
		return photoDownloads;
	}

	/**
	 * 从云端下载联系人头像.
	 * 
	 * @param taskList
	 *            头像下载队列
	 */
	public final void downloadPhotos(List<PhotoTask> taskList) {
		// Type 0 tasks use a plain download with retries. Other tasks need the user's secure key
		// and are skipped without a log when it is null. The list is cleared at the end even after
		// failures, so failed tasks are not retried from it.
		if (taskList != null) {
			for (PhotoTask task : taskList) {
				if (task.getType() == 0) {
					int result = cloudEngine.uploadFileWithRetry(2, task.getUrl(),
							task.getPath());
					if (result != 0) {
						KLog.error(KLogFeature.scan, "下载云端联系人头像失败, 错误码:"
								+ result);
					}
					continue;
				}
				String token = UserInfo.getInstance(context)
						.getSecureKey();
				if (token != null) {
					cloudEngine.uploadFileWithRetryAndMd5(2, task.getUrl(),
							token, task.getPath());
				}
			}
			taskList.clear();
		}
	}

	// ----------------------------本地联系人处理---------------------------------

	/**
	 * 扫描本地联系人信息.
	 * 
	 * @param fastScan
	 *            扫描过程是否不做间歇休眠
	 * @return 本地联系人个数
	 */
	private int scanLocalContacts(boolean fastScan) {
		Map<String, ContactRecord> itemMap = new HashMap<String, ContactRecord>();
		List<String> itemKeys = new ArrayList<String>();
		Map<String, String> phones = new HashMap<String, String>();
		Map<String, String> photos = new HashMap<String, String>();
		// On the first contact scan, the first-scan flag is cleared and the
		// photo check thread below is not started.
		boolean disposed = BmKInfoc_Calling_Actions.isFirstContactScan();
		if (disposed) {
			BmKInfoc_Calling_Actions.clearFirstContactScan();
		}
		// Raw contacts are loaded grouped by contact id, and data rows grouped by raw contact id,
		// before the Contacts cursor is walked. Each contact is then joined from the two maps.
		Map<Integer, List<ExtendedRecord>> mainData = null;
		Map<Integer, ContactRecord> addtionData = null;
		// Every contact scanned, copies included, for the duplicates of clean contacts.
		List<TypedItem> scanned = new ArrayList<TypedItem>();
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(
					ContactsContract.Contacts.CONTENT_URI, null, null, null,
					null);
			// A null cursor returns 0 before any table update, so stored contacts are not removed.
			if (cursor == null) {
				return 0;
			}
			mainData = loadRawContactMap();
			addtionData = loadDataMap();
			int lastKey = 0;
			while (cursor.moveToNext()) {
				try {
					int contactId = getIntColumn(cursor, ContactsContract.Contacts._ID);
					// Contacts with no non-deleted raw contact are skipped.
					if (!mainData.containsKey(contactId)) {
						continue;
					}
					// One record is built per raw contact, so a contact joined from two raw
					// contacts yields two records.
					for (ExtendedRecord rawContact : mainData.get(contactId)) {
						TypedItem contact = new TypedItem();
						contact.setLastUpdated(rawContact.getVersion());
						contact.setAccountName(rawContact.getName());
						contact.setAccountType(rawContact.getPath());
						contact.setSourceId(rawContact.getHash());
						// Aggregation mode 3 (AGGREGATION_MODE_DISABLED) is kept as it is. Any
						// other mode becomes DEFAULT when the contact has several raw contacts and
						// SUSPENDED when it has one. For example, mode 0 on a lone raw contact is
						// stored as SUSPENDED.
						int aggMode = rawContact.getCount();
						if (aggMode != 3) {
							if (mainData.get(contactId).size() > 1) {
								aggMode = ContactsContract.RawContacts.AGGREGATION_MODE_DEFAULT;
							} else {
								aggMode = ContactsContract.RawContacts.AGGREGATION_MODE_SUSPENDED;
							}
						}
						contact.setAggregationMode(String.valueOf(aggMode));
						contact.setSync1(rawContact.getTarget());
						contact.setSync2(rawContact.getMime());
						contact.setSync3(rawContact.getThumb());
						contact.setSync4(rawContact.getTag());
						// loadRawContactMap stored STARRED in the note field of ExtendedRecord.
						contact.setStarred(rawContact.getNote());
						// 获取联系人Data表中的内容
						ContactRecord dataRec = addtionData.get(rawContact.getVersion());
						if (dataRec != null) {
							contact.setDisplayName(dataRec.getDisplayName());
							contact.setGivenName(dataRec.getGivenName());
							contact.setFamilyName(dataRec.getFamilyName());
							contact.setPhoneticGiven(dataRec
									.getPhoneticGiven());
							contact.setPhoneticMiddle(dataRec
									.getPhoneticMiddle());
							contact.setPhoneticFamily(dataRec
									.getPhoneticFamily());
							contact.addPhones(dataRec.getPhones());
							contact.addIms(dataRec.getIms());
							contact.addAddresses(dataRec.getAddresses());
							contact.addEmails(dataRec.getEmails());
							contact.setGroupId(dataRec.getGroupId());
							contact.setNote(dataRec.getNote());
							contact.setOrganization(dataRec.getOrganization());
							contact.setDepartment(dataRec.getDepartment());
							contact.setNickname(dataRec.getNickname());
							contact.setPhotoUrl(dataRec.getPhotoUrl());
							contact.setWebsite(dataRec.getWebsite());
							contact.addEvents(dataRec.getEvents());
							contact.setState(1);
							// The lookup key is the hash built with account and display name; the
							// photo check thread reads it. contactHash, built later with
							// contentOnly true, leaves those fields out.
							contact.setLookupKey(buildContactHash(contact, false));
							contact.setPhotoPath("");
							// The photo path uses the dedup key computed now, the same value
							// setKey stores below. savePhoto is tried only for a photoUrl that is
							// not empty, not 0 and has no file yet.
							String filepath = ContactsRestorer.getPhotoDir(context)
									+ "/" + ContactsTable.buildDedupKey(contact);
							File file = new File(filepath);
							if (contact.getPhotoUrl() != null
									&& !contact.getPhotoUrl().isEmpty()
									&& !contact.getPhotoUrl().equals("0")
									&& !file.exists()) {
								savePhoto(filepath, contact.getPhotoUrl(), contact.getLastUpdated());
							}
							// 读取联系人头像文件
							if (file.exists()) {
								// rawId carries the photo size in bytes, and photoPath is set only
								// when a file exists.
								contact.setRawId(file.length());
								contact.setPhotoPath(filepath);
							}
							contact.setDone(1);
							contact.setKey(ContactsTable.buildDedupKey(contact));
							contact.setContactHash(buildContactHash(contact, true));

							itemKeys.add(contact.getKey());
							itemMap.put(contact.getKey(), contact);
							scanned.add(contact);

							// 存储号码与联系人名字、头像的映射
							if (contact.getPhones() != null) {
								for (TripleRecord phone : contact.getPhones()) {
									// readDataRow already stripped spaces and commas from the
									// number, so the map keys come from the cleaned value.
									if (!phone.getName().isEmpty()) {
										String phoneNumber = PhoneNumberUtils
												.toCallerIDMinMatch(phone.getName());
										String display = contact.getDisplayName();
										phones.put(phoneNumber,
												TextUtils.isEmpty(display) ? phone.getName() : display);
										String photo = contact.getPhotoPath();
										if (!TextUtils.isEmpty(photo)) {
											photos.put(phoneNumber, contact.getPhotoPath());
										}
										// phonePhotos gets an entry for every number, with an
										// empty string when there is no file. The photos map sent
										// to phoneDao only gets entries with a path.
										if (file.exists()) {
											phonePhotos.put(phoneNumber, photo);
										} else {
											phonePhotos.put(phoneNumber, "");
										}
										phoneNames.put(phoneNumber, contact.getDisplayName());
									}
								}
							}
						}
					}
				} catch (Exception e) {
					String errorMsg = e.getMessage();
					KLog.logThrowable("获取本地联系人单个基本信息异常", e);
					KLog.error(KLogFeature.scan, "获取本地联系人单个基本信息异常, 异常信息:"
							+ errorMsg);
				}
				// Unless fastScan is set, the scan sleeps 5 ms after every 100 contacts. For
				// example, 1000 contacts add 10 sleeps, about 50 ms.
				if (!fastScan) {
					lastKey++;
					if (lastKey >= 100) {
						SystemClock.sleep(5L);
						lastKey = 0;
					}
				}
			}
		} catch (Exception e) {
			String errMsg = e.getMessage();
			KLog.error(KLogFeature.scan, "获取本地联系人信息异常, 异常信息:" + errMsg);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (mainData != null) {
				mainData.clear();
			}
			if (addtionData != null) {
				addtionData.clear();
			}
		}
		phoneDao.mergeContacts(phones, photos, false);
		phones.clear();
		photos.clear();
		int localCount = itemKeys.size();
		KLog.debug(KLogFeature.scan, "获取到本地联系人个数:" + localCount);
		// Same diff as for groups: stored keys missing from this scan are queued for removal, and
		// keys that are found are dropped, leaving itemKeys with only new contacts.
		List<String> delList = new ArrayList<String>();
		List<String> keyList = contactStore.keysBackupable();
		for (String key : keyList) {
			if (!itemKeys.contains(key)) {
				delList.add(key);
			} else {
				itemKeys.remove(key);
			}
		}
		// The thread works on copies, because itemMap and itemKeys are cleared further down while
		// it may still be running. It only sees contacts that are new in this scan.
		if (!disposed) {
			final Map<String, ContactRecord> copyItems = new HashMap<String, ContactRecord>(
					itemMap);
			final List<String> copyKeys = new ArrayList<String>(itemKeys);
			new Thread() {
				public void run() {
					List<String> dataList = new ArrayList<String>();
					String dataPath = ContactsRestorer.getPhotoDir(context);
					// Collects the lookup keys of new contacts that have a non-empty photo file.
					// getBackupBasePath then returns paths relative to the photo directory.
					for (String key : copyKeys) {
						String filepath = PathUtils.joinPath(dataPath, key);
						File file = new File(filepath);
						if (copyItems.containsKey(key)) {
							if (file.exists() && file.length() > 0) {
								dataList.add(copyItems.get(key)
										.getLookupKey());
							}
						}
					}
					try {
						// 验证联系人头像文件是否仍存在
						List<String> iconList = contactStore
								.getBackupBasePath(dataList);
						if (iconList != null) {
							for (int i = 0; i < iconList.size(); i++) {
								String icon = PathUtils.joinPath(
										dataPath,
										iconList.get(i));
								File backupFile = new File(icon);
								// At the first missing or empty file, the whole returned list is
								// passed to updateLocationByKeys with location 2, and the check
								// stops.
								if (!backupFile.exists() || backupFile.length() <= 0) {
									contactStore.updateLocationByKeys(iconList, 2, false);
									break;
								}
							}
							iconList.clear();
						}
						copyItems.clear();
						dataList.clear();
						copyKeys.clear();
					} catch (Exception e) {
						String errorMsg = e.toString();
						KLog.error(KLogFeature.restore,
								"联系人通过验证头像Path存在手机与否进行更新位置时: 异常信息:" + errorMsg);
					}

				}
			}.start();
		}
		// 更新数据库
		if (itemKeys.size() > 0) {
			// Only new contacts are written. Special devices use updateLocations and the others
			// merge by key.
			List<ContactRecord> contacts = new ArrayList<ContactRecord>();
			List<String> lookupKeys = new ArrayList<String>();
			for (String key : itemKeys) {
				contacts.add(itemMap.get(key));
				lookupKeys.add(itemMap.get(key).getContactHash());
			}
			if (specialDevice) {
				contactStore.updateLocations(contacts);
			} else {
				contactStore.mergeItems(contacts, itemKeys);
			}
			itemMap.clear();
			itemKeys.clear();
			lookupKeys.clear();
		}
		// Without fastScan, the scan also pauses 50 ms after the merge and again after the
		// removals.
		if (!fastScan) {
			SystemClock.sleep(50L);
		}
		if (delList.size() > 0) {
			contactStore.removeFromBackup(delList);
			delList.clear();
		}
		keyList.clear();
		if (!fastScan) {
			SystemClock.sleep(50L);
		}
		// Last, as it keys the scanned contacts by their raw contact ids.
		EngineServiceLocator.getInstance().getSessionStore().saveDuplicates(scanned);
		return localCount;
	}

	/**
	 * 获取云端分组与本地分组ID的对应, 本地不存在的分组会先创建.
	 * 
	 * @return 分组ID对应关系
	 */
	private Map<String, String> getGroupMapping() {
		// The result maps each needed group's stored group id to a local group row id. Needed
		// groups whose key matches an existing local group reuse that group's id. Others are
		// inserted into Groups as a sync adapter and mapped to the new row id.
		Map<String, String> groupIds = new HashMap<String, String>();
		Map<String, ArchiveHeader> groups = groupStore.placeholders(1);
		Map<String, ArchiveHeader> needGroups = groupStore.placeholders(2);
		try {
			for (String key : needGroups.keySet()) {
				if (groups.containsKey(key)) {
					groupIds.put(needGroups.get(key).getGroupId(), groups
							.get(key).getGroupId());
					continue;
				}
				ArchiveHeader group = needGroups.get(key);
				Uri uri = Groups.CONTENT_URI.buildUpon()
						.appendQueryParameter(
								ContactsContract.CALLER_IS_SYNCADAPTER,
								"true").build();
				ContentValues values = new ContentValues();
				// Writes the group columns back from the same ArchiveHeader fields the scan
				// filled: path, hash, owner, version, count, time, mode, size and mime, thumb,
				// tag, note.
				values.put(Groups.TITLE, group.getPath());
				values.put(Groups.NOTES, group.getHash());
				values.put(Groups.SYSTEM_ID, group.getOwner());
				values.put(Groups.GROUP_VISIBLE, Integer.valueOf(group.getVersion()));
				values.put(Groups.SHOULD_SYNC, Integer.valueOf(group.getCount()));
				values.put(Groups.ACCOUNT_NAME, group.getTime());
				values.put(Groups.ACCOUNT_TYPE, group.getMode());
				values.put(Groups.SOURCE_ID, group.getSize());
				values.put(Groups.SYNC1, group.getMime());
				values.put(Groups.SYNC2, group.getThumb());
				values.put(Groups.SYNC3, group.getTag());
				values.put(Groups.SYNC4, group.getNote());
				// One failed insert stops the loop, and the map built so far is returned; groups
				// after the failure are not mapped.
				long rawId = ContentUris.parseId(context.getContentResolver()
						.insert(uri, values));
				groupIds.put(group.getGroupId(), String.valueOf(rawId));
			}
		} catch (Exception e) {
			String errorMsg = e.getMessage();
			KLog.error(KLogFeature.restore, "还原联系人分组信息时异常, 异常信息:" + errorMsg);
		}
		return groupIds;
	}

	/**
	 * 从RawContacts表中获取联系人信息, 按contact_id分组.
	 * 
	 * @return RawContact信息
	 */
	private Map<Integer, List<ExtendedRecord>> loadRawContactMap() {
		// Rows marked DELETED are left out, so contacts that only have deleted raw rows are
		// skipped by the scan.
		Map<Integer, List<ExtendedRecord>> contactMap = new HashMap<Integer, List<ExtendedRecord>>();
		String[] ContactsProjection = new String[] { RawContacts.CONTACT_ID,
				RawContacts._ID, RawContacts.ACCOUNT_NAME,
				RawContacts.ACCOUNT_TYPE, RawContacts.AGGREGATION_MODE,
				RawContacts.STARRED, RawContacts.SOURCE_ID, RawContacts.SYNC1,
				RawContacts.SYNC2, RawContacts.SYNC3, RawContacts.SYNC4 };
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(
					RawContacts.CONTENT_URI, ContactsProjection,
					RawContacts.DELETED + "= 0", null, null);
			if (cursor != null) {
				while (cursor.moveToNext()) {
					try {
						int contactId = getIntColumn(cursor, RawContacts.CONTACT_ID);
						int key = getIntColumn(cursor, RawContacts._ID);
						// ExtendedRecord fields hold raw contact columns: version is _ID, name is
						// account_name, path is account_type, hash is source_id, count is
						// aggregation_mode, target, mime, thumb and tag are sync1 to sync4, and
						// note is starred.
						ExtendedRecord contact = new ExtendedRecord();
						contact.setVersion(key);
						contact.setName(getStringColumn(cursor, RawContacts.ACCOUNT_NAME));
						contact.setPath(getStringColumn(cursor, RawContacts.ACCOUNT_TYPE));
						contact.setHash(getStringColumn(cursor, RawContacts.SOURCE_ID));
						contact.setCount(getIntColumn(cursor, RawContacts.AGGREGATION_MODE));
						contact.setTarget(getStringColumn(cursor, RawContacts.SYNC1));
						contact.setMime(getStringColumn(cursor, RawContacts.SYNC2));
						contact.setThumb(getStringColumn(cursor, RawContacts.SYNC3));
						contact.setTag(getStringColumn(cursor, RawContacts.SYNC4));
						contact.setNote(getStringColumn(cursor, RawContacts.STARRED));
						if (contactMap.containsKey(contactId)) {
							contactMap.get(contactId).add(contact);
						} else {
							List<ExtendedRecord> contactList = new ArrayList<ExtendedRecord>();
							contactList.add(contact);
							contactMap.put(contactId, contactList);
						}
					} catch (Exception e) {
						String errMsg = e.getMessage();
						KLog.error(KLogFeature.scan,
								"获取联系人RawContactMap子项详细信息异常, 异常信息:" + errMsg);
					}
				}
			} else {
				KLog.error(KLogFeature.scan, "获取联系人RawContactMap信息时 cuosor = null");
			}
		} catch (Exception e) {
			String errMsg = e.getMessage();
			KLog.error(KLogFeature.scan, "获取联系人RawContactMap信息异常, 异常信息:" + errMsg);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return contactMap;
	}

	/**
	 * 从Data数据表中获取联系人基本信息.
	 * 
	 * @return 联系人基本信息
	 */
	private Map<Integer, ContactRecord> loadDataMap() {
		String[] DataProjection = new String[] { ContactsContract.Data.RAW_CONTACT_ID,
				ContactsContract.Data.DATA1, ContactsContract.Data.DATA2,
				ContactsContract.Data.DATA3, ContactsContract.Data.DATA4,
				ContactsContract.Data.DATA5, ContactsContract.Data.DATA6,
				ContactsContract.Data.DATA7, ContactsContract.Data.DATA8,
				ContactsContract.Data.DATA9, ContactsContract.Data.DATA10,
				ContactsContract.Data.DATA14, ContactsContract.Data.DATA15,
				ContactsContract.Data.MIMETYPE };
		// Every data row of a raw contact is merged into one ContactRecord. List fields grow row
		// by row, and single fields such as name or note take the value of the last row read.
		Map<Integer, ContactRecord> dataMap = new HashMap<Integer, ContactRecord>();
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(
					ContactsContract.Data.CONTENT_URI, DataProjection, null, null, null);
			if (cursor != null) {
				while (cursor.moveToNext()) {
					try {
						int id = cursor.getInt(cursor
								.getColumnIndex(ContactsContract.Data.RAW_CONTACT_ID));
						if (dataMap.containsKey(id)) {
							ContactRecord contact = dataMap.get(id);
							readDataRow(cursor, contact);
							continue;
						}
						ContactRecord contact = new ContactRecord();
						readDataRow(cursor, contact);
						dataMap.put(id, contact);
					} catch (Exception e) {
						String errMsg = e.getMessage();
						KLog.error(KLogFeature.scan,
								"联系人获取Datas子项信息异常, 异常信息:" + errMsg);
					}
				}
			} else {
				KLog.error(KLogFeature.scan, "联系人获取Datas的信息时cursor = null");
			}
		} catch (Exception e) {
			String errMsg = e.getMessage();
			KLog.error(KLogFeature.scan, "联系人获取Datas的信息时异常, 异常信息:" + errMsg);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return dataMap;
	}

	/**
	 * 获取Data表中Data1-Data15字段的详细信息.
	 * 
	 * @param cursor
	 *            游标
	 * @param contact
	 *            联系人
	 */
	private void readDataRow(Cursor cursor, ContactRecord contact) {
		try {
			// A null mimetype throws inside equals and is caught below, so that row is skipped.
			String mimeType = getStringColumn(cursor, "mimetype");
			if (mimeType
					.equals(ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)) {
				String displayName = getStringColumn(cursor, "data1");
				if (displayName != null) {
					contact.setDisplayName(displayName);
				}
				String givenName = getStringColumn(cursor, "data2");
				if (givenName != null) {
					contact.setGivenName(givenName);
				}
				String familyName = getStringColumn(cursor, "data3");
				if (familyName != null) {
					contact.setFamilyName(familyName);
				}
				String phoneticGivenName = getStringColumn(cursor, "data4");
				if (phoneticGivenName != null) {
					contact.setPhoneticGiven(phoneticGivenName);
				}
				String phoneticMiddleName = getStringColumn(cursor, "data5");
				if (phoneticMiddleName != null) {
					contact.setPhoneticMiddle(phoneticMiddleName);
				}
				String phoneticFamilyName = getStringColumn(cursor, "data6");
				if (phoneticFamilyName != null) {
					contact.setPhoneticFamily(phoneticFamilyName);
				}
			} else if (mimeType
					.equals(ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)) {
				String phone = getStringColumn(cursor, "data1");
				if (phone != null) {
					TripleRecord phoneRec = new TripleRecord();
					// Spaces and commas are removed from the number before it is stored; this
					// affects the contact hash and the min-match keys built from it.
					phoneRec.setName(phone.replace(" ", "").replace(",", ""));
					String phoneType = getStringColumn(cursor, "data2");
					if (phoneType != null) {
						phoneRec.setPath(phoneType);
					}
					String phoneLabel = getStringColumn(cursor, "data3");
					if (phoneLabel != null) {
						phoneRec.setHash(phoneLabel);
					}
					if (!phoneRec.isEmpty()) {
						contact.addPhone(phoneRec);
					}
				}
			} else if (mimeType
					.equals(ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE)) {
				String email_data = getStringColumn(cursor, "data1");
				if (email_data != null) {
					TenFieldRecord email = new TenFieldRecord();
					email.setName(email_data);
					String email_type = getStringColumn(cursor, "data2");
					if (email_type != null) {
						email.setPath(email_type);
					}
					String email_label = getStringColumn(cursor, "data3");
					if (email_label != null) {
						email.setHash(email_label);
					}
					if (!email.isEmpty()) {
						contact.addEmail(email);
					}
				}
			} else if (mimeType
					.equals(ContactsContract.CommonDataKinds.Im.CONTENT_ITEM_TYPE)) {
				String im_data = getStringColumn(cursor, "data1");
				if (im_data != null) {
					TenFieldRecord im = new TenFieldRecord();
					im.setName(im_data);
					String im_data2 = getStringColumn(cursor, "data2");
					if (im_data2 != null) {
						im.setPath(im_data2);
					}
					// An empty data5 protocol with a non-empty data2 type becomes 0. Restore turns
					// an empty protocol with a custom name into -1.
					String im_type = getStringColumn(cursor, "data5");
					if (im_type != null && !im_type.isEmpty()) {
						im.setSize(im_type);
					} else if (!im.getPath().isEmpty()) {
						im.setSize(String.valueOf(0));
					}
					String im_type2 = getStringColumn(cursor, "data6");
					if (im_type2 != null) {
						im.setHash(im_type2);
					}
					if (!im.isEmpty()) {
						contact.addIm(im);
					}
				}
			} else if (mimeType
					.equals(ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE)) {
				String address_data = getStringColumn(cursor, "data1");
				if (address_data != null) {
					TenFieldRecord address = new TenFieldRecord();
					address.setName(address_data);
					String address_data2 = getStringColumn(cursor, "data2");
					if (address_data2 != null) {
						// data2 is stored with setIcon and data3 with setState; restore writes
						// them back from getIconValue and getState.
						address.setIcon(address_data2);
					}
					String address_data3 = getStringColumn(cursor, "data3");
					if (address_data3 != null) {
						address.setState(address_data3);
					}
					String address_data4 = getStringColumn(cursor, "data4");
					if (address_data4 != null) {
						address.setPath(address_data4);
					}
					String address_data5 = getStringColumn(cursor, "data5");
					if (address_data5 != null) {
						address.setHash(address_data5);
					}
					String address_data6 = getStringColumn(cursor, "data6");
					if (address_data6 != null) {
						address.setSize(address_data6);
					}
					String address_data7 = getStringColumn(cursor, "data7");
					if (address_data7 != null) {
						address.setTime(address_data7);
					}
					String address_data8 = getStringColumn(cursor, "data8");
					if (address_data8 != null) {
						address.setType(address_data8);
					}
					String address_data9 = getStringColumn(cursor, "data9");
					if (address_data9 != null) {
						address.setFlag(address_data9);
					}
					String address_data10 = getStringColumn(cursor, "data10");
					if (address_data10 != null) {
						address.setExtra(address_data10);
					}
					if (!address.isEmpty()) {
						contact.addAddress(address);
					}
				}
			} else if (mimeType
					.equals(ContactsContract.CommonDataKinds.GroupMembership.CONTENT_ITEM_TYPE)) {
				// Only one group is kept per contact; with several membership rows, the last one
				// read wins.
				String groupId = getStringColumn(cursor, "data1");
				if (groupId != null) {
					contact.setGroupId(groupId);
				}
			} else if (mimeType
					.equals(ContactsContract.CommonDataKinds.Note.CONTENT_ITEM_TYPE)) {
				String note = getStringColumn(cursor, "data1");
				if (note != null) {
					contact.setNote(note);
				}
			} else if (mimeType
					.equals(ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE)) {
				String company = getStringColumn(cursor, "data1");
				if (company != null) {
					contact.setOrganization(company);
				}
				String department = getStringColumn(cursor, "data4");
				if (department != null) {
					contact.setDepartment(department);
				}
			} else if (mimeType
					.equals(ContactsContract.CommonDataKinds.Nickname.CONTENT_ITEM_TYPE)) {
				String nickname = getStringColumn(cursor, "data1");
				if (nickname != null) {
					contact.setNickname(nickname);
				}
			} else if (mimeType
					.equals(ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE)) {
				// data14, the photo file id, is read only on ICE_CREAM_SANDWICH and later;
				// savePhoto later parses it as a long.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
					String photoId = getStringColumn(cursor, "data14");
					if (photoId != null) {
						contact.setPhotoUrl(photoId);
					}
				}
				// First tries to fetch the photo to a temporary path through savePhotoFile. If no
				// file exists after that, the data15 thumbnail bytes are written, and photoUrl is
				// set to Long.MAX_VALUE so restore treats the contact as having a photo.
				byte[] imageBytes = cursor.getBlob(cursor.getColumnIndex("data15"));
				String filePath = ContactsRestorer.getTempPhotoPath(context, contact);
				File file = new File(filePath);
				if (contact.getPhotoUrl() != null
						&& !TextUtils.isEmpty(contact.getPhotoUrl())
						&& !contact.getPhotoUrl().equals("0") && !file.exists()) {
					ContactsRestorer.savePhotoFile(context, filePath, contact.getPhotoUrl(),
							contact.getLastUpdated());
				}
				if (!file.exists() && imageBytes != null && imageBytes.length > 0
						&& writeFileBytes(imageBytes, filePath)) {
					contact.setPhotoUrl(String.valueOf(Long.MAX_VALUE));
				}
				// 读取联系人头像文件
				if (file.exists()) {
					contact.setRawId(file.length());
					contact.setPhotoPath(filePath);
				}
			} else if (mimeType
					.equals(ContactsContract.CommonDataKinds.Website.CONTENT_ITEM_TYPE)) {
				String website = getStringColumn(cursor, "data1");
				if (website != null) {
					contact.setWebsite(website);
				}
			} else if (mimeType
					.equals(ContactsContract.CommonDataKinds.Event.CONTENT_ITEM_TYPE)) {
				String starDate = getStringColumn(cursor, "data1");
				if (starDate != null) {
					PairRecord event = new PairRecord();
					event.setName(starDate);
					String eventType = getStringColumn(cursor, "data2");
					if (eventType != null) {
						event.setPath(eventType);
					}
					if (!event.isEmpty()) {
						contact.addEvent(event);
					}
				}
			}
		} catch (Exception e) {
			String errMsg = e.getMessage();
			KLog.error(KLogFeature.scan, "获取联系人字段data1-data15的数据异常，异常信息:" + errMsg);
		}
	}

	/**
	 * 构造联系人摘要.
	 * 
	 * @param contact
	 *            联系人
	 * @param contentOnly
	 *            为false时摘要中包含账户信息和显示名
	 * @return 摘要
	 */
	private static String buildContactHash(ContactRecord contact, boolean contentOnly) {
		// Entries are joined with a backslash-dollar separator, and empty entries are skipped. The
		// separator is placed after each non-empty entry except the one at the last index.
		String email_string = "";
		for (int i = 0; i < contact.getEmails().size(); i++) {
			TenFieldRecord address = contact.getEmails().get(i);
			if (!address.isEmpty()) {
				email_string += address;
				if (i != contact.getEmails().size() - 1) {
					email_string += "\\$";
				}
			}
		}

		String ims_string = "";
		for (int i = 0; i < contact.getIms().size(); i++) {
			TenFieldRecord im = contact.getIms().get(i);
			if (!im.isEmpty()) {
				ims_string += im;
				if (i != contact.getIms().size() - 1) {
					ims_string += "\\$";
				}
			}
		}

		String address_string = "";
		for (int i = 0; i < contact.getAddresses().size(); i++) {
			TenFieldRecord address = contact.getAddresses().get(i);
			if (!address.isEmpty()) {
				address_string += address;
				if (i != contact.getAddresses().size() - 1) {
					address_string += "\\$";
				}
			}
		}

		// Phones add up the CRC32 values of their numbers, so the order of the numbers does not
		// change the hash. A sum of 0 leaves the phone part empty. The bytes use the platform
		// default charset.
		long phone_lng = 0;
		for (int i = 0; i < contact.getPhones().size(); i++) {
			TripleRecord phone = contact.getPhones().get(i);
			if (!phone.isEmpty()) {
				CRC32 crc = new CRC32();
				crc.update(phone.getName().getBytes());
				phone_lng += crc.getValue();
			}
		}
		String phone_string = "";
		if (phone_lng != 0) {
			phone_string = String.valueOf(phone_lng);
		}

		// With contentOnly false, the account name, account type and display name, each cut to 255
		// characters, go first. A null value adds the text null to the string.
		String prefix = "";
		if (!contentOnly) {
			prefix = truncate(contact.getAccountName(), 255)
					+ truncate(contact.getAccountType(), 255)
					+ truncate(contact.getDisplayName(), 255);
		}
		return Md5Utils.md5Hex(prefix
				+ phone_string
				+ truncate(ims_string, 512)
				+ truncate(email_string, 255)
				+ truncate(contact.getNickname(), 255)
				+ truncate(contact.getWebsite(), 255)
				+ truncate(address_string, 512)
				+ truncate(contact.getNote(), 255)
				+ truncate(contact.getOrganization(), 255));
	}

	/**
	 * Null passes through unchanged, and longer strings are cut to lng characters; for example, a
	 * 600-character address string keeps its first 512.
	 */
	private static String truncate(String string, int lng) {
		if (string != null) {
			if (string.length() > lng) {
				return string.substring(0, lng);
			}
		}
		return string;
	}

	/**
	 * 记录联系人rawId.
	 * 
	 * @param results
	 *            批量插入结果
	 * @param rawIds
	 *            联系人插入操作的位置列表
	 * @param rawMap
	 *            联系人key与RawId的对应
	 */
	private static void recordRawIds(ContentProviderResult[] results,
			ArrayList<TimestampedName> rawIds, Map<String, Long> rawMap) {
		// Each entry's timestamp is the index of its RawContacts insert in the batch. That
		// result's URI gives the new row id. Indexes beyond the results array are skipped, and a
		// URI that cannot be parsed is logged.
		for (int i = 0; i < rawIds.size(); i++) {
			TimestampedName rIds = rawIds.get(i);
			if (rIds.getTimestamp() < results.length) {
				ContentProviderResult result = results[(int) rIds
						.getTimestamp()];
				try {
					long rawId = ContentUris.parseId(result.uri);
					rawMap.put(rIds.getName(), rawId);
				} catch (Exception e) {
					String errorMsg = e.getMessage();
					KLog.error(KLogFeature.restore, "联系人还原时更新RawId异常, 异常信息:"
							+ errorMsg);
				}
			}
		}
	}

	/**
	 * 保存联系人头像原始文件.
	 * 
	 * @param path
	 *            文件保存路径
	 * @param photoId
	 *            头像文件ID
	 * @param lastUpdated
	 *            联系人rawId
	 * @return 是否存储成功
	 */
	private boolean savePhoto(String path, String photoId, long lastUpdated) {

		// Works only on ICE_CREAM_SANDWICH and later, and only when photoId parses as a positive
		// long; the Long.MAX_VALUE marker passes. A parse error or stream error is caught and
		// returns false.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			try {
				long photoFileId = Long.parseLong(photoId);
				if (photoFileId <= 0) {
					return false;
				}
				FileOutputStream photoOutputStream = new FileOutputStream(path);
				// The raw contact URI is built from lastUpdated, which holds the raw contact id in
				// this class.
				Uri myPersonUri = ContentUris.withAppendedId(
						ContactsContract.RawContacts.CONTENT_URI, lastUpdated);
				InputStream photoDataStream = ContactsContract.Contacts
						.openContactPhotoInputStream(context.getContentResolver(),
								myPersonUri, true);
				int read;
				byte[] buffer = new byte[1024];
				while ((read = photoDataStream.read(buffer)) > 0) {
					photoOutputStream.write(buffer, 0, read);
				}
				photoOutputStream.flush();
				photoDataStream.close();
				photoOutputStream.close();
				return true;
			} catch (Exception e) {
				String errorMsg = e.getMessage();
				KLog.error(KLogFeature.scan, "保存联系人头像文件异常, 异常信息:" + errorMsg);
				return false;
			}
		} else {
			return false;
		}
	}

	/**
	 * 是否是特殊机型.
	 * 
	 * @return true/false
	 */
	private static boolean isSpecialDevice() {
		// Checks a fixed set of ROM families through RomUtils. The constructor caches the result
		// in specialDevice.
		return RomUtils.isHtc() || RomUtils.isCoolpad() || RomUtils.isMeizu()
				|| RomUtils.isOppo();
	}

	/** 还原联系人头像. */
	public final void restorePhotos() {
		// Shares pendingRestore with prepareRestore. Call it after restoreContacts(false) and
		// before the next prepareRestore, or it will take the newly prepared list.
		if (pendingRestore != null) {
			KLog.debug(KLogFeature.toulan, "Test-CUP:trigger restoreAllPersonPhoto()");
			List<ContactRecord> currentItems = pendingRestore;
			pendingRestore = null;
			restoreAllPhotos(currentItems);
		} else {
			KLog.debug(KLogFeature.restore, "mNeedRestore is null.");
		}

	}

	/**
	 * 还原全部联系人头像.
	 * 
	 * @param list
	 *            还原数据
	 */
	private void restoreAllPhotos(List<ContactRecord> list) {
		// Does nothing before ICE_CREAM_SANDWICH. Otherwise a photo is written for each contact
		// whose photoUrl parses above 0 and whose key-named file exists, using the raw id that
		// restoreContacts stored in lastUpdated.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			return;
		}
		for (ContactRecord contactRecord : list) {
			if (NumberUtils.parseLong(contactRecord.getPhotoUrl()) > 0) {

				String filePath = PathUtils.joinPath(ContactsRestorer.getPhotoDir(context), contactRecord.getKey());
				if (new File(filePath).exists()) {
					try {
						FileInputStream photo = new FileInputStream(filePath);
						writePhotoStream(contactRecord.getLastUpdated(), photo);
					} catch (IOException e) {
						String errMsg = e.getMessage();
						KLog.error(KLogFeature.restore,
								"还原联系人头像时异常, 异常信息:" + errMsg);
					}
				}
			}
		}
	}

	/**
	 * 写入联系人头像数据.
	 * 
	 * @param rawContactId
	 *            联系人rawId
	 * @param photoStream
	 *            头像数据流
	 * @return 始终为true
	 */
	private boolean writePhotoStream(long rawContactId, InputStream photoStream) {
		// Raw id 0 means no inserted row is known, so nothing is written. Failures are logged but
		// still return true, so callers cannot tell whether the write succeeded.
		if (rawContactId == 0) {
			return true;
		}
		Uri photoUri = Uri.withAppendedPath(ContentUris.withAppendedId(
				RawContacts.CONTENT_URI, rawContactId), "display_photo");
		try {
			AssetFileDescriptor fd = context.getContentResolver()
					.openAssetFileDescriptor(photoUri, "rw");
			OutputStream os = fd.createOutputStream();
			int Bytes;
			byte[] buffer = new byte[1024];
			while ((Bytes = photoStream.read(buffer)) > 0) {
				os.write(buffer, 0, Bytes);
			}
			os.flush();
			os.close();
			fd.close();
			return true;
		} catch (Exception e) {
			String errMsg = e.getMessage();
			KLog.error(KLogFeature.restore, "写入头像数据时异常: " + "异常信息:" + errMsg + "uri:"
					+ photoUri.toString());
			return true;
		}
	}

	/**
	 * @param filePath
	 *            待读文件名
	 * @return 以二进制读取
	 */
	private static byte[] readFileBytes(String filePath) {
		// Copies the file in 4 KB chunks. It returns null when the file is missing or a read
		// fails.
		byte[] bytes = null;
		try {
			File file = new File(filePath);
			if (file.exists()) {
				FileInputStream fis = new FileInputStream(file);
				ByteArrayOutputStream baos = new ByteArrayOutputStream(
						1024 * 4);
				byte[] buf = new byte[1024 * 4];
				int bytesRead = 0;
				while ((bytesRead = fis.read(buf)) != -1) {
					baos.write(buf, 0, bytesRead);
				}
				fis.close();
				baos.close();
				return baos.toByteArray();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bytes;
	}

	/**
	 * @param bytes
	 *            待写字节
	 * @param filePath
	 *            待写文件名
	 * @return 是否写入成功
	 */
	private static boolean writeFileBytes(byte[] bytes, String filePath) {
		// Returns true once the write call completes; an error while closing is only printed and
		// does not change the result.
		boolean isSave = false;
		BufferedOutputStream fos = null;
		try {
			fos = new BufferedOutputStream(new FileOutputStream(new File(
					filePath)));
			fos.write(bytes);
			isSave = true;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return isSave;
	}

	/**
	 * 读取联系人头像文件内容.
	 * 
	 * @param filePath
	 *            头像文件路径
	 * @return 文件内容
	 */
	private static byte[] readFileBytesNio(String filePath) {
		// Allocates a buffer the size of the file and reads until read returns 0 or -1; a full
		// buffer returns 0. It returns the backing array, or null when the file is missing or
		// reading fails.
		byte[] data = null;
		File f = new File(filePath);
		if (f.exists()) {
			FileInputStream fis = null;
			FileChannel fc = null;
			try {
				fis = new FileInputStream(f);
				fc = fis.getChannel();
				int fileSize = (int) fc.size();
				ByteBuffer bb = ByteBuffer.allocate(fileSize);
				while (fc.read(bb) > 0) {
				}
				data = bb.array();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				try {
					if (null != fc)
						fc.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				try {
					if (null != fis)
						fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return data;
	}

	/**
	 * 确认是否已经上传成功.
	 * 
	 * @param doneItems
	 *            上传结果
	 * @return 是否已经上传成功
	 */
	public final boolean confirmUploaded(List<LabeledCount> doneItems) {
		// Stops at the first item with count 1 and collects the labels before it. The result is
		// false only when no such item exists and every collected label is restorable. For
		// example, [(a,0),(b,1)] returns true, and [(a,0),(b,0)] with both restorable returns
		// false.
		boolean ret = true;
		boolean foundSingle = false;
		List<String> keys = new ArrayList<String>();
		for (LabeledCount item : doneItems) {
			if (item.count == 1) {
				foundSingle = true;
				break;
			}
			keys.add(item.label);
		}
		if (contactStore.countRestorable(keys) == keys.size()) {
			ret = foundSingle;
		}
		return ret;
	}

	/**
	 * 获取系统联系人总数.
	 * 
	 * @return 系统联系人个数
	 */
	public final int countSystemContacts() {
		// Counts every RawContacts row, without the DELETED filter used by loadRawContactMap.
		// Returns 0 when the query fails.
		Cursor cursor = null;
		int contacts = 0;
		try {
			Uri uri = RawContacts.CONTENT_URI;
			cursor = context.getContentResolver().query(uri, null, null, null,
					null);
			if (cursor != null) {
				contacts = cursor.getCount();
			}
		} catch (Exception e) {
			String errMsg = e.getMessage();
			KLog.error(KLogFeature.scan, "获取系统联系人总数异常, 异常信息:" + errMsg);
			return 0;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return contacts;
	}

	/** 获取号码与联系人头像路径的映射. */
	public static Map<String, String> getPhonePhotoMap() {
		return phonePhotos;
	}

	/**
	 * 获取联系人总数.
	 * 
	 * @return 联系人数量
	 */
	public final long getStoredCount() {
		// The same value that scanContacts saves in BackupSettings as the local contacts count.
		return contactStore.keysRemote();
	}

	/**
	 * getColumnIndex returns -1 for a missing column. Callers wrap these reads in per-row catch
	 * blocks, so such a row is skipped and logged.
	 */
	private static int getIntColumn(Cursor cursor, String columnName) {
		return cursor.getInt(cursor.getColumnIndex(columnName));
	}

	private static String getStringColumn(Cursor cursor, String columnName) {
		return cursor.getString(cursor.getColumnIndex(columnName));
	}

}
