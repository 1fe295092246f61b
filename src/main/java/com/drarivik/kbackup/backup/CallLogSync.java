/*
 * Keeps the device call log in step with a cloud copy through a local index held by CallLogDao. A
 * scan reads system call-log rows into MessageItems keyed by an MD5 of number plus date and merges
 * new keys into the index; a cloud scan hands server results to a batch listener. Backup and
 * restore consume lists that loadPendingBackup and loadPendingRestore must fill first. Backup
 * either uploads in batches of 200 or feeds a pack reporter; restore bulk-inserts rows back into
 * the system provider, and delete removes cloud copies. The paused flag is checked between items,
 * and every progress callback to TaskListener is tagged with category 3.
 */
package com.drarivik.kbackup.backup;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.SystemClock;
import android.provider.CallLog;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;

import com.drarivik.common.kinfoc.Md5Utils;
import com.drarivik.common.utils.Log.KLog;
import com.drarivik.kbackup.BmKInfoc.BackupCategoryReport;
import com.drarivik.kbackup.BmKInfoc.BackupResultReport;
import com.drarivik.kbackup.BmKInfoc.BmKInfoc_Calling_Actions;
import com.drarivik.kbackup.BmKInfoc.DeleteResultReport;
import com.drarivik.kbackup.BmKInfoc.RestoreResultReport;
import com.drarivik.kbackup.BmKInfoc.ThirdRestoreCategoryReport;
import com.drarivik.kbackup.aidl.CalllogItem;
import com.drarivik.kbackup.config.CloudParams;
import com.drarivik.kbackup.database.CallLogDao;
import com.drarivik.kbackup.database.PhoneNumberDao;
import com.drarivik.kbackup.engine.TaskListener;
import com.drarivik.kbackup.net.CloudTransferEngine;
import com.drarivik.kbackup.net.request.ItemList;
import com.drarivik.kbackup.net.request.LabeledCount;
import com.drarivik.kbackup.net.request.Property;
import com.drarivik.kbackup.net.request.PropertyBag;
import com.drarivik.kbackup.utils.CollectionUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class CallLogSync 
{
	/** 任务进度监听器 */
	private TaskListener listener = null;
	
	/** 云端引擎 */
	private CloudTransferEngine cloudEngine = null;
	
	/** 为true时停止当前的备份、还原或扫描 */
	private boolean paused = false;
	
	/**
	 * Returned as the live map by getStatusCodes, so callers share and mutate this same instance.
	 */
	private Map<String, Integer> statusCodes = new HashMap<String, Integer>();
	
	/**
	 * Maps a system call-log row _ID to the key of the item read from it. scanLocalCallLogs and
	 * refreshLocalIds fill it, and refreshLocalIds compares it with the provider's current IDs to
	 * find rows deleted since the last pass.
	 */
	private Map<Long, String> idToNumber = new HashMap<Long, String>();
	
	/** 本地通讯记录存取类 */
	CallLogDao store = null;
	
	/** 联系人姓名解析接口 */
	protected PhoneNumberDao nameResolver;
	
	/** 上下文 */
	private Context context = null;
	
	/** 云端删除信息上报类 */
	private DeleteResultReport deleteReporter = DeleteResultReport.getInstance();
	
	/** 云端备份信息上报类 */
	private BackupResultReport backupReporter = BackupResultReport.getInstance();
	
	/** 云端下载信息上报类 */
	private RestoreResultReport scanReporter = RestoreResultReport.getInstance();
		
	/** 待备份对象列表 */
	private List<MessageItem> pendingBackup;
	
	/** 云端对象列表 */
	final List<Property<MessageItem>> cloudItems = new ArrayList<Property<MessageItem>>();
	
	/** 待还原对象列表 */
	private List<MessageItem> pendingRestore;
	
	/** 每种子分类数据总大小 */
	private long[] sizes;
	
	/**
	 * Creates its own CallLogDao and PhoneNumberDao from the context. The listener must be
	 * non-null, because backup, restore and delete call it without checking.
	 */
	public CallLogSync(Context context, CloudTransferEngine cloudEngine, TaskListener listener)
	{
		this.cloudEngine = cloudEngine;
		this.listener = listener;
		this.context = context;
		this.store = new CallLogDao(context);
		this.nameResolver = new PhoneNumberDao(this.context);
	}
	
	public final void pause()
	{
		// Read only between items and batches, so an upload or bulkInsert already in progress
		// finishes before work stops.
		this.paused = true;
	}
	
	public final void resume()
	{
		// Clears the flag. Each count method returns 0 without notifying the listener while
		// paused, so resume must be called before counting again.
		this.paused = false;
	}
	
	/** 获取备份状态码 */
	public final Map<String, Integer> getStatusCodes()
	{
		return this.statusCodes;
	}
	
	/**
	 * 加载通话记录
	 */
	public final Map<String, CalllogItem> loadCallLogs(int key, boolean contained)
	{
		return this.store.getCallLogItems(key, contained);
	}
	
	/**
	 * 确认主干层的数据, 遇到计数为1的条目即停止收集
	 * @param lables
	 * @return 遇到计数为1的条目或确认数量不一致时返回true
	 */
	public final boolean confirmItems(List<LabeledCount> lables)
	{
		// Collects labels up to, but not including, the first entry whose count is 1. For counts
		// [3,2,1,5], the first two labels are kept and isThrottle becomes true.
		List<String> labels = new ArrayList<String>();
		boolean isThrottle = false;
		for (LabeledCount item : lables)
		{
			if(item.count == 1)
			{
				isThrottle = true;
				break;
			}
			labels.add(item.label);
		}				
		
		// Returns true when the store finds fewer or more restorable labels than were collected;
		// otherwise returns the throttle flag. For an empty input, labels is empty and the result
		// is false when the store reports 0.
		return this.store.countRestorable(labels) == labels.size() ? isThrottle : true;
	}
	
	/**
	 * 扫描本地和云端通信记录
	 * @param sourceMask 扫描位掩码
	 * @param detaliedMode 是否扫描云端
	 * @return 成功返回0,否则失败
	 */
	public final int scan(int sourceMask, boolean detaliedMode)
	{
		int result = 0;
		// Bit 4 selects the local scan. When only this bit is set, the return value is the number
		// of system rows read, not a status code.
		if ((sourceMask & 4) == 4)
		{
			KLog.debug(KLog.KLogFeature.scan, "扫描本地通话记录开始");
			result = this.scanLocalCallLogs();
			KLog.debug(KLog.KLogFeature.scan, "扫描本地通话记录完成");
		}
		
		// The cloud scan needs both detaliedMode and bit 0x20. When both scans run, the query's
		// return code replaces the local count.
		if (detaliedMode && (sourceMask & 0x20) == 32)
		{
			KLog.debug(KLog.KLogFeature.scan, "扫描云端通话记录开始");
			String fileId = this.cloudEngine.getLatestVersion();
			
	        // 保存本次网络请求结果
			PropertyBag<MessageItem> cloudCache = new PropertyBag<MessageItem>();
			
			this.scanReporter.setAccountName(this.cloudEngine.accountPrefs.getAccountName());
			this.scanReporter.setRestoreType((byte) 1);
			
			long beginTime = System.currentTimeMillis();
	        
			// Results arrive through this listener, which is given this instance and the sub-type
			// byte 0.
			CallBatchListener listener = new CallBatchListener(this, (byte) 0);
			
			result = this.cloudEngine.queryCallLogs(fileId, listener, cloudCache);
			
			// The elapsed milliseconds are narrowed to int for the report. The report is sent
			// whether or not the query succeeded.
			this.scanReporter.setBaseinfoTime((int) (System.currentTimeMillis() - beginTime));
			this.scanReporter.setBaseinfoRetcode(result);
			this.scanReporter.report();
			
			if (result != 0)
				KLog.error(KLog.KLogFeature.scan, "获取云端通话记录失败, 返回值:" + result);
			else
			{
				// The marker is saved as both latest stamp and update version only on success, so
				// a failed query leaves the previous values in place.
				this.cloudEngine.setLatestStamp(cloudCache.getMarker());
				this.cloudEngine.setUpdateVersion(cloudCache.getMarker());
			}
			KLog.debug(KLog.KLogFeature.scan, "扫描云端通话记录完成");
		}
		return result;
	}
		
	/**
	 * 设置各类型通讯记录的总大小
	 * @param sizes
	 */
	public final void setSizes(long[] sizes)
	{
		this.sizes = sizes;
	}
	
	/**
	 * 备份通信记录
	 * @param type 备份类型
	 * @param batchReporter 数据打包类
	 * @return 成功返回0,否则失败
	 */
	public final int backup(int type, BackupBatchReporter batchReporter)
	{
		int result = 0;
		// The pending list is consumed here, so loadPendingBackup must run before every backup.
		// The log line below dereferences the list before the empty check.
		List<MessageItem> items = this.pendingBackup;
		this.pendingBackup = null;
		KLog.info(KLog.KLogFeature.backup, "本次需要备份通话记录个数:" + items.size() + ",备份类型:" + type);
		if(!CollectionUtils.isCollectionEmpty(items))
		{
			// Without setSizes, totals come from getBackupSizes, meaning all records in location 1
			// and their row estimate.
			long[] sizes = this.sizes == null ? this.getBackupSizes() : this.sizes;
			result = CloudParams.getInstance().isPackModeEnabled() ? this.packAndBackup(batchReporter, items, sizes) 
					: this.backupBatched(items);
		}
		return result;
	}
	
	/**
	 * 分批次备份通信记录
	 * @param itemsToBackup 待备份的通信记录
	 * @return 成功返回0,否则返回最近一次失败批次的错误码
	 */
	private int backupBatched(List<MessageItem> itemsToBackup)
	{
		int result = 0;
		
		// 最近一次失败批次的返回值
		int lastError = 0;
		
		// 待备份总数
		int total = itemsToBackup.size();
		
		BackupCategoryReport bcmr = BackupCategoryReport.getDefaultInstance();
		
		List<String> validKeys = new ArrayList<String>();
		
		List<String> batchKeys = new ArrayList<String>();
		
		this.listener.onBatchComplete(3, total);
		
		// 将关联数据列表分批传输
		Map<String, MessageItem> items = new HashMap<String, MessageItem>();
		
		// 单条通话记录实际数据行数
		long minRows = this.store.getTables();
		
		int backupOk = 0;
		for (MessageItem item : itemsToBackup)
		{
			if(this.paused)
				break;
			
			// Items with the same key collapse in the map but are still added twice to batchKeys.
			// Such a duplicate counts once toward the 200 threshold and twice as a failure if not
			// accepted.
			items.put(item.getKey(), item);
					
			batchKeys.add(item.getKey());
									
			// The batch is flushed when it reaches 200 entries. A total of 450 items therefore
			// sends 200, then 200, and the final 50 go in the block after the loop.
			if (items.size() >= 200)
			{    
				try
				{
					// After this call, validKeys holds the keys the server accepted and batchKeys
					// holds only the ones it did not.
					result = uploadBatch(items, batchKeys, validKeys);
					bcmr.setNetworkCode(result);
					if(result == 0)
						bcmr.setSuccessCount(validKeys.size());
					else
					{
						// Remembers the most recent failing batch, so a later successful batch
						// does not hide the failure.
						lastError = result;
						bcmr.setNetworkCount(batchKeys.size());
					}
				}
				catch(Exception e)
				{
					String msg = e.getMessage();
					KLog.error(KLog.KLogFeature.backup, "备份通话记录异常, 异常信息:" + msg);
					// An exception leaves result at its previous value, so one failed batch does
					// not stop the loop. The sent keys are recorded as engine failures.
					bcmr.setEngineCode(10086);
					bcmr.setEngineCount(batchKeys.size());
					bcmr.setEngineString(msg);
				}
				bcmr.setTotalCount(items.size());
				
				bcmr.setCategory(3);
				
				bcmr.reportBackupCategory();
				
				// Worked example: 198 accepted and 2 rejected with a row estimate of 3 reports 594
				// and 6 rows.
				int successCount = validKeys.size();
				int failCount = batchKeys.size();
				// 进度汇报
				this.listener.onBatchDetail(3, successCount, failCount, successCount * minRows, failCount * minRows, 
						validKeys, batchKeys);
				
				backupOk += validKeys.size();
				
				batchKeys.size();
				
				// All three collections are emptied so the next batch starts clean. backupOk has
				// already absorbed this batch's successes.
				items.clear();
				validKeys.clear();
				batchKeys.clear();
			}
			
			// 云端返回这两个错误码时不再继续备份
			if(result == -16006 || result == -16005)
				break;
		}
		
		if(!this.paused && items.size() > 0
				&& result != -16006 && result != -16005)
		{
			try
			{
				result = uploadBatch(items, batchKeys, validKeys);
				bcmr.setNetworkCode(result);
				if(result == 0)
				{
					bcmr.setSuccessCount(validKeys.size());
					// A successful last batch still returns the error of any earlier failed batch.
					result = lastError;
				}
				else
				{
					lastError = result;
					bcmr.setNetworkCount(batchKeys.size());
				}
			}
			catch(Exception e)
			{
				String msg = e.getMessage();
				KLog.error(KLog.KLogFeature.backup, "[last]备份通话记录异常， 异常信息:" + e.getMessage());
				bcmr.setEngineCode(10087);
				bcmr.setEngineCount(batchKeys.size());
				bcmr.setEngineString(msg);
				result = lastError;
			}
			bcmr.setTotalCount(items.size());
			
			bcmr.setCategory(3);
			
			bcmr.reportBackupCategory();
			
			int successCount = validKeys.size();
			int failCount = batchKeys.size();
			// 进度汇报
			this.listener.onBatchDetail(3, successCount, failCount, successCount * minRows, failCount * minRows, 
					validKeys, batchKeys);
			
			backupOk += validKeys.size();
			
			batchKeys.size();
			
			items.clear();
			validKeys.clear();
			batchKeys.clear();
		}
		else
			result = lastError;
        
		// Items skipped by a pause or early stop count as failures. If every item was accepted,
		// the result is forced to 0 even when some batch returned an error.
		int failCount = total - backupOk;
		result = failCount > 0 ? result : 0;
        listener.onBatchItem(3, backupOk, failCount, backupOk * minRows, failCount * minRows, result);
        
        KLog.info(KLog.KLogFeature.backup, "本次通话记录备份完成, 返回值:" + result  + "成功数:" + backupOk + "失败数:" + failCount);
        
		return result; 
	}
	
	
	/**
	 * 分批次备份通讯记录
	 * @param items 请求通讯记录列表
	 * @param batchKeys 已请求通讯记录
	 * @param validKeys 已备份通讯记录主干层关联键
	 * @return 成功返回0,否则失败
	 */
	private int uploadBatch(Map<String, MessageItem> items, List<String> batchKeys, List<String> validKeys)
	{
		// Sends the whole map in one request; data receives the keys the server accepted. A
		// nonzero result leaves validKeys, batchKeys and the store untouched.
		int result = 0;
		
		List<String> keys = new ArrayList<String>();
		
        long beginTime = 0;
        
        long millis = 0;
        
        ItemList data = new ItemList();
        
        this.backupReporter.setAccountName(this.cloudEngine.accountPrefs.getAccountName());
        this.backupReporter.setBackupType((byte) 1);
        this.backupReporter.setBaseinfoSize(items.size());
        
		beginTime = System.currentTimeMillis();
		result = this.cloudEngine.submitCallLogs(items, data);
		millis = (System.currentTimeMillis() - beginTime);
	                
        this.backupReporter.setBaseinfoTime((int) millis);
        this.backupReporter.setBaseinfoRetcode(result);
        this.backupReporter.report();
    	        
        if (result == 0)
		{ 	
        	// 更新已备份记录状态,并将其从备份中对象移除
			for (String item : data.getItems())
			{
				keys.add(item);
				validKeys.add(item);
				// Moving accepted keys out of batchKeys leaves it holding exactly the rejected
				// ones, which the caller reports as failures.
				batchKeys.remove(item);
			}
	        
	        // Marks accepted records with location 3. This runs even when the server accepted none
	        // and the list is empty.
	        store.updateLocationByKeys(keys, 3, false);
		}
		else
			KLog.error(KLog.KLogFeature.backup, "通话记录备份失败, 错误码:" + result);
		
		return result;
	}
		
	/**
	 * 打包备份通话记录
	 * @param batchReporter 数据打包类
	 * @param itemsToBackup 待备份通话记录
	 * @param sizes 每个子分类的总记录数、总行数
	 * @return 成功返回0,否则失败
	 */
	private int packAndBackup(BackupBatchReporter batchReporter, List<MessageItem> itemsToBackup, long[] sizes)
	{
		// The store and size totals are registered for category 3 before any items are added.
		batchReporter.registerSink(3, this.store, sizes);
		
		int result = 0;
		
		// 待备份总数
		int total = itemsToBackup.size();
		
		// Uses the per-category report instance, unlike backupBatched, which uses the default one.
		BackupCategoryReport bcmr = BackupCategoryReport.getInstance(3);
		
		// 进度汇报
		this.listener.onBatchComplete(3, total);
		
		// 将关联数据列表分批传输
		Map<String, MessageItem> items = new HashMap<String, MessageItem>();

		for (MessageItem item : itemsToBackup)
		{
			if(this.paused)
				break;
			
			items.put(item.getKey(), item);
									
			if (items.size() >= 200)
			{    
				try
				{
					// Unlike backupBatched, neither a nonzero result nor an exception stops the
					// loop. After an exception, result keeps the value from the previous batch.
					result = this.packBatch(items, batchReporter);
				}
				catch(Exception e)
				{
					String msg = e.getMessage();
					KLog.error(KLog.KLogFeature.backup, "打包备份通话记录异常, 异常信息:" + msg);
					bcmr.setEngineCode(10087);
					bcmr.setEngineCount(items.size());
					bcmr.setEngineString(msg);
				}
				items.clear();
			}
		}
		
		// The trailing partial batch is sent only if the last full batch returned 0, or if no full
		// batch ran. The method returns the result of the last packBatch call that completed.
		if(!this.paused && items.size() > 0 && result == 0)
		{
			try
			{
				result = this.packBatch(items, batchReporter);
			}
			catch(Exception e)
			{
				String msg = e.getMessage();
				KLog.error(KLog.KLogFeature.backup, "[last]打包备份通话记录异常, 异常信息:" + msg);
				bcmr.setEngineCode(10088);
				bcmr.setEngineCount(items.size());
				bcmr.setEngineString(msg);
			}
			items.clear();
		}
		
		return result;
	}
	
	/**
	 * 将通话记录按批次打包
	 * @param items 请求通讯记录列表
	 * @param batchReporter 数据打包类
	 * @return 成功返回0,否则失败
	 */
	private int packBatch(Map<String, MessageItem> items, BackupBatchReporter batchReporter)
	{
		int result = 0;
		
		List<String> keys = new ArrayList<String>();
		
		long size = 0;
		
		// Row estimate example: 200 items with getTables() of 2 gives 400 rows.
		long count = items.size();
				
		long rows = this.store.getTables() * count;
		
		for(String key : items.keySet())
		{
			keys.add(key);
			
			MessageItem item = items.get(key);
			
			// The byte size is approximated by the length of each item's toString, summed over the
			// batch.
			size += item.toString().length();
		}
		result = batchReporter.addItems(items, 3, size, rows, keys);
		
		// Sends whatever the backup reporter currently holds; this method sets none of its fields.
		this.backupReporter.report();
		
		return result;
	}

	/**
	 * 恢复本地记录
	 * @return 成功返回0,否则失败
	 */
	public final int restore()
	{
		int result = 0;
		// Consumed like pendingBackup, so loadPendingRestore must run first. total dereferences
		// the list before the empty check.
		List<MessageItem> restoreItems = this.pendingRestore;
		this.pendingRestore = null;
		
		int total = restoreItems.size();
		KLog.info(KLog.KLogFeature.restore, "本次需要还原的通话记录个数:" + total);
		if(!CollectionUtils.isCollectionEmpty(restoreItems))
		{
			ContentResolver cr = this.context.getContentResolver();
			
			List<ContentValues> contentValues = new ArrayList<ContentValues>();
			
			List<String> keys = new ArrayList<String>();
			
			List<String> validKeys = new ArrayList<String>();
	        
	        long minRows = this.store.getTables();
	        
			ThirdRestoreCategoryReport.readModel().setTotalCount(total);
			
			this.listener.onProgress(3, total);
        
			//本地记录
			int dbCount = this.countSystemCallLogs();
			// The expected count after restore is the pending items plus the rows already in the
			// system log.
			ThirdRestoreCategoryReport.readModel().setEstCount(total+dbCount);
			
			// 还原数量
			int resetore = 0;
			for (MessageItem item : restoreItems)
			{
				if(this.paused)
				{
					ThirdRestoreCategoryReport.readModel().computeStopCount();
					break;
				}
				
				ContentValues cv = new ContentValues();
				// The field-to-column mapping is the inverse of readCallLog: receiver is NUMBER,
				// title is CACHED_NAME, sender is TYPE, body is DATE and time is DURATION. A
				// scanned item therefore restores to an equivalent row.
				cv.put(CallLog.Calls.NUMBER, item.getReceiver());
				cv.put(CallLog.Calls.CACHED_NAME, item.getTitle());
				cv.put(CallLog.Calls.TYPE, item.getSender());
				cv.put(CallLog.Calls.DATE, item.getBody());
				//为了还原的通话记录, 不要提示
				cv.put(CallLog.Calls.NEW, "0");
				cv.put(CallLog.Calls.DURATION, item.getTime());
												
				contentValues.add(cv);
				
				keys.add(item.getKey());
				
				validKeys.add(item.getKey());
				
				// Because the test is strictly greater than 50, each bulkInsert carries 51 rows.
				if (contentValues.size() > 50)
				{
					ContentValues[] array = new ContentValues[contentValues.size()];
					for (int i = 0; i < array.length; i++)
					{
						array[i] = contentValues.get(i);
					}
					try
					{
						// Any positive insert count is taken as success for the whole batch, even
						// if fewer rows were inserted.
						int count = cr.bulkInsert(CallLog.Calls.CONTENT_URI,array);
	    				contentValues.clear();
	    				// On success keys is emptied, so the report lists validKeys as successes
	    				// and no failures. On failure validKeys is emptied and keys are reported
	    				// as failures.
	    				if(count > 0)
	    				{
	    					resetore += validKeys.size();
	    		    		store.updateLocationByKeys(validKeys, 3, false);
	    					ThirdRestoreCategoryReport.readModel().addSuccessCount(keys.size());
	    					keys.clear();
	    				}
	    				else
	    				{
	    					ThirdRestoreCategoryReport.readModel().addEngineCount(validKeys.size());
	    					validKeys.clear();
	    				}
	    				
	    				// 进度汇报
	    				int successCount = validKeys.size();
	    				int failCount = keys.size();
	    				this.listener.onItemDetail(3, successCount, failCount,
	    						successCount * minRows, failCount * minRows, validKeys, keys);
	    				validKeys.clear();
	    				keys.clear();
					}
					catch (Exception e)
	    			{
	    				// The engine code is set to the full stack-trace length before the trace
	    				// is shortened.
	    				String errorStr = KLog.stackTraceToString(e);
	    				int dataSize = errorStr.length();
	    				
						String[] errorStackImpact = new String[0];
						try 
						{
							errorStackImpact = errorStr.split("\n");
							errorStr = "";
						} 
						catch (Exception ex) {}
						
						// Keeps at most the first six trace lines (index 0 to 5), each followed by
						// ';'.
						for (int index = 0; index < errorStackImpact.length; ++index)
						{
							errorStr += errorStackImpact[index] + ";";
							if(index >= 5)
								break;
						}
						
	    				// The failing batch is dropped and the loop goes on with the next one, but
	    				// the method will return 4.
	    				result = 4;
	    				ThirdRestoreCategoryReport.readModel().setEngineMsg(errorStr);
	    				ThirdRestoreCategoryReport.readModel().setEngineCode(dataSize);
	    				ThirdRestoreCategoryReport.readModel().report();
	    				validKeys.clear();
	    				keys.clear();
	    				contentValues.clear();
	    				
	    				KLog.error(KLog.KLogFeature.restore, "还原通话记录异常， 异常信息:" + errorStr);
	    			}
				}
			}
			
			// The final partial batch follows the same success and failure handling as the full
			// batches.
			int size = contentValues.size();
			if(!this.paused && size > 0)
			{
				ContentValues[] array = new ContentValues[size];
				for (int i = 0; i < array.length; i++)
					array[i] = contentValues.get(i);
				try
				{
					int count = cr.bulkInsert(CallLog.Calls.CONTENT_URI, array);
    				if(count > 0)
    				{
    					resetore += validKeys.size();
    					ThirdRestoreCategoryReport.readModel().addSuccessCount(keys.size());
    					keys.clear();
    					store.updateLocationByKeys(validKeys, 3, false);
    				}
    				else
    				{
    					ThirdRestoreCategoryReport.readModel().addEngineCount(validKeys.size());
    					validKeys.clear();
    				}
    				
    				// 进度汇报
    				int successCount = validKeys.size();
    				int failCount = keys.size();
    				this.listener.onItemDetail(3, successCount, failCount,
    						successCount * minRows, failCount * minRows, validKeys, keys);
				} 
				catch (Exception e)
    			{
    				String errorStr = KLog.stackTraceToString(e);
    				int dataSize = errorStr.length();
    				
					String[] errorStackImpact = new String[0];
					try 
					{
						errorStackImpact = errorStr.split("\n");
						errorStr = "";
					} 
					catch (Exception ex) {}
					
					for (int index = 0; index < errorStackImpact.length; ++index)
					{
						errorStr += errorStackImpact[index] + ";";
						if(index >= 5)
							break;
					}
					
    				result = 4;
    				ThirdRestoreCategoryReport.readModel().setEngineMsg(errorStr);
    				ThirdRestoreCategoryReport.readModel().setEngineCode(dataSize);
    				ThirdRestoreCategoryReport.readModel().report();
    				
    				validKeys.clear();
    				
    				KLog.error(KLog.KLogFeature.restore, "[last]还原通话记录异常， 异常信息:" + errorStr);
    			}
			}
						
			// Everything not counted as restored, including items skipped by a pause or a failed
			// batch, is reported as failed.
			int failCount = total - resetore;
        	
			
			this.listener.onItemStatus(3, resetore, failCount, resetore * minRows, failCount * minRows, result);
			
			KLog.info(KLog.KLogFeature.restore, "本次通话记录还原完成, 返回值:" + result  + "成功数:" + resetore + "失败数:" + failCount);
	        
			return result;
        }
		// Reached only when the pending list was empty; the listener is not called in that case.
		return 0;
	}	
	
	/**
	 * 删除通信记录
	 * @return 成功返回0,否则失败
	 */
	public final int delete()
	{
		int result = 0;
		
		// All items checked for deletion are sent to the cloud in a single request, with no
		// batching.
		List<MessageItem> items = this.store.listByChecked(3);
		
		int total = items.size();
		
		KLog.info(KLog.KLogFeature.delete, "本次需要删除的通话记录个数:" + total);
		
		if(total == 0)
			return result;
			
		List<String> keys = new ArrayList<String>();
		List<String> validKeys = new ArrayList<String>();
		List<String> contactCards = new ArrayList<String>();
		List<String> validCards = new ArrayList<String>();
		
		for(MessageItem item : items)
		{
			contactCards.add(item.getKey());
			validCards.add(item.getKey());
		}

		// 进度汇报
		this.listener.onStop(3, total);
		
		if(contactCards.size() > 0)
		{
			ItemList data = new ItemList();
			
			this.deleteReporter.setAccountName(this.cloudEngine.accountPrefs.getAccountName());
			this.deleteReporter.setDelType((byte) 1);
			this.deleteReporter.setTotal(contactCards.size());
			
			long beginTime = System.currentTimeMillis();
			result = this.cloudEngine.deleteCallLogs(contactCards, data);
			long millis = (System.currentTimeMillis() - beginTime);
			
			this.deleteReporter.setNetTime((int)millis);
			this.deleteReporter.setRetCode(result);
			// The success count is the number of keys the server returned, and the rest of the
			// request counts as failed.
			this.deleteReporter.setSuccessCount(data.getItems().size());
			this.deleteReporter.setFailCount(contactCards.size() - data.getItems().size());
			this.deleteReporter.report();
			
			if (result == 0)
			{
				// 更新删除状态校验表
				for (String item : data.getItems())
				{
					keys.add(item);
					validKeys.add(item);
					// After this loop, validCards holds the keys the server did not delete.
					validCards.remove(item);
				}
				
				// 进度汇报
				this.listener.onPathsChanged(3, total, validCards, validKeys);
				
				// Only keys the server confirmed are removed from the restore index.
				this.store.removeFromRestore(keys);
			}
			else
				KLog.error(KLog.KLogFeature.delete, "删除云端通话记录失败, 错误码:" + result);
		}
		
		// On a failed request keys stays empty, so every item is reported as failed.
		int count = keys.size();
		
		int num = total - count;
		
		//进度回调
		this.listener.onCount(3, num, count);
		
		KLog.info(KLog.KLogFeature.delete, "本次通话记录删除完成, 返回值:" + result  + "成功数:" + count + "失败数:" + num);
		return result;
	}
	
	/**
	 * 加载待备份的本地通信记录(显示备份页面显示时使用)
	 * @return 符合备份要求的通信记录数目
	 */
	public final int countBackupItems()
	{
		// Returns 0 while paused and skips the listener callback.
		if (this.paused)
			return 0;
        
		int number = this.store.countChecked(1);
		long size = this.store.sumSizeChecked(1);
		this.listener.onBatchSize(3, number, size);
		return number;
	}
	
	/**
	 * 启动时加载待备份的本地通信记录
	 * @param selectedKeys 已被选中的数据对象关键字列表
	 */
	public final void loadPendingBackup(String[] selectedKeys)
	{
		this.pendingBackup = null;
		// A null selectedKeys means every record checked with flag 1; otherwise only the given
		// keys are loaded.
		if (selectedKeys == null)
			this.pendingBackup = this.store.listByChecked(1);
		else
			this.pendingBackup = this.store.queryByKeys(selectedKeys);

		// A null from the store becomes an empty list, so backup never sees null after this
		// method.
		if (this.pendingBackup == null)
			this.pendingBackup = new ArrayList<MessageItem>();
		
		int count = this.pendingBackup.size();
		
		this.listener.onBatchItems(3, count, this.pendingBackup);
	}

	/**
	 * 加载待还原的云端通信记录(显示还原页面显示时使用)
	 * @return 符合还原要求的通信记录数目
	 */
	public final int countRestoreItems()
	{
		if (this.paused)
			return 0;
			
		int number = this.store.countChecked(2);
		long size = this.store.sumSizeChecked(2);
		this.listener.onSizeUpdate(3, number, size);
		
		return number;
	}
	
	/**
	 * 启动时加载待还原的云端通讯记录
	 * @param selectedKeys 已被选中的数据对象关键字列表
	 */
	public final void loadPendingRestore(String[] selectedKeys)
	{
		this.pendingRestore = null;
		// A null selectedKeys means every record checked with flag 2; otherwise only the given
		// keys are loaded.
		if (selectedKeys == null)
			this.pendingRestore = this.store.listByChecked(2);
		else
			this.pendingRestore = this.store.queryByKeys(selectedKeys);

		// A null from the store becomes an empty list, so restore never sees null after this
		// method.
		if (this.pendingRestore == null)
			this.pendingRestore = new ArrayList<MessageItem>();
		
		int count = this.pendingRestore.size();
		this.listener.onItemsAdded(3, count, this.pendingRestore);
	}

	/**
	 * 加载待删除的云端通信记录
	 * @return 符合删除要求的通信记录数目
	 */
	public final int countDeleteItems()
	{
		int number = this.store.countChecked(3);
		this.listener.onRetry(3, number);
		return number;
	}

	/**
	 * 获取待备份的通讯记录关键字列表
	 * @return 待备份的通讯记录关键字的列表
	 */
	public final List<String> getPendingBackupKeys()
	{	
		return this.store.keysChecked(1);
	}

	/**
	 * 获取待恢复的通讯记录关键字列表
	 * @return 待恢复的通讯记录关键字的列表
	 */
	public final List<String> getPendingRestoreKeys()
	{
		return this.store.keysChecked(2);
	}
	
	/**
	 * 更新部分通讯记录的待备份标识，启动时调用
	 * @param pendingKeys 已被设置为待备份的数据对象关键字列表
	 * @param canceledKeys 已被设置为取消备份的数据对象关键字列表
	 */
	public final void updateBackupFlags(String[] pendingKeys, String[] canceledKeys)
	{
		if (pendingKeys != null)
			this.store.updateFlagsByKeys(pendingKeys, 1, true);
		if (canceledKeys != null)
			this.store.updateFlagsByKeys(canceledKeys, 1, false);
	}
		
	/**
	 * 更新部分通讯记录的待还原标识，启动时调用
	 * @param pendingKeys 已被设置为待还原的数据对象关键字列表
	 * @param canceledKeys 已被设置为取消还原的数据对象关键字列表
	 */
	public final void updateRestoreFlags(String[] pendingKeys, String[] canceledKeys)
	{
		if (pendingKeys != null)
			this.store.updateFlagsByKeys(pendingKeys, 2, true);
		if (canceledKeys != null)
			this.store.updateFlagsByKeys(canceledKeys, 2, false);
	}
	
	/**
	 * 重置通讯记录的待删除状态，启动时调用
	 * @param deletedKeys 已被设置为删除状态的数据对象关键字列表
	 */
	public final void resetDeleteFlags(String[] deletedKeys)
	{
		// A non-null array replaces the whole set: all delete flags are cleared, then the given
		// keys get flag 4. A null array leaves the existing flags as they are.
		if (deletedKeys != null)
		{
			this.store.clearDeleteFlags();
			this.store.updateFlagsByKeys(deletedKeys, 4, true);
		}
	}

	/**
	 * 清除所有待处理的通讯记录备份或还原任务
	 * @param flag 操作类型标志(1为备份, 2为还原)
	 */
	public final void clearPending(int flag)
	{
		// Values other than 1 and 2 do nothing.
		if (flag == 1)
			this.store.setBackupChecked(false);
		if (flag == 2)
			this.store.setRestoreChecked(false);
	}

	/**
	 * 获取待备份的通讯记录总数 
	 * @return 待备份的通讯记录总数
	 */
	public final int getBackupCount()
	{
		return this.store.countCheckedKind(1);
	}
	
	/**
	 * 获取待还原的通讯记录总数
	 * @return 待还原的通讯记录总数
	 */
	public final int getRestoreCount()
	{
		return store.countCheckedKind(2);
	}
	
	public final int getDeleteCount()
	{
		return store.countCheckedKind(3);
	}
	
	public final int getSyncedCount()
	{
		return this.store.countByLocation(3);
	}
	
	/**
	 * 获取待还原的通讯记录数
	 * @return 待还原的通讯记录数
	 */
	public final int getRestoreSize()
	{
		return this.store.countByLocation(2);
	}
	
	/**
	 * 清除通讯记录缓存
	 */
	public final void clearCache()
	{
		this.store.deleteAll();
	}
	
	/**
	 * 设置节流状态
	 */
	public final void setThrottled(boolean isThrottle)
	{
		// Uses the same store call that clearPending(1) makes with false.
		store.setBackupChecked(isThrottle);
	}

    public final long[] getBackupSizes()
    {
        // Returns {records in location 1, records × getTables()}. For example, 120 records with 4
        // tables gives {120, 480}.
        long[] sizes = new long[2];
        sizes[0] = this.store.countByLocation(1);
        sizes[1] = sizes[0] * this.store.getTables();
        return sizes;
    }

    public final long[] getRestoreSizes()
    {
        // Same as getBackupSizes, but counts location 2.
        long[] sizes = new long[2];
        sizes[0] = this.store.countByLocation(2);
        sizes[1] = sizes[0] * this.store.getTables();
        return sizes;
    }
    
    // 保存云端返回的通话记录: 状态为1的记录从本地索引移除, 其余记为待还原
    void saveCloudItems(List<Property<MessageItem>> items)
    {
    	List<String> removedKeys = new ArrayList<String>();
    	List<MessageItem> cloudList = new ArrayList<MessageItem>();
    	List<String> cloudKeys = new ArrayList<String>();
    	KLog.info(KLog.KLogFeature.scan, "获取云端通话记录个数:" + items.size());
    	for (Property<MessageItem> property : items)
    	{
    		// Items with priority 1 are removed from the restore index; every other item is stored
    		// with state 2 and error code 1.
    		if (property.getPriority() == 1)
    		{
    			removedKeys.add(property.getValue().getKey());
    			continue;
    		}
    		MessageItem item = property.getValue();
    		item.setState(2);
    		item.setErrorCode(1);
    		cloudList.add(item);
    		cloudKeys.add(item.getKey());
    	}
    	// Empties the caller's list, so the same list can be refilled by the next batch.
    	items.clear();
    	if (cloudList.size() > 0)
    	{
    		// New cloud items are merged before the removals run, so a key in both groups ends up
    		// removed.
    		this.store.mergeItems(cloudList, cloudKeys);
    		cloudList.clear();
    	}
    	if (removedKeys.size() > 0)
    	{
    		this.store.removeFromRestore(removedKeys);
    		removedKeys.clear();
    	}
    }
    
    // 获取通讯记录的总数
    public final int countSystemCallLogs()
    {
    	int size = 0;
    	
    	Cursor cursor = null;

    	try
    	{
    		// Queries every column only to count rows. Returns 0 on a null cursor or any
    		// exception, and the finally block always closes the cursor.
    		cursor = this.context.getContentResolver().query(CallLog.Calls.CONTENT_URI, null, null, null, null);
    		if (cursor != null)
    			size = cursor.getCount();
    	} 
    	catch (Exception e)
    	{
    		String msg = e.getMessage();
    		KLog.error(KLog.KLogFeature.scan, "获取系统通话记录总数异常, 异常信息:" + msg);
    	} 
    	finally 
    	{
    		if (cursor != null) 
    		{
    			cursor.close();
    		}
    	}
    	return size;
    }
    
	// 扫描本地通话记录
	private int scanLocalCallLogs()
	{	
		Map<String, MessageItem> localItemsMap = new HashMap<String, MessageItem>();		
		List<String> localItems = new ArrayList<String>();
		Cursor cursor = null;
		try 
    	{
    		cursor = this.context.getContentResolver().query(
    				CallLog.Calls.CONTENT_URI,
    				new String[] { CallLog.Calls.NUMBER, CallLog.Calls.CACHED_NAME,
    				CallLog.Calls.TYPE, CallLog.Calls.DATE, CallLog.Calls.DURATION,
    				CallLog.Calls._ID
    				},
    				null, null, null);
    		if (cursor == null)
    			return 0;
    		
    		while (cursor.moveToNext()) 
    		{
    			try
    			{
    				// Reads the column by its literal name "_id", which matches CallLog.Calls._ID
    				// in the projection.
    				long id = cursor.getLong(cursor.getColumnIndex("_id"));
    				
    				MessageItem item = readCallLog(cursor);
    				
    				// Rows that readCallLog rejects are skipped. Rows sharing a key collapse in
    				// the map but stay duplicated in localItems.
    				if (item != null)
    				{
    					localItems.add(item.getKey());  				
    					localItemsMap.put(item.getKey(), item);
    					// Records each row's ID so refreshLocalIds can later detect deletions
    					// without rereading full rows.
    					this.idToNumber.put(id, item.getKey());
    				}
    			}
    			catch(Exception e)
    			{
    				String msg = e.getMessage();
    				KLog.error(KLog.KLogFeature.scan, "获取本地单条通话记录信息异常, 异常信息:" + msg);
    			}
    		}
    	} 
    	catch (Exception e)
    	{
    		String msg = e.getMessage();
    		KLog.error(KLog.KLogFeature.scan, "获取本地通话记录信息异常, 异常信息:" + msg);
    	} 
    	finally 
    	{
    		if (cursor != null) 
    		{
    			cursor.close();
    		}
    	}
		
		int count = localItems.size();
		
		KLog.debug(KLog.KLogFeature.scan, "本地通话记录个数:" + count);

    	List<String> removed = new ArrayList<String>();
		
		List<String> currentKeys = this.store.keysBackupable();
		
		// Keys already indexed are dropped from localItems, leaving only new keys. Indexed keys
		// missing from the system log are collected for removal.
		for(String callLogKey : currentKeys)
		{
			if(localItems.contains(callLogKey))
				localItems.remove(callLogKey);
			else
				removed.add(callLogKey);
		}

		Map<String, MessageItem> historyMap = new HashMap<String, MessageItem>(localItemsMap);
    	List<String> historyList = new ArrayList<String>(localItems);
    	// The notify call receives copies, so whatever it does leaves localItems and localItemsMap
    	// intact for the merge below.
    	BmKInfoc_Calling_Actions.notifyNewCallLogData(historyMap, historyList, this.store);
    	
		Map<String, String> nameMappings = new HashMap<String, String>();
		// Fills a map from caller-ID min-match keys to contact names, used for items without a
		// cached name.
		this.nameResolver.loadNames(nameMappings);
		
		if(localItems.size() > 0)
		{
	    	List<MessageItem> insertedItem = new ArrayList<MessageItem>();
	    	for (String key : localItems)
	    	{
	    		MessageItem item = localItemsMap.get(key);
	    		// The title comes from the cached name if present, otherwise the contact name
	    		// found by min-match, otherwise the number itself. An unnamed number with no
	    		// contact match is titled with its number.
	    		if(TextUtils.isEmpty(item.getTitle()))
	    		{
	    			String phone = item.getReceiver();
	    			if(!TextUtils.isEmpty(phone))
	    			{
	    				String phoneIdx = PhoneNumberUtils.toCallerIDMinMatch(phone);
	    				if(!TextUtils.isEmpty(phoneIdx))
	    					item.setTitle(nameMappings.get(phoneIdx));
	    				if(TextUtils.isEmpty(item.getTitle()))
	    					item.setTitle(item.getReceiver());
	    			}
	    		}
	    		insertedItem.add(item);
	    	}
	    	store.mergeItems(insertedItem, localItems);
	    	
	    	localItemsMap.clear();
	    	localItems.clear();
		}
		nameMappings.clear();
		
		if(removed.size() > 0)
		{
			store.removeFromBackup(removed);
			removed.clear();
		}
		currentKeys.clear();
		
		// Returns the number of rows read, including rows whose keys were already indexed.
		return count;
	}
	
	/** 刷新最新的本地通话记录ID */
    public final int refreshLocalIds(boolean isFlag)
    {
    	List<Long> systemIds = new ArrayList<Long>();
    	Map<String, Long> removed = new HashMap<String, Long>();
    	
		Cursor cursor = null;
		try 
    	{
    		cursor = this.context.getContentResolver().query(CallLog.Calls.CONTENT_URI, new String[] { CallLog.Calls._ID }, null, null, null);
    		if (cursor == null)
    			return 0;
    		
    		while (cursor.moveToNext()) 
    		{
    			try
    			{
    				// A failure on one row is logged and skipped, so the remaining IDs are still
    				// collected.
    				long id = cursor.getLong(cursor.getColumnIndex("_id"));
    				systemIds.add(id);
    			}
    			catch(Exception e)
    			{
    				String msg = e.getMessage();
    				KLog.error(KLog.KLogFeature.scan, "获取本地单个通话记录id异常, 异常信息:" + msg);
    			}
    		}
    	} 
    	catch (Exception e)
    	{
    		String msg = e.getMessage();
    		KLog.error(KLog.KLogFeature.scan, "获取本地通话记录id异常, 异常信息:" + msg);
    	} 
    	finally 
    	{
    		if (cursor != null) 
    		{
    			cursor.close();
    		}
    	}
		
		// After this loop, systemIds holds only IDs not seen before. Known IDs missing from the
		// provider are collected in removed.
		for(long id : this.idToNumber.keySet())
		{
			if(systemIds.contains(id))
				systemIds.remove(Long.valueOf(id));
			else
			{
				// The map is keyed by item key, so if two vanished IDs share a key, only one ID is
				// kept.
				removed.put(this.idToNumber.get(id), id);
				systemIds.remove(Long.valueOf(id));
			}
		}
		
		if(removed.size() > 0)
		{
			List<String> removedItem = new ArrayList<String>();
			for (String key : removed.keySet())
			{
				removedItem.add(key);
				// Entries are removed from idToNumber only after its keySet iteration ends;
				// removing during that loop would throw ConcurrentModificationException.
				this.idToNumber.remove(removed.get(key));
			}
			this.store.removeFromBackup(removedItem);
			removedItem.clear();
		}
		
		// When isFlag is false, the method throttles provider access: 50 ms before the lookups, 5
		// ms after every 100 of them, and 50 ms at the end.
		if(!isFlag)
			SystemClock.sleep(50);
		
		List<MessageItem> resultList = new ArrayList<MessageItem>();
		List<String> resultKeys = new ArrayList<String>();
		
		int delta = 0;
		for(long id : systemIds)
		{
        	try
        	{
    	    	// 查询指定ID的通话记录
    			cursor = this.context.getContentResolver().query(CallLog.Calls.CONTENT_URI, null, CallLog.Calls._ID + " = " + id, null, null);
    		    
				if (cursor == null)
					continue;
				
				// If the row was deleted after the ID list was read, reading the unpositioned
				// cursor throws. The catch logs the error and skips that ID.
				cursor.moveToFirst();
				MessageItem item = readCallLog(cursor);
				if (item == null)
					continue;
				
				resultKeys.add(item.getKey());
				resultList.add(item);
				this.idToNumber.put(id, item.getKey());
			}
			catch (Exception e)
			{
				String msg = e.getMessage();
				KLog.error(KLog.KLogFeature.scan, "通过id获取通话记录内容异常, 异常信息:" + msg);
			}
			finally
			{
				// The single cursor variable is reused for each ID and closed after every lookup.
				if (cursor != null)
					cursor.close();
			}
        	
			if(!isFlag)
			{
				delta++;
				if(delta >= 100)
				{
					delta = 0;
					SystemClock.sleep(5);
				}
			}
		}
		
		Map<String, MessageItem> historyMap = new HashMap<String, MessageItem>();
		for(MessageItem item : resultList)
			historyMap.put(item.getKey(), item);
    	List<String> historyList = new ArrayList<String>(resultKeys);
    	// Newly found items are passed to the notifier before they are merged into the store.
    	BmKInfoc_Calling_Actions.notifyNewCallLogData(historyMap, historyList, this.store);
		
		int size = resultKeys.size();
		if(size > 0)
		{
			store.mergeItems(resultList, resultKeys);
			resultList.clear();
			resultKeys.clear();
		}
		
		if(!isFlag)
			SystemClock.sleep(50);
		// Returns the number of new rows merged. Removals are not included in this count.
		return size;
	}

    // 从系统通话记录中读取信息
    private static MessageItem readCallLog(Cursor cursor) 
	{
		MessageItem item = new MessageItem();
		
		String id = cursor.getString(cursor.getColumnIndex(CallLog.Calls.DATE));
		
		// Rows whose DATE does not parse as a long are rejected with null, so they are never
		// indexed.
		if(!isNumeric(id))
		{
			item = null;
			return item;
		}
		
		item.setBody(id);
		
		String number = cursor.getString(cursor.getColumnIndex(CallLog.Calls.NUMBER));
		item.setReceiver(number == null ? "" : number);
		
		String name = cursor.getString(cursor.getColumnIndex(CallLog.Calls.CACHED_NAME));
		item.setTitle(name == null ? "" : name);
		
		int type = cursor.getInt(cursor.getColumnIndex(CallLog.Calls.TYPE));
		// Types outside 1 to MISSED_TYPE are stored as MISSED_TYPE. For example, type 0 or 5
		// becomes "3".
		item.setSender(type <= 0 || type > CallLog.Calls.MISSED_TYPE ? "" + CallLog.Calls.MISSED_TYPE : "" + type);
		
		String duration = cursor.getString(cursor.getColumnIndex(CallLog.Calls.DURATION));
		// A missing or non-numeric duration is stored as "0".
		item.setTime(isNumeric(duration) ? duration : "0");
		
		item.setDone(1);
		item.setState(1);
		
		// The key is the MD5 hex of the number followed by the date string. For example, number
		// "12345" and date "678" hash the string "12345678".
		item.setKey(Md5Utils.md5Hex(item.getReceiver() + item.getBody()));
		return item;
	}
    
    // 判断字符串是否为数字
  	private static boolean isNumeric(String bodyStr) 
  	{
  		boolean check = true;
  		
  		try 
  		{
  			// Accepts any text that Long.parseLong accepts, including a leading '-'. Null, empty
  			// or out-of-range values throw and give false.
  			Long.parseLong(bodyStr);
  		} 
  		catch (Exception e)
  		{
  			check = false;
  		}
  		
  		return check;
  	}
}
