/*
 * Buffers an access type and behavior and sends them as the "cmb_trim_access" event. Set both,
 * then call report, which resets them to 0.
 */
package com.drarivik.kbackup.BmKInfoc;

import java.util.HashMap;
import java.util.Map;

import com.drarivik.common.kinfoc.InfocInitializer;

public final class TrimAccessInfoc {

    public static TrimAccessInfoc instance = new TrimAccessInfoc();
    byte accessType = 0;
    byte accessBehavior = 0;

    public static TrimAccessInfoc getInstance() {
        return instance;
    }

    /**
     * Constructor.
     */
    public TrimAccessInfoc() {
    }

    /**
     * 点击入口类型
     */
    public void setAccessType(int value) {
        // The int is narrowed to a byte, so 300 is stored and sent as 44, and 200 as -56.
        this.accessType = (byte) value;
    }

    /**
     * 点击行为
     */
    public void setAccessBehavior(int value) {
        this.accessBehavior = (byte) value;
    }

    public void report() {

        Map<String, String> map = new HashMap<String, String>();
        map.put("access_type", "" + accessType);
        map.put("access_behavior", "" + accessBehavior);

        InfocInitializer.report(map, "cmb_trim_access", false);

        accessType = 0;
        accessBehavior = 0;
    }
}
