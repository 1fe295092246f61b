/*
 * Records each call in a preference file named "server_killed". It sends a "cmb_server_killed"
 * event that pairs the time of the previous call with the current one, both in epoch seconds. The
 * first call on a device sends 0 as the last time.
 */
package com.drarivik.kbackup.BmKInfoc;

import com.drarivik.common.kinfoc.InfocInitializer;
import com.drarivik.common.utils.SharedPrefs;
import com.drarivik.kbackup.KBackupApplication;

import java.util.HashMap;
import java.util.Map;

public final class ServerKilledReport {
    private static final ServerKilledReport instance = new ServerKilledReport();
    private SharedPrefs prefs = null;

    public ServerKilledReport() {
        prefs = new SharedPrefs("server_killed", KBackupApplication.mContext);
    }

    public static ServerKilledReport getInstance() {
        return instance;
    }

    public void reportServerKilled() {
        if(prefs != null){
            Map<String, String> map = new HashMap<String, String>();

            // Read before the overwrite below so the event carries the prior value; swapping these
            // steps would report the same time twice.
            long lastTime = prefs.getLong("last_time",0);
            long thisTime = System.currentTimeMillis();

            // Stored in seconds, matching this_time, so the next report's last_time compares
            // directly.
            prefs.putLong("last_time", (thisTime/1000));

            map.put("last_time", String.valueOf(lastTime));
            map.put("this_time", String.valueOf(thisTime/1000));
            InfocInitializer.report(map, "cmb_server_killed", false);
        }
    }
}
