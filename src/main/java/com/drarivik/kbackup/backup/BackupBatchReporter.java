package com.drarivik.kbackup.backup;

import android.content.Context;

import com.drarivik.common.utils.Log.KLog;
import com.drarivik.common.utils.Log.KLog.KLogFeature;
import com.drarivik.kbackup.database.BaseTable;
import com.drarivik.kbackup.engine.TaskListener;
import com.drarivik.kbackup.net.CloudTransferEngine;
import com.drarivik.kbackup.net.request.ResultStatus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Packs the records of several categories into one upload. The managers register the table of
 * each category with its {count, size} to back up, then add their items; a pack is sent once it
 * holds batchLimit bytes, and at commit. A category sent without error moves its keys to
 * location 3 in its table, and the progress of every category goes to the listener.
 */
public final class BackupBatchReporter {
    private static final long DEFAULT_BATCH_LIMIT = 512 * 1024;

    private final Context context;
    private final CloudTransferEngine cloudEngine;
    private final TaskListener listener;

    private long batchLimit = DEFAULT_BATCH_LIMIT;
    private long packedSize = 0;
    private int lastResult = 0;

    private final Map<Integer, Map<String, CloudItem>> packed = new HashMap<Integer, Map<String, CloudItem>>();
    private final Map<Integer, List<String>> packedKeys = new HashMap<Integer, List<String>>();
    private final Map<Integer, Long> packedItemSizes = new HashMap<Integer, Long>();
    private final Map<Integer, BaseTable> sinks = new HashMap<Integer, BaseTable>();
    private final Map<Integer, long[]> totals = new HashMap<Integer, long[]>();
    private final Map<Integer, long[]> done = new HashMap<Integer, long[]>();

    public BackupBatchReporter(Context context, CloudTransferEngine cloudEngine, TaskListener listener) {
        this.context = context;
        this.cloudEngine = cloudEngine;
        this.listener = listener;
    }

    public final synchronized void setBatchLimit(long batchLimit) {
        this.batchLimit = batchLimit > 0 ? batchLimit : DEFAULT_BATCH_LIMIT;
    }

    /**
     * sizes holds the count and the size the category has to back up.
     */
    public final synchronized void registerSink(int category, BaseTable store, long[] sizes) {
        this.sinks.put(category, store);
        this.totals.put(category, sizes == null ? new long[]{0, 0} : sizes);
        if (!this.done.containsKey(category)) {
            this.done.put(category, new long[]{0, 0, 0, 0});
        }
    }

    public final void registerContactSink(int category, BaseTable store, long[] sizes) {
        registerSink(category, store, sizes);
    }

    public final void registerGroupSink(int category, BaseTable store, long[] sizes) {
        registerSink(category, store, sizes);
    }

    /**
     * Adds the items of one category to the pack. itemSize is their encoded size, tableSize the
     * size they count for in progress. Returns 0, or the result of the upload this triggered.
     */
    public final synchronized int addItems(Map<String, ? extends CloudItem> items, int category,
            long itemSize, long tableSize, List<String> keys) {
        if (items == null || items.isEmpty()) {
            return 0;
        }
        Map<String, CloudItem> section = this.packed.get(category);
        if (section == null) {
            section = new HashMap<String, CloudItem>();
            this.packed.put(category, section);
            this.packedKeys.put(category, new ArrayList<String>());
            this.packedItemSizes.put(category, 0L);
        }
        section.putAll(items);
        this.packedKeys.get(category).addAll(keys != null ? keys : new ArrayList<String>(items.keySet()));
        this.packedItemSizes.put(category, this.packedItemSizes.get(category) + tableSize);
        this.packedSize += itemSize;
        if (this.packedSize >= this.batchLimit) {
            return upload();
        }
        return 0;
    }

    /**
     * Adds the items and sends the pack at once.
     */
    public final synchronized int commit(Map<String, ? extends CloudItem> items, int category,
            long itemSize, long tableSize, List<String> keys) {
        int result = addItems(items, category, itemSize, tableSize, keys);
        if (!this.packed.isEmpty()) {
            result = upload();
        }
        return result;
    }

    /**
     * Sends what is left in the pack, unless the backup was cancelled.
     */
    public final synchronized int commit(boolean cancelled) {
        if (cancelled || this.packed.isEmpty()) {
            return cancelled ? -1 : this.lastResult;
        }
        return upload();
    }

    /**
     * Sends the rest, then reports the end of every registered category.
     */
    public final synchronized int finish(boolean cancelled) {
        int result = commit(cancelled);
        for (Map.Entry<Integer, long[]> entry : this.done.entrySet()) {
            int category = entry.getKey();
            long[] counts = entry.getValue();
            long[] total = this.totals.get(category);
            long failed = Math.max(0, (total != null ? total[0] : 0) - counts[0]);
            if (this.listener != null) {
                this.listener.onBatchItem(category, (int) counts[0], (int) failed, counts[1], counts[3],
                        failed > 0 ? this.lastResult : 0);
            }
        }
        reset();
        return result;
    }

    public final synchronized void reset() {
        this.packed.clear();
        this.packedKeys.clear();
        this.packedItemSizes.clear();
        this.sinks.clear();
        this.totals.clear();
        this.done.clear();
        this.packedSize = 0;
        this.lastResult = 0;
    }

    private int upload() {
        Map<Integer, ResultStatus> results = new HashMap<Integer, ResultStatus>();
        int result = this.cloudEngine.submitMapWithRetry(new HashMap<Integer, Map<String, CloudItem>>(this.packed), results);
        for (Integer category : this.packed.keySet()) {
            List<String> keys = this.packedKeys.get(category);
            long size = this.packedItemSizes.get(category);
            ResultStatus status = results.get(category);
            boolean ok = result == 0 && (status == null || status.getCode() == 0);
            long[] counts = this.done.get(category);
            if (counts == null) {
                counts = new long[]{0, 0, 0, 0};
                this.done.put(category, counts);
            }
            List<String> empty = new ArrayList<String>();
            if (ok) {
                BaseTable store = this.sinks.get(category);
                if (store != null) {
                    store.updateLocationByKeys(keys, 3, false);
                }
                counts[0] += keys.size();
                counts[1] += size;
                if (this.listener != null) {
                    this.listener.onBatchDetail(category, keys.size(), 0, size, 0L, keys, empty);
                }
            } else {
                counts[2] += keys.size();
                counts[3] += size;
                if (this.listener != null) {
                    this.listener.onBatchDetail(category, 0, keys.size(), 0L, size, empty, keys);
                }
                KLog.error(KLogFeature.backup, "pack backup failed, category:" + category + " result:" + result);
            }
        }
        if (result != 0) {
            this.lastResult = result;
        }
        this.packed.clear();
        this.packedKeys.clear();
        this.packedItemSizes.clear();
        this.packedSize = 0;
        return result;
    }
}
