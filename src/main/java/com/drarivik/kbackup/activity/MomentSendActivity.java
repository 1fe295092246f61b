/*
 * Lets the user write a short text and send it with one picture passed in the intent, either as a
 * file path or as a content URI. onCreate reads both extras, builds a preview, and closes the
 * screen if neither is usable. The preview is rotated to match the image's EXIF orientation. Text
 * input is capped at 140 characters. The send button posts a message to MomentSendHandler rather
 * than sending directly, and send() hands the text, path, URI and handler to BackupEngineClient.
 * showSendResult turns a result code into a toast.
 */
package com.drarivik.kbackup.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarivik.common.utils.FileUtils2;
import com.drarivik.kbackup.BmKInfoc.PhotoActivityReport;
import com.drarivik.kbackup.R;
import com.drarivik.kbackup.engine.BackupEngineClient;
import com.drarivik.kbackup.ui.dialog.LoadingDialog;
import com.drarivik.kbackup.utils.BitmapUtil;
import com.drarivik.kbackup.utils.InputMethodUtils;
import com.drarivik.kbackup.utils.ToastUtils;

public class MomentSendActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Exactly one of bitmapPath and bitmapUri is normally used. Every branch that reads them
     * checks the path first and only falls back to the URI when the path is empty.
     */
    private String bitmapPath = null;
    private Uri bitmapUri = null;
    private ImageView srcPic = null;
    private EditText contentEdit = null;
    /**
     * One-slot array so contentEdit can receive the length filter through setFilters.
     */
    private InputFilter[] filters = new InputFilter[1];
    private MomentSendHandler handler = null;
    private BackupEngineClient engine;
    Context context;
    LoadingDialog dialog;

    // Shows a toast for the result of a send request.
    static void showSendResult(MomentSendActivity activity, int result) {
        if (result == 0) {
            ToastUtils.showShortResource(activity, R.string.moment_send_tips_ok);
        } else {
            ToastUtils.showShortResource(activity, R.string.moment_send_tips_error);
        }
    }

    /**
     * Rotation is read from the path when there is one, otherwise from a file path resolved from
     * the URI. Any exception while resolving the URI is swallowed, which leaves the degree at 0
     * and shows the picture unrotated.
     */
    private void setPreviewBitmap(Bitmap bitmap) {
        if (bitmap != null) {
            int degree = 0;
            if (!TextUtils.isEmpty(bitmapPath)) {
                degree = BitmapUtil.getExifRotation(bitmapPath);
            } else if (bitmapUri != null) {
                try {
                    String path = BitmapUtil.getPathFromUri(this, bitmapUri);
                    if (!TextUtils.isEmpty(path)) {
                        degree = BitmapUtil.getExifRotation(path);
                    }
                } catch (Exception e) {
                }
            }

            // For example, a 90-degree EXIF value turns an 800x600 decode into a 600x800 bitmap.
            // When there is no rotation, the decoded bitmap is shown as is.
            if (degree != 0) {
                Matrix m = new Matrix();
                m.postRotate(degree);
                Bitmap newBitmap = null;

                // An OutOfMemoryError while building the rotated copy is swallowed, and the
                // unrotated original is used instead.
                try {
                    newBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                            bitmap.getHeight(), m, true);
                } catch (OutOfMemoryError e) {

                }
                if (newBitmap == null) {
                    newBitmap = bitmap;
                }

                // The source is recycled only when a distinct rotated copy was made. Recycling it
                // when it is still the displayed bitmap would break the preview.
                if (bitmap != newBitmap) {
                    bitmap.recycle();
                }
                bitmap = newBitmap;
            }

            this.srcPic.setImageBitmap(bitmap);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // context is set before super.onCreate, so it is already available during base-class
        // setup.
        context = this;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_moment_send);

        handler = new MomentSendHandler(this, (byte) 0);
        engine = BackupEngineClient.getInstance();
        dialog = new LoadingDialog(this);
        bitmapPath = getIntent().getStringExtra("extra_key_bitmap");
        bitmapUri = getIntent().getParcelableExtra("extra_key_bitmap_uri");

        // LengthFilter truncates input beyond 140 characters. The override only adds a warning
        // toast when text is inserted (non-empty source) while the field already holds 140 or more
        // characters. Deletions have an empty source and never trigger the toast.
        this.filters[0] = new InputFilter.LengthFilter(140) {
            @Override
            public CharSequence filter(CharSequence source, int start, int end,
                                       Spanned dest, int dstart, int dend) {
                if (source.length() > 0) {
                    if (dest.length() >= 140)
                        ToastUtils.showShortResource(MomentSendActivity.this, R.string.moment_send_tips_over_140);
                }
                return super.filter(source, start, end, dest, dstart, dend);
            }
        };

        View headLayout = findViewById(R.id.activity_custom_titile);
        Button sendBtn = (Button) headLayout.findViewById(R.id.custom_title_btn_right_normal);
        sendBtn.setText(R.string.moment_send_title_bar_btn_send);
        sendBtn.setVisibility(View.VISIBLE);
        sendBtn.setOnClickListener(this);

        ImageButton backBtn = (ImageButton) headLayout.findViewById(R.id.custom_title_btn_left);
        backBtn.setClickable(true);
        backBtn.setOnClickListener(this);

        TextView cancelBtn = (TextView) headLayout.findViewById(R.id.custom_title_label);
        cancelBtn.setText(R.string.moment_title_cancel);
        cancelBtn.setClickable(true);
        cancelBtn.setOnClickListener(this);

        this.srcPic = (ImageView) findViewById(R.id.src_pic);
        this.srcPic.setClickable(true);
        this.srcPic.setOnClickListener(this);

        this.contentEdit = (EditText) findViewById(R.id.edit_content);
        this.contentEdit.setFilters(filters);

        // A file path that FileUtils2.exists2 accepts wins over the URI. With neither a usable
        // path nor a URI, the activity finishes before anything is shown.
        if (FileUtils2.exists2(bitmapPath)) {
            Bitmap bitmap = BitmapUtil.decodeFileWithSize(bitmapPath, 800);
            setPreviewBitmap(bitmap);
        } else if (bitmapUri != null) {
            Bitmap bitmap = BitmapUtil.decodeBitmapFromUri(bitmapUri, this);
            setPreviewBitmap(bitmap);
        } else {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // Dismissing here keeps the loading dialog from outliving its window when the activity is
        // destroyed.
        if (dialog != null) {
            dialog.dismiss();
        }
        super.onDestroy();
    }

    /**
     * Reads the current text, which the length filter has capped at 140 characters. Sending is
     * asynchronous: the result is reported back through handler.
     */
    protected final void send() {
        final String content = this.contentEdit.getEditableText().toString();
        engine.sendMoment(content, bitmapPath, bitmapUri, handler);
    }

    @Override
    public void finish() {
        super.finish();
        // The keyboard is hidden after super.finish. This covers every exit path, since all
        // closing goes through this override.
        InputMethodUtils.hideSoftInput(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.custom_title_btn_left:
            case R.id.custom_title_label:
                // The back arrow and the cancel label share one path: they report event 9 and
                // close without sending.
                PhotoActivityReport.reportPhotoActivity(9);
                finish();
                break;

            case R.id.custom_title_btn_right_normal:
                PhotoActivityReport.reportPhotoActivity(8);
                {
                    // Message 140000 is queued to MomentSendHandler instead of calling send()
                    // here. The send therefore runs later, from the handler's message loop.
                    handler.sendEmptyMessage(140000);
                    InputMethodUtils.hideSoftInput(this);
                }
                break;

            case R.id.src_pic:
                // Opens the full preview in mode 1, forwarding the same extra key the image came
                // in with. If neither a path nor a URI is set, no activity is started, but the
                // keyboard is still hidden.
                Intent intent = new Intent(this, MomentGalleryPreviewActivity.class);
                intent.putExtra("extra_preview_mode", 1);

                if (!TextUtils.isEmpty(bitmapPath)) {
                    intent.putExtra("extra_key_bitmap", bitmapPath);
                    startActivity(intent);
                } else if (bitmapUri != null) {
                    intent.putExtra("extra_key_bitmap_uri", bitmapUri);
                    startActivity(intent);
                }

                InputMethodUtils.hideSoftInput(this);
                break;
        }
    }
}
