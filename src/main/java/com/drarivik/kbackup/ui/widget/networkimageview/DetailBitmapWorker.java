/*
 * Loads a bitmap from a local file path, either downscaled to the requested size or, when the
 * bookmark flag is set, decoded at full size. requestBitmap picks the branch, and both helpers
 * return null for a null or empty path without touching the file system.
 */
package com.drarivik.kbackup.ui.widget.networkimageview;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.drarivik.kbackup.utils.BitmapUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class DetailBitmapWorker implements IRequestBitmapWorker {
    private String mPhotoPath;
    private boolean mIsBookmark;
	private int mReqWidth = 0;
	private int mReqHeight = 0;
	
	public DetailBitmapWorker(String photoPath, int reqWidth, int reqHeight, boolean isBookmark) {
		mPhotoPath = photoPath;
		mReqWidth = reqWidth;
		mReqHeight = reqHeight;
		mIsBookmark = isBookmark;
	}

	@Override
	public Bitmap requestBitmap() {
		Bitmap bitmap = null;
		// Bookmarks ignore mReqWidth and mReqHeight and are decoded at their stored size.
		if (!mIsBookmark) { 
			bitmap = getCompressedPhoto(mPhotoPath, mReqWidth, mReqHeight);
		} else {
			bitmap = getNormalPhoto(mPhotoPath);
		}
		
		return bitmap;
	}

    private Bitmap getCompressedPhoto(String photoPath, int reqWidth, int reqHeight) {
        Bitmap bitmap = null;
        if (photoPath != null && !photoPath.equals("")) {
            bitmap = BitmapUtil.loadScaledBitmap(photoPath, reqWidth, reqHeight);
        }

        return bitmap;
    }
    
    private Bitmap getNormalPhoto(String photoPath) {
    	Bitmap bitmap = null;
        if (photoPath != null && !photoPath.equals("")) {
            // BitmapFactory.decodeFile returns null for a missing or undecodable file, and that
            // null is passed on as the result.
            bitmap = BitmapFactory.decodeFile(photoPath);
            if (bitmap != null) {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                try {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
                } finally {
                    try {
						baos.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
                }
            }

        }
        
        return bitmap;
    }
    
}
