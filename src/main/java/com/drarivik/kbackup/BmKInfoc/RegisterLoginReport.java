/*
 * Turns login and registration page outcomes into a small numeric code, and sends button clicks
 * together with the page plan as an event.
 */
package com.drarivik.kbackup.BmKInfoc;

import com.drarivik.common.kinfoc.InfocInitializer;

import java.util.HashMap;
import java.util.Map;

public final class RegisterLoginReport {
    private static final RegisterLoginReport instance = new RegisterLoginReport();

    /**
     * With loginState 1, the result is 1 when coinGift is true and 2 otherwise. For any other
     * state, pagePlan 1, 2 and 3 give 3/4, 5/6 and 7/8 depending on emailCheckResult, plan 4 gives
     * 9, and any other plan gives 0. For example, plan 2 with a passing email check returns 6.
     */
    public static byte computeRegisterCode(int loginState, boolean coinGift,
            byte pagePlan, boolean emailCheckResult) {
        byte result = 0;

        if (loginState == 1) {
            result = (byte) (coinGift ? 1 : 2);
        } else {
            switch (pagePlan) {
            case 0x01:
                result =
                    (byte) (emailCheckResult ? 4
                            : 3);
                break;

            case 0x02:
                result =
                    (byte) (emailCheckResult ? 6
                            : 5);
                break;

            case 0x03:
                result =
                    (byte) (emailCheckResult ? 8
                            : 7);
                break;

            case 0x04:
                result = (byte) 9;
                break;

            default:
                break;
            }
        }

        return result;
    }

    public static RegisterLoginReport getInstance() {
        return instance;
    }

    /**
     * Static, so it needs no instance and keeps no state between calls.
     */
    public static void reportRegisterLogin(byte clickValue, byte pagePlan) {
        Map<String, String> masks = new HashMap<String, String>();
        masks.put("button_click", "" + clickValue);
        masks.put("page_plan", "" + pagePlan);
        InfocInitializer.report(masks, "cmb_register_login", false);
    }
}
