/*
 * Accumulates the outcome of one package upload through setters and sends it as the
 * "cmb_package_upload" event. Per-type codes are routed through setCodeByType, and the return code
 * keeps only its first non-zero value. report adds the network type at send time, then resets
 * every field except backupKey, which carries over until it is set again.
 */
package com.drarivik.kbackup.BmKInfoc;

import com.drarivik.common.kinfoc.InfocInitializer;
import com.drarivik.common.utils.NetworkUtils;
import com.drarivik.kbackup.KBackupApplication;

import java.util.HashMap;
import java.util.Map;

/**
 * To report package upload result.
 * 
 */
public final class PackageUploadInfoc {

    private static final PackageUploadInfoc instance = new PackageUploadInfoc();

    /**
     * Get instance.
     */
    public final static PackageUploadInfoc getInstance() {
        return instance;
    }

    private int retcode = 0;
    private int packageSize = 0;
    private int packageTime = 0;
    private String errMsg = "";
    private int packageFlag = 0;
    private int contactCode = 0;
    private int smsCode = 0;
    private int mmsCode = 0;
    private int callLogCode = 0;
    private int dicCode = 0;
    private int alarmCode = 0;
    private int bookmarkCode = 0;
    private String backupKey = "";

    /**
     * Constructor.
     */
    public PackageUploadInfoc() {
    }

    /**
     * Keeps the first non-zero code until report resets it; e.g. set -3 then 5, and -3 stays and
     * is sent as 3.
     */
    public void setRetcodeOnce(int value) {
        if (retcode == 0) {
            this.retcode = value;
        }
    }

    public void setPackageSize(int value) {
        this.packageSize = value;
    }

    public void setPackageFlag(int value) {
        this.packageFlag = value;
    }

    public void setPackageTime(int value) {
        this.packageTime = value;
    }

    public void setErrMsg(String value) {
        this.errMsg = value;
    }

    public void setBackupKey(String key) {
        backupKey = key;
    }

    /**
     * Only type numbers 1, 2, 3, 7, 9, 10 and 16 store a code; any other type is ignored without
     * error.
     */
    public void setCodeByType(int type, int code) {
        switch (type) {
        case 1:
            contactCode = code;
            break;
        case 2:
            smsCode = code;
            break;
        case 3:
            callLogCode = code;
            break;
        case 7:
            dicCode = code;
            break;
        case 9:
            alarmCode = code;
            break;
        case 10:
            bookmarkCode = code;
            break;
        case 16:
            mmsCode = code;
            break;
        default:
            break;
        }
    }

    public void report() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("package_size", packageSize + "");

        // Negative codes are sent as their magnitude; Integer.MIN_VALUE stays negative because its
        // negation overflows.
        if (retcode < 0) {
            retcode *= -1;
        }

        map.put("retcode", retcode + "");
        // The network type is read at report time, not when the upload ran.
        map.put("net", NetworkUtils.getNetworkType(KBackupApplication.mContext) + "");
        map.put("package_time", "" + packageTime);
        map.put("err_msg", errMsg + "");
        map.put("contact_code", contactCode + "");
        map.put("sms_code", smsCode + "");
        map.put("call_log_code", callLogCode + "");
        map.put("dic_code", dicCode + "");
        map.put("alarm_code", alarmCode + "");
        map.put("bookmark_code", bookmarkCode + "");
        map.put("mms_code", mmsCode + "");
        map.put("backup_key", backupKey);

        InfocInitializer.report(map, "cmb_package_upload", false);

        // backupKey is not among these resets, so its value is sent again by later reports.
        packageSize = 0;
        retcode = 0;
        packageTime = 0;
        packageFlag = 0;
        errMsg = "";
        contactCode = 0;
        smsCode = 0;
        mmsCode = 0;
        callLogCode = 0;
        dicCode = 0;
        alarmCode = 0;
        bookmarkCode = 0;
    }
}
