/*
 * Looks the picture up by id through the engine and shows its preview under the plain path key
 * with progress at zero. It then attaches the handler and asks the engine to download the full
 * image. onDownloadProgress and onDownloadFinished are where the download's reports land. On
 * success the picture is read again and redrawn under a suffixed cache key, so a new bitmap is
 * decoded. The handler is attached again on each resume, and the private image cache is cleared in
 * onDestroy.
 */
package com.drarivik.kbackup.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.drarivik.kbackup.R;
import com.drarivik.kbackup.aidl.Picture;
import com.drarivik.kbackup.define.KPictureDef;
import com.drarivik.kbackup.engine.BackupEngineClient;
import com.drarivik.kbackup.ui.widget.networkimageview.ImageCache;
import com.drarivik.kbackup.ui.widget.networkimageview.PicturePreviewBitmapWorker;
import com.drarivik.kbackup.ui.widget.networkimageview.SimpleImageCache;
import com.drarivik.kbackup.ui.widget.photoview.PhotoView;
import com.drarivik.kbackup.utils.SizeFormatter;
import com.drarivik.kbackup.utils.ToastUtils;

import java.util.Map;

/**
 * Downloads the full image of one cloud picture ("extra_picture_id") while showing its preview
 * and the progress (messages 27003), then shows the full image (message 27002, 0 = success). Opened
 * by CloudPicturePreviewActivity with "extra_picture_pistion" and "extra_picture_total_size" for
 * the title. RESULT_OK with "extra_picture_id" means the full image is on the phone now.
 */
public class CloudPictureDownloadSourcePictureActivity extends BaseActivity {

    /** The picture downloaded; CloudPictureDownloadHandler drops messages about other pictures. */
    Picture picture;

    private BackupEngineClient engine;
    private CloudPictureDownloadHandler handler;
    private ImageCache imageCache;
    private PhotoView imageView;
    private ProgressBar progressBar;
    private TextView progressText;
    private View progressLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cloud_picture_download);
        engine = BackupEngineClient.getInstance();
        handler = new CloudPictureDownloadHandler(this, (byte) 0);
        imageCache = new SimpleImageCache(KPictureDef.maxCacheBytes);

        Intent intent = getIntent();
        // -1 marks a missing extra; loadPicture turns any negative id into null, so the screen
        // then closes.
        long pictureId = intent.getLongExtra("extra_picture_id", -1);
        int position = intent.getIntExtra("extra_picture_pistion", 0);
        // The title is one-based: position 4 with a total of 20 shows "5/20". A total of 0 or less
        // leaves the title empty.
        long total = intent.getLongExtra("extra_picture_total_size", 0);
        ((TextView) findViewById(R.id.custom_title_label))
                .setText(total > 0 ? (position + 1) + "/" + total : "");
        findViewById(R.id.custom_title_btn_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        imageView = (PhotoView) findViewById(R.id.image);
        imageView.setDefaultDrawable(R.drawable.icon_picture_default);
        imageView.setImageCache(imageCache);
        progressLayout = findViewById(R.id.download_progress_layout);
        progressBar = (ProgressBar) findViewById(R.id.download_progress);
        progressText = (TextView) findViewById(R.id.download_progress_text);

        picture = loadPicture(pictureId);
        // Closes before the handler is attached or a download is requested, so nothing is started
        // for an unknown picture.
        if (picture == null) {
            finish();
            return;
        }
        showPicture("");
        // The bar starts at 0% against the picture's stored size, before any report arrives.
        onDownloadProgress(0, picture.getSize());
        // Attached before the download request, so the engine has a handler to report to from the
        // start.
        engine.attachHandler(handler);
        engine.downloadSourcePicture(handler, pictureId);
    }

    @Override
    protected void onResume() {
        super.onResume();
        engine.attachHandler(handler);
    }

    @Override
    protected void onDestroy() {
        if (imageCache != null) {
            imageCache.clearCache();
            imageCache = null;
        }
        super.onDestroy();
    }

    private Picture loadPicture(long pictureId) {
        if (pictureId < 0) {
            return null;
        }
        Map<Long, Picture> found = engine.getPicturesByIds(new long[] {pictureId});
        // Both a null map and an id missing from the map give null.
        return found == null ? null : found.get(pictureId);
    }

    /**
     * The cache key gets a suffix for the full image, so the preview's cached bitmap is not reused.
     */
    private void showPicture(String keySuffix) {
        String path = picture.getOriginalPath();
        if (TextUtils.isEmpty(path)) {
            path = picture.getFilePath();
        }
        // A picture with neither path loads under the key suffix alone.
        imageView.loadBitmap((path == null ? "" : path) + keySuffix, null, !picture.isFlagOne(),
                new PicturePreviewBitmapWorker(picture));
    }

    final void onDownloadProgress(long downloaded, long total) {
        // For 512 of 2048 bytes this gives 512*100/2048 = 25. The result is capped at 100 if more
        // than the size is reported, and a total of 0 gives 0 instead of dividing by zero.
        int percent = total > 0 ? (int) Math.min(100, downloaded * 100 / total) : 0;
        progressBar.setProgress(percent);
        progressText.setText(getString(R.string.picture_download_source_progress,
                SizeFormatter.formatSizeWithPattern(downloaded, "#0.0"),
                SizeFormatter.formatSizeWithPattern(total, "#0.0")));
    }

    /**
     * 0 is success: the picture is read again (it now has its full image) and shown.
     */
    final void onDownloadFinished(int result) {
        // The progress layout stays visible and no result is set, so the caller gets the default
        // RESULT_CANCELED.
        if (result != 0) {
            progressText.setText(R.string.picture_download_source_failed);
            ToastUtils.showShortResource(this, R.string.picture_download_source_failed);
            return;
        }
        // Read again so the shown picture reflects the downloaded file; if the lookup fails, the
        // old object is kept.
        Picture updated = loadPicture(picture.getFileId());
        if (updated != null) {
            picture = updated;
        }
        progressLayout.setVisibility(View.GONE);
        showPicture("#full");
        Intent data = new Intent();
        data.putExtra("extra_picture_id", picture.getFileId());
        // The screen stays open; the caller receives this result only when the user leaves.
        setResult(RESULT_OK, data);
    }
}
