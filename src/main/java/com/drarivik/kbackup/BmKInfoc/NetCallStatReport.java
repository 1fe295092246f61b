/*
 * Sends "cmb_net" events with a function name, return code and run time, then clears those fields.
 * getInstance() returns a shared object, while newInstance() builds a separate one whose fields no
 * other caller touches. Unlike the result reports, retcode is sent without negation.
 */
package com.drarivik.kbackup.BmKInfoc;

import android.content.Context;

import com.drarivik.common.kinfoc.InfocInitializer;
import com.drarivik.kbackup.AppContextHolder;

import java.util.HashMap;
import java.util.Map;

public final class NetCallStatReport {

    public static NetCallStatReport instance = new NetCallStatReport();

    public  static NetCallStatReport getInstance() {
        return instance;
    }

    

    /**
     * Each call builds a new object. Its fields are independent of the shared instance, and the
     * private constructor fills them with the same defaults.
     */
    public static NetCallStatReport newInstance() {
        return new NetCallStatReport();
    }

    private Context context    = null;

    private DeviceInfo netStatus = DeviceInfo.getInstance();

    String funtionName = "";
    int retCode      = 0;
    long runTime       = 0; 

    /**
     * Private, so objects come only from the static instance or from newInstance().
     */
    private NetCallStatReport() {
        context = AppContextHolder.context;
    }
    
    public final void setFunctionName(String vFunctionName) {
        funtionName = vFunctionName;
    }
    
    public final void setRetCode(int vRetCode) {
        retCode = vRetCode;
    }
    
    public final void setRunTime(long vRunTime) {
        runTime = vRunTime;
    }

    public final void report() {
        Map<String, String> BmKInfocData = new HashMap<String, String> ();
        
        BmKInfocData.put("funtion_name", funtionName);
        // Sent as given. A retCode of -4 appears as "-4", unlike the negated codes in the other
        // reports.
        BmKInfocData.put("retcode",      "" + retCode);
        BmKInfocData.put("run_time",     "" + runTime);
        
        InfocInitializer.report(BmKInfocData, "cmb_net", false);
        
        // Cleared after the send, so unset fields in the next report go out as "", 0 and 0.
        funtionName = "";
        retCode = 0;
        runTime = 0;
    }
    
}
