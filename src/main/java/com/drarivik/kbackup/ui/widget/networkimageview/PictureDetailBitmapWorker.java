/*
 * Produces a bitmap for one Picture by trying local files in order: the cached copy, the big copy,
 * then, for flagged pictures, the hash value used as a file path. If all of these fail and the
 * flag is unset, it asks BackupEngineClient to download a small thumbnail and retries the same
 * lookups once.
 */
package com.drarivik.kbackup.ui.widget.networkimageview;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.drarivik.kbackup.KBackupApplication;
import com.drarivik.kbackup.aidl.Picture;
import com.drarivik.kbackup.define.KPictureDef;
import com.drarivik.kbackup.engine.BackupEngineClient;
import com.drarivik.kbackup.utils.BitmapUtil;
import com.drarivik.kbackup.utils.MediaScanHelper;

public class PictureDetailBitmapWorker implements IRequestBitmapWorker {
    private Picture mPicture;

    public PictureDetailBitmapWorker(Picture picture) {
        mPicture = picture;
    }

    @Override
    public Bitmap requestBitmap() {
        Bitmap result = getBitmapFromPicture();
        if (result == null) {
            // Flagged pictures never trigger a download; for them a failed decode sends a media
            // scan broadcast instead.
            if (!mPicture.isFlagOne()) {
                int storeType = KPictureDef.ThumbnailType.small.getCode();
                // Only a return code of 0 counts as success; any other value leaves the result
                // null.
                if (BackupEngineClient.getInstance().downloadThumbnail(mPicture, storeType) == 0) {
                	result = getBitmapFromPicture();
                }
            }
        }
        
        return result;
    }
    
    private Bitmap getBitmapFromPicture() {
        Bitmap result = null;

        if (!TextUtils.isEmpty(mPicture.getCachedName())) { // 首先是否已经存在本地的压缩缓存图
            result = decodeFile(mPicture.getCachedPath());
        }

        if (result == null) {
            if (!TextUtils.isEmpty(mPicture.getBigName())) { // 接着尝试打开大图
                result = decodeFile(mPicture.getBigPath());
            }
        }

        if (result == null) { // 最后尝试从原路径解码
            if (mPicture.isFlagOne()) {
                String path = mPicture.getHashValue();
                result = decodeFile(path);
                if (result == null) { // 发广播给媒体库刷新数据库
                	MediaScanHelper.sendMediaScanBroadcast(KBackupApplication.mContext, path);
                }
            }
        }
        
        return result;
    }
    
    private Bitmap decodeFile(String path) {
    	Bitmap result;
    	// Every source file is decoded against the picture's width, whichever copy it is.
    	result = BitmapUtil.decodeThumbnail(path, mPicture.getWidth());
    	return result;
    }
}
