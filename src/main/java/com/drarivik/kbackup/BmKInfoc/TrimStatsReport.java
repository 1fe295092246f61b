/*
 * Collects the outcome of one trim run in a shared object and sends it as a "cmb_trim_end" event,
 * then resets everything. The values are result, trim time, gallery and save counts, sizes and
 * their error figures, a first-time flag and whether trimming began. markTrimBegun switches
 * beginTrimType from TYPE_NONE to TYPE_BEGIN, so a report sent without that call shows 0.
 * first_time is sent inverted: true as 0 and false as 1.
 */
package com.drarivik.kbackup.BmKInfoc;

import com.drarivik.common.kinfoc.InfocInitializer;

import java.util.HashMap;
import java.util.Map;

public final class TrimStatsReport {

    private static final TrimStatsReport instance = new TrimStatsReport();
    private boolean firstTime = false;
    private byte beginTrimType = 0;
    private byte trimResult = 0;
    private long trimTime = 0;
    private int galleryCount = 0;
    private int galleryErrCount = 0;
    private long galleryBulk = 0;
    private long galleryErrBulk = 0;
    private long saveCount = 0;
    private long saveErrCount = 0;
    
    public static TrimStatsReport getInstance() {
        return instance;
    }

    public void reportTrimStats() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("first_time", (firstTime ? 0 : 1) + "");
        map.put("begin_trim_type", beginTrimType + "");
        map.put("trim_result", trimResult + "");
        map.put("trim_time", trimTime + "");
        map.put("gallery_count", galleryCount + "");
        map.put("gallery_err_count", galleryErrCount + "");
        map.put("gallery_bulk", galleryBulk + "");
        map.put("gallery_err_bulk", galleryErrBulk + "");
        map.put("save_count", saveCount + "");
        map.put("save_err_count", saveErrCount + "");
        InfocInitializer.report(map, "cmb_trim_end", false);
        
        firstTime = false;
        // Back to TYPE_NONE, so the next run reports 0 unless markTrimBegun is called again.
        beginTrimType = TYPE_NONE;
        trimResult = 0;
        trimTime = 0;
        galleryCount = 0;
        galleryErrCount = 0;
        galleryBulk = 0;
        galleryErrBulk = 0;
        saveCount = 0;
        saveErrCount = 0;
    }
    
    public void setFirstTime(boolean firstTime) {
        this.firstTime = firstTime;
    }
    
    public void markTrimBegun() {
        beginTrimType = TYPE_BEGIN;
    }
    
    public void setTrimResult(byte trimResult) {
        this.trimResult = trimResult;
    }
    
    public void setTrimTime(long trimTime) {
        this.trimTime = trimTime;
    }
    
    public void setGalleryCount(int galleryCount) {
            this.galleryCount = galleryCount;
    }

    public void setGalleryErrCount(int galleryErrCount) {
        // Zero or negative values are ignored and the stored value is kept. For example,
        // setGalleryErrCount(3) followed by setGalleryErrCount(0) still reports 3. An unset count
        // is sent as 0 because reporting resets it.
        if (galleryErrCount > 0) {
            this.galleryErrCount = galleryErrCount;
        }
    }
    
    public void setGalleryBulk(long galleryBulk) {
            this.galleryBulk = galleryBulk;
    }

    public void setGalleryErrBulk(long galleryErrBulk) {
        this.galleryErrBulk = galleryErrBulk;
    }
    
    public void setSaveCount(long saveCount) {
        this.saveCount = saveCount;
    }

    public void setSaveErrCount(long saveErrCount) {
        this.saveErrCount = saveErrCount;
    }
    
    /**
     * Values for beginTrimType: 0 means not begun and 1 means begun. As static final constants,
     * they are fixed at compile time even though they are declared last.
     */
    private static final byte TYPE_NONE = 0;
    private static final byte TYPE_BEGIN = 1;
    
}
