/*
 * Sends a "cmb_task_list_click" event with the clicked button, a state code, the network type at
 * send time and a first-time flag held in one shared object.
 */
package com.drarivik.kbackup.BmKInfoc;

import android.content.Context;

import com.drarivik.common.kinfoc.InfocInitializer;
import com.drarivik.common.utils.NetworkUtils;
import com.drarivik.kbackup.KBackupApplication;

import java.util.HashMap;
import java.util.Map;

public final class TaskListClickReport {

    public static TaskListClickReport instance = new TaskListClickReport();

    private Context context = null;
    private DeviceInfo helper = DeviceInfo.getInstance();
    private boolean firstTime = false;

    public static TaskListClickReport getInstance() {
        return instance;
    }

    private TaskListClickReport() {
        // Captures the application context once, when the static instance is built at class
        // initialization, so KBackupApplication.mContext must already be set by then.
        context = KBackupApplication.mContext;
    }

    /**
     * Reporting does not clear this flag; it stays until it is set again.
     */
    public void setFirstTime(boolean firstTime) {
        this.firstTime = firstTime;
    }

    public void reportTaskListClick(byte button_click, byte state) {
        Map<String, String> map = new HashMap<String, String>();  
        // Inverted encoding: true is sent as 0 and false as 1.
        map.put("first_time", String.valueOf(firstTime ? 0 : 1));
        map.put("net", String.valueOf(NetworkUtils.getNetworkType(context)));
        map.put("button_click", String.valueOf(button_click));
        map.put("state", String.valueOf(state));
        
        InfocInitializer.report(map, "cmb_task_list_click", false);
    }   
}
