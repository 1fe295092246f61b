/*
 * Sends a "cmb_photo_activity" event carrying one user-behavior code. Unlike most reports here, it
 * passes true as the third argument to InfocInitializer.report.
 */
package com.drarivik.kbackup.BmKInfoc;

import com.drarivik.common.kinfoc.InfocInitializer;

import java.util.HashMap;
import java.util.Map;

public final class PhotoActivityReport {

    public static final void reportPhotoActivity(final int type) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("user_behavior", type + "");
        InfocInitializer.report(map, "cmb_photo_activity", true);
    }
}
