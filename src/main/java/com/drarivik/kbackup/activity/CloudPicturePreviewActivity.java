package com.drarivik.kbackup.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.drarivik.kbackup.R;
import com.drarivik.kbackup.aidl.Picture;
import com.drarivik.kbackup.engine.BackupEngineClient;
import com.drarivik.kbackup.tasklist.BackupPromptDialogFragment;
import com.drarivik.kbackup.ui.dialog.LoadingDialog;
import com.drarivik.kbackup.utils.ToastUtils;

import java.io.File;
import java.util.List;

/**
 * Pager preview of a folder's pictures in the cloud (opened by CloudPictureDirDetailActivity).
 * The bottom bar saves the shown picture to the phone (result: message 17002), downloads its full
 * image (dialog 1031, then CloudPictureDownloadSourcePictureActivity) or deletes it from the cloud
 * (dialog 1015, then CloudPicturePreviewHandler). The result (RESULT_OK) says whether pictures were
 * deleted ("extra_is_delete_picture") or a delete failed ("extra_picture_is_delete_exception").
 */
public class CloudPicturePreviewActivity extends PreviewBaseActivity {

    private static final int REQUEST_DOWNLOAD = 203;

    BackupEngineClient cloudEngine;
    LoadingDialog loading;
    /** Pictures the engine reported deleted (message 12009). */
    int deleteCount = 0;

    private CloudPicturePreviewHandler handler;
    private BackupPromptDialogFragment dialogFragment;
    private TextView nameView;
    private TextView sizeView;
    private boolean deleted = false;
    private boolean deleteException = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        cloudEngine = BackupEngineClient.getInstance();
        loading = new LoadingDialog(this);
        dialogFragment = BackupPromptDialogFragment.newInstance(getSupportFragmentManager());
        handler = new CloudPicturePreviewHandler(this, (byte) 0);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Restore, delete and download results come to the handler of the screen in front.
        cloudEngine.attachHandler(handler);
    }

    @Override
    protected void onDestroy() {
        if (loading != null) {
            loading.dismiss();
        }
        super.onDestroy();
    }

    @Override
    protected final void initViews() {
        super.initViews();
        nameView = (TextView) findViewById(R.id.name);
        nameView.setVisibility(View.VISIBLE);
        sizeView = (TextView) findViewById(R.id.size);
        sizeView.setVisibility(View.VISIBLE);

        ViewGroup actions = (ViewGroup) findViewById(R.id.preview_action_layout);
        LayoutInflater.from(this).inflate(R.layout.activity_cloud_picture_preview_actions, actions, true);
        actions.setVisibility(View.VISIBLE);
        actions.findViewById(R.id.preview_btn_restore_local).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Picture picture = getCurrentPicture();
                if (picture != null) {
                    // The downloaded full image when there is one, else the large preview.
                    int source = new File(picture.getFilePath()).exists() ? 0 : 2;
                    cloudEngine.startRestoreFrom(handler, picture.getFileId(), source);
                }
            }
        });
        actions.findViewById(R.id.preview_btn_full_image).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Picture picture = getCurrentPicture();
                if (picture != null) {
                    Bundle args = new Bundle();
                    args.putLong("extra_picture_size", picture.getSize());
                    dialogFragment.showWithArgs(1031, args);
                }
            }
        });
        actions.findViewById(R.id.preview_btn_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getCurrentPicture() != null) {
                    dialogFragment.showById(1015);
                }
            }
        });
    }

    @Override
    protected final TextView getNameView() {
        return nameView;
    }

    @Override
    protected final TextView getSizeView() {
        return sizeView;
    }

    @Override
    protected final List<Picture> loadPictures(int offset, int count) {
        return pictureManager.getPictures(false, packageName, offset, count);
    }

    @Override
    public void onDialogConfirm(int dialogId, Bundle bundle) {
        super.onDialogConfirm(dialogId, bundle);
        switch (dialogId) {
            case 1015:
                handler.sendEmptyMessage(12007);
                break;
            case 1031:
                handler.sendEmptyMessage(27004);
                break;
            default:
                break;
        }
    }

    /**
     * The shown picture was deleted: it leaves the pager, and the preview closes when none is left.
     */
    final void onDeleteSucceeded() {
        deleted = true;
        ToastUtils.showShortResource(this, R.string.del_cloud_toast_finish);
        if (currentIndex >= 0 && currentIndex < pictures.size()) {
            pictures.remove(currentIndex);
        }
        pictureCount = pictures.size();
        if (totalSize > 0) {
            totalSize--;
        }
        if (pictureCount == 0) {
            finishWithResult();
            return;
        }
        lastIndex = pictureCount - 1;
        if (currentIndex > lastIndex) {
            currentIndex = lastIndex;
        }
        // A new adapter, because the recycled page views do not follow a removed position.
        pagerAdapter = new PreviewPagerAdapter(this);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(currentIndex);
        onPictureShown();
    }

    /**
     * The delete failed with the engine's error code.
     */
    final void showDeleteError(int errorCode) {
        deleteException = true;
        Bundle args = new Bundle();
        args.putInt("errCode", errorCode);
        dialogFragment.showWithArgs(1017, args);
    }

    /**
     * A downloaded full image replaces the shown one.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_DOWNLOAD && resultCode == RESULT_OK && pagerAdapter != null) {
            pagerAdapter = new PreviewPagerAdapter(this);
            viewPager.setAdapter(pagerAdapter);
            viewPager.setCurrentItem(currentIndex);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finishWithResult();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected final void finishWithResult() {
        Intent data = new Intent();
        data.putExtra("extra_is_delete_picture", deleted);
        data.putExtra("extra_picture_is_delete_exception", deleteException);
        setResult(RESULT_OK, data);
        finish();
    }
}
