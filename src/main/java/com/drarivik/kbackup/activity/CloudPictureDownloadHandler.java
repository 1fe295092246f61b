/*
 * Passes download progress and completion messages to the screen that downloads one cloud picture
 * at full size. Each message carries a picture id in its data bundle, and only a message whose id
 * matches the screen's current picture gets through.
 */
package com.drarivik.kbackup.activity;

import android.os.Bundle;
import android.os.Message;

import com.drarivik.kbackup.cache.CacheClearHandler;

final class CloudPictureDownloadHandler extends CacheClearHandler {
    final CloudPictureDownloadSourcePictureActivity activity;

    private CloudPictureDownloadHandler(CloudPictureDownloadSourcePictureActivity activity) {
        this.activity = activity;
    }

    // Used by the activity; the byte parameter only sets this apart from the private constructor
    CloudPictureDownloadHandler(CloudPictureDownloadSourcePictureActivity activity, byte unused) {
        this(activity);
    }

    @Override
    public final void handleMessage(Message msg) {
        super.handleMessage(msg);
        Bundle data = msg.getData();
        // A bundle without the id yields -1, which matches only a picture whose id is -1; a null
        // picture drops the message.
        if (data != null && this.activity.picture != null && data.getLong("extra_picture_id", -1) == this.activity.picture.getFileId()) {
            long totalSize;
            long downloadedSize;
            switch (msg.what) {
                case 27002:
                    this.activity.onDownloadFinished(msg.arg1);
                    return;
                case 27003:
                    // Sizes missing from the bundle read as 0, and the activity takes downloaded
                    // before total, the reverse of the order they are read.
                    totalSize = data.getLong("extra_picture_total_size", 0);
                    downloadedSize = data.getLong("extra_picture_downloaded_size", 0);
                    this.activity.onDownloadProgress(downloadedSize, totalSize);
                    return;
                default:
                    return;
            }
        }
    }
}
