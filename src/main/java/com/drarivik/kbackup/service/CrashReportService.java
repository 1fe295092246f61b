/*
 * Sends crash reports as plain HTTP requests on the IntentService worker thread. startReport puts
 * the report action and the URL into an intent and starts the service from the KBackupApplication
 * instance. onHandleIntent opens a connection to that URL with 30-second timeouts, reads only the
 * response code and disconnects in finally. Empty URLs and other actions are ignored, and errors
 * are printed rather than rethrown.
 */
package com.drarivik.kbackup.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.drarivik.kbackup.KBackupApplication;

import java.net.HttpURLConnection;
import java.net.URL;

public class CrashReportService extends IntentService {
    public CrashReportService() {
        super("CrashReportService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (CRASH_REPORT_ACTION.equals(intent.getAction())) {
            String url = intent.getStringExtra(EXTRA_URL);
            if (!TextUtils.isEmpty(url)) {
                HttpURLConnection conn = null;
                try {
                    // the report is sent by requesting the URL; the response is ignored
                    conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setConnectTimeout(HTTP_TIMEOUT);
                    conn.setReadTimeout(HTTP_TIMEOUT);
                    if (conn != null && conn != null) {
                        conn.getResponseCode();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
            }
        }
    }

    public static String getProductId() {
        return "2228225";
    }

    public static void startReport(String url) {
        Context context = KBackupApplication.getInstance();
        Intent intent = new Intent();
        intent.setClass(context, CrashReportService.class);
        intent.setAction(CRASH_REPORT_ACTION);
        intent.putExtra(EXTRA_URL, url);
        context.startService(intent);
    }

    private static final String EXTRA_URL = "extra_url";

    public static final String CRASH_REPORT_ACTION = "com.drarivik.kbackup.crash.report";
    /**
     * In milliseconds and used for both the connect and read timeouts, so a stalled server can
     * hold the worker thread for up to 30 s in each phase.
     */
    private static final int HTTP_TIMEOUT = 30000;
}
