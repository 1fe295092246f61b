/*
 * Holds the outcome and duration of a registration attempt, sends them as one event with the
 * current network type, then clears both. mapErrorCode turns error codes into the small result
 * values this report sends.
 */
package com.drarivik.kbackup.BmKInfoc;

import android.content.Context;

import com.drarivik.common.kinfoc.InfocInitializer;
import com.drarivik.common.utils.NetworkUtils;
import com.drarivik.kbackup.KBackupApplication;

import java.util.HashMap;
import java.util.Map;

public final class RegisterResultReport {
    public static RegisterResultReport instance = new RegisterResultReport();
    private Context context = null;
    private DeviceInfo manager = DeviceInfo.getInstance();
    private byte registerResult = 0;
    private int registerTime;

    private RegisterResultReport() {
        this.context = KBackupApplication.mContext;
    }

    public static RegisterResultReport getInstance() {
        return instance;
    }

    /**
     * -12001 maps to 4; -10002 and -11002 map to 5; -10003 and -11003 map to 6; -10004 and -11004
     * map to 7; 5 maps to 8. Any other code, including 0, gives 0. For example, -11003 gives 6.
     */
    public static byte mapErrorCode(int code) {
        byte result = 0;

        if (code == -12001) {
            result = 4;
        } else if (code == -10002
                || code == -11002
                || code == -11002) {
            result = 5;
        } else if (code == -10003
                || code == -11003
                || code == -11003) {
            result = 6;
        } else if (code == -10004
                || code == -11004
                || code == -11004) {
            result = 7;
        } else if (code == 5) {
            result = 8;
        }

        return result;
    }

    public final void setRegisterResult(byte result) {
        this.registerResult = result;
    }

    /**
     * The time is stored and sent exactly as the caller passes it, with no unit conversion.
     */
    public final void setRegisterTime(int time) {
        this.registerTime = time;
    }

    public final void report() {
        Map<String, String> masks = new HashMap<String, String>();

        masks.put("register_result", "" + this.registerResult);
        masks.put("register_time", "" + this.registerTime);
        // The network type comes from the application context, not from the stored context field.
        masks.put("net", "" + NetworkUtils.getNetworkType(KBackupApplication.mContext));
        InfocInitializer.report(masks, "cmb_register_result", false);

        // Reset so that a later report without new values sends 0 for both fields.
        this.registerResult = 0;
        this.registerTime = 0;
    }
}
