/*
 * Holds contacts, SMS and call log restore durations plus a total, and sends them as one event.
 * report sends only when at least one of the three per-type durations is non-zero. It clears all
 * times, including the start times, only after a send.
 */
package com.drarivik.kbackup.BmKInfoc;

import android.content.Context;

import com.drarivik.common.kinfoc.InfocInitializer;
import com.drarivik.kbackup.KBackupApplication;

import java.util.HashMap;
import java.util.Map;

public final class RestoreTimeReport {
    public static RestoreTimeReport instance = new RestoreTimeReport();
    private Context context = null;

    private DeviceInfo manager = DeviceInfo.getInstance();

    /**
     * These fields are package-private, so code in the same package can read and write them
     * directly.
     */
    long contactsTime = 0L;
    long contactsStartTime = 0L;
    long smsTime = 0L;
    long smsStartTime = 0L;
    long callLogTime = 0L;
    long callLogStartTime = 0L;
    long totalTime = 0L;

    private RestoreTimeReport() {
        this.context = KBackupApplication.mContext;
    }

    public static RestoreTimeReport getInstance() {
        return instance;
    }

    /**
     * set contacts restore time
     */
    public final void setContactsTime(long value) {
        this.contactsTime = value;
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

    public final void setTotalTime(long value) {
        this.totalTime = value;
    }

    public final void report() {
        // The total alone does not trigger a send. With only totalTime set, nothing is sent and
        // the total is kept for the next call.
        if (this.contactsTime != 0 || this.smsTime != 0 || this.callLogTime != 0) {
            Map<String, String> masks = new HashMap<String, String>();

            masks.put("restore_contacts_time", "" + this.contactsTime);
            masks.put("restore_sms_time", "" + this.smsTime);
            masks.put("restore_calllog_time", "" + this.callLogTime);
            masks.put("total_time", "" + this.totalTime);
            InfocInitializer.report(masks, "cmb_restore", false);

            // Start times are reset here too, although no method in this class sets them.
            this.contactsTime = 0L;
            this.contactsStartTime = 0L;
            this.smsTime = 0L;
            this.smsStartTime = 0L;
            this.callLogTime = 0L;
            this.callLogStartTime = 0L;
            this.totalTime = 0L;
        }

    }
}
