/*
 * Keeps the per-type restore states, the restore key, the overall result and a task status for one
 * restore, and sends them as an event with the device model and brand. PictureRestoreFailReport
 * and RestoreCategoryReport also read the restore key held here. They must therefore send before
 * this report runs, because report resets the key to empty along with every other field.
 */
package com.drarivik.kbackup.BmKInfoc;

import com.drarivik.common.kinfoc.InfocInitializer;

import java.util.HashMap;
import java.util.Map;

public final class RestoreFailReport {
    private static final RestoreFailReport instance = new RestoreFailReport();
    private String model = "";
    private String brand = "";
    /**
     * Each type starts at state 2 and returns to 2 after report, so any type never set is sent as
     * 2.
     */
    private byte contactsState = 2;
    private byte smsState = 2;
    private byte callLogsState = 2;
    private byte calendarState = 2;
    private byte alarmsState = 2;
    private byte bookmarksState = 2;
    private byte pictureState = 2;
    private byte dictionaryState = 2;
    
    private String restoreKey = "";
    /**
     * Starts at 3 and returns to 3 after each report.
     */
    private byte restoreResult = 3;
    private int taskStatus = 0;

    public static RestoreFailReport getInstance() {
        return instance;
    }

    /**
     * set contacts state
     */
    public final void setContactsState(byte state) {
        this.contactsState = state;
    }

    /**
     * set sms state
     */
    public final void setSmsState(byte state) {
        this.smsState = state;
    }

    /**
     * set call logs state
     */
    public final void setCallLogsState(byte state) {
        this.callLogsState = state;
    }

    /**
     * set alarms state
     */
    public final void setAlarmsState(byte state) {
        this.alarmsState = state;
    }
    
    /**
     * set calendar state
     */
    public final void setCalendarState(byte state) {
        this.calendarState = state;
    }
    
    /**
     * set bookmarks state
     */
    public final void setBookmarksState(byte state) {
        this.bookmarksState = state;
    }
    
    /**
     * set picture state
     */
    public final void setPictureState(byte state) {
        this.pictureState = state;
    }
    
    /**
     * set dictionary state
     */
    public final void setDictionaryState(byte state) {
        this.dictionaryState = state;
    }
    
    public final void setRestoreKey(String key) {
        this.restoreKey = key;
    }
    
    /**
     * Returns the empty string after report until setRestoreKey is called again.
     */
    public final String getRestoreKey() {
    	return this.restoreKey;
    }
    
    public final void setRestoreResult(byte restoreResult) {
        this.restoreResult = restoreResult;
    }
    
    public final void setTaskStatus(int taskStatus) {
        this.taskStatus = taskStatus;
    }
    
    public final void report() {
        DeviceInfo.getInstance();
        // Model and brand are read fresh at send time and cleared afterwards, so the stored fields
        // hold values only during report.
        this.model = DeviceInfo.getModel();
        DeviceInfo.getInstance();
        this.brand = DeviceInfo.getBrand();
        Map<String, String> masks = new HashMap<String, String>();
        masks.put("model", this.model);
        masks.put("brand", this.brand);
        masks.put("contacts", "" + this.contactsState);
        masks.put("sms", "" + this.smsState);
        masks.put("call_logs", "" + this.callLogsState);
        masks.put("calendar", "" + this.calendarState);
        masks.put("alarms", "" + this.alarmsState);
        masks.put("bookmarks", "" + this.bookmarksState);
        masks.put("picture", "" + this.pictureState);
        masks.put("dictionary", "" + this.dictionaryState);
        
        masks.put("restore_key", this.restoreKey);
        masks.put("restore_result", "" + this.restoreResult);
        masks.put("task_status", "" + this.taskStatus);
        
        InfocInitializer.report(masks, "cmb_restore_fail", false);

        // All reset values match the field initializers, so the instance starts the next restore
        // as if new.
        this.model = "";
        this.brand = "";
        this.contactsState = 2;
        this.smsState = 2;
        this.callLogsState = 2;
        this.calendarState = 2;
        this.alarmsState = 2;
        this.bookmarksState = 2;
        this.pictureState = 2;
        this.dictionaryState = 2;
        this.restoreKey = "";
        this.restoreResult = 3;
        this.taskStatus = 0;
    }
}
