/*
 * Total and available bytes of one storage, both zero until set.
 */
package com.drarivik.kbackup.utils;

public final class StorageInfo {
    public long totalBytes = 0;
    public long availableBytes = 0;
}
