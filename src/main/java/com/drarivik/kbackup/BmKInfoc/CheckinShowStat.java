/*
 * Keeps two show counts in one shared instance and sends them as the cmb_checkin_show event
 * through InfocInitializer.report. Callers set the counts first and then call report, which zeroes
 * both so the next event starts from 0.
 */
package com.drarivik.kbackup.BmKInfoc;

import com.drarivik.common.kinfoc.InfocInitializer;

import java.util.HashMap;
import java.util.Map;

public final class CheckinShowStat {
    private byte checkedShow = 0;
    public static final CheckinShowStat instance = new CheckinShowStat();
    public static int stateChecked = 1;
    public static int stateUnchecked = 2;
    private byte uncheckedShow = 0;

    public static CheckinShowStat getInstance() {
        return instance;
    }

    /**
     * The int is narrowed to a byte, so values above 127 wrap around; for example, 130 is stored
     * and sent as -126.
     */
    public final void setCheckedShow(int i) {
        this.checkedShow = (byte) i;
    }

    public final void setUncheckedShow(int i) {
        this.uncheckedShow = (byte) i;
    }

    public final void report() {
        Map hashMap = new HashMap();
        hashMap.put("notification_checked_show", new StringBuilder().append(this.checkedShow).toString());
        hashMap.put("notification_unchecked_show", new StringBuilder().append(this.uncheckedShow).toString());
        InfocInitializer.report(hashMap, "cmb_checkin_show", false);
        this.checkedShow = (byte) 0;
        this.uncheckedShow = (byte) 0;
    }
}
