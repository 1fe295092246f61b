/*
 * Gathers details of a failed picture network request (message, URL, return code and picture
 * count) and sends them with the network type read at report time. Callers set the fields on the
 * shared instance first. report trims the message, sends the event and resets every field to its
 * starting value.
 */
package com.drarivik.kbackup.BmKInfoc;

import android.content.Context;
import android.text.TextUtils;

import com.drarivik.common.kinfoc.InfocInitializer;
import com.drarivik.kbackup.AppContextHolder;

import java.util.HashMap;
import java.util.Map;

public final class PictureNetErrorReport {
    public static PictureNetErrorReport instance = new PictureNetErrorReport();
    private Context context = null;
    private DeviceInfo netManager = DeviceInfo.getInstance();
    byte netType = 0;
    private String message = "";
    private String url = "";
    private long retCode = 0L;
    private int pictureCount = 0;

    /**
     * The context is read from AppContextHolder once, when the shared instance is created.
     */
    private PictureNetErrorReport() {
        this.context = AppContextHolder.context;
    }

    public static PictureNetErrorReport getInstance() {
        return instance;
    }

    public final void setRetCode(long rc) {
        this.retCode = rc;
    }

    public final void setPictureCount(int pc) {
        this.pictureCount = pc;
    }

    public final void setMessage(String m) {
        this.message = m;
    }

    public final void setUrl(String u) {
        this.url = u;
    }

    public final void report() {
        // Read on each report rather than stored earlier, so the type reflects the network at send
        // time.
        this.netType = DeviceInfo.getInstance().getNetworkType2();
        Map<String, String> masks = new HashMap<String, String>();

        // A null or empty message becomes an empty string. A message longer than 80 characters is
        // cut to its first 80, so a 120-character message sends characters 0 to 79.
        if (TextUtils.isEmpty(this.message)) {
            this.message = "";
        } else if (this.message.length() > 80) {
            this.message = this.message.substring(0, 80);
        }

        masks.put("net_type", "" + this.netType);
        masks.put("message", "" + this.message);
        masks.put("url", "" + this.url);
        // The sign is flipped before sending: a retCode of -3 is sent as "3", and 404 is sent as
        // "-404".
        masks.put("ret_code", "" + -1 * this.retCode);
        masks.put("picture_count", "" + this.pictureCount);
        InfocInitializer.report(masks, "cmb_picture_net_error_info", false);

        this.netType = 0;
        this.message = "";
        this.url = "";
        this.retCode = 0L;
        this.pictureCount = 0;
    }
}
