/*
 * Keeps a local table of browser bookmarks in step with the browser's bookmark provider and with a
 * cloud store reached through CloudTransferEngine, and runs backup, restore and cloud-delete
 * passes over that table. A pass usually goes in this order: scanBookmarks fills the table, the
 * countPending and loadPending methods read the checked rows and park them in needBackupBookmarks
 * or needRestoreBookmarks, and backup() or restore() then takes that list once and clears the
 * field. Backups go out in batches of 200. Restores bulk-insert into the provider in batches of 51
 * plus a trailing batch. Progress reaches the caller through TaskListener under category 10, while
 * shared report singletons collect timings and return codes.
 */
package com.drarivik.kbackup.backup;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.Browser;

import com.drarivik.common.kinfoc.Md5Utils;
import com.drarivik.common.utils.Log.KLog;
import com.drarivik.common.utils.Log.KLog.KLogFeature;
import com.drarivik.kbackup.BmKInfoc.BackupCategoryReport;
import com.drarivik.kbackup.BmKInfoc.BackupResultReport;
import com.drarivik.kbackup.BmKInfoc.DeleteResultReport;
import com.drarivik.kbackup.BmKInfoc.RestoreCategoryReport;
import com.drarivik.kbackup.BmKInfoc.RestoreResultReport;
import com.drarivik.kbackup.aidl.BrowserItem;
import com.drarivik.kbackup.config.CloudParams;
import com.drarivik.kbackup.database.BookmarkDao;
import com.drarivik.kbackup.define.BackupPaths;
import com.drarivik.kbackup.engine.TaskListener;
import com.drarivik.kbackup.net.CloudTransferEngine;
import com.drarivik.kbackup.net.request.ItemList;
import com.drarivik.kbackup.net.request.LabeledCount;
import com.drarivik.kbackup.net.request.Property;
import com.drarivik.kbackup.net.request.PropertyBag;
import com.drarivik.kbackup.utils.CollectionUtils;
import com.drarivik.kbackup.utils.FileIoUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class BookmarkManager {

	/**
	 * restore and loadLocalBookmarks both query this URI filtered to rows whose BOOKMARK column is
	 * non-zero, and restore inserts into the same URI.
	 */
	private static final Uri bookmarksUri = Browser.BOOKMARKS_URI;
	/**
	 * Set by setBookmarkIds and, when non-null, passed to registerSink by backup() in place of the
	 * [count, size] pair from getBackupStats().
	 */
	private long[] bookmarksKey; // 要备份的书签个数与大小
	/**
	 * Filled by loadPendingBackup, then read and nulled by backup(), so each load feeds exactly
	 * one backup run.
	 */
	private List<BackupItem> needBackupBookmarks;// 需要备份的书签列表
	/**
	 * Filled by loadPendingRestore, then read and nulled by restore(), so each load feeds exactly
	 * one restore run.
	 */
	private List<BackupItem> needRestoreBookmarks;// 需要恢复的书签列表

	/**
	 * Must be non-null, because every pass calls it without a check.
	 */
	private TaskListener taskReport = null; // 可以由上层主动设置
	// 内部变量
	CloudTransferEngine engine = null; // 云备份转输引擎
	// 终止标志
	private boolean stop = false;
	private Map<String, Integer> singleOprRecord = new HashMap<String, Integer>();
	/**
	 * Rows checked with 1 feed backup(), rows checked with 2 feed restore(), and rows checked with
	 * 3 feed deleteFromCloud(), as the count and load methods below show.
	 */
	BookmarkDao bmtable = null;
	private Context mContext = null;

	/**
	 * These singletons are shared with other code; this class fills their fields and calls
	 * report() after each network call.
	 */
	private DeleteResultReport prtDelRtCls = DeleteResultReport.getInstance();
	private BackupResultReport prtBRtCls = BackupResultReport.getInstance();
	private RestoreResultReport prtRRtCls = RestoreResultReport.getInstance();

	/*
	 * 保存从云端获取的书签信息，必要时下载书签图标
	 */
	final void saveCloudBookmarks(List<Property<BackupItem>> items) {
		// Splits cloud entries in two. An entry with priority 1 only adds its key to the list
		// dropped from the restore set. Every other entry gets state 2 and error code 1 and is
		// merged into the table. An icon is fetched only when the entry's name (used as the URL)
		// and its extra are non-empty, kind and data size are non-zero, the target path resolves
		// inside the bookmark directory and no file exists there yet. The bytes are read back only
		// if the engine call returns 0 and the file is non-empty. The caller's list is emptied
		// before the table is touched.
		List<String> keys = new ArrayList<String>();
		List<String> removedKeys = new ArrayList<String>();
		List<BackupItem> cloudItems = new ArrayList<BackupItem>();
		KLog.info(KLogFeature.scan, "获取云端书签个数:" + items.size());
		for (Property<BackupItem> property : items) {
			if (property.getPriority() == 1) {
				removedKeys.add(property.getValue().getKey());
				continue;
			}
			String iconUrl = property.getName();
			BackupItem item = property.getValue();
			item.setState(2);
			item.setErrorCode(1);
			if (isNotEmpty(iconUrl) && item.getKind() != 0
					&& item.getDataSize() != 0L && isNotEmpty(item.getExtra())) {
				// For locally scanned items the extra is the MD5 of the icon file (see
				// loadLocalBookmarks), so bookmarks that share an icon also share one cached file.
				String iconPath = BackupPaths.bookMarkDir + "/" + item.getExtra();
				// 本地没有缓存时下载书签图标
				if (isInBookmarkDir(new File(iconPath))
						&& !new File(iconPath).exists()
						&& engine.uploadFileWithRetry(6, iconUrl, iconPath) == 0) {
					File file = new File(iconPath);
					if (file.exists() && file.length() > 0L) {
						byte[] data = FileIoUtil.readFileBytes(file);
						if (data != null) {
							item.setData(data);
							item.setExtraTwo(iconPath);
						}
					}
				}
			}
			cloudItems.add(item);
			keys.add(item.getKey());
		}
		items.clear();
		if (cloudItems.size() > 0) {
			// keys is built in the same order as cloudItems, so index i of each list refers to the
			// same bookmark; removals are applied after the merge.
			bmtable.mergeItems(cloudItems, keys);
			cloudItems.clear();
		}
		if (removedKeys.size() > 0) {
			bmtable.removeFromRestore(removedKeys);
			removedKeys.clear();
		}
	}

	/*
	 * 初始化
	 */
	public BookmarkManager(Context cxt, CloudTransferEngine sdk,
			TaskListener mgrCallback) {
		// Only stores the engine and listener and opens the BookmarkDao; no scan or query runs
		// here.
		engine = sdk;
		taskReport = mgrCallback;
		mContext = cxt;
		bmtable = new BookmarkDao(cxt);
	}

	/**
	 * Clears the flag set by pause(). Nothing else resets it, so a paused manager stays stopped
	 * until this is called.
	 */
	public final void resume() {
		stop = false;
	}

	/**
	 * Backup and restore loops check the flag before each item, and
	 * countPendingBackup/countPendingRestore skip their work while it is set.
	 */
	public final void pause() {
		stop = true;
	}

	/*
	 * 验证数量
	 */
	public final boolean verifyItems(List<LabeledCount> items) {
		// Collects labels until the first entry whose count is 1, then asks the table how many of
		// the collected labels are restorable. The result is false only when no count was 1 and
		// the table count equals the number of labels. For example, counts {a:2, b:3} with
		// countRestorable returning 2 gives false; the same counts with a return of 1 give true;
		// and any entry with count 1 gives true.
		boolean out = true;
		boolean hasSingle = false;
		List<String> labels = new ArrayList<String>();
		for (LabeledCount label : items) {
			if (label.count == 1) {
				hasSingle = true;
				break;
			}
			labels.add(label.label);
		}
		if (labels.size() == bmtable.countRestorable(labels))
			out = hasSingle;
		return out;
	}

	/*
	 * 加载备份或还原条目数据
	 */
	public final Map<String, BrowserItem> loadBrowserItems(int backupId,
			boolean scan) {
		// Passes backupId and scan straight through to the table.
		return this.bmtable.getBrowserItems(backupId, scan);
	}

	/*
	 * 扫描本地和云端书签
	 */
	public final int scanBookmarks(int backupIds, boolean scan) {
		// Bit 1024 runs the local provider scan and bit 2048 runs the cloud query, in that order.
		// Both write iout, so with both bits set (3072) the cloud return code replaces the local
		// count. With only 1024 the result is the number of local bookmarks; with only 2048 it is
		// the engine's code; with neither it is 0.
		int iout = 0;
		if ((backupIds & 1024) == 1024) {// 本地
			KLog.debug(KLogFeature.scan, "扫描本地书签开始");

			//从浏览器中获取本地书签
			iout = loadLocalBookmarks(scan);

			KLog.debug(KLogFeature.scan, "扫描本地书签完成");
		}
		if ((backupIds & 2048) == 2048) {// 云端
			KLog.debug(KLogFeature.scan, "扫描云端书签开始");
			String strSdkstamp = engine.getDataVersion();
			// The restore report is filled and the elapsed milliseconds around queryBookmarks are
			// reported whatever the call returns.
			prtRRtCls.setAccountName(engine.accountPrefs.getAccountName());
			prtRRtCls.setRestoreType((byte) 6);
			long time1 = System.currentTimeMillis();
			PropertyBag<BackupItem> sdk = new PropertyBag<BackupItem>();
			iout = engine.queryBookmarks(strSdkstamp, new ScanBatchListener(this, (byte) 0), sdk);
			int time = (int) (System.currentTimeMillis() - time1);
			prtRRtCls.setBaseinfoTime(time);
			prtRRtCls.setBaseinfoRetcode(iout);
			prtRRtCls.report();

			if (iout != 0) {
				KLog.error(KLogFeature.scan, "获取云端书签数据失败, 返回值:" + iout);
			} else {
				// On success the bag's marker is stored as both the data stamp and the SDK stamp;
				// on failure neither is touched.
				engine.setDataStamp(sdk.getMarker());
				engine.setSdkStamp(sdk.getMarker());
			}
			KLog.debug(KLogFeature.scan, "扫描云端书签完成");
		}
		return iout;
	}

	/*
	 * 接收用户选择的要备份的项目的key值
	 */

	public final void setBookmarkIds(long[] bookmarkIds) {
		// The array is kept as given and is not cleared after a run, so later backups keep using
		// it until it is replaced.
		this.bookmarksKey = bookmarkIds;
	}

	/*
	 * 执行云备份操作
	 */
	public final int backup(BackupBatchReporter batchReportListener) {
		// loadPendingBackup must run first, because the list size is logged before the empty
		// check. An empty list returns 0. Pack mode picks backupCloud, which hands batches to the
		// reporter; otherwise backupLocal submits them itself.
		int out = 0;
		List<BackupItem> bookMarks = needBackupBookmarks;
		needBackupBookmarks = null;

		KLog.info(KLogFeature.backup, "本次需要备份的书签个数:"
                + bookMarks.size());

		// 没有需要备份的书签返回
		if (!CollectionUtils.isCollectionEmpty(bookMarks)) {
			long[] backupStats = this.bookmarksKey == null ? this.getBackupStats() : this.bookmarksKey;
			// 如果开启了大包备份
			if (CloudParams.getInstance().isPackModeEnabled()) {
				out = this.backupCloud(batchReportListener, bookMarks,
						backupStats);
			} else {
				out = this.backupLocal(bookMarks);
			}
		}
		return out;
	}

    /**
     * Gathers items into batches of 200 keyed by bookmark key, submits each through uploadBatch,
     * reports detail per batch and sends one summary through onBatchItem. blocksDet starts each
     * batch holding every key, and uploadBatch moves accepted keys to blocksSucc, so after the
     * call blocksDet holds the failures. With 450 items, batches go out at 200 and 400 and the
     * last 50 after the loop. Returns the last non-zero batch code, reset to 0 when nothing
     * failed.
     */
    private int backupLocal(List<BackupItem> bookMarks) {
        Map<String, BackupItem> allBmRecs = new HashMap<>();
        List<String> blocksSucc = new ArrayList<>();
        List<String> blocksDet = new ArrayList<>();
        int out = 0;
        // 最后一次上传失败的返回码
        int result = 0;
        int totalCount = bookMarks.size();
        int succCount = 0;
        BackupCategoryReport prtBeCtRptCls = BackupCategoryReport.getDefaultInstance();
        prtBeCtRptCls.setTotalCount(totalCount);
        taskReport.onBatchComplete(10, totalCount);
        // getTables() is used as a per-item byte size when turning counts into sizes for the
        // listener.
        long categorySize = bmtable.getTables();
        
        for (BackupItem atobm : bookMarks) {
            // 检查是否被终止
            if (stop) {
                break;
            }
            allBmRecs.put(atobm.getKey(), atobm);
            blocksDet.add(atobm.getKey());
            // 每200个执行一次上传操作
            if (allBmRecs.size() >= 200) {
                try {
                    out = uploadBatch(allBmRecs, blocksDet, blocksSucc);
                    prtBeCtRptCls.setNetworkCode(out);
                    if (out == 0) {
                        prtBeCtRptCls.setSuccessCount(blocksSucc.size());
                    } else {
                        result = out;
                        prtBeCtRptCls.setNetworkCount(blocksDet.size());
                    }
                } catch (Exception e) {
					String strExp = e.getMessage();
					KLog.error(KLogFeature.backup, "备份书签信息异常, 异常错误:" + strExp);
					prtBeCtRptCls.setEngineCode(10086);
					prtBeCtRptCls.setEngineCount((long) blocksDet.size());
					prtBeCtRptCls.setEngineString(strExp);
                }
                // The shared category report is reused for every batch, so its total is set to
                // this batch's size before each report.
                prtBeCtRptCls.setTotalCount(allBmRecs.size());
                prtBeCtRptCls.setCategory(10);
                prtBeCtRptCls.reportBackupCategory();
                int iSuccCount = blocksSucc.size();
                int iCount = blocksDet.size();

                taskReport.onBatchDetail(10,
                        iSuccCount, iCount, iSuccCount * categorySize, iCount
                        * categorySize, blocksSucc, blocksDet);

                // Running success total; failures are derived at the end as totalCount minus this,
                // so items skipped by stop also count as failed.
                succCount = succCount + blocksSucc.size();
                allBmRecs.clear();
                blocksSucc.clear();
                blocksDet.clear();
            }
            // 内存不足时停止备份
            if (out == -16006
                    || out == -16005) {
                break;
            }
        }

        // 最后一批条目上传操作
        if (!stop && allBmRecs.size() > 0 && out == 0) {
            try {
                out = uploadBatch(allBmRecs, blocksDet, blocksSucc);
                prtBeCtRptCls.setNetworkCode(out);
                if (out == 0) {
                    prtBeCtRptCls.setSuccessCount(blocksSucc.size());
                } else {
                    result = out;
                    prtBeCtRptCls.setNetworkCount(blocksDet.size());
                }
            } catch (Exception e) {
				String strExp = e.getMessage();
				KLog.error(KLogFeature.backup, "[last]备份书签信息异常, 异常错误:" + strExp);
				prtBeCtRptCls.setEngineCode(10087);
				prtBeCtRptCls.setEngineCount((long) blocksDet.size());
				prtBeCtRptCls.setEngineString(strExp);
            }
            prtBeCtRptCls.setTotalCount(allBmRecs.size());
            prtBeCtRptCls.setCategory(10);
            prtBeCtRptCls.reportBackupCategory();
            int iSuccCount = blocksSucc.size();
            int iCount = blocksDet.size();

            taskReport.onBatchDetail(10, iSuccCount,
                    iCount, iSuccCount * categorySize, iCount * categorySize,
                    blocksSucc, blocksDet);

            succCount = succCount + blocksSucc.size();
            allBmRecs.clear();
            blocksSucc.clear();
            blocksDet.clear();
        }

        // Example: 250 items where the first batch is fully accepted and the second returns -1
        // with none accepted gives succCount 200, failCount 50 and result -1. A run where every
        // item succeeded returns 0 whatever codes came before.
        int failCount = totalCount - succCount;
        if (failCount <= 0){
        	result = 0;
        }
        taskReport.onBatchItem(10, succCount, failCount, succCount
                * categorySize, failCount * categorySize, result);
        KLog.info(KLogFeature.backup, "本次备份书签完成, 返回值:" + result+"成功数:"+succCount+"失败数:"+failCount);
        return result;
    }

    /**
     * Uploads icons first, then submits the bookmarks that remain. Only items with non-zero kind,
     * a positive data size and both extra and extraTwo set take part in the icon step, grouped by
     * extra so one upload serves every bookmark that shares the file. A failed upload removes all
     * bookmarks using that icon from allBmRecs; they are not submitted and stay in blocksDet as
     * failures. Exceptions are logged, and the current out is returned.
     */
    private int uploadBatch(Map<String, BackupItem> allBmRecs, List<String> blocksDet, List<String> blocksSucc){
    	int out = 0;
    	List<String> blockSucc = new ArrayList<String>();  
    	int iLastCount = allBmRecs.size();
    	Map<String, Long> bmIcon = new HashMap<String, Long>();
    	Map<String, List<String>> bmIconFileName = new HashMap<String,List<String>>();
    	
		try {
			for(Map.Entry<String, BackupItem> entry : allBmRecs.entrySet()){
				BackupItem item = entry.getValue();
				if(item.getKind()!=0 
						&& item.getDataSize() > 0
						&& isNotEmpty(item.getExtra())
						&& isNotEmpty(item.getExtraTwo())){
					// Example: k1 and k2 both with extra m give bmIcon {m: size of the last one
					// seen} and bmIconFileName {m: [k1, k2]}.
					bmIcon.put(item.getExtra(), item.getDataSize());
					if(bmIconFileName.get(item.getExtra()) != null){
						List<String> key5 = bmIconFileName.get(item.getExtra());
						if(key5 != null ){
							key5.add(item.getKey());
						}
					}else{
						List<String> key5 = new ArrayList<String>();
						key5.add(item.getKey());
						bmIconFileName.put(item.getExtra(), key5);
					}
				}
			}
			
			// 提交书签图标到服务器
			if (bmIcon.size() > 0) {
				Map<String, String> icons = new HashMap<String, String>();
				// The engine fills icons, and each key names the local file under the bookmark
				// directory. When this call is non-zero no icon is uploaded, and items with icons
				// are still submitted below.
				if (engine.submitWithTimestamp(bmIcon,
						6, icons) == 0) {// 获取图片上传URL成功
					String strPreUrl = BackupPaths.bookMarkDir + "/";
					long filesize = 0; // 上传成功的图标文件总大小
					long iTime = 0;
					for (Map.Entry<String, String> e : icons
							.entrySet()) {
						long time1 = System.currentTimeMillis();
						int iRes = this.engine
								.uploadBackupFile(e.getValue(),
										e.getKey(),
										strPreUrl + e.getKey());
						
						long time2 = System.currentTimeMillis();
						iTime = iTime + (time2 - time1);
						if (iRes != 0) { // 上传出错，删除相关“key5”的集合
							List<String> keys = bmIconFileName.get(e.getKey());
							if (keys != null) {
								for (String strKey : keys) 
									allBmRecs.remove(strKey);
							}
							KLog.error(KLogFeature.backup, "书签icon上传失败, 返回值:" + iRes);
						} else {
							// Only successful uploads add their file length to the attachment
							// total; the summed time includes failed uploads.
							filesize = filesize + (new File(strPreUrl + e.getKey())).length();
						}
					}
					this.prtBRtCls.setAttachSize(filesize);
					this.prtBRtCls.setU2s3Time((int) iTime);
				}
			}
			
			// A shrunk map means icon failures, and the default category report records how many
			// bookmarks were dropped.
			if(iLastCount != allBmRecs.size()){
				BackupCategoryReport prtCate = BackupCategoryReport.getDefaultInstance();
				prtCate.setEngineCode(10089);
				prtCate.setEngineCount((long) (iLastCount - allBmRecs.size()));
				prtCate.setEngineString("有书签图标附件上传失败");
			}
			prtBRtCls.setAccountName(this.engine.accountPrefs.getAccountName());
			prtBRtCls.setBackupType((byte) 6);
			prtBRtCls.setBaseinfoSize(allBmRecs.size());
			// 提交书签(非Thumb类型)

			long time1 = System.currentTimeMillis();
			ItemList sucIds = new ItemList();
			// sucIds receives the keys the service accepted. On 0, each accepted key moves from
			// blocksDet to blocksSucc and its table location is set to 3. On any other code
			// nothing moves, so blocksDet keeps the whole batch.
			out = this.engine.submitBookmarks(allBmRecs, sucIds);
			
			long time2 = System.currentTimeMillis();
			int iTime = (int) (time2 - time1);
			prtBRtCls.setBaseinfoTime(iTime);
			prtBRtCls.setBaseinfoRetcode(out);
			prtBRtCls.report();
			if (out == 0) {
				for (String temp : sucIds.getItems()) {
					blockSucc.add(temp);
					blocksSucc.add(temp);
					blocksDet.remove(temp);
				}
				bmtable.updateLocationByKeys(blockSucc, 3, false);
			}else{
				KLog.error(KLogFeature.backup, "书签备份失败, 返回码:" + out);
			}
		} catch (Exception e) {
			String strExp = e.getMessage();
			KLog.error(KLogFeature.backup, "书签备份异常, 异常信息:" + strExp);
		}
		return out;
    }
    /*
	 * 一次上传多个条目
	 */
	private int backupBatch(Map<String, BackupItem> allBmRecs, BackupBatchReporter batchReportListener) {
		// Groups and uploads icons exactly as uploadBatch does. It then hands the surviving items
		// to the reporter's addItems with two size figures and returns that call's code instead of
		// submitting them. Nothing is marked in the table here; backupCloud registers the table
		// with the reporter beforehand.
		int out = 0;
		Map<String, Long> bmIcon = new HashMap<String, Long>();
		Map<String, List<String>> bmIconFileName = new HashMap<String,List<String>>();
		try {
			for (Map.Entry<String, BackupItem> entry : allBmRecs
					.entrySet()) {
				BackupItem item = entry.getValue();
				if (item.getKind() != 0
						&& item.getDataSize() > 0
						&& isNotEmpty(item.getExtra())
						&& isNotEmpty(item.getExtraTwo())) {
					bmIcon.put(item.getExtra(), item.getDataSize());
					if (bmIconFileName.get(item.getExtra()) != null) {
						List<String> key5 = bmIconFileName.get(item.getExtra());
						if (key5 != null) {
							key5.add(item.getKey());
						}
					} else {
						List<String> key5 = new ArrayList<String>();
						key5.add(item.getKey());
						bmIconFileName.put(item.getExtra(), key5);
					}
				}
			}

			
			// 提交书签图标
			long attachSize = 0;
			if (bmIcon.size() > 0) {
				Map<String, String> icons = new HashMap<String, String>();
				if (engine.submitWithTimestamp(bmIcon,
						6, icons) == 0) {
					String strPreUrl = BackupPaths.bookMarkDir + "/";
					long filesize = 0; // 上传成功的图标文件总大小
					long iTime = 0;
					for (Map.Entry<String, String> e : icons
							.entrySet()) {
						long time1 = System.currentTimeMillis();
						int iRes = engine.uploadBackupFile(e.getValue(), e.getKey(),strPreUrl + e.getKey());
						long time2 = System.currentTimeMillis();
						iTime = iTime + (time2 - time1);
						if (iRes != 0) {
							List<String> keys = bmIconFileName.get(e.getKey());
							if (keys != null) {
								for (String strKey : keys) {
									allBmRecs.remove(strKey);
								}
							}
						} else {
							filesize = filesize + (new File(strPreUrl + e.getKey())).length();
						}
					}
					prtBRtCls.setAttachSize(filesize);
					prtBRtCls.setU2s3Time((int) iTime);
					attachSize = filesize;
				}
			}
			prtBRtCls.setAccountName(engine.accountPrefs.getAccountName());
			prtBRtCls.setBackupType((byte) 6);
			prtBRtCls.setBaseinfoSize(allBmRecs.size());

			// 此处加入分包上传处理

			List<String> allKeys = new ArrayList<String>();
			Long allSize = 0L;
			// allLen is the item count times getTables() plus the uploaded icon bytes: 200 items,
			// getTables() of 500 and attachSize 2048 give 102048. allSize adds each item's
			// toString length plus 8: three items of 100, 120 and 90 characters give 334.
			Long allLen = allBmRecs.size() * bmtable.getTables() + attachSize;
			for (String strKey : allBmRecs.keySet()) {
				allKeys.add(strKey);
				allSize = (long) (allSize + (allBmRecs.get(strKey).toString().length() + 8)); 
			}
			out = batchReportListener.addItems(allBmRecs,
					10, allSize, allLen, allKeys);

			prtBRtCls.report();
		} catch (Exception e) {
			String strExp = e.getMessage();
			KLog.error(KLogFeature.backup, "书签备份异常, 异常信息:" + strExp);
		}
		return out;
	}

	/*
	 * 云端备份
	 */
	private int backupCloud(BackupBatchReporter batchReportListener,
			List<BackupItem> bookMarks, long[] strBackupIds) {

		// 此处加入分包成功的回调
		batchReportListener.registerSink(10,bmtable, strBackupIds);

		// 上传结果
		int out = 0;
		// Registers the table and the stats pair with the reporter under category 10 before any
		// batch, then feeds batches of 200 to backupBatch. Here only onBatchComplete with the
		// total is sent to the listener. The result is the code of the last batch handed over, and
		// the tail batch is skipped when the pass is stopped or that code is non-zero.
		Map<String, BackupItem> allBmRecs = new HashMap<String, BackupItem>();
		// 备份总数目
		int totalCount = bookMarks.size();
		// 报告结果
		BackupCategoryReport prtBeCtRptCls = BackupCategoryReport.getInstance(10);
		// 通知控件当前任务总数
		taskReport.onBatchComplete(10, totalCount);  

		for (BackupItem atobm : bookMarks) {
			// 检查是否被终止
			if (stop) {
				break;
			}
			allBmRecs.put(atobm.getKey(), atobm);
			// 每200个执行一次上传操作
			if (allBmRecs.size() >= 200) {
				try {
					out = this.backupBatch(allBmRecs, batchReportListener);
				} catch (Exception e) {
					String strExp = e.getMessage();
					KLog.error(KLogFeature.backup, "备份书签异常, 异常信息:" + strExp);
					prtBeCtRptCls
							.setEngineCode(10087);
					prtBeCtRptCls.setEngineCount((long) allBmRecs.size());
					prtBeCtRptCls.setEngineString(strExp);
				}
				// Cleared even after an exception, so the next batch starts empty.
				allBmRecs.clear();
			}
		}

		// 最后一批条目上传操作
		if (!stop && allBmRecs.size() > 0 && out == 0) {
				try {
					out = this.backupBatch(allBmRecs,batchReportListener);
				} catch (Exception e) {
					String strExp = e.getMessage();
					KLog.error(KLogFeature.backup, "[last]备份书签异常, 异常信息:"+ strExp);
					prtBeCtRptCls.setEngineCode(10088);
					prtBeCtRptCls.setEngineCount((long) allBmRecs.size());
					prtBeCtRptCls.setEngineString(strExp);
				}
			allBmRecs.clear();
		}
		return out;
	}

	/*
	 * 主程序还原逻辑
	 */
	public final int restore() {
		// loadPendingRestore must run first; its list is taken, the field is cleared, and an empty
		// list returns 0. The provider's columns are probed first so that only exposed columns are
		// written. Then ContentValues are bulk-inserted in batches of 51, followed by one trailing
		// batch. Returns 4 if any insert threw, otherwise 0; detail goes to onItemDetail per batch
		// and the totals to onItemStatus.
		int out = 0;
		List<BackupItem> needRestoreBMRecs = needRestoreBookmarks;
		needRestoreBookmarks = null;
		int totalCount = needRestoreBMRecs.size();
		KLog.info(KLogFeature.restore, "本次需要还原的书签个数:"+ needRestoreBMRecs.size());

		// 没有需要恢复的书签条目直接返回
		if (CollectionUtils.isCollectionEmpty(needRestoreBMRecs)) {
			return out;
		}

		// 获取系统书签表中存在的列
		List<String> uris = new ArrayList<String>();
		Cursor cursor = null;
		try {
			// This query only reads column names; the cursor is closed right after the checks.
			String selection = Browser.BookmarkColumns.BOOKMARK + "!=0";
			cursor = mContext.getContentResolver().query(bookmarksUri, null,
					selection, null, null);
			if (cursor.getColumnIndex(Browser.BookmarkColumns.BOOKMARK) != -1)
				uris.add(Browser.BookmarkColumns.BOOKMARK);

			if (cursor.getColumnIndex(Browser.BookmarkColumns.CREATED) != -1)
				uris.add(Browser.BookmarkColumns.CREATED);

			if (cursor.getColumnIndex(Browser.BookmarkColumns.DATE) != -1)
				uris.add(Browser.BookmarkColumns.DATE);

			if (cursor.getColumnIndex(Browser.BookmarkColumns.TITLE) != -1)
				uris.add(Browser.BookmarkColumns.TITLE);

			if (cursor.getColumnIndex(Browser.BookmarkColumns.URL) != -1)
				uris.add(Browser.BookmarkColumns.URL);

			if (cursor.getColumnIndex(Browser.BookmarkColumns.VISITS) != -1)
				uris.add(Browser.BookmarkColumns.VISITS);

			if (cursor.getColumnIndex(Browser.BookmarkColumns.FAVICON) != -1)
				uris.add(Browser.BookmarkColumns.FAVICON);

		} catch (Exception e) {
			e.printStackTrace();
			RestoreCategoryReport.getInstance().setEngineException(e);
		}
		if (cursor != null)
			cursor.close();

		// 批量插入（包括文件夹）
		ContentResolver cr = mContext.getContentResolver();
		int iInsertSize = 0;
		ContentValues[] valueList;
		List<ContentValues> valueListTmp = new ArrayList<ContentValues>();
		List<String> blocksSucc = new ArrayList<String>();
		List<String> blocksDet = new ArrayList<String>();
		ContentValues value;
		// 单条书签的大小
		long categorySize = bmtable.getTables();
		// 还原成功数目
		int SuccCount = 0;
		taskReport.onProgress(10, totalCount);  
		// The estimate is the pending items plus every row the provider currently returns for the
		// URI.
		RestoreCategoryReport.getInstance().setEstCount(needRestoreBMRecs.size() + this.getSystemBookmarkCount());
		for (BackupItem item : needRestoreBMRecs) {
			// 检查是否被终止
			if (stop) {
				RestoreCategoryReport.getInstance().computeStopCount();
				break;
			}

			// 获取要恢复的内容
			value = new ContentValues();

			// The mapping mirrors loadLocalBookmarks (title, URL to path, VISITS to hash, DATE to
			// mimeType, BOOKMARK to owner, CREATED to label, FAVICON to data), so a scanned row
			// restores to the same columns.
			if (uris.contains(Browser.BookmarkColumns.TITLE))
				value.put(Browser.BookmarkColumns.TITLE, item.getTitle());

			if (uris.contains(Browser.BookmarkColumns.URL))
				value.put(Browser.BookmarkColumns.URL, item.getPath());

			if (uris.contains(Browser.BookmarkColumns.VISITS))
				value.put(Browser.BookmarkColumns.VISITS, item.getHash());

			if (uris.contains(Browser.BookmarkColumns.DATE))
				value.put(Browser.BookmarkColumns.DATE, item.getMimeType());

			if (uris.contains(Browser.BookmarkColumns.BOOKMARK))
				value.put(Browser.BookmarkColumns.BOOKMARK,
						item.getOwner());

			if (uris.contains(Browser.BookmarkColumns.CREATED))
				value.put(Browser.BookmarkColumns.CREATED,
						item.getLabel());

			if (uris.contains(Browser.BookmarkColumns.FAVICON))
				value.put(Browser.BookmarkColumns.FAVICON, item.getData());
			
			valueListTmp.add(value);
			// Each key goes into both lists, and the insert result decides which list is emptied
			// before the detail callback.
			blocksDet.add(item.getKey());
			blocksSucc.add(item.getKey());
			// 超过50个执行一次插入操作
			iInsertSize = valueListTmp.size();
			// The insert fires once 51 values are pending, so 120 items go in as 51, 51 and a
			// trailing 18.
			if (iInsertSize > 50) {
				valueList = new ContentValues[iInsertSize];
				for (int i = 0; i < iInsertSize; i++)
					valueList[i] = valueListTmp.get(i);
				try {
					// Any positive row count is taken as the whole batch succeeding, and those
					// keys get table location 3; zero is taken as the whole batch failing.
					int iInsertedRows = cr.bulkInsert(bookmarksUri, valueList);
					valueListTmp.clear();
					if (iInsertedRows > 0) {
						SuccCount = SuccCount + blocksSucc.size();
						bmtable.updateLocationByKeys(
								blocksSucc,
								3, false);
						RestoreCategoryReport.getInstance().addSuccessCount(blocksDet.size());
						blocksDet.clear();
					} else {
						RestoreCategoryReport.getInstance().addEngineCount(blocksSucc.size());
						blocksSucc.clear();
					}
					int iSuccCount = blocksSucc.size();
					int iCount = blocksDet.size();

					taskReport.onItemDetail(10,
							iSuccCount, iCount, iSuccCount * categorySize,
							iCount * categorySize, blocksSucc, blocksDet);

					
					blocksSucc.clear();
					blocksDet.clear();
				} catch (Exception e) {
					String strExp = KLog.stackTraceToString(e);
					int error = strExp.length();
					String msg = "";
					String[] erros = (new String[0]);
					try {
						erros = strExp.split("\n");
						// 只保留前6行
						for (int i = 0; i < erros.length; i++) {
							msg = msg + erros[i] + ";";
							if (i >= 5)
								break;
						}
					} catch (Exception e2) {
						msg = strExp;
					}
					
					RestoreCategoryReport.getInstance().setEngineMsg(msg);
					out = 4;
					RestoreCategoryReport.getInstance().setEngineCode(error);
					RestoreCategoryReport.getInstance().computeEngineCount();
					KLog.error(KLogFeature.restore, "还原书签异常, 异常信息:" + msg);
					valueListTmp.clear();
					blocksSucc.clear();
				}
			}
		}
		iInsertSize = valueListTmp.size();
		// When stopped, leftover values are never inserted and count among the errors below.
		if (!stop && iInsertSize > 0) {
			valueList = new ContentValues[iInsertSize];
			for (int i = 0; i < iInsertSize; i++) {
				valueList[i] = valueListTmp.get(i);
			}
			try {
				int iInsertedRows = cr.bulkInsert(bookmarksUri, valueList);
				if (iInsertedRows > 0) {
					SuccCount = SuccCount + blocksSucc.size();
					RestoreCategoryReport.getInstance().addSuccessCount(blocksDet.size());
					blocksDet.clear();
					bmtable.updateLocationByKeys(blocksSucc,
							3, false);
				} else {
					RestoreCategoryReport.getInstance().addEngineCount(blocksSucc.size());
					blocksSucc.clear();
				}
				int iSuccCount = blocksSucc.size();
				int iCount = blocksDet.size();
				taskReport.onItemDetail(10, iSuccCount, iCount,
						iSuccCount * categorySize, iCount * categorySize,
						blocksSucc, blocksDet);

			
			} catch (Exception e) {
				String strExp = KLog.stackTraceToString(e);
				int error = strExp.length();
				String msg = "";
				String[] erros = (new String[0]);
				try {
					erros = strExp.split("\n");
					for (int i = 0; i < erros.length; i++) {
						msg = msg + erros[i] + ";";
						if (i >= 5)
							break;
					}
				} catch (Exception e2) {
					msg = strExp;
				}
				RestoreCategoryReport.getInstance().setEngineMsg(msg);
				out = 4;
				RestoreCategoryReport.getInstance().setEngineCode(error);
				RestoreCategoryReport.getInstance().computeEngineCount();
				KLog.error(KLogFeature.restore, "[last]还原书签异常, 异常信息:" + msg);
			}
		}
		// Example: 120 items where the second batch of 51 throws gives SuccCount 69, 51 errors and
		// a return of 4.
		int iErrorCount = totalCount - SuccCount;
		taskReport.onItemStatus(10, SuccCount, iErrorCount,
				SuccCount * categorySize, iErrorCount * categorySize, out);
		KLog.info(KLogFeature.restore, "本次还原书签完成, 返回值:" + out+"成功数:"+SuccCount+"失败数:"+iErrorCount);
		return out;
	}

	/*
	 * 删除云端备份
	 */
	public final int deleteFromCloud() {
		// Sends every row checked with 3 in a single deleteBookmarks call. On 0, keys listed in
		// delSucId move from the pending list to the success list, both lists go to
		// onPathsChanged, and the successes are removed from the table's restore set. On any other
		// code nothing is removed and all rows count as failed. With no rows it returns 0 before
		// any callback.
		int out = 0;
		List<BackupItem> needDetRecs = bmtable.listByChecked(3);
		int iLen = needDetRecs.size();
		if (iLen == 0){
			return  out;
		}
		KLog.info(KLogFeature.delete, "本次需要删除书签的个数:"+ iLen);
		List<String> blocksDetMin = new ArrayList<String>();
		List<String> blocksDelSucc = new ArrayList<String>();
		List<String> blocksSuccdetTot = new ArrayList<String>();
		List<String> blocksSucc = new ArrayList<String>();

		for (BackupItem item : needDetRecs) {
			blocksSuccdetTot.add(item.getKey());
			blocksDetMin.add(item.getKey());
		}

		// 删除总数目
		taskReport.onStop(10, iLen); 
		if (blocksSuccdetTot.size() > 0) {
			prtDelRtCls.setAccountName(this.engine.accountPrefs.getAccountName());
			prtDelRtCls.setDelType((byte) 6);
			prtDelRtCls.setTotal(blocksSuccdetTot.size());

			long time1 = System.currentTimeMillis();
			ItemList delSucId = new ItemList();
			out = this.engine.deleteBookmarks(blocksSuccdetTot, delSucId);
			long time2 = System.currentTimeMillis();
			prtDelRtCls
					.setNetTime((int) (time2 - time1));
			prtDelRtCls.setRetCode(out);
			// Success and fail counts come from delSucId even when the call returned non-zero.
			prtDelRtCls.setSuccessCount(delSucId.getItems().size());
			prtDelRtCls.setFailCount(blocksSuccdetTot.size()
					- delSucId.getItems().size());
			prtDelRtCls.report();

			if (out == 0) {
				for (String k : delSucId.getItems()) {
					blocksSucc.add(k);
					blocksDelSucc.add(k);
					blocksDetMin.remove(k);
				}
				taskReport.onPathsChanged(10, iLen, blocksDetMin,blocksDelSucc); 
				bmtable.removeFromRestore(blocksSucc);
			}else{
				KLog.error(KLogFeature.delete, "云端书签删除失败, 错误码:" + out);
			}
		}
		int iActuallyDel = blocksSucc.size();
		int iFail = (iLen - iActuallyDel);
		bmtable.getTables();
		taskReport.onCount(10, iFail, iActuallyDel);  
		KLog.info(KLogFeature.delete, "本次删除云端书签完成, 返回值:" + out+"成功数:"+iActuallyDel+"失败数:"+iFail);
		return out;
	}

	/*
	 * 计算需要备份的书签总数与大小
	 */
	public final int countPendingBackup() {
		// While stopped, this returns 0 and does not call the listener.
		int count = 0;
		if (!stop) {
			count = bmtable.countChecked(1);
			long size = bmtable.sumSizeChecked(1);
			taskReport.onBatchSize(10, count, size);
		}

		return count;
	}

	/*
	 * 加载需要备份的书签
	 */
	public final int loadPendingBackup(String[] totalKeys) {
		// Null keys load every row checked with 1; otherwise only the rows matching the keys are
		// loaded. A null result becomes an empty list, so backup() sees an empty list rather than
		// null. Always returns 0; the size goes out through onRetryItems.
		int size = 0;
		needBackupBookmarks = null;
		if (totalKeys == null) {
			needBackupBookmarks = bmtable
					.listByChecked(1);
		} else {
			needBackupBookmarks = bmtable.queryByKeys(totalKeys);
		}
		if (needBackupBookmarks == null)
			needBackupBookmarks = new ArrayList<BackupItem>();
		size = needBackupBookmarks.size();
		taskReport.onRetryItems(10, size,
				needBackupBookmarks); 
		return 0;
	}

	/*
	 * 计算需要还原的书签个数与大小
	 */
	public final int countPendingRestore() {
		// While stopped, this returns 0 and does not call the listener.
		int amount = 0;
		if (!stop) {
			amount = bmtable.countChecked(2);
			long size = bmtable.sumSizeChecked(2);
			taskReport.onSizeUpdate(10, amount, size);
		}
		return amount;
	}

	/*
	 * 加载需要还原的书签
	 */
	public final int loadPendingRestore(String[] totalKeys) {
		// Same selection rules as loadPendingBackup, using check value 2 and reporting through
		// onItemsAdded; always returns 0.
		int amount = 0;
		needRestoreBookmarks = null;
		if (totalKeys == null) {
			needRestoreBookmarks = bmtable
					.listByChecked(2);
		} else {
			needRestoreBookmarks = bmtable.queryByKeys(totalKeys);
		}
		if (needRestoreBookmarks == null)
			needRestoreBookmarks = new ArrayList<BackupItem>();

		amount = needRestoreBookmarks.size();
		taskReport.onItemsAdded(10, amount,
				needRestoreBookmarks);
		return 0;
	}

	/*
	 * 计算需要删除的书签个数
	 */
	public final int countPendingDelete() {
		// Unlike the other counts, this one is not gated by the stop flag.
		int amount = bmtable.countChecked(3);
		taskReport.onRetry(10, amount); 
		return amount;
	}

	/*
	 * 获取需要备份的书签的key值
	 */
	public final List<String> getPendingBackupIds() {
		// The same set that loadPendingBackup(null) loads, as keys only.
		return this.bmtable.keysChecked(1);
	}

	/*
	 * 获取需要还原的书签的key值
	 */
	public final List<String> getPendingRestoreIds() {
		return this.bmtable.keysChecked(2);

	}

	/**
	 * Success keys get flag 1 set to true and failures get it set to false; a null array is
	 * skipped, so either side can be updated alone.
	 */
	public final void recordBackupResult(String[] succIds, String[] failIds) {
		if (succIds != null) {
			bmtable.updateFlagsByKeys(succIds, 
					1, true);
		}
		if (failIds != null) {
			bmtable.updateFlagsByKeys(failIds, 1,
					false);
		}
	}

	/**
	 * Same as recordBackupResult, using flag 2.
	 */
	public final void recordRestoreResult(String[] succIds, String[] failIds) {
		if (succIds != null) {
			bmtable.updateFlagsByKeys(succIds, 
					2, true);
		}
		if (failIds != null) {
			bmtable.updateFlagsByKeys(failIds,
					2, false);
		}
	}

	/**
	 * All delete flags are cleared before flag 4 is set on the given keys, so only the latest
	 * successes stay marked; null leaves existing flags untouched.
	 */
	public final void markDeleted(String[] succIds) {
		if(succIds != null ){
			bmtable.clearDeleteFlags();
			bmtable.updateFlagsByKeys(succIds, 
					4, true);
		}
	}

	/**
	 * Only types 1 and 2 act; any other value does nothing.
	 */
	public final void clearPending(int type) {
		// 备份未成功的相关数据都要清空
		if (type == 1) {
			bmtable.checkAllRemote();
		}

		// 还原未成功的相关数据都要清空
		if (type == 2)
			bmtable.checkAllLocal();
	}

	/**
	 * Counts rows by location 1; the two methods below use locations 2 and 3.
	 */
	public final int getBackupFailCount() {
		return bmtable
				.countByLocation(1);
	}

	public final int getRestoreFailCount() {
		return bmtable
				.countByLocation(2);
	}

	public final int getDeleteFailCount() {
		return bmtable
				.countByLocation(3);
	}

	/**
	 * [count, total size] of rows checked with 1; backup() uses it when setBookmarkIds left the
	 * field null.
	 */
	public final long[] getBackupStats() {
		return (new long[] {
				bmtable.countCheckedKind(1),
				bmtable.sumSizeChecked(1) });
	}

	/**
	 * [count, total size] of rows checked with 2.
	 */
	public final long[] getRestoreStats() {
		return (new long[] {
				bmtable.countCheckedKind(2),
				bmtable.sumSizeChecked(2) });
	}

	public final int getRestoreTotal() {
		return bmtable
				.countCheckedKind(2);
	}

	public final void resetStore() {
		bmtable.resetChecks();
	}

	public final void setStoreEnabled(boolean total) {
		bmtable.setRestoreChecked(total);
	}

	/*
	 * 获取系统书签总数
	 */
	public final int getSystemBookmarkCount() {
		// Counts every row at the URI with no selection, so unlike the scan and restore queries it
		// includes rows whose BOOKMARK is 0. Returns 0 on a null cursor or an exception.
		int iCount = 0;
		Cursor cursor = null;
		try {
			cursor = mContext.getContentResolver().query(bookmarksUri, null,
					null, null, null);
			if (cursor != null)
				iCount = cursor.getCount();
		} catch (Exception e) {
			String strExp = e.getMessage();
			KLog.error(KLogFeature.restore, "获取系统书签总数异常, 异常信息:" + strExp);
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return iCount;
	}

	/**
	 * 获取本地浏览器书签
	 * 
	 * @param scan
	 *            扫描方式
	 * @return int 书签条目个数
	 */
	private int loadLocalBookmarks(boolean scan) {
		// Reads bookmark rows from the provider into BackupItems keyed by the MD5 of title plus
		// URL and caches each favicon as a file named by its content MD5. It then compares the
		// keys with those already in the table. New keys are merged, table keys no longer present
		// locally are removed from the backup set, and the number of rows read is returned. When
		// scan is false, short sleeps spread the work out.
		long sleepTime = 5;
		long longSleepTime = 50;
		// 扫描本地浏览器书签条目个数
		Cursor cursor = null;
		// 本地侧的所有书签库
		Map<String, BackupItem> allBmRecs = new HashMap<String, BackupItem>();
		List<String> blocksLoc = new ArrayList<String>();
		try {
			String selection = Browser.BookmarkColumns.BOOKMARK + "!=0";
			cursor = mContext.getContentResolver().query(
					bookmarksUri,
					new String[] { Browser.BookmarkColumns.BOOKMARK,
							Browser.BookmarkColumns.CREATED,
							Browser.BookmarkColumns.DATE,
							Browser.BookmarkColumns.FAVICON,
							Browser.BookmarkColumns.TITLE,
							Browser.BookmarkColumns.URL,
							Browser.BookmarkColumns.VISITS }, selection, null,
					null);
			if (cursor == null) {
				return 0;
			}
			int iMod = 0;
			while (cursor.moveToNext()) {
				try {
					BackupItem item = new BackupItem();
					int iIndex = -1;
					iIndex = cursor
							.getColumnIndex(Browser.BookmarkColumns.BOOKMARK);
					if (iIndex != -1)
						item.setOwner(cursor.getString(iIndex));
					iIndex = cursor
							.getColumnIndex(Browser.BookmarkColumns.CREATED);
					if (iIndex != -1)
						item.setLabel(cursor.getString(iIndex));
					iIndex = cursor.getColumnIndex(Browser.BookmarkColumns.DATE);
					if (iIndex != -1)
						item.setMimeType(cursor.getString(iIndex));
					iIndex = cursor
							.getColumnIndex(Browser.BookmarkColumns.TITLE);
					if (iIndex != -1)
						item.setTitle(cursor.getString(iIndex));
					iIndex = cursor.getColumnIndex(Browser.BookmarkColumns.URL);
					if (iIndex != -1)
						item.setPath(cursor.getString(iIndex));
					iIndex = cursor
							.getColumnIndex(Browser.BookmarkColumns.VISITS);
					if (iIndex != -1)
						item.setHash(cursor.getString(iIndex));
					iIndex = cursor
							.getColumnIndex(Browser.BookmarkColumns.FAVICON);
					if (iIndex != -1)
						item.setData(cursor.getBlob(iIndex));

					// The same title and URL always give the same key, so such rows collapse into
					// one map entry.
					String strKey = Md5Utils.md5Hex(item.getTitle()
							+ item.getPath());
					// 处理书签图标以及计算唯一标示
					if (item.getData() != null && item.getData().length != 0) {
						// 把Thumbnails存入本地缓存
						String strPreUrl = BackupPaths.bookMarkDir + "/temp";
						// Every icon goes through one fixed temp path, and the file is then
						// renamed to its content MD5, or deleted if that file already exists.
						// Identical icons therefore end up as a single file, which is what
						// uploadBatch groups by.
						File fileUri = FileIoUtil.writeBytesToFile(
								item.getData(), strPreUrl);
						if (fileUri != null && fileUri.exists()
								&& fileUri.isFile() && fileUri.length() > 0) {
							item.setKind(1);
							item.setSize(fileUri.length());
							String strMd5 = Md5Utils.fileMd5(fileUri);// 通过文件的MD5哈希而不是文件名
							item.setExtra(strMd5);
							String strNewPath = BackupPaths.bookMarkDir + "/"
									+ strMd5;
							if (new File(strNewPath).exists()){
								new File(strPreUrl).delete();
							}else{
								new File(strPreUrl).renameTo(new File(strNewPath));
							}
							item.setExtraTwo(strNewPath);
						}
					}
					item.setKey(strKey);
					item.setState(1);
					item.setDone(1);
					blocksLoc.add(item.getKey());
					allBmRecs.put(item.getKey(), item);
				} catch (Exception e) {
					String strExp = e.getMessage();
					KLog.error(KLogFeature.scan, "获取本地单个书签信息异常, 异常信息" + strExp);
				}
				// Sleeps 5 ms after every 100 rows.
				if (!scan) {// 非快速扫描，每处理100个书签休眠一次
					iMod++;
					if (iMod >= 100) {
						SystemClock.sleep(sleepTime);
						iMod = 0;
					}
				}
			}
		} catch (Exception e) {
			String strExp = e.getMessage();
			KLog.error(KLogFeature.scan, "获取本地书签信息异常, 异常信息" + strExp);
		} finally {
			if (cursor != null)
				cursor.close();
		}

		// 本地备份书签总条数
		int totalCount = allBmRecs.size();
		KLog.debug(KLogFeature.scan, "本地书签个数:" + totalCount);

		// 数据库中有而本地已没有的书签
		List<String> blocksDelLoc = new ArrayList<String>();
		// 本地和数据库中都有的选项应该在本地去掉
		List<String> blocks = this.bmtable.keysBackupable();
		// Example: local keys {A, B, C} against table keys {B, D} merge A and C and remove D.
		for (String blk : blocks) {
			if (blocksLoc.contains(blk))
				blocksLoc.remove(blk);
			else
				blocksDelLoc.add(blk);
		}
		// 更新到数据表，选择性地休眠一段时间
		if (!scan)
			SystemClock.sleep(longSleepTime);
		// Only new keys are merged, and rows already in the table are left unchanged.
		if (blocksLoc.size() > 0) {
			List<BackupItem> toadd = new ArrayList<BackupItem>();
			for (String k : blocksLoc)
				toadd.add(allBmRecs.get(k));

			// 加到数据库
			this.bmtable.mergeItems(toadd, blocksLoc);
			allBmRecs.clear();
			blocksLoc.clear();
		}
		// 选择性地休眠
		if (!scan)
			SystemClock.sleep(longSleepTime);

		// 数据表中不需要的条目清除
		if (blocksDelLoc.size() > 0) {
			this.bmtable.removeFromBackup(blocksDelLoc);
			blocksDelLoc.clear();
		}

		blocks.clear();
		// 选择性地休眠
		if (!scan)
			SystemClock.sleep(longSleepTime);

		// 计算扫描到书签总数
		return totalCount;
	}

	/**
	 * Becomes true once any query returns a non-null cursor, even with no rows, and stays cached.
	 * An exception leaves it false, so later calls query again.
	 */
	public final boolean hasBookmarks() {
		if (!hasBookmarks) {
			Cursor cursor = null;
			try {
				cursor = mContext.getContentResolver().query(bookmarksUri,
						null, null, null, null);
				if (cursor != null) {
					cursor.getCount();
					hasBookmarks = true;
				}
			} catch (Exception e) {
				hasBookmarks = false;
			} finally {
				if (cursor != null)
					cursor.close();
			}
		}
		return hasBookmarks;
	}
	private boolean hasBookmarks = false;
	final List<Property<BackupItem>> pendingRequests = new ArrayList<Property<BackupItem>>();
	
    /**
     * False for null or an empty string.
     */
    private static boolean isNotEmpty(String iconPath) {
        return iconPath != null && !iconPath.isEmpty();
    }

    /**
     * Compares canonical paths, which resolves ".." segments and links. The separator is appended
     * so that a sibling such as "<dir>2/x" does not pass the prefix test. Any IOException yields
     * false.
     */
    private static boolean isInBookmarkDir(File file) {
        try {
            String base = new File(BackupPaths.bookMarkDir + "/").getCanonicalPath();
            if (!base.endsWith(File.separator)) {
                base = base + File.separator;
            }
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

}
