/*
 * Collects the overall result, total duration and per-type durations of a finished restore, plus
 * an accumulated bulk figure and the restore key. report sends them as one event with the current
 * network type. Setters fill the shared instance during the restore; report sends every field and
 * then resets all of them, so each event covers one restore.
 */
package com.drarivik.kbackup.BmKInfoc;

import android.content.Context;

import com.drarivik.common.kinfoc.InfocInitializer;
import com.drarivik.common.utils.NetworkUtils;
import com.drarivik.kbackup.KBackupApplication;

import java.util.HashMap;
import java.util.Map;

public final class RestoreEndReport {
    public static RestoreEndReport instance = new RestoreEndReport();
    private Context context = null;
    private DeviceInfo manager = DeviceInfo.getInstance();

    /**
     * Only markFirstTime sets this flag, and only report clears it.
     */
    private boolean firstTime = false;
    private byte restoreResult = 0;
    /**
     * All durations are stored and sent as given, with no unit conversion.
     */
    private long restoreTime = 0L;
    private long contactTime = 0L;
    private long smsTime = 0L;
    private long callLogTime = 0L;
    private long calendarTime = 0L;
    private long alarmTime = 0L;
    private long bookmarkTime = 0L;
    private long pictureTime = 0L;
    private long dictionaryTime = 0L;
    private long audioTime = 0L;
    private long allBulk = 0L;
    private String restoreKey = "";

    /**
     * The context is taken from KBackupApplication.mContext and is used for the network type in
     * report.
     */
    private RestoreEndReport() {
        this.context = KBackupApplication.mContext;
    }

    public static RestoreEndReport getInstance() {
        return instance;
    }

    /**
     * mark first time restore
     */
    public final void markFirstTime() {
        this.firstTime = true;
    }

    /**
     * set restore result
     */
    public final void setRestoreResult(byte value) {
        this.restoreResult = value;
    }

    /**
     * set restore time
     */
    public final void setRestoreTime(long value) {
        this.restoreTime = value;
    }

    /**
     * set contact restore time
     */
    public final void setContactTime(long value) {
        this.contactTime = value;
    }

    /**
     * set sms restore time
     */
    public final void setSmsTime(long value) {
        this.smsTime = value;
    }

    /**
     * set call log restore time
     */
    public final void setCallLogTime(long value) {
        this.callLogTime = value;
    }

    /**
     * set calendar restore time
     */
    public final void setCalendarTime(long value) {
        this.calendarTime = value;
    }

    /**
     * set alarm restore time
     */
    public final void setAlarmTime(long value) {
        this.alarmTime = value;
    }

    /**
     * set bookmark restore time
     */
    public final void setBookmarkTime(long value) {
        this.bookmarkTime = value;
    }

    /**
     * set picture restore time
     */
    public final void setPictureTime(long value) {
        this.pictureTime = value;
    }

    /**
     * set picture restore time
     */
    public final void setPictureTimeAlt(long value) {
        // Writes the same field as setPictureTime, so whichever of the two runs last decides the
        // value sent.
        this.pictureTime = value;
    }
    
    /**
     * set dictionary restore time
     */
    public final void setDictionaryTime(long value) {
        this.dictionaryTime = value;
    }

    /**
     * set audio restore time
     */
    public final void setAudioTime(long value) {
        this.audioTime = value;
    }

    /**
     * Adds to the running total instead of replacing it; for example, 100 then 250 gives 350 until
     * report resets it.
     */
    public final void addAllBulk(long value) {
        this.allBulk += value;
    }
    
    public final void setRestoreKey(String key) {
        restoreKey  = key;
    }

    public final void report() {
        Map<String, String> masks = new HashMap<String, String>();
        // Sent as 1 when marked and 0 otherwise, the reverse of the encoding used in the register
        // reports.
        masks.put("first_time", "" + (this.firstTime ? 1 : 0));
        masks.put("restore_result", "" + this.restoreResult);
        // The network type is read when the event is sent, not when the restore ran.
        masks.put("restore_net", "" + NetworkUtils.getNetworkType(this.context));
        masks.put("restore_time", "" + this.restoreTime);
        masks.put("contact_restore_time", "" + this.contactTime);
        masks.put("sms_restore_time", "" + this.smsTime);
        masks.put("call_log_restore_time", ""
                + this.callLogTime);
        masks.put("calendar_restore_time", "" + this.calendarTime);
        masks.put("alarm_restore_time", "" + this.alarmTime);
        masks.put("bookmark_restore_time", ""
                + this.bookmarkTime);
        masks.put("picture_restore_time", "" + this.pictureTime);
        masks.put("dictionary_restore_time", "" + this.dictionaryTime);
        masks.put("audio_restore_time", "" + this.audioTime);
        masks.put("all_bulk", "" + this.allBulk);
        masks.put("restore_key", this.restoreKey);
        InfocInitializer.report(masks, "cmb_restore_end", false);

        // Every field goes back to its starting value, so a following restore does not inherit
        // durations, the bulk total or the key.
        this.firstTime = false;
        this.restoreResult = 0;
        this.restoreTime = 0L;
        this.contactTime = 0L;
        this.smsTime = 0L;
        this.callLogTime = 0L;
        this.calendarTime = 0L;
        this.alarmTime = 0L;
        this.bookmarkTime = 0L;
        this.pictureTime = 0L;
        this.dictionaryTime = 0L;
        this.audioTime = 0L;
        this.allBulk = 0L;
        this.restoreKey = "";
    }
}
