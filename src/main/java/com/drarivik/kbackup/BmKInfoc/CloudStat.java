/*
 * Sends a cmb_cloud event directly from the static reportCloud call and stores no state between
 * calls. The clickType constants supply 0, 1 and 2 for the click byte.
 */
package com.drarivik.kbackup.BmKInfoc;

import com.drarivik.common.kinfoc.InfocInitializer;

import java.util.HashMap;
import java.util.Map;

public final class CloudStat {
    public static CloudStat instance = new CloudStat();
    public static byte clickTypeZero = 0;
    public static byte clickTypeOne = 1;
    public static byte clickTypeTwo = 2;

    public static CloudStat getInstance() {
        return instance;
    }

    private CloudStat() {
    }

    public static void reportCloud(boolean z, byte b) {
        Map hashMap = new HashMap();
        // The flag is inverted: true is sent as 0 and false as 1.
        hashMap.put("is_video", new StringBuilder().append(z ? 0 : 1).toString());
        hashMap.put("click", new StringBuilder().append((int) b).toString());
        InfocInitializer.report(hashMap, "cmb_cloud", false);
    }
}
