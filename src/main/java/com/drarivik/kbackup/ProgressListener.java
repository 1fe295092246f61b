/*
 * Callback receiving a progress value for the file at a given path.
 */
package com.drarivik.kbackup;

public interface ProgressListener {
    public void onProgress(String filePath, long progress);
}
