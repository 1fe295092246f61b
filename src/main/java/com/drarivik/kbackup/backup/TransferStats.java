/*
 * Mutable pair of byte counters, total and done, both starting at zero.
 */
package com.drarivik.kbackup.backup;

final class TransferStats {
    public long totalBytes = 0;
    public long doneBytes = 0;

    private TransferStats() {
    }

    TransferStats(byte dummy) {
        this();
    }

}
