/*
 * Sends a "cmb_trim_fail" event describing a failed trim: return code, message, album path, device
 * brand and model, and whether extra storage was present. Reports are synchronized on the shared
 * object.
 */
package com.drarivik.kbackup.BmKInfoc;

import com.drarivik.common.kinfoc.InfocInitializer;
import com.drarivik.kbackup.utils.StorageUtils;

import java.util.HashMap;
import java.util.Map;

public final class TrimFailReport {

    private static TrimFailReport instance = new TrimFailReport();

    private boolean hasExtraStorage = false;

    private TrimFailReport() {

        // Checked once, when the shared object is built, so storage added or removed later is not
        // seen. Only exactly two volumes count as extra storage; one or three volumes give 0.
        int sdcardVolume = StorageUtils.getSdCardVolumes().size();
        if (sdcardVolume == 2) {
            hasExtraStorage = true;
        }

    }

    public static TrimFailReport getInstance() {
        return instance;
    }

    public synchronized void reportTrimFail(int code, String errorMsg, String path) {

        Map<String, String> map = new HashMap<String, String>();
        map.put("retcode", code + "");
        // A null message or path is sent as the text "null" via concatenation.
        map.put("message", errorMsg + "");
        map.put("model", DeviceInfo.getInstance().getBrand() + " " + DeviceInfo.getInstance().getModel());
        map.put("hasexstroge", hasExtraStorage ? 1 + "" : 0 + "");
        map.put("albumpath", path + "");
        InfocInitializer.report(map, "cmb_trim_fail", false);
    }
}
