package com.drarivik.kbackup.activity;

import android.os.Message;

import com.drarivik.kbackup.R;
import com.drarivik.kbackup.adapter.BasePictureDetailAdapter;
import com.drarivik.kbackup.adapter.CheckState;
import com.drarivik.kbackup.aidl.Picture;
import com.drarivik.kbackup.cache.AdapterCache;
import com.drarivik.kbackup.cache.CacheClearHandler;
import com.drarivik.kbackup.utils.ToastUtils;

import java.util.HashSet;
import java.util.Set;

/**
 * Handler for the cloud picture folder screen: it starts deleting the checked pictures, tracks
 * delete progress and acts on the result.
 */
final class CloudPictureDirDetailHandler extends CacheClearHandler {
    final CloudPictureDirDetailActivity activity;

    private CloudPictureDirDetailHandler(CloudPictureDirDetailActivity activity) {
        this.activity = activity;
    }

    // Used by the activity; the byte parameter only sets this apart from the private constructor
    CloudPictureDirDetailHandler(CloudPictureDirDetailActivity activity, byte unused) {
        this(activity);
    }

    @Override
    public final void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            case 12007: {
                this.activity.loading.show(1, R.string.del_cloud_loading_text);
                CheckState checkState = this.activity.pictureAdapter.getSelectionState();
                // A set, so a picture is passed only once even if both lists name it.
                Set<Picture> pictures = new HashSet<Picture>();
                // With everything checked, only the pictures unchecked afterwards are left out
                if (checkState.status == BasePictureDetailAdapter.CheckStatus.ALL_CHECK) {
                    pictures.addAll(this.activity.allPictures);
                    pictures.removeAll(checkState.cancelPictures);
                } else {
                    pictures.addAll(checkState.checkPictures);
                }
                this.activity.onDeleteStarted();
                this.activity.engine.deletePictures(CloudPictureDirDetailActivity.toIdArray(pictures));
                // The marked pictures are deleted by the engine's run for category 12; its answer,
                // 18002, comes to this handler.
                this.activity.engine.startScanning(this, 12);
                return;
            }
            case 12009:
                // Each 12009 adds one to deleteCount, keeps the loading dialog showing and runs
                // the delete again through the engine's category entry.
                this.activity.deleteCount++;
                this.activity.loading.show(1, R.string.del_cloud_loading_text);
                this.activity.engine.startScanByType(this, 12);
                return;
            case 18002:
                this.activity.loading.dismiss();
                // The cache is cleared on success and on failure, before arg1 is checked.
                AdapterCache.getInstance().clearAll();
                // An arg1 of 0 means success and refreshes list, title and bottom bar; any other
                // value is an error code, passed on after normal mode is restored.
                if (msg.arg1 == 0) {
                    ToastUtils.showShortResource(this.activity, R.string.del_cloud_toast_finish);
                    this.activity.onDeleteSucceeded();
                    this.activity.refreshPictureList();
                    this.activity.updateTitle();
                    this.activity.updateBottomBar();
                    return;
                }
                this.activity.restoreNormalMode();
                this.activity.showDeleteError(msg.arg1);
                return;
            default:
                return;
        }
    }
}
