/*
 * Computes what percent a part is of a total, from 0 to 100, after dividing both by a shared power
 * of 1024.
 */
package com.drarivik.kbackup.utils;

public final class PercentCalculator {

    public static float calculatePercent(long local, long total) {
        float val = 0.0f;
        if (total <= 0 || local <= 0) {
            return val;
        }
        if (total <= local) {
            val = 100.0f;
            return val;
        }
        // Example: 1 GiB of 4 GiB gives divisor 1048576, then 1024 * 100 / 4096 = 25.
        long mods = getDivisor(local, total, 1024);

        float local_ret = local / mods;
        float total_ret = total / mods;

        val = (local_ret * 100) / total_ret;

        return val;
    }

    // 数值过大时逐级放大除数
    private static long getDivisor(long local, long total, long mods) {
        long ll = local / mods;
        long tt = total / mods;
        if (tt > 1024 * 1000 && ll > 1024 * 1000)
            return getDivisor(local, total, mods * 1024);
        return mods;
    }
}
