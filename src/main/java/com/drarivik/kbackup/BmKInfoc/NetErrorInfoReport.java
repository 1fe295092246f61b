/*
 * Sends one "cmb_net_error_info" event with a function name, a negated long error code and an info
 * string, all set through setters on a shared instance. report() clears all three fields after the
 * send, so each error needs fresh setter calls.
 */
package com.drarivik.kbackup.BmKInfoc;

import android.content.Context;

import com.drarivik.common.kinfoc.InfocInitializer;
import com.drarivik.kbackup.AppContextHolder;

import java.util.HashMap;
import java.util.Map;

public final class NetErrorInfoReport {
    public static NetErrorInfoReport instance = new NetErrorInfoReport();

    public  static NetErrorInfoReport getInstance() {
        return instance;
    }

    private Context context     = null;

    private DeviceInfo namager = DeviceInfo.getInstance();

    private String funName       = "";
    private long   retCode        = 0;
    private String retInfo = "";


    /**
     * Private, so the static instance is the only object of this class.
     */
    private NetErrorInfoReport() {
        context = AppContextHolder.context;
    }
    
    public final void setFunName(String vFunName) {
        funName = vFunName;
    }
    
    public final void setRetCode(long vRetCode) {
        retCode = vRetCode;
    }
    
    public final void setRetInfo(String vRetInfo) {
        retInfo = vRetInfo;
    }

    public final void report() {
        Map<String, String> BmKInfocData = new HashMap<String, String>();

        // Concatenating with "" turns a null funName into the text "null" rather than a null map
        // value. ret_info below does the same for retInfo.
        BmKInfocData.put("fun_name",  ""    + funName); 
        
        // 错误码取反后上报
        BmKInfocData.put("ret_code",  ""    + (-1 * retCode)); 
        BmKInfocData.put("ret_info",  ""    + retInfo);

        InfocInitializer.report(BmKInfocData, "cmb_net_error_info", false);

        // Reset after sending so a following report() without setters sends "", 0 and "".
        funName = "";
        retCode = 0;
        retInfo = "";
    }
}
