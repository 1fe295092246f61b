/*
 * Sends push statistics to the push server as form-encoded POSTs. The three-argument report builds
 * the regid, pushid and action fields and posts them to STATS_URL from a new thread, logging any
 * failure. The URL-and-map report performs the blocking request itself and throws to its caller.
 */
package com.drarivik.gcm;

import com.drarivik.common.utils.Log.KLog;
import com.drarivik.common.utils.Log.KLog.KLogFeature;
import com.drarivik.kbackup.config.ServerHost;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * 向推送服务器上报注册ID和推送消息的状态（1 收到，2 点击，3 删除）
 */
final class GcmStats {

    /**
     * Built once when the class loads.
     */
    private static final String STATS_URL = ServerHost.withHost("http://push.example/rpc/gcm/stats");

    /**
     * 以表单 POST 上报，服务器没有返回 200 时抛出 IOException
     */
    static void report(String url, Map<String, String> params) throws IOException {
        StringBuilder body = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            // Pairs are joined with '&', e.g. {action=1} gives "action=1"; a null value gives
            // "key=" with nothing after it.
            if (body.length() > 0) {
                body.append('&');
            }
            body.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=');
            if (entry.getValue() != null) {
                body.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
            }
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setConnectTimeout(30 * 1000);
            conn.setReadTimeout(30 * 1000);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            // The body is written and closed before getResponseCode, which completes the request
            // and reads the status.
            OutputStream out = conn.getOutputStream();
            try {
                out.write(body.toString().getBytes("UTF-8"));
            } finally {
                out.close();
            }
            int code = conn.getResponseCode();
            // Any status other than 200, including other 2xx codes, is treated as a failure.
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("push stats http code " + code);
            }
        } finally {
            // disconnect runs even when writing or the status check throws.
            conn.disconnect();
        }
    }

    /**
     * 在后台线程上报一条推送消息的状态
     */
    static void report(final String regId, final String pushId, final String action) {
        final Map<String, String> params = new HashMap<String, String>();
        params.put("regid", regId);
        params.put("pushid", pushId);
        params.put("action", action);
        // Each call starts its own thread, so the caller never waits on the network.
        new Thread() {
            @Override
            public void run() {
                try {
                    report(STATS_URL, params);
                } catch (IOException e) {
                    KLog.info(KLogFeature.toulan, "gcm stats report fail: " + e.getMessage());
                }
            }
        }.start();
    }
}
