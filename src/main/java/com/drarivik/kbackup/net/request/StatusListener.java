/*
 * Listener for textual status, per-type counts and named progress given as current and total
 * values.
 */
package com.drarivik.kbackup.net.request;

public interface StatusListener {
    void onStatus(final String status);
    void onCount(final String type, final int count);
    void onRangeProgress(final String name, final long current, final long total);
}
