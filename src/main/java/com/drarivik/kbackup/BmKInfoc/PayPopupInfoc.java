/*
 * Sends the "cmb_pay_popup" event each time either popup value is set. Each send carries both
 * values, but the other one is always 0 at that point, because every send resets both.
 */
package com.drarivik.kbackup.BmKInfoc;

import java.util.HashMap;
import java.util.Map;

import com.drarivik.common.kinfoc.InfocInitializer;

/**
 * 告知升级空间弹窗点击情况
 * 
 */
public final class PayPopupInfoc {

    private static final PayPopupInfoc instance = new PayPopupInfoc();
    private byte cancelPopup = 0;
    private byte musicPopup = 0;

    /**
     * Get instance.
     */
    public final static PayPopupInfoc getInstance() {
        return instance;
    }

    /**
     * Constructor.
     */
    public PayPopupInfoc() {
    }

    /**
     * 取消弹窗的点击情况
     */
    public void setCancelPopup(byte value) {
        // Sends at once; the other popup value goes out as 0.
        cancelPopup = value;
        reportPayPopup();
    }

    /**
     * 音乐弹窗的点击情况
     */
    public void setMusicPopup(byte value) {
        musicPopup = value;
        reportPayPopup();
    }

    /**
     * 上报点击情况
     */
    private void reportPayPopup() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("cancel_popup", "" + cancelPopup);
        map.put("music_popup", "" + musicPopup);
        InfocInitializer.report(map, "cmb_pay_popup", true);

        // Cleared after every send, which is why only the value just set is ever non-zero.
        cancelPopup = 0;
        musicPopup = 0;
    }
}
