/*
 * Base for request tasks: carries a completion flag, a result of type T, an optional TaskCallback
 * and a fixed retry count of 3.
 */
package com.drarivik.kbackup.net.request;

import com.drarivik.kbackup.net.listener.TaskCallback;

public abstract class AbstractTask<T> {

    /**
     * Protected so subclass constructors such as RangedRequest and UploadRequest can assign it
     * directly.
     */
    protected TaskCallback callback;

    private int retryCount = 3;
    /**
     * Volatile and also read and written through synchronized methods, so a finish on one thread
     * is seen by isFinished on another. Within this class it only moves from false to true.
     */
    private volatile boolean finished = false;

    private T result = null;

    public final int getRetryCount() {
        return retryCount;
    }

    public final synchronized void finish() {
        finished = true;
    }

    public final synchronized boolean isFinished() {
        return finished;
    }

    public final void setCallback(final TaskCallback c) {
        this.callback = c;
    }

    public final TaskCallback getCallback() {
        return callback;
    }

    public final T getResult() {
        return result;
    }
    
    public final void setResult(final T result) {
    	this.result = result;
    }
}
