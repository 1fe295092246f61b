/*
 * Shows a chosen photo, decoded from a file path or a content Uri passed in the intent and rotated
 * by its EXIF orientation. In preview mode 0 a Next button passes the same path or Uri on to
 * MomentSendActivity. The cancel button and the title label just close the screen. If neither
 * source is usable, the activity finishes in onCreate.
 */
package com.drarivik.kbackup.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarivik.common.utils.FileUtils2;
import com.drarivik.kbackup.BmKInfoc.PhotoActivityReport;
import com.drarivik.kbackup.R;
import com.drarivik.kbackup.utils.BitmapUtil;
import com.drarivik.kbackup.utils.InputMethodUtils;

public class MomentGalleryPreviewActivity extends BaseActivity implements View.OnClickListener {

    Context context;

    private String bitmapPath = null;
    private Uri bitmapUri = null;

    private ImageView previewImage = null;
    private int previewMode = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        //从activity中获取path，然后进行decode
        context = this;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_moment_gallery_preview);

        // Either extra may be absent. The path is tried first, both when decoding and when
        // forwarding.
        bitmapPath = getIntent().getStringExtra("extra_key_bitmap");
        bitmapUri = getIntent().getParcelableExtra("extra_key_bitmap_uri");
        previewMode = getIntent().getIntExtra("extra_preview_mode", 0);

        /************************************************
         * 设置标题栏
         ************************************************/
        View view = findViewById(R.id.activity_custom_titile);

        // Only mode 0, which is also the default when the extra is missing, gets the Next button;
        // other modes only show the image.
        if (previewMode == 0) {
            Button btn = (Button) view.findViewById(R.id.custom_title_btn_right_normal);
            btn.setText(R.string.moment_gallery_preview_title_bar_btn_next);
            btn.setVisibility(View.VISIBLE);
            btn.setOnClickListener(this);
        }

        //设置取消按钮
        ImageButton cancelBtn = (ImageButton) view.findViewById(R.id.custom_title_btn_left);
        cancelBtn.setClickable(true);
        cancelBtn.setOnClickListener(this);

        //点击标题栏文字，视为取消
        TextView btnTextView = (TextView) view.findViewById(R.id.custom_title_label);
        btnTextView.setText(R.string.moment_title_cancel);
        btnTextView.setClickable(true);
        btnTextView.setOnClickListener(this);

        previewImage = (ImageView) findViewById(R.id.src_pic);
        // An existing file wins over the Uri. A null decode result leaves the image empty instead
        // of closing the screen.
        if (FileUtils2.exists2(bitmapPath)) {
            Bitmap bitmap = null;
            bitmap = BitmapUtil.decodeFileWithSize(bitmapPath, 800);
            showBitmap(bitmap);
        } else if(bitmapUri != null) {
            Bitmap bitmap = BitmapUtil.decodeBitmapFromUri(bitmapUri, this);
            showBitmap(bitmap);
        } else {
            // With no existing file and no Uri, the screen closes without showing anything.
            finish();
        }
    }

    @Override
    protected void onResume() {
        // Only marks the page as reported; no report is sent here.
        if (!statsReported) {
            statsReported = true;
        }

        super.onResume();
    }

    @Override
    public void finish() {
        super.finish();
        InputMethodUtils.hideSoftInput(this);
    }

    private void showBitmap(Bitmap bitmap) {
        int rotation = 0;
        if (bitmap != null) {
            // Rotation is read from the path when one was given, otherwise from the path resolved
            // from the Uri. A failure while resolving leaves rotation at 0, so the image is shown
            // unrotated.
            if (!TextUtils.isEmpty(bitmapPath))
                rotation = BitmapUtil.getExifRotation(bitmapPath);
            else if (bitmapUri != null) {
                try {
                    String realPath = BitmapUtil.getPathFromUri(this, bitmapUri);
                    if(!TextUtils.isEmpty(realPath)) {
                        rotation = BitmapUtil.getExifRotation(realPath);
                    }
                } catch (Exception e) {
                }
            }

            // Rotate the bitmap according to the exif rotation
            if (rotation != 0) {
                Matrix matrix = new Matrix();
                matrix.postRotate(rotation);
                Bitmap rotatedBitmap = null;
                try {
                    // The matrix applies the rotation and the filter flag smooths the result. For
                    // 90 or 270 degrees the width and height swap in the new bitmap.
                    rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0,
                                        bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                } catch (OutOfMemoryError err) {
                    // If memory runs out, the unrotated bitmap is shown instead of the screen
                    // failing.
                    rotatedBitmap = bitmap;
                }
                if (rotatedBitmap == null) {
                    rotatedBitmap = bitmap;
                }

                // If a new bitmap has been created, delete old one.
                if (bitmap != rotatedBitmap) {
                    // The old bitmap is freed only when a separate rotated copy exists; recycling
                    // the one about to be displayed would break it.
                    bitmap.recycle();
                }
                bitmap = rotatedBitmap;
            }

            previewImage.setImageBitmap(bitmap);
        }
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
        case R.id.custom_title_btn_left:
        case R.id.custom_title_label:
            //截取图片，点击取消
            PhotoActivityReport.reportPhotoActivity(9);
            finish();
            break;

        case R.id.custom_title_btn_right_normal:
            //截取图片，点击‘下一步’
            PhotoActivityReport.reportPhotoActivity(7);
            //点击‘下一步’，进入编辑页
            Intent intent = new Intent(this, MomentSendActivity.class);
            // The path is forwarded if it is non-empty, otherwise the Uri. With neither, nothing
            // starts, yet finish still runs.
            if (!TextUtils.isEmpty(bitmapPath)) {
                intent.putExtra("extra_key_bitmap", bitmapPath);
                startActivity(intent);
            } else if(bitmapUri != null) {
                intent.putExtra("extra_key_bitmap_uri", bitmapUri);
                startActivity(intent);
            }

            finish();
            break;

        default:
            break;
        }
    }
}
