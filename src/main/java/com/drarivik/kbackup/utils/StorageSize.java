package com.drarivik.kbackup.utils;

/**
 * Sizes in bytes. Both zero means the path was unwritable. sumWritableSize adds into instances in
 * place.
 */
public final class StorageSize {
    public long total = 0;
    public long available = 0;
}
