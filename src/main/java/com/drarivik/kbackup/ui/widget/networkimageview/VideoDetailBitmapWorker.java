package com.drarivik.kbackup.ui.widget.networkimageview;

import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.drarivik.kbackup.aidl.Video;
import com.drarivik.kbackup.utils.BitmapUtil;

/**
 * Thumbnail of a video on the phone: the media store's thumbnail file when there is one, else a
 * frame taken from the video itself.
 */
public class VideoDetailBitmapWorker implements IRequestBitmapWorker {
    private final Video mVideo;

    public VideoDetailBitmapWorker(Video video) {
        mVideo = video;
    }

    @Override
    public Bitmap requestBitmap() {
        if (mVideo == null) {
            return null;
        }
        Bitmap result = null;
        String thumbnailPath = mVideo.getThumbnailPath();
        if (!TextUtils.isEmpty(thumbnailPath)) {
            result = BitmapUtil.decodeBitmapFromPath(thumbnailPath);
        }
        if (result == null && !TextUtils.isEmpty(mVideo.getPath())) {
            result = ThumbnailUtils.createVideoThumbnail(mVideo.getPath(),
                    MediaStore.Images.Thumbnails.MINI_KIND);
        }
        return result;
    }
}
