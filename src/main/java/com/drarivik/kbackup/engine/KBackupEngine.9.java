package com.drarivik.kbackup.engine;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.net.Uri;
import android.os.Handler;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.drarivik.common.utils.Log.KLog;
import com.drarivik.kbackup.KBackupApplication;
import com.drarivik.kbackup.aidl.CategoryInfo;
import com.drarivik.kbackup.aidl.ContactsItem;
import com.drarivik.kbackup.aidl.IBackupEngine;
import com.drarivik.kbackup.data.BackupStatsReporter;
import com.drarivik.kbackup.data.CallLogManager;
import com.drarivik.kbackup.data.ContactEventRecord;
import com.drarivik.kbackup.data.ContactRecord;
import com.drarivik.kbackup.data.ContactsManager2;
import com.drarivik.kbackup.data.DataSyncTask;
import com.drarivik.kbackup.data.EmailRecord;
import com.drarivik.kbackup.data.MediaTask;
import com.drarivik.kbackup.data.PostalAddressRecord;
import com.drarivik.kbackup.data.SettingsBackupTask;
import com.drarivik.kbackup.data.VideoManager;
import com.drarivik.kbackup.settings.BackupSettingsStore;
import com.drarivik.kbackup.net.CloudTransferEngine;
import com.drarivik.kbackup.notification.BackupNotification;
import com.drarivik.kbackup.receiver.BatteryBroadcastReceiver;
import com.drarivik.kbackup.receiver.BootCompleteListener;
import com.drarivik.kbackup.receiver.ChargingStateListener;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Binder-side engine. Contact queries go to callLogStore, contact restore goes through the
 * contacts provider, and video state is kept in appHandler under category 15.
 */
public class KBackupEngine extends IBackupEngine.Stub
		implements com.drarivik.kbackup.engine.BackupEngineListener, ChargingStateListener, BootCompleteListener {

	/**
	 * Static, so it is shared by every engine instance in the process. backupVideo sets it to 1
	 * for the run and back to 0 on every path.
	 */
	private static int backupStage = 0;
	Context appContext = KBackupApplication.context;
	private Handler handler = KBackupApplication.getInstance().getHandler();
	private BackupStatsReporter contactSource = null;
	private ContactsManager2 callLogStore = null;
	CallLogManager calendarStore = null;
	CloudTransferEngine cloudEngine = null;
	/**
	 * Serialises video backup runs. Once taken in backupVideo, it is released only at that
	 * method's single return.
	 */
	private Lock lock = new ReentrantLock();
	BackupNotificationController backupTask = null;
	VideoManager appHandler = null;
	private KDataManager dataManager = null;
	BackupTaskQueue taskQueue = null;
	private BackupSettingsStore config = BackupSettingsStore.getInstance();
	private boolean restoreRunning = false;
	boolean backupStage1 = false;
	private boolean backupCancelled = false;
	private boolean paused = false;
	private boolean callLogSyncing = false;
	private boolean hasApps = false;
	int callLogCount = 0;
	int smsCount = 0;
	int bookmarkCount = 0;
	int oldPhase = 0;
	private ThreadPoolExecutor actionExecutor = null;
	private List<Future<?>> futures = null;
	private android.support.v4.util.LongSparseArray<Future<?>> futureSet = null;
	private boolean appStatusActive = false;
	boolean backupRunning = false;
	boolean backupActive = false;
	boolean cancelRequested = false;
	int backupType = 0;

	@Override
	public List<ContactsItem> getContactList()
		throws RemoteException
	{
		return callLogStore.getContactList();
	}

	@Override
	public List<ContactsItem> getGroupList()
		throws RemoteException
	{
		return callLogStore.getGroupList();
	}
	
	@Override
	public List<ContactsItem> getSmsList()
		throws RemoteException
	{
		return callLogStore.getSmsList();
	}
	
	@Override
	public List<ContactsItem> getCallLogList()
		throws RemoteException
	{
		return callLogStore.getCallLogList();
	}
	
	@Override
	public void resetContactState()
	{
		callLogStore.reset();
	}

	/**
	 * The restore list is read before any deletes are applied. Deletes are applied in their own
	 * batches, so a failure while inserting does not bring deleted rows back.
	 */
	@Override
	public void restoreContacts()
	{
		List<ContactRecord> localList = contactSource.getRestoreList();
		deleteContacts(contactSource.getDeleteList());
		insertContacts(localList);
	}
	
	/**
	 * Returns the new raw contact id, or -1 on any failure. This includes a null URI from insert,
	 * which makes parseId throw.
	 */
	private long insertRawContact(ContentResolver resolver, ContentValues values)
	{
		long l =-1L;
		try
		{
			Uri uri = resolver.insert(ContactsContract.RawContacts.CONTENT_URI, values);
			l = ContentUris.parseId(uri);
		}
		catch (Exception e)
		{
		}
		return l;
	}
	
	/**
	 * Inserts one raw contact at a time, because the data rows need each new id. The result is
	 * index-aligned with the list, with -1 where an insert failed.
	 */
	private long[] insertRawContacts(List<ContactRecord> list)
	{
		long contactDao[] = new long[list.size()];
		ContentValues contentvalues=new ContentValues();
		ContentResolver contentresolver = appContext.getContentResolver();
		for(int i = 0; i < list.size(); i ++)
		{
			// The same ContentValues is reused, so it is cleared to keep one record's columns from
			// leaking into the next.
			contentvalues.clear();
			ContactRecord contactRecod = list.get(i);
			contentvalues.put(ContactsContract.RawContacts.STARRED, contactRecod.getStarred());
			// Account columns are left out on these ROMs
			if(!com.drarivik.common.utils.DeviceUtils.isCustomRom() && !com.drarivik.common.utils.DeviceUtils.isVendorRom() && 
						!com.drarivik.common.utils.DeviceUtils.isLegacyRom() && !com.drarivik.common.utils.DeviceUtils.isRestrictedRom())
			{
				contentvalues.put(ContactsContract.RawContacts.ACCOUNT_NAME, contactRecod.getAccountName());
				contentvalues.put(ContactsContract.RawContacts.ACCOUNT_TYPE, contactRecod.getAccountType());
			}
			contentvalues.put(ContactsContract.RawContacts.AGGREGATION_MODE, contactRecod.getAggregationMode());
			contentvalues.put(ContactsContract.RawContacts.SOURCE_ID, contactRecod.getSourceId());
			contentvalues.put(ContactsContract.RawContacts.SYNC1, contactRecod.getSync1());
			contentvalues.put(ContactsContract.RawContacts.SYNC2, contactRecod.getSync2());
			contentvalues.put(ContactsContract.RawContacts.SYNC3, contactRecod.getSync3());
			contentvalues.put(ContactsContract.RawContacts.SYNC4, contactRecod.getSync4());
			contactDao[i] = insertRawContact(contentresolver, contentvalues);
		}
		return contactDao;
	}

	/**
	 * getLabel() must not return null here. A label made only of backslashes (e.g. "\\\\") becomes
	 * "". A label with no type gets type 0 (TYPE_CUSTOM) so the label is the one shown.
	 */
	private void insertPhoneNumbers(ArrayList<ContentProviderOperation> contentprovideroperation, List<SettingsBackupTask>list, long l)
	{
		for(int i = 0; i < list.size(); i ++)
		{
			SettingsBackupTask phoneRecord = list.get(i);
			String s = phoneRecord.getLabel();
			if(s.replace("\\", "").length() == 0)
				s = "";
			String s2 = phoneRecord.getType();
			if(!TextUtils.isEmpty(s) && TextUtils.isEmpty(s2))
				s2 = String.valueOf(0);
			contentprovideroperation.add(ContentProviderOperation
						.newInsert(ContactsContract.Data.CONTENT_URI)
						.withValue(ContactsContract.Data.RAW_CONTACT_ID, Long.valueOf(l))
						.withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
						.withValue(ContactsContract.CommonDataKinds.Phone.TYPE, s2)
						.withValue(ContactsContract.CommonDataKinds.Phone.LABEL, s)
						.withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, phoneRecord.getNumber())
						.build());
		}
	}

	/**
	 * Same label and type rules as insertPhoneNumbers. getLabel() must not return null.
	 */
	private void insertEmailAddresses(ArrayList<ContentProviderOperation> contentprovideroperationss, List<EmailRecord>list, long l)
	{
		for(int i = 0; i < list.size(); i++)
		{
			EmailRecord emailRecord = list.get(i);
			String s = emailRecord.getLabel();
			if(s.replace("\\", "").length() == 0)
				s = "";
			String s2 = emailRecord.getType();
			if(!TextUtils.isEmpty(s) && TextUtils.isEmpty(s2))
				s2 = String.valueOf(0);
			contentprovideroperationss.add(ContentProviderOperation
						.newInsert(ContactsContract.Data.CONTENT_URI)
						.withValue(ContactsContract.Data.RAW_CONTACT_ID, Long.valueOf(l))
						.withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE)
						.withValue(ContactsContract.CommonDataKinds.Email.TYPE, s2)
						.withValue(ContactsContract.CommonDataKinds.Email.LABEL,s)
						.withValue(ContactsContract.CommonDataKinds.Email.DATA, list.get(i).getAddress())
						.build());
		}
	}

	private void insertContactEvents(ArrayList<ContentProviderOperation> contentprovideroperationss, List<ContactEventRecord> list, long l)
	{
		for(int i=0; i< list.size(); i++)
		{
			ContactEventRecord contactEventRecord = list.get(i);
			contentprovideroperationss.add(ContentProviderOperation
						.newInsert(ContactsContract.Data.CONTENT_URI)
						.withValue(ContactsContract.Data.RAW_CONTACT_ID, Long.valueOf(l))
						.withValue(ContactsContract.Data.MIMETYPE, "vnd.android.cursor.item/contact_event")
						.withValue(ContactsContract.CommonDataKinds.Event.START_DATE, contactEventRecord.getStartDate())
						.withValue(ContactsContract.CommonDataKinds.Event.TYPE, contactEventRecord.getType())
						.build());			
		}			
	}
	

	private void insertImData(ArrayList<ContentProviderOperation>contentprovideroperation, List<MediaTask> list, long l)
	{
		for(int i=0; i < list.size(); i++)
		{
			MediaTask mediaTask = list.get(i);
			String s = mediaTask.getProtocol();
			String s2 = mediaTask.getCustomProtocol();
			// A custom protocol name needs the custom protocol id (-1)
			if(!TextUtils.isEmpty(s2) && TextUtils.isEmpty(s))
				s = String.valueOf(-1);
			
			contentprovideroperation.add(ContentProviderOperation
						.newInsert(ContactsContract.Data.CONTENT_URI)
						.withValue(ContactsContract.Data.RAW_CONTACT_ID, Long.valueOf(l))
						.withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Im.CONTENT_ITEM_TYPE)
						.withValue(ContactsContract.CommonDataKinds.Im.DATA, mediaTask.getData())
						.withValue(ContactsContract.CommonDataKinds.Im.PROTOCOL, s)
						.withValue(ContactsContract.CommonDataKinds.Im.TYPE, mediaTask.getType())
						.withValue(ContactsContract.CommonDataKinds.Im.CUSTOM_PROTOCOL, s2)
						.build());			
		}
	}
	

	/**
	 * Same label and type rules as insertPhoneNumbers, applied to postal rows.
	 */
	private void insertPostalAddresses(ArrayList<ContentProviderOperation>contentprovideroperation, List<PostalAddressRecord> list, long l)
	{
		for(int i=0; i < list.size(); i++)
		{
			PostalAddressRecord postalAddress = list.get(i);
			String s = postalAddress.getLabel();
			if(s.replace("\\", "").length() == 0)
				s = "";
			String s2 = postalAddress.getType();
			if(!TextUtils.isEmpty(s) && TextUtils.isEmpty(s2))
				s2 = String.valueOf(0);
			
			contentprovideroperation.add(ContentProviderOperation
						.newInsert(ContactsContract.Data.CONTENT_URI)
						.withValue(ContactsContract.Data.RAW_CONTACT_ID, Long.valueOf(l))
						.withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE)
						.withValue(ContactsContract.CommonDataKinds.StructuredPostal.CITY, postalAddress.getCity())
						.withValue(ContactsContract.CommonDataKinds.StructuredPostal.COUNTRY, postalAddress.getCountry())
						.withValue(ContactsContract.CommonDataKinds.StructuredPostal.FORMATTED_ADDRESS, postalAddress.getFormattedAddress())
						.withValue(ContactsContract.CommonDataKinds.StructuredPostal.NEIGHBORHOOD, postalAddress.getNeighborhood())
						.withValue(ContactsContract.CommonDataKinds.StructuredPostal.POBOX, postalAddress.getPobox())
						.withValue(ContactsContract.CommonDataKinds.StructuredPostal.POSTCODE, postalAddress.getPostcode())
						.withValue(ContactsContract.CommonDataKinds.StructuredPostal.REGION, postalAddress.getRegion())
						.withValue(ContactsContract.CommonDataKinds.StructuredPostal.TYPE, s2)
						.withValue(ContactsContract.CommonDataKinds.StructuredPostal.LABEL, s)
						.withValue(ContactsContract.CommonDataKinds.StructuredPostal.STREET, postalAddress.getStreet())
						.build());			
		}
	}

	/**
	 * Adds a single-column data row. The row is added even when the value is null or empty.
	 */
	private void insertGenericData(ArrayList<ContentProviderOperation>contentprovideroperation, String s, String s2, String s3,long l)
	{
		contentprovideroperation.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
					.withValue(ContactsContract.Data.RAW_CONTACT_ID, Long.valueOf(l))
					.withValue(ContactsContract.Data.MIMETYPE,s)
					.withValue(s2,s3)
					.build());
	}
	

	private void insertStructuredName(ArrayList<ContentProviderOperation>contentprovideroperation, ContactRecord contactRecord, long l)
	{
		contentprovideroperation.add(ContentProviderOperation
					.newInsert(ContactsContract.Data.CONTENT_URI)
					.withValue(ContactsContract.Data.RAW_CONTACT_ID,Long.valueOf(l))	
					.withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
					.withValue(ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME, contactRecord.getFamilyName())
					.withValue(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME, contactRecord.getGivenName())
					.withValue(ContactsContract.CommonDataKinds.StructuredName.MIDDLE_NAME, contactRecord.getMiddleName())
					.withValue(ContactsContract.CommonDataKinds.StructuredName.PREFIX, contactRecord.getNamePrefix())
					.withValue(ContactsContract.CommonDataKinds.StructuredName.SUFFIX, contactRecord.getNameSuffix())
					.withYieldAllowed(true)
					.withValue(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, contactRecord.getDisplayName())
					.build());
	}
	
	private void insertOrganization(ArrayList<ContentProviderOperation>contentprovideroperation, ContactRecord contactRecord, long l)
	{
		contentprovideroperation.add(ContentProviderOperation
					.newInsert(ContactsContract.Data.CONTENT_URI)
					.withValue(ContactsContract.Data.RAW_CONTACT_ID,Long.valueOf(l))	
					.withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE)
					.withValue(ContactsContract.CommonDataKinds.Organization.COMPANY, contactRecord.getCompany())
					.withValue(ContactsContract.CommonDataKinds.Organization.TITLE, contactRecord.getTitle())
					.withYieldAllowed(true)
					.build());
	}
	
	/**
	 * Fixed row order per contact, with the name row first. Every row built here refers to the raw
	 * contact id l, which must already exist.
	 */
	private void insertContactDetails(ArrayList<ContentProviderOperation> contentprovideroperation, ContactRecord contactRecord, long l)
	{
		insertStructuredName(contentprovideroperation, contactRecord, l);
		insertPhoneNumbers(contentprovideroperation, contactRecord.getPhones(), l);
		insertEmailAddresses(contentprovideroperation, contactRecord.getEmails(), l);
		insertContactEvents(contentprovideroperation, contactRecord.getEvents(), l);
		insertImData(contentprovideroperation, contactRecord.getIms(), l);
		insertOrganization(contentprovideroperation, contactRecord, l);
		insertGenericData(contentprovideroperation, "vnd.android.cursor.item/note", ContactsContract.CommonDataKinds.Note.NOTE, contactRecord.getNote(), l);
		insertGenericData(contentprovideroperation, "vnd.android.cursor.item/website", ContactsContract.CommonDataKinds.Website.URL, contactRecord.getWebsite(), l);
		insertGenericData(contentprovideroperation, "vnd.android.cursor.item/nickname", ContactsContract.CommonDataKinds.Nickname.NAME, contactRecord.getNickname(), l);
		insertPostalAddresses(contentprovideroperation, contactRecord.getPostalAddresses(), l);
	}

	/**
	 * Data rows for all contacts go into one batch. A failing batch is only printed, and the raw
	 * contact rows inserted earlier remain.
	 */
	private void insertContacts(List<ContactRecord> list)
	{
		long contactDao[] = insertRawContacts(list);
		ArrayList<ContentProviderOperation> contentprovideroperation = new ArrayList<ContentProviderOperation>();
		for(int i=0; i<list.size(); i++)
		{
			// Skip contacts whose raw contact row could not be inserted
			if(contactDao[i] == -1L)
				continue;
			insertContactDetails(contentprovideroperation, list.get(i), contactDao[i]);
		}
		// An empty batch, e.g. when every raw contact insert failed, is not sent.
		if(contentprovideroperation.size() > 0)
		{
			ContentResolver contentResolver = appContext.getContentResolver();
			try{
			contentResolver.applyBatch("com.android.contacts", contentprovideroperation);
			}catch(RemoteException remoteException){
			remoteException.printStackTrace();
			}catch(OperationApplicationException operationApplicationException){
			operationApplicationException.printStackTrace();
			}
		}
	}
	

    /**
     * Deletes a single raw contact by its _id.
     */
    private void buildDeleteContact(List<ContentProviderOperation> list, ContactRecord contactRecord)
    {
        list.add(ContentProviderOperation.newDelete(ContactsContract.RawContacts.CONTENT_URI).withSelection((new StringBuilder()).append("_id=").append(contactRecord.getId()).toString(), null).build());
    }

    /**
     * Does nothing on an empty list. Every exception is printed and swallowed, so the caller
     * carries on with its next batch.
     */
    private void applyOperations(ContentResolver contentResolver, ArrayList<ContentProviderOperation> contentprovideroperation)
    	{
    	if(contentprovideroperation.size() > 0){

    	try{
    	contentResolver.applyBatch("com.android.contacts",contentprovideroperation);
    	}catch(Exception exception){
    	exception.printStackTrace();
    	}
    	}
    }

    private void deleteContacts(List<DataSyncTask> list)
    {
        ArrayList<ContentProviderOperation> arraylist = new ArrayList<ContentProviderOperation>();
        ContentResolver contentresolver = appContext.getContentResolver();
        for(int i = 0; i < list.size(); i++)
        {
            buildDeleteContact(arraylist, list.get(i));
            // Apply deletions in batches of 200
            if(arraylist.size() >= 200)
            {
                applyOperations(contentresolver, arraylist);
                arraylist.clear();
            }
        }
        // Flushes the remainder. For 450 records the batches are 200, 200 and 50. For exactly 400
        // this call gets an empty list and does nothing.
        applyOperations(contentresolver, arraylist);
    }

    /**
     * Runs the video backup, either for all videos or for the given ids, and returns the result flags.
     */
    public int backupVideo(long aid[], boolean backupAll, boolean ignoreBattery, boolean ignoreNetwork)
    {
        // Returned as is when isBusy() reports a run, without taking the lock or changing any
        // state.
        int result = 1024;
        if (isBusy()) {
        	return result;
        }
        lock.lock();
        // The process lock is released at the end only when acquire returned 240.
        int occupation = com.drarivik.common.utils.ProcessLockUtils.acquire(KBackupApplication.context, "backupdoing_4AC84DB293DD4737A039F4F8BE7B6B99");
        resetFlags();
		backupStage = 1;
        backupRunning = true;
        backupActive = true;
        cancelRequested = false;
        backupType = 1;
        backupTask.prepare(false);
        if (backupAll)
            appHandler.setSelectAll(true);
        else{
            appHandler.setSelectAll(false);
            appHandler.setSelected(aid, true);
        }
        // Element 0 is the total byte size of the selection, element 1 the video count.
        long[] videoTotals = getVideoTotals();
        long totalBytes = videoTotals[0];
        int videoCount = (int)videoTotals[1];
        
        // Results 32 (nothing to back up) and 64 (larger than the free quota) skip the run. No
        // start or finish events are sent for them.
        if (totalBytes == 0L)
            result = 32;
        else if (totalBytes > cloudEngine.getFreeQuota())
            result = 64;
        else{
        KLog.debug(KLog.KLogFeature.backup, "================视频备份开始================");
                appStatusActive = true;
				backupTask.start(false, totalBytes, videoCount, appStatusActive);
            notifyListeners(createStartEvent(false, false), 0, 0);
            // Start listeners are notified before scanning stops and the session task runs.
            // waitForTasks returns before the pause checks below.
            stopScan(false);
            runSessionTask(false, false, false);
            waitForTasks();
            // Pause reason 1: network not allowed
            boolean bnetPause = false;
            // Unless ignoreNetwork is set, any network type other than 1 records pause reason 1.
            if (!ignoreNetwork
                && com.drarivik.common.utils.NetworkUtils.getNetworkType(appContext) != 1){
                taskQueue.setPauseReason(1);
                bnetPause = true;
            }
            else
                bnetPause = false;
            // Pause reason 2: battery not allowed
            boolean bchargePause = false;
            // Unless ignoreBattery is set, running while not charging records pause reason 2. Both
            // reasons may be set.
            if (!ignoreBattery
                    && !BatteryBroadcastReceiver.isCharging) {
                taskQueue.setPauseReason(2);
                bchargePause = true;
            }
			// Category 15 counters are reset to the new selection before the phase runs.
			setItemCount(15, videoCount);
			setItemTotal(15, 0);
			setItemBytes(15, 0L);
			setItemSize(15, totalBytes);
            result = runVideoPhase(1);
            // Quota is refreshed after the upload so the low-quota check below sees the remaining
            // space.
            cloudEngine.refreshQuota();
            // 536870912 is 512 × 1024 × 1024. Flag 0x80 is added when free quota is below 512 MiB,
            // unless the over-quota bit 0x40 is already set.
            if ((result & 0x40) != 64 && cloudEngine.getFreeQuota() < 536870912L)
                result |= 0x80;
            // Passed to the finish event. 2 means a charge pause, 1 a network pause, and the
            // charge pause wins when both are set.
            int resumableTasks = 0;
			if(backupCancelled){
                if (paused) {
                	// 0x200 marks a paused run and 1 a stopped one. Exactly one of them is added.
                	result |= 0x200;
                    if(bchargePause)
                        resumableTasks = 2;
                    else if(bnetPause)
                        resumableTasks = 1;
                    KLog.debug(KLog.KLogFeature.backup, "本次备份有暂停操作");
                } else {
                    result |= 1;
                    KLog.debug(KLog.KLogFeature.backup, "本次备份有停止操作");
                }
				// Video selection state is kept when bit 2 is set in the result.
				if((result & 2) != 2)
                	clearVideoState();
            }
            backupRunning = false;
			if(hasApps){
                // The result notification appears only when the run was not paused and at least
                // one item was done or failed. The progress notification is cleared either way.
                if(!paused){
	                CategoryInfo categoryinfo = new CategoryInfo();
	                backupTask.fillCategoryInfo(15, categoryinfo);
	                if(categoryinfo.getDoneCount() > 0L || categoryinfo.getFailedCount() > 0L)
	                    BackupNotification.showResult(categoryinfo.getName(), (int)categoryinfo.getDoneCount(), (int)categoryinfo.getFailedCount());
                }
                BackupNotification.clearProgress();
			}
			backupTask.finish(result, true);
            appStatusActive = false;
	            // 0 means no flag was set, so the selection state is cleared.
	            if(result == 0)
	            	clearVideoState();	
            notifyListeners(createFinishEvent(false, false), resumableTasks, 0);
            KLog.debug(KLog.KLogFeature.backup, (new StringBuilder()).append("================视频备份完成, 返回值:").append(result).append("================").toString());
        }
		// Reached on every path, including the 32 and 64 results, so stage, process lock and lock
		// are always released here.
		backupRunning = false;
		backupStage = 0;
		if(occupation == 240)
			com.drarivik.common.utils.ProcessLockUtils.release(KBackupApplication.context, "backupdoing_4AC84DB293DD4737A039F4F8BE7B6B99");
        lock.unlock();
        return result;
    }

    /**
     * Item count of the video category (15); 0 for other types.
     */
    @Override
    public int getItemCount(int type) throws RemoteException {
        int count = 0;
        if (type == 15) {
            count = appHandler.getCount(type);
        }
        return count;
    }

    /**
     * State of the video category (15); 0 for other types.
     */
    @Override
    public int getItemState(int type) throws RemoteException {
        int state = 0;
        if (type == 15) {
            state = appHandler.getState(type);
        }
        return state;
    }

    /**
     * Size of the video category (15); 0 for other types.
     */
    @Override
    public long getItemSize(int type) throws RemoteException {
        long size = 0;
        if (type == 15) {
            size = appHandler.getSize(type);
        }
        return size;
    }

    /**
     * Transferred size of the video category (15); 0 for other types.
     */
    @Override
    public long getItemBytes(int type) throws RemoteException {
        long bytes = 0;
        if (type == 15) {
            bytes = appHandler.getTransferredSize(type);
        }
        return bytes;
    }

    /**
     * Second stats value stored for the video category, or 0 if unavailable.
     */
    public long getStoredVideoBytes() {
        long ret = 0;
        if (dataManager == null) return 0;
        try {
            long[] stats = dataManager.getStats(15);
            if (stats != null && stats.length > 1) {
                ret = stats[1];
            }
        } catch (Exception e) {
            // Silently return 0
        }
        return ret;
    }

    /**
     * These setters only store category 15. Other types are ignored, which matches the getters
     * above.
     */
    private void setItemCount(int type, int count) {
        if (type == 15) {
            appHandler.setCount(type, count);
        }
    }

    private void setItemTotal(int type, int bytes) {
        if (type == 15) {
            appHandler.setDoneCount(type, bytes);
        }
    }

    private void setItemBytes(int type, long bytes) {
        if (type == 15) {
            appHandler.setDoneSize(type, bytes);
        }
    }

    private void setItemSize(int type, long size) {
        if (type == 15) {
            appHandler.setSize(type, size);
        }
    }

}
