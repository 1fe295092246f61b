package com.drarivik.kbackup.utils;

/**
 * Reads the network type codes of the report helpers, where 0 means no usable network.
 */
public final class NetworkUtil {

    public static boolean isAvailable(int networkType) {
        return networkType != 0;
    }
}
