/*
 * Holds one speed value in a shared instance, sends it as the cmb_code_speed event, then sets it
 * back to 0. Unlike the sibling stats, it passes true as the last argument to
 * InfocInitializer.report.
 */
package com.drarivik.kbackup.BmKInfoc;

import com.drarivik.common.kinfoc.InfocInitializer;

import java.util.HashMap;
import java.util.Map;

public final class CodeSpeedStat {
    public static final CodeSpeedStat instance = new CodeSpeedStat();
    private long speed = 0;

    public static CodeSpeedStat getInstance() {
        return instance;
    }

    public final void setSpeed(long j) {
        this.speed = j;
    }

    public final void report() {
        Map hashMap = new HashMap();
        hashMap.put("speed", new StringBuilder().append(this.speed).toString());
        InfocInitializer.report(hashMap, "cmb_code_speed", true);
        this.speed = 0;
    }
}
