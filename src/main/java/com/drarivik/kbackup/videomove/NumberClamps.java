/*
 * Clamps values from below only: floats to at least 1 and longs to at least 1024.
 */
package com.drarivik.kbackup.videomove;

/**
 * 提供简单数据值域约束的工具集合
 */
public final class NumberClamps {
    public static float clampFloat(float v) {
        if (v < 1) return 1f;
        return v;
    }

    public static long clampLong(long v) {
        if (v < 1024) return 1024;
        return v;
    }
}
