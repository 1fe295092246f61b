/*
 * Listener contract with two callbacks, each taking a byte count: one for progress and one for
 * completion.
 */
package com.drarivik.kbackup.net.listener;

public interface ProgressListener {
    public void onProgress(long bytes);
    public void onComplete(long bytes);
}
