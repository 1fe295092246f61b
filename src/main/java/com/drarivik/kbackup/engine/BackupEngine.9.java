package com.drarivik.kbackup.engine;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.RemoteException;
import android.os.StatFs;
import android.provider.ContactsContract;
import android.provider.ContactsContract.RawContacts;
import android.support.v4.util.LongSparseArray;
import android.text.TextUtils;

import com.drarivik.common.utils.EventFence;
import com.drarivik.common.utils.EventFenceRouter;
import com.drarivik.common.utils.Log.KLog;
import com.drarivik.common.utils.NetworkUtils;
import com.drarivik.common.utils.RomUtils;
import com.drarivik.gcm.GcmRegistrar;
import com.drarivik.kbackup.KBackupApplication;
import com.drarivik.kbackup.aidl.BackupEngineStub;
import com.drarivik.kbackup.aidl.CategoryInfo;
import com.drarivik.kbackup.aidl.ContactsItem;
import com.drarivik.kbackup.aidl.IEngineService;
import com.drarivik.kbackup.aidl.Picture;
import com.drarivik.kbackup.backup.AlarmBackup;
import com.drarivik.kbackup.backup.AppDownloadManager;
import com.drarivik.kbackup.backup.BackupBatchReporter;
import com.drarivik.kbackup.backup.BackupPicture;
import com.drarivik.kbackup.backup.ContactRecord;
import com.drarivik.kbackup.backup.ContactsClassifier;
import com.drarivik.kbackup.backup.ContactsMergeDbOperator;
import com.drarivik.kbackup.backup.DictionarySyncManager;
import com.drarivik.kbackup.backup.FourFieldRecord;
import com.drarivik.kbackup.backup.PairRecord;
import com.drarivik.kbackup.backup.TenFieldRecord;
import com.drarivik.kbackup.backup.ThreeFieldRecord;
import com.drarivik.kbackup.backup.TripleRecord;
import com.drarivik.kbackup.backup.TypedItem;
import com.drarivik.kbackup.backup.VideoManager;
import com.drarivik.kbackup.CloudParams;
import com.drarivik.kbackup.PictureDAO;
import com.drarivik.kbackup.net.CloudTransferEngine;
import com.drarivik.kbackup.notification.BackupNotifier;
import com.drarivik.kbackup.observer.CallLogObserver2;
import com.drarivik.kbackup.observer.MusicObserver;
import com.drarivik.kbackup.observer.VideoContentObserver;
import com.drarivik.kbackup.provider.EventProvider;
import com.drarivik.kbackup.receiver.BatteryBroadcastReceiver;
import com.drarivik.kbackup.receiver.BatteryStateListener;
import com.drarivik.kbackup.receiver.NetworkStateListener;
import com.drarivik.kbackup.utils.StoragePathFinder;
import com.drarivik.user.core.sdk.usermanager.IUserManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Future;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * This engine serves the remote backup interface and reacts to network and battery events. Video
 * backups are serialized by lock, and restoreContacts deletes contacts before inserting new ones.
 */
public final class BackupEngine extends BackupEngineStub 
		implements ResultListener, NetworkStateListener, 
		BatteryStateListener {
	private static int currentBackupType = 0;
	Context context = KBackupApplication.mContext;
	private Handler handler = KBackupApplication.getInstance().getHandler();
	IEngineService remoteCallback = null;
	
	// 相关扫描器
	private ContactsMergeDbOperator contactsReader = null;
	private ContactsClassifier configStore = null;
	PictureDAO appScanner = null;
	BackupPicture appBackup2 = null;
	CloudTransferEngine cloudEngine = null;
	
	// 同步锁
	private Lock stateLock = new ReentrantLock();
	private Lock lock = new ReentrantLock();
	
	// 观察者
	private CallLogObserver2 dictionaryObserver = null;
	private MusicObserver fileCache = null;
	private VideoContentObserver mediaVideoObserver = null;
	
	BackupEngineEventDispatcher taskQueue = null;
	private CompressProgressTracker queryTask = null;
	
	AlarmBackup calendarBackup = null;
	DictionarySyncManager bookmarkBackup = null;
	AppDownloadManager contactSyncer = null;
	VideoManager deviceInfoStore = null;
	
	long lastRunTime = 0;
	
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
	private boolean pauseRequested = false;
	private boolean photoEnabled = false;
	private boolean hasCategoryData = false;
	int pendingCount = 0;
	int audioScanCount = 0;
	int docScanCount = 0;
	int appScanCount = 0;
	int appStatus = 0;
	private int retryCount = 0;
	
	private IUserManager userManager = null;
	private boolean isUserInfoUpdating = false;
	private long lastRefreshTime = 0;
	
	private LongSparseArray<Future<?>> pendingTasks = null;
	
	private boolean backupRunning = false;
	
    boolean isBackingUp = false;
    boolean busy = false;
    boolean finished2 = false;
    int lastBackupType = 0;
	boolean batteryLow = false;
	private Runnable batteryUpdateTask = new ConnectivityCheckTask(this);
	
	private void sendProgress(int mode, int progress, int extra) {
		// A missing callback or a RemoteException means the progress update is dropped. It is
		// never retried.
		if (remoteCallback != null) {
			try {
				remoteCallback.onProgress(mode, progress, extra);
			} catch (RemoteException ex) {
			}
		}
	}
	
	final void resetTaskState() {
		busy = false;
		finished2 = false;
		this.lastBackupType = 0;
	}
	
	/**
	 * The result is 1 only when no task is busy and the last one finished. Every other combination
	 * gives 0.
	 */
	public final int getPauseFlag() {
		int i;
		if (!busy && finished2)
			i = 1;
		else
			i = 0;
		return i;
	}

	@Override
	public final void pauseTask() throws RemoteException {
		BackupNotifier.cancelNotification(10);
		backupSource.getPendingCount();
	}

	@Override
	public final void stopTask() throws RemoteException {
		BackupNotifier.cancelNotification(10);
		BackupNotifier.showNetworkChangeNotice(lastBackupType, getPauseFlag());
		resetTaskState();
	}

	/**
	 * 网络状态变化
	 */
	@Override
	public final void onNetworkTypeChanged(int networkType) {
		boolean connected = NetworkUtils.isNetworkAvailable(context);
		if (!connected) {
			this.cloudOnline = false;
		} else if (connected && !this.cloudOnline) {
			// The check task is posted only on a change from offline to online. Losing the network
			// just clears cloudOnline.
			this.handler.post(batteryUpdateTask);
		}
		// When all tasks are finished but still running, a network change resumes them only while
		// charging. Otherwise the change is always forwarded.
		if (backupSource.isAllFinished()
				&& backupSource.isRunning()) {
			if (BatteryBroadcastReceiver.charging) {
				onNetworkChanged(connected, networkType, true);
			}
		} else {
			onNetworkChanged(connected, networkType, false);
		}
		if (connected && (networkType == 1)) {
			submitBackgroundTask(new WifiConnectedTask(this));
		}
		if (connected) {
			submitBackgroundTask(new NetworkConnectedTask(this));
		}
		if (remoteCallback != null) {
			try {
				remoteCallback.onNetworkStateChanged(connected, networkType);
			} catch (RemoteException ex) {
				ex.printStackTrace();
			}
		}
		byte currentNetworkType = NetworkUtils.getNetworkType(context);
		// The network type is read again and handed to a task that runs 2000 ms later, after the
		// new connection has settled.
		handler.postDelayed(new NetworkChangeTask(this, currentNetworkType), 2000);
		if (connected) {
			GcmRegistrar.getInstance().register(context);
		}
	}

	/**
	 * 电池电量的变化
	 */
	@Override
	public final void onBatteryLevelChanged(int level) {
		KLog.debug(KLog.KLogFeature.alone, "notifyBatteryPercentChange "
				+ level);
	}

	/**
	 * 电池充电状态变化
	 */
	@Override	
	public final void onPowerStateChanged(boolean plugged) {
		boolean isVideo = backupSource.isAllFinished();
		KLog.debug(KLog.KLogFeature.alone, "notifyBatteryStatusChange : plug "
				+ plugged + " , isVideo " + isVideo);
		// Power changes act only when all tasks are finished. Plugging in resumes running tasks.
		// Unplugging during a backup pauses them with reason 2 and sets the queue silent unless
		// battery is already low.
		if (isVideo) {
			boolean connected = NetworkUtils.isNetworkAvailable(context);
			int networkType = NetworkUtils.getNetworkType(context);
			if (plugged) {
				if (backupSource.isRunning()) {
					onNetworkChanged(connected, networkType, true);
				}
			} else if (isBackingUp) {
				if (!batteryLow) {
					taskQueue.setSilent(true);
				}
				KLog.info(KLog.KLogFeature.backup,
						"充电状态变化触发任务暂停");
				backupSource.getTaskCountByType(2);
			}
		}
	}

    @Override
    public final boolean isBackupRunning() throws RemoteException {
    	Context context = KBackupApplication.mContext;
		// The running marker is read from EventFence while external storage is mounted and from
		// EventProvider otherwise. In the provider case, only the value 241 means running.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			return EventFence.isEventActive(context, "backupdoing_4AC84DB293DD4737A039F4F8BE7B6B99");
		} else {
			return EventProvider.queryEvent(context, "backupdoing_4AC84DB293DD4737A039F4F8BE7B6B99") == 241;
		}
    }
    
    @Override
    public final boolean hasPicturesOutsideStorage(final String folder, boolean isMoving, long[] ids) throws RemoteException {
		boolean flag = false;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			StoragePathFinder pathFinder = new StoragePathFinder();
			ArrayList<String> list = pathFinder.getStoragePaths();
			//只有当有且超过一个外部存储的时候才检查
			if (list != null && list.size() > 1) {
				List<Picture> pictureLists = null;
				if (isMoving) {
					pictureLists = appScanner.queryLargeByIds(folder, ids);
				} else {
					pictureLists = appScanner.queryPicturesByIds(ids);
				}
				if (pictureLists != null && pictureLists.size() > 0) {
					String internalStorage = Environment
							.getExternalStorageDirectory().getAbsolutePath();
					flag = false;
					//如果有一个图片路径不包含第一个外部存储的路径，则判定为不在第一存储位置
					for (int i = 0; i < ids.length; i++) {
						Picture picture = pictureLists.get(i);
						// This is a substring test against the primary external storage path. A
						// single picture outside that path makes the result true.
						if (!picture.getPath().contains(internalStorage)) {
							flag = true;
						}
					}
				}
			}
		}
		return flag;
    }

    @Override
    public final long getStorageAvailableBytes() throws RemoteException {
    	String path = BackupPicture.getSdCardRoot();
    	KLog.debug(KLog.KLogFeature.alone, "pic restore path = " + path);
    	StatFs localStatFs = new StatFs(path);
		// Block size is widened to long before the multiply, so the product cannot overflow int.
		// For example, 4096 × 1,000,000 blocks is 4,096,000,000 bytes, which is above the int
		// range.
		long blocksize = localStatFs.getBlockSize();
		localStatFs.getBlockCount();
		long availableBlocks = localStatFs.getAvailableBlocks();
		return availableBlocks * blocksize;
    }
   
    @Override
    public final int getPictureCount() throws RemoteException {
    	return configStore.getPictureCount();
    }

    @Override
    public final int getVideoCount() throws RemoteException {
    	return configStore.getVideoCount();
    }

    @Override
    public final int getMusicCount() throws RemoteException {
    	return configStore.getMusicCount();
    }

    @Override
    public final int getDocumentCount() throws RemoteException {
    	return configStore.getDocumentCount();
    }

    @Override
    public final int getAppCount() throws RemoteException {
    	return configStore.getAppCount();
    }

    @Override
    public final int getSmsCount() throws RemoteException {
    	return configStore.getSmsCount();
    }

    @Override
    public final int getCallLogCount() throws RemoteException {
    	return configStore.getCallLogCount();
    }

    @Override
    public final int getBookmarkCount() throws RemoteException {
    	return configStore.getBookmarkCount();
    }
    
	@Override
	public final int getNoteCount() throws RemoteException {
		return configStore.getNoteCount();
	}

    @Override
    public final List<ContactsItem> getContactList()
    		throws RemoteException {
    	return configStore.getContactList();
    }

    @Override
    public final List<ContactsItem> getFavoriteContacts()
    		throws RemoteException {
    	return configStore.getFavoriteContacts();
    }
    
	@Override
	public final List<ContactsItem> getClassifiedContacts()
			throws RemoteException {
		return this.configStore.getClassifiedContacts();
	}
    
	@Override
	public final List<ContactsItem> getDeletedContacts()
			throws RemoteException {
    	return configStore.getDeletedContacts();
    }
	
    @Override
    public final List<ContactsItem> getLocalContacts()
    		throws RemoteException {
    	return configStore.getLocalContacts();
    }

    @Override
    public final List<ContactsItem> getCloudContacts()
    		throws RemoteException {
    	return configStore.getCloudContacts();
    }

    @Override
    public final List<ContactsItem> getSimContacts()
    		throws RemoteException {
    	return configStore.getSimContacts();
    }
    
    @Override
    public final void resetCounters() {
    	configStore.resetCounters();
    }
    
	@Override
	public final void restoreContacts() {
    	List<ContactRecord> serverData = contactsReader
				.getContactsToInsert();
		List<TypedItem> localData = contactsReader
				.getContactsToDelete();
		
		ArrayList<ContentProviderOperation> batch = new ArrayList<ContentProviderOperation>();
		ContentResolver resolver = context
				.getContentResolver();
		// Pass 1
		int dataSize = localData.size();
		for (int i = 0; i < dataSize; i++) {
			ContactRecord record = (ContactRecord) localData.get(i);
			long contactId = record.getRawContactId();
			// Build the ContentProviderOperation to delete the Contact and its
			// Data
			ContentProviderOperation.Builder builder = ContentProviderOperation
					.newDelete(ContactsContract.RawContacts.CONTENT_URI);
			builder.withSelection(
					ContactsContract.RawContacts._ID + "="
							+ contactId, null);
			batch.add(builder.build());

			// Once we have 200 operations in the batch, submit them and
			// reset the array list
			if (batch.size() >= 200) {
				applyContactBatch(resolver, batch);
				batch.clear();
			}
		}

		// Flush any remaining operations
		applyContactBatch(resolver, batch);
		
		insertRawContacts(serverData);
    }
	
	private static long insertRawContact(ContentResolver resolver, ContentValues oneRawContactValues) {
		long rawContactId2 = -1;
		try {
			rawContactId2 = ContentUris.parseId(
					resolver.insert(ContactsContract.RawContacts.CONTENT_URI, oneRawContactValues));
		} catch (Exception ex) {
			// 容错
		}
		return rawContactId2;
	}

	private static void addContactField(ArrayList<ContentProviderOperation> operationList, String dataType, String columnName, String field, long rawContactId2){
		operationList.add(ContentProviderOperation
				.newInsert(ContactsContract.Data.CONTENT_URI)
				.withValue(ContactsContract.Data.RAW_CONTACT_ID, rawContactId2)
				.withValue(ContactsContract.Data.MIMETYPE, dataType)
				.withValue(columnName, field)
				.build());
	}
	
	private static void addContactDetails(ArrayList<ContentProviderOperation> operationList,
			ContactRecord entry, long rawContactId2) {
		// Add name
		operationList.add(ContentProviderOperation
				.newInsert(ContactsContract.Data.CONTENT_URI)
				.withValue(ContactsContract.Data.RAW_CONTACT_ID, rawContactId2)
				.withValue(ContactsContract.Data.MIMETYPE,
						ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
				.withValue(ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME, entry.getFamilyName())
				.withValue(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME, entry.getGivenName())
				.withValue(ContactsContract.CommonDataKinds.StructuredName.MIDDLE_NAME, entry.getMiddleName())
				.withValue(ContactsContract.CommonDataKinds.StructuredName.PREFIX, entry.getPrefix())
                .withValue(ContactsContract.CommonDataKinds.StructuredName.SUFFIX, entry.getSuffix())
                .withYieldAllowed(true)
				.withValue(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, entry.getDisplayName())
				.build());
		
		// Add phone numbers
		List<TripleRecord> phoneNo = entry.getPhones();
		String type = null;
		String label = null;
		for (int j = 0; j < phoneNo.size(); j++) {
			TripleRecord rawPhoneNo = (TripleRecord) phoneNo.get(j);
			label = rawPhoneNo.getLabel();
			// A label made only of backslashes counts as empty. For example, "\\\\" becomes "".
			if (label.replace("\\", "").length() == 0)
				label = "";
			type = rawPhoneNo.getType();
			// A custom label needs TYPE_CUSTOM for the provider to use it. So an empty type paired
			// with a non-empty label is set to that constant, while an explicit type is kept.
			if (!TextUtils.isEmpty(label) && TextUtils.isEmpty(type)) {
				type = String.valueOf(ContactsContract.CommonDataKinds.Phone.TYPE_CUSTOM);
			}
			operationList
					.add(ContentProviderOperation
							.newInsert(ContactsContract.Data.CONTENT_URI)
							.withValue(ContactsContract.Data.RAW_CONTACT_ID,
									rawContactId2)
							.withValue(
									ContactsContract.Data.MIMETYPE,
									ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
							.withValue(
									ContactsContract.CommonDataKinds.Phone.TYPE,
									type)
							.withValue(
									ContactsContract.CommonDataKinds.Phone.LABEL,
									label)
							.withValue(
									ContactsContract.CommonDataKinds.Phone.NUMBER,
									rawPhoneNo.getNumber()).build());
		}

		// Add email addresses
		List<ThreeFieldRecord> emailAddr = entry.getEmails();
		for (int j = 0; j < emailAddr.size(); j++) {
			ThreeFieldRecord rawEmailAddr = (ThreeFieldRecord) emailAddr.get(j);
			label = rawEmailAddr.getLabel();
			if (label.replace("\\", "").length() == 0)
				label = "";
			type = rawEmailAddr.getType();
			if (!TextUtils.isEmpty(label) && TextUtils.isEmpty(type)) {
				type = String.valueOf(ContactsContract.CommonDataKinds.Email.TYPE_CUSTOM);
			}
			operationList
					.add(ContentProviderOperation
							.newInsert(ContactsContract.Data.CONTENT_URI)
							.withValue(ContactsContract.Data.RAW_CONTACT_ID,
									rawContactId2)
							.withValue(
									ContactsContract.Data.MIMETYPE,
									ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE)
							.withValue(
									ContactsContract.CommonDataKinds.Email.TYPE,
									type)
							.withValue(
									ContactsContract.CommonDataKinds.Email.LABEL,
									label)
							.withValue(
									ContactsContract.CommonDataKinds.Email.DATA,
									rawEmailAddr.getAddress()).build());
		}
		
		// Add Event
		List<PairRecord> event = entry.getEvents();
		for (int j = 0; j < event.size(); j++) {
			PairRecord rawEvent = (PairRecord) event.get(j);
			operationList
					.add(ContentProviderOperation
							.newInsert(ContactsContract.Data.CONTENT_URI)
							.withValue(ContactsContract.Data.RAW_CONTACT_ID,
									rawContactId2)
							.withValue(
									ContactsContract.Data.MIMETYPE,
									ContactsContract.CommonDataKinds.Event.CONTENT_ITEM_TYPE)
							.withValue(
									ContactsContract.CommonDataKinds.Event.START_DATE,
									rawEvent.getStartDate())
							.withValue(
									ContactsContract.CommonDataKinds.Event.TYPE,
									rawEvent.getType()).build());
		}
		
		// Add IM
		List<FourFieldRecord> imItem = entry.getIms();
		for (int j = 0; j < imItem.size(); j++) {
			FourFieldRecord rawIMItem = (FourFieldRecord) imItem.get(j);
			label = rawIMItem.getProtocol();
			String proto = rawIMItem.getCustomProtocol();
			// The same rule holds for IM rows. A custom protocol with an empty protocol field gets
			// PROTOCOL_CUSTOM, while a protocol that is already set is kept.
			if (!TextUtils.isEmpty(proto) && TextUtils.isEmpty(label)) {
				label = String.valueOf(ContactsContract.CommonDataKinds.Im.PROTOCOL_CUSTOM);
			}
			operationList
					.add(ContentProviderOperation
							.newInsert(ContactsContract.Data.CONTENT_URI)
							.withValue(ContactsContract.Data.RAW_CONTACT_ID,
									rawContactId2)
							.withValue(
									ContactsContract.Data.MIMETYPE,
									ContactsContract.CommonDataKinds.Im.CONTENT_ITEM_TYPE)
							.withValue(
									ContactsContract.CommonDataKinds.Im.DATA,
									rawIMItem.getData())
							.withValue(
									ContactsContract.CommonDataKinds.Im.PROTOCOL,
									label)
							.withValue(
									ContactsContract.CommonDataKinds.Im.TYPE,
									rawIMItem.getType())
							.withValue(
									ContactsContract.CommonDataKinds.Im.CUSTOM_PROTOCOL,
									proto).build());
		}

		// Add organization
		operationList
				.add(ContentProviderOperation
						.newInsert(ContactsContract.Data.CONTENT_URI)
						.withValue(ContactsContract.Data.RAW_CONTACT_ID,
								rawContactId2)
						.withValue(
								ContactsContract.Data.MIMETYPE,
								ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE)
						.withValue(
								ContactsContract.CommonDataKinds.Organization.COMPANY,
								entry.getCompany())
						.withValue(ContactsContract.CommonDataKinds.Organization.TITLE,
								entry.getTitle()).withYieldAllowed(true).build());
		
		// Add note field
		addContactField(operationList, ContactsContract.CommonDataKinds.Note.CONTENT_ITEM_TYPE, ContactsContract.CommonDataKinds.Note.NOTE, entry.getNote(), rawContactId2);

		// add website field
		addContactField(operationList, ContactsContract.CommonDataKinds.Website.CONTENT_ITEM_TYPE, ContactsContract.CommonDataKinds.Website.URL, entry.getWebsite(), rawContactId2);
		
		// add nickname field
		addContactField(operationList, ContactsContract.CommonDataKinds.Nickname.CONTENT_ITEM_TYPE, ContactsContract.CommonDataKinds.Nickname.NAME, entry.getNickname(), rawContactId2);
		
		// Add postal address
		List<TenFieldRecord> postalAddr = entry.getPostalAddresses();
		for (int j = 0; j < postalAddr.size(); j++) {
			TenFieldRecord rawPostalAddr = (TenFieldRecord) postalAddr.get(j);
			label = rawPostalAddr.getLabel();
			if (label.replace("\\", "").length() == 0)
				label = "";
			type = rawPostalAddr.getType();
			if (!TextUtils.isEmpty(label) && TextUtils.isEmpty(type)) {
				type = String.valueOf(ContactsContract.CommonDataKinds.StructuredPostal.TYPE_CUSTOM);
			}
			operationList
					.add(ContentProviderOperation
							.newInsert(ContactsContract.Data.CONTENT_URI)
							.withValue(ContactsContract.Data.RAW_CONTACT_ID,
									rawContactId2)
							.withValue(
									ContactsContract.Data.MIMETYPE,
									ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE)
							.withValue(
									ContactsContract.CommonDataKinds.StructuredPostal.CITY,
									rawPostalAddr.getCity())
							.withValue(
									ContactsContract.CommonDataKinds.StructuredPostal.COUNTRY,
									rawPostalAddr.getCountry())
							.withValue(
									ContactsContract.CommonDataKinds.StructuredPostal.FORMATTED_ADDRESS,
									rawPostalAddr.getFormattedAddress())
							.withValue(
									ContactsContract.CommonDataKinds.StructuredPostal.NEIGHBORHOOD,
									rawPostalAddr.getNeighborhood())
							.withValue(
									ContactsContract.CommonDataKinds.StructuredPostal.POBOX,
									rawPostalAddr.getPobox())
							.withValue(
									ContactsContract.CommonDataKinds.StructuredPostal.POSTCODE,
									rawPostalAddr.getPostcode())
							.withValue(
									ContactsContract.CommonDataKinds.StructuredPostal.REGION,
									rawPostalAddr.getRegion())
							.withValue(
									ContactsContract.CommonDataKinds.StructuredPostal.TYPE,
									type)
							.withValue(
									ContactsContract.CommonDataKinds.StructuredPostal.LABEL,
									label)
							.withValue(
									ContactsContract.CommonDataKinds.StructuredPostal.STREET,
									rawPostalAddr.getStreet()).build());
		}

	}
	
	
	/**
	 * Raw contacts are inserted one at a time so that each new id is known. Their data rows then
	 * reference those ids in a single batch.
	 */
	private void insertRawContacts(List<ContactRecord> serverData)
	{
		// ---------------------------------------------------------------
		// Two-pass approach: the first pass inserts one raw contact per
		// entry and remembers its id, the second pass adds the data rows
		// of the inserted raw contacts in one batch.
		// ---------------------------------------------------------------
		long[] rawContactIds = new long[serverData.size()];
		ContentValues oneRawContactValues = new ContentValues();
		ContentResolver resolver = this.context.getContentResolver();
		for (int i = 0; i < serverData.size(); i++) {
			// One ContentValues object is reused for every entry. Clearing it first keeps account
			// or sync columns from the previous contact out of the next insert.
			oneRawContactValues.clear();
			ContactRecord entry = serverData.get(i);
	            oneRawContactValues.put(RawContacts.STARRED, entry.getStarred());
	            // On these ROMs the account name and type columns are left unset, and the raw
	            // contact is inserted without them.
	            if (!RomUtils.isHtc() && !RomUtils.isCoolpad() && !RomUtils.isMeizu() && !RomUtils.isOppo()) {
	            	oneRawContactValues.put(RawContacts.ACCOUNT_NAME, entry.getAccountName());
	            	oneRawContactValues.put(RawContacts.ACCOUNT_TYPE, entry.getAccountType());
	            }
	            
	            // 合并账号
	            oneRawContactValues.put(RawContacts.AGGREGATION_MODE, entry.getAggregationMode());
	            
	            // 多扩展字段
	            oneRawContactValues.put(RawContacts.SOURCE_ID, entry.getSourceId());
	            oneRawContactValues.put(RawContacts.SYNC1, entry.getSync1());
                oneRawContactValues.put(RawContacts.SYNC2, entry.getSync2());
                oneRawContactValues.put(RawContacts.SYNC3, entry.getSync3());
                oneRawContactValues.put(RawContacts.SYNC4, entry.getSync4());
				// insertRawContact returns -1 when the insert throws. The id array keeps that -1
				// so the second pass can skip the entry, and no data rows are built for a raw
				// contact that does not exist.
				rawContactIds[i] = insertRawContact(resolver,
						oneRawContactValues);
		}

		// ---------------------------------------------------------------
		// In the second pass, we add all the data rows associated with the
		// raw contacts we added in the first pass.
		// ---------------------------------------------------------------
		ArrayList<ContentProviderOperation> operationList = new ArrayList<ContentProviderOperation>();
		for (int i = 0; i < serverData.size(); i++) {
			if (rawContactIds[i] != -1) {
				ContactRecord entry = (ContactRecord) serverData.get(i);
				addContactDetails(operationList, entry, rawContactIds[i]);
			}
		}
		if (operationList.size() > 0) {
			ContentResolver resolver2 = context
					.getContentResolver();
			try {
				// All data rows of every inserted raw contact go in this one batch. If it throws,
				// the exception is only printed, and the raw contacts created in the first pass
				// stay without their name, phone and other rows.
				resolver2.applyBatch(ContactsContract.AUTHORITY, operationList);
			} catch (RemoteException e) {
				e.printStackTrace();
			} catch (OperationApplicationException e) {
				e.printStackTrace();
			}
		}
	
	}
	
	private static void applyContactBatch(ContentResolver resolver, ArrayList<ContentProviderOperation> batch) {
		if (batch.size() > 0) {
			try {
				resolver.applyBatch(ContactsContract.AUTHORITY, batch);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	public final int startVideoBackup(long[] ids, boolean mobileData, boolean charging, boolean busyState) {
		int result;
		// The result is a bit set. 1024 means blocked before the lock is taken, 32 means nothing
		// to back up, 64 means not enough cloud space, 0x80 means low cloud space, 0x200 means
		// paused and 1 means stopped.
		if (isBackupBlocked()) {
			result = 1024;
		} else {
			lock.lock();
			int triggerState = EventFenceRouter.createEvent(KBackupApplication.mContext,
					"backupdoing_4AC84DB293DD4737A039F4F8BE7B6B99");
			resetState();
			currentBackupType = 1;
			isBackingUp = true;
			busy = true;
			finished2 = false;
			this.lastBackupType = 1;
			taskQueue.setSilent(false);
			if (mobileData) {
				this.deviceInfoStore.setWifiOnly(true);
			} else {
				this.deviceInfoStore.setWifiOnly(false);
				// 只备份指定id的视频
				this.deviceInfoStore.setLocalKeys(ids);
			}
			// [0] 总大小, [1] 总数量
			long[] queryIds = new long[2];
			long totalSize = 0L;
			long totalCount = 0L;
			long[] totals = this.deviceInfoStore.getBackupTotals();
			// Category data is counted only when totals[0] is positive. Otherwise size and count
			// stay 0, and the method returns 32 without starting any transfer.
			if (totals != null && totals[0] > 0L) {
				hasCategoryData = true;
				totalSize = totals[1];
				totalCount = totals[0];
			}
			queryIds[0] = totalSize;
			queryIds[1] = totalCount;
			long targetSize = queryIds[0];
			int targetCount = (int) queryIds[1];
			if (targetSize == 0L) {
				result = 32;
			} else if (targetSize > cloudEngine.accountPrefs.getFreeSpace()) {
				// 云空间不足
				result = 64;
			} else {
				KLog.info(KLog.KLogFeature.backup, "================视频备份开始================");
				backupRunning = true;
				taskQueue.onBackupBegin(false, targetSize, targetCount, backupRunning);
				sendProgress(getRestoreMode(false, false), 0, 0);
				waitForTask(false);
				backupSource.startAll();
				submitRetryTask(false, false, false);
				backupSource.stopAll();
				awaitTasks();

				// 非wifi网络下暂停
				boolean pausedByNetwork;
				// Network type 1 is the only type treated as Wi-Fi. Any other type pauses the
				// tasks unless busyState is set.
				if (!busyState && NetworkUtils.getNetworkType(context) != 1) {
					backupSource.getTaskCountByType(1);
					pausedByNetwork = true;
				} else {
					pausedByNetwork = false;
				}
				// 未充电时暂停
				boolean pausedByBattery = false;
				// The tasks pause only when neither the caller's flag nor the broadcast receiver
				// reports charging.
				if (!charging && !BatteryBroadcastReceiver.charging) {
					backupSource.getTaskCountByType(2);
					pausedByBattery = true;
				}
				// Total count and size for type 15 are set, and the processed counters are zeroed,
				// before runSpecialStage reads them.
				setVideoCount(targetCount);
				clearVideoCount();
				clearVideoSize();
				setVideoSize(targetSize);
				result = runSpecialStage(1);
				cloudEngine.finishTransfer();
				// The low-space flag 0x80 is added only when the no-space bit 0x40 is not already
				// set, so a run is never reported as both out of space and low on space. The
				// threshold is 512 × 1024 × 1024 = 536870912 bytes.
				if ((result & 0x40) != 64) {
					// 剩余云空间小于512M
					if (cloudEngine.accountPrefs.getFreeSpace() < 536870912L)
						result |= 0x80;
				}
				int progress;
				// Pause and stop are both reported through cancelRequested. pauseRequested picks
				// between flag 0x200 (pause) and flag 1 (stop). The pause reason is checked
				// battery first, so a run paused by both battery and network reports 2.
				if (cancelRequested) {
					if (pauseRequested) {
						result |= 0x200; // 备份暂停
						if (pausedByBattery)
							progress = 2;
						else if (pausedByNetwork)
							progress = 1;
						else
							progress = 0;

						KLog.info(KLog.KLogFeature.backup, "本次备份有暂停操作");
					} else {
						result |= 1;  // 备份停止
						KLog.info(KLog.KLogFeature.backup, "本次备份有停止操作");
						progress = 0;
					}
					// Task state is kept when bit 2 of the result is set and cleared otherwise. A
					// fully successful run (result 0) is also cleared after onBackupEnd.
					if ((result & 2) != 2)
						resetTaskState();
				} else {
					progress = 0;
				}
				isBackingUp = false;
				// 生成通知
				if (hasCategoryData) {
					if (!pauseRequested) {
						CategoryInfo categoryInfo = new CategoryInfo();
						this.taskQueue.fillCategoryInfo(categoryInfo);
						if ((categoryInfo.getDoneCount() > 0L)
								|| (categoryInfo.getFailCount() > 0L)) {
							BackupNotifier.showVideoBackupResult(categoryInfo.getCategory(),
									(int) categoryInfo.getDoneCount(),
									(int) categoryInfo.getFailCount());
						}
					}
					BackupNotifier.cancelVideoMoveNotification();
				}
				taskQueue.onBackupEnd(result, true);
				backupRunning = false;
				if (result == 0)
					resetTaskState();
				sendProgress(getBackupMode(false, false), progress, 0);
				KLog.info(KLog.KLogFeature.backup, "================视频备份完成, 返回值:"+result+"================");
			}
			isBackingUp = false;
			currentBackupType = 0;

			// The running marker is removed only when createEvent returned 240. Any other return
			// value leaves the marker in place, and isBackupRunning keeps reporting it.
			if (triggerState == 240) {
				EventFenceRouter.removeEvent(KBackupApplication.mContext, "backupdoing_4AC84DB293DD4737A039F4F8BE7B6B99");
			}
			// 解除同步锁
			lock.unlock();
		}
		return result;
	}
	
	@Override
	public final int getVideoCategoryStatus(int type) throws RemoteException {
		// Only category type 15 is delegated. Any other type returns 0, and the setters below also
		// write only to type 15.
		return type == 15 ? deviceInfoStore.getCategoryStatus(type) : 0;
	}
	
	@Override
	public final int getVideoCategoryDetail(int type) throws RemoteException {
		return type == 15 ? deviceInfoStore.getCategoryDetail(type) : 0;
	}
	
	@Override
	public final long getVideoCategorySize(int type) throws RemoteException {
		return type == 15 ? deviceInfoStore.getCategorySize(type) : 0;
	}
	
    @Override
    public final long getVideoCategoryBytes(int type) throws RemoteException {
   	 return type == 15 ? deviceInfoStore.getCategoryBytes(type) : 0;
    }
    
    public final long getVideoBackupSize() {
    	long[] idsByCode = null;
    	long backupSize = 0L;

    	if (listener != null) {
    		try {
    			idsByCode = listener.getIdsByCode(15);
                // The backup size is index 1 of the array returned for code 15. A missing
                // listener, a short array or any exception gives 0.
                if ((idsByCode != null) && (idsByCode.length > 1)) {
                	backupSize = idsByCode[1];
                }
    		} catch (Exception e) {
    		}
    	}
    	return backupSize;
    }
    
    private void setVideoCount(int videoCount) {
		this.deviceInfoStore.setCount(15, videoCount);
	}

	private void clearVideoCount() {
		this.deviceInfoStore.setProcessedCount(15, 0);
	}

	private void clearVideoSize() {
		this.deviceInfoStore.setProcessedSize(15, 0L);
	}

	private void setVideoSize(long videoSize) {
		this.deviceInfoStore.setSize(15, videoSize);
	}
}
