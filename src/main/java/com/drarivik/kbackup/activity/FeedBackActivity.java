/*
 * Android screen that gathers a feedback message, a contact email, a question type chosen from a
 * dialog, and up to three gallery images, then submits them. onCreate binds the views, prefills
 * the contact field and sizes the layout. The screenshot button starts a gallery pick with request
 * code 5; onActivityResult turns the picked image into a thumbnail tile in imageLayout and records
 * its path in imagePaths and imageCount. The submit button checks each field in turn, then hands
 * everything to FeedbackReporter, whose callback posts a success or failure code to handler while
 * a loading dialog is shown. The back key is offered to that dialog before the screen closes.
 */
package com.drarivik.kbackup.activity;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarivik.account.model.AccountInfo;
import com.drarivik.common.kinfoc.InfocInitializer;
import com.drarivik.common.utils.Log.KLog;
import com.drarivik.common.utils.NetworkUtils;
import com.drarivik.kbackup.BmKInfoc.FeedbackCallback;
import com.drarivik.kbackup.BmKInfoc.FeedbackDialog;
import com.drarivik.kbackup.BmKInfoc.FeedbackListener;
import com.drarivik.kbackup.BmKInfoc.FeedbackLogger;
import com.drarivik.kbackup.BmKInfoc.FeedbackReporter;
import com.drarivik.kbackup.BmKInfoc.FeedbackType;
import com.drarivik.kbackup.BmKInfoc.TabShowStats;
import com.drarivik.kbackup.KBackupApplication;
import com.drarivik.kbackup.R;
import com.drarivik.kbackup.config.BackupSettings;
import com.drarivik.kbackup.net.UserInfo;
import com.drarivik.kbackup.ui.dialog.LoadingDialog;
import com.drarivik.kbackup.ui.common.UiHelper;
import com.drarivik.account.utils.AccountUtils;
import com.drarivik.kbackup.utils.BitmapUtil;
import com.drarivik.kbackup.utils.DensityUtils;
import com.drarivik.kbackup.utils.InputMethodUtils;
import com.drarivik.kbackup.utils.StringUtils;
import com.drarivik.kbackup.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class FeedBackActivity extends BaseActivity implements View.OnClickListener {
    private EditText contentEdit;
    private EditText contactEdit;
    private Button bt;
    /**
     * Hidden once three images are attached and shown again after any tile is deleted.
     */
    Button screenShotButton;
    LinearLayout imageLayout;
    LoadingDialog dialog;
    Handler handler;
    TextView screenShotTextView;
    TextView questionTypeView;
    private FeedbackDialog questionTypeLoader;
    FeedbackType questionType;
    /**
     * Kept in step with imagePaths by the add and delete paths in onActivityResult; it alone
     * decides when the screenshot button and the hint text are shown.
     */
    int imageCount = 0;
    private String fromSource;
    /**
     * Side length in pixels of each image tile and of the screenshot button, set in onCreate and
     * also used as the target size when decoding thumbnails.
     */
    private int imageSize = 0;
    /**
     * Paths of the attached images in the order they were picked; this list is what the reporter
     * receives on submit.
     */
    List<String> imagePaths = new ArrayList<String>(3);
    
    /**
     * Message codes that the submit callback posts to handler.
     */
    private static final int ACTION_FEEDBACK_SUCCESS = 1;
    private static final int ACTION_FEEDBACK_FAIL = 2;

    /**
     * The constant's name travels as the "from" extra through createIntent and ends up in
     * fromSource, which is passed to the reporter.
     */
    public enum Entry_From {
        VideoMove
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        // Created before any submission can start, so the reporter callbacks always have a handler
        // to post to.
        handler = new FeedBackHandler(this, (byte) 0);
        // Submission is refused until questionType.checked is true, so this instance has to be
        // replaced by a selection from the dialog first.
        questionType = new FeedbackType();
        questionTypeLoader = new FeedbackDialog(this);
        questionTypeLoader.setListener(new FeedbackListener() {
            @Override
            public void onFeedbackSelected(FeedbackType type) {
                // A null selection, or one that arrives before the label view is bound, leaves the
                // current type unchanged.
                if (type == null) {
                    return;
                }
                if (questionTypeView == null) {
                    return;
                }
                questionType = type;
                questionTypeView.setText(questionType.titleResId);
            }
        });
        
        Intent intent = getIntent();
        if (intent != null && intent.hasExtra("from")) {
            // fromSource stays null when the activity was started without a source.
            this.fromSource = ((intent.getStringExtra("from") != null) ? intent.getStringExtra("from") : null);
        }

        // The title label and the left title button both route to onClick, which hides the
        // keyboard and closes the screen.
        TextView titleView = (TextView) ((View)findViewById(R.id.feedback_activity_custom_titile)).findViewById(R.id.custom_title_label);
        titleView.setText(R.string.activity_title_feedback);
        titleView.setClickable(true);
        titleView.setOnClickListener(this);

        ImageButton leftImage = (ImageButton)((View)findViewById(R.id.feedback_activity_custom_titile)).findViewById(R.id.custom_title_btn_left);
        leftImage.setOnClickListener(this);
        findViewById(R.id.feedback_common_question_layoutid).setOnClickListener(this);
        questionTypeView = (TextView) findViewById(R.id.feedback_quetypeid);
        bt = (Button) findViewById(R.id.bottom_button);
        bt.setText(R.string.feedback_commit_now);

        contentEdit = (EditText) findViewById(R.id.edit_des);
        screenShotButton = (Button) findViewById(R.id.screenShotBT);
        int windowWidth = DensityUtils.getDisplayMetrics(this).widthPixels;
        // Worked example: a 1080 px wide display gives a margin of 120 and tiles of (1080 - 120) /
        // 4 = 240 px, so four tiles fit in one row.
        int imageMargin = (int) (windowWidth * 1.0 / 9.0);
        imageSize = (windowWidth - imageMargin) / 4;
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(imageSize, imageSize);
        screenShotButton.setLayoutParams(params);
        screenShotButton.setOnClickListener(this);
        imageLayout = (LinearLayout) findViewById(R.id.imageViewLayout);
        dialog = new LoadingDialog(this);
        screenShotTextView = (TextView) findViewById(R.id.screenShotTextView);
        final RelativeLayout titleLayout = (RelativeLayout) findViewById(R.id.relative_layout);
        final RelativeLayout emptyView = (RelativeLayout) findViewById(R.id.empty_view);
        contactEdit = (EditText) findViewById(R.id.edit_connect);
        bt.setOnClickListener(this);

        // The stored user email is preferred and the account email is the fallback; the field is
        // left untouched only when both are null.
        String email = UserInfo.getInstance(KBackupApplication.mContext).getUserEmail();
        if (email == null || email.isEmpty()) {
            email = AccountUtils.getAccountEmail();
        }
        if (email != null) {
            contactEdit.setText(email);
        }

        String userInfo = BackupSettings.getInstance(KBackupApplication.mContext).loadLocale(KBackupApplication.mContext).getCode();
        // The saved locale code is compared case-insensitively with four RTL language constants.
        boolean isRTL = AccountInfo.RTL_LANGUAGE_FIRST.equalsIgnoreCase(userInfo) || AccountInfo.RTL_LANGUAGE_SECOND.equalsIgnoreCase(userInfo) || AccountInfo.RTL_LANGUAGE_THIRD.equalsIgnoreCase(userInfo) || AccountInfo.RTL_LANGUAGE_FOURTH.equalsIgnoreCase(userInfo);

        if (isRTL) {
            // For right-to-left languages both text fields are right-aligned.
            contentEdit.setGravity(Gravity.RIGHT); 
            contactEdit.setGravity(Gravity.RIGHT | Gravity.CENTER);
        }

        final View rootView = findViewById(R.id.root_layout);
        final ViewTreeObserver vto = rootView.getViewTreeObserver();
        // Runs after the first layout pass, when view heights are known.
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
          @SuppressWarnings("deprecation")
          @Override
          public void onGlobalLayout() {
            // Removed at once, so later layouts (for example when the keyboard opens) do not
            // resize the spacer again.
            rootView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            int statusBarHeightreduction = UiHelper.getTopOffset(FeedBackActivity.this);
            int weight = 0;
            // Spacer height is display height minus title bar minus the top offset minus the
            // visible frame's top edge; for example 1920 - 150 - 0 - 60 = 1710.
            int statusBarHeight = getWindowManager().getDefaultDisplay().getHeight() - titleLayout.getHeight() - statusBarHeightreduction;
            Rect rect= new Rect();
            getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
            weight = rect.top;
            statusBarHeight -= weight;
            RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, statusBarHeight);
            // The spacer is anchored below the text_other_feedback view.
            p.addRule(RelativeLayout.BELOW, R.id.text_other_feedback);
            emptyView.setLayoutParams(p);
          }
        });
    }

    /**
     * Builds an intent with no "from" extra, so fromSource stays null.
     */
    public static Intent createIntent(Context context) {
        return createIntent(context, null);
    }
    
    public static Intent createIntent(Context context, Entry_From from) {
        Intent intent = new Intent();
        intent.setClass(context, FeedBackActivity.class);
        if (from != null) {
          intent.putExtra("from", from.toString());
        }
        return intent;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 5 matches the gallery pick started from the screenshot button.
        if (requestCode == 5) {
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    Uri uri = data.getData();

                    String[] filePathColumn = {MediaStore.Images.Media.DATA};
                    Cursor cursor = getContentResolver().query(uri, filePathColumn, null, null, null);
                    try {
                        if (cursor != null) {
                            // If the cursor has no rows, reading the column throws; the catch
                            // below logs it and nothing is attached.
                            cursor.moveToFirst();
                            int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                            final String picturePath = cursor.getString(columnIndex);
                            // A null bitmap means no tile is added and neither the path list nor
                            // the count changes.
                            Bitmap bitmap = BitmapUtil.decodeThumbnail(picturePath, imageSize);
                            if (bitmap != null) {
                                LayoutInflater inflater = LayoutInflater.from(this);
                                final View view = inflater.inflate(R.layout.activity_feedback_screemshot, null);
                                ImageView screenShotImageView = (ImageView) view.findViewById(R.id.screenShotImageView);
                                ImageView deleteImageView = (ImageView) view.findViewById(R.id.deleteImageView);
                                screenShotImageView.setImageBitmap(bitmap);
                                // Deleting removes the tile view, the first matching path and one
                                // from the count; the button comes back whenever the count is no
                                // longer 3, and the hint text returns at 0.
                                deleteImageView.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        imageLayout.removeView(view);
                                        imagePaths.remove(picturePath);
                                        imageCount--;
                                        if (imageCount != 3) {
                                            screenShotButton.setVisibility(View.VISIBLE);
                                        }
                                        if (imageCount == 0) {
                                            screenShotTextView.setVisibility(View.VISIBLE);
                                        }
                                    }
                                });
                                imageLayout.addView(view);
                                screenShotTextView.setVisibility(View.GONE);

                                final View divides = new View(this);
                                float density = getResources().getDisplayMetrics().density;
                                // The divider width in pixels shrinks as density grows: density 1
                                // gives (int)2.5 = 2, density 3 gives (int)1.17 = 1.
                                int size = (int) (2 / density + 0.5f);
                                LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(size, LinearLayout.LayoutParams.MATCH_PARENT);
                                divides.setLayoutParams(p);
                                imageLayout.addView(divides);

                                imagePaths.add(picturePath);
                                imageCount ++;
                                // The third image hides the button, which caps picks at three.
                                if (imageCount == 3) {
                                    screenShotButton.setVisibility(View.GONE);
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        KLog.error(KLog.KLogFeature.alone, "load image failed, msg:" + e.getMessage());
                    } finally {
                        // The cursor is closed on every path, including after an exception.
                        if (cursor != null) {
                            cursor.close();
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.custom_title_btn_left:
            case R.id.custom_title_label: {
                InputMethodUtils.hideSoftInput(this);
                finish();
                break;
            }
            case R.id.feedback_common_question_layoutid: {
                questionTypeLoader.showDialog();
            }
            break;
            case R.id.screenShotBT: {
                // Opens the gallery picker; any exception while starting it is swallowed, so the
                // tap then does nothing.
                Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                if (uri != null) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_PICK, uri);
                        startActivityForResult(intent, 5);
                    } catch (Exception e) {
                    }
                }
                break;
            }
            case R.id.bottom_button: {
                // Checks run in order: message not empty, contact not empty, contact is a valid
                // email, question type chosen; the first failure focuses the field or shows a
                // toast and stops the submit.
                if (TextUtils.isEmpty(contentEdit.getEditableText().toString())) {
                    contentEdit.requestFocus();
                    ToastUtils.showShortResource(this, R.string.feedback_no_content);
                } else {
                    if (TextUtils.isEmpty(contactEdit.getEditableText().toString())) {
                        contactEdit.requestFocus();
                        ToastUtils.showShortResource(this, R.string.feedback_no_contact);
                    } else {
                        if (!StringUtils.getInstance().isValidEmail(contactEdit.getEditableText().toString())) {
                            contactEdit.requestFocus();
                            ToastUtils.showShortResource(this, R.string.user_error_email_format_incorrect);
                        } else if (!questionType.checked) {
                            ToastUtils.showShortResource(this, R.string.feedback_nochoose_quetype);
                        } else {
                            final String contentStr = contentEdit.getEditableText().toString();
                            final String contactStr = contactEdit.getEditableText().toString();
                            FeedbackReporter report = FeedbackReporter.getInstance();
                            FeedbackLogger logger = FeedbackLogger.getInstance();
                            // The reporter is loaded with the data before the network check, so it
                            // is set even when the device turns out to be offline.
                            report.setFeedback(contentStr, contactStr, imagePaths, questionType, fromSource);

                            // These four report table ids are registered with InfocInitializer on
                            // every submit attempt.
                            ArrayList<String> showIds = new ArrayList<String>();
                            showIds.add("cmb_backup_end");
                            showIds.add("cmb_backup_fail");
                            showIds.add("cmb_restore_end");
                            showIds.add("cmb_restore_fail");
                            InfocInitializer.addReportTables(showIds);

                            // Without a network only a toast is shown; neither the reporter nor
                            // the logger submits.
                            if (NetworkUtils.isNetworkAvailable(this)) {
                                // Results are not handled in the callback; they are relayed to
                                // handler as ACTION_FEEDBACK_SUCCESS or ACTION_FEEDBACK_FAIL
                                // messages.
                                report.submit(new FeedbackCallback() {
                                    @Override
                                    public void onSuccess() {
                                        Message msg = Message.obtain();
                                        msg.what = ACTION_FEEDBACK_SUCCESS;
                                        handler.sendMessage(msg);
                                    }

                                    @Override
                                    public void onFailure() {
                                        Message msg = Message.obtain();
                                        msg.what = ACTION_FEEDBACK_FAIL;
                                        handler.sendMessage(msg);
                                    }
                                });
                                // The loading dialog is shown right after the submit call starts.
                                dialog.show(1, R.string.feedback_start);

                                // The logger receives only the text and contact, not the images,
                                // question type or source.
                                logger.setFeedback(contentStr, contactStr);
                                logger.submitFeedback();
                            } else {
                                ToastUtils.showShortResource(KBackupApplication.mContext, R.string.user_error_no_connection);
                            }
                        }
                    }
                }
                break;
            }
            default: {
                break;
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Keys other than back are not handled here, and false is returned for them.
        boolean handled = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The loading dialog gets the back press first; the screen closes only when the dialog
            // does not consume it, and the return value reports whether it did.
            boolean b = dialog.handleBackPressed();
            if (!b) {
                finish();
            }
            handled = b;
        }
        return handled;
    }

    @Override
    protected void onResume() {
        // The flag limits the tab-show report to the first resume that finds it unset, not every
        // resume.
        if (!statsReported) {
            statsReported = true;
            TabShowStats
                    .reportTabShow(20);
        }
        super.onResume();
    }
}
