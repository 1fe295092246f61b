/*
 * Sends one setting-click byte as the cmb_clickmore event, together with a fixed uxplan value of
 * "0". It then clears the byte so the shared instance starts from 0 for the next report.
 */
package com.drarivik.kbackup.BmKInfoc;

import com.drarivik.common.kinfoc.InfocInitializer;

import java.util.HashMap;
import java.util.Map;

public final class ClickMoreStat {
    private static final ClickMoreStat instance = new ClickMoreStat();
    private byte clickSetting = 0;

    public static ClickMoreStat getInstance() {
        return instance;
    }

    public final void setClickSetting(byte b) {
        this.clickSetting = b;
    }

    public final void report() {
        Map hashMap = new HashMap();
        hashMap.put("click_setting", new StringBuilder().append((int) this.clickSetting).toString());
        hashMap.put("uxplan", "0");
        InfocInitializer.report(hashMap, "cmb_clickmore", false);
        this.clickSetting = (byte) 0;
    }
}
