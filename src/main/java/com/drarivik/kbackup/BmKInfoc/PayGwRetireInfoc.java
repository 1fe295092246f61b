/*
 * Sends a "cmb_pay_gwretire" event carrying only the given action number.
 */
package com.drarivik.kbackup.BmKInfoc;

import java.util.HashMap;
import java.util.Map;

import com.drarivik.common.kinfoc.InfocInitializer;

/**
 * 统计 gwretire 动作
 * 
 */
public final class PayGwRetireInfoc {

    /**
     * Constructor.
     */
    public PayGwRetireInfoc() {

    }

    /**
     * 上报动作
     */
    public static void reportGwRetire(int action) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("action", "" + action);
        InfocInitializer.report(map, "cmb_pay_gwretire", false);
    }
}
