package com.drarivik.kbackup.adapter;

// Cache for item size dimensions
public final class ItemSizeCache {
    /**
     * Both sizes stay 0 until sizeReady is set; being static, they are shared by every list.
     */
    public static int itemWidth = 0;
    public static int itemHeight = 0;
    public static boolean sizeReady = false;
}
