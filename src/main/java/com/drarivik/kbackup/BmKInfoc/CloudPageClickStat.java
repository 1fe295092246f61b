/*
 * Records whether the cloud page had been opened before and which button was clicked, and sends
 * both as the cmb_cloudpage_click event. The button value is set either raw through setButtonClick
 * or translated from a button code by setButtonCode. report then clears both values on the shared
 * instance.
 */
package com.drarivik.kbackup.BmKInfoc;

import com.drarivik.common.kinfoc.InfocInitializer;

import java.util.HashMap;
import java.util.Map;

public final class CloudPageClickStat {
    private static final CloudPageClickStat instance = new CloudPageClickStat();
    private boolean hasOpened = false;
    private byte buttonClick = 0;

    public static CloudPageClickStat getInstance() {
        return instance;
    }

    public final void setHasOpened(boolean z) {
        this.hasOpened = z;
    }

    // Maps a button code to the reported button_click value
    public final void setButtonCode(int i) {
        // Codes 5, 6, 11 and anything outside 1 to 14 leave the previous value untouched rather
        // than clearing it. For example, code 12 stores 8, and a following code 5 keeps 8.
        switch (i) {
            case 1:
                this.buttonClick = (byte) 4;
                return;
            case 2:
                this.buttonClick = (byte) 5;
                return;
            case 3:
                this.buttonClick = (byte) 6;
                return;
            case 4:
                this.buttonClick = (byte) 7;
                return;
            case 5:
            case 6:
            case 11:
            default:
                return;
            case 7:
                this.buttonClick = (byte) 10;
                return;
            case 8:
                this.buttonClick = (byte) 11;
                return;
            case 9:
                this.buttonClick = (byte) 9;
                return;
            case 10:
                this.buttonClick = (byte) 12;
                return;
            case 12:
                this.buttonClick = (byte) 8;
                return;
            case 13:
                this.buttonClick = (byte) 13;
                return;
            case 14:
                this.buttonClick = (byte) 14;
                return;
        }
    }

    public final void setButtonClick(byte b) {
        this.buttonClick = b;
    }

    public final void report() {
        Map hashMap = new HashMap();
        // first_open is the inverse of hasOpened: a page already opened is sent as 0, and a first
        // open as 1.
        hashMap.put("first_open", new StringBuilder().append(this.hasOpened ? 0 : 1).toString());
        hashMap.put("button_click", new StringBuilder().append((int) this.buttonClick).toString());
        InfocInitializer.report(hashMap, "cmb_cloudpage_click", false);
        this.hasOpened = false;
        this.buttonClick = (byte) 0;
    }
}
