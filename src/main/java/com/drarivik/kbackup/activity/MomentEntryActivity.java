/*
 * Lets the user take a photo with the camera or pick one from the gallery, then opens
 * MomentGalleryPreviewActivity with the chosen image's path or Uri. There is no layout, only a
 * choice dialog shown in onCreate. finish always returns RESULT_OK with an extra that tells the
 * caller whether the dialog was cancelled.
 */
package com.drarivik.kbackup.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.drarivik.kbackup.R;
import com.drarivik.kbackup.utils.ActivityUtils;
import com.drarivik.kbackup.utils.BitmapUtil;
import com.drarivik.kbackup.utils.InputMethodUtils;
import com.drarivik.kbackup.utils.IntentHelper;
import com.drarivik.kbackup.utils.StorageUtils;
import com.drarivik.kbackup.utils.ToastUtils;

public class MomentEntryActivity extends BaseActivity {

    Context context = null;
    /**
     * Set when the camera option is chosen, and read back for request 1 to find the captured file.
     */
    Uri pickedUri = null;
    /**
     * Cleared only when the choice dialog is cancelled. finish turns it into the extra value 1,
     * and otherwise sends 0.
     */
    boolean needToFinish = true;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        context = this;
        super.onCreate(savedInstanceState);

        //弹出选择图片的dialog
        String[] selectionItems = getResources().getStringArray(R.array.set_usr_img_items);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        final AlertDialog userImgAlertDialog = builder.setItems(selectionItems, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    // Without external storage, and on any exception from either launcher, the
                    // same storage-not-found toast appears and the activity stays open.
                    if (StorageUtils.hasExternalStorage()) {
                        // Item 0 opens the gallery; any other index starts the camera.
                        if (which == 0) {
                            ActivityUtils.pickImageFromGallery(MomentEntryActivity.this);
                        } else {
                            pickedUri = ActivityUtils.captureImage(MomentEntryActivity.this);
                        }
                    } else {
                        ToastUtils.showShortResource(context, R.string.user_avatar_str_sdcard_not_found);
                    }
                } catch (Exception e) {
                    ToastUtils.showShortResource(context, R.string.user_avatar_str_sdcard_not_found);
                }
            }
        }).create();

        userImgAlertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                needToFinish = false;
                finish();
            }
        });

        userImgAlertDialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
        case 0:
            // Request 0 is read as a gallery pick. A resolved file path is preferred, and the raw
            // Uri is the fallback under a different extra key, since the preview reads both keys.
            // resultCode is not checked, and null data goes straight to finish.
            if (data != null) {
                Intent intent = new Intent(this, MomentGalleryPreviewActivity.class);
                Uri uri = data.getData();
                String path = BitmapUtil.getPathFromUri(this, uri);

                if (!TextUtils.isEmpty(path)) {
                    intent.putExtra("extra_key_bitmap", path);
                    startActivity(intent);
                } else if(uri != null) {
                    intent.putExtra("extra_key_bitmap_uri", uri);
                    startActivity(intent);
                }
            }
            finish();
            break;

        // Request 1 resolves a path from pickedUri and the returned data. With no path, nothing is
        // started.
        case 1:
            if (resultCode == RESULT_OK) {
                String path = IntentHelper.getFilePathFromIntent(this, pickedUri, data);

                if (!TextUtils.isEmpty(path)) {
                    Intent intent = new Intent(this, MomentGalleryPreviewActivity.class);
                    intent.putExtra("extra_key_bitmap", path);
                    startActivity(intent);
                }

            }
            finish();
            break;

        // Every branch, unknown request codes included, ends in finish, so the caller always gets
        // a result.
        default:
            finish();
            break;
        }
    }

    @Override
    public void finish() {

    	Intent intent = new Intent();
		if(needToFinish) {
			intent.putExtra("extra_is_need_to_finish", 0);
		} else {
			intent.putExtra("extra_is_need_to_finish", 1);
		}

        // The result is always RESULT_OK, so callers can tell a cancel apart only by
        // extra_is_need_to_finish. The keyboard is hidden after super.finish.
        setResult(RESULT_OK, intent);
        super.finish();
        InputMethodUtils.hideSoftInput(this);
    }
}
