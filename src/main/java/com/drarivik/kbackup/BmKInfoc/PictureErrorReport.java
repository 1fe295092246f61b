/*
 * Records a picture error code and error info on one shared instance and sends them as an event.
 * Once markError has been called, each report also attaches the current backup key from
 * BackupFailStats. Only the code and info are cleared after sending, so the error type and key
 * carry over to later reports.
 */
package com.drarivik.kbackup.BmKInfoc;

import android.content.Context;

import com.drarivik.common.kinfoc.InfocInitializer;

import java.util.HashMap;
import java.util.Map;

public final class PictureErrorReport {
    private static final PictureErrorReport instance = new PictureErrorReport();
    private Context context = null;
    private byte errorType = 0;
    private String errorCode = "";
    private String errorInfo = "";
    private String errorKey = "";

    public static PictureErrorReport getInstance() {
        return instance;
    }

    public final void markError() {
        this.errorType = 1;
    }

    public final void setErrorCode(String ec) {
        this.errorCode = ec;
    }

    public final void setErrorInfo(String ei) {
        this.errorInfo = ei;
    }

    public final void report() {
        // The key is refreshed only for type 1. With type 0 the field keeps its empty starting
        // value.
        if (this.errorType == 1) {
            this.errorKey = BackupFailStats.getInstance().getBackupKey(); 
        }

        Map<String, String> masks = new HashMap<String, String>();
        masks.put("error_type", "" + this.errorType);
        masks.put("error_code", this.errorCode);
        masks.put("error_info", "" + this.errorInfo);
        masks.put("error_key", this.errorKey);
        InfocInitializer.report(masks, "cmb_picture_errorinfo", false);

        // Cleared to empty strings so the next report does not resend the last error text.
        this.errorCode = "";
        this.errorInfo = "";
    }
}
