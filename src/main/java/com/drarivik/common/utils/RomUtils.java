/*
 * Identifies the device's vendor build by matching fixed markers against android.os.Build fields,
 * and judges whether the build's incremental version reaches a fixed reference. Each vendor check
 * tests its fields in turn and returns true at the first match. Fields are null-checked before
 * use. Matching is case-sensitive except where the manufacturer is compared ignoring case or the
 * display string is upper-cased first.
 */
package com.drarivik.common.utils;

import android.os.Build;
import android.os.SystemProperties;
import android.text.TextUtils;

public final class RomUtils {

    public static boolean isMiui() {
        // DISPLAY is upper-cased before the test, so this marker matches in any case; the other
        // fields are matched exactly.
        if (Build.DISPLAY != null && Build.DISPLAY.toUpperCase().contains("MIUI")) {
            return true;
        }
        if (Build.MODEL != null && Build.MODEL.contains("MI-ONE")) {
            return true;
        }
        if (Build.DEVICE != null && Build.DEVICE.contains("mione")) {
            return true;
        }
        if (Build.MANUFACTURER != null && Build.MANUFACTURER.equalsIgnoreCase("Xiaomi")) {
            return true;
        }
        if (Build.PRODUCT != null && Build.PRODUCT.contains("mione")) {
            return true;
        }

        return false;
    }

    public static boolean isHtc() {
        if (Build.MODEL != null && Build.MODEL.contains("HTC")) {
            return true;
        }
        if (Build.MANUFACTURER != null && Build.MANUFACTURER.equalsIgnoreCase("HTC")) {
            return true;
        }
        if (Build.PRODUCT != null && Build.PRODUCT.contains("htc")) {
            return true;
        }
        return false;
    }

    public static boolean isMeizu() {
        if (Build.MODEL != null && Build.MODEL.contains("M355")) {
            return true;
        }
        if (Build.MANUFACTURER != null && Build.MANUFACTURER.equalsIgnoreCase("Meizu")) {
            return true;
        }
        if (Build.PRODUCT != null && Build.PRODUCT.contains("meizu_")) {
            return true;
        }
        return false;
    }

    public static boolean isCoolpad() {
        if (Build.MODEL != null && Build.MODEL.contains("Coolpad")) {
            return true;
        }
        if (Build.MANUFACTURER != null && Build.MANUFACTURER.equalsIgnoreCase("Coolpad")) {
            return true;
        }
        if (Build.PRODUCT != null && Build.PRODUCT.contains("Coolpad")) {
            return true;
        }
        return false;
    }

    public static boolean isOppo() {
        if (Build.MANUFACTURER != null && Build.MANUFACTURER.equalsIgnoreCase("OPPO")) {
            return true;
        }
        if (Build.PRODUCT != null && Build.PRODUCT.contains("OPPO")) {
            return true;
        }
        return false;
    }

    /**
     * Reads ro.build.version.incremental and returns true when it equals the reference "3.3.29",
     * starts with one of the listed prefixes, or is a dotted numeric version above the reference.
     * Any exception, such as a non-numeric segment, ends the check with false.
     */
    public static boolean isRomVersionNewer() {
        boolean result = false;

        try {
            String currentROMVersion = "3.3.29";
            String actualROMVersion = SystemProperties.get("ro.build.version.incremental", "unkonw");
            if (!TextUtils.isEmpty(actualROMVersion)) {
                if (actualROMVersion.startsWith("JLB")) {
                    // The text after the three-letter prefix must parse as a float of at least
                    // 22.0: "JLB22.5" passes, while "JLB21" gives false without trying the other
                    // checks.
                    if (Float.valueOf(actualROMVersion.substring(3, actualROMVersion.length())) >= 22.0F) {
                        result = true;
                        return result;
                    }
                }
                else if (actualROMVersion.equals(currentROMVersion)) {
                    result = true;
                } else if (actualROMVersion.startsWith("JHACNAH")) {
                    result = true;
                    return result;
                } else if (actualROMVersion.startsWith("HBJ")) {
                    result = true;
                    return result;
                } else if (actualROMVersion.startsWith("JXCCNAI")) {
                    result = true;
                    return result;
                } else {
                    String[] actualV = actualROMVersion.split("\\.");
                    String[] currentV = currentROMVersion.split("\\.");

                    if (actualV.length > currentV.length) {
                        result = true;
                        return result;
                    } else if (currentV.length <= actualV.length) {
                        // Reached only when both have three parts. Parts are compared left to
                        // right and the first difference decides: "3.4.0" is true at the second
                        // part, "3.3.1" false at the third.
                        for (int i = 0; i < actualV.length; i++) {
                            int actualNum = Integer.valueOf(actualV[i]);
                            int currentNum = Integer.valueOf(currentV[i]);
                            if (actualNum > currentNum) {
                                result = true;
                                return result;
                            } else if (actualNum < currentNum)
                            {
                                return result;
                            }
                        }
                    }
                }
            }
        } catch (Exception ex) {
        }

        return result;

    }

}
