package com.drarivik.kbackup.utils;

import java.util.Arrays;
import java.util.List;

/**
 * Mobile country codes of the countries where the payment promotion is offered: the United
 * States (310 to 316).
 */
public final class MccUtils {
    private static final List<String> TARGET_MCCS = Arrays.asList("310", "311", "312", "313", "314", "315", "316");

    public static boolean isTargetMcc(String mcc) {
        return mcc != null && TARGET_MCCS.contains(mcc.trim());
    }
}
