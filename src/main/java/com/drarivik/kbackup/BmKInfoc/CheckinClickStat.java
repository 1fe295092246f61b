/*
 * Keeps two click counts in one shared instance and sends them as the cmb_checkin_click event
 * through InfocInitializer.report. Callers set the counts first and then call report, which zeroes
 * both so the next event starts from 0.
 */
package com.drarivik.kbackup.BmKInfoc;

import com.drarivik.common.kinfoc.InfocInitializer;

import java.util.HashMap;
import java.util.Map;

public final class CheckinClickStat {
    private byte checkedClick = 0;
    public static final CheckinClickStat instance = new CheckinClickStat();
    public static int stateChecked = 1;
    public static int stateUnchecked = 1;
    private byte uncheckedClick = 0;

    public static CheckinClickStat getInstance() {
        return instance;
    }

    /**
     * The int is narrowed to a byte, so values above 127 wrap around; for example, 200 is stored
     * and sent as -56.
     */
    public final void setCheckedClick(int i) {
        this.checkedClick = (byte) i;
    }

    public final void setUncheckedClick(int i) {
        this.uncheckedClick = (byte) i;
    }

    public final void report() {
        Map hashMap = new HashMap();
        hashMap.put("notification_checked_click", new StringBuilder().append(this.checkedClick).toString());
        hashMap.put("notification_unchecked_click", new StringBuilder().append(this.uncheckedClick).toString());
        InfocInitializer.report(hashMap, "cmb_checkin_click", false);
        this.checkedClick = (byte) 0;
        this.uncheckedClick = (byte) 0;
    }
}
