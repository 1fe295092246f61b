/*
 * Holds one byte describing the free space and sends it as the "cmb_pay_freespace" event. Call
 * setFreeSpace, then report, which resets it to 0.
 */
package com.drarivik.kbackup.BmKInfoc;

import java.util.HashMap;
import java.util.Map;

import com.drarivik.common.kinfoc.InfocInitializer;

/**
 * 监控支付免费空间情况
 * 
 */
public final class PayFreeSpaceInfoc {

    /**
     * Instance.
     */
    private static final PayFreeSpaceInfoc instance = new PayFreeSpaceInfoc();
    private byte freeSpace = 0;

    /**
     * Get instance.
     */
    public final static PayFreeSpaceInfoc getInstance() {
        return instance;
    }

    /**
     * Constructor.
     */
    private PayFreeSpaceInfoc() {
    }

    /**
     * 免费空间的情况
     */
    public void setFreeSpace(byte value) {
        freeSpace = value;
    }

    public void report() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("pay_freespace", "" + freeSpace);

        InfocInitializer.report(map, "cmb_pay_freespace", false);

        freeSpace = 0;
    }
}
