/*
 * Turns notification origin data from an Intent or a Bundle into one click_notification code and
 * sends it as the "cmb_notification_click" event. Both methods are static and share one code
 * space: 1 to 7 come from Bundle types, 8 and 9 from Intent sources, 0 for anything else.
 */
package com.drarivik.kbackup.BmKInfoc;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.drarivik.common.kinfoc.InfocInitializer;

import java.util.HashMap;
import java.util.Map;

public final class NotificationClickInfoc {

    private static final NotificationClickInfoc instance = new NotificationClickInfoc();

    /**
     * Get instance.
     */
    public final static NotificationClickInfoc getInstance() {
        return instance;
    }

    /**
     * Constructor.
     */
    public NotificationClickInfoc() {
    }

    public static void reportIntentClick(Intent intentData) {

        // An absent or non-positive from_notification extra means the launch did not come from a
        // notification, so nothing is sent.
        if (intentData == null || intentData.getIntExtra("from_notification", 0) <= 0) {
            return;
        }

        Map<String, String> map = new HashMap<String, String>();
        StringBuilder value = new StringBuilder();
        
        int valueid = intentData.getIntExtra("from_notification", 0);

        // Source 1 with operation 0 yields 9, source 2 with operation 0 yields 8; any other
        // operation (-1 when the extra is missing) or other source yields 0.
        if (valueid == 1){
            valueid = intentData.getIntExtra("operation", -1) == 0 ? 9 : 0;
        } else if (valueid == 2){
            valueid = intentData.getIntExtra("operation", -1) == 0 ? 8 : 0;
        } else {
            valueid = 0;
        }

        value.append(valueid);
        map.put("click_notification", value.toString());

        InfocInitializer.report(map, "cmb_notification_click", false);
    }
    
    public static void reportBundleClick(Bundle intentData) {

        // Null bundles and empty or missing type strings send nothing.
        if (intentData == null || TextUtils.isEmpty(intentData.getString("type"))) {
            return;
        }

        Map<String, String> map = new HashMap<String, String>();
        StringBuilder value = new StringBuilder();

        String type = intentData.getString("type");
        int valueid = 0;

        // An unrecognised type keeps 0 and is still sent.
        if ("backup_remain".equals(type)) {
            valueid = 1;
        } else if ("autobackup".equals(type)) {
            // Bundle.getInt returns 0 when errcode is absent, so a missing code counts as success;
            // e.g. autobackup with errcode 5 gives 3.
            valueid = intentData.getInt("errcode") == 0 ? 2 : 3;
        } else if ("backup".equals(type)) {
            valueid = intentData.getInt("errcode") == 0 ? 4 : 5;
        } else if ("restore".equals(type)) {
            valueid = intentData.getInt("errcode") == 0 ? 6 : 7;
        }


        value.append(valueid);
        map.put("click_notification", value.toString());

        InfocInitializer.report(map, "cmb_notification_click", false);
    }
}
