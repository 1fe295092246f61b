package com.drarivik.kbackup.net.transfer;

/**
 *
 * This interface defines how to receive upload status.
 *
 */
public interface UploadCallback {
    /**
     * Callback notifying the progress report of communication task
     *
     * @param path
     *            Path on file system of the segment is processing
     * @param progress
     *            amount uploaded so far
     * @param total
     *            total amount to be uploaded
     **/
    void onProgress(String path, long progress, long total);

    /**
     * Callback notifying the upload state change of a task.
     *
     * @param path
     *            file path on local system
     * @param errorCode
     *            error code of this path
     * @param bucketKey
     *            bucket key
     * @param reverse
     *            upload id of the file
     */
    void onPathError(String path, int errorCode, String bucketKey, String reverse);

    /**
     * Callback notifying that processing of a path has started.
     *
     * @param path
     *            Path on file system of the segment is processing
     */
    void onPathStart(String path);

    /**
     * Callback notifying that all paths have been processed.
     *
     */
    void onAllDone();
}
