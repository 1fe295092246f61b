/*
 * Mutable task statistics: state, start and end times, success and retry counts. State has no
 * getter.
 */
package com.drarivik.kbackup.openapi;

public interface TaskStats {

    void setState(int state);

    void setStartTime(long startTime);

    void setEndTime(long endTime);

    void setSuccessCount(int successCount);

    void setRetryCount(int retryCount);

    int getRetryCount();

    long getStartTime();

    long getEndTime();

    int getSuccessCount();
}
