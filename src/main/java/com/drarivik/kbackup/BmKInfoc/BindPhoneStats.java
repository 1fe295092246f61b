/*
 * Records progress through a phone-binding flow in a singleton and sends it as one
 * "cmb_bind_phone" event. It passes true as the last argument to InfocInitializer.report, where
 * most collectors here pass false. The setters may be called in any order. reportBindPhone sends
 * the current values and then resets all of them, so a flow that ends without a report keeps its
 * values for the next one.
 */
package com.drarivik.kbackup.BmKInfoc;

import com.drarivik.common.kinfoc.InfocInitializer;

import java.util.HashMap;
import java.util.Map;

public final class BindPhoneStats {
    // page_show 上报的页面代码
    public static int code1 = 1;
    public static int code2 = 2;
    public static int code3 = 3;
    public static int code4 = 4;
    public static int code5 = 5;
    public static int code6 = 6;
    public static int code7 = 7;
    public static int code8 = 8;
    public static int code9 = 9;
    public static int code10 = 10;
    public static int code11 = 11;
    public static int code12 = 12;
    public static int code13 = 13;
    public static int code14 = 14;
    public static int code15 = 15;
    public static int code16 = 16;
    public static int code17 = 17;
    public static int code18 = 18;
    public static int code19 = 19;
    public static int code20 = 20;
    public static int code21 = 21;
    public static int code22 = 22;
    public static int code23 = 23;
    public static int code25 = 25;
    
    private byte pageShow = 0;
    private boolean getPhone = false;
    private boolean getCode = false;
    private int pver = 0;
    private short regionCode = 0;
    private String phoneNumber = "";

    public static final BindPhoneStats instance = new BindPhoneStats();

    public static BindPhoneStats getInstance() {
        return instance;
    }

    /**
     * Narrowing cast to byte. Codes up to 127 pass unchanged, so 25 stays 25, but 200 would be
     * sent as -56.
     */
    public final void setPageShow(int code) {
        pageShow = (byte) code;
    }

    public final void markGetPhone() {
        getPhone = true;
    }

    public final void markGetCode() {
        getCode = true;
    }

    /**
     * Narrowed to short, so region codes above 32767 wrap to negative values.
     */
    public final void setRegionCode(int code) {
        regionCode = (short) code;
    }

    public final void setPhoneNumber(String number) {
        phoneNumber = number;
    }

    public final void setPver(int code) {
        pver = code;
    }

    public final void reportBindPhone() {
        Map<String, String> args = new HashMap<String, String>();
        args.put("page_show", String.valueOf(pageShow));
        if (getPhone) {
            args.put("get_phone", String.valueOf(1));
        } else {
            args.put("get_phone", String.valueOf(0));
        }
        if (getCode) {
            args.put("get_code", String.valueOf(1));
        } else {
            args.put("get_code", String.valueOf(0));
        }
        args.put("region_code", String.valueOf(regionCode));
        // Concatenating with "" turns a null number into the text "null" rather than leaving the
        // value out.
        args.put("phone_number", "" + phoneNumber);
        args.put("pver", "" + pver);

        InfocInitializer.report(args, "cmb_bind_phone", true);

        // Every field returns to its default after sending.
        pageShow = 0;
        getPhone = false;
        getCode = false;
        regionCode = 0;
        phoneNumber = "";
        pver = 0;
    }
}
