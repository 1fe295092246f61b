/*
 * Sends a "cmb_trim_fail_4_4" event with a result code and a message through one shared object;
 * synchronization makes the reports go out one at a time.
 */
package com.drarivik.kbackup.BmKInfoc;

import com.drarivik.common.kinfoc.InfocInitializer;

import java.util.HashMap;
import java.util.Map;

public final class TrimFail44Report {

    private static TrimFail44Report instance = new TrimFail44Report();

    public static TrimFail44Report getInstance() {
        return instance;
    }

    public synchronized void reportTrimFail44(int result, String msg) {

        Map<String, String> map = new HashMap<String, String>();
        map.put("result", result + "");// int
        // String concatenation turns a null message into the text "null" rather than throwing.
        map.put("message", msg + "");// string
        InfocInitializer.report(map, "cmb_trim_fail_4_4", false);
    }
}
