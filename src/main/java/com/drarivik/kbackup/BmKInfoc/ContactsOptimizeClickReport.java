/*
 * Builds a "cmb_contactsoptimize_click" event from the page source and button passed to the
 * constructor. It adds a dialog source shared by all objects and a timestamp in whole seconds.
 */
package com.drarivik.kbackup.BmKInfoc;

import com.drarivik.common.kinfoc.InfocInitializer;

import java.util.HashMap;
import java.util.Map;

public final class ContactsOptimizeClickReport {
    
    private byte pageSource;//界面来源
    /**
     * Static, so a value set once applies to every later report from any object until it is
     * changed.
     */
    private static byte dialogSource = 0;//弹窗来源
    private byte buttonClick;//按钮点击
    
    public ContactsOptimizeClickReport(byte pageSource, byte buttonClick) {
        this.pageSource = pageSource;
        this.buttonClick = buttonClick;
    }


    public static void setDialogSource(byte dialogSource) {
        ContactsOptimizeClickReport.dialogSource = dialogSource;
    }

    public void reportContactsOptimizeClick() {
        Map<String, String> map = new HashMap<String, String>();
        // Epoch milliseconds divided by 1000 with integer truncation; for example, 12345678 ms
        // becomes 12345.
        map.put("uptime2", "" + System.currentTimeMillis() / 1000);
        map.put("dialog_source", "" + dialogSource);
        map.put("page_source", "" + pageSource);
        map.put("button_click", "" + buttonClick);
        InfocInitializer.report(map, "cmb_contactsoptimize_click", false);
    }   
}
