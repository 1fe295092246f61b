/*
 * Backs up, restores and deletes the device's alarm-clock entries against a cloud account, with an
 * AlarmClockDao index in between. resolveAlarmUri picks the first clock provider that answers a
 * query. scanAlarms reads that provider into the store, copying each ringtone under alarmDir named
 * by its MD5, and can also fetch the cloud listing. prepareLocalRestore and prepareRestore fill
 * one-shot pending lists that backupAlarms and restoreAlarms consume, and deleteCloudAlarms
 * removes the entries checked for deletion. Two column layouts are handled: one for a URI
 * containing "com.samsung.sec" and one for the others. Outcomes go to the TaskListener and to the
 * shared report singletons.
 */
package com.drarivik.kbackup.backup;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore.Audio.Media;

import com.drarivik.common.kinfoc.Md5Utils;
import com.drarivik.common.utils.FileUtils2;
import com.drarivik.common.utils.Log.KLog;
import com.drarivik.kbackup.BmKInfoc.BackupCategoryReport;
import com.drarivik.kbackup.BmKInfoc.BackupResultReport;
import com.drarivik.kbackup.BmKInfoc.DeleteResultReport;
import com.drarivik.kbackup.BmKInfoc.RestoreCategoryReport;
import com.drarivik.kbackup.BmKInfoc.RestoreResultReport;
import com.drarivik.kbackup.aidl.AlarmclockItem;
import com.drarivik.kbackup.config.CloudParams;
import com.drarivik.kbackup.database.AlarmClockDao;
import com.drarivik.kbackup.define.BackupPaths;
import com.drarivik.kbackup.engine.TaskListener;
import com.drarivik.kbackup.net.CloudTransferEngine;
import com.drarivik.kbackup.net.request.ItemList;
import com.drarivik.kbackup.net.request.LabeledCount;
import com.drarivik.kbackup.net.request.Property;
import com.drarivik.kbackup.net.request.PropertyBag;
import com.drarivik.kbackup.utils.CollectionUtils;

import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class AlarmBackup {

	/**
	 * Candidate clock providers, tried in this order by resolveAlarmUri; the first that answers
	 * becomes activeUri, and a URI containing "com.samsung.sec" switches scan and restore to the
	 * other column set.
	 */
	private final Uri[] alarmClockUris = {
			Uri.parse("content://com.android.alarmclock/alarm"),
			Uri.parse("content://com.android.deskclock/alarm"),
			Uri.parse("content://com.google.android.deskclock/alarm"),
            Uri.parse("content://com.samsung.sec.android.clockpackage/alarm")
            };
	
	private Context context = null;
	private TaskListener statsReporter = null;
	CloudTransferEngine cloudEngine = null;
	/**
	 * Read before batch steps in backup, restore and counting; once true, loops stop collecting
	 * and the pending upload or final insert is skipped.
	 */
	private boolean cancelled = false;
	AlarmClockDao localStore = null;
	/**
	 * Provider URI chosen by resolveAlarmUri; it stays null until a resolve succeeds, and
	 * restoreAlarms refuses to run while it is null.
	 */
	private Uri activeUri = null;
	/**
	 * One-shot lists: prepareRestore and prepareLocalRestore fill them, and restoreAlarms and
	 * backupAlarms take them and set the field back to null, so each prepare call feeds one run.
	 */
	private List<BackupFileInfo> pendingRestore;
    private List<BackupFileInfo> pendingBackup;
    private DeleteResultReport deleteReport;
    private BackupResultReport backupReport;
    private RestoreResultReport scanReport;
    final List<Property<BackupFileInfo>> cloudPending;
	/**
	 * Optional [count, size] pair passed to the batch reporter in pack mode; when it is unset,
	 * backupAlarms computes it with getLocalStats.
	 */
	private long[] alarmIds;
	
	public AlarmBackup (Context context, CloudTransferEngine cloudEngine, TaskListener statsReporter) {
		this.cloudPending = new ArrayList<Property<BackupFileInfo>>();
		// The three reports are fetched once; each run sets fields on them and then calls
		// report().
		this.deleteReport = DeleteResultReport.getInstance();
		this.backupReport = BackupResultReport.getInstance();
		this.scanReport = RestoreResultReport.getInstance();
		
		this.context = context;
		this.cloudEngine = cloudEngine;
		this.statsReporter = statsReporter;
		this.localStore = new AlarmClockDao(this.context);
	}

	
	/**
	 * 保存从云端获取的闹钟, 并下载其铃声文件
	 */
	void saveCloudItems(List<Property<BackupFileInfo>> cloudItems) {
		// Entries with priority 1 are collected as deletions. Every other entry is marked with
		// error code 1 and state 2, and is kept only if its ringtone file already exists at
		// alarmDir/remark or the engine call with its task name returns 0. An entry whose name is
		// null skips the file step and is always kept.
		List<String> savedKeys = new ArrayList<String>();
		List<String> deletedKeys = new ArrayList<String>();
		List<BackupFileInfo> saved = new ArrayList<BackupFileInfo>();
		KLog.info(KLog.KLogFeature.scan, "获取云端闹钟个数:"+cloudItems.size());
		for (Property<BackupFileInfo> cloudItem : cloudItems) {
			if (cloudItem.getPriority() == 1) {
				deletedKeys.add(cloudItem.getValue().getKey());
				continue;
			}
			
			String taskId = cloudItem.getName();
			BackupFileInfo alarm = cloudItem.getValue();
			alarm.setErrorCode(1);
			alarm.setState(2);
			if (taskId != null) {
				// The remark names the ringtone file; a remark that resolves outside alarmDir, for
				// example one containing "../", makes isInsideDir false and the entry is dropped.
				String dest = BackupPaths.alarmDir + "/" + alarm.getRemark();
				if (!isInsideDir(new File(BackupPaths.alarmDir + "/"), new File(dest))) {
					continue;
				}
				// The engine is called only when the file is missing, so a ringtone shared by
				// several alarms is fetched once; a nonzero code drops just this entry, which is
				// then neither merged nor deleted.
				if (!new File(dest).exists() && this.cloudEngine.uploadFileWithRetry(4, taskId, dest) != 0) {
					continue;
				}
			}
			
			saved.add(alarm);
			savedKeys.add(alarm.getKey());
		}
		
		// The caller's list is emptied here, so the same batch cannot be saved a second time.
		cloudItems.clear();
		if (saved.size() > 0) {
			// Kept entries are merged into the store by key; keys listed as deleted are then
			// removed from the restore side.
			this.localStore.mergeItems(saved, savedKeys);
			saved.clear();
		}
		
		if (deletedKeys.size() > 0) {
			this.localStore.removeFromRestore(deletedKeys);
			deletedKeys.clear();
		}
	}

	public final Uri getActiveUri() {
		return this.activeUri;
	}
	
	public final boolean hasUsableUri() {
		// Resolving keeps any earlier URI when no candidate answers, so activeUri is null here
		// only if no resolve has ever succeeded.
		resolveAlarmUri();
		if (this.activeUri == null) {
			return false;
		}
		
		// Scans the restore-side entries (location 2) for the hour-field format the provider
		// expects. Longer than two characters counts as the Samsung form and two or fewer as the
		// generic form, the same split restoreAlarms uses. The result is true only if at least one
		// entry fits, so a generic provider with only three-character values gives false. Null
		// fields are ignored.
		List<BackupFileInfo> alarms = this.localStore.listByLocation(2, false);
		boolean hasLong = false;
		boolean hasShort = false;
		for (BackupFileInfo fi : alarms) {
			String hh = fi.getName4();
			if (hh == null) {
				continue;
			}

			if (hh.length() > 2) {
				hasLong = true;
			} else {
				hasShort = true;
			}
		}
		
		String uri = this.activeUri.toString();
		if (uri.contains("com.samsung.sec")) {
			return hasLong; //三星专用uri
		} else {
			return hasShort; //非三星uri
		}
	}
	
	
	/**
	 * 判断待还原的项是否正常
	 */
	public final boolean checkBackupState(List<LabeledCount> needRestore) {
		// Returns true when something is off: as soon as one label has count 1, or when the store
		// resolves fewer labels than were collected. Example: labels a and b, both with count 0,
		// and countRestorable returning 1 gives 1 != 2, so the result is true.
		boolean unbackuped = false;
		List<String> nameless = new ArrayList<String>();
		for (LabeledCount kc : needRestore) {
			if (kc.count == 1) {
				unbackuped = true;
				break;
			}
			
			nameless.add(kc.label);
		}
		
		// Only labels seen before the first count of 1 are collected; when such a label exists,
		// the early break already makes the result true.
		int resolved = this.localStore.countRestorable(nameless);
		boolean readable = (resolved == nameless.size());
		
		return (unbackuped || (!readable));
	}
	
	public final Map<String, AlarmclockItem> getAlarms(int mode, boolean all) {
		Uri target = this.activeUri;
		if (target != null) {
			if(target.toString().contains("com.samsung.sec")) {

			}
		}
		
		return this.localStore.loadAlarms(mode, all);
	}
	
	
	/**
	 * 扫描任务
	 */
	public final int scanAlarms(int target, boolean powerSave) {
		// target is a bit mask: 0x1000 scans the device provider and 0x2000 fetches the cloud
		// list. With both bits set, for example 0x3000, the local result is overwritten by the
		// cloud code; a mask of 0 returns 0 without work.
		int retcode = 0;
		
		//扫描本地
		if ((target & 0x1000) == 0x1000) {
			KLog.debug(KLog.KLogFeature.scan, "扫描本地闹钟开始");
			retcode = scanLocalAlarms(powerSave);
			KLog.debug(KLog.KLogFeature.scan, "扫描本地闹钟完成");
		}
		
		//扫描远程
		if ((target & 0x2000) == 0x2000) {
			//获取云端闹钟数据
			KLog.debug(KLog.KLogFeature.scan, "扫描云端闹钟开始");
            // The remote version is passed to queryClocks, which fills bag through the listener
            // and returns 0 on success; its duration and code go into the restore report whether
            // or not it succeeds.
            String type = this.cloudEngine.getRemoteVersion();
            this.scanReport.setAccountName(this.cloudEngine.accountPrefs.getAccountName());
            this.scanReport.setRestoreType((byte) 4);
            long startTime = System.currentTimeMillis();
            PropertyBag<BackupFileInfo> bag = new PropertyBag<BackupFileInfo>();
            ItemBatchListener listener = new ItemBatchListener(this, (byte) 0);
            int sceneType = this.cloudEngine.queryClocks(type, listener, bag);
            this.scanReport.setBaseinfoTime((int) (System.currentTimeMillis() - startTime));
            this.scanReport.setBaseinfoRetcode(sceneType);
            this.scanReport.report();
            
            if (sceneType != 0) {
            	KLog.error(KLog.KLogFeature.scan, "获取云端闹钟数据失败, 返回值:"+sceneType);
                retcode = sceneType;
            } else {
                // On success the bag's marker is stored as both the remote stamp and the hash
                // version.
                this.cloudEngine.setRemoteStamp(bag.getMarker());
                this.cloudEngine.setHashVersion(bag.getMarker());
                retcode = 0;
            }
            KLog.debug(KLog.KLogFeature.scan, "扫描云端闹钟完成");
		}
		
		return retcode;
	}	
	

	/**
	 * A supplied pair overrides getLocalStats in backupAlarms and stays set for later runs.
	 */
	public final void setAlarmIds(long[] idsAlarms) {
		this.alarmIds = idsAlarms;
	}
	
	
	/**
	 * 备份
	 */
	public final int backupAlarms(BackupBatchReporter reporter) {
		// Consumes the list prepared by prepareLocalRestore. prepareLocalRestore has to run before
		// every call, because the field is cleared here and size() is read before the empty check.
		int retcode = 0;
		List<BackupFileInfo> uploadable = this.pendingBackup;
		this.pendingBackup = null;
		
		KLog.info(KLog.KLogFeature.backup, "本次需要备份闹钟个数:"+uploadable.size());
		if (CollectionUtils.isCollectionEmpty(uploadable)) {
			return 0;
		}
		
		long[] alarms = this.alarmIds;
		if (alarms == null) {
			alarms = getLocalStats();
		}
		
		// Pack mode hands the items to the batch reporter; otherwise they are submitted here
		// directly.
		boolean packMode = CloudParams.getInstance().isPackModeEnabled();
		if (packMode) {
	        retcode = packAlarms(reporter, uploadable, alarms);
		} else {
        	//备份数据
        	retcode = backupToCloud(uploadable);
		}
		
		return retcode;
	}
	
	
	/**
	 * Uploads the batch in one submit and tracks keys in three lists. batchKeys starts with every
	 * key and loses each one the server confirms, so it ends as the failed list; uploadedKeys and
	 * savedKeys gain the confirmed ones. getTables() serves as a per-item byte estimate: 5 items,
	 * 3 confirmed and an estimate of 200 report 3 and 2 items with 600 and 400 bytes.
	 */
	private int backupToCloud(List<BackupFileInfo> backups) {
    	List<String> uploadedKeys = new ArrayList<String>();
    	List<String> batchKeys = new ArrayList<String>();
    	List<String> savedKeys = new ArrayList<String>();
    	
    	int rc = 0;
    	int totalCount = backups.size();
    	long itemsize = this.localStore.getTables();
    	this.statsReporter.onBatchComplete(9, totalCount);
    	Map<String, BackupFileInfo> items = new HashMap<String, BackupFileInfo>();
    	
		// A cancel stops collection, and the check below then skips the upload entirely; items
		// that share a key collapse into one map entry.
		for (BackupFileInfo item : backups) {
			if (this.cancelled == true) {
				break;
			}
			items.put(item.getKey(), item);
			batchKeys.add(item.getKey());
		}
		
		if ((this.cancelled != true) && (items.size() > 0)){
	    	rc = uploadAlarmsWithRingtones(items, savedKeys, batchKeys, uploadedKeys);
	    	if (rc != 0) {
	    		KLog.error(KLog.KLogFeature.backup, "备份闹钟失败, 返回值:"+rc);
	    	}
	    	
	    	int count = uploadedKeys.size();
	    	int failed = batchKeys.size();
	    	this.statsReporter.onBatchDetail(9
	    			, count
	    			, failed
	    			, count*itemsize
	    			, failed*itemsize
	    			, uploadedKeys
	    			, batchKeys);
	    	
	    	batchKeys.size();
	    	items.clear();
	    	uploadedKeys.clear();
	    	batchKeys.clear();
		}
		
		//标记为已备份
		this.localStore.updateLocationByKeys(savedKeys, 3, false);

    	int successCount = savedKeys.size();
    	int failedCount = totalCount - successCount;
				
		// rc is forced to 0 when no item failed, so a nonzero code survives only when at least one
		// item was lost.
		if (failedCount <= 0) {
			rc = 0;
		}
    	this.statsReporter.onBatchItem(9, successCount, failedCount, successCount*itemsize, failedCount*itemsize, rc);
    	KLog.info(KLog.KLogFeature.backup, "本次备份闹钟完成,返回值:"+rc+"成功数:"+successCount+"失败数:"+failedCount);
		return rc;
    }
	
	
    /**
     * Uploads ringtones first, then the alarm records. Items with nonzero size4 are grouped by
     * remark, the ringtone file name, so a tone shared by several alarms is sent once. A failed
     * upload removes every alarm using that tone before the record submit, and the report gets
     * engine code 10089 with the number removed. Example: 4 items, two sharing a failed tone,
     * leave 2 to submit and an engine count of 2.
     */
    private int uploadAlarmsWithRingtones(Map<String, BackupFileInfo> items, List<String> savedKeys, List<String> pendingKeys, List<String> uploadedKeys) {
        BackupCategoryReport categoryReport = BackupCategoryReport.getInstance(9);
    	
    	//先上传铃声文件
        Map<String, Long> uuidSize = new HashMap<String, Long>();
        Map<String, List<String>> uuidClientKey = new HashMap<String, List<String>>();
        int originalSize = items.size();
        for (String key : items.keySet()) {
			BackupFileInfo item = items.get(key);
			long size = item.getSize4();
			if (size == 0) {
				continue;
			}
			
			String uuid = item.getRemark();
			if (uuidClientKey.containsKey(uuid)) {
				uuidClientKey.get(uuid).add(key);
			} else {
				List<String> keys = new ArrayList<String>();
				keys.add(key);
				uuidClientKey.put(uuid, keys);
			}
			
			uuidSize.put(uuid, size);
		}
        
        if (uuidSize.size() > 0) {
        	String basePath = BackupPaths.alarmDir + "/";
	        Map<String, String> serverOptions = new HashMap<String, String>();
	        // submitWithTimestamp fills serverOptions with uuid-to-task-id pairs, and only the
	        // uuids it returns are uploaded. If it fails, no item is removed and the records are
	        // still submitted.
	        int rc = this.cloudEngine.submitWithTimestamp(uuidSize, 4, serverOptions);
	        if (rc != 0) {//提交铃声失败
	        } else {//提交铃声成功
	        	long ringtonesize = 0;
	        	long startU2s3 = 0;
	        	for (String uuid : serverOptions.keySet()) {
	        		long u2s3begin = System.currentTimeMillis();
	        		String taskid = serverOptions.get(uuid);
	        		int rc1 = this.cloudEngine.uploadAttachment(taskid, uuid, basePath+uuid);
	        		// Upload time accumulates across all attempts, failed ones included; the byte
	        		// total counts successful files only.
	        		startU2s3 += System.currentTimeMillis() - u2s3begin;
	        		if (rc1 != 0) {
	        			List<String> toRemove = uuidClientKey.get(uuid);
	        			if (toRemove != null) {
	        				for (String key : toRemove) {
	        					items.remove(key);
	        				}
	        			}
	        			
	        			KLog.error(KLog.KLogFeature.backup, "闹钟铃声文件上传失败, 返回值:"+rc1);
	        			continue;
	        		}
	        		
	        		ringtonesize += new File(basePath + uuid).length();	        		
	        	}
	        	this.backupReport.setAttachSize(ringtonesize);
	        	this.backupReport.setU2s3Time((int) startU2s3);
	        }
        }
    	
    	this.backupReport.setAccountName(this.cloudEngine.accountPrefs.getAccountName());
        this.backupReport.setBackupType((byte) 4);
        this.backupReport.setBaseinfoSize(items.size());
        long startBaseinfo = System.currentTimeMillis();
        ItemList results = new ItemList();
    	// results receives the keys the server accepted; only when rc is 0 are they moved from
    	// pendingKeys into the saved and uploaded lists.
    	int rc = this.cloudEngine.submitClocks(items, results);
    	
		//以下是上报代码
		categoryReport.setNetworkCode(rc);
		if (rc != 0) {
			categoryReport.setNetworkCount(items.size());
		} else {
			categoryReport.setSuccessCount((long) items.size());
		}

		if (originalSize != items.size()) {
			categoryReport.setEngineCode(10089);
			categoryReport.setEngineCount((long) (originalSize - items.size()));
			categoryReport.setEngineString("有闹钟附件上传失败");
		}
		
		categoryReport.setTotalCount((long) originalSize);
		categoryReport.setCategory(9);
		categoryReport.reportBackupCategory();  //添加到待上报队列
		
    	this.backupReport.setBaseinfoTime((int) (System.currentTimeMillis() - startBaseinfo));
    	this.backupReport.setBaseinfoRetcode(rc);
    	this.backupReport.report();
    	if (rc == 0) {
        	for (String key : results.getItems()) {
        		savedKeys.add(key);
        		uploadedKeys.add(key);
        		pendingKeys.remove(key);
        	}
    	} else {
    		KLog.error(KLog.KLogFeature.backup, "备份闹钟失败返回值:"+rc);
    	}
		return rc;
	}

    
	/**
	 * Registers the store and the stats pair with the reporter, then passes the uncancelled items
	 * to packAlarmData. An exception is logged and recorded as engine code 10087 for all items,
	 * and rc becomes 0.
	 */
	private int packAlarms(BackupBatchReporter reporter, List<BackupFileInfo> backups, long[] idsAlarms) {
		reporter.registerSink(9, this.localStore, idsAlarms);
    	
    	int totalCount = backups.size();
    	int rc = 0;
		BackupCategoryReport categoryReport = BackupCategoryReport.getInstance(9);
    	this.statsReporter.onBatchComplete(9, totalCount);
    	Map<String, BackupFileInfo> items = new HashMap<String, BackupFileInfo>();
    	
		for (BackupFileInfo item : backups) {
			if (this.cancelled == true) {
				break;
			}
			items.put(item.getKey(), item);
		}
		
		if ((this.cancelled != true) && (items.size() > 0)){
			try {
				rc = packAlarmData(items, reporter);
			} catch (Exception e) {
				String errorMsg = e.getMessage();
				KLog.error(KLog.KLogFeature.backup, "打包备份闹钟信息异常, 异常信息:"+errorMsg);
				
				categoryReport.setEngineCode(10087);
				categoryReport.setEngineCount((long) items.size());
				categoryReport.setEngineString(errorMsg);
				rc = 0;
			}

	    	items.clear();
		}
		
		return rc;
    }
    
    
    /**
     * Does the same ringtone step as uploadAlarmsWithRingtones, but the records are not submitted
     * here; they go to reporter.addItems, whose result is returned. The data size is the summed
     * toString() length. The second size is the per-item estimate times the count plus ringtone
     * bytes: 3 items, an estimate of 200 and 5000 bytes of tones give 5600.
     */
    private int packAlarmData(Map<String, BackupFileInfo> items, BackupBatchReporter reporter) {
    	//先上传铃声文件
        Map<String, Long> uuidSize = new HashMap<String, Long>();
        Map<String, List<String>> uuidClientKey = new HashMap<String, List<String>>();
        for (String key : items.keySet()) {
			BackupFileInfo item = items.get(key);
			long size = item.getSize4();
			if (size == 0) {
				continue;
			}
			
			String uuid = item.getRemark();
			if (uuidClientKey.containsKey(uuid)) {
				uuidClientKey.get(uuid).add(key);
			} else {
				List<String> keys = new ArrayList<String>();
				keys.add(key);
				uuidClientKey.put(uuid, keys);
			}
			
			uuidSize.put(uuid, size);
		}
        
        long u2s3Upload = 0;
        if (uuidSize.size() > 0) {
        	String basePath = BackupPaths.alarmDir + "/";
	        Map<String, String> serverOptions = new HashMap<String, String>();
	        int rc = this.cloudEngine.submitWithTimestamp(uuidSize, 4, serverOptions);
	        if (rc != 0) {//提交铃声失败
	        } else {//提交铃声成功
	        	long ringtonesize = 0;
	        	long startU2s3 = 0;
	        	for (String uuid : serverOptions.keySet()) {
	        		long u2s3begin = System.currentTimeMillis();
	        		String taskid = serverOptions.get(uuid);
	        		int rc1 = this.cloudEngine.uploadAttachment(taskid, uuid, basePath+uuid);
	        		startU2s3 += System.currentTimeMillis() - u2s3begin;	        		
	        		if (rc1 != 0) {
	        			List<String> toRemove = uuidClientKey.get(uuid);
	        			if (toRemove != null) {
	        				for (String key : toRemove) {
	        					items.remove(key);
	        				}
	        			}
	        			
	        			KLog.error(KLog.KLogFeature.backup, "闹钟铃声文件上传失败, 返回值:"+rc1);
	        			continue;
	        		}
	        		ringtonesize += new File(basePath+uuid).length();
	        	}
	        	u2s3Upload = ringtonesize;
	        	this.backupReport.setAttachSize(ringtonesize);
	        	this.backupReport.setU2s3Time((int) startU2s3);
	        }
        }
    	
		long itemSize = 0;
    	this.backupReport.setAccountName(this.cloudEngine.accountPrefs.getAccountName());
        this.backupReport.setBackupType((byte) 4);
        this.backupReport.setBaseinfoSize(items.size());
        List<String> batchKeys = new ArrayList<String>();
    	for (String key : items.keySet()) {
    		batchKeys.add(key);
        	BackupFileInfo item = items.get(key); 
    		itemSize += item.toString().length();
    	}
    	
    	long tableSize = batchKeys.size()*this.localStore.getTables();
		int originSize = reporter.addItems(items
										, 9
										, itemSize
										, tableSize+u2s3Upload
										, batchKeys);
    	this.backupReport.report();
		return originSize;
    }
    
    
	/**
	 * 还原
	 */
	public final int restoreAlarms() {
		// Consumes prepareRestore's list, which is cleared here, so prepareRestore must run before
		// each call. activeUri is not resolved in this method; an earlier scan, hasUsableUri or
		// getSystemAlarmCount must have set it.
		int rc = 0;
		List<BackupFileInfo> alarms = this.pendingRestore;
		this.pendingRestore = null;
		
		KLog.info(KLog.KLogFeature.restore, "本次需要还原的闹钟个数:"+alarms.size());
		if (CollectionUtils.isCollectionEmpty(alarms)) {
			return 0;
		}
				
		int categoryAlarm = alarms.size();
		if (this.activeUri == null) {
			rc = 0;
			KLog.error(KLog.KLogFeature.restore, "本次还原完成, 不支持闹钟还原,没有获取到有效的uri");
			return rc;
		}
		
		ContentResolver resolver = this.context.getContentResolver();
        // This cursor only tells which columns the provider has; each value below is written only
        // if its column exists, so one code path serves providers with different schemas.
        Cursor cursor = resolver.query(activeUri, null, null, null, null);
        List<ContentValues> insertItems = new ArrayList<ContentValues>();
        List<String> processed = new ArrayList<String>();
        List<String> restoredKeys = new ArrayList<String>();
		long itemsize = this.localStore.getTables();
    	
		try {
			this.statsReporter.onProgress(9, alarms.size());
            // The estimate is the rows already in the provider plus the alarms to restore.
            RestoreCategoryReport.getInstance().setEstCount(getSystemAlarmCount()+categoryAlarm); 
            
            int totalCount = 0;
            ContentValues values = null;
            for (BackupFileInfo alarm : alarms) {
            	
    			if (this.cancelled == true) {
    				RestoreCategoryReport.getInstance().computeStopCount();
    				break;
    			}
    			
    			// Keys are recorded before the format check, so an alarm whose hour field does not
    			// fit this provider (values stays null) is not inserted, yet it is counted with
    			// its batch.
    			processed.add(alarm.getKey());
    			restoredKeys.add(alarm.getKey());
    			// On the Samsung provider only entries whose hour field is longer than two
    			// characters are written, and the snooze, briefing and sound columns get fixed
    			// values.
    			if (activeUri.toString().contains("com.samsung.sec")) {
					String hour = alarm.getName4();
					if (hour == null) {
						values = null;
					} else if (hour.length() <= 2) {
						values = null;
					} else {
						//获取数据
						values = new ContentValues();
						if (cursor.getColumnIndex("alarmtime") != -1)
							values.put("alarmtime", alarm.getName4());
						if (cursor.getColumnIndex("volume") != -1)
							values.put("volume", alarm.getPath());
						if (cursor.getColumnIndex("repeattype") != -1)
							values.put("repeattype", alarm.getThumbnail());
						if (cursor.getColumnIndex("alerttime") != -1)
							values.put("alerttime", alarm.getHash());
						if (cursor.getColumnIndex("active") != -1)
							values.put("active", alarm.getOwner());
						if (cursor.getColumnIndex("alarmtone") != -1)
							values.put("alarmtone", alarm.getAlbum());
						// An empty artist falls back to the system default alarm sound. Otherwise
						// setRingtone runs on alarmDir/remark, which also makes that file the
						// system default alarm tone when MediaStore knows it. With several such
						// alarms, the last one processed wins.
						if (cursor.getColumnIndex("alarmuri") != -1) {
							if (alarm.getArtist().isEmpty()) {
								//使用系统默认铃声
								alarm.setArtist("content://settings/system/alarm_alert");
							} else {
								setRingtone(BackupPaths.alarmDir + "/" + alarm.getRemark());
							}
							
							values.put("alarmuri", alarm.getArtist());
						}
						// ContentValues keeps one value per key, so this put replaces the volume
						// written from getPath above.
						if (cursor.getColumnIndex("volume") != -1)
							values.put("volume", alarm.getTag());
						if (cursor.getColumnIndex("createtime") != -1)
							values.put("createtime", System.currentTimeMillis());
						if (cursor.getColumnIndex("notitype") != -1)
							values.put("notitype", "0");
						if (cursor.getColumnIndex("snzactive") != -1)
							values.put("snzactive", "0");
						if (cursor.getColumnIndex("snzduration") != -1)
							values.put("snzduration", "1");
						if (cursor.getColumnIndex("snzrepeat") != -1)
							values.put("snzrepeat", "2");
						if (cursor.getColumnIndex("snzcount") != -1)
							values.put("snzcount", "0");
						if (cursor.getColumnIndex("dailybrief") != -1)
							values.put("dailybrief", "7");
						if (cursor.getColumnIndex("sbdactive") != -1)
							values.put("sbdactive", "0");
						if (cursor.getColumnIndex("sbdduration") != -1)
							values.put("sbdduration", "0");
						if (cursor.getColumnIndex("sbdtone") != -1)
							values.put("sbdtone", "0");
						if (cursor.getColumnIndex("alarmsound") != -1)
							values.put("alarmsound", "0");
						if (cursor.getColumnIndex("sbduri") != -1)
							values.put("sbduri", "0");
					}
				} else {
					String hh = alarm.getName4();
					if (hh == null) {
						values = null;
					} else if (hh.length() > 2) {
						values = null;
					} else {
						//获取数据
						values = new ContentValues();
						if (cursor.getColumnIndex("hour") != -1)
							values.put("hour", alarm.getName4());
						if (cursor.getColumnIndex("minutes") != -1)
							values.put("minutes", alarm.getPath());
						if (cursor.getColumnIndex("daysofweek") != -1)
							values.put("daysofweek", alarm.getThumbnail());
						if (cursor.getColumnIndex("alarmtime") != -1)
							values.put("alarmtime", alarm.getHash());
						if (cursor.getColumnIndex("enabled") != -1)
							values.put("enabled", alarm.getOwner());
						if (cursor.getColumnIndex("vibrate") != -1)
							values.put("vibrate", alarm.getAlbum());
						if (cursor.getColumnIndex("alert") != -1) {
							if (alarm.getArtist().isEmpty()) {
								//使用系统默认铃声
								alarm.setArtist("content://settings/system/alarm_alert");
							} else {
								setRingtone(BackupPaths.alarmDir + "/" + alarm.getRemark());
							}
							
							values.put("alert", alarm.getArtist());
						}
						// An empty tag writes 0 to type.
						if (cursor.getColumnIndex("type") != -1) {
							if (alarm.getTag().isEmpty()) {
								values.put("type", 0);
							} else {
								values.put("type", alarm.getTag());
							}
						}
					}
				}
    			
	            if (values != null) {
					insertItems.add(values);
				}
	            
	            
	            int itemCount = insertItems.size();
	            // Rows are flushed once more than 50 are queued, that is at 51. On success the
	            // success count grows, restoredKeys empties and the processed keys go to location
	            // 3. On failure processed is cleared and rc is -1, so the batch's keys remain only
	            // in restoredKeys and are reported as failed.
	            if (itemCount > 50) {
	            	ContentValues[] items = new ContentValues[itemCount];
	            	for (int i=0; i<itemCount; i++) {
	            		items[i] = insertItems.get(i);
	            	}
	            	
	            	try {
		            	resolver.bulkInsert(activeUri, items);
		            	insertItems.clear();
		            	
                        RestoreCategoryReport.getInstance().addSuccessCount(restoredKeys.size());
                        restoredKeys.clear();
                        this.localStore.updateLocationByKeys(processed, 3, false);
	            	} catch (Exception ex) {
	            		rc = -1;
	            		insertItems.clear();
                        RestoreCategoryReport.getInstance().addEngineCount(processed.size());
                        processed.clear();
	            		String exString = ex.getMessage();
	                    RestoreCategoryReport.getInstance().setEngineException(ex);
	                    KLog.error(KLog.KLogFeature.restore, "闹钟还原异常, 异常信息:"+exString);
	            	}
	            	
	            	// After a successful flush processed holds the batch and restoredKeys is
	            	// empty; after a failed one it is the reverse, so the success and failure
	            	// counts describe one batch.
	            	totalCount += processed.size();
		        	int successCount = processed.size();
		        	int failedCount = restoredKeys.size();
		        	this.statsReporter.onItemDetail(9, successCount, failedCount
		        			, successCount*itemsize, failedCount*itemsize, processed, restoredKeys);
		        	
		        	restoredKeys.clear();
		        	processed.clear();
	            }
    		}
            
            int itemCount = insertItems.size();
            // The remainder is flushed unless the task was cancelled, and a failure here sets rc
            // to 4. When cancelled, queued rows are never inserted and fall into the failed count
            // below.
            if (this.cancelled == false && itemCount > 0) {
            	ContentValues[] items = new ContentValues[itemCount];
            	for (int i=0; i<itemCount; i++) {
            		items[i] = insertItems.get(i);
            	}
            	
            	try {
	            	resolver.bulkInsert(activeUri, items);
	            	
                    RestoreCategoryReport.getInstance().addSuccessCount(restoredKeys.size());
                    restoredKeys.clear();
                    this.localStore.updateLocationByKeys(processed, 3, false);
            	} catch (Exception ex) {
            		rc = 4;
                    RestoreCategoryReport.getInstance().addEngineCount(processed.size());
                    processed.clear();
                    
            		String exString = ex.getMessage();
                    RestoreCategoryReport.getInstance().setEngineException(ex);
                    KLog.error(KLog.KLogFeature.restore, "[last]闹钟还原异常, 异常信息:"+exString);
            	}
            	
            	totalCount += processed.size();
	        	int successCount = processed.size();
	        	int failedCount = restoredKeys.size();
	        	this.statsReporter.onItemDetail(9, successCount, failedCount
	        			, successCount*itemsize, failedCount*itemsize, processed, restoredKeys);
	        	
	        	restoredKeys.clear();
	        	processed.clear();
            }            
            
        	int successCount = totalCount;
        	// totalCount grows only on successful flushes, so every other alarm counts as failed.
        	// Example: 120 alarms that all fit, with the second batch of 51 failing, give 69
        	// successes and 51 failures.
        	int failedCount = alarms.size() - totalCount;
        	this.statsReporter.onItemStatus(9, successCount, failedCount
        			, successCount*itemsize, failedCount*itemsize, rc);
        	
        	KLog.info(KLog.KLogFeature.restore, "本次还原闹钟完成,返回值:"+rc+"成功数:"+successCount+"失败数:"+failedCount);
		} catch (Exception e) {
			String errorMsg = e.getMessage();
			KLog.error(KLog.KLogFeature.restore, "还原闹钟异常, 异常信息:"+errorMsg);
		} finally {
            if (cursor != null) {
                cursor.close();
            }
        }
		
		return rc;
	}

	
	/**
	 * 删除云端数据
	 */
	public final int deleteCloudAlarms() {
		// Sends every entry checked for deletion (flag 3) in one deleteClocks call. failedKeys is
		// the request list and stays whole, while processed starts with all keys and loses each
		// confirmed one, ending as the failures. Example: 10 checked and 7 confirmed give 7
		// successes and 3 failures, and only those 7 are removed from the restore side.
		int rc = 0;
		List<BackupFileInfo> alarms = this.localStore.listByChecked(3);
		int totalCount = alarms.size();
		
		KLog.info(KLog.KLogFeature.delete, "本次需要删除的闹钟个数:"+totalCount);
		if (totalCount == 0) {
			return rc;
		}
		
		List<String> processed = new ArrayList<String>();
		List<String> successKeys = new ArrayList<String>();
		List<String> failedKeys = new ArrayList<String>();
		List<String> updatters = new ArrayList<String>();
		
		for (BackupFileInfo alarm : alarms) {
			failedKeys.add(alarm.getKey());
			processed.add(alarm.getKey());
		}
		this.statsReporter.onStop(9, totalCount);
		
		if (failedKeys.size() > 0) {
			this.deleteReport.setAccountName(this.cloudEngine.accountPrefs.getAccountName());
            this.deleteReport.setDelType((byte) 4);
            this.deleteReport.setTotal(failedKeys.size());
            long currentTimeMillis = System.currentTimeMillis();
            ItemList doneKeys = new ItemList();
            // doneKeys receives the confirmed keys; on a nonzero rc nothing local changes and
            // every entry counts as failed.
            rc = this.cloudEngine.deleteClocks(failedKeys, doneKeys);
            this.deleteReport.setNetTime((int) (System.currentTimeMillis()-currentTimeMillis));
            this.deleteReport.setRetCode(rc);
            this.deleteReport.setSuccessCount(doneKeys.getItems().size());
            this.deleteReport.setFailCount(failedKeys.size()-doneKeys.getItems().size());
            this.deleteReport.report();
            
        	if (rc == 0) {
        		for (String key : doneKeys.getItems()) {
        			updatters.add(key);
        			successKeys.add(key);
        			processed.remove(key);
        		}
        		
        		this.statsReporter.onPathsChanged(9, totalCount, processed, successKeys);
            	this.localStore.removeFromRestore(updatters);        		
        	} else {
        		KLog.error(KLog.KLogFeature.delete, "删除云端闹钟失败, 返回值:"+rc);
        	}
		}

		int successCount = updatters.size();
		int failedCount = totalCount-successCount;
		this.statsReporter.onCount(9, failedCount, successCount);
		KLog.info(KLog.KLogFeature.delete, "本次删除闹钟完成,返回值:"+rc+"成功数:"+successCount+"失败数:"+failedCount);
		return rc;
	}
	

	/**
	 * 获取待备份的本地闹钟数
	 */
	public final int countLocalAlarms() {
		// A cancelled task returns 0 without notifying the listener.
		if (this.cancelled) {
			return 0;
		}
		
		int count = this.localStore.countChecked(1);
		long size = this.localStore.sumSizeChecked(1);
		this.statsReporter.onBatchSize(9, count, size);
		
		return count;
	}
	
	
	/**
	 * 准备需要备份的本地闹钟
	 */
	public final int prepareLocalRestore(String[] idsAlarms) {
		// Fills pendingBackup for backupAlarms. With null ids it takes every entry checked for
		// backup (flag 1), otherwise the given keys. A null store result becomes an empty list, so
		// backupAlarms returns 0. The method always returns 0.
		this.pendingBackup = null;
		if (idsAlarms == null) {
			this.pendingBackup = this.localStore.listByChecked(1);
		} else {
			this.pendingBackup = this.localStore.queryByKeys(idsAlarms);
		}
		if (this.pendingBackup == null) {
			this.pendingBackup = new ArrayList<BackupFileInfo>();
		}
		
		int count = this.pendingBackup.size();
		this.statsReporter.onBatchItems(9, count, this.pendingBackup);
		return 0;
	}
	
	
	/**
	 * 获取云端闹钟数
	 */
	public final int countRestorable() {
		if (this.cancelled) {
			return 0;
		}
		
		int count = this.localStore.countChecked(2);
		long size = this.localStore.sumSizeChecked(2);
		this.statsReporter.onSizeUpdate(9, count, size);
		
		return count;
	}
	
	
	/**
	 * 准备要还原的云端闹钟
	 */
	public final int prepareRestore(String[] idsAlarms) {
		// Works like prepareLocalRestore for restore: the flag 2 entries, or the given keys, go
		// into pendingRestore.
		this.pendingRestore = null;
		if (idsAlarms == null) {
			this.pendingRestore = this.localStore.listByChecked(2);
		} else {
			this.pendingRestore = this.localStore.queryByKeys(idsAlarms);
		}
		
		if (this.pendingRestore == null) {
			this.pendingRestore = new ArrayList<BackupFileInfo>();
		}
		
		int count = this.pendingRestore.size();
		this.statsReporter.onItemsAdded(9, count, this.pendingRestore);
		return 0;
	}


	/**
	 * 获取待删除的数量
	 */
	public final int countRemoved() {
		// Counts the entries checked for deletion (flag 3) and reports the number to the listener.
		int count = this.localStore.countChecked(3);
		this.statsReporter.onRetry(9, count);
		return count;
	}
	
	
	/**
	 * 获取本地闹钟id
	 */
	public final List<String> getLocalIds() {
		return this.localStore.keysChecked(1);
	}
	
	
	/**
	 * 获取云端闹钟id
	 */
	public final List<String> getCloudIds() {
		return this.localStore.keysChecked(2);
	}
	

	/**
	 * Selected keys get flag 1 set and deselected keys get it cleared, and either array may be
	 * null. An id in both arrays ends cleared, because deselected runs second.
	 */
	public final void updateLocalFlags(String[] idsAlarms, String[] deselected) {
		if (idsAlarms != null) {
			this.localStore.updateFlagsByKeys(idsAlarms, 1, true);
		}
		
		if (deselected != null) {
			this.localStore.updateFlagsByKeys(deselected, 1, false);
		}
	}
	
	
	/**
	 * Works like updateLocalFlags but on flag 2, the restore selection.
	 */
	public final void updateCloudFlags(String[] idsAlarms, String[] deselected) {
		if (idsAlarms != null) {
			this.localStore.updateFlagsByKeys(idsAlarms, 2, true);
		}
		
		if (deselected != null) {
			this.localStore.updateFlagsByKeys(deselected, 2, false);
		}
	}
	
	
	/**
	 * With ids, all delete flags are cleared first and then flag 4 is set on the given keys; null
	 * ids leave the store untouched.
	 */
	public final void resetFlags(String[] idsAlarms) {
		if (idsAlarms != null) {
			this.localStore.clearDeleteFlags();
			this.localStore.updateFlagsByKeys(idsAlarms, 4, true);
		}
	}
	
	
	/**
	 * Stage 1 checks all remote entries and stage 2 all local ones; any other value does nothing.
	 */
	public final void finishStage(int stage) {
		if (stage == 1) {
			this.localStore.checkAllRemote();
		}
		
		if (stage == 2) {
			this.localStore.checkAllLocal();
		}
	}

	
	public final int getLocalPendingCount() {
		return this.localStore.countByLocation(1);
	}
	
	
	public final int getCloudPendingCount() {
		return this.localStore.countByLocation(2);
	}
	
	
	public final int getDeletePendingCount() {
		return this.localStore.countByLocation(3);
	}
	
	
	public final int getCloudCount() {
		return this.localStore.countCheckedKind(2);
	}
	
	
	public final void clearPending() {
		this.localStore.resetChecks();
	}
	
	
	public final void setEnabled(boolean enabled) {
		this.localStore.setRestoreChecked(enabled);
	}
	
	
	public final long[] getLocalStats() {
		// Returns {count, total size} of the entries checked for backup; backupAlarms uses it when
		// setAlarmIds supplied none.
		long[] stats = new long[2];
		stats[0] = this.localStore.countCheckedKind(1);
		stats[1] = this.localStore.sumSizeChecked(1);
		return stats;
	}
	
	
	public final long[] getCloudStats() {
		// The same pair for entries checked for restore.
		long[] stats = new long[2];
		stats[0] = this.localStore.countCheckedKind(2);
		stats[1] = this.localStore.sumSizeChecked(2);
		return stats;
	}

	
	/**
	 * 获取系统闹钟的总数目
	 */
	public final int getSystemAlarmCount() {
		// Resolves the provider lazily and returns its row count; the result is 0 when no provider
		// answers, the query yields null, or it throws.
		int count = 0;
		Cursor cursor = null;
		try {
			if (this.activeUri == null) {
				resolveAlarmUri();
			}
			
			if (this.activeUri == null) {
				return count;
			}
			
			cursor = this.context.getContentResolver().query(this.activeUri, null, null, null, null);
			if (cursor != null) {
				count = cursor.getCount();
			}
		} catch (Exception ex) {
			String errorMsg = ex.getMessage();
			KLog.error(KLog.KLogFeature.restore, "获取系统闹钟总数异常, 异常信息:"+errorMsg);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		
		return count;
	}
	
	

	/**
	 * 扫描本地闹钟铃声
	 */
	private int scanLocalAlarms(boolean powerSave) {
		// Reads every provider row into a BackupFileInfo keyed by computeAlarmDigest, so two
		// identical alarms collapse into one entry. Each ringtone is copied to alarmDir/tmp, its
		// MD5 becomes the remark and is kept once as alarmDir/<MD5>: if that file exists the copy
		// is deleted, otherwise tmp is renamed. The store is then reconciled; for example, stored
		// {A,B} and device {B,C} merges C and removes A from the backup side.
		int rc;
		
		Cursor cursor = null;
		Map<String, BackupFileInfo> localAlarms = new HashMap<String, BackupFileInfo>();
		List<String> localKeys = new ArrayList<String>();
		
		// Unlike restoreAlarms, scanning resolves the provider itself, and it returns 0 when none
		// answers.
		if (this.activeUri == null) {
			resolveAlarmUri();
		}
		
		KLog.debug(KLog.KLogFeature.scan, "[Alarmclock] uri:"+this.activeUri);
		if (this.activeUri == null) {
			rc = 0;
			KLog.error(KLog.KLogFeature.scan, "无法获取到有效的闹钟uri,不支持闹钟扫描");
			return rc;
		}
		
		
		try {
			ContentResolver resolver = this.context.getContentResolver();
			cursor = resolver.query(this.activeUri, null, null, null, null);	
	        int itemCount = 0;
			while (cursor.moveToNext()) {
				BackupFileInfo alarm;
				//三星闹钟
				String activeItem = this.activeUri.toString();
				if (activeItem.contains("com.samsung.sec")) {
					alarm = new BackupFileInfo();
					if (cursor.getColumnIndex("alarmtime") != -1) 
						alarm.setName2(cursor.getString(cursor.getColumnIndex("alarmtime")));
					if (cursor.getColumnIndex("repeattype") != -1) 
							alarm.setThumbnail(cursor.getString(cursor.getColumnIndex("repeattype")));
					if (cursor.getColumnIndex("alerttime") != -1) 
						alarm.setHash(cursor.getString(cursor.getColumnIndex("alerttime")));
					if (cursor.getColumnIndex("active") != -1) 
						alarm.setOwner(cursor.getString(cursor.getColumnIndex("active")));
					if (cursor.getColumnIndex("alarmtone") != -1) 
						alarm.setAlbum(cursor.getString(cursor.getColumnIndex("alarmtone")));
					if (cursor.getColumnIndex("alarmuri") != -1) 
						alarm.setArtist(cursor.getString(cursor.getColumnIndex("alarmuri")));
					if (cursor.getColumnIndex("volume") != -1) 
						alarm.setTag(cursor.getString(cursor.getColumnIndex("volume")));
					
					String digest = computeAlarmDigest(alarm);
					alarm.setKey(digest);
					
					String path = BackupPaths.alarmDir+"/tmp";
					// When copyRingtone finds no file, tmp does not exist and this alarm gets no
					// remark, size or source.
					copyRingtone(alarm.getArtist(), path);
					File fi = new File(path);
					if (fi.exists()) {
						String fileMd5 = Md5Utils.fileMd5(fi);
						alarm.setRemark(fileMd5);
						alarm.setSize(fi.length());
						
						String dest = BackupPaths.alarmDir+"/"+alarm.getRemark();
						File dfi = new File(dest);
						if (dfi.exists()) {
							new File(path).delete();
						} else {
							new File(path).renameTo(new File(dest));
						}
						
						alarm.setSource(dest);
					}
					
					alarm.setState(1);
					alarm.setDone(1);
				} else {
					alarm = new BackupFileInfo();
					if (cursor.getColumnIndex("hour") != -1) 
						alarm.setName2(cursor.getString(cursor.getColumnIndex("hour")));
					if (cursor.getColumnIndex("minutes") != -1) 
						alarm.setPath(cursor.getString(cursor.getColumnIndex("minutes")));
					if (cursor.getColumnIndex("daysofweek") != -1) 
						alarm.setThumbnail(cursor.getString(cursor.getColumnIndex("daysofweek")));
					if (cursor.getColumnIndex("alarmtime") != -1) 
						alarm.setHash(cursor.getString(cursor.getColumnIndex("alarmtime")));
					if (cursor.getColumnIndex("enabled") != -1) 
						alarm.setOwner(cursor.getString(cursor.getColumnIndex("enabled")));
					if (cursor.getColumnIndex("vibrate") != -1) 
						alarm.setAlbum(cursor.getString(cursor.getColumnIndex("vibrate")));
					if (cursor.getColumnIndex("alert") != -1) 
						alarm.setArtist(cursor.getString(cursor.getColumnIndex("alert")));
					if (cursor.getColumnIndex("type") != -1) 
						alarm.setTag(cursor.getString(cursor.getColumnIndex("type")));
					
					String digest = computeAlarmDigest(alarm);
					alarm.setKey(digest);
					
					String path = BackupPaths.alarmDir+"/tmp";
					copyRingtone(alarm.getArtist(), path);
					File fi = new File(path);
					if (fi.exists()) {
						String fileMd5 = Md5Utils.fileMd5(fi);
						alarm.setRemark(fileMd5);
						alarm.setSize(fi.length());
						
						String dest = BackupPaths.alarmDir+"/"+alarm.getRemark();
						File dfi = new File(dest);
						if (dfi.exists()) {
							new File(path).delete();
						} else {
							new File(path).renameTo(new File(dest));
						}
						
						alarm.setSource(dest);
					}
					
					alarm.setState(1);
					alarm.setDone(1);
				}
				
				localKeys.add(alarm.getKey());
				localAlarms.put(alarm.getKey(), alarm);				
	
				// Throttling applies when powerSave is false: a 5 ms sleep every 100 rows, and 50
				// ms between the store phases below.
				if (!powerSave) {
					itemCount++;
					if (itemCount >= 100) {
						SystemClock.sleep(5L);
						itemCount = 0;
					}
				}
			}
		} catch (Exception ex) {
			String errorMsg = ex.getMessage();
			KLog.error(KLog.KLogFeature.scan, "获取本地闹钟信息异常, 异常信息:"+errorMsg);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		
		int itemCount = localAlarms.size();
		KLog.debug(KLog.KLogFeature.scan, "本地数据闹钟个数:"+itemCount);
		List<String> staleKeys = new ArrayList<String>();
		// Keys the store already holds are dropped from localKeys; the other stored keys are no
		// longer on the device and go to staleKeys.
		List<String> activeKeys = this.localStore.keysBackupable();
		for (String key : activeKeys) {
			if (localKeys.contains(key)) {
				localKeys.remove(key);
			} else {
				staleKeys.add(key);
			}
		}
		
		if (!powerSave) {
			SystemClock.sleep(50L);
		}
		
		if (localKeys.size() > 0) {
			List<BackupFileInfo> fis = new ArrayList<BackupFileInfo>();
			for (String key : localKeys) {
				fis.add(localAlarms.get(key));
			}
			
			// Only new keys are merged, and localAlarms is cleared only in this branch.
			this.localStore.mergeItems(fis, localKeys);
			localAlarms.clear();
			localKeys.clear();
		}
		
		if (!powerSave) {
			SystemClock.sleep(50L);
		}
		
		if (staleKeys.size() > 0) {
			this.localStore.removeFromBackup(staleKeys);
			staleKeys.clear();
		}
		
		activeKeys.clear();

		if (!powerSave) {
			SystemClock.sleep(50L);
		}
		
		// Because of that clear, the result is 0 when new alarms were merged and the scanned count
		// when none were.
		rc = localAlarms.size();
        return rc;
	}
	
	
	private void copyRingtone(String ringtoneUri, String path) {
		if (ringtoneUri == null) {
			return;
		}
		
		// The one-argument decode turns %20 and + into spaces before the prefix tests.
		String target = URLDecoder.decode(ringtoneUri);
		String soundPath = "";
		int idx = target.indexOf("file://");
		if(idx != -1) {
			// file://
			soundPath = target.replace("file://", "");
		}
		
		if(soundPath.isEmpty() && target.indexOf("content://")!=-1) {
			Cursor cursor = null;
			ContentResolver resolver = this.context.getContentResolver();
			try {
				cursor = resolver.query(Media.INTERNAL_CONTENT_URI, new String[]{Media._ID,Media.DATA,Media.TITLE}, null, null, Media._ID+" asc");
				while(cursor.moveToNext()){
					String id_cursor = cursor.getString(0); 
					boolean equals = target.endsWith("/"+id_cursor);// 找到id相等的数据
					if (equals) {
						soundPath = cursor.getString(1);
						break;
					}
				}
			} catch (Exception ex) {
				String errorMsg = ex.getMessage();
				KLog.error(KLog.KLogFeature.scan, "查找闹钟铃声文件路径异常, 异常信息:"+errorMsg);
			} finally {
				if (cursor != null) {
					cursor.close();
					cursor = null;
				}
			}
			
			// External storage is searched only when the internal table had no match or its query
			// failed.
			if(soundPath.isEmpty()) {
				//如果没找到在内部存储， 寻找外部存储
				try {
					cursor = resolver.query(Media.EXTERNAL_CONTENT_URI, new String[]{Media._ID,Media.DATA,Media.TITLE}, null, null, Media._ID+" asc");
					while(cursor.moveToNext()){
						String id_cursor = cursor.getString(0); 
						boolean equals = target.endsWith("/"+id_cursor);// 找到id相等的数据
						if (equals) {
							soundPath = cursor.getString(1);
							break;
						}
					}
				} catch (Exception ex) {
					String errorMsg = ex.getMessage();
					KLog.error(KLog.KLogFeature.scan, "[last]查找闹钟铃声文件路径异常, 异常信息:"+errorMsg);
				} finally {
					if (cursor != null) {
						cursor.close();
					}
				}
			}
		}

		if (!soundPath.isEmpty()) {
			FileUtils2.copyFile(soundPath, path);
		}
	}
	
	
	/**
	 * Looks up the MediaStore row whose _data equals path, flags it as alarm only, and makes it
	 * the system default alarm tone; the first column is read as the row id. Returns false only
	 * when the query gives no cursor; when no row is found or an exception occurs it still returns
	 * true.
	 */
	private boolean setRingtone(String path) {
        Cursor cursor = null;
        ContentValues values = new ContentValues();
        String[] selectionArgs = {path};  
        Uri contentUri = Media.getContentUriForPath(path);  
        try {
            cursor = this.context.getContentResolver().query(contentUri, null, "_data=?", selectionArgs, null);
            if (cursor == null) {  
                return false;
            } else {
                if (cursor.moveToFirst() && cursor.getCount() > 0) {  
                    String id = cursor.getString(0);  
                    values.put(Media.IS_RINGTONE, false);
                    values.put(Media.IS_NOTIFICATION, false);
                    values.put(Media.IS_ALARM, true);
                    values.put(Media.IS_MUSIC, false);  
                    this.context.getContentResolver().update(contentUri, values, "_data=?", selectionArgs);
                    Uri newUri = ContentUris.withAppendedId(contentUri, Long.valueOf(id));  
                    RingtoneManager.setActualDefaultRingtoneUri(this.context, RingtoneManager.TYPE_ALARM, newUri);
                }  
            }
            
        } catch (Exception e) {
            String errorMsg = e.getMessage();
            KLog.error(KLog.KLogFeature.restore, "设置闹钟铃声异常, 异常信息:"+errorMsg);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        
        return true;
	}
	
	
	/**
	 * Tries alarmClockUris in order, and the first whose query returns a cursor becomes activeUri.
	 * An exception moves on to the next candidate. When none answers, activeUri keeps its previous
	 * value. The finally closes the cursor even on the early return.
	 */
	private void resolveAlarmUri() {
        Cursor cursor = null;
        ContentResolver resolver = this.context.getContentResolver();
        for (Uri uri : this.alarmClockUris) {
        	try {
                cursor = resolver.query(uri, null, null, null, null);
                if (cursor != null) {
        			this.activeUri = uri;
        			return;
        		}
        	} catch (Exception ex) {
        	} finally {
        		if (cursor != null) {
        			cursor.close();
        		}
        	}
		}
	}
	
	
	/**
	 * Canonical paths resolve ".." and symlinks before the prefix test. The added trailing
	 * separator stops a sibling directory whose name merely starts with the same characters from
	 * matching. An IOException counts as outside.
	 */
	private static boolean isInsideDir(File base, File target) {
		try {
			String basePath = base.getCanonicalPath();
			if (!basePath.endsWith(File.separator)) {
				basePath += File.separator;
			}
			return target.getCanonicalPath().startsWith(basePath);
		} catch (IOException e) {
			return false;
		}
	}
	
	
	/**
	 * 生成该fi的数字签名
	 */
	private static String computeAlarmDigest(BackupFileInfo fi) {
		// Fields are joined without separators, and a null field appends "null"; the MD5 hex of
		// that string is the key used for deduplication and for matching against the store.
		StringBuffer buffer = new StringBuffer();
		buffer.append(fi.getName4());  //hour[0-23]
		buffer.append(fi.getPath());  //minutes[0-59]
		buffer.append(fi.getThumbnail());  //daysofweek
		buffer.append(fi.getHash());  //闹钟响铃时间

		return Md5Utils.md5Hex(buffer.toString());
	}
	
}
