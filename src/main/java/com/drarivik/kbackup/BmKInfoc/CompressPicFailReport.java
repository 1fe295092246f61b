/*
 * Sends one "cmb_compress_pic_fail" event per call, carrying a return code and the input and
 * output sizes as decimal strings, through a single shared object.
 */
package com.drarivik.kbackup.BmKInfoc;

import com.drarivik.common.kinfoc.InfocInitializer;

import java.util.HashMap;
import java.util.Map;

public final class CompressPicFailReport {

    private static CompressPicFailReport instance = new CompressPicFailReport();

    public static CompressPicFailReport getInstance() {
        return instance;
    }

    private CompressPicFailReport() {

    }

    /**
     * Synchronized on the shared object, so concurrent failure reports are built and sent one at a
     * time. No state is kept between calls.
     */
    public synchronized void reportCompressPicFail(int code, int sizeIn,
            int sizeOut) {

        Map<String, String> map = new HashMap<String, String>();
        map.put("retcode", code + "");// int
        map.put("size_in", sizeIn + "");// int
        map.put("size_out", sizeOut + "");// int
        InfocInitializer.report(map, "cmb_compress_pic_fail", false);

    }
}
