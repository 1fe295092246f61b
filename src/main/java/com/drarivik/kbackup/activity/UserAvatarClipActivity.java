/*
 * Lets the user crop a picture into an avatar, saves the crop to the fixed face photo path and
 * starts its upload. onAccountChanged loads the source image from intent extras into the
 * ClipLayout, which holds it until OK is pressed. onClick then stores the crop, marks the avatar
 * for upload and returns the path to the caller, while RegisterPageReport records the page visit
 * and its outcome.
 */
package com.drarivik.kbackup.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.drarivik.account.model.AccountInfo;
import com.drarivik.common.utils.FileUtils2;
import com.drarivik.kbackup.BmKInfoc.RegisterPageReport;
import com.drarivik.kbackup.KBackupApplication;
import com.drarivik.kbackup.R;
import com.drarivik.kbackup.config.BackupSettings;
import com.drarivik.kbackup.define.FacePhotoPath;
import com.drarivik.kbackup.engine.BackupEngineClient;
import com.drarivik.kbackup.net.UserInfo;
import com.drarivik.kbackup.ui.widget.ClipLayout;
import com.drarivik.kbackup.utils.BitmapUtil;

import java.io.File;

public class UserAvatarClipActivity extends BaseActivity implements View.OnClickListener {

    ClipLayout clipLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_user_clip_picture);
        onAccountChanged(currentAccount);
        RegisterPageReport.getInstance().markProfilePage();
    }

    @Override
    protected final void onAccountChanged(AccountInfo account) {
        super.onAccountChanged(account);

        clipLayout = (ClipLayout) this.findViewById(R.id.clip_layout);

        findViewById(R.id.ok).setOnClickListener(this);
        findViewById(R.id.cancel).setOnClickListener(this);

        // A file path in "user_bitmap" wins when that file exists; otherwise the "user_bitmap_uri"
        // content is decoded, and with neither the screen closes at once.
        Uri bitmapUri = getIntent().getParcelableExtra("user_bitmap_uri");

        String bitmapPath = getIntent().getStringExtra("user_bitmap");
        if (FileUtils2.exists2(bitmapPath)) {
            Window window = getWindow();
            Bitmap bitmap = BitmapUtil.decodeFileWithSize(bitmapPath, 800);
            clipLayout.setSourceImage(bitmap, window);
        } else {
            if (bitmapUri != null) {
                Window window = getWindow();

                Bitmap bitmap = BitmapUtil.decodeBitmapFromUri(bitmapUri, this);
                clipLayout.setSourceImage(bitmap, window);
            } else {
                finish();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // clipLayout is assigned in onAccountChanged before any early finish, so it is set by the
        // time onDestroy runs.
        clipLayout.onDestory();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.cancel:
        case R.id.title:
            RegisterPageReport.getInstance().setProfileResult(false);
            finish();
            break;
        case R.id.ok:
            // 读取ClipLayout上裁剪好位图
            Bitmap bitmap = clipLayout.getBitmap();
            // 存储
            String path = FacePhotoPath.facePhotoPath;
            File file = new File(path);
            // Any old avatar file is removed first so a failed save cannot leave the previous
            // picture at that path.
            if (file.exists() && file.isFile()) {
                file.delete();
            }
            file = null;
            if (BitmapUtil.saveBitmap(bitmap, path)) {
                file = new File(path);
            }
            // filename is the saved file's path, or an empty string when saveBitmap failed.
            String filename = file == null ? "" : file.getPath();

            Intent intent = new Intent();
            if (filename != null) {
                UserInfo.getInstance(KBackupApplication.mContext).setUserFacePath(filename);
                BackupSettings settings = BackupSettings.getInstance(KBackupApplication.mContext);
                // The upload flag is stored before startAvatarUpload is called, and the same path
                // goes back to the caller as the "user_bitmap" extra.
                settings.setNeedUploadUserAvatar(true);
                // 立即上传头像
                BackupEngineClient client = BackupEngineClient.getInstance();
                client.startAvatarUpload();
                intent.putExtra("user_bitmap", filename);
            }
            // 返回
            setResult(RESULT_OK, intent);
            finish();
            // 上报
            RegisterPageReport.getInstance().setProfileResult(true);
            break;
        default:
            break;
        }
    }
}
