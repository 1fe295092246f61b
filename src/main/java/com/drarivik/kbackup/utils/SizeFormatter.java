/*
 * Turns byte counts into short size texts. formatMegabytes gives whole megabytes and
 * formatSizeCompact fixes the unit to MB or GB. formatSize steps by 1000 when the MiuiFormatter
 * class is present, and otherwise hands off to formatSizeWithPattern, which steps by 1024.
 */
package com.drarivik.kbackup.utils;

import java.math.BigDecimal;
import java.text.DecimalFormat;

public final class SizeFormatter {

    public static String formatMegabytes(long num) {
        DecimalFormat df = new DecimalFormat("#0");
        String size;

        // Zero reads 0MB, and counts up to 104857 bytes (1048576 / 10 in integer division) read
        // 0.1MB; larger counts are rounded by "#0", so 3,500,000 bytes (about 3.34) read 3MB.
        if (num == 0) {
            size = "0MB";
        } else if (num <= ((double) ((1024 * 1024) / 10))) {
            size = "0.1MB";
        } else {
            final double base = 1024 * 1024;
            size = df.format(num / base);
            size += "MB";
        }
        return size;
    }

    /**
     * 格式化流量, 小数点保留小数点1位,小写数点前最多4位数
     * @param num 字节
     * @return 符合规格的格式化流量字符串
     */
    public static String formatSize(long num) {
        try {
            // The lookup only tests whether the class exists: if it does, 1,500,000 bytes read
            // 1.5MB; if not, the 1024-based formatter is used.
            Class.forName("miui.text.util.MiuiFormatter");
            String sizeUnit = null;
            float size = num;
            // Each unit step is tried once, so GB is the largest unit, and counts below 1000 stay
            // in B, e.g. 999 reads 999.0B.
            if (num >= 1000) {
                sizeUnit = "KB";
                size = (float) (num / 1000.0);
                if (size >= 1000) {
                    sizeUnit = "MB";
                    size = size / 1000;
                }
                if (size >= 1000) {
                    sizeUnit = "GB";
                    size = size / 1000;
                }
            }
            DecimalFormat decimalFormat = new DecimalFormat("#0.0");
            StringBuilder sizeBuilder = new StringBuilder(decimalFormat.format(size));
            if (sizeUnit != null) {
                sizeBuilder.append(sizeUnit);
            } else {
                sizeBuilder.append("B");
            }

            return sizeBuilder.toString();
        } catch (ClassNotFoundException e) {
            return formatSizeWithPattern(num, "#0.0");
        }
    }

    public static String formatSizeWithPattern(long package_size, String decimalPointPattern) {
        String sizeString;

        if (package_size == 0) {
            sizeString = "0KB";
        } else {
            String sizeUnit = null;
            float size;
            // Below 1024 bytes the size is shown as a fraction of a KB, so 512 bytes read 0.5KB
            // with "#0.0".
            if (package_size >= 1024) {
                sizeUnit = "KB";
                size = (float) (package_size / 1024.0);
                if (size >= 1024) {
                    sizeUnit = "MB";
                    size = size / 1024;
                }
                if (size >= 1024) {
                    sizeUnit = "GB";
                    size = size / 1024;
                }
            } else {
                size = (float) (package_size / 1024.0);
            }
            DecimalFormat decimalFormat = new DecimalFormat(decimalPointPattern);//保留位小数点
            StringBuilder sizeBuilder = new StringBuilder(decimalFormat.format(size));
            if (sizeUnit != null) {
                sizeBuilder.append(sizeUnit);
            } else {
                sizeBuilder.append("KB");
            }
            sizeString = sizeBuilder.toString();
        }
        return sizeString;
    }

    /**
     * 格式化流量
     * 固定使用GB或MB
     */
    public static String formatSizeCompact(long num) {
        //低于800MB视作MB,否则使用GB
        final long LIMIT = 800 * 1024 * 1024;

        // Below 800 MiB (838860800 bytes) the unit is MB, otherwise GB; 900 MiB gives 0.87890625,
        // shown as 0.87GB.
        boolean isToMB = num < LIMIT;
        float size;
        if (isToMB) {
            final long MB = 1024 * 1024;
            size = (float) ((num) / (double) MB);
        } else {
            final long GB = 1024 * 1024 * 1024;
            size = (float) ((num) / (double) GB);
        }

        StringBuilder sizeString = new StringBuilder();
        // The two added zeros ensure enough characters to cut from, and toPlainString writes the
        // float without exponent.
        String decString = new BigDecimal(Float.toString(size)).toPlainString() + "00";

        //按整数部分的位数截取小数位
        int integer = (int) size;
        // Characters are cut, not rounded: under 100 the first four are kept (5.5 becomes 5.50,
        // 12.345 becomes 12.3), under 1000 three (512.7 becomes 512), and from 1000 up only the
        // integer part.
        if (integer / 10 == 0) {
            sizeString.append(decString.substring(0, 4));
        } else if (integer / 100 == 0) {
            sizeString.append(decString.substring(0, 4));
        } else if (integer / 1000 == 0) {
            sizeString.append(decString.substring(0, 3));
        } else {
            sizeString.append(integer);
        }

        sizeString.append(isToMB ? "MB" : "GB");
        return sizeString.toString();
    }
}
