/*
 * Buffers the pay page source, the remaining space and the click, and sends them as the
 * "cmb_pay_page" event. Set the values, then call report, which zeroes all three.
 */
package com.drarivik.kbackup.BmKInfoc;

import java.util.HashMap;
import java.util.Map;

import com.drarivik.common.kinfoc.InfocInitializer;

/**
 * 统计付费页面入口情况
 * 
 */
public final class PayPageInfoc {
    private static final PayPageInfoc instance = new PayPageInfoc();
    private byte pageResource = 0;
    private int remainingSpace = 0;
    private byte payClick = 0;

    /**
     * Get instance.
     */
    public final static PayPageInfoc getInstance() {
        return instance;
    }

    /**
     * Constructor.
     */
    public PayPageInfoc() {
    }

    /**
     * 付费页面来源
     */
    public void setPageResource(byte value) {
        pageResource = value;
    }

    /**
     * 剩余空间
     */
    public void setFreeSpace(int value) {
        // Despite the method name, this value is sent as remaining_space.
        remainingSpace = value;
    }

    /**
     * 付费页面的点击
     */
    public void setAction(byte value) {
        payClick = value;
    }

    public void report() {
        Map<String, String> map = new HashMap<String, String>();
        // The key is spelled as the event expects; PayResultInfoc uses the same key.
        map.put("pay_page_resorce", "" + pageResource);
        map.put("remaining_space", "" + remainingSpace);
        map.put("pay_click", "" + payClick);

        InfocInitializer.report(map, "cmb_pay_page", false);

        pageResource = 0;
        remainingSpace = 0;
        payClick = 0;
    }
}
