/*
 * Handles the preview screen's results for a single cloud picture: restoring it to the device,
 * deleting it, and opening the full-size download screen. Deleting takes two steps. 12007 marks
 * the current picture for deletion with the engine and starts its category-12 run, and the answer
 * arrives as 18002, which closes the loading dialog. 12009 reruns the same category.
 */
package com.drarivik.kbackup.activity;

import android.content.Intent;
import android.os.Message;

import com.drarivik.kbackup.R;
import com.drarivik.kbackup.aidl.Picture;
import com.drarivik.kbackup.cache.CacheClearHandler;
import com.drarivik.kbackup.utils.ToastUtils;

final class CloudPicturePreviewHandler extends CacheClearHandler {
    final CloudPicturePreviewActivity activity;

    private CloudPicturePreviewHandler(CloudPicturePreviewActivity activity) {
        this.activity = activity;
    }

    // Used by the activity; the byte parameter only sets this apart from the private constructor
    CloudPicturePreviewHandler(CloudPicturePreviewActivity activity, byte unused) {
        this(activity);
    }

    @Override
    public final void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            case 17002:
                // A nonzero arg1 means the restore failed; a fixed message is shown and the code
                // itself is not.
                if (msg.arg1 != 0) {
                    ToastUtils.showShortResource(this.activity.getApplicationContext(), R.string.picture_preview_restore_to_local_faild);
                    return;
                }
                // The success toast joins two strings with a newline, the second naming the
                // Download folder as where the file went.
                String info = this.activity.getString(R.string.picture_preview_restore_to_local_success) + "\n" + this.activity.getString(R.string.picture_preview_restore_to_local_path_notice, new Object[]{"Download"});
                ToastUtils.showShortMessage(info);
                return;
            case 18002:
                this.activity.loading.dismiss();
                // arg1 0 means success; any other value goes to showDeleteError so the screen can
                // choose a message for it.
                if (msg.arg1 == 0) {
                    this.activity.onDeleteSucceeded();
                    return;
                } else {
                    this.activity.showDeleteError(msg.arg1);
                    return;
                }
            case 27004:
                Picture picture = this.activity.getCurrentPicture();
                if (picture != null) {
                    // The position, the activity's totalSize and the file id go to the download
                    // screen, and its result comes back under request code 203.
                    Intent intent = new Intent(this.activity, CloudPictureDownloadSourcePictureActivity.class);
                    intent.putExtra("extra_picture_pistion", this.activity.getPosition());
                    intent.putExtra("extra_picture_total_size", this.activity.totalSize);
                    intent.putExtra("extra_picture_id", picture.getFileId());
                    this.activity.startActivityForResult(intent, 203);
                    return;
                }
                return;
            case 12007:
                Picture picture_ = this.activity.getCurrentPicture();
                if (picture_ != null) {
                    this.activity.loading.show(1, R.string.del_cloud_loading_text);
                    // Only the picture on screen is deleted, as a one-element id array, and the
                    // engine run that follows answers with 18002.
                    long[] ids = new long[]{picture_.getFileId()};
                    this.activity.cloudEngine.deletePictures(ids);
                    this.activity.cloudEngine.startScanning(this, 12);
                    return;
                }
                return;
            case 12009:
                // As on the folder screen, each 12009 counts one delete and runs the delete again
                // through the engine's category entry.
                CloudPicturePreviewActivity cloudPicturePreviewActivity = this.activity;
                cloudPicturePreviewActivity.deleteCount++;
                this.activity.loading.show(1, R.string.del_cloud_loading_text);
                this.activity.cloudEngine.startScanByType(this, 12);
                return;
            default:
                return;
        }
    }
}
