/*
 * Sends one analytics event per popup click. The event pairs the click type with the popup state
 * set earlier on the shared instance. The state goes back to 0 after each send, so it must be set
 * again before the next click is reported.
 */
package com.drarivik.kbackup.BmKInfoc;

import com.drarivik.common.kinfoc.InfocInitializer;

import java.util.HashMap;
import java.util.Map;

public final class BackgroundPopupReport {
    private static final BackgroundPopupReport instance = new BackgroundPopupReport();
    private byte popupState = 0;

    public static BackgroundPopupReport getInstance() {
        return instance;
    }

    public final void setPopupState(byte state) {
        popupState = state;
    }

    public final void reportPopupClick(byte clickType) {
        Map<String, String> masks = new HashMap<String, String>();
        masks.put("background_popup", "" + this.popupState);
        masks.put("popup_click", "" + clickType);
        InfocInitializer.report(masks, "cmb_background_popup", false);

        // Because the state is cleared here, a second click reported without a new setPopupState
        // call is sent with state 0.
        this.popupState = 0;
    }
}
