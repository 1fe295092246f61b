/*
 * Holds a retry count, a limit and the last retry time in public mutable fields.
 */
package com.drarivik.kbackup.model;

public final class RetryStats {
    public int retryCount;
    public int maxRetries;
    public long lastRetryTime;
}
