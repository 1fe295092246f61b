/*
 * Reports a "cmb_more" click event that pairs the clicked button code with an access type. The
 * access type starts at 1. setAccessType changes it only for the next report, because
 * reportButtonClick sets it back to 1 after sending.
 */
package com.drarivik.kbackup.BmKInfoc;

import com.drarivik.common.kinfoc.InfocInitializer;

import java.util.HashMap;
import java.util.Map;

public final class MoreClickReport {
    private byte accessType = 1;

    private static final MoreClickReport instance = new MoreClickReport();

    public static MoreClickReport getInstance() {
        return instance;
    }

    public final void setAccessType(byte vaAccessType) {
        accessType = vaAccessType;
    }

    public final void reportButtonClick(byte vaButtonClick) {
        Map<String, String> BmKInfocData = new HashMap<String, String>();

        BmKInfocData.put("access", accessType + "");
        BmKInfocData.put("button_click", vaButtonClick + "");

        InfocInitializer.report(BmKInfocData, "cmb_more", false);
        // Resetting after the send means an access type set once does not leak into later clicks.
        accessType = 1;
    }
}
