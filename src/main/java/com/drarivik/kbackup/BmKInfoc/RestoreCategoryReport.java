/*
 * Gathers per-category restore statistics and sends them as one event with the ROM, the device
 * name and the current restore key. The statistics are total, engine, success and stop counts, the
 * engine error code and message, and estimated and actual counts. A caller calls setCategory to
 * clear the previous run, feeds in counts and errors, derives the remaining counts with the
 * compute methods, then calls report, which fills the device fields, sends and clears again.
 * Subclasses fix the category value at send time.
 */
package com.drarivik.kbackup.BmKInfoc;

import android.os.Build;
import android.text.TextUtils;

import com.drarivik.common.kinfoc.InfocInitializer;
import com.drarivik.kbackup.KBackupApplication;

import java.util.HashMap;
import java.util.Map;

public class RestoreCategoryReport {
    public static RestoreCategoryReport instance = new RestoreCategoryReport();
    
    /**
     * Protected so subclasses can overwrite it right before sending.
     */
    protected byte category;
    private int totalCount;
    private int engineCount;
    private int stopCount;
    private int successCount;
    
    private String rom;
    private String model;
    private int engineCode;
    private String engineMsg;
    private int estCount;
    private int actCount;
    private String restoreKey = "";
    
    /**
     * Shared by all instances and created by readModel on first use.
     */
    private static com.drarivik.kbackup.config.DeviceInfo deviceInfo;

    public static RestoreCategoryReport getInstance() {
        return instance;
    }

    /**
     * reset runs first, so a new category starts from zero counts and empty text.
     */
    public final void setCategory(byte category) {
        reset();
        this.category = category;
    }

    public final void setTotalCount(int value) {
        totalCount = value;
    }

    public final void setEngineCode(int value) {
        engineCode = value;
    }

    /**
     * Uses the exception's message, falls back to toString when the message is empty, and uses
     * "Unknow Exception." when e is null or both are empty.
     */
    public final void setEngineException(Exception e) {
        String msg = "";
        if (e != null) {
            msg = e.getMessage();
            if (TextUtils.isEmpty(msg)) {
                msg = e.toString();
            }
        }
        engineMsg = TextUtils.isEmpty(msg) ? "Unknow Exception." : msg;
    }

    public final void setEngineMsg(String value) {
        engineMsg = value;
    }

    public final void setEstCount(int value) {
        estCount = value;
    }

    public final void setActCount(int value) {
        actCount = value;
    }

    public final void addSuccessCount(int value) {
        successCount += value;
    }

    public final void addEngineCount(int value) {
        engineCount += value;
    }

    /**
     * Whatever is neither a success nor an engine failure counts as stopped; for example, total
     * 10, engine 2 and success 5 give stop 3. Call this after the add methods.
     */
    public final void computeStopCount() {
        stopCount = totalCount - engineCount - successCount;
    }

    /**
     * Overwrites the accumulated engine count; total 10 and success 7 give 3. Calling
     * computeStopCount afterwards then yields 0.
     */
    public final void computeEngineCount() {
        engineCount = totalCount - successCount;
    }

    /**
     * Falls back to Build.MODEL if creating DeviceInfo or reading the name throws.
     */
    private static String readModel() {
        String model;
        try {
            if (deviceInfo == null) {
                deviceInfo = new com.drarivik.kbackup.config.DeviceInfo(
                        KBackupApplication.mContext);
            }
            model = deviceInfo.getDeviceName();
        } catch (Exception e) {
            model = Build.MODEL;
        }
        return model;
    }

    /**
     * restoreKey is left alone here, since report reloads it each time.
     */
    private void reset() {
        category = 0;
        totalCount = 0;
        engineCount = 0;
        stopCount = 0;
        successCount = 0;
        rom = "";
        model = "";
        engineCode = 0;
        engineMsg = "";
        estCount = 0;
        actCount = 0;
    }

    public void report() {
        Map<String, String> masks = new HashMap<String, String>();
        String rom = Build.DISPLAY;
        // A null display string is sent as empty.
        if(rom == null) {
        	rom = "";
        }
        
        this.rom = rom;
        
        model = readModel();
        
        // When there is no code but there is a message, the message length becomes the code; for
        // example, "Timeout" gives 7.
        if(engineCode == 0 && !TextUtils.isEmpty(engineMsg)) {
            engineCode = engineMsg.length();
        }
        
        // Read before RestoreFailReport.report clears the shared key.
        restoreKey = RestoreFailReport.getInstance().getRestoreKey();
        
        masks.put("catagory", "" + category);
        masks.put("total_count", "" + totalCount);
        masks.put("engine_count", "" + engineCount);
        masks.put("success_count", "" + successCount);
        masks.put("stop_count", "" + stopCount);
        masks.put("rom", "" + rom);
        masks.put("model", "" + model);
        masks.put("engine_code", "" + engineCode);
        masks.put("engine_msg", "" + engineMsg);
        masks.put("est_count", "" + estCount);
        masks.put("act_count", "" + actCount);
        masks.put("restore_key", restoreKey);
        
        InfocInitializer.report(masks, "cmb_restore_catagory", false);
        
        // Clears the statistics so the instance is ready for the next category.
        reset();
    }
}
