/*
 * Collects which kinds of data a checkup touched as 0/1 flags, plus a source byte and a result
 * code, in one shared instance, and sends them as the cmb_checkup_keys event. Each mark method
 * only raises its flag to 1. The flags and the source are cleared only inside report, so marks
 * made by several callers add up until the next report.
 */
package com.drarivik.kbackup.BmKInfoc;

import com.drarivik.common.kinfoc.InfocInitializer;

import java.util.HashMap;
import java.util.Map;

public final class CheckupKeysStat {
    private static final CheckupKeysStat instance = new CheckupKeysStat();
    private byte source = 0;
    private byte checkupContacts = 0;
    private byte checkupSms = 0;
    private byte checkupCallLog = 0;
    private byte checkupDict = 0;
    private byte checkupBookmark = 0;
    private byte checkupPhoto = 0;
    private byte checkupAudio = 0;
    private byte checkupMms = 0;
    private byte checkupGroup = 0;
    private byte checkupCalendar = 0;
    private byte checkupAlarm = 0;
    /**
     * Unlike the flags, the result is a full int and is sent as given, with no narrowing.
     */
    private int checkupResult = 0;

    public static CheckupKeysStat getInstance() {
        return instance;
    }

    public final void setCheckupResult(int i) {
        this.checkupResult = i;
    }

    public final void markAlarm() {
        this.checkupAlarm = (byte) 1;
    }

    /**
     * Sent under the key souce as the byte's signed decimal value, so a byte of -1 appears as
     * "-1".
     */
    public final void setSource(byte b) {
        this.source = b;
    }

    public final void markContacts() {
        this.checkupContacts = (byte) 1;
    }

    public final void markSms() {
        this.checkupSms = (byte) 1;
    }

    public final void markCallLog() {
        this.checkupCallLog = (byte) 1;
    }

    public final void markDict() {
        this.checkupDict = (byte) 1;
    }

    public final void markBookmark() {
        this.checkupBookmark = (byte) 1;
    }

    public final void markPhoto() {
        this.checkupPhoto = (byte) 1;
    }

    public final void markAudio() {
        this.checkupAudio = (byte) 1;
    }

    public final void markMms() {
        this.checkupMms = (byte) 1;
    }

    public final void markGroup() {
        this.checkupGroup = (byte) 1;
    }

    public final void markCalendar() {
        this.checkupCalendar = (byte) 1;
    }

    /**
     * Every value goes out as a decimal string, so a marked flag reads "1" and an unmarked one
     * "0". For example, after setSource((byte) 2) and markSms(), the event carries souce=2 and
     * checkup_sms=1, and each other flag is 0.
     */
    public final void report() {
        Map hashMap = new HashMap();
        hashMap.put("souce", new StringBuilder().append((int) this.source).toString());
        hashMap.put("checkup_contacts", new StringBuilder().append((int) this.checkupContacts).toString());
        hashMap.put("checkup_sms", new StringBuilder().append((int) this.checkupSms).toString());
        hashMap.put("checkup_calllog", new StringBuilder().append((int) this.checkupCallLog).toString());
        hashMap.put("checkup_dict", new StringBuilder().append((int) this.checkupDict).toString());
        hashMap.put("checkup_bookmark", new StringBuilder().append((int) this.checkupBookmark).toString());
        hashMap.put("checkup_photo", new StringBuilder().append((int) this.checkupPhoto).toString());
        hashMap.put("checkup_audio", new StringBuilder().append((int) this.checkupAudio).toString());
        hashMap.put("checkup_mms", new StringBuilder().append((int) this.checkupMms).toString());
        hashMap.put("checkup_group", new StringBuilder().append((int) this.checkupGroup).toString());
        hashMap.put("checkup_calendar_event", new StringBuilder().append((int) this.checkupCalendar).toString());
        hashMap.put("checkup_alarm", new StringBuilder().append((int) this.checkupAlarm).toString());
        hashMap.put("checkup_result", new StringBuilder().append(this.checkupResult).toString());
        InfocInitializer.report(hashMap, "cmb_checkup_keys", false);
        // Clearing runs only after the map has been handed to report, so each event holds exactly
        // what was gathered since the previous report.
        this.source = (byte) 0;
        this.checkupContacts = (byte) 0;
        this.checkupSms = (byte) 0;
        this.checkupCallLog = (byte) 0;
        this.checkupDict = (byte) 0;
        this.checkupBookmark = (byte) 0;
        this.checkupPhoto = (byte) 0;
        this.checkupAudio = (byte) 0;
        this.checkupAudio = (byte) 0;
        this.checkupMms = (byte) 0;
        this.checkupGroup = (byte) 0;
        this.checkupCalendar = (byte) 0;
        this.checkupAlarm = (byte) 0;
    }
}
