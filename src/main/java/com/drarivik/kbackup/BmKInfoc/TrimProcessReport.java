/*
 * Keeps an access code and a button click in one shared object, sends them as a "cmb_trim_process"
 * event, and resets both to 0 after each report.
 */
package com.drarivik.kbackup.BmKInfoc;

import com.drarivik.common.kinfoc.InfocInitializer;

import java.util.HashMap;
import java.util.Map;

public final class TrimProcessReport {

    public static TrimProcessReport getInstance() {
        return instance;
    }

    public void reportTrimProcess() {

        Map<String, String> map = new HashMap<String, String>();
        // The fields are already bytes, so the casts leave the values as they are; they print as
        // signed decimals from -128 to 127.
        map.put("access", (byte) access + "");
        map.put("button_click", (byte)buttonClick + "");
        
        InfocInitializer.report(map, "cmb_trim_process", false);
        
        access = 0;
        buttonClick = 0;
    }

    public void setAccess(byte access) {

        this.access = access;
    }

    public void setButtonClick(byte buttonClick) {

        this.buttonClick = buttonClick;
    }

    /**
     * Declared after the methods, but static initialization still creates it before getInstance
     * can run.
     */
    private static final TrimProcessReport instance = new TrimProcessReport();
    
    private byte access = 0;
    private byte buttonClick = 0;
    
}
