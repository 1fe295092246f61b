/*
 * Collects one backup category's counters and error details in a mutable object. It then sends
 * them as a single "cmb_backup_catagory" event through InfocInitializer.report and zeroes most
 * fields for the next round. Callers use either the shared default object or a per-id object from
 * a static map that creates entries on demand. Values build up through the setters between
 * reports. reportBackupCategory reads them all, adds the current network type and resets them, so
 * the setters must be called before each report.
 */
package com.drarivik.kbackup.BmKInfoc;

import com.drarivik.common.kinfoc.InfocInitializer;
import com.drarivik.common.utils.NetworkUtils;
import com.drarivik.kbackup.KBackupApplication;

import java.util.HashMap;
import java.util.Map;

public final class BackupCategoryReport {

    private static final BackupCategoryReport defaultInstance = new BackupCategoryReport();
    /**
     * Public static map keyed by id; each id keeps its object across calls, so state set under one
     * id survives between reports of that id.
     */
    public static Map<Integer, BackupCategoryReport> instancesByKey = new HashMap<Integer, BackupCategoryReport>();

    private int category = 0;
    private long totalCount = 0;
    private long successCount = 0;
    private long stopCount = 0;
    private long engineCount = 0;
    private long networkCount = 0;
    private int engineCode = 0;
    private int networkCode = 0;
    private String engineString = "";
    private String networkString = "";
    private String backupKey = "";

    public static BackupCategoryReport getDefaultInstance() {
        return defaultInstance;
    }

    /**
     * Creates the object for an id on first request and returns that same object afterwards; for
     * example, getInstance(5) called twice yields one object.
     */
    public static BackupCategoryReport getInstance(int id) {
        if (!instancesByKey.containsKey(Integer.valueOf(id))) {
            instancesByKey.put(Integer.valueOf(id), new BackupCategoryReport());
        }
        return instancesByKey.get(Integer.valueOf(id));
    }

    public void setCategory(int category) {
        this.category = category;
    }

    public void setTotalCount(long totalCount) {
        this.totalCount = totalCount;
    }

    public void setSuccessCount(long successCount) {
        this.successCount = successCount;
    }

    public void setStopCount(long stopCount) {
        this.stopCount = stopCount;
    }

    public void setEngineCount(long engineCount) {
        this.engineCount = engineCount;
    }

    public void setNetworkCount(long networkCount) {
        this.networkCount = networkCount;
    }

    /**
     * Keeps the first nonzero code. After setEngineCode(3), a later setEngineCode(7) is ignored
     * until reportBackupCategory resets the field to 0. Passing 0 leaves the slot open.
     */
    public void setEngineCode(int engineCode) {
        if (this.engineCode == 0)
            this.engineCode = engineCode;
    }

    /**
     * Same first-nonzero-wins rule as the engine code, cleared only by reportBackupCategory.
     */
    public void setNetworkCode(int networkCode) {
        if (this.networkCode == 0)
            this.networkCode = networkCode;
    }

    public void setEngineString(String engineString) {
        this.engineString = engineString;
    }

    /**
     * Acts only while no network code is recorded: it then forces the engine code to 4, replacing
     * any earlier engine code, and stores the message. Once a network code is set, the call does
     * nothing.
     */
    public void setEngineStringOnError(String engineString) {
        if (this.networkCode == 0) {
            this.engineCode = 4;
            this.engineString = engineString;
        }
    }

    public void setBackupKey(String backupKey) {
        this.backupKey = backupKey;
    }

    public void reportBackupCategory() {

        Map<String, String> map = new HashMap<String, String>();
        map.put("catagory", category + "");
        map.put("total_count", totalCount + "");
        map.put("success_count", successCount + "");
        map.put("stop_count", stopCount + "");
        map.put("engine_count", engineCount + "");
        map.put("network_count", networkCount + "");
        map.put("engine_code", engineCode + "");
        map.put("network_code", networkCode + "");
        map.put("engine_string", engineString);
        map.put("network_string", networkString);
        map.put("backup_key", backupKey);
        // The network type is read at send time rather than stored, so it reflects the connection
        // when the event goes out.
        map.put("net", NetworkUtils.getNetworkType(KBackupApplication.mContext) + "");
        InfocInitializer.report(map, "cmb_backup_catagory", false);

        // Reset after sending. backupKey is not cleared here, so it carries over into the next
        // report from this object.
        category = 0;
        totalCount = 0;
        successCount = 0;
        stopCount = 0;
        engineCount = 0;
        networkCount = 0;
        engineCode = 0;
        networkCode = 0;
        engineString = "";
        networkString = "";
    }
}
