/*
 * Sends a stateless "cmb_facebook_error" event with the current network type and an error name and
 * message.
 */
package com.drarivik.kbackup.BmKInfoc;

import com.drarivik.common.kinfoc.InfocInitializer;
import com.drarivik.common.utils.NetworkUtils;
import com.drarivik.kbackup.KBackupApplication;

import java.util.HashMap;
import java.util.Map;

public final class FacebookErrorReport {

    public static final void reportFacebookError(
     String name,
     String message) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("net",
                NetworkUtils.getNetworkType(KBackupApplication.mContext) + "");
        // A null name or message is sent as an empty string, so none of the three map values is
        // null.
        map.put("name",  name == null ? "" : name); // string
        map.put("message",  message == null ? "" : message); // string
        InfocInitializer.report(map, "cmb_facebook_error", false);
    }
}
