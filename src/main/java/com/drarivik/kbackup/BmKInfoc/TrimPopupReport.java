/*
 * Holds a popup type and the user's behavior on it, set together, and sends them as a
 * "cmb_trim_popup" event. Both are then reset to 0 so the next report starts from zero.
 */
package com.drarivik.kbackup.BmKInfoc;

import com.drarivik.common.kinfoc.InfocInitializer;

import java.util.HashMap;
import java.util.Map;

public final class TrimPopupReport {

    private static final TrimPopupReport instance = new TrimPopupReport();
    private byte popupType = 0;
    private byte popupBehavior = 0;

    public static TrimPopupReport getInstance() {
        return instance;
    }

    private TrimPopupReport() {
        // default instance
    }

    /**
     * Both values are set in one call, so the type and behavior that are sent always come from the
     * same setPopup call, or are both 0.
     */
    public void setPopup(byte popupType, byte popupBehavior) {
        this.popupType = popupType;
        this.popupBehavior = popupBehavior;
    }

    public void reportTrimPopup() {

        Map<String, String> map = new HashMap<String, String>();
        map.put("popup_type", String.valueOf(popupType));
        // The leading empty string does not change the value; both fields are sent as signed
        // decimal text.
        map.put("popup_behavior", "" + String.valueOf(popupBehavior));
        
        InfocInitializer.report(map, "cmb_trim_popup", false);
        
        popupType = 0;
        popupBehavior = 0;
    }
}
