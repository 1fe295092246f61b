/*
 * Turns a byte count into short text such as "1.43MB" and can split that text into its number and
 * unit.
 */
package com.drarivik.kbackup.videomove;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

/**
 * UI字符串格式化类
 */
public final class FileSizeFormatter {

    public static String formatSize(long size) {
        // Units switch at 1000 of the smaller unit, not 1024, so 1,024,000 bytes already prints as
        // "0.98MB".
        float roughtValue;
        String sizeName;
        // 根据文件大小的长度级来确定单位
        if (size >= 1048576 * 1000) {// 1G
            roughtValue = (float) (size / (1024.0 * 1024 * 1024));
            sizeName = "GB";
        } else if (size >= 1024 * 1000) {// 1M
            roughtValue = (float) (size / (1024.0 * 1024));
            sizeName = "MB";
        } else {
            roughtValue = (float) (size / 1024.0);
            sizeName = "KB";
        }

        // Larger values get fewer decimals; for example, 1536 bytes is 1.5 KB and prints as
        // "1.50KB", while 150.2 prints as "150".
        String formatString;
        //根据值来设置保留的格式位数，默认为两位
        if (roughtValue >= 100) {
            formatString = "#0";
        } else if (roughtValue >= 10) {
            formatString = "#0.0";
        } else {
            formatString = "#0.00";
        }
        DecimalFormat df = new DecimalFormat(formatString);
        DecimalFormatSymbols symbols = df.getDecimalFormatSymbols();
        // Forcing '.' keeps the output the same in locales whose decimal separator is a comma.
        symbols.setDecimalSeparator('.');
        df.setDecimalFormatSymbols(symbols);
        return df.format(roughtValue).replaceAll("-", ".") + sizeName;
    }

    /**
     * The same figure as formatSize, split into the number and its unit, e.g. {"1.23", "GB"}.
     */
    public static String[] formatSizeParts(long size) {
        String formatted = formatSize(size);
        // The split works because every unit is two letters: "1.50KB" becomes "1.50" and "KB".
        int unitStart = formatted.length() - 2;
        return new String[] {formatted.substring(0, unitStart), formatted.substring(unitStart)};
    }


}
