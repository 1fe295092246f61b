/*
 * Keeps the Android user dictionary (UserDictionary.Words), a local DictionaryTable of per-word
 * records and a cloud copy in step. scan reads local words into the table, keyed by an MD5 of word
 * plus appid, and can also query the cloud through CloudTransferEngine. prepareBackup and
 * prepareRestore select records into pendingBackup and pendingRestore. backup and restore each
 * take that list once and then null the field, so each run needs its own prepare call first. Work
 * runs in batches: 200 records per cloud upload and more than 50 rows per bulk insert. Progress
 * goes to the TaskListener under category 7, and the shared cancelled flag is checked between
 * items.
 */
package com.drarivik.kbackup.backup;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.UserDictionary;

import com.drarivik.common.kinfoc.Md5Utils;
import com.drarivik.common.utils.Log.KLog;
import com.drarivik.common.utils.Log.KLog.KLogFeature;
import com.drarivik.kbackup.BmKInfoc.BackupCategoryReport;
import com.drarivik.kbackup.BmKInfoc.BackupResultReport;
import com.drarivik.kbackup.BmKInfoc.DeleteResultReport;
import com.drarivik.kbackup.BmKInfoc.RestoreCategoryReport;
import com.drarivik.kbackup.BmKInfoc.RestoreResultReport;
import com.drarivik.kbackup.aidl.DictionaryItem;
import com.drarivik.kbackup.config.CloudParams;
import com.drarivik.kbackup.database.DictionaryTable;
import com.drarivik.kbackup.engine.TaskListener;
import com.drarivik.kbackup.net.CloudTransferEngine;
import com.drarivik.kbackup.net.request.ItemList;
import com.drarivik.kbackup.net.request.LabeledCount;
import com.drarivik.kbackup.net.request.Property;
import com.drarivik.kbackup.net.request.PropertyBag;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class DictionarySyncManager {
    private CloudTransferEngine cloudEngine;
    /**
     * Set by cancel and cleared by resume; the backup and restore loops and syncLocal and
     * purgeRestored read it between steps, so a cancel takes effect at the next item or call
     * rather than mid-batch.
     */
    private boolean cancelled;
    /**
     * Package-visible rather than private because the static applyCloudResults writes through it
     * for a given manager instance.
     */
    DictionaryTable store;
    private Context context;
    private TaskListener syncReporter;
    /**
     * Optional size pair supplied through setSizes; when non-null, backup passes it to the pack
     * sink instead of computing it with getBackupSizes.
     */
    private long[] sizes;
    /**
     * Filled by prepareBackup and consumed once by backup, which nulls it on entry.
     */
    private List<FiveFieldRecord> pendingBackup;
    /**
     * Filled by prepareRestore and consumed once by restore, which nulls it on entry.
     */
    private List<FiveFieldRecord> pendingRestore;
	private DeleteResultReport deleteInfoc;
	private BackupResultReport backupInfoc;
	private RestoreResultReport restoreInfoc;
	final List<Property<FiveFieldRecord>> pendingResults;

    // Stores fetched cloud entries locally; entries of type 1 are removed from the restore list instead.
    static void applyCloudResults(final DictionarySyncManager manager, final List<Property<FiveFieldRecord>> list) {
        // Keys of type-1 entries, which are dropped from the restore side rather than stored.
        final List<String> removedKeys = new ArrayList<String>();
        final List<FiveFieldRecord> records = new ArrayList<FiveFieldRecord>();
        final List<String> keys = new ArrayList<String>();
        KLog.info(KLogFeature.scan, "获取云端字典个数:" + list.size());
        for (final Property<FiveFieldRecord> property : list) {
            if (property.getPriority() == 1) {
                removedKeys.add(property.getValue().getKey());
                continue;
            }
            final FiveFieldRecord record = property.getValue();
            // Every other cloud entry is stored with state 2 and error code 1 before being merged,
            // so it is counted among the restorable records.
            record.setState(2);
            record.setErrorCode(1);
            records.add(record);
            keys.add(record.getKey());
        }
        // The caller's list is emptied here, so a batch of cloud results is consumed exactly once.
        list.clear();
        if (records.size() > 0) {
            // mergeItems receives the records and their keys as two parallel lists built in the
            // same order.
            manager.store.mergeItems(records, keys);
            records.clear();
        }
        if (removedKeys.size() > 0) {
            manager.store.removeFromRestore(removedKeys);
            removedKeys.clear();
        }
    }

    /**
     * The fields are first reset to defaults and then assigned. The three report singletons are
     * captured once here, and the DictionaryTable is built over the given context.
     */
    public DictionarySyncManager(final Context context, final CloudTransferEngine cloudTransferEngine, final TaskListener taskListener) {
    	this.pendingResults = new ArrayList<Property<FiveFieldRecord>>();
        this.syncReporter = null;
        this.cloudEngine = null;
        this.cancelled = false;
        this.store = null;
        this.context = null;
        this.deleteInfoc = DeleteResultReport.getInstance();
        this.backupInfoc = BackupResultReport.getInstance();
        this.restoreInfoc = RestoreResultReport.getInstance();
        this.cloudEngine = cloudTransferEngine;
        this.syncReporter = taskListener;
        this.context = context;
        this.store = new DictionaryTable(context);
    }
    
    public final void resume() {
        this.cancelled = false;
    }
    
    public final void cancel() {
        this.cancelled = true;
    }
    
    /**
     * Walks the labels up to the first entry whose count is 1 and collects the labels before it.
     * For [("a",0),("b",2)] with both labels restorable, it returns false. If only one is
     * restorable, or a count-1 entry appears anywhere, it returns true.
     */
    public final boolean verifyWords(final List<LabeledCount> list) {
        boolean b = true;
        boolean found = false;
        final List<String> list2 = new ArrayList<String>();
        final Iterator<LabeledCount> iterator = list.iterator();
        while (iterator.hasNext()) {
            final LabeledCount labeledCount = iterator.next();
            if (labeledCount.count == 1) {
                found = true;
                break;
            }
            list2.add(labeledCount.label);
        }
        // The result is false only when no count-1 entry was found and the store reports every
        // collected label as restorable.
        return this.store.countRestorable(list2) == list2.size() ? found : b;
    }
    
    /**
     * A null cursor means no provider is reachable and yields false. An exception during the query
     * still yields true, so only a null result blocks restore and purgeRestored.
     */
    public final boolean isDictionaryAvailable() {
    	boolean b = true;
        Cursor query = null;
    	try {
            final ContentResolver contentResolver = this.context.getContentResolver();
            query = contentResolver.query(UserDictionary.Words.CONTENT_URI, null, null, null, null);
            if (query != null) {
            	b = true;
            } else {
            	b = false;	
            }
        } catch (Exception e) {
            // The cursor is opened only to test access and is closed in finally on every path.
            b = true;
        } finally {
            if (query != null) {
                query.close();
            }
        }
        return b;
    }
    
    public final Map<String, DictionaryItem> loadItems(final int n, final boolean b) {
        return this.store.buildDictionaryItems(n, b);
    }
    
    /**
     * The 0x100 bit runs the local scan and the 0x200 bit, together with b, runs the cloud query.
     * When both run, the returned value is the cloud result code, overwriting the local word
     * count. For flags 0x300 and b true, a successful cloud query returns 0, not the number of
     * local words.
     */
    public final int scan(final int flags, final boolean b, final boolean b2) {
    	int n = 0;
        if ((flags & 0x100) == 0x100) {
            KLog.debug(KLogFeature.scan, "扫描本地字典开始");
            n = this.scanLocalWords(b2);
            KLog.debug(KLogFeature.scan, "扫描本地字典完成");
        }
        if (b && (flags & 0x200) == 0x200) {
            KLog.debug(KLogFeature.scan, "扫描云端字典开始");
            final String cloudVersionCode = this.cloudEngine.getCloudVersionCode();
            final PropertyBag<FiveFieldRecord> bag = new PropertyBag<FiveFieldRecord>();
            // The results are filled through the listener and bag passed here; the bag's marker is
            // read only after a zero return.
            n = this.cloudEngine.queryDictionary(cloudVersionCode, new CloudBatchListener(this, (byte)0), bag);
            if (n != 0) {
                KLog.error(KLogFeature.scan, "获取云端字典数据失败, 返回值:" + n);
            } else {
                // One marker value is stored as both the upgrade version and the app stamp, and
                // only when the query succeeded.
                this.cloudEngine.setUpgradeVersion(bag.getMarker());
                this.cloudEngine.setAppStamp(bag.getMarker());
            }
            KLog.debug(KLogFeature.scan, "扫描云端字典完成");
        }
        return n;
    }
    
    public final void setSizes(final long[] sizes) {
        this.sizes = sizes;
    }
    
    /**
     * Takes the list that prepareBackup selected and nulls the field at once, so a second backup
     * call without a new prepare has no list. An empty selection returns 0 without touching the
     * cloud. When CloudParams pack mode is on, records go through the batch reporter sink;
     * otherwise they are uploaded directly in batches.
     */
    public final int backup(final BackupBatchReporter backupBatchReporter) {
        final List<FiveFieldRecord> pendingBackup = this.pendingBackup;
        final int size = pendingBackup.size();
        KLog.info(KLogFeature.backup, "本次需要备份的字典个数:" + size);
        this.pendingBackup = null;
        int backupWords;
        if (size == 0) {
            backupWords = 0;
        }
        else {
            long[] backupSizes = null;
            if (this.sizes == null) {
                backupSizes = this.getBackupSizes();
            } else {
            	backupSizes = this.sizes;
            }
            backupWords = (CloudParams.getInstance().isPackModeEnabled() ? this.backupViaSink(backupBatchReporter, pendingBackup, backupSizes) : this.backupWords(pendingBackup));
        }
        return backupWords;
    }
    
    /**
     * Uploads the records in batches of 200 keys through backupBatch, reporting each batch to
     * BackupCategoryReport and the listener. The return value is the last failing network code, or
     * 0 when every record succeeded. For 450 records, two full batches are sent inside the loop
     * and the remaining 50 after it.
     */
    private int backupWords(final List<FiveFieldRecord> list) {
        int n = 0;
        // n counts keys the cloud acknowledged, n2 keeps the last non-zero code and n3 the latest
        // batch result.
        int n2 = 0;
        int n3 = n2;
        int i = list.size();
        final BackupCategoryReport defaultInstance = BackupCategoryReport.getDefaultInstance();
        defaultInstance.setTotalCount(i);
        final List<String> list2 = new ArrayList<String>();
        final List<String> list3 = new ArrayList<String>();
        this.syncReporter.onBatchComplete(7, i);
        final Map<String, FiveFieldRecord> hashMap = new HashMap<String, FiveFieldRecord>();
        // Per-record size factor from the store; byte figures sent to the listener are counts
        // multiplied by it.
        final long unit = this.store.getTables();
        String message;
        for (final FiveFieldRecord next : list) {
            if (this.cancelled) {
                break;
            }
            hashMap.put(next.getKey(), next);
            list3.add(next.getKey());
            // Records are collected by key, so the map decides when a batch of 200 is full.
            if (hashMap.size() < 200) {
                continue;
            }
            try {
                n3 = this.backupBatch(hashMap, list3, list2);
                defaultInstance.setNetworkCode(n3);
                // On success list2 holds the acknowledged keys and list3 the keys left
                // unacknowledged, because backupBatch moves each acknowledged key from one list to
                // the other.
                if (n3 == 0) {
                    defaultInstance.setSuccessCount(list2.size());
                } else {
                	n2 = n3;
	                KLog.error(KLogFeature.backup, "备份字典失败, 返回值:" + n3);
	                defaultInstance.setNetworkCount(list3.size());
                }
            }
            catch (Exception ex) {
                // An exception keeps n3 at its previous value and records engine code 10086 with
                // the size of the pending batch.
                message = ex.getMessage();
                KLog.error(KLogFeature.backup, "备份字典信息异常, 异常信息:" + ex.getMessage());
                defaultInstance.setEngineCode(10086);
                defaultInstance.setEngineCount(list3.size());
                defaultInstance.setEngineString(message);
            }
            defaultInstance.setTotalCount(hashMap.size());
            defaultInstance.setCategory(7);
            defaultInstance.reportBackupCategory();
            final int size = list2.size();
            final int size2 = list3.size();
            this.syncReporter.onBatchDetail(7, size, size2, size * unit, size2 * unit, list2, list3);
            n += list2.size();
            list3.size();
            hashMap.clear();
            list2.clear();
            list3.clear();
            // These two result codes end the loop at once. Records not yet batched are never sent
            // and count as failed in the final tally.
            if (n3 == -16006 || n3 == -16005) {
                break;
            }
        }
        // The last partial batch is sent only if the most recent batch result was 0, so one failed
        // full batch also skips the remainder.
        if (!this.cancelled && hashMap.size() > 0 && n3 == 0) {
            try {
                n3 = this.backupBatch(hashMap, list3, list2);
                defaultInstance.setNetworkCode(n3);
                if (n3 == 0) {
                    defaultInstance.setSuccessCount(list2.size());
                } else {
                	n2 = n3;
	                KLog.error(KLogFeature.backup, "[last]备份字典失败, 返回值:" + n3);
	                defaultInstance.setNetworkCount(list3.size());
                }
            }
            catch (Exception ex2) {
                message = ex2.getMessage();
                KLog.error(KLogFeature.backup, "[last]备份字典信息异常, 异常信息:" + ex2.getMessage());
                defaultInstance.setEngineCode(10086);
                defaultInstance.setEngineCount(list3.size());
                defaultInstance.setEngineString(message);
            }
            defaultInstance.setTotalCount(hashMap.size());
            defaultInstance.setCategory(7);
            defaultInstance.reportBackupCategory();
            final int size3 = list2.size();
            final int size4 = list3.size();
            this.syncReporter.onBatchDetail(7, size3, size4, size3 * unit, size4 * unit, list2, list3);
            n += list2.size();
            list3.size();
            hashMap.clear();
            list2.clear();
            list3.clear();
        }
        // Failures are derived as total minus acknowledged. For 450 records where 200 succeed, 250
        // are reported as failed.
        n3 = i - n;
        // When every record was acknowledged, any earlier error code is dropped and 0 is returned.
        if (i - n <= 0) {
            n2 = 0;
        }
        this.syncReporter.onBatchItem(7, n, n3, n * unit, n3 * unit, n2);
        KLog.info(KLogFeature.backup, "本次备份字典完成, 返回值:" + n2 + "成功数:" + n + "失败数:" + n3);
        return n2;
    }
    
    /**
     * Sends one batch with submitDictionary and times the call for the backup report. The keys the
     * cloud returns in the ItemList are appended to list2 and removed from list, leaving list with
     * only the unacknowledged keys. Acknowledged keys are then set to location 3 in the store. On
     * a non-zero code both lists stay as they were.
     */
    private int backupBatch(final Map<String, FiveFieldRecord> map, final List<String> list, final List<String> list2) {
        final List<String> list3 = new ArrayList<String>();
        final ItemList list4 = new ItemList();
        this.backupInfoc.setAccountName(cloudEngine.accountPrefs.getAccountName());
        this.backupInfoc.setBackupType((byte)1);
        this.backupInfoc.setBaseinfoSize(map.size());
        final long currentTimeMillis = System.currentTimeMillis();
        final int submitBhMap = this.cloudEngine.submitDictionary(map, list4);
        this.backupInfoc.setBaseinfoTime((int)(System.currentTimeMillis() - currentTimeMillis));
        this.backupInfoc.setBaseinfoRetcode(submitBhMap);
        this.backupInfoc.report();
        if (submitBhMap == 0) {
            final List<String> items = list4.getItems();
            list3.addAll(items);
            final Iterator<String> iterator = items.iterator();
            while (iterator.hasNext()) {
                final String s = iterator.next();
                list2.add(s);
                list.remove(s);
            }
            this.store.updateLocationByKeys(list3, 3, false);
        }
        else {
            KLog.error(KLogFeature.backup, "备份字典失败, 返回值:" + submitBhMap + "失败数:" + map.size());
        }
        return submitBhMap;
    }
    
    /**
     * Registers the store and size pair with the sink for category 7, then passes records to it in
     * groups of 200 through packBatch. Exceptions are logged with code 10087 for full batches and
     * 10088 for the last one. The return value is the latest packBatch result, and a non-zero
     * result skips the final partial group.
     */
    private int backupViaSink(final BackupBatchReporter backupBatchReporter, final List<FiveFieldRecord> c, final long[] array) {
        int packBatch = 0;
        backupBatchReporter.registerSink(7, this.store, array);
        final int size = c.size();
        final BackupCategoryReport instance = BackupCategoryReport.getInstance(7);
        this.syncReporter.onBatchComplete(7, size);
        final Map<String, FiveFieldRecord> hashMap = new HashMap<String, FiveFieldRecord>();
        String message;
        for (final FiveFieldRecord next : c) {
            if (this.cancelled) {
                break;
            }
            hashMap.put(next.getKey(), next);
            if (hashMap.size() < 200) {
                continue;
            }
            try {
                packBatch = this.packBatch(hashMap, backupBatchReporter);
            }
            catch (Exception ex) {
                message = ex.getMessage();
                KLog.error(KLogFeature.backup, "打包备份字典信息异常, 异常信息:" + ex.getMessage());
                instance.setEngineCode(10087);
                instance.setEngineCount(hashMap.size());
                instance.setEngineString(message);
            }
            hashMap.clear();
        }
        if (!this.cancelled && hashMap.size() > 0 && packBatch == 0) {
            try {
                packBatch = this.packBatch(hashMap, backupBatchReporter);
            }
            catch (Exception ex2) {
                message = ex2.getMessage();
                KLog.error(KLogFeature.backup, "[last]打包备份字典信息异常, 异常信息:" + ex2.getMessage());
                instance.setEngineCode(10088);
                instance.setEngineCount(hashMap.size());
                instance.setEngineString(message);
            }
            hashMap.clear();
        }
        return packBatch;
    }
    
    /**
     * The size estimate is the summed length of each record's toString plus the record count times
     * getTables. Three records with string lengths 10, 12 and 8 and a table factor of 5 give 30
     * and 15.
     */
    private int packBatch(final Map<String, FiveFieldRecord> map, final BackupBatchReporter backupBatchReporter) {
        final ArrayList<String> list = new ArrayList<String>();
        long n = 0L;
        final long size = map.size();
        for (final String s : map.keySet()) {
            list.add(s);
            n += map.get(s).toString().length();
        }
        return backupBatchReporter.addItems(map, 7, n, size * this.store.getTables(), list);
    }
    
    /**
     * Writes the selected records into the system user dictionary with ContentResolver.bulkInsert.
     * Nothing is done, and 0 is returned, when the selection is empty or isDictionaryAvailable is
     * false. The result is 0, or 4 after any exception. Successfully inserted keys are set to
     * location 3 in the store, and a final status with restored and failed counts goes to the
     * listener.
     */
    public final int restore() {
        int result = 0;
        final List<FiveFieldRecord> pendingRestore = this.pendingRestore;
        this.pendingRestore = null;
        final int size = pendingRestore.size();
        KLog.info(KLogFeature.restore, "本次需要还原的字典个数:" + size);
        if (size != 0 && this.isDictionaryAvailable()) {
            final long unit = this.store.getTables();
            Cursor cursor = null;
            int restored = 0;
            try {
                final ContentResolver contentResolver = this.context.getContentResolver();
                final Uri contentUri = UserDictionary.Words.CONTENT_URI;

                // This cursor is read only for column names. Each field is written only if the
                // provider exposes a matching column.
                cursor = contentResolver.query(contentUri, null, null, null, null);

                if (cursor != null) {
                    final List<ContentValues> list = new ArrayList<ContentValues>();
                    final ArrayList<String> list2 = new ArrayList<String>();
                    final List<String> list3 = new ArrayList<String>();
                    this.syncReporter.onProgress(7, size);
                    // The estimate adds the number of system words already present, which
                    // getSystemWordCount counts with a second query.
                    RestoreCategoryReport.getInstance().setEstCount(size + getSystemWordCount());
                    final Iterator<FiveFieldRecord> iterator = pendingRestore.iterator();
                    while (iterator.hasNext()) {
                        final FiveFieldRecord item7 = iterator.next();
                        if (this.cancelled) {
                            RestoreCategoryReport.getInstance().computeStopCount();
                            break;
                        }
                        else {
                            final ContentValues values = new ContentValues();
                            if (cursor.getColumnIndex("word") != -1) {
                                // Record fields map to columns as name to word, hash to frequency,
                                // owner to locale, path to appid and extra to shortcut, mirroring
                                // scanLocalWords.
                                values.put("word", item7.getName());
                            }
                            if (cursor.getColumnIndex("frequency") != -1) {
                                values.put("frequency", item7.getHash());
                            }
                            if (cursor.getColumnIndex("locale") != -1) {
                                values.put("locale", item7.getOwner());
                            }
                            if (cursor.getColumnIndex("appid") != -1) {
                                values.put("appid", item7.getPath());
                            }
                            if (cursor.getColumnIndex("shortcut") != -1) {
                                values.put("shortcut", item7.getExtra());
                            }
                            list.add(values);
                            // list2 and list3 both collect the batch keys. After a flush, list2
                            // holds the keys that succeeded and list3 the keys that failed, which
                            // is the order onItemDetail receives them in.
                            list3.add(item7.getKey());
                            list2.add(item7.getKey());
                            final int size2 = list.size();
                            // A flush happens once the batch exceeds 50 rows, at 51. For 120
                            // records, flushes occur at the 51st and 102nd records and the last 18
                            // go in the final block.
                            if (size2 <= 50) {
                                continue;
                            }
                            final ContentValues[] nValues = new ContentValues[size2];
                            for (int i = 0; i < size2; ++i) {
                                nValues[i] = list.get(i);
                            }
                            try {
                                final int bulkInsert = contentResolver.bulkInsert(UserDictionary.Words.CONTENT_URI, nValues);
                                list.clear();
                                // Any positive insert count marks the whole batch restored, and
                                // the batch keys are moved to location 3 in the store.
                                if (bulkInsert > 0) {
                                    restored += list2.size();
                                    this.store.updateLocationByKeys(list2, 3, false);
                                    RestoreCategoryReport.getInstance().addSuccessCount(list3.size());
                                    list3.clear();
                                } else {
                                    // A zero insert count marks the whole batch failed; clearing
                                    // list2 leaves only list3, the failed keys, for the report.
                                    RestoreCategoryReport.getInstance().addEngineCount(list2.size());
                                    list2.clear();
                                }
                                final int size3 = list2.size();
                                final int size4 = list3.size();
                                this.syncReporter.onItemDetail(7, size3, size4, size3 * unit, size4 * unit, list2, list3);
                                list2.clear();
                                list3.clear();
                            } catch (Exception ex) {
                                // A failed bulk insert drops that batch without counting it
                                // restored and continues with the next records.
                                result = 4;
                                final String message = ex.getMessage();
                                RestoreCategoryReport.getInstance().setEngineException(ex);
                                KLog.error(KLogFeature.restore, "还原字典数据异常, 异常信息:" + message);
                                list.clear();
                                list2.clear();
                                list3.clear();
                                continue;
                            }
                        }
                    }
                    final int size5 = list.size();
                    // The leftover rows are inserted only when the run was not cancelled.
                    if (!this.cancelled && size5 > 0) {
                        final ContentValues[] nValues2 = new ContentValues[size5];
                        for (int j = 0; j < size5; ++j) {
                            nValues2[j] = list.get(j);
                        }
                        try {
                            final int bulkInsert2 = contentResolver.bulkInsert(UserDictionary.Words.CONTENT_URI, nValues2);
                            if (bulkInsert2 > 0) {
                                restored += list2.size();
                                RestoreCategoryReport.getInstance().addSuccessCount(list3.size());
                                list3.clear();
                                this.store.updateLocationByKeys(list2, 3, false);
                            } else {
                                RestoreCategoryReport.getInstance().addEngineCount(list2.size());
                                list2.clear();
                            }
                            final int size6 = list2.size();
                            final int size7 = list3.size();
                            this.syncReporter.onItemDetail(7, size6, size7, size6 * unit, size7 * unit, list2, list3);
                        } catch (Exception ex2) {
                            result = 4;
                            final String message2 = ex2.getMessage();
                            RestoreCategoryReport.getInstance().setEngineException(ex2);
                            KLog.error(KLogFeature.restore, "[last]还原字典数据异常, 异常信息:" + message2);
                        }
                    }
                } else {
                    // A null cursor ends the run with 0 and sends no status report, although the
                    // finally block still runs.
                    return 0;
                }
            } catch (Exception ex3) {
                // An error outside the per-batch handlers ends the run; the rows not yet restored
                // are then reported as failed.
                result = 4;
                final String message3 = ex3.getMessage();
                RestoreCategoryReport.getInstance().computeEngineCount();
                RestoreCategoryReport.getInstance().setEngineException(ex3);
                KLog.error(KLogFeature.restore, "还原字典异常, 异常信息:" + message3);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }

            // Failures are the selected count minus rows counted as restored, including rows
            // skipped by cancel or exceptions.
            final int n2 = size - restored;
            this.syncReporter.onItemStatus(7, restored, n2, restored * unit, n2 * unit, result);
            KLog.info(KLogFeature.restore, "本次还原字典完成, 返回值:" + result + "成功数:" + restored + "失败数:" + n2);
        }
        return result;
    }
    
    /**
     * Sends the keys of all records with flag 3 checked to deleteDictionary. On a zero result, the
     * keys the cloud acknowledged are moved out of list2, reported through onPathsChanged and
     * removed from the restore side of the store. With no checked records it returns 0 without a
     * network call.
     */
    public final int delete() {
        int result = 0;
        final List<FiveFieldRecord> listByChecked = this.store.listByChecked(3);
        final int size = listByChecked.size();
        KLog.info(KLogFeature.delete, "本次需要删除的字典个数:" + size);
        if (size != 0) {
            final List<String> list = new ArrayList<String>();
            final List<String> list2 = new ArrayList<String>();
            final List<String> list3 = new ArrayList<String>();
            final List<String> list4 = new ArrayList<String>();
            final Iterator<FiveFieldRecord> iterator = listByChecked.iterator();
            while (iterator.hasNext()) {
                final FiveFieldRecord item7 = iterator.next();
                // list3 is the request sent to the cloud, and list2 ends up holding the keys that
                // were not confirmed deleted.
                list3.add(item7.getKey());
                list2.add(item7.getKey());
            }
            this.syncReporter.onStop(7, size);
            if (list3.size() > 0) {
                final ItemList list5 = new ItemList();
                this.deleteInfoc.setAccountName(cloudEngine.accountPrefs.getAccountName());
                this.deleteInfoc.setDelType((byte)1);
                this.deleteInfoc.setTotal(list3.size());
                final long currentTimeMillis = System.currentTimeMillis();
                result = this.cloudEngine.deleteDictionary(list3, list5);
                this.deleteInfoc.setNetTime((int)(System.currentTimeMillis() - currentTimeMillis));
                this.deleteInfoc.setRetCode(result);
                // Successes are the keys returned in list5 and failures the rest of the request,
                // reported for any result code.
                this.deleteInfoc.setSuccessCount(list5.getItems().size());
                this.deleteInfoc.setFailCount(list3.size() - list5.getItems().size());
                this.deleteInfoc.report();
                if (result == 0) {
                    final List<String> items = list5.getItems();
                    final Iterator<String> iterator2 = items.iterator();
                    while (iterator2.hasNext()) {
                        final String s = iterator2.next();
                        list.add(s);
                        list4.add(s);
                        list2.remove(s);
                    }
                    this.syncReporter.onPathsChanged(7, size, list2, list4);
                    this.store.removeFromRestore(list);
                }
            }
            else {
                KLog.error(KLogFeature.delete, "删除云端字典数据失败, 返回值:" + 0);
                result = 0;
            }
            // Only keys confirmed on a zero result count as deleted; a non-zero code reports every
            // selected key as failed.
            final int size2 = list4.size();
            final int n = size - size2;
            this.syncReporter.onCount(7, n, size2);
            KLog.info(KLogFeature.delete, "本次删除字典完成, 返回值:" + result + "成功数:" + size2 + "失败数:" + n);
        }
        return result;
    }
    
    /**
     * Reports the count and summed size of records checked for backup (flag 1); a cancelled
     * manager returns 0 and reports nothing.
     */
    public final int syncLocal() {
        if (this.cancelled) {
            return 0;
        }
        final int countChecked = this.store.countChecked(1);
        this.syncReporter.onBatchSize(7, countChecked, this.store.sumSizeChecked(1));
        return countChecked;
    }
    
    /**
     * A null key array selects every record checked with flag 1; otherwise only the given keys are
     * loaded. A null store result becomes an empty list so backup can read its size. It always
     * returns 0, and the selection is reported through onRetryItems.
     */
    public final int prepareBackup(final String[] array) {
        this.pendingBackup = null;
        if (array == null) {
            this.pendingBackup = this.store.listByChecked(1);
        }
        else {
            this.pendingBackup = this.store.queryByKeys(array);
        }
        if (this.pendingBackup == null) {
            this.pendingBackup = new ArrayList<FiveFieldRecord>();
        }
        final int size = this.pendingBackup.size();
        this.syncReporter.onRetryItems(7, size, this.pendingBackup);
        return 0;
    }
    
    /**
     * Returns 0 without reporting when cancelled or when the system dictionary cannot be queried.
     * Otherwise it reports the count and size of records checked with flag 2.
     */
    public final int purgeRestored() {
        if (this.cancelled) {
            return 0;
        }
        if (!this.isDictionaryAvailable()) {
            return 0;
        }
        final int countChecked = this.store.countChecked(2);
        this.syncReporter.onSizeUpdate(7, countChecked, this.store.sumSizeChecked(2));
        return countChecked;
    }
    
    /**
     * Same selection rules as prepareBackup, but with flag 2, filling the list that restore
     * consumes.
     */
    public final int prepareRestore(final String[] array) {
        this.pendingRestore = null;
        if (array == null) {
            this.pendingRestore = this.store.listByChecked(2);
        }
        else {
            this.pendingRestore = this.store.queryByKeys(array);
        }
        if (this.pendingRestore == null) {
            this.pendingRestore = new ArrayList<FiveFieldRecord>();
        }
        final int size = this.pendingRestore.size();
        this.syncReporter.onItemsAdded(7, size, this.pendingRestore);
        return 0;
    }
    
    /**
     * Counts records checked with flag 3, the set that delete sends to the cloud.
     */
    public final int countStale() {
        final int countChecked = this.store.countChecked(3);
        this.syncReporter.onRetry(7, countChecked);
        return countChecked;
    }
    
    public final List<String> getPendingBackupKeys() {
        return this.store.keysChecked(1);
    }
    
    public final List<String> getPendingRestoreKeys() {
        return this.store.keysChecked(2);
    }
    
    /**
     * The first array turns flag 1 on for its keys and the second turns it off; either may be
     * null.
     */
    public final void markBackup(final String[] array, final String[] array2) {
        if (array != null) {
            this.store.updateFlagsByKeys(array, 1, true);
        }
        if (array2 != null) {
            this.store.updateFlagsByKeys(array2, 1, false);
        }
    }
    
    /**
     * Same as markBackup but for flag 2, which selects records for restore.
     */
    public final void markRestore(final String[] array, final String[] array2) {
        if (array != null) {
            this.store.updateFlagsByKeys(array, 2, true);
        }
        if (array2 != null) {
            this.store.updateFlagsByKeys(array2, 2, false);
        }
    }
    
    /**
     * A null array leaves the store untouched, including the existing delete flags; otherwise the
     * flags are cleared before the given keys get flag 4.
     */
    public final void clearAndMark(final String[] array) {
        if (array != null) {
            this.store.clearDeleteFlags();
            this.store.updateFlagsByKeys(array, 4, true);
        }
    }
    
    /**
     * Only the values 1 and 2 have an effect; any other value does nothing.
     */
    public final void applyFlag(final int n) {
        if (n == 1) {
            this.store.checkAllRemote();
        }
        if (n == 2) {
            this.store.checkAllLocal();
        }
    }
    
    public final int getPendingBackupCount() {
        return this.store.countByLocation(1);
    }
    
    public final int getPendingRestoreCount() {
        return this.store.countByLocation(2);
    }
    
    public final int getPendingDeleteCount() {
        return this.store.countByLocation(3);
    }
    
    public final int getSyncedRestoreCount() {
        return this.store.countCheckedKind(2);
    }
    
    public final void resetCache() {
        this.store.resetChecks();
    }
    
    public final void setAutoSync(final boolean restoreChecked) {
        this.store.setRestoreChecked(restoreChecked);
    }
    
    /**
     * Returns the checked backup count and that count times the store's table factor. For 40
     * records and a factor of 3 it returns [40, 120].
     */
    public final long[] getBackupSizes() {
        final long[] array = new long[2];
        array[0] = this.store.countCheckedKind(1);
        array[1] = array[0] * this.store.getTables();
        return array;
    }
    
    public final long[] getRestoreSizes() {
        final long[] array = new long[2];
        array[0] = this.store.countCheckedKind(2);
        array[1] = array[0] * this.store.getTables();
        return array;
    }
    
    /**
     * Returns the row count of the system user dictionary, or 0 when the query yields no cursor or
     * throws.
     */
    public final int getSystemWordCount() {
        Cursor query = null;
        int nCount = 0;
        try {
            final ContentResolver contentResolver = this.context.getContentResolver();
            query = contentResolver.query(UserDictionary.Words.CONTENT_URI, null, null, null, null);
            if (query != null) {
                nCount = query.getCount();
            }
        } catch (Exception e) {
            final String message = e.getMessage();
            KLog.error(KLogFeature.scan, "获取系统字典总数异常, 异常信息:" + message);
        } finally {
            if (query != null) {
                query.close();
            }
        }
        return nCount;
    }
    
    /**
     * Reads every row of the system user dictionary into records keyed by the MD5 of word plus
     * appid. It then compares those keys with the store's backupable keys. New local keys are
     * merged in, and store keys missing locally are removed from the backup side. The return value
     * is the number of rows read, before that comparison. When b is false, short sleeps are
     * inserted throughout.
     */
    private int scanLocalWords(final boolean b) {
        int size = 0;
        final Map<String, FiveFieldRecord> hashMap = new HashMap<String, FiveFieldRecord>();
        final List<String> list = new ArrayList<String>();
        Cursor query = null;
        try {
            final ContentResolver contentResolver = this.context.getContentResolver();
            final Uri contentUri = UserDictionary.Words.CONTENT_URI;
            query = contentResolver.query(contentUri, null, null, null, null);
            if (query == null) {
                // With no cursor, the method returns 0 without touching the store, so existing
                // entries are kept.
                return size;
            }
            int n = 0;
            while (query.moveToNext()) {
                final FiveFieldRecord dictionaryItemRaw = new FiveFieldRecord();
                if (query.getColumnIndex("word") != -1) {
                    dictionaryItemRaw.setName5(query.getString(query.getColumnIndex("word")));
                }
                if (query.getColumnIndex("appid") != -1) {
                    dictionaryItemRaw.setPath(query.getString(query.getColumnIndex("appid")));
                }
                if (query.getColumnIndex("frequency") != -1) {
                    dictionaryItemRaw.setHash(query.getString(query.getColumnIndex("frequency")));
                }
                if (query.getColumnIndex("locale") != -1) {
                    dictionaryItemRaw.setOwner(query.getString(query.getColumnIndex("locale")));
                }
                if (query.getColumnIndex("shortcut") != -1) {
                    String string;
                    // A missing shortcut is stored as an empty string, so the restored shortcut
                    // column is never null.
                    if ((string = query.getString(query.getColumnIndex("shortcut"))) == null) {
                        string = "";
                    }
                    dictionaryItemRaw.setExtra(string);
                }
                // Java renders a null word or appid as the text "null" here. A word "hello" with
                // no appid is hashed as "hellonull", and rows with the same word and appid share a
                // key.
                final String md5Hex = Md5Utils.md5Hex(new StringBuilder(String.valueOf(dictionaryItemRaw.getName())).append(dictionaryItemRaw.getPath()).toString());
                dictionaryItemRaw.setKey(md5Hex);
                // Scanned records start in state 1 and done 1, the counterpart of state 2 for
                // cloud entries in applyCloudResults.
                dictionaryItemRaw.setState(1);
                dictionaryItemRaw.setDone(1);
                list.add(md5Hex);
                hashMap.put(md5Hex, dictionaryItemRaw);
                // Throttle the scan every 100 rows unless running in the foreground
                if (!b && ++n >= 100) {
                    SystemClock.sleep(5L);
                    n = 0;
                }
            }
        } catch (Exception ex) {
            final String message = ex.getMessage();
            KLog.error(KLogFeature.scan, "获取本地字典信息异常, 异常信息:" + message);
        } finally {
            if (query != null) {
                query.close();
            }
        }
        size = list.size();
        KLog.debug(KLogFeature.scan, "本地字典个数:" + size);
        final List<String> list2 = new ArrayList<String>();
        final List<String> keysBackupable = this.store.keysBackupable();
        // Keys seen both locally and in the store are removed from list, leaving only new local
        // keys. Store keys not seen locally are collected in list2.
        for (final String s : keysBackupable) {
            if (list.contains(s)) {
                list.remove(s);
            }
            else {
                list2.add(s);
            }
        }
        if (!b) {
            SystemClock.sleep(50L);
        }
        if (list.size() > 0) {
            final List<FiveFieldRecord> list3 = new ArrayList<>();
            for (final String s2 : list) {
                list3.add(hashMap.get(s2));
            }
            // Only records whose keys were not already backupable are merged, looked up from the
            // map built during the scan.
            this.store.mergeItems(list3, list);
            hashMap.clear();
            list.clear();
        }
        if (!b) {
            SystemClock.sleep(50L);
        }
        if (list2.size() > 0) {
            // Store entries whose word no longer exists locally are dropped from the backup side.
            this.store.removeFromBackup(list2);
            list2.clear();
        }
        keysBackupable.clear();
        if (!b) {
            SystemClock.sleep(50L);
        }
        return size;
    }
    
}
