package com.drarivik.kbackup.engine;

/**
 * Reports the count of active tasks, and KTaskAutoRetryHelper keeps retrying only while it is not
 * zero.
 */
public abstract interface TaskStateSource {

    public abstract int getActiveCount();

}
