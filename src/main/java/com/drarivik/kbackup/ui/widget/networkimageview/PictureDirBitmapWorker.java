/*
 * Builds one grid bitmap from a list of pictures. For each picture it tries the same local sources
 * and single thumbnail download as the one-picture worker and collects the bitmaps that decode. It
 * then passes them to BitmapUtil.makeThumbnailGrid with the small divider size and recycles all of
 * them.
 */
package com.drarivik.kbackup.ui.widget.networkimageview;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.drarivik.kbackup.KBackupApplication;
import com.drarivik.kbackup.R;
import com.drarivik.kbackup.aidl.Picture;
import com.drarivik.kbackup.define.KPictureDef;
import com.drarivik.kbackup.engine.BackupEngineClient;
import com.drarivik.kbackup.utils.BitmapUtil;
import com.drarivik.kbackup.utils.MediaScanHelper;

import java.util.ArrayList;
import java.util.List;

public class PictureDirBitmapWorker implements IRequestBitmapWorker {
    private List<Picture> mPictures;

    public PictureDirBitmapWorker(List<Picture> pictures) {
        mPictures = pictures;
    }

    @Override
    public Bitmap requestBitmap() {
        // Pictures that fail are skipped, so for 4 pictures with 1 failure the grid gets 3
        // bitmaps; an empty input list gives it an empty list.
        final int count = mPictures.size();
        
        List<Bitmap> list = new ArrayList<Bitmap>(count);
        Bitmap bitmap = null;
        for (int i = 0; i < count; ++i) {
            Picture item = mPictures.get(i);
            bitmap = getBitmapFromPicture(item);
            
            if (bitmap == null) {
                if (!item.isFlagOne()) {
                    int storeType = KPictureDef.ThumbnailType.small.getCode();
                    // A download result of 0 means success, after which the same lookup runs once
                    // more for this picture.
                    if (BackupEngineClient.getInstance().downloadThumbnail(item, storeType) == 0) {
                    	bitmap = getBitmapFromPicture(item);
                    }
                }
            }
            
            if (bitmap != null) {
                list.add(bitmap);
            }
        }
        
        // The divider size is read in pixels from the application context's resources.
        bitmap = BitmapUtil.makeThumbnailGrid(list, KBackupApplication.mContext.getResources().getDimensionPixelSize(R.dimen.picture_dir_detail_item_divider_small));
        
        // Every input is recycled after the grid is built, so makeThumbnailGrid must return a new
        // bitmap and not one from the list.
        for (Bitmap bm : list) {
        	if (bm != null && !bm.isRecycled()) {
        		bm.recycle();
        	}
        }
        list.clear();
        System.gc();

        return bitmap;
    }

    private Bitmap getBitmapFromPicture(Picture item) {
        Bitmap bitmap = null;
        if (!TextUtils.isEmpty(item.getCachedName())) { // 首先是否已经存在本地的压缩缓存图
            bitmap = decodeFile(item.getCachedPath(), item.getWidth());
        }
        
        if (bitmap == null) {
            if (!TextUtils.isEmpty(item.getBigName())) { // 接着尝试打开大图
                bitmap = decodeFile(item.getBigPath(), item.getWidth());
            }
        }
        
        if (bitmap == null) { // 最后尝试从原路径解码
            if (item.isFlagOne()) {
                String path = item.getHashValue();
                bitmap = decodeFile(path, item.getWidth());
                if (bitmap == null) { // 发广播给媒体库刷新数据库
                    MediaScanHelper.sendMediaScanBroadcast(KBackupApplication.mContext, path);
                }
            }
        }
        
        return bitmap;
    }

	/**
	 * size is the picture's width, passed to decodeThumbnail unchanged.
	 */
	private Bitmap decodeFile(String path, int size) {
		Bitmap bm;
		bm = BitmapUtil.decodeThumbnail(path, size);
		return bm;
	}
}
