/*
 * Receives the Play Store install-referrer broadcast. It URL-decodes the referrer extra, splits it
 * into key=value pairs, and saves every pair plus a timestamp in the "kinfoc_referral"
 * preferences. The five utm_* keys are also copied into BackupSettings. Any exception during
 * parsing or saving stores an "error" marker in the same preferences instead.
 */
package com.drarivik.kbackup.BmKInfoc;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.drarivik.common.utils.Log.KLog;
import com.drarivik.common.utils.Log.KLog.KLogFeature;
import com.drarivik.common.utils.SharedPrefs;
import com.drarivik.kbackup.config.BackupSettings;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

public class ReferrerReceiver extends BroadcastReceiver {

    /**
     * Keys that are also copied into BackupSettings; matching against them is exact and
     * case-sensitive.
     */
    public static final String[] UTM_PARAMS = new String[] {
        "utm_campaign",
        "utm_source",
        "utm_medium",
        "utm_term",
        "utm_content"
    };

    final Map<String, String> referrerParams = new HashMap<String, String>();

    @Override
    public void onReceive(final Context context, final Intent intent) {
        try {
            KLog.info(KLogFeature.alone, "enter onReceive");
            if (intent != null) {
                if (intent.getAction().equals("com.android.vending.INSTALL_REFERRER")) {
                    final String referrer = intent.getStringExtra("referrer");
                    KLog.info(KLogFeature.alone, referrer);
                    if (referrer != null) {
                        // The whole string is decoded before splitting, so an encoded referrer
                        // such as "utm_source%3Da%26utm_medium%3Db" yields two pairs.
                        final String referrer2 = URLDecoder.decode(referrer, "UTF-8");
                        // Cleared first so pairs from an earlier referrer on this instance do not
                        // carry over.
                        referrerParams.clear();
                        final String[] split = referrer2.split("&");
                        for (String string : split) {
                            // A pair without '=' makes split2[1] throw, which sends control to the
                            // catch block. For "k=a=b" only "a" is kept as the value.
                            final String[] split2 = string.split("=");
                            final String k = split2[0];
                            final String v = split2[1];
                            referrerParams.put(k, v);
                        }
                        saveReferral(context, referrerParams);

                    }
                }
            }
        } catch (Exception e) {
            // The editor passed to commitEditor holds only the error marker.
            SharedPreferences.Editor prefs = context.getSharedPreferences("kinfoc_referral", Context.MODE_PRIVATE)
                    .edit().putString("error", "error");
            SharedPrefs.commitEditor(prefs);
        }
    }

    private void saveReferral(final Context context, final Map<String, String> referrerParams) {
        if (context == null || referrerParams == null) {
            return;
        }
        SharedPreferences.Editor prefs = context.getSharedPreferences("kinfoc_referral", Context.MODE_PRIVATE).edit();
        BackupSettings setting = BackupSettings.getInstance(context);

        for (String k : referrerParams.keySet()) {
            String v = referrerParams.get(k);
            if (v != null) {
                prefs.putString(k, v);

                if (isUtmParam(k)) {
                    setting.putString(k, v);
                }
            }
        }

        // The same timestamp goes to both BackupSettings and the preferences.
        final long date = System.currentTimeMillis();
        setting.setDate(date);
        prefs.putLong("date", date);
        SharedPrefs.commitEditor(prefs);
    }

    private static boolean isUtmParam(final String key) {
        for (String param : UTM_PARAMS) {
            if (param.equals(key)) {
                return true;
            }
        }
        return false;
    }

}
