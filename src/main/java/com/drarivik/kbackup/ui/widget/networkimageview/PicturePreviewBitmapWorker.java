package com.drarivik.kbackup.ui.widget.networkimageview;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.drarivik.kbackup.KBackupApplication;
import com.drarivik.kbackup.aidl.Picture;
import com.drarivik.kbackup.define.KPictureDef;
import com.drarivik.kbackup.engine.BackupEngineClient;
import com.drarivik.kbackup.utils.BitmapUtil;

/**
 * The picture at screen size for the full-screen preview: the photo on the phone when it is
 * there, else the big copy kept from the cloud, fetched first when missing.
 */
public class PicturePreviewBitmapWorker implements IRequestBitmapWorker {
    private final Picture mPicture;

    public PicturePreviewBitmapWorker(Picture picture) {
        mPicture = picture;
    }

    @Override
    public Bitmap requestBitmap() {
        Bitmap result = decodeLocal();
        if (result == null && !mPicture.isFlagOne()) {
            int storeType = KPictureDef.ThumbnailType.middle.getCode();
            if (BackupEngineClient.getInstance().downloadThumbnail(mPicture, storeType) == 0) {
                result = decodeLocal();
            }
        }
        return result;
    }

    private Bitmap decodeLocal() {
        Bitmap result = null;
        if (mPicture.isFlagOne()) {
            // For a picture on the phone the hash value is its path.
            result = decode(mPicture.getHashValue());
        }
        if (result == null && !TextUtils.isEmpty(mPicture.getBigName())) {
            result = decode(mPicture.getBigPath());
        }
        if (result == null && !TextUtils.isEmpty(mPicture.getCachedName())) {
            result = decode(mPicture.getCachedPath());
        }
        return result;
    }

    private static Bitmap decode(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        DisplayMetrics dm = KBackupApplication.mContext.getResources().getDisplayMetrics();
        return BitmapUtil.loadScaledBitmap(path, dm.widthPixels, dm.heightPixels);
    }
}
